/*
 * Counts the bytes read from a request body and refuses, through
 * ParameterHelper.validateParameterLength, a body that reaches the tenant's request size limit.
 */
package kd.bos.openapi.kcf.context;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class OpenSizeLimitInputStream extends FilterInputStream {

	private long bytesRead;

	public OpenSizeLimitInputStream(InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b >= 0) {
			count(1);
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = super.read(b, off, len);
		if (n > 0) {
			count(n);
		}
		return n;
	}

	private void count(int n) {
		bytesRead += n;
		ParameterHelper.validateParameterLength(bytesRead, true);
	}

	public long getBytesRead() {
		return bytesRead;
	}
}

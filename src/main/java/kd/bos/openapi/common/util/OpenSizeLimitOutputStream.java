/*
 * Counts the bytes written through it and refuses, with HTTP_BODY_TOO_LARGE, a write that would
 * take the total past its limit.
 */
package kd.bos.openapi.common.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;

public class OpenSizeLimitOutputStream extends FilterOutputStream {

    private final int limit;
    /**
     * A long, so adding an int length cannot overflow; it counts only writes that passed the
     * check.
     */
    private long bytesWrite;

    public OpenSizeLimitOutputStream(OutputStream out, int limit) {
        super(out);
        this.limit = limit;
    }

    @Override
    public void write(int b) throws IOException {
        count(1);
        out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        count(len);
        out.write(b, off, len);
    }

    /**
     * Checks before adding, so a refused write leaves both the total and the wrapped stream
     * untouched; reaching the limit exactly is allowed: with limit 10 and 8 bytes written, len 2
     * passes (10 is not over 10), but len 3 fails at 11.
     */
    private void count(int len) {
        if (bytesWrite + len > limit) {
            throw new OpenApiException(ApiErrorCode.HTTP_BODY_TOO_LARGE,
                    "The body is larger than the allowed " + limit + " bytes.");
        }
        bytesWrite += len;
    }

    public long getBytesWrite() {
        return bytesWrite;
    }
}

/*
 * Stream helpers.
 */
package kd.bos.openapi.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class IOUtil {

    private IOUtil() {
    }

    /**
     * Closes the stream, if any, and ignores a failure to close it.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to add to the outcome of the caller
            }
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] getByteArray(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            return in.readAllBytes();
        }
    }
}

/*
 * Stand-in for the platform's business exception: an ErrorCode, its message filled with the
 * arguments.
 */
package kd.bos.exception;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(String.format(errorCode.getMessage(), args), cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}

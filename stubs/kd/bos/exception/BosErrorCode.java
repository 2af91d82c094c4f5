/*
 * Stand-in for the platform's own error codes, the ones this module raises.
 */
package kd.bos.exception;

public class BosErrorCode {

    public static final ErrorCode apiIO = new ErrorCode("bos.apiIO", "API IO error: %s");

    private BosErrorCode() {
    }
}

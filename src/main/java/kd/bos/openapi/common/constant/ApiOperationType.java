/*
 * The operations an OPERATION API can run; getOp() is the name an API definition stores.
 */
package kd.bos.openapi.common.constant;

public enum ApiOperationType {
    QUERY("query"),
    SAVE("save");

    private final String op;

    ApiOperationType(String op) {
        this.op = op;
    }

    public String getOp() {
        return op;
    }
}

/*
 * The resource systems whose texts ResManager loads; getType() is the system's name.
 */
package kd.bos.openapi.common.constant;

public enum ResSystemType {
    KCF("bos-openapi-kcf");

    private final String type;

    ResSystemType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}

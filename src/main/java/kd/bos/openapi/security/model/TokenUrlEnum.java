/*
 * The authentication endpoints, by the path they end with, and the API number their calls are
 * logged under.
 */
package kd.bos.openapi.security.model;

public enum TokenUrlEnum {
    OAUTH2_GET_TOKEN("/oauth2/getToken", "oauth2_getToken"),
    GET_APP_TOKEN("/api/getAppToken.do", "getAppToken"),
    LOGIN("/api/login.do", "login"),
    LOGOUT("/api/logout.do", "logout");

    private final String path;
    private final String type;

    TokenUrlEnum(String path, String type) {
        this.path = path;
        this.type = type;
    }

    /**
     * The endpoint whose path url ends with, or null when url is not an authentication endpoint.
     */
    public static TokenUrlEnum getToken(String url) {
        if (url != null) {
            for (TokenUrlEnum token : values()) {
                if (url.endsWith(token.path)) {
                    return token;
                }
            }
        }
        return null;
    }

    public String getType() {
        return type;
    }
}

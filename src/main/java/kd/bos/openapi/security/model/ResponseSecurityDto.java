/*
 * An answer handed to the API security service, which encrypts it or passes it on as the caller's
 * authentication settings say: the auth type, the answer, the third-party app, the "sense" header,
 * the account and the API path.
 */
package kd.bos.openapi.security.model;

public class ResponseSecurityDto<T> {

    private String authType;
    private T data;
    private String appId;
    private String sense;
    private String accountId;
    private String url;

    public static <T> ResponseSecurityDto<T> valueOf(String authType, T data, String appId, String sense,
            String accountId, String url) {
        ResponseSecurityDto<T> dto = new ResponseSecurityDto<>();
        dto.authType = authType;
        dto.data = data;
        dto.appId = appId;
        dto.sense = sense;
        dto.accountId = accountId;
        dto.url = url;
        return dto;
    }

    public T getData() {
        return data;
    }
}

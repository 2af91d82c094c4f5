/*
 * The digest form of an authentication answer, for callers that sign in with a digest: the error
 * code, the message and the data, without the status flag.
 */
package kd.bos.openapi.security.model;

import kd.bos.service.authorize.model.ApiCommonResult;

public class DigestResponseDto {

    private String code;
    private String msg;
    private Object data;

    public static DigestResponseDto create(ApiCommonResult result) {
        DigestResponseDto dto = new DigestResponseDto();
        dto.code = result.getErrorCode();
        dto.msg = result.getMessage();
        dto.data = result.getData();
        return dto;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}

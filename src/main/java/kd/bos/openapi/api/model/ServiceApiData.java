/*
 * The part of an API definition handed to the service that serves the API, with the HTTP method
 * and service type as text.
 */
package kd.bos.openapi.api.model;

/**
 * Each of the sixteen fields has a setter and no getter here. The fields carry the same names as
 * the getters of OpenApiData, but httpMethod and apiServiceType are Strings here, where
 * OpenApiData holds HttpMethod and ApiServiceType enums.
 */
public class ServiceApiData {

    private Long apiId;
    private String apiNumber;
    private String bizObject;
    private String appId;
    private String appRealId;
    private String cloudId;
    private String url;
    /**
     * This holds the text form, such as "POST" as HttpMethod.POST.getName() gives it, so it is
     * compared as a String, not as an enum constant.
     */
    private String httpMethod;
    private String apiServiceType;
    private String className;
    private String methodName;
    /**
     * The three primitive flags, desensitize, muliLang and saveopNeedCheckPerm, start false and
     * stay false unless their setter is called.
     */
    private boolean desensitize;
    /**
     * This is text like the field of the same name in OpenApiData, whose stored names
     * ApiOperationType.getOp() gives, "query" or "save".
     */
    private String apiOperationType;
    private boolean muliLang;
    private boolean saveopNeedCheckPerm;
    /**
     * As a Boolean wrapper this can be null, meaning not set, which differs from false; unboxing a
     * null value into a boolean throws NullPointerException.
     */
    private Boolean supportsMultipleTimeZone;

    public void setApiId(Long apiId) {
        this.apiId = apiId;
    }

    public void setApiNumber(String apiNumber) {
        this.apiNumber = apiNumber;
    }

    public void setBizObject(String bizObject) {
        this.bizObject = bizObject;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppRealId(String appRealId) {
        this.appRealId = appRealId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setApiServiceType(String apiServiceType) {
        this.apiServiceType = apiServiceType;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public void setDesensitize(boolean desensitize) {
        this.desensitize = desensitize;
    }

    public void setApiOperationType(String apiOperationType) {
        this.apiOperationType = apiOperationType;
    }

    public void setMuliLang(boolean muliLang) {
        this.muliLang = muliLang;
    }

    public void setSaveopNeedCheckPerm(boolean saveopNeedCheckPerm) {
        this.saveopNeedCheckPerm = saveopNeedCheckPerm;
    }

    public void setSupportsMultipleTimeZone(Boolean supportsMultipleTimeZone) {
        this.supportsMultipleTimeZone = supportsMultipleTimeZone;
    }
}

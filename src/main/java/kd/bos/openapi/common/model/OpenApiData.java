/*
 * The definition of one published API, as the platform stores it: who owns it, where and how it is
 * called, which service or operation serves it, its plugins and its output settings. This module
 * only reads it; the platform fills its fields from the stored definition (the stand-in host from
 * its configuration file, by field).
 */
package kd.bos.openapi.common.model;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import kd.bos.openapi.common.constant.ApiServiceType;
import kd.bos.openapi.common.constant.HttpMethod;

public class OpenApiData {

    private Long apiId;
    private String apiNumber;
    private String bizObject;
    private String appId;
    private String appRealId;
    private String cloudId;
    /**
     * The API's path after /kapi, e.g. /v2/demo/echo; {name} segments are path variables.
     */
    private String url;
    private HttpMethod httpMethod = HttpMethod.POST;
    private ApiServiceType apiServiceType = ApiServiceType.CUSTOM;
    private String className;
    private String methodName;
    private boolean desensitize;
    private String apiOperationType;
    private boolean muliLang;
    private boolean saveopNeedCheckPerm;
    private Boolean supportsMultipleTimeZone;
    private String serializerPlugin;
    private String deserializerPlugin;
    private Map<String, Integer> pluginOriginTypeMap = Collections.emptyMap();
    private Charset acceptCharset = StandardCharsets.UTF_8;
    private String namespace;
    private String wsInputParam;
    private String wsOutputParam;
    /**
     * Whether a REST answer carries the status wrapper (status, errorCode, message) or the data
     * alone; wsOutParaIncludeStatus says the same for SOAP answers.
     */
    private boolean outParaIncludeStatus = true;
    private boolean wsOutParaIncludeStatus = true;

    public Long getApiId() {
        return apiId;
    }

    public String getApiNumber() {
        return apiNumber;
    }

    public String getBizObject() {
        return bizObject;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppRealId() {
        return appRealId;
    }

    public String getCloudId() {
        return cloudId;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public ApiServiceType getApiServiceType() {
        return apiServiceType;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public boolean isDesensitize() {
        return desensitize;
    }

    public String getApiOperationType() {
        return apiOperationType;
    }

    public boolean isMuliLang() {
        return muliLang;
    }

    public boolean isSaveopNeedCheckPerm() {
        return saveopNeedCheckPerm;
    }

    public Boolean getSupportsMultipleTimeZone() {
        return supportsMultipleTimeZone;
    }

    public String getSerializerPlugin() {
        return serializerPlugin;
    }

    public String getDeserializerPlugin() {
        return deserializerPlugin;
    }

    public Map<String, Integer> getPluginOriginTypeMap() {
        return pluginOriginTypeMap;
    }

    public Charset getAcceptCharset() {
        return acceptCharset;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getWsInputParam() {
        return wsInputParam;
    }

    public String getWsOutputParam() {
        return wsOutputParam;
    }

    public boolean isOutParaIncludeStatus() {
        return outParaIncludeStatus;
    }

    public boolean isWsOutParaIncludeStatus() {
        return wsOutParaIncludeStatus;
    }

    /**
     * The URL template of this API, for its {name} path variables.
     */
    public ApiUriModel getApiUriModel() {
        return url == null ? null : new ApiUriModel(url);
    }
}

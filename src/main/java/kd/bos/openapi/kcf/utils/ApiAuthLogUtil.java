/*
 * Builds and writes an operation log entry for an authentication-related API call from the status,
 * error and body values that earlier handling stored in OpenApiAuthContext. The system parameter
 * api_log_level decides how much is kept: none writes nothing, detail or full add the request and
 * response text, and any other level keeps only the summary fields. Before bodies are stored they
 * are parsed as JSON, and string values under keys in sensitizeFieldSet are masked in place. The
 * same masking rule is also offered for a single key and value.
 */
package kd.bos.openapi.kcf.utils;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.model.OpenApiLogModel;
import kd.bos.openapi.common.spi.OpenApiDataServiceFactory;
import kd.bos.openapi.common.util.CollectionUtil;
import kd.bos.openapi.common.util.JacksonUtil;
import kd.bos.openapi.common.util.StringUtil;
import kd.bos.openapi.kcf.context.OpenApiAuthContext;
import kd.bos.openapi.security.model.TokenUrlEnum;

public class ApiAuthLogUtil {
    private static final Log log = LogFactory.getLog(ApiAuthLogUtil.class);
    private static final String MASK = "******";

    /**
     * 记录接口日志
     */
    public static void writeAuthApiLog(String reqUrl,int timeCost) {
        try {
            // Read on every call, so a change to the parameter applies to the next logged request;
            // summary is passed as the fallback value.
            String apiLogLevel = OpenApiDataServiceFactory.getOpenApiDataService().getSysParameter("api_log_level","summary");
            if ("none".equals(apiLogLevel)) {
                return;
            }
            OpenApiLogModel logModel = new OpenApiLogModel();
            logModel.setTimeCost(timeCost);
            logModel.setUrl(reqUrl);
            // These casts expect the context to hold these types under these keys; any other type
            // raises ClassCastException, which the catch below turns into an OpenApiException.
            logModel.setHttpStatus((Integer)OpenApiAuthContext.getContext().getParamExt("httpStatus"));
            logModel.setErrorCode((String)OpenApiAuthContext.getContext().getParamExt("errorCode"));
            logModel.setStatus((Boolean)OpenApiAuthContext.getContext().getParamExt("status"));
            logModel.setErrMsg((String)OpenApiAuthContext.getContext().getParamExt("errMsgLog"));
            // The API number is chosen in steps: a URL that TokenUrlEnum recognises uses its type,
            // a URL longer than 120 characters uses its first 120 characters, and any other URL
            // keeps 401.
            String appNumber = "401";

            if(TokenUrlEnum.getToken(reqUrl) != null){
                appNumber = TokenUrlEnum.getToken(reqUrl).getType();
            }
            else if(reqUrl != null && reqUrl.length() > 120){
                appNumber = reqUrl.substring(0,120);
            }
            logModel.setApiNumber(appNumber);
            logModel.setLogLevel(apiLogLevel);
            if("detail".equals(apiLogLevel) || "full".equals(apiLogLevel)){
                String response = (String)OpenApiAuthContext.getContext().getParamExt("response");
                String request = OpenApiAuthContext.getContext().getBody();
                // With no body, the query map is logged as pretty JSON instead, so query
                // parameters go through the same masking.
                if(StringUtil.isEmpty(request)){
                    request = JacksonUtil.writeValueAsPrettyString(OpenApiAuthContext.getContext().getQueryMap());
                }
                request = desensitizeHandle(request);
                response = desensitizeHandle(response);
                // Masking runs before these prefixes are added, so the header text is never parsed
                // as JSON; a null header map leaves the value between the brackets empty.
                String contentType = new StringBuilder().append("[ContentType:")
                .append(OpenApiAuthContext.getContext().getHeaders() == null ? "" : OpenApiAuthContext.getContext().getHeaders().get("Content-Type"))
                        .append("] ").append("\n").toString();
                String accept = new StringBuilder().append("[Accept:")
                .append(OpenApiAuthContext.getContext().getHeaders() == null ? "" : OpenApiAuthContext.getContext().getHeaders().get("Accept"))
                        .append("] ").append("\n").toString();
                logModel.setRequest(contentType+request);
                logModel.setResponse(accept+response);
            }
            OpenApiDataServiceFactory.getOpenApiDataService().writeApiOperationLog(reqUrl, logModel);
        } catch (Exception e) {
            log.info("error:" + e.getMessage(), e);
            throw new OpenApiException(ApiErrorCode.HTTP_INTERNAL_ERROR,"writeApiLog error：" + e.getMessage(), e);
        }
    }


    /**
     * Resolves the value default to the system-wide api_log_level parameter and returns every
     * other level unchanged.
     */
    private static String getLogLevel(String apiLogLevel){

        if("default".equals(apiLogLevel)){
            return OpenApiDataServiceFactory.getOpenApiDataService().getSysParameter("api_log_level","summary");
        }
        return apiLogLevel;

    }

    /**
     * Shared, mutable set of sensitive key names, kept in lower case because lookups lower-case
     * the key with the English locale; a name added with capitals would never match.
     */
    public static Set<String> sensitizeFieldSet = new HashSet<String>();
    static {
        //对敏感字段脱敏
        sensitizeFieldSet.add("client_secret");
        sensitizeFieldSet.add("access_token");
        sensitizeFieldSet.add("accesstoken");
        sensitizeFieldSet.add("id_token");
        sensitizeFieldSet.add("refresh_token");
        sensitizeFieldSet.add("token");
        sensitizeFieldSet.add("password");
    }

    /**
     * The text comes back re-serialised and pretty-printed even when nothing was masked; empty
     * text, or text that parses to null, is returned as given.
     */
    private static String desensitizeHandle(String jsonString) {
        if(StringUtil.isEmpty(jsonString)){
            return jsonString;
        }
        Object jsonObject = JacksonUtil.readValue(jsonString,Object.class);
        if(jsonObject == null){
            return jsonString;
        }
        updateDesensitizeValue(jsonObject,0);
        return JacksonUtil.writeValueAsPrettyString(jsonObject);
    }

    /**
     * Works in place and stops beyond level 6, the top object being level 0. In a list only map
     * items are visited, so lists nested directly in lists and plain strings in a list stay
     * untouched; non-string values such as numbers are never masked.
     */
    private static void updateDesensitizeValue(Object jsonObject,int level){
        if(level > 6){
            return;
        }
        if(jsonObject instanceof List){//List
            List list = (List)jsonObject;
            if(CollectionUtil.isNotEmpty(list)){
                for(int i = 0; i < list.size(); i ++){
                    Object item = list.get(i);
                    if(item instanceof Map){
                        Map<String,Object> itemMap  = (Map<String,Object>)item;
                        if(itemMap != null && itemMap.size() > 0){
                            for(Map.Entry<String,Object> entry : itemMap.entrySet()){
                                Object obj = entry.getValue();
                                if(obj == null){
                                    continue;
                                }
                                if((obj instanceof List) || (obj instanceof Map)){//递归处理
                                    updateDesensitizeValue(obj, level + 1);
                                }else if(obj instanceof String){  //String
                                    replaceSensitizeField(entry);
                                }
                            }
                        }
                    }
                }
            }
        }else if(jsonObject instanceof Map){ //Map
            Map<String,Object> map = (Map<String,Object>)jsonObject;
            for(Map.Entry<String,Object> entry : map.entrySet()){
                Object obj = entry.getValue();
                if(obj == null){
                    continue;
                }
                if((obj instanceof List) || (obj instanceof Map)) {//递归处理
                    updateDesensitizeValue(obj, level + 1);
                }else if(obj instanceof String){  //String
                    replaceSensitizeField(entry);
                }
            }
        }
    }

    /**
     * Entry.setValue writes the mask into the backing map. A value longer than 6 keeps its first
     * and last three characters: abcdefgh becomes abc******fgh, and 6 characters or fewer become
     * the mask alone.
     */
    private static void replaceSensitizeField(Map.Entry<String,Object> entry) {
        String key = entry.getKey();
        if (!sensitizeFieldSet.contains(key.toLowerCase(Locale.ENGLISH))) {
            return;
        }
        String value = (String) entry.getValue();
        if (value.length() > 6) {
            entry.setValue(value.substring(0, 3) + MASK + value.substring(value.length()-3));
        } else {
            entry.setValue(MASK);
        }
    }

    /**
     * Same masking for one key and value, returning the value unchanged when the key is not
     * sensitive; matching ignores case, so Password is masked too.
     */
    public static String replaceSensitizeField(String key,String value) {
        if (!sensitizeFieldSet.contains(key.toLowerCase(Locale.ENGLISH))) {
            return value;
        }
        String newValue;
        if (value.length() > 6) {
            newValue = value.substring(0, 3) + MASK + value.substring(value.length()-3);
        } else {
            newValue = MASK;
        }
        return newValue;
    }
}

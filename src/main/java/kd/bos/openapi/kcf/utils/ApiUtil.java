/*
 * Request helpers for the API layer: extracting the path after the servlet path, creating
 * instances through TypesContainer with failures wrapped as internal errors, matching the Accept
 * and Content-Type headers of the current OpenApiContext request by substring, and copying
 * OpenApiData into a ServiceApiData. The header checks without a header argument read the current
 * request and use an empty header when no request is bound.
 */
package kd.bos.openapi.kcf.utils;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.openapi.api.model.ServiceApiData;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.model.OpenApiData;
import kd.bos.openapi.common.util.StringUtil;
import kd.bos.openapi.kcf.context.OpenApiContext;

public class ApiUtil {

    /**
     * 取得请求服务地址
     */
    public static String getRequestPath(HttpServletRequest request) {
            // Splits the URI at the first occurrence of the servlet path, taken literally, and
            // returns the piece after it: URI /ierp/kapi/v2/x with servlet path /kapi gives /ierp
            // and /v2/x, so /v2/x; the URI must contain the servlet path.
            String servletPath=request.getServletPath();
            String requestURI=request.getRequestURI();
            String []path= requestURI.split(Pattern.quote(servletPath), 2);

            return path[1];

    }

    public static  Object newInstance(Class<?> clazz){
        try {
            // Any construction failure, checked or not, becomes an internal-error OpenApiException
            // naming the class.
            return TypesContainer.createInstance(clazz);
        } catch (Exception ex) {
            throw new OpenApiException(ex, ApiErrorCode.HTTP_INTERNAL_ERROR,"An error occurred while creating new class:" + clazz.getCanonicalName() + ",Reason:" + ex.getMessage());
        }
    }

    public static  Object newInstance(String className){
        try {
            return TypesContainer.createInstance(className);
        } catch (Exception ex) {
            throw new OpenApiException(ex, ApiErrorCode.HTTP_INTERNAL_ERROR, "An error occurred while creating new class:" + className + ",Reason:" + ex.getMessage());
        }
    }

    /**
     * 判断媒体类型从Header中
     */
    public static boolean isAcceptType(String mediaType){
        String accept =OpenApiContext.getRequest()==null ?"":OpenApiContext.getRequestHeader("Accept");
       return isAcceptType(mediaType,accept);
    }

    /**
     *  判断媒体类型
     */
    public static boolean isAcceptType(String mediaType,String httpAccept){
        // A plain substring test: an Accept of application/json, text/plain matches
        // application/json and also json alone; an empty header never matches.
        if (StringUtil.isEmpty(httpAccept)) {
            return false;
        }
        return   httpAccept.contains(mediaType);
    }

    /**
     * 判断请求Content-Type是不是mediaType
     */
    public static boolean isContentType(String mediaType){
        String contentType =OpenApiContext.getRequest()==null?"":OpenApiContext.getRequestHeader("Content-Type");
        return isContentType(mediaType,contentType);
    }

    /**
     * 判断请求Content-Type是不是mediaType
     */
    public static boolean isContentType(String mediaType,String httpContentType){
        // A missing Content-Type counts as application/json, so application/json matches an empty
        // header while text/xml does not.
        String defaultMediaType = "application/json";
        if (StringUtil.isEmpty(httpContentType)) {
            return defaultMediaType.contains(mediaType);
        }
        return httpContentType.contains(mediaType);
    }

    /**
     * 判断请求Content-Type
     */
    public static boolean isSoap(String contentType){
           // True when the header contains text/xml or application/soap+xml; an empty header falls
           // back to application/json and is never SOAP.
           return  isContentType("text/xml",contentType)||isContentType("application/soap+xml",contentType);
    }

    /**
     *取appId
     */
    public static  String getThirdAppId(){
        return RequestContext.get().getApi3rdAppId();
    }


    /**
     * 取得ServiceApiData
     */
    public static ServiceApiData getServiceApiData(OpenApiData openApiData) {

        // Null input gives null; otherwise each field is copied, with the HTTP method and service
        // type turned into strings, so both must be set.
        if(openApiData == null){
            return null;
        }
        ServiceApiData serviceApiData = new ServiceApiData();
        serviceApiData.setApiId(openApiData.getApiId());
        serviceApiData.setApiNumber(openApiData.getApiNumber());
        serviceApiData.setBizObject(openApiData.getBizObject());
        serviceApiData.setAppId(openApiData.getAppId());
        serviceApiData.setAppRealId(openApiData.getAppRealId());
        serviceApiData.setCloudId(openApiData.getCloudId());
        serviceApiData.setUrl(openApiData.getUrl());
        serviceApiData.setHttpMethod(openApiData.getHttpMethod().getName());
        serviceApiData.setApiServiceType(openApiData.getApiServiceType().toString());
        serviceApiData.setClassName(openApiData.getClassName());
        serviceApiData.setMethodName(openApiData.getMethodName());
        serviceApiData.setDesensitize(openApiData.isDesensitize());
        serviceApiData.setApiOperationType(openApiData.getApiOperationType());
        serviceApiData.setMuliLang(openApiData.isMuliLang());
        serviceApiData.setSaveopNeedCheckPerm(openApiData.isSaveopNeedCheckPerm());
        serviceApiData.setSupportsMultipleTimeZone(openApiData.getSupportsMultipleTimeZone());
        return serviceApiData;
    }

}

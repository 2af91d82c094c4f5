/*
 * Reads the API part of a request URL, the parameters carried in the path itself (matrix form,
 * /v2/demo/echo;a=1;b=2), and the output settings of an API definition.
 */
package kd.bos.openapi.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import kd.bos.openapi.common.model.OpenApiData;

public class ApiDataUtil {

    private static final String KAPI_PATH = "/kapi";

    private ApiDataUtil() {
    }

    /**
     * The path after the context path and /kapi, without path parameters: /ierp/kapi/v2/demo/echo
     * gives /v2/demo/echo, /ierp/kapi/oauth2/getToken gives /oauth2/getToken.
     */
    public static String getApiUrl(HttpServletRequest request) {
        String path = request.getRequestURI();
        String contextPath = request.getContextPath();
        if (StringUtil.isNotEmpty(contextPath) && path.startsWith(contextPath)) {
            path = path.substring(contextPath.length());
        }
        if (path.startsWith(KAPI_PATH)) {
            path = path.substring(KAPI_PATH.length());
        }
        int pos = path.indexOf(';');
        return pos < 0 ? path : path.substring(0, pos);
    }

    /**
     * Whether the request path carries parameters (";name=value").
     */
    public static boolean isPathVarUrl(HttpServletRequest request) {
        return request.getRequestURI().indexOf(';') >= 0;
    }

    /**
     * The path parameters as written, "a=1;b=2", or "" when there are none.
     */
    public static String getPathVarString(HttpServletRequest request) {
        String uri = request.getRequestURI();
        int pos = uri.indexOf(';');
        return pos < 0 ? "" : uri.substring(pos + 1);
    }

    /**
     * The path parameters by name, in order; a part without "=" is left out.
     */
    public static Map<String, String> getPathVarMap(String pathVarString) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String part : pathVarString.split(";")) {
            int pos = part.indexOf('=');
            if (pos > 0) {
                map.put(part.substring(0, pos), part.substring(pos + 1));
            }
        }
        return map;
    }

    /**
     * Whether the API answers with the status wrapper or with its data alone, as its definition
     * says for SOAP or REST calls; without a definition the wrapper is kept.
     */
    public static boolean isOutParaIncludeStatus(OpenApiData apiData, boolean isSoap) {
        if (apiData == null) {
            return true;
        }
        return isSoap ? apiData.isWsOutParaIncludeStatus() : apiData.isOutParaIncludeStatus();
    }
}

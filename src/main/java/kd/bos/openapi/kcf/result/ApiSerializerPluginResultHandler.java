/*
 * Serializes an API result through the serializer plugin configured for the current API, then
 * writes the plugin's text and content type to the response. The plugin's reported version decides
 * the call: the legacy call passes the result, accept and content type as separate arguments, and
 * the model call passes them in a read-only model together with the request parameters. Plugin
 * failures are not propagated; they become a JSON body carrying the plugin error code. Only a
 * missing API context, a missing plugin name or a null plugin result throw. The serialized text is
 * also stored as the context's output parameter.
 */
package kd.bos.openapi.kcf.result;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.servlet.http.HttpServletResponse;

import kd.bos.openapi.api.model.ApiSerializerModel;
import kd.bos.openapi.api.model.ApiSerializerVersion;
import kd.bos.openapi.api.plugin.SerializerResult;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.model.OpenApiData;
import kd.bos.openapi.common.result.OpenApiResult;
import kd.bos.openapi.common.util.JsonUtil;
import kd.bos.openapi.common.util.OpenJsonUtil;
import kd.bos.openapi.kcf.context.OpenApiContext;
import kd.bos.openapi.kcf.context.ParameterHelper;
import kd.bos.openapi.kcf.mock.MockHttpServletResponse;
import kd.bos.openapi.kcf.utils.ApiPluginRpcHelper;
import kd.bos.openapi.kcf.utils.ApiStreamUtil;
import kd.bos.openapi.kcf.utils.OpenApiExceptionUtil;

/**
 * <pre>
 *  只用来处理serializePlugin
 * </pre>
 */


public class ApiSerializerPluginResultHandler implements ResultHandler {
    private final String accept;
    private final String contentType;
    /**
     * Not final: the deprecated two-argument constructor leaves this null, and handleResult then
     * throws NullPointerException.
     */
    private String serializerPlugin;

    public ApiSerializerPluginResultHandler(String accept, String contentType, String serializerPlugin) {
        this(accept, contentType);
        this.serializerPlugin = serializerPlugin;
    }

    /**
     * Instances built only through this constructor have no plugin name, so every handleResult
     * call on them throws.
     */
    @Deprecated
    public ApiSerializerPluginResultHandler(String accept, String contentType) {
        this.accept = accept;
        this.contentType = contentType;
    }

    @Override
    public void handleResult(Object resultData) {
        HttpServletResponse resp = OpenApiContext.getResponse();
        handleResult(resultData, resp);
    }

    @Override
    public void handleResult(Object resultData, HttpServletResponse resp) {
        OpenApiData openApiData = OpenApiContext.getOpenApiData();
        if (openApiData == null || serializerPlugin == null) {
            throw new NullPointerException(ApiSerializerPluginResultHandler.class.getSimpleName());
        }
        SerializerResult serialize;
        
        Map<String, Integer> pluginOriginTypeMap = openApiData.getPluginOriginTypeMap();
        // Null when the map has no entry for this plugin; the value is passed to the RPC helper
        // unchanged.
        Integer pluginOriginType = pluginOriginTypeMap.get(serializerPlugin);
        try {
            // The version lookup sits inside the try, so a failure here is also turned into a JSON
            // error body and does not escape.
            ApiSerializerVersion version = ApiPluginRpcHelper.getSerializeVersion(openApiData.getAppId(), serializerPlugin, pluginOriginType);
            if (ApiSerializerVersion.DEFAULT == version) {
                // 老版本，使用 response accept contentType 这几个参数调用插件
                serialize = handleResultWithoutException(() -> (SerializerResult) ApiPluginRpcHelper.serialize(openApiData.getAppId(), serializerPlugin, pluginOriginType, resultData, accept, contentType));
            } else if (ApiSerializerVersion.MODEL == version) {
                // 新版本，使用序列化in模型调用插件
                Map<String, Object> map = new HashMap<String, Object>(5);
                // The entries here are the fields the model carries; the request parameters are
                // wrapped in a read-only view before being handed to the plugin.
                map.put("response", resultData);
                map.put("accept", accept);
                map.put("contentType", contentType);
                map.put("reqData", Collections.unmodifiableMap(ParameterHelper.getRequestParameter()));
                ApiSerializerModel model = new ApiSerializerModel(Collections.unmodifiableMap(map));

                serialize = handleResultWithoutException(() -> (SerializerResult) ApiPluginRpcHelper.serializeByModel(openApiData.getAppId(), serializerPlugin, pluginOriginType, model));
            } else {
                // Thrown inside the try, so the catch below turns it into a JSON error body
                // carrying the plugin error code.
                throw new OpenApiException(ApiErrorCode.PLUGIN_ERROR, "Unsupported plugin version");
            }
        } catch (Exception e) {
            // Catches failures from the version lookup and from an unsupported version; failures
            // inside the plugin call are already caught by handleResultWithoutException.
            OpenApiResult result = new OpenApiResult(false, ApiErrorCode.PLUGIN_ERROR.getStatusCode(), OpenApiExceptionUtil.getExceptionMessage(e), null);
            serialize = new SerializerResult("application/json", OpenJsonUtil.toJson(result));
        }
        // Only a plugin that returns null reaches this; both error paths always build a non-null
        // result.
        if (null == serialize) {
            throw new OpenApiException(ApiErrorCode.PLUGIN_ERROR, "serialize plugin : " + serializerPlugin + " result can not return null");
        }
        OpenApiContext.setOutputParameter(serialize.getResult());
        // A mock response stores the content type and data for later reading; it is not streamed.
        if (resp instanceof MockHttpServletResponse) {
            MockHttpServletResponse mockResp = (MockHttpServletResponse) resp;
            mockResp.setContentType(serialize.getContentType());
            mockResp.setData(serialize.getResult());
        } else {
            ApiStreamUtil.writeData(serialize.getResult(), resp, serialize.getContentType());
        }
    }

    /**
     * Catches Throwable, so Errors raised by the plugin call also become a failed JSON result,
     * with the plugin error code and the exception's message.
     */
    private SerializerResult handleResultWithoutException(Supplier<SerializerResult> serializePlugin) {
        try {
            return serializePlugin.get();
        } catch (Throwable e) {
            OpenApiResult result = new OpenApiResult(false, ApiErrorCode.PLUGIN_ERROR.getStatusCode(), OpenApiExceptionUtil.getExceptionMessage(e), null);
            return new SerializerResult("application/json", JsonUtil.toJsonString(result));
        }
    }
}

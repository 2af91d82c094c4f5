/*
 * Calls the serializer and deserializer plugins named in an API definition. A plugin is a class
 * of the API's app with public methods: a legacy serializer has serialize(Object response, String
 * accept, String contentType), a model serializer serialize(ApiSerializerModel), a deserializer
 * deserialize(String body, String contentType); each returns what the caller expects (a
 * SerializerResult, or the request data). The platform runs a plugin in its app's service, chosen by
 * appId and the plugin's origin type; here the app's classes are loaded in this process, so both
 * only name the plugin. A plugin's own exception reaches the caller unchanged when unchecked.
 */
package kd.bos.openapi.kcf.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.openapi.api.model.ApiSerializerModel;
import kd.bos.openapi.api.model.ApiSerializerVersion;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;

public class ApiPluginRpcHelper {

    private ApiPluginRpcHelper() {
    }

    /**
     * MODEL when the plugin takes an ApiSerializerModel, DEFAULT otherwise.
     */
    public static ApiSerializerVersion getSerializeVersion(String appId, String plugin, Integer pluginOriginType) {
        try {
            ApiUtil.newInstance(plugin).getClass().getMethod("serialize", ApiSerializerModel.class);
            return ApiSerializerVersion.MODEL;
        } catch (NoSuchMethodException e) {
            return ApiSerializerVersion.DEFAULT;
        }
    }

    public static Object serialize(String appId, String plugin, Integer pluginOriginType, Object response,
            String accept, String contentType) {
        return invoke(plugin, "serialize", new Object[] { response, accept, contentType });
    }

    public static Object serializeByModel(String appId, String plugin, Integer pluginOriginType, ApiSerializerModel model) {
        return invoke(plugin, "serialize", new Object[] { model });
    }

    public static Object deserializer(String appId, String plugin, Integer pluginOriginType, Object[] args) {
        return invoke(plugin, "deserialize", args);
    }

    private static Object invoke(String plugin, String methodName, Object[] args) {
        Object instance = ApiUtil.newInstance(plugin);
        Method method = findMethod(instance, methodName, args);
        if (method == null) {
            throw new OpenApiException(ApiErrorCode.PLUGIN_ERROR,
                    "plugin " + plugin + " has no method " + methodName + " for " + args.length + " arguments");
        }
        try {
            return method.invoke(instance, args);
        } catch (InvocationTargetException e) {
            Throwable target = e.getTargetException();
            if (target instanceof RuntimeException) {
                throw (RuntimeException) target;
            }
            throw new OpenApiException(target, ApiErrorCode.PLUGIN_ERROR, target.getMessage());
        } catch (IllegalAccessException e) {
            throw new OpenApiException(e, ApiErrorCode.PLUGIN_ERROR, e.getMessage());
        }
    }

    /**
     * The public method of that name whose parameters take args.
     */
    private static Method findMethod(Object instance, String methodName, Object[] args) {
        for (Method method : instance.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(methodName) || types.length != args.length) {
                continue;
            }
            boolean fits = true;
            for (int i = 0; i < types.length; i++) {
                fits &= args[i] == null || types[i].isInstance(args[i]);
            }
            if (fits) {
                return method;
            }
        }
        return null;
    }
}

/*
 * Stand-in host: the classes of the one app its configuration publishes APIs for, standing in for
 * the apps the platform hosts. Each answers from what the request sends: a service that shapes its
 * ApiServiceData from the request data, a service that returns an uploaded file, and the
 * serializer and deserializer plugins named by the configuration.
 */
package kd.bos.standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.openapi.api.model.ApiSerializerModel;
import kd.bos.openapi.api.model.OpenApiRequest;
import kd.bos.openapi.api.plugin.SerializerResult;
import kd.bos.openapi.api.result.ApiResponse;
import kd.bos.openapi.api.result.ApiServiceData;
import kd.bos.openapi.common.result.OpenApiFile;
import kd.bos.openapi.common.util.DataUtil;
import kd.bos.openapi.common.util.JsonUtil;

public class DemoApp {

    /**
     * Answers with the request's "data", HTTP status "httpStatus" (200 when absent), headers
     * "headers", and "status", "errorCode", "message"; "error" adds an exception with that message.
     */
    @SuppressWarnings("unchecked")
    public ApiServiceData<Object> answer(OpenApiRequest<Map<String, Object>> request) {
        Map<String, Object> req = request.getData();
        ApiServiceData<Object> serviceData = new ApiServiceData<>();
        int httpStatus = req.containsKey("httpStatus") ? DataUtil.i(req.get("httpStatus")) : 200;
        serviceData.setResponse(new ApiResponse<>(req.get("data"), httpStatus, (Map<String, String>) req.get("headers")));
        serviceData.setStatus(!"false".equals(String.valueOf(req.get("status"))));
        serviceData.setErrorCode((String) req.get("errorCode"));
        serviceData.setMessage((String) req.get("message"));
        if (req.containsKey("error")) {
            serviceData.setStack(new IllegalStateException((String) req.get("error")));
        }
        return serviceData;
    }

    /**
     * Answers with the first uploaded file, to open in place when "inline" is "true".
     */
    @SuppressWarnings("unchecked")
    public ApiServiceData<Object> file(OpenApiRequest<Map<String, Object>> request) {
        Map<String, Object> req = request.getData();
        OpenApiFile upload = req.values().stream().filter(List.class::isInstance)
                .map(value -> ((List<OpenApiFile>) value).get(0)).findFirst().orElseThrow();
        ApiServiceData<Object> serviceData = new ApiServiceData<>();
        serviceData.setResponse(new ApiResponse<>(new OpenApiFile(upload.getFileName(), upload.getContentType(),
                "true".equals(req.get("inline")), upload.getFileData()), 200, null));
        return serviceData;
    }

    /**
     * A legacy serializer: the answer's JSON as text, after the Accept it was asked for.
     */
    public static class LegacySerializer {
        public SerializerResult serialize(Object response, String accept, String contentType) {
            return new SerializerResult("text/plain", "accept=" + accept + "\n" + JsonUtil.toJsonString(response));
        }
    }

    /**
     * A model serializer: the answer and the request parameters side by side.
     */
    public static class ModelSerializer {
        public SerializerResult serialize(ApiSerializerModel model) {
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("response", model.getResponse());
            out.put("reqData", model.getReqData());
            return new SerializerResult("application/json", JsonUtil.toJsonString(out));
        }
    }

    /**
     * A serializer that fails on every answer.
     */
    public static class FailingSerializer {
        public SerializerResult serialize(Object response, String accept, String contentType) {
            throw new IllegalStateException("the serializer cannot write this answer");
        }
    }

    /**
     * A deserializer of "name=value" lines.
     */
    public static class LinesDeserializer {
        public Object deserialize(String body, String contentType) {
            Map<String, Object> data = new LinkedHashMap<>();
            for (String line : body.split("\r?\n")) {
                int pos = line.indexOf('=');
                if (pos > 0) {
                    data.put(line.substring(0, pos).trim(), line.substring(pos + 1).trim());
                }
            }
            return data;
        }
    }
}

/*
 * Stand-in host: the platform's API gateway. It finds the API published at the request's path,
 * binds OpenApiContext, reads the request with ParameterHelper, calls the API's service and writes
 * its answer with ResultProcessUtil; any failure is kept on the context and answered by
 * ResultProcessUtil.processException. An API with a className is served by that class's
 * methodName, which takes the OpenApiRequest and returns ApiServiceData; an API without one
 * answers with its request parameters.
 */
package kd.bos.standin;

import java.lang.reflect.InvocationTargetException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.openapi.api.model.OpenApiRequest;
import kd.bos.openapi.api.result.ApiResponse;
import kd.bos.openapi.api.result.ApiServiceData;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.model.OpenApiData;
import kd.bos.openapi.common.util.ApiDataUtil;
import kd.bos.openapi.common.util.StringUtil;
import kd.bos.openapi.kcf.context.OpenApiContext;
import kd.bos.openapi.kcf.context.ParameterHelper;
import kd.bos.openapi.kcf.result.ResultProcessUtil;
import kd.bos.openapi.kcf.utils.ApiUtil;

public class GatewayServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) {
        String url = ApiDataUtil.getApiUrl(request);
        OpenApiData apiData = StandInConfig.findApi(url);
        OpenApiContext context = OpenApiContext.create(request, response, apiData);
        try {
            if (apiData == null) {
                throw new OpenApiException(ApiErrorCode.HTTP_BAD_REQUEST, "No API is published at " + url);
            }
            ParameterHelper.processParameter();
            ResultProcessUtil.processResult(callService(apiData));
        } catch (Throwable e) {
            context.setException(e instanceof InvocationTargetException ? e.getCause() : e);
            ResultProcessUtil.processException();
        } finally {
            OpenApiContext.remove();
        }
    }

    @SuppressWarnings("unchecked")
    private static ApiServiceData<Object> callService(OpenApiData apiData) throws ReflectiveOperationException {
        if (StringUtil.isEmpty(apiData.getClassName())) {
            ApiServiceData<Object> serviceData = new ApiServiceData<>();
            serviceData.setResponse(new ApiResponse<>(ParameterHelper.getRequestParameter(), 200, null));
            return serviceData;
        }
        Object service = ApiUtil.newInstance(apiData.getClassName());
        return (ApiServiceData<Object>) service.getClass().getMethod(apiData.getMethodName(), OpenApiRequest.class)
                .invoke(service, ParameterHelper.getOpenApiRequest());
    }
}

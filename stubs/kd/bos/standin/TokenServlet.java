/*
 * Stand-in host: the platform's OAuth2 token endpoint, a sign-in stand-in. client_id and
 * client_secret come from a form or JSON body and must name an app of the host's configuration;
 * the app gets a random access token bound to its account. The answer and a refusal go out through
 * ResultProcessUtil.processAuthResult, and each call is written to the authentication log.
 */
package kd.bos.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.alibaba.fastjson.JSON;

import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.util.ApiDataUtil;
import kd.bos.openapi.common.util.HttpParameterUtil;
import kd.bos.openapi.kcf.context.OpenApiAuthContext;
import kd.bos.openapi.kcf.context.ParameterHelper;
import kd.bos.openapi.kcf.result.ResultProcessUtil;
import kd.bos.openapi.kcf.utils.ApiAuthLogUtil;
import kd.bos.openapi.kcf.utils.OpenApiExceptionUtil;
import kd.bos.service.authorize.model.ApiCommonResult;

public class TokenServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        long start = System.currentTimeMillis();
        String contentType = request.getContentType();
        boolean isJson = contentType != null && contentType.contains("application/json");
        String body = isJson ? new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : null;
        Map<String, String> form = new HashMap<>();
        request.getParameterMap().forEach((name, values) -> form.put(name, values[0]));
        OpenApiAuthContext.create(body, isJson ? HttpParameterUtil.getQueryStringMap(request.getQueryString()) : form,
                ParameterHelper.getHttpHeadersCaseInse(request));
        ApiCommonResult result = new ApiCommonResult(true, ApiErrorCode.OK.getStatusCode(), null, null);
        try {
            Map<String, String> params = isJson ? JSON.parseObject(body, Map.class) : form;
            String accountId = StandInConfig.appAccount(params.get("client_id"), params.get("client_secret"));
            if (accountId == null) {
                throw new OpenApiException(ApiErrorCode.Data_Invalid, "client_id or client_secret is wrong");
            }
            Map<String, Object> token = new HashMap<>(1);
            token.put("access_token", StandInAuthService.issue(accountId));
            result = new ApiCommonResult(true, ApiErrorCode.OK.getStatusCode(), null, token);
            ResultProcessUtil.processAuthResult(request, response, result);
        } catch (Exception e) {
            OpenApiExceptionUtil.handleAuthException(e, response, result);
            ResultProcessUtil.processAuthResult(request, response, result, e);
        } finally {
            ApiAuthLogUtil.writeAuthApiLog(ApiDataUtil.getApiUrl(request), (int) (System.currentTimeMillis() - start));
            OpenApiAuthContext.remove();
        }
    }
}

/*
 * The error response: a failing HTTP request, the code and status each kind of exception
 * gets, and when the stack is shown.
 */
package kd.bos.openapi.kcf.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.common.result.OpenApiResult;
import kd.bos.openapi.kcf.context.OpenApiContext;
import kd.bos.standin.HostClient;

/**
 * handleException reads the request and response through OpenApiContext, so each direct call
 * creates a context first and removes it afterwards.
 */
public class OpenApiExceptionUtilTest {

    /**
     * What the platform's flow limiter throws, known by its class name.
     */
    static class ArmorException extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }

    private static MockHttpServletRequest request() {
        // MockHttpServletRequest leaves the context path empty unless told, so it is set to match
        // the /ierp prefix of the URI.
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/ierp/kapi/v2/demo/echo");
        request.setContextPath("/ierp");
        return request;
    }

    /**
     * The response starts at initialStatus, so a test can see whether handleException overwrites
     * it. Every handled result must report status false.
     */
    private static void assertHandled(Throwable e, int initialStatus, int status, String errorCode) {
        MockHttpServletResponse response = new MockHttpServletResponse();
        response.setStatus(initialStatus);
        OpenApiContext.create(request(), response, null);
        try {
            OpenApiResult result = OpenApiExceptionUtil.handleException(e);
            assertEquals(status, response.getStatus());
            assertEquals(errorCode, result.getErrorCode());
            assertFalse(result.isStatus());
        } finally {
            // Removing the context in finally means a failing assertion does not leave it set for
            // the next call.
            OpenApiContext.remove();
        }
    }

    @Test
    public void failingRequestGetsAnErrorResponse() throws Exception {
        // The body is cut off mid-object, so parsing fails inside the running host, which answers
        // with HTTP 400 and errorCode "400".
        HttpResponse<String> response = HostClient.postJson("/v2/demo/echo", "{\"a\":");
        assertEquals(400, response.statusCode());
        JSONObject body = JSON.parseObject(response.body());
        assertEquals("400", body.getString("errorCode"));
        assertTrue(body.getString("message"), body.getString("message").startsWith("JSON/XML data is invalid"));
        // The message ends with the trace id, introduced by a comma and a full-width colon.
        assertTrue(body.getString("message").contains(",TraceId："));
    }

    @Test
    public void eachKindOfExceptionHasItsCodeAndStatus() {
        // A body that is too large sets 413. A data error keeps 200 with code 602. A KDException
        // gives its ErrorCode's code. A class named ArmorException gives 429. Any other exception
        // gives 400 with code 500.
        assertHandled(new OpenApiException(ApiErrorCode.HTTP_BODY_TOO_LARGE, "big"), 200, 413, "413");
        assertHandled(new OpenApiException(ApiErrorCode.Data_Invalid, "bad"), 200, 200, "602");
        assertHandled(new KDException(null, BosErrorCode.apiIO, "io"), 200, 200, "bos.apiIO");
        assertHandled(new ArmorException(), 200, 429, "429");
        assertHandled(new IllegalStateException("boom"), 200, 400, "500");
        // A status other than 200 already on the response is kept: 404 stays although the code
        // says 413.
        assertHandled(new OpenApiException(ApiErrorCode.HTTP_BODY_TOO_LARGE, "big"), 404, 404, "413");
    }

    @Test
    public void stackIsShownWhenSwitchedOnUnlessTheCallerSaysNo() {
        IllegalStateException e = new IllegalStateException("save failed", new IllegalArgumentException("no right"));
        // The cause's message follows the outer message after ",Reason:".
        assertEquals("save failed,Reason:no right", OpenApiExceptionUtil.getCascadeMessage(e));
        // With api_openlog_showstack unset, no stack section is added, even with no context
        // present.
        assertFalse(OpenApiExceptionUtil.getExceptionMessage(e).contains("====Stack===="));
        System.setProperty("api_openlog_showstack", "true");
        MockHttpServletRequest request = request();
        OpenApiContext.create(request, new MockHttpServletResponse(), null);
        try {
            assertTrue(OpenApiExceptionUtil.getExceptionMessage(e).contains("====Stack===="));
            // The header is added to the request the context already holds and is read at call
            // time. A value of false turns the stack off for this request although the property is
            // on.
            request.addHeader("mcpPrintStack", "false");
            assertFalse(OpenApiExceptionUtil.getExceptionMessage(e).contains("====Stack===="));
        } finally {
            OpenApiContext.remove();
            // The property is JVM-wide, so it is cleared in finally whether or not the assertions
            // pass.
            System.clearProperty("api_openlog_showstack");
        }
    }
}

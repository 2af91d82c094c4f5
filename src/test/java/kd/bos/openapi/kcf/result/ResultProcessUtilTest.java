/*
 * Writing a result and the serializer plugins, through HTTP requests to the
 * stand-in host and one in-process call with the mock request and response.
 */
package kd.bos.openapi.kcf.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.openapi.api.result.ApiResponse;
import kd.bos.openapi.api.result.ApiServiceData;
import kd.bos.openapi.common.result.OpenApiResult;
import kd.bos.openapi.kcf.context.OpenApiContext;
import kd.bos.openapi.kcf.context.ParameterHelper;
import kd.bos.openapi.kcf.mock.MockHttpServletRequest;
import kd.bos.openapi.kcf.mock.MockHttpServletResponse;
import kd.bos.standin.HostClient;
import kd.bos.standin.StandInConfig;

public class ResultProcessUtilTest {

    private static final String BOUNDARY = "----kdtest";

    /**
     * The posted JSON describes the answer the demo service returns: data, errorCode, httpStatus
     * and headers. This lets each test choose the service answer.
     */
    private static HttpResponse<String> answer(String request, String... headers) throws Exception {
        return HostClient.postJson("/v2/demo/answer", request, headers);
    }

    /**
     * The inline part picks how the file is sent back. The space in "a b.txt" checks filename
     * encoding. Accept octet-stream asks for the file itself.
     */
    private static HttpResponse<String> file(boolean inline) throws Exception {
        String body = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"inline\"\r\n\r\n" + inline + "\r\n--"
                + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"f\"; filename=\"a b.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\nhello\r\n--" + BOUNDARY + "--\r\n";
        return HostClient.send("POST", "/v2/demo/file", "multipart/form-data; boundary=" + BOUNDARY, body,
                "Accept", "application/octet-stream");
    }

    @Test
    public void serviceAnswerIsMergedIntoTheResult() throws Exception {
        HttpResponse<String> response = answer("{\"data\":{\"k\":\"v\"},\"errorCode\":\"Success\",\"httpStatus\":201,"
                + "\"headers\":{\"X-Demo\":\"1\"}}");
        // httpStatus becomes the response status, and the service's headers are copied onto the
        // response.
        assertEquals(201, response.statusCode());
        assertEquals("1", response.headers().firstValue("X-Demo").get());
        assertEquals("true", response.headers().firstValue("OpenApi-Status").get());
        // "Success" is rewritten to errorCode "0" and status is true. httpStatus and headers do
        // not appear in the body, and the null message is still written.
        assertEquals("{\"data\":{\"k\":\"v\"},\"errorCode\":\"0\",\"message\":null,\"status\":true}", response.body());
    }

    @Test
    public void errorCodeAndMessageRules() throws Exception {
        // A failed answer with no errorCode gets "400". Its message joins the service message, the
        // error and a TraceId part with commas.
        JSONObject failed = JSON.parseObject(answer("{\"status\":false,\"message\":\"bad input\",\"error\":\"X\"}").body());
        assertEquals("400", failed.getString("errorCode"));
        assertTrue(failed.getString("message"), failed.getString("message").startsWith("bad input,X,TraceId"));
        HttpResponse<String> own = answer("{\"status\":false,\"errorCode\":\"数据错误\",\"httpStatus\":202}");
        assertEquals(202, own.statusCode());
        // The service's own non-ASCII error code is kept, and the OpenApi-ErrorCode header carries
        // it percent-encoded as UTF-8.
        assertEquals("%E6%95%B0%E6%8D%AE%E9%94%99%E8%AF%AF", own.headers().firstValue("OpenApi-ErrorCode").get());
        // The dataonly API writes its data alone, with no result wrapper.
        assertEquals("{\"a\":1}", HostClient.postJson("/v2/demo/dataonly", "{\"a\":1}").body());
    }

    @Test
    public void handlerFollowsAcceptThenContentType() throws Exception {
        // Accept decides first. XML answers use the operation name plus "Response" as the root.
        assertTrue(answer("{\"data\":1}", "Accept", "application/xml").body().contains("<answerResponse><data>1</data>"));
        HttpResponse<String> text = answer("{\"data\":1}", "Accept", "text/plain");
        // The text handler writes text/plain, and the response adds the UTF-8 charset.
        assertEquals("text/plain;charset=utf-8", text.headers().firstValue("Content-Type").get());
        String soap = "<s:Envelope xmlns:s=\"%s\"><s:Body><answer><data>1</data></answer></s:Body></s:Envelope>";
        // With no Accept header, a SOAP 1.1 request is answered in SOAP, with answerResponse in
        // the API's namespace.
        HttpResponse<String> soap11 = HostClient.send("POST", "/v2/demo/answer", "text/xml",
                String.format(soap, "http://schemas.xmlsoap.org/soap/envelope/"));
        assertTrue(soap11.body(), soap11.body().contains("<soap:Body><answerResponse xmlns=\"http://demo.kd/ws\"><data>1</data>"));
        HttpResponse<String> soap12 = HostClient.send("POST", "/v2/demo/answer", "application/soap+xml",
                String.format(soap, "http://www.w3.org/2003/05/soap-envelope"));
        // A SOAP 1.2 request gets the 1.2 envelope namespace and the application/soap+xml content
        // type.
        assertTrue(soap12.body(), soap12.body().contains("http://www.w3.org/2003/05/soap-envelope"));
        assertTrue(soap12.headers().firstValue("Content-Type").get().startsWith("application/soap+xml"));

        HttpResponse<String> download = file(false);
        assertEquals("hello", download.body());
        assertEquals("attachment;filename*=utf-8''a+b.txt", download.headers().firstValue("Content-disposition").get());
        assertEquals("No-cache", download.headers().firstValue("Pragma").get());
        HttpResponse<String> inline = file(true);
        assertEquals("hello", inline.body());
        assertEquals("text/plain", inline.headers().firstValue("Content-Type").get());
        assertTrue(inline.headers().firstValue("Pragma").isEmpty());
    }

    @Test
    public void mockCallKeepsTheResultOnTheResponse() {
        Map<String, Object> data = Collections.singletonMap("a", 1);
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/ierp/kapi/v2/demo/echo", data);
        request.setContextPath("/ierp");
        MockHttpServletResponse response = new MockHttpServletResponse();
        // A RequestContext with a trace id is in place during the call. Both contexts are cleared
        // in finally so later tests start without them.
        RequestContext.set(new RequestContext("trace"));
        OpenApiContext.create(request, response, StandInConfig.findApi("/v2/demo/echo"));
        try {
            // The parameters must be read before getRequestParameter and processResult can use
            // them.
            ParameterHelper.processParameter();
            ApiServiceData<Object> serviceData = new ApiServiceData<>();
            serviceData.setResponse(new ApiResponse<>(ParameterHelper.getRequestParameter(), 200, null));
            ResultProcessUtil.processResult(serviceData);
        } finally {
            OpenApiContext.remove();
            RequestContext.set(null);
        }
        // On this mock response the result object is kept, not written: no content type is set,
        // yet the status header is.
        assertEquals(data, ((OpenApiResult) response.getData()).getData());
        assertNull(response.getContentType());
        assertEquals("true", response.getHeader("OpenApi-Status"));
    }

    @Test
    public void serializerPluginsWriteTheAnswer() throws Exception {
        HttpResponse<String> legacy = HostClient.postJson("/v2/demo/plugin/legacy", "{\"a\":1}", "Accept", "text/csv");
        // The legacy plugin gets the Accept value and the wrapped result, and its return value is
        // written as the body.
        assertEquals("accept=text/csv\n{\"data\":{\"a\":1},\"errorCode\":\"0\",\"status\":true}", legacy.body());
        // The model plugin gets both the wrapped response and the original request data.
        assertEquals("{\"response\":{\"data\":{\"a\":1},\"errorCode\":\"0\",\"status\":true},\"reqData\":{\"a\":1}}",
                HostClient.postJson("/v2/demo/plugin/model", "{\"a\":1}").body());
        JSONObject failed = JSON.parseObject(HostClient.postJson("/v2/demo/plugin/failing", "{\"a\":1}").body());
        // A plugin that fails gives error code 601, with its message at the start of the answer's
        // message.
        assertEquals("601", failed.getString("errorCode"));
        assertTrue(failed.getString("message").startsWith("the serializer cannot write this answer"));
    }
}

/*
 * The authentication response and its log: the stand-in token endpoint, the log
 * lines the stand-in data service writes, and the library overloads of processAuthResult.
 */
package kd.bos.openapi.kcf.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.AuthExtendException;
import kd.bos.openapi.kcf.context.OpenApiAuthContext;
import kd.bos.openapi.kcf.result.ResultProcessUtil;
import kd.bos.service.authorize.model.ApiCommonResult;
import kd.bos.standin.HostClient;
import kd.bos.standin.StandInDataService;

public class ApiAuthLogUtilTest {

    /**
     * This is the logger the data service writes one JSON operation-log line to per call.
     */
    private static final Logger OPERATION_LOG = Logger.getLogger(StandInDataService.class.getName());
    /**
     * Server threads add lines while the test thread reads them, so the list must be safe for
     * concurrent use.
     */
    private final List<JSONObject> lines = new CopyOnWriteArrayList<>();
    private final Handler capture = new Handler() {
        @Override
        public void publish(LogRecord record) {
            // Each record's message is one JSON line, parsed so that fields can be checked.
            lines.add(JSON.parseObject(record.getMessage()));
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @Before
    public void listen() {
        // The handler is attached for each test and detached in clear(), so one test's lines never
        // reach another test's list.
        OPERATION_LOG.addHandler(capture);
    }

    @After
    public void clear() {
        OPERATION_LOG.removeHandler(capture);
        System.clearProperty("api_log_level");
        // The log level property and the auth context are reset too, because
        // logLevelDecidesWhatIsWritten sets both.
        OpenApiAuthContext.remove();
    }

    /**
     * The log line written after the answer was sent, once the server thread has written it.
     */
    private JSONObject line(int index) throws InterruptedException {
        // Waits up to 100 × 20 ms = 2 s. If the line still is not there, lines.get throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < 100 && lines.size() <= index; i++) {
            Thread.sleep(20);
        }
        return lines.get(index);
    }

    private static HttpResponse<String> getToken(String secret) throws Exception {
        return HostClient.postJson("/oauth2/getToken", "{\"client_id\":\"demo_app\",\"client_secret\":\"" + secret + "\"}");
    }

    @Test
    public void tokenIsAnsweredAndLoggedWithSecretsMasked() throws Exception {
        JSONObject answer = JSON.parseObject(getToken("demo_secret_2026").body());
        String token = answer.getJSONObject("data").getString("access_token");
        // The correct secret yields a 32-character access token.
        assertEquals(32, token.length());
        JSONObject line = line(0);
        // The API number comes from the oauth2_getToken endpoint type, and the default level gives
        // a detail log.
        assertEquals("oauth2_getToken", line.getString("apiNumber"));
        assertEquals("detail", line.getString("logLevel"));
        // Masking keeps the first three and last three characters: "demo_secret_2026" becomes
        // "dem******026".
        assertTrue(line.getString("request").contains("\"client_secret\" : \"dem******026\""));
        // The token is masked the same way: substring(29) of a 32-character token is its last
        // three characters.
        assertTrue(line.getString("response").contains(token.substring(0, 3) + "******" + token.substring(29)));
        assertFalse(line.toJSONString().contains(token));

        JSONObject refused = JSON.parseObject(getToken("wrong").body());
        assertFalse(refused.getBooleanValue("status"));
        // A wrong secret is refused with 602. The five-character value is masked completely as
        // "******", with no characters kept.
        assertEquals("602", refused.getString("errorCode"));
        assertTrue(line(1).getString("errMsg").startsWith("client_id or client_secret is wrong"));
        assertTrue(line(1).getString("request").contains("\"client_secret\" : \"******\""));
    }

    @Test
    public void logLevelDecidesWhatIsWritten() {
        // The context holds the request JSON, and the ext values supply the status and response
        // for the log line.
        OpenApiAuthContext context = OpenApiAuthContext.create("{\"password\":\"abcdefgh\"}", null, null);
        context.addParamExt("httpStatus", 200);
        context.addParamExt("status", true);
        context.addParamExt("response", "[{\"token\":\"abc\",\"n\":1}]");
        // The URL is 9 + 130 = 139 characters, to show the cut to 120 below.
        String longUrl = "/kapi/v2/" + "x".repeat(130);
        System.setProperty("api_log_level", "none");
        // At level "none" nothing is logged.
        ApiAuthLogUtil.writeAuthApiLog(longUrl, 5);
        assertTrue(lines.isEmpty());
        System.setProperty("api_log_level", "summary");
        ApiAuthLogUtil.writeAuthApiLog("/kapi/v2/x", 5);
        // At "summary" the test expects API number "401" and no request text.
        assertEquals("401", lines.get(0).getString("apiNumber"));
        assertNull(lines.get(0).getString("request"));
        System.setProperty("api_log_level", "full");
        ApiAuthLogUtil.writeAuthApiLog(longUrl, 5);
        // At "full" a URL that is not an auth endpoint becomes the API number, cut to its first
        // 120 characters.
        assertEquals(longUrl.substring(0, 120), lines.get(1).getString("apiNumber"));
        // The request is pretty-printed with two-space indents, and the password is masked to
        // "abc******fgh".
        assertTrue(lines.get(1).getString("request").endsWith("{\n  \"password\" : \"abc******fgh\"\n}"));
        // A three-character token inside an array element is masked completely.
        assertTrue(lines.get(1).getString("response").contains("\"token\" : \"******\""));
        // A field that is not sensitive keeps its value.
        assertEquals("abc", ApiAuthLogUtil.replaceSensitizeField("name", "abc"));
    }

    @Test
    public void authResultOverloads() throws Exception {
        OpenApiAuthContext.create(null, Collections.emptyMap(), Collections.emptyMap());
        ApiCommonResult ok = new ApiCommonResult(true, "0", "done", Collections.singletonMap("access_token", "t"));
        MockHttpServletRequest v3 = new MockHttpServletRequest("POST", "/ierp/kapi/v3/auth/token");
        v3.setContextPath("/ierp");
        v3.addHeader("ApiOnlyData", "1");
        MockHttpServletResponse response = new MockHttpServletResponse();
        // For a v3 request with ApiOnlyData, the test expects status 401 and a body holding only
        // the data, even though the result succeeded.
        ResultProcessUtil.processAuthResult(v3, response, ok);
        assertEquals(401, response.getStatus());
        assertEquals(JSON.parseObject("{\"access_token\":\"t\"}"), JSON.parseObject(response.getContentAsString()));

        MockHttpServletRequest v2 = new MockHttpServletRequest("POST", "/ierp/kapi/oauth2/getToken");
        v2.setContextPath("/ierp");
        response = new MockHttpServletResponse();
        // For the getToken endpoint with the extra true, the body is the digest form (code, msg,
        // data) with status 200.
        ResultProcessUtil.processAuthResult(v2, response, ok, true);
        assertEquals(200, response.getStatus());
        assertEquals(JSON.parseObject("{\"code\":\"0\",\"msg\":\"done\",\"data\":{\"access_token\":\"t\"}}"),
                JSON.parseObject(response.getContentAsString()));

        Map<String, Object> ext = new HashMap<>();
        ext.put("responseHeader", Collections.singletonMap("WWW-Authenticate", "Bearer"));
        ext.put("httpStatus", 403);
        ext.put("responseData", Collections.singletonMap("error", "denied"));
        response = new MockHttpServletResponse();
        // The exception's ext supplies the status, an extra response header and the body that
        // replace the normal answer.
        ResultProcessUtil.processAuthResult(v2, response, ok, new AuthExtendException(ApiErrorCode.ERROR, "no", ext));
        assertEquals(403, response.getStatus());
        assertEquals("Bearer", response.getHeader("WWW-Authenticate"));
        assertEquals(JSON.parseObject("{\"error\":\"denied\"}"), JSON.parseObject(response.getContentAsString()));
        ext.remove("httpStatus");
        ext.remove("responseData");
        response = new MockHttpServletResponse();
        // Without httpStatus and responseData, the v3 request is expected to get 401 and an empty
        // body.
        ResultProcessUtil.processAuthResult(v3, response, ok, new AuthExtendException(ApiErrorCode.ERROR, "no", ext));
        assertEquals(401, response.getStatus());
        assertEquals("", response.getContentAsString());
    }
}

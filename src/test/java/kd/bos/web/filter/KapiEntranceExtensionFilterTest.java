/*
 * The entrance filter: with thread balancing on, API requests run on the balanced pool of
 * the caller's account; authentication URLs pass straight through; a failing chain gets an error
 * response.
 */
package kd.bos.web.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.FilterChain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import kd.bos.standin.HostClient;
import kd.bos.thread.ThreadTruck;

/**
 * The filter is called directly with mock requests and a recording chain, and once through the
 * running host.
 */
public class KapiEntranceExtensionFilterTest {

    private final KapiEntranceExtensionFilter filter = new KapiEntranceExtensionFilter();
    /**
     * These fields are written by the recording chain, so after each doFilter they hold the
     * account and thread name that call saw.
     */
    private String seenAccount;
    private String seenThread;
    private final FilterChain recording = (req, res) -> {
        // The chain reads the account the filter stored in ThreadTruck, on the thread that runs
        // the chain.
        seenAccount = (String) ThreadTruck.get("request_isolatorAccountId");
        seenThread = Thread.currentThread().getName();
    };

    @Before
    public void balance() {
        // Thread balancing is switched on before each test and cleared after, because the system
        // property is JVM-wide.
        System.setProperty("openapi.thread.balance.enable", "true");
    }

    @After
    public void clear() {
        System.clearProperty("openapi.thread.balance.enable");
    }

    private static MockHttpServletRequest request(String path) {
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/ierp/kapi" + path);
        request.setContextPath("/ierp");
        return request;
    }

    /**
     * A thread named openapi-balance shows the chain ran on the balanced pool rather than the
     * caller's thread. Reading the fields right after doFilter relies on doFilter returning only
     * once the chain has run.
     */
    private String accountOf(MockHttpServletRequest request) throws Exception {
        filter.doFilter(request, new MockHttpServletResponse(), recording);
        assertEquals("openapi-balance", seenThread);
        return seenAccount;
    }

    @Test
    public void apiRequestWithTokenIsServedWhenBalanced() throws Exception {
        // This goes end to end through the host: the echo API wraps the posted data, with
        // errorCode 0 and status true.
        String answer = HostClient.postJson("/v2/demo/echo", "{\"a\":1}", "access_token", HostClient.token()).body();
        assertEquals("{\"data\":{\"a\":1},\"errorCode\":\"0\",\"message\":null,\"status\":true}", answer);
    }

    @Test
    public void accountComesFromTheFirstSourceGiven() throws Exception {
        // Sources are removed one at a time to show their order: the Basic header's account, the
        // token's account, an accountId header, an accountId parameter, then 1001 when none is
        // given.
        MockHttpServletRequest request = request("/v2/demo/echo");
        request.addHeader("Authorization", "Basic "
                + Base64.getEncoder().encodeToString("openapisign=1005:sign".getBytes(StandardCharsets.UTF_8)));
        request.addHeader("access_token", HostClient.token());
        assertEquals("1005", accountOf(request));
        request.removeHeader("Authorization");
        assertEquals("1002", accountOf(request));
        request.removeHeader("access_token");
        request.addHeader("accountId", "1003");
        assertEquals("1003", accountOf(request));
        request.removeHeader("accountId");
        request.addParameter("accountId", "1004");
        assertEquals("1004", accountOf(request));
        assertEquals("1001", accountOf(request("/v2/demo/echo")));
    }

    @Test
    public void authUrlsPassStraightThroughAndFailuresAreAnswered() throws Exception {
        filter.doFilter(request("/oauth2/getToken"), new MockHttpServletResponse(), recording);
        // An authentication URL runs the chain on the caller's own thread.
        assertEquals(Thread.currentThread().getName(), seenThread);

        MockHttpServletResponse response = new MockHttpServletResponse();
        // The filter catches the chain's exception and writes a 400 answer whose message starts
        // with the exception's text, instead of letting it propagate.
        filter.doFilter(request("/v2/demo/echo"), response, (req, res) -> {
            throw new IllegalStateException("chain broke");
        });
        assertEquals(400, response.getStatus());
        assertTrue(response.getContentAsString(), response.getContentAsString().contains("\"message\":\"chain broke"));
    }
}

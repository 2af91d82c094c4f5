/*
 * The helpers callers use directly: ApiUtil, ApiStreamUtil and the ParameterHelper header
 * helpers.
 */
package kd.bos.openapi.kcf.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.openapi.kcf.context.OpenApiContext;
import kd.bos.openapi.kcf.context.ParameterHelper;

public class ApiUtilTest {

    @Test
    public void requestHelpers() {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/ierp/kapi/v2/x");
        request.setServletPath("/kapi");
        // The path is what follows the /kapi servlet path.
        assertEquals("/v2/x", ApiUtil.getRequestPath(request));
        // Accept may list several types separated by commas, and one match is enough. An empty
        // Accept matches nothing.
        assertTrue(ApiUtil.isAcceptType("application/json", "text/plain, application/json"));
        assertFalse(ApiUtil.isAcceptType("application/json", ""));
        // A missing content type is counted as JSON.
        assertTrue(ApiUtil.isContentType("application/json", null));
        // Parameters after ';' do not stop a SOAP content type from being recognised.
        assertTrue(ApiUtil.isSoap("application/soap+xml; charset=utf-8"));
        assertFalse(ApiUtil.isSoap(""));
        try {
            ApiUtil.newInstance("kd.no.SuchClass");
        } catch (OpenApiException e) {
            // A class that cannot be loaded is reported as OpenApiException code "500".
            assertEquals("500", e.getCode());
        }
        // The header is stored in mixed case, and both helpers must find it under any case.
        request.addHeader("Access_Token", "t");
        Map<String, String> headers = ParameterHelper.getHttpHeadersCaseInsensitive(request);
        assertEquals("t", headers.get("access_token"));
        assertEquals("t", ParameterHelper.getHttpHeadersCaseInse(request).get("ACCESS_TOKEN"));
    }

    @Test
    public void responseHelpers() throws Exception {
        MockHttpServletResponse response = new MockHttpServletResponse();
        OpenApiContext.create(new MockHttpServletRequest("GET", "/kapi/v2/x"), response, null);
        try {
            ApiStreamUtil.sendStatus(202);
            // The status set through sendStatus is read back from the current OpenApiContext.
            assertEquals(202, ApiStreamUtil.getStatus());
            ApiStreamUtil.writeData("数据", response, "application/json");
            // Non-ASCII text is written as UTF-8 bytes, and the charset is added to the given
            // content type.
            assertArrayEquals("数据".getBytes(StandardCharsets.UTF_8), response.getContentAsByteArray());
            assertEquals("application/json;charset=UTF-8", response.getContentType());
            ParameterHelper.setResponseHeaders(response, Collections.singletonMap("X-A", "1"));
            assertEquals("1", response.getHeader("X-A"));
        } finally {
            OpenApiContext.remove();
        }
        // Once the context is removed, getStatus falls back to 0.
        assertEquals(0, ApiStreamUtil.getStatus());
    }
}

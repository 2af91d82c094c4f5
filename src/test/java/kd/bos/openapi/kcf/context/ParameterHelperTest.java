/*
 * Reading a request and the size limits, through HTTP requests to the stand-in
 * host, whose echo API answers with the parameters ParameterHelper read.
 */
package kd.bos.openapi.kcf.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.openapi.common.util.XmlJsonUtil;
import kd.bos.standin.HostClient;

public class ParameterHelperTest {

    /**
     * %s takes the envelope namespace. Body wraps an echo operation element in its own namespace.
     * The reader is expected to unwrap both, so the parameters come out as {a, b}.
     */
    private static final String SOAP = "<s:Envelope xmlns:s=\"%s\"><s:Body><ns:echo xmlns:ns=\"http://demo.kd/ws\">"
            + "<a>1</a><b>x</b></ns:echo></s:Body></s:Envelope>";
    /**
     * The same value must appear in the Content-Type header and in each delimiter line of the
     * body.
     */
    private static final String BOUNDARY = "----kdtest";

    /**
     * The echo API answers with the usual result object, and the parameters it read sit under
     * "data".
     */
    private static JSONObject data(HttpResponse<String> response) {
        return JSON.parseObject(response.body()).getJSONObject("data");
    }

    /**
     * Builds two parts: field a=1 and file f with the given name and the content "hello". The
     * parts use CRLF line ends and close with --boundary--, as multipart/form-data requires.
     */
    private static HttpResponse<String> multipart(String fileName) throws Exception {
        String body = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n--" + BOUNDARY
                + "\r\nContent-Disposition: form-data; name=\"f\"; filename=\"" + fileName
                + "\"\r\nContent-Type: text/plain\r\n\r\nhello\r\n--" + BOUNDARY + "--\r\n";
        return HostClient.send("POST", "/v2/demo/echo", "multipart/form-data; boundary=" + BOUNDARY, body);
    }

    @Test
    public void jsonBodyIsTheRequestData() throws Exception {
        // A JSON body keeps its types: a stays the number 1 and c stays an array.
        assertEquals(JSON.parseObject("{\"a\":1,\"b\":{\"c\":[1,2]}}"),
                data(HostClient.postJson("/v2/demo/echo", "{\"a\":1,\"b\":{\"c\":[1,2]}}")));
    }

    @Test
    public void everyBodyKindReadsToTheSameParameters() throws Exception {
        // Strings are expected here, because query, form, XML and SOAP carry only text.
        JSONObject expected = JSON.parseObject("{\"a\":\"1\",\"b\":\"x\"}");
        assertEquals(expected, data(HostClient.send("GET", "/v2/demo/echo?a=1&b=x", null, null)));
        assertEquals(expected, data(HostClient.send("POST", "/v2/demo/echo", "application/x-www-form-urlencoded", "a=1&b=x")));
        // An application/xml request is answered as XML, so the body is parsed with XmlJsonUtil
        // rather than as JSON.
        assertEquals(expected, XmlJsonUtil.documentToJSONObject(HostClient.send("POST", "/v2/demo/echo", "application/xml",
                "<r><a>1</a><b>x</b></r>").body()).getJSONObject("data"));
        // A SOAP request would be answered in SOAP. The Accept header asks for JSON so that data()
        // can read the answer.
        assertEquals(expected, data(HostClient.send("POST", "/v2/demo/echo", "text/xml",
                String.format(SOAP, "http://schemas.xmlsoap.org/soap/envelope/"), "Accept", "application/json")));
        assertEquals(expected, data(HostClient.send("POST", "/v2/demo/echo", "application/soap+xml",
                String.format(SOAP, "http://www.w3.org/2003/05/soap-envelope"), "Accept", "application/json")));
        // A text/plain body sent to the plugin API goes through its deserializer, which turns the
        // lines "a=1" and "b=x" into the same parameters.
        assertEquals(expected, data(HostClient.send("POST", "/v2/demo/plugin/deserialize", "text/plain", "a=1\nb=x")));
        // With no plugin, text/plain is kept as raw text under "data". The test expects it read
        // back with CRLF appended: "hi" becomes "hi\r\n".
        assertEquals("hi\r\n", data(HostClient.send("POST", "/v2/demo/echo", "text/plain", "hi")).getString("data"));
    }

    @Test
    public void pathValuesAndTheOperationDataNode() throws Exception {
        // The path value 42 is bound to id and merged with the query value x.
        assertEquals(JSON.parseObject("{\"id\":\"42\",\"x\":\"1\"}"), data(HostClient.send("GET", "/v2/demo/items/42?x=1", null, null)));
        // Matrix parameters after ';' in the path are read as parameters alongside the query.
        assertEquals(JSON.parseObject("{\"m\":\"1\",\"n\":\"2\",\"x\":\"1\"}"),
                data(HostClient.send("GET", "/v2/demo/echo;m=1;n=2?x=1", null, null)));
        // For this API, pageNo and pageSize stay numbers at the top level, while the other query
        // values move into a nested data node.
        assertEquals(JSON.parseObject("{\"pageNo\":2,\"pageSize\":10,\"data\":{\"number\":\"A\"}}"),
                data(HostClient.send("GET", "/v2/bd/customer/query?pageNo=2&pageSize=10&number=A", null, null)));
    }

    @Test
    public void multipartFilesAreReadAndForbiddenTypesRefused() throws Exception {
        JSONObject data = data(multipart("note.txt"));
        assertEquals("1", data.getString("a"));
        // A file part is read into an array under its field name, each entry holding fileName and
        // the content bytes as fileData.
        assertEquals("note.txt", data.getJSONArray("f").getJSONObject(0).getString("fileName"));
        assertEquals("hello", new String(data.getJSONArray("f").getJSONObject(0).getBytes("fileData")));
        assertTrue(multipart("run.exe").body().contains("\"errorCode\":\"602\""));
        // RUN.Exe is refused like run.exe, so the extension check ignores case.
        assertTrue(multipart("RUN.Exe").body().contains("\"errorCode\":\"602\""));
    }

    @Test
    public void bodiesPastTheTenantLimitsAreRefused() throws Exception {
        // The body is 112 characters, well over the 64 set below.
        String big = "{\"text\":\"" + "x".repeat(100) + "\"}";
        try {
            // The limit is set just before the request, so the test depends on it being read when
            // each request arrives.
            System.setProperty(ParameterHelper.MAX_BODY_SIZE_KEY, "64");
            HttpResponse<String> response = HostClient.postJson("/v2/demo/echo", big);
            // An oversized request gets HTTP status 413 itself, not an error inside a 200 answer.
            assertEquals(413, response.statusCode());
            assertTrue(response.body(), response.body().contains("Request Entity Too Large"));
            // With the request limit cleared, the echo reaches the service. Its answer is over the
            // 64-character output limit, so 413 comes back inside a JSON result with data null.
            System.clearProperty(ParameterHelper.MAX_BODY_SIZE_KEY);
            System.setProperty("OpenApi.MaxOutBodySize", "64");
            response = HostClient.postJson("/v2/demo/echo", big);
            assertTrue(response.body(), response.body().startsWith("{\"data\":null,\"errorCode\":\"413\",\"message\":\"Response Entity Too Large"));
            // The file item limit is set while the output limit is still 64, and the multipart
            // call is expected to end in error code 413.
            System.setProperty("OpenApi.FileItem.MaxSize", "64");
            assertTrue(multipart("note.txt").body().contains("\"errorCode\":\"413\""));
        } finally {
            // All three properties are JVM-wide, so they are cleared even when an assertion fails,
            // leaving other tests on the defaults.
            System.clearProperty(ParameterHelper.MAX_BODY_SIZE_KEY);
            System.clearProperty("OpenApi.MaxOutBodySize");
            System.clearProperty("OpenApi.FileItem.MaxSize");
        }
    }
}

/*
 * Test support: starts the stand-in host once on a free port and sends it HTTP requests.
 */
package kd.bos.standin;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

import com.alibaba.fastjson.JSON;

public final class HostClient {

    /**
     * One client is shared by every request of every test.
     */
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    /**
     * The base URL stays null until base() first starts the host, and is reused after that.
     */
    private static String base;

    private HostClient() {
    }

    /**
     * Being synchronized means concurrent callers start the host only once. Port 0 lets the system
     * choose a free port, which is read back from the first connector after start.
     */
    private static synchronized String base() throws Exception {
        if (base == null) {
            Server server = StandInHost.start(0);
            base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/ierp/kapi";
        }
        return base;
    }

    /**
     * Sends body (none when null) with the Content-Type and further header name/value pairs.
     */
    public static HttpResponse<String> send(String method, String path, String contentType, String body,
            String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base() + path)).method(method,
                body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (contentType != null) {
            request.header("Content-Type", contentType);
        }
        // The values in headers alternate name and value, so an odd count makes headers[i + 1]
        // throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        // The call blocks until the whole body has been read as a string.
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    public static HttpResponse<String> postJson(String path, String json, String... headers) throws Exception {
        return send("POST", path, "application/json", json, headers);
    }

    /**
     * An access token of the configured app, from the token endpoint.
     */
    public static String token() throws Exception {
        // The configured app's id and secret are posted as a form. The token is taken from
        // data.access_token of the JSON answer; without data, getJSONObject gives null and the
        // call throws NullPointerException.
        String answer = send("POST", "/oauth2/getToken", "application/x-www-form-urlencoded",
                "client_id=demo_app&client_secret=demo_secret_2026").body();
        return JSON.parseObject(answer).getJSONObject("data").getString("access_token");
    }
}

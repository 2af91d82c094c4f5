/*
 * Stand-in host: the platform's web server, cut down to what this module needs. An embedded Jetty
 * on 127.0.0.1 (port from the standin.port property, 8080 by default, 0 for any free one) serves
 * context /ierp. Under /kapi/* a request first gets a RequestContext with a fresh trace id, then
 * passes the entrance extension filters (found with java.util.ServiceLoader, as the platform finds
 * them), then reaches the API gateway; /kapi/oauth2/getToken is the token endpoint.
 */
package kd.bos.standin;

import java.util.EnumSet;
import java.util.ServiceLoader;
import java.util.UUID;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;

import kd.bos.context.RequestContext;
import kd.bos.service.web.filter.EntranceExtensionFilter;

public class StandInHost {

    private static final String API_PATH = "/kapi/*";

    public static void main(String[] args) throws Exception {
        Server server = start(Integer.parseInt(System.getProperty("standin.port", "8080")));
        System.out.println("Stand-in host on http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/ierp/kapi/");
        server.join();
    }

    public static Server start(int port) throws Exception {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);

        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/ierp");
        Filter requestContextFilter = (request, response, chain) -> {
            RequestContext.set(new RequestContext(UUID.randomUUID().toString()));
            try {
                chain.doFilter(request, response);
            } finally {
                RequestContext.set(null);
            }
        };
        context.addFilter(new FilterHolder(requestContextFilter), API_PATH, EnumSet.of(DispatcherType.REQUEST));
        for (EntranceExtensionFilter filter : ServiceLoader.load(EntranceExtensionFilter.class)) {
            context.addFilter(new FilterHolder(filter), API_PATH, EnumSet.of(DispatcherType.REQUEST));
        }
        context.addServlet(GatewayServlet.class, API_PATH);
        context.addServlet(TokenServlet.class, "/kapi/oauth2/getToken");
        server.setHandler(context);
        server.start();
        return server;
    }
}

// Stand-in for the outside servers the app talks to (Instagram's web pages and media, the config
// server). One local HTTP server on 127.0.0.1; Java's proxy properties point every http request at
// it, so it sees the whole URL and hands each request to the handler routed for its host. https
// becomes a CONNECT, which it refuses, and a host with no route gets 404.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class StandInServer implements HttpHandler {
    private final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();
    private HttpServer server;

    /** Starts on a free port of this machine and points Java's http and https proxies at it. */
    public StandInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        String port = String.valueOf(server.getAddress().getPort());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        return this;
    }

    /** Requests whose host is hostSuffix or ends with "." + hostSuffix go to handler. */
    public StandInServer route(String hostSuffix, HttpHandler handler) {
        routes.put(hostSuffix, handler);
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestURI().getHost();
        if (host == null) {
            host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        }
        if (!"CONNECT".equals(exchange.getRequestMethod())) {
            for (Map.Entry<String, HttpHandler> route : routes.entrySet()) {
                if (host.equals(route.getKey()) || host.endsWith("." + route.getKey())) {
                    route.getValue().handle(exchange);
                    return;
                }
            }
        }
        byte[] body = "no such host here".getBytes("UTF-8");
        exchange.sendResponseHeaders("CONNECT".equals(exchange.getRequestMethod()) ? 405 : 404, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}

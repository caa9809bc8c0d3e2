// Stand-in for the app's config server (the host of R.string.config_url): answers every request with
// the config file it was given (its format: the README), 404 when that file is missing.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class ConfigStandIn implements HttpHandler {
    /** The host of the app's config URL. */
    public static final String HOST = "config.fastsaver.invalid";

    private final File configFile;

    public ConfigStandIn(File configFile) {
        this.configFile = configFile;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        boolean served = configFile.isFile();
        byte[] body = served ? Files.readAllBytes(configFile.toPath()) : "not found".getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", served ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(served ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

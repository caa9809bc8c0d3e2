// Stand-in for Instagram's web server (www.instagram.com and the media hosts its JSON names):
// serves the files of one folder, laid out as /work/notes/instagram-standin.md describes, and
// answers 404 for what the folder does not hold.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class InstagramStandIn implements HttpHandler {
    private final File dir;

    public InstagramStandIn(File dir) {
        this.dir = dir;
    }

    /** /p/CODE/?__a=1 -> p/CODE/a1.json, /p/CODE/embed/ -> p/CODE/embed.html, other paths as they are. */
    private File fileFor(String path, String query) {
        String name = path.replaceAll("^/+|/+$", "");
        if (query != null && query.contains("__a=1")) {
            name += "/a1.json";
        } else if (name.endsWith("/embed")) {
            name += ".html";
        }
        return new File(dir, name);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        File file = fileFor(exchange.getRequestURI().getPath(), exchange.getRequestURI().getQuery());
        boolean served = file.isFile() && file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        byte[] body = served ? Files.readAllBytes(file.toPath()) : "not found".getBytes("UTF-8");
        String name = file.getName();
        exchange.getResponseHeaders().set("Content-Type", !served ? "text/plain; charset=utf-8"
                : name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream");
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        if (head) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        }
        exchange.sendResponseHeaders(served ? 200 : 404, head ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }
}

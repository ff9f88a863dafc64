/*
 * Stand-in for the light show's content server (com.CyroDor), which can't be had here.
 * It answers GET and HEAD for the files under a folder, as the app asks for them:
 * Content/Accounts/<account>/AppStart.txt, FixtureList.txt, Images/..., Sounds/...
 * Its own sample content ships beside this file (stubs/showcontent/Content).
 * Run alone: java -cp target/classes showcontent.ShowContentServer [port] [folder]
 */
package showcontent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShowContentServer {
    private final HttpServer server;
    private final File root;
    /** Each request as "METHOD path", in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public ShowContentServer(int port, File root) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Base address the app is given as its ShowContentServer extra. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + path);
        File file = new File(root, path).getCanonicalFile();
        boolean found = file.isFile() && file.toPath().startsWith(root.toPath());
        if (!method.equals("GET") && !method.equals("HEAD")) {
            exchange.sendResponseHeaders(405, -1);
        } else if (!found) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            if (method.equals("HEAD")) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        }
        exchange.close();
    }

    private static String contentType(String name) {
        if (name.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (name.endsWith(".gif")) return "image/gif";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File folder = new File(args.length > 1 ? args[1] : "stubs/showcontent");
        ShowContentServer server = new ShowContentServer(port, folder);
        System.out.println("Show content stand-in serving " + folder + " at " + server.url());
    }
}

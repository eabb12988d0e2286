// Stand-in for the update server of MainController.checkLatestVersion (http://updates.example/lastversion.html).
// The client reaches it through the JVM's http.proxyHost/http.proxyPort; it answers every GET with a page
// holding the latest version, read from the data file at each request, between <dibegin> and <diend>.
// Run: java stubs/UpdateServer.java PORT stubs/lastversion.txt
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class UpdateServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        String file = args.length > 1 ? args[1] : "stubs/lastversion.txt";
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            System.out.println("update: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] version = Files.readAllBytes(Paths.get(file));
            byte[] page = ("<html><body><dibegin>" + new String(version, "UTF-8").trim() + "<diend></body></html>").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            OutputStream out = exchange.getResponseBody();
            out.write(page);
            out.close();
        });
        server.start();
        System.out.println("update server on localhost:" + port);
    }
}

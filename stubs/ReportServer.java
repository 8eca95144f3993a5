// Stand-in for the SDK's report server, not part of the library's classes: it listens on
// 127.0.0.1 at the port given as its argument, prints each POST's Cookie header and body, and
// answers 200. Run it with: java stubs/ReportServer.java 8765
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ReportServer {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if ("POST".equals(exchange.getRequestMethod())) {
                System.out.println("POST " + exchange.getRequestURI() + " Cookie: " + exchange.getRequestHeaders().getFirst("Cookie"));
                System.out.println(body);
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("Report server listening on http://127.0.0.1:" + args[0] + "/");
    }
}

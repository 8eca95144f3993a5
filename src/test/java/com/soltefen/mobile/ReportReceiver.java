/*
 * Starts an HTTP server on a free loopback port as soon as it is built, and queues every request
 * it gets, whatever the method or path. Tests give url() to the code under test, read the queue
 * through postsUntil, and close the receiver to stop the server.
 */
package com.soltefen.mobile;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A local HTTP receiver for the SDK's reports: each POST is kept as its Cookie header, a space
 * and its body.
 */
public class ReportReceiver implements AutoCloseable {

    public final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
    public final HttpServer server;

    public ReportReceiver() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // With no Cookie header, the entry starts with the text null.
            posts.add(exchange.getRequestHeaders().getFirst("Cookie") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
    }

    /**
     * The posts received until one holds the given text, one a line.
     */
    public String postsUntil(String text) throws InterruptedException {
        StringBuilder received = new StringBuilder();
        // Stops at the first post holding text, or once no post arrives for 5 seconds; any later
        // posts stay queued.
        for (String post = posts.poll(5, TimeUnit.SECONDS); post != null; post = posts.poll(5, TimeUnit.SECONDS)) {
            received.append(post).append('\n');
            if (post.contains(text)) {
                break;
            }
        }
        return received.toString();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

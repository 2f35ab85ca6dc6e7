// Stand-in for the ad-config server the app names (host/test side only; that server can't be reached).
// A tiny HTTP server on 127.0.0.1 (any free port): POST .../adservice/get_acc.php answers with the content of the
// JSON file it is given (the splash reads {"success":1,"data":[{"check_ad":..., "admob_appid":..., ...}]}), and
// POST .../updatedownloadcount.php answers {"success":1}. Point the app at it through its default
// SharedPreferences String "ad_config_url" = getUrl() (and "install_count_url" for the install count).
// Can also be run by hand: AdConfigServer FILE.json [PORT].
package org.renmelix.videoplayer.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AdConfigServer {
    public static final String CONFIG_PATH = "/adservice/get_acc.php";
    public static final String INSTALL_COUNT_FILE = "updatedownloadcount.php";

    private final File configFile;
    private final int requestedPort;
    private HttpServer server;

    public AdConfigServer(File configFile) {
        this(configFile, 0);
    }

    public AdConfigServer(File configFile, int port) {
        this.configFile = configFile;
        this.requestedPort = port;
    }

    public synchronized AdConfigServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The ad-config address to put in the app's "ad_config_url" setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + CONFIG_PATH;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        while (in.read(buffer) != -1) {
            // drain the form body (packagename=...)
        }
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            if (path.endsWith(CONFIG_PATH)) {
                body = Files.readAllBytes(configFile.toPath());
            } else if (path.endsWith("/" + INSTALL_COUNT_FILE)) {
                body = "{\"success\":1}".getBytes(StandardCharsets.UTF_8);
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        AdConfigServer server = new AdConfigServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0)
                .start();
        System.out.println(server.getUrl());
    }
}

/*
 * Stand-in for the Pontual API server, which cannot be had here: a small HTTP server on this
 * machine that answers what the agent asks of the API. Started with the API URL the agent is given
 * (pontual.agent.api.url) and the agent version it offers:
 *
 *   java -cp target/classes pontualapi.PontualApiServer http://localhost:8098/pontual-ponto/api 2020.1.0
 *
 * GET <api url>/version answers that version.
 */
package pontualapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

public class PontualApiServer {

    private final HttpServer server;
    private final String basePath;
    private final String version;

    public PontualApiServer(String apiUrl, String version) throws IOException {
        URI uri = URI.create(apiUrl);
        this.basePath = uri.getPath().replaceAll("/$", "");
        this.version = version;
        this.server = HttpServer.create(new InetSocketAddress("localhost", uri.getPort()), 0);
        this.server.createContext(basePath + "/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        PontualApiServer server = new PontualApiServer(args[0], args[1]);
        server.start();
        System.out.println("Pontual API stand-in em " + args[0] + ", versão " + args[1]);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(basePath.length());
        if ("GET".equals(exchange.getRequestMethod()) && "/version".equals(path)) {
            send(exchange, 200, version);
        } else {
            send(exchange, 404, "");
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}

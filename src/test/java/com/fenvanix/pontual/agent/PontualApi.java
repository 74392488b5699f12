package com.fenvanix.pontual.agent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.Consumer;

import org.junit.rules.ExternalResource;

import pontualapi.PontualApiServer;

/**
 * The Pontual API stand-in on a free port of this machine, serving a copy of stubs/pontual-api.json
 * and by default the agent's own version, with pontual.agent.api.url pointing at it.
 */
public class PontualApi extends ExternalResource {

    private final String version;
    private final Path updateFile;
    private Path dataFile;
    private PontualApiServer server;
    private String url;

    public PontualApi() {
        // The agent's own version, so Bootstrap sees no newer version to fetch.
        this(Constants.getVersion().toString(), null);
    }

    /**
     * Offering the given version, and the given zip as the update package.
     */
    public PontualApi(String version, Path updateFile) {
        this.version = version;
        this.updateFile = updateFile;
    }

    @Override
    protected void before() throws Throwable {
        start();
    }

    public void start() throws IOException {
        // A temporary copy, so edit() never changes the file under stubs.
        dataFile = Files.createTempFile("pontual-api", ".json");
        Files.copy(Paths.get("stubs/pontual-api.json"), dataFile, StandardCopyOption.REPLACE_EXISTING);
        // Port 0 asks the system for a free port. The socket is closed before the server binds the
        // same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            url = "http://localhost:" + socket.getLocalPort() + "/pontual-ponto/api";
        }
        // A null updateFile is passed on as null.
        server = new PontualApiServer(url, version, dataFile.toString(), updateFile == null ? null : updateFile.toString());
        server.start();
        // Set only after the server is running, so the agent never reads a URL with nothing behind
        // it.
        System.setProperty("pontual.agent.api.url", url);
    }

    @Override
    protected void after() {
        stop();
    }

    public void stop() {
        server.stop();
    }

    public PontualApiServer getServer() {
        return server;
    }

    /**
     * Changes the data file, as an administrator would on the server.
     */
    public void edit(Consumer<JsonObject> change) throws IOException {
        // Reads and writes the whole file as UTF-8. The consumer changes the object in place.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(data);
        Files.write(dataFile, data.toString().getBytes(StandardCharsets.UTF_8));
    }
}

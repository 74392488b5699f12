package com.fenvanix.pontual.agent;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.rules.ExternalResource;

/**
 * A fresh home folder for the agent (pontual.agent.home), with the agent started there through
 * {@link PontualAgent#initialize()} as Bootstrap does, and shut down afterwards.
 */
public class AgentHome extends ExternalResource {

    private final boolean start;
    private Path home;

    public AgentHome(boolean start) {
        this.start = start;
    }

    @Override
    protected void before() throws Throwable {
        home = Files.createTempDirectory("pontual-home");
        System.setProperty("pontual.agent.home", home.toString());
        if (start) {
            PontualAgent.getInstance().initialize();
        }
    }

    @Override
    protected void after() {
        PontualAgent.getInstance().shutdown();
    }

    public Path getPath() {
        return home;
    }

    public Path write(String file, byte[] content) throws IOException {
        Path path = home.resolve(file);
        Files.createDirectories(path.getParent());
        return Files.write(path, content);
    }
}

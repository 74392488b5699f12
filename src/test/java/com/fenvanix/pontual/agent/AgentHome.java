package com.fenvanix.pontual.agent;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.rules.ExternalResource;

/**
 * A fresh home folder for the agent (pontual.agent.home), with the agent started there through
 * {@link PontualAgent#initialize()} as Bootstrap does, and shut down afterwards. The SecuGen
 * stand-in's reader is the file finger.raw in it (secugen.finger.image).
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
        // Set before initialize so the agent reads this home and this finger file.
        System.setProperty("pontual.agent.home", home.toString());
        System.setProperty("secugen.finger.image", home.resolve("finger.raw").toString());
        if (start) {
            PontualAgent.getInstance().initialize();
        }
    }

    @Override
    protected void after() {
        // Runs even when start is false, because the test may have started the agent through
        // another path.
        PontualAgent.getInstance().shutdown();
    }

    public Path getPath() {
        return home;
    }

    /**
     * Puts the finger of the image in stubs/fingers on the reader.
     */
    public void putFinger(String image) throws IOException {
        // REPLACE_EXISTING lets one finger replace another without lifting first. The source path
        // is relative to the working directory.
        Files.copy(Paths.get("stubs/fingers", image), home.resolve("finger.raw"), StandardCopyOption.REPLACE_EXISTING);
    }

    public void liftFinger() throws IOException {
        // Lifting when no finger is on the reader does nothing.
        Files.deleteIfExists(home.resolve("finger.raw"));
    }

    public Path write(String file, byte[] content) throws IOException {
        Path path = home.resolve(file);
        // Needed so names like "lib/x.jar" work in a fresh home.
        Files.createDirectories(path.getParent());
        return Files.write(path, content);
    }
}

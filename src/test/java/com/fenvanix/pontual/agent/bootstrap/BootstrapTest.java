/*
 * Runs Bootstrap against a local Pontual API started inside each test, with the agent's home in a
 * fresh temporary folder. Each test writes jars into the home's lib folder, chooses the version
 * the API offers and any update zip, then starts Bootstrap and checks the home files and whether
 * the agent answers on port 8585. After each test Bootstrap is shut down before the API stops.
 */
package com.fenvanix.pontual.agent.bootstrap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenvanix.pontual.agent.AgentHome;
import com.fenvanix.pontual.agent.Constants;
import com.fenvanix.pontual.agent.PageClient;
import com.fenvanix.pontual.agent.PontualApi;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

/**
 * Bootstrap against the Pontual API stand-in. The agent's classes come from the test class path,
 * so lib/pontual-agent.jar only has to be there: an empty jar stands for it.
 */
public class BootstrapTest {

    /**
     * The version of the code under test; when the API offers it, no update is needed.
     */
    private static final String VERSAO = Constants.getVersion().toString();

    @Rule
    public AgentHome home = new AgentHome(false);

    /**
     * Created by startApi inside each test, because each test chooses its own version and update
     * package.
     */
    private PontualApi api;

    @After
    public void stop() throws Exception {
        // Also runs after a test that has already shut Bootstrap down, so shutdown is called twice
        // there.
        Bootstrap.getInstance().shutdown();
        api.stop();
    }

    @Test
    public void iniciaOAgenteDaHomeQuandoAVersaoDaApiEAMesmaEParaNoShutdown() throws Exception {
        startApi(VERSAO, null);
        home.write("lib/pontual-agent.jar", emptyJar());
        Bootstrap.getInstance().start();

        String expected = "PontualAgent " + Constants.getVersion();
        // The same text must come back on 8585 over HTTP and on 8685 over HTTPS, the latter
        // verified against the certificate the agent keeps in the home's cert folder.
        assertEquals(expected, get("http://localhost:8585/", HttpClient.newBuilder()));
        assertEquals(expected, get("https://localhost:8685/",
            HttpClient.newBuilder().sslContext(trusting(home.getPath().resolve("cert/cacert.crt").toString()))));

        Bootstrap.getInstance().shutdown();
        // o servidor encerra de forma graciosa, em até 2 segundos
        long deadline = System.currentTimeMillis() + 5000;
        // Polled every 200 ms for up to five seconds, because the server does not stop at once.
        while (agentAnswers()) {
            if (System.currentTimeMillis() > deadline) {
                fail("o agente continua respondendo após o shutdown");
            }
            Thread.sleep(200);
        }
    }

    @Test
    public void outraVersaoNaApiBaixaEDescompactaOPacoteNaHomeEPedeOReinicio() throws Exception {
        // The zip holds an empty jar to replace the one-byte jar written below, plus a marker file
        // whose content proves the package was unpacked into the home.
        startApi("2099.1.0", zip("lib/pontual-agent.jar", emptyJar(), "marcador.txt", "2099.1.0".getBytes(StandardCharsets.UTF_8)));
        home.write("lib/pontual-agent.jar", new byte[]{1});
        Bootstrap.getInstance().start();

        assertEquals("2099.1.0", new String(Files.readAllBytes(home.getPath().resolve("marcador.txt")), StandardCharsets.UTF_8));
        assertArrayEquals(emptyJar(), Files.readAllBytes(home.getPath().resolve("lib/pontual-agent.jar")));
        // sem lib/pontual-agent-bootstrap.jar antes, o bootstrap mudou: pede o reinício do serviço e finaliza
        assertFalse(Bootstrap.getInstance().isRunning());
    }

    @Test
    public void pacoteCorrompidoNaoAlteraOsArquivosDaHome() throws Exception {
        Path naoZip = Files.createTempFile("pontual-agent", ".zip");
        Files.write(naoZip, "isto não é um zip".getBytes(StandardCharsets.UTF_8));
        startApi("2099.1.0", naoZip);
        // A one-byte jar that a successful update would have replaced, so finding it unchanged
        // shows nothing was unpacked.
        home.write("lib/pontual-agent.jar", new byte[]{1});
        Bootstrap.getInstance().start();

        assertArrayEquals(new byte[]{1}, Files.readAllBytes(home.getPath().resolve("lib/pontual-agent.jar")));
        assertFalse(agentAnswers());
    }

    @Test
    public void semOJarDoAgenteNaHomeBaixaOPacoteAntesDeIniciar() throws Exception {
        // The API offers the same version, but the agent jar is missing from the home, so the
        // package must be downloaded before the agent can start.
        startApi(VERSAO, zip("lib/pontual-agent.jar", emptyJar()));
        home.write("lib/pontual-agent-bootstrap.jar", emptyJar());
        Bootstrap.getInstance().start();

        assertTrue(Files.exists(home.getPath().resolve("lib/pontual-agent.jar")));
        assertTrue(agentAnswers());
    }

    @Test
    public void updateNowFinalizaOAgenteQueOMonitorReiniciaReabrindoORelogio() throws Exception {
        startApi(VERSAO, null);
        home.write("lib/pontual-agent.jar", emptyJar());
        Bootstrap.getInstance().start();
        try (PageClient page = PageClient.handshake("ponto")) {
            // Opens clock 1 so that the agent has a clock to reopen after it restarts.
            page.send("selectEntidade", "{\"userAccess\":\"admin\",\"accessToken\":\"token-portaria\"}");
            page.await("openRelogionSelection");
            page.send("selectRelogio", "{\"relogio\":{\"idDatabase\":1,\"idEntidade\":10,\"idRelogio\":1},\"autoOpenEnabled\":false}");
            page.await("openRelogio");
            page.send("updateNow", "{}");
        }

        // While the agent restarts, handshakes fail or time out. Exceptions and assertion errors
        // are retried every 500 ms until 15 seconds have passed, and then the last one is
        // rethrown.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            try (PageClient page = PageClient.handshake("ponto")) {
                // The restarted agent reopens clock 1 without any selectRelogio, so the selection
                // survived the restart.
                assertEquals(1, page.await("openRelogio").getAsJsonObject("relogio").get("idRelogio").getAsInt());
                page.send("logout", "{}");
                page.await("openLogin");
                return;
            } catch (Exception | AssertionError reconnecting) {
                if (System.currentTimeMillis() > deadline) {
                    throw reconnecting;
                }
                Thread.sleep(500);
            }
        }
    }

    private void startApi(String version, Path updateFile) throws IOException {
        api = new PontualApi(version, updateFile);
        api.start();
    }

    private static boolean agentAnswers() throws InterruptedException {
        try {
            get("http://localhost:8585/", HttpClient.newBuilder());
            return true;
        } catch (IOException refused) {
            return false;
        }
    }

    private static byte[] emptyJar() throws IOException {
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        // Closing at once writes only the end of the archive, giving the smallest valid jar.
        new JarOutputStream(jar).close();
        return jar.toByteArray();
    }

    /**
     * A zip of the given names and contents, in pairs.
     */
    private static Path zip(Object... entries) throws IOException {
        Path zip = Files.createTempFile("pontual-agent", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            // Entries come in pairs of name then bytes; an odd count fails on the missing content.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                out.write((byte[]) entries[i + 1]);
            }
        }
        return zip;
    }

    /**
     * A new client each time, so no connection is kept from an agent already finalized.
     */
    private static String get(String url, HttpClient.Builder client) throws IOException, InterruptedException {
        return client.build().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    private static SSLContext trusting(String certificate) throws Exception {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null creates an empty store that holds only the agent's certificate.
        trustStore.load(null, null);
        try (InputStream in = new FileInputStream(certificate)) {
            trustStore.setCertificateEntry("agent", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trustStore);
        SSLContext context = SSLContext.getInstance("TLS");
        // Only trust managers are set, so the client trusts that one certificate and presents none
        // of its own.
        context.init(null, trustManagers.getTrustManagers(), null);
        return context;
    }
}

package com.fenvanix.pontual.agent.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fenvanix.pontual.agent.AgentHome;
import com.fenvanix.pontual.agent.Constants;
import com.fenvanix.pontual.agent.PontualApi;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.jar.JarOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Rule;
import org.junit.Test;

public class BootstrapTest {

    @Rule
    public AgentHome home = new AgentHome(false);

    @Rule
    public PontualApi api = new PontualApi();

    @Test
    public void iniciaOAgenteDaHomeQuandoAVersaoDaApiEAMesmaEParaNoShutdown() throws Exception {
        home.write("lib/pontual-agent.jar", emptyJar());
        try {
            Bootstrap.getInstance().start();

            String expected = "PontualAgent " + Constants.getVersion();
            assertEquals(expected, read((HttpURLConnection) new URL("http://localhost:8585/").openConnection()));
            HttpsURLConnection tls = (HttpsURLConnection) new URL("https://localhost:8685/").openConnection();
            tls.setSSLSocketFactory(trusting(home.getPath().resolve("cert/cacert.crt").toString()).getSocketFactory());
            assertEquals(expected, read(tls));
        } finally {
            Bootstrap.getInstance().shutdown();
        }
        // o servidor encerra de forma graciosa, em até 2 segundos
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            try {
                read((HttpURLConnection) new URL("http://localhost:8585/").openConnection());
            } catch (IOException expected) {
                break;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("o agente continua respondendo após o shutdown");
            }
            Thread.sleep(200);
        }
    }

    private static byte[] emptyJar() throws IOException {
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        new JarOutputStream(jar).close();
        return jar.toByteArray();
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static SSLContext trusting(String certificate) throws Exception {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        trustStore.load(null, null);
        try (InputStream in = new FileInputStream(certificate)) {
            trustStore.setCertificateEntry("agent", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trustStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers.getTrustManagers(), null);
        return context;
    }
}

/*
 * Loads the agent jar from the home directory in its own class loader and drives it only through
 * reflection (getInstance, initialize, shutdown, isRunning, getVersion). start() initializes the
 * agent, which downloads an update first when the jar is missing or the remote version differs,
 * then starts a monitor thread that retries initialization with a growing delay while the agent is
 * not running. The retry count and the wait time are static fields shared by the monitor,
 * checkUpdate and update: success resets them and each failure raises them. When an update changes
 * the bootstrap jar's checksum, a service restart is requested and this bootstrap shuts down.
 */
package com.fenvanix.pontual.agent.bootstrap;

import com.fenvanix.pontual.agent.commons.UpdateUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Bootstrap {

    /**
     * Both paths are resolved against Constants.getHome(); the agent jar is what the class loader
     * reads, while the bootstrap jar is only checksummed to detect that the bootstrap itself was
     * updated.
     */
    private static final String PONTUAL_AGENT_JAR = "lib/pontual-agent.jar";
    private static final String PONTUAL_AGENT_BOOTSTRAP_JAR = "lib/pontual-agent-bootstrap.jar";

    private static final Logger LOGGER = LoggerFactory.getLogger(Bootstrap.class);

    /**
     * Ceiling checked by hasTentativasDisponiveis: once the counter reaches 50, the monitor stops
     * retrying and shuts the bootstrap down.
     */
    private static final int MAX_TENTATIVAS_ATUALIZACAO = 50;

    /**
     * Failure counter and monitor wait in milliseconds, changed by ajustaFallbackAtualizacao and
     * resetaConfiguracaoAtualizacao; the monitor reads the wait again on each loop.
     */
    private static int TENTATIVAS_ATUALIZACAO_EXECUTADAS = 0;
    private static int TEMPO_ESPERA_ENTRE_TENTATIVAS = 1000;

    /**
     * Eager singleton, so the constructor and its proxy setup run when the class is initialized,
     * before main registers the hook.
     */
    private static final Bootstrap INSTANCE = new Bootstrap();

    public static Bootstrap getInstance() {
        return INSTANCE;
    }

    /**
     * Registering the hook before start means a JVM exit during the first initialization or an
     * update still unloads the agent through shutdown().
     */
    public static void main(String[] args) throws Exception {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                INSTANCE.shutdown();
            } catch (Exception ex) {
                LOGGER.error("Falha ao finalizar o agente", ex);
            }
        }));
        INSTANCE.start();
    }

    /**
     * The class loader owns the loaded jar; the class and instance are used only reflectively, and
     * the instance is null whenever no agent is loaded.
     */
    private URLClassLoader pontualAgentClassLoader;
    private Class<?> pontualAgentClass;
    private Object pontualAgent;
    private boolean running;
    private MonitorThread monitorThread;

    /**
     * Sets JVM-wide HTTP proxy properties from the proxy URL setting; an empty value leaves
     * networking untouched.
     */
    private Bootstrap() {

        String proxy = Constants.getProxyUrl();
        LOGGER.info("Proxy URL: " + (proxy == null ? null : proxy.replaceAll("//[^@/]*@", "//***@")));

        if (proxy == null || proxy.isEmpty()) {
            return;
        }

        LOGGER.info("Configurando o proxy");

        try {
            final URL url = new URL(proxy);
            System.setProperty("http.proxyHost", url.getHost());
            System.setProperty("http.proxyPort", Integer.toString(url.getPort() != -1 ? url.getPort() : url.getDefaultPort()));

            String userInfo = url.getUserInfo();

            if (userInfo == null || userInfo.isEmpty()) {
                return;
            }

            // The limit of 2 keeps any later colons in the password: "u:a:b" gives user "u" and
            // password "a:b"; user info without a colon is logged as an error.
            String[] auth = userInfo.split(":", 2);

            if (auth.length == 2) {
                final String user = auth[0];
                final String pass = auth[1];
                System.setProperty("http.proxyUser", user);
                System.setProperty("http.proxyPassword", pass);
                // The global authenticator answers every credential challenge with the proxy user
                // and password.
                Authenticator.setDefault(new Authenticator() {
                    @Override
                    public PasswordAuthentication getPasswordAuthentication() {
                        return new PasswordAuthentication(user, pass.toCharArray());
                    }
                });
            } else {
                LOGGER.error("Não foi possível configurar a autenticação do proxy");
            }

        } catch (MalformedURLException e) {
            LOGGER.error("Não foi possível configurar o proxy", e);
        }
    }

    /**
     * Synchronized and guarded by running, so repeated calls neither load a second agent nor start
     * a second monitor.
     */
    public synchronized void start() throws Exception {

        if (!running) {
            running = true;
            initalizeAgent();
            monitorThread = new MonitorThread();
            monitorThread.start();
        }
    }

    /**
     * Unloads the agent and wakes the monitor from its wait, so it sees running as false and
     * leaves its loop instead of sleeping out the delay.
     */
    public synchronized void shutdown() throws Exception {

        if (running) {
            running = false;
            shutdownAgent();
            // Sem monitor quando a finalização vem da primeira inicialização (reinício após atualização).
            if (monitorThread != null) {
                synchronized (monitorThread) {
                    monitorThread.notify();
                }
                monitorThread = null;
            }
        }
    }

    /**
     * Synchronized on the singleton like start and shutdown, so the monitor thread and other
     * callers cannot load or unload the agent at the same time.
     */
    private synchronized void initalizeAgent() throws Exception {

        LOGGER.info("Iniciando agente");

        File jarFile = new File(Constants.getHome(), PONTUAL_AGENT_JAR);

        // A missing jar triggers a download only while retries remain; on failure the counter
        // rises and the method returns with no agent, leaving the monitor to retry.
        if (!jarFile.exists() && hasTentativasDisponiveis()) {

            if (!update()) {
                ajustaFallbackAtualizacao();
                LOGGER.error("Não foi possível encontrar o jar do PontualAgent nem configura-lo");
                return;
            }

            resetaConfiguracaoAtualizacao();
        }

        // An existing loader is reused; shutdownAgent closes and nulls it, so after an update a
        // fresh loader reads the new jar.
        if (pontualAgentClassLoader == null) {
            pontualAgentClassLoader = URLClassLoader.newInstance(new URL[]{jarFile.toURI().toURL()},
                getClass().getClassLoader());
        }

        // Set as the context loader so that code running on this thread resolves classes from the
        // agent jar.
        Thread.currentThread()
            .setContextClassLoader(pontualAgentClassLoader);

        pontualAgentClass = pontualAgentClassLoader.loadClass("com.fenvanix.pontual.agent.PontualAgent");
        // getInstance is static, hence the null target.
        pontualAgent = pontualAgentClass.getMethod("getInstance")
            .invoke(null);

        // Depois de uma atualização o agente carregado foi finalizado: o monitor carrega o novo jar.
        if (checkUpdate() && pontualAgent != null) {
            pontualAgentClass.getMethod("initialize")
                .invoke(pontualAgent);
        }
    }

    /**
     * The agent's shutdown runs while its class loader is still open; closing the loader
     * afterwards releases the jar file.
     */
    private void shutdownAgent() throws Exception {

        LOGGER.info("Finalizando agente");

        if (pontualAgent != null) {
            pontualAgentClass.getMethod("shutdown")
                .invoke(pontualAgent);
            pontualAgent = null;
            Thread.currentThread().setContextClassLoader(null);
        }

        if (pontualAgentClassLoader != null) {
            pontualAgentClassLoader.close();
            pontualAgentClassLoader = null;
        }
    }

    /**
     * Returns true when the agent may be initialized now, meaning the versions match or an update
     * succeeded; a failed update or an unreachable API counts as a failed attempt. An unloaded
     * agent reports version "", so any non-empty remote version triggers an update.
     */
    private boolean checkUpdate() {

        try {
            final String remoteVersion = getRemoteVersion();
            if (!remoteVersion.equals(getPontualAgentVersion())) {
                LOGGER.info("Atualização disponível " + remoteVersion);
                if (update()) {
                    resetaConfiguracaoAtualizacao();
                    return true;
                }
                ajustaFallbackAtualizacao();
                return false;
            }

            LOGGER.info("Nenhuma atualização disponível");
            resetaConfiguracaoAtualizacao();
            return true;

        } catch (IOException ex) {
            ajustaFallbackAtualizacao();
            LOGGER.error("Falha ao verificar atualização", ex);
            return false;
        }
    }

    /**
     * Backoff: attempts 1 to 10 wait 60000 ms and from the 11th on 300000 ms, so the counter going
     * from 10 to 11 switches the wait to five minutes.
     */
    private void ajustaFallbackAtualizacao() {
        LOGGER.info("Ajustando configuração de tentativas de atualização");
        TENTATIVAS_ATUALIZACAO_EXECUTADAS++;
        LOGGER.info("Tentativa num.: " + TENTATIVAS_ATUALIZACAO_EXECUTADAS);
        if (TENTATIVAS_ATUALIZACAO_EXECUTADAS > 10) {
            TEMPO_ESPERA_ENTRE_TENTATIVAS = 1000 * 60 * 5;
        } else {
            TEMPO_ESPERA_ENTRE_TENTATIVAS = 1000 * 60;
        }
    }

    /**
     * Back to zero failures and a one-second monitor interval.
     */
    private void resetaConfiguracaoAtualizacao() {
        LOGGER.info("Reiniciando configuração tentativas de atualização");
        TENTATIVAS_ATUALIZACAO_EXECUTADAS = 0;
        TEMPO_ESPERA_ENTRE_TENTATIVAS = 1000;
    }

    private void updateAndInitialize() {
        update();

        try {
            initalizeAgent();
        } catch (Exception e) {
            ajustaFallbackAtualizacao();
            LOGGER.error("Falha ao inicializar o agente", e);
        }
    }

    /**
     * Unloads the agent before updating, then compares the bootstrap jar checksum before and
     * after. A null old checksum or a changed one requests a service restart and shuts this
     * bootstrap down; any exception returns false so callers count a failed attempt.
     */
    private boolean update() {
        try {
            shutdownAgent();
            String bootstrapFilePath = Constants.getHome() + "/" + PONTUAL_AGENT_BOOTSTRAP_JAR;
            LOGGER.info("bootstrapFilePath: " + bootstrapFilePath);
            String oldBootstrapChecksum = UpdateUtils.getChecksum(bootstrapFilePath);
            UpdateUtils.update(Constants.getHome(), getUpdateUrl());
            LOGGER.info("Checksum boostrap antigo: " + oldBootstrapChecksum);
            String checksumArquivoAtualizado = UpdateUtils.getChecksum(bootstrapFilePath);
            LOGGER.info("Checksum boostrap atualizado: " + checksumArquivoAtualizado);
            boolean reinicializacaoNecessaria = oldBootstrapChecksum == null || !oldBootstrapChecksum.equals(checksumArquivoAtualizado);

            if (reinicializacaoNecessaria) {
                LOGGER.info("Reiniciando serviço pontual-agent-bootstrap");
                UpdateUtils.callRestartService();
                shutdown();
            }

            return true;

        } catch (Exception e) {
            LOGGER.error("Falha ao efetuar atualização", e);
        }
        return false;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * While running, polls the agent: when it is down and retries remain, it counts an attempt and
     * reinitializes, and once 50 are used it shuts down. Each wait uses the current backoff, and
     * the notify in shutdown cuts it short.
     */
    private class MonitorThread extends Thread {

        @Override
        public void run() {
            while (running) {
                try {
                    if (!isPontualAgentRunning()) {
                        if (hasTentativasDisponiveis()) {
                            ajustaFallbackAtualizacao();
                            initalizeAgent();
                        }else{
                            LOGGER.error("Não é possível atualizar o sistema pois excedeu o número de tentativas de atualização, tente reiniciar o serviço ou entre em contato com o adminstrador");
                            // shutdown clears running, so the loop ends after this pass.
                            shutdown();
                        }
                    }
                    // wait needs this thread object's monitor, the same lock that shutdown
                    // notifies on.
                    synchronized (this) {
                        wait(TEMPO_ESPERA_ENTRE_TENTATIVAS);
                    }
                } catch (Exception ex) {
                    // Exceptions are logged and the loop continues, so a failing initialization
                    // does not end monitoring.
                    LOGGER.error("Falha ao monitorar o agente", ex);
                }
            }
        }
    }

    private boolean isInicializavel() {
        return !isPontualAgentRunning() && hasTentativasDisponiveis();
    }

    /**
     * True while fewer than MAX_TENTATIVAS_ATUALIZACAO failures have been counted, that is for
     * counts 0 to 49.
     */
    private boolean hasTentativasDisponiveis(){
        return TENTATIVAS_ATUALIZACAO_EXECUTADAS < MAX_TENTATIVAS_ATUALIZACAO;
    }

    /**
     * A null agent or any reflection failure counts as not running, which makes the monitor try to
     * initialize again.
     */
    private boolean isPontualAgentRunning() {
        try {
            return pontualAgent != null && (Boolean) pontualAgentClass.getMethod("isRunning").invoke(pontualAgent);
        } catch (Exception ex) {
            LOGGER.error("Não foi possível verificar se o agente está rodando", ex);
        }
        return false;
    }

    /**
     * Returns an empty string when no agent is loaded or the call fails, which differs from any
     * non-empty remote version and so forces an update in checkUpdate.
     */
    private String getPontualAgentVersion() {
        if (pontualAgent != null) {
            try {
                return (String) pontualAgentClass.getMethod("getVersion").invoke(pontualAgent);
            } catch (Exception ex) {
                LOGGER.error("Não foi possível verificar a versão do agente", ex);
            }
        }

        return "";
    }

    /**
     * The timestamp query and disabled caching keep caches from answering with an old version;
     * only the first response line is used.
     */
    private static String getRemoteVersion() throws IOException {
        URL url = new URL(Constants.getApiUrl() + "/version?" + System.currentTimeMillis());
        URLConnection connection = url.openConnection();
        connection.setUseCaches(false);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            return in.readLine();
        }
    }

    /**
     * Falls back to the fixed download path under the API URL when reading the response fails; an
     * exception from building the URL or opening the connection still propagates.
     */
    private static String getUpdateUrl() throws IOException {
        URL url = new URL(Constants.getApiUrl() + "/update-url?" + System.currentTimeMillis());
        URLConnection connection = url.openConnection();
        connection.setUseCaches(false);
        try {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                return in.readLine();
            }
        } catch (Exception e) {
            LOGGER.warn("Falha ao recuperar url do update", e);
        }
        return Constants.getApiUrl() + "/downloads/pontual-agent.zip?" + System.currentTimeMillis();
    }
}

/*
 * Runs the agent as a singleton. initialize installs certificates, creates a scheduler and
 * registers itself with the WebSocket server for connection events and handshake messages, and
 * shutdown undoes this. Each handshake picks a ProtocolType and creates and sets up the matching
 * Protocol when none is active, or when the active one is of another type and no client holds it.
 * Only one client is admitted at a time. When the last client leaves, the protocol is torn down at
 * once for CADASTRO and after a five-second grace period otherwise. Methods that change this state
 * synchronize on the instance.
 */
package com.fenvanix.pontual.agent;

import com.fenvanix.pontual.agent.cert.CertManager;
import com.fenvanix.pontual.agent.commons.UpdateUtils;
import com.fenvanix.pontual.agent.ponto.PontoProtocol;
import com.fenvanix.pontual.agent.update.BootstrapUpdate;
import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketServer;
import com.fenvanix.pontual.agent.websocket.WebSocketServerHandler;
import com.fenvanix.pontual.agent.websocket.message.HandshakeFailedMessage;
import com.fenvanix.pontual.agent.websocket.message.HandshakeMessage;
import com.fenvanix.pontual.agent.websocket.message.HandshakeSuccessMessage;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PontualAgent implements
    WebSocketServerHandler,
    HandshakeMessage.HandshakeMessageHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(PontualAgent.class);

    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static final PontualAgent INSTANCE = new PontualAgent();

    /**
     * Only assigned in initialize, so it stays null until the agent has started.
     */
    private ScheduledExecutorService scheduler;

    /**
     * Concurrent set, but onHandshake adds a client only when the set is empty, so in practice it
     * holds at most one.
     */
    private final Set<WebSocketClient> clients = Collections.newSetFromMap(new ConcurrentHashMap<>());

    private boolean running;

    /**
     * Active protocol, or null; it is replaced by another type only while no client is connected.
     */
    private Protocol protocol;

    private PontualAgent() {
    }

    public static PontualAgent getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize() throws PontualException {
        // Repeated calls while running do nothing.
        if (!running) {
            LOGGER.info("PontualAgent " + Constants.getVersion());
            LOGGER.info("Home:        " + Constants.getHome());
            LOGGER.info("Environment: " + Constants.getEnvironment());
            LOGGER.info("Api URL:     " + Constants.getApiUrl());

            // Runs before running is set, so if install throws, the server is not started and a
            // later call tries again.
            CertManager.getInstance().install();

            running = true;
            scheduler = Executors.newScheduledThreadPool(10);
            WebSocketServer.getInstance().registerServerHandler(this);
            WebSocketServer.getInstance().registerHandler(HandshakeMessage.TYPE, this);
            WebSocketServer.getInstance().start();
        }
    }

    public synchronized void shutdown() {
        if (running) {
            LOGGER.info("Finalizando PontualAgent");
            running = false;
            // shutdownNow also drops any pending delayed cleanup, and the protocol is then torn
            // down directly.
            scheduler.shutdownNow();
            if (protocol != null) {
                protocol.tearDown();
                protocol = null;
            }
            WebSocketServer.getInstance().shutdown();
        }
    }

    @Override
    public void onClientConnected(WebSocketClient client) {
        LOGGER.debug("Cliente conectado");
    }

    @Override
    public synchronized void onClientDisconnected(WebSocketClient client) {
        LOGGER.debug("Cliente desconectado");
        clients.remove(client);
        // Passes wait=true so that a PONTO protocol survives a brief reconnect instead of being
        // torn down immediately.
        performCloseCleanUp(true);
    }

    private synchronized void performCloseCleanUp(boolean wait) {
        if (clients.isEmpty()) {
            if (protocol != null) {
                // Example: the last PONTO client disconnects, so a re-check is scheduled for five
                // seconds later. If a client has reconnected by then, clients is non-empty and the
                // protocol is kept. A CADASTRO protocol is torn down at once.
                if (wait && protocol.getType() != ProtocolType.CADASTRO) {
                    scheduler.schedule(() -> {
                        // wait=false makes this second pass tear down without scheduling again.
                        performCloseCleanUp(false);
                    }, 5, TimeUnit.SECONDS);
                } else {
                    protocol.tearDown();
                    protocol = null;
                }
            }
        }
    }

    @Override
    public synchronized void onHandshake(WebSocketClient client, HandshakeMessage message) {
        // fromValue returns null for any unrecognised string, which is rejected just below.
        ProtocolType protocolType = ProtocolType.fromValue(message.getProtocolType());

        if (protocolType == null) {
            // Tipo de protocolo invalido
            client.sendAndDisconnect(new HandshakeFailedMessage("Tipo de cliente inválido"));
            return;
        } else if (protocol != null && protocolType != protocol.getType()) {
            if (!clients.isEmpty()) {
                sendProtocolTypeError(protocolType, client);
                return;
            } else {
                protocol.tearDown();
                protocol = null;
            }
        }

        // A handshake of the same type reuses the existing protocol, for example a PONTO client
        // reconnecting within the five-second grace period.
        if (protocol == null) {
            protocol = protocolType.newInstance();
            protocol.setUp();
            // The update check runs only when a protocol is newly created, not on every handshake.
            checkUpdate();
        }

        if (!clients.isEmpty()) {
            // Protocolo já sendo atendido
            sendAlreadyConnectedError(protocolType, client);
        } else {
            // The client is recorded and told of success before the protocol's onConnect runs for
            // it.
            clients.add(client);
            client.send(new HandshakeSuccessMessage());
            protocol.onConnect(client);
        }
    }

    /**
     * Acts only for PONTO. When BootstrapUpdate reports an update, it notifies the PontoProtocol
     * via onOutdated(false) and requests a service restart. Any failure there is logged and the
     * handshake still proceeds.
     */
    private void checkUpdate() {
        // Verifica e atualiza a versão do pontual-agent-bootstrap
        if (!ProtocolType.PONTO.equals(protocol.getType())) {
            return;
        }

        if (BootstrapUpdate.getInstance().update()) {
            try {
                LOGGER.info("Reiniciando serviço pontual-agent-bootstrap");
                ((PontoProtocol) protocol).onOutdated(false);
                UpdateUtils.callRestartService();
            } catch (Exception e) {
                LOGGER.warn("Falha ao reiniciar o agent", e);
            }
        }
    }

    /**
     * The message depends on the requested type: a PONTO client is told to finish the biometrics
     * registration first, and any other client is told to close the clock.
     */
    private void sendProtocolTypeError(ProtocolType protocolType, WebSocketClient client) {
        if (protocolType == ProtocolType.PONTO) {
            client.sendAndDisconnect(new HandshakeFailedMessage("Para que seja "
                + "possível utilizar o relógio para registro de marcações é necessário finalizar o "
                + "\"Cadastro de Biometrias\""));
        } else {
            client.sendAndDisconnect(new HandshakeFailedMessage("Para que seja "
                + "possível utilizar o \"Cadastro de Biometrias\" é necessário finalizar o "
                + "relógio de marcações"));
        }
    }

    private void sendAlreadyConnectedError(ProtocolType protocolType, WebSocketClient client) {
        if (protocolType == ProtocolType.PONTO) {
            client.sendAndDisconnect(new HandshakeFailedMessage("Já existe um relógio de marcações aberto"));
        } else {
            client.sendAndDisconnect(new HandshakeFailedMessage("Já existe um \"Cadastro de Biometrias\" aberto"));
        }
    }

    /**
     * Null until initialize has run.
     */
    public ScheduledExecutorService getScheduler() {
        return scheduler;
    }

    public boolean isRunning() {
        return running;
    }

    public String getVersion() {
        return Constants.getVersion().toString();
    }
}

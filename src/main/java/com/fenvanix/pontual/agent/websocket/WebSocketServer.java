/*
 * Runs the agent's websocket server on Grizzly and exchanges JSON envelopes of the form {"type":
 * id, "content": message} with connected clients. start wires up an HttpServer, a WebSocketHandler
 * and a broadcaster, and must run before send, broadcast, hasConnectedClients or shutdown.
 * Incoming text goes from WebSocketHandler to handlerTextMessage, which finds every registered
 * type with the envelope's id, turns the content into that type's class with Gson and passes it to
 * the type's HandlerList. Connection events go to WebSocketServerHandler listeners that are
 * registered separately.
 */
package com.fenvanix.pontual.agent.websocket;

import com.fenvanix.pontual.agent.Constants;
import com.fenvanix.pontual.agent.PontualException;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.glassfish.grizzly.http.server.HttpHandler;
import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.grizzly.http.server.NetworkListener;
import org.glassfish.grizzly.http.server.Request;
import org.glassfish.grizzly.http.server.Response;
import org.glassfish.grizzly.http.server.ServerConfiguration;
import org.glassfish.grizzly.ssl.SSLContextConfigurator;
import org.glassfish.grizzly.ssl.SSLEngineConfigurator;
import org.glassfish.grizzly.websockets.OptimizedBroadcaster;
import org.glassfish.grizzly.websockets.WebSocketAddOn;
import org.glassfish.grizzly.websockets.WebSocketEngine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Servidor de websocket
 */
public class WebSocketServer {

    private static final Logger LOGGER = LoggerFactory.getLogger(WebSocketServer.class);
    private static final WebSocketServer INSTANCE = new WebSocketServer();

    /**
     * These three are null until start assigns them.
     */
    private HttpServer httpServer;
    private OptimizedBroadcaster broadcaster;
    private WebSocketHandler webSocketHandler;

    /**
     * Keyed by the type object itself. WebSocketMessageType does not override equals, so two type
     * objects with the same identifier get separate lists, and an incoming message reaches both.
     */
    private final Map<WebSocketMessageType<?>, HandlerList<?, ? extends WebSocketMessageHandler>> handlerMap = new ConcurrentHashMap<>();
    private final Set<WebSocketServerHandler> serverHandlers = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Construtor
     */
    WebSocketServer() {

    }

    /**
     * Retorna a instancia única
     */
    public static WebSocketServer getInstance() {
        return INSTANCE;
    }

    /**
     * Inicia o servidor
     */
    public void start() throws PontualException {
        start(new HttpServer(), new WebSocketHandler(this), new OptimizedBroadcaster());
    }

    /**
     * Package-private so the server, handler and broadcaster can be supplied from outside, as
     * start() does with fresh ones.
     */
    void start(HttpServer httpServer, WebSocketHandler webSocketHandler, OptimizedBroadcaster broadcaster) throws PontualException {
        Objects.requireNonNull(httpServer, "httpServer não pode ser nulo");
        Objects.requireNonNull(webSocketHandler, "webSocketHandler não pode ser nulo");
        Objects.requireNonNull(broadcaster, "broadcaster não pode ser nulo");

        try {
            LOGGER.info("Iniciando servidor de websocket");
            this.httpServer = httpServer;
            this.webSocketHandler = webSocketHandler;
            this.broadcaster = broadcaster;

            ServerConfiguration config = httpServer.getServerConfiguration();
            // Plain HTTP requests to any path get a text reply of "PontualAgent " followed by
            // Constants.getVersion().
            config.addHttpHandler(new SimpleHttpHandler(), "/");

            // Configuração nao segura
            NetworkListener unsecureListener = new NetworkListener("unsecure-listener", "0.0.0.0", 8585);
            // Listens on every interface at port 8585 without TLS; the add-on enables websocket
            // upgrades on this listener.
            unsecureListener.registerAddOn(new WebSocketAddOn());
            httpServer.addListener(unsecureListener);

            // Configuração segura
            NetworkListener secureListener = new NetworkListener("secure-listener", "0.0.0.0", 8685);
            // Port 8685 uses the keystore-based TLS setup from createSslConfiguration.
            secureListener.setSSLEngineConfig(createSslConfiguration());
            secureListener.setSecure(true);
            secureListener.registerAddOn(new WebSocketAddOn());
            httpServer.addListener(secureListener);

            WebSocketEngine.getEngine().register("/pontual", "/ws", this.webSocketHandler);

            // Binding happens here; an IOException, such as one for a port already in use, is
            // rethrown as PontualException.
            this.httpServer.start();
        } catch (IOException ex) {
            throw new PontualException("Falha ao iniciar o servidor de websocket", ex);
        }
    }

    private SSLEngineConfigurator createSslConfiguration() {
        LOGGER.info("Habilitando SSL");

        // The keystore is read from cert/keystore.jks under the agent home directory.
        File keystoreFile = new File(Constants.getHome(), "cert/keystore.jks");
        if (keystoreFile.exists()) {
            LOGGER.info("Usando certificado: " + keystoreFile.getAbsolutePath());
            SSLContextConfigurator sslContextConfig = new SSLContextConfigurator();
            sslContextConfig.setKeyStoreFile(keystoreFile.getAbsolutePath());
            sslContextConfig.setKeyStorePass("KEYSTORE_PASSWORD");
            // The three false flags make the engine run in server mode without requesting or
            // requiring client certificates.
            return new SSLEngineConfigurator(sslContextConfig.createSSLContext(), false, false, false);
        } else {
            LOGGER.warn("Certificado não encontrado");
        }

        return null;
    }

    private class SimpleHttpHandler extends HttpHandler {

        @Override
        public void service(Request request, Response response) throws Exception {
            response.setContentType("text/plain");
            response.getWriter().write("PontualAgent " + Constants.getVersion());
        }
    }

    /**
     * Finaliza o servidor
     */
    public void shutdown() {
        LOGGER.info("Finalizando servidor de websocket");
        // Waits up to 2 seconds for a graceful stop; httpServer is set only by start, so start
        // must have run first.
        httpServer.shutdown(2, TimeUnit.SECONDS);
    }

    /**
     * Registra um {@link WebSocketMessageHandler} para um determinado tipo de mensagem
     */
    public <H extends WebSocketMessageHandler, T extends WebSocketMessage<T, H>> HandlerRegistration registerHandler(WebSocketMessageType<T> type, H handler) {
        Objects.requireNonNull(type, "type não pode ser nulo");
        Objects.requireNonNull(handler, "handler não pode ser nulo");
        // Handlers for the same type object share one HandlerList; the returned registration
        // removes just this handler.
        return getOrCreateHandlerList(type).addHandler(handler);
    }

    /**
     * Registra um {@link WebSocketServerHandler} para monitorar as conexões
     */
    public HandlerRegistration registerServerHandler(WebSocketServerHandler handler) {
        serverHandlers.add(handler);
        // Calling the returned registration removes the handler from the set; adding the same
        // handler twice keeps one entry.
        return () -> serverHandlers.remove(handler);
    }

    /**
     * Envia uma {@link WebSocketMessage}
     */
    <T extends WebSocketMessage> void send(WebSocketClient client, T message) {
        Objects.requireNonNull(client, "socket não pode ser nulo");
        Objects.requireNonNull(message, "message não pode ser nulo");

        String text = encodeMessage(message);
        LOGGER.debug("[SEND] " + text);

        client.getWebSocket().send(text);
    }

    /**
     * Envia uma {@link WebSocketMessage} e encerra a conexão
     */
    <T extends WebSocketMessage> void sendAndDisconnect(WebSocketClient client, T message) {
        Objects.requireNonNull(client, "socket não pode ser nulo");
        Objects.requireNonNull(message, "message não pode ser nulo");

        String text = encodeMessage(message);
        LOGGER.debug("[SEND&CLOSE] " + text);
        // The text is handed to the socket before the close is requested, so the message goes out
        // ahead of the close.
        client.getWebSocket().send(text);
        client.getWebSocket().close();
    }

    /**
     * Envia uma mensagem para todos os clientes conectados
     */
    public <T extends WebSocketMessage> void broadcast(T message) {
        Objects.requireNonNull(message, "message não pode ser nulo");
        String text = encodeMessage(message);
        LOGGER.debug("[BROADCAST] " + text);
        // Goes to every socket the handler currently tracks, whether it connected on the plain
        // port or the TLS port.
        broadcaster.broadcast(webSocketHandler.getWebSockets(), text);
    }

    /**
     * Verifica se existe algum cliente conectado no servidor
     */
    public boolean hasConnectedClients() {
        return !webSocketHandler.getWebSockets().isEmpty();
    }

    private <T extends WebSocketMessage> String encodeMessage(T message) {
        // For a message whose type id is "ping" and which has a field count = 1, the result is
        // {"type":"ping","content":{"count":1}}; Gson serializes the message's own fields by
        // reflection.
        Gson gson = new Gson();
        JsonObject object = new JsonObject();
        object.add("type", gson.toJsonTree(message.getType().getIdentifier()));
        object.add("content", gson.toJsonTree(message));
        return gson.toJson(object);
    }

    @SuppressWarnings("unchecked")
    private <T extends WebSocketMessage<T, H>, H extends WebSocketMessageHandler> HandlerList<T, H> getOrCreateHandlerList(WebSocketMessageType<T> type) {
        HandlerList<T, H> get = (HandlerList<T, H>) handlerMap.get(type);
        if (get == null) {
            get = new HandlerList<>(type);
            handlerMap.put(type, get);
        }
        return get;
    }

    void handlerTextMessage(WebSocketClient socket, String text) {
        LOGGER.debug("[RECV] " + text);

        Gson gson = new Gson();

        JsonParser parser = new JsonParser();
        JsonObject object = parser.parse(text).getAsJsonObject();
        if (!object.has("type")) {
            throw new IllegalArgumentException("mensagem invalida '" + text + "'");
        }

        String typeId = gson.fromJson(object.get("type"), String.class);

        // Scans every registered type instead of looking one up, because the map is keyed by type
        // objects; if nothing matches, the message is dropped without error.
        for (Map.Entry<WebSocketMessageType<?>, HandlerList<?, ? extends WebSocketMessageHandler>> entry : handlerMap.entrySet()) {
            if (typeId.equals(entry.getKey().getIdentifier())) {
                Class<? extends WebSocketMessage<?, ?>> typeClass = entry.getKey().getTypeClass();
                HandlerList handlerList = entry.getValue();
                // A missing content field becomes an empty object, so Gson still creates an
                // instance of the message class, with no fields filled from JSON; for example,
                // {"type":"ping"} yields such an instance.
                JsonElement jsonElement = object.has("content") ? object.get("content") : new JsonObject();
                WebSocketMessage<?, ?> content = gson.fromJson(jsonElement, typeClass);
                // The raw HandlerList sidesteps generics; the object was built from this entry's
                // own class, so it matches the list's message type.
                handlerList.handlerMessage(socket, content);
            }
        }
    }

    void handlerClientConnected(WebSocketClient client) {
        // Each registered WebSocketServerHandler is called in turn on the calling thread.
        for (WebSocketServerHandler handler : serverHandlers) {
            handler.onClientConnected(client);
        }
    }

    void handlerClientDisconnected(WebSocketClient client) {
        for (WebSocketServerHandler handler : serverHandlers) {
            handler.onClientDisconnected(client);
        }
    }
}

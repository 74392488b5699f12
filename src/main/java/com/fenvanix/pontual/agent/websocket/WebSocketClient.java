package com.fenvanix.pontual.agent.websocket;

/**
 * A websocket connection.
 */
public class WebSocketClient {

    /**
     * Sending goes through the server so that encoding and logging stay in one place. This class
     * only holds the server and the underlying socket.
     */
    private final WebSocketServer webSocketServer;
    private final CustomWebSocket webSocket;

    /**
     * Construtor
     */
    WebSocketClient(WebSocketServer webSocketServer, CustomWebSocket internalWebSocket) {
        this.webSocketServer = webSocketServer;
        this.webSocket = internalWebSocket;
    }

    /**
     * Envia uma mensagem para o cliente
     */
    public <T extends WebSocketMessage<T, ? extends WebSocketMessageHandler>> void send(T message) {
        webSocketServer.send(this, message);
    }

    /**
     * Envia uma mensagem para o cliente e desconecta
     */
    public <T extends WebSocketMessage<T, ? extends WebSocketMessageHandler>> void sendAndDisconnect(T message) {
        webSocketServer.sendAndDisconnect(this, message);
    }

    /**
     * Retorna o {@link CustomWebSocket} que controla a conexão
     */
    CustomWebSocket getWebSocket() {
        return webSocket;
    }
}

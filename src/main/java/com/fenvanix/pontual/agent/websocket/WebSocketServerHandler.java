package com.fenvanix.pontual.agent.websocket;

/**
 * Handler de eventos do servidor
 */
public interface WebSocketServerHandler {

    /**
     * Trata evento de um client recem conectado
     */
    void onClientConnected(WebSocketClient client);

    /**
     * Trata evento de um client recem desconectado
     */
    void onClientDisconnected(WebSocketClient client);

}

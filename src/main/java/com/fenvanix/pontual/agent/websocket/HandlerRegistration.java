package com.fenvanix.pontual.agent.websocket;

/**
 * Referência a o registro de um {@link WebSocketMessageHandler}
 */
public interface HandlerRegistration {

    /**
     * Remove o {@link WebSocketMessageHandler}
     */
    void removeHandler();


}

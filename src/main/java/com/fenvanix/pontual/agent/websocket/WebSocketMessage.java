package com.fenvanix.pontual.agent.websocket;

/**
 * Mensagem enviada via websocket
 */
public abstract class WebSocketMessage<T extends WebSocketMessage<T, H>, H extends WebSocketMessageHandler> {

    /**
     * Retorna o tipo da mensagem
     */
    public abstract WebSocketMessageType<T> getType();

    /**
     * Trata a mensagem em um determinado manipulador
     */
    public abstract void dispatch(WebSocketClient client, H handler);
}

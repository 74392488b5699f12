package com.fenvanix.pontual.agent.websocket;

/**
 * Processador de uma determinada mensagem enviada ou recebida via websocket
 */
public interface WebSocketMessageHandler {

}

package com.fenvanix.pontual.agent.websocket;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lista de processadores para um determinado tipo de {@link WebSocketMessage}
 */
class HandlerList<T extends WebSocketMessage<T, H>, H extends WebSocketMessageHandler> {

    private static final Logger LOGGER = LoggerFactory.getLogger(HandlerList.class);

    private final WebSocketMessageType<T> type;
    /**
     * This is a concurrent set, so handlers can be added or removed while a message is being
     * dispatched. A handler added twice is kept once.
     */
    private final Set<H> handlers;

    /**
     * Construtor
     */
    public HandlerList(WebSocketMessageType<T> type) {
        Objects.requireNonNull(type, "type não pode ser nulo");
        this.type = type;
        this.handlers = Collections.newSetFromMap(new ConcurrentHashMap<>());
    }

    /**
     * Adiciona um processador na lista
     */
    public HandlerRegistration addHandler(H handler) {
        handlers.add(handler);
        // The returned registration removes only this handler. Calling it again has no further
        // effect.
        return () -> handlers.remove(handler);
    }

    /**
     * Trata um mensagem para um determianda instancia de {@link WebSocketClient}
     */
    public void handlerMessage(WebSocketClient client, T message) {
        // Each handler runs in turn. One that throws is logged, and the remaining handlers still
        // run.
        for (H handler : handlers) {
            try {
                message.dispatch(client, handler);
            } catch (Exception e) {
                // Ignora a exception para não quebrar o loop de tratamento
                LOGGER.error("Erro ao tratar mensagem do tipo " + type.getIdentifier(), e);
            }
        }
    }
}

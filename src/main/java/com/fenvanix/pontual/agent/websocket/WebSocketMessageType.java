package com.fenvanix.pontual.agent.websocket;

/**
 * Tipo de uma determinada mensagem
 */
public class WebSocketMessageType<T extends WebSocketMessage<T, ? extends WebSocketMessageHandler>> {

    /**
     * The identifier is the "type" string in the JSON envelope. Incoming "content" is parsed into
     * typeClass.
     */
    private final String identifier;
    private final Class<T> typeClass;

    /**
     * Construtor
     */
    public WebSocketMessageType(String identifier, Class<T> typeClass) {
        this.identifier = identifier;
        this.typeClass = typeClass;
    }

    /**
     * Retorna o identificador do marcado do tipo
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Retorna a classe da mensagem que representa este tipo
     */
    public Class<T> getTypeClass() {
        return typeClass;
    }
}

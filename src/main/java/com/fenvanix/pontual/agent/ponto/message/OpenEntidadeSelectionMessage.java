/*
 * Declares a message with no fields under the key "openEntidadeSelection". Its handler type is the
 * plain WebSocketMessageHandler because it has no callback of its own.
 */
package com.fenvanix.pontual.agent.ponto.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class OpenEntidadeSelectionMessage extends WebSocketMessage<OpenEntidadeSelectionMessage, WebSocketMessageHandler> {
    public static final WebSocketMessageType<OpenEntidadeSelectionMessage> TYPE = new WebSocketMessageType<>("openEntidadeSelection", OpenEntidadeSelectionMessage.class);

    /**
     * Does nothing, so dispatching this message to any handler has no effect.
     */
    @Override
    public void dispatch(WebSocketClient client, WebSocketMessageHandler handler) {
    }

    @Override
    public WebSocketMessageType<OpenEntidadeSelectionMessage> getType() {
        return TYPE;
    }
}

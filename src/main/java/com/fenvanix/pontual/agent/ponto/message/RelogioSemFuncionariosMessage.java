/*
 * A message with no fields, keyed "relogioSemFuncionarios", with no callback interface. It uses
 * the plain WebSocketMessageHandler, and getType returns the shared static TYPE.
 */
package com.fenvanix.pontual.agent.ponto.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class RelogioSemFuncionariosMessage extends WebSocketMessage<RelogioSemFuncionariosMessage, WebSocketMessageHandler> {
    public static final WebSocketMessageType<RelogioSemFuncionariosMessage> TYPE = new WebSocketMessageType<>("relogioSemFuncionarios", RelogioSemFuncionariosMessage.class);

    /**
     * Empty, so dispatching this message calls nothing on the handler.
     */
    @Override
    public void dispatch(WebSocketClient client, WebSocketMessageHandler handler) {

    }

    @Override
    public WebSocketMessageType<RelogioSemFuncionariosMessage> getType() {
        return TYPE;
    }
}

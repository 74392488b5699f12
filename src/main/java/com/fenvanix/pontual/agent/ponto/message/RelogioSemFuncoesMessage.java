/*
 * A message with no fields, keyed "relogioSemFuncoes". It has no dedicated handler, so it is
 * parameterized with the base WebSocketMessageHandler.
 */
package com.fenvanix.pontual.agent.ponto.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class RelogioSemFuncoesMessage extends WebSocketMessage<RelogioSemFuncoesMessage, WebSocketMessageHandler> {
    public static final WebSocketMessageType<RelogioSemFuncoesMessage> TYPE = new WebSocketMessageType<>("relogioSemFuncoes", RelogioSemFuncoesMessage.class);

    /**
     * Has no body, so dispatching this message to a handler performs no call.
     */
    @Override
    public void dispatch(WebSocketClient client, WebSocketMessageHandler handler) {

    }

    @Override
    public WebSocketMessageType<RelogioSemFuncoesMessage> getType() {
        return TYPE;
    }
}

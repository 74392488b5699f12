/*
 * CadastroProtocol broadcasts this to every client when the device matches a person during
 * identification. It carries that Pessoa. TYPE binds identified to this class, and dispatch
 * forwards to onIdentified.
 */
package com.fenvanix.pontual.agent.cadastro.message;

import com.fenvanix.pontual.agent.ponto.model.Pessoa;
import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class IdentifiedMessage extends WebSocketMessage<IdentifiedMessage, IdentifiedMessage.IdentifiedMessageHandler> {

    public static WebSocketMessageType<IdentifiedMessage> TYPE = new WebSocketMessageType<>("identified", IdentifiedMessage.class);

    private Pessoa pessoa;

    public IdentifiedMessage() {
    }

    public IdentifiedMessage(Pessoa pessoa) {
        this.pessoa = pessoa;
    }

    public Pessoa getPessoa() {
        return pessoa;
    }

    @Override
    public void dispatch(WebSocketClient client, IdentifiedMessageHandler handler) {
        handler.onIdentified(client, this);
    }

    @Override
    public WebSocketMessageType<IdentifiedMessage> getType() {
        return TYPE;
    }

    public interface IdentifiedMessageHandler extends WebSocketMessageHandler {

        void onIdentified(WebSocketClient client, IdentifiedMessage message);

    }

}

/*
 * Request to identify one person. CadastroProtocol makes the carried Pessoa the only candidate on
 * the device and then starts a single identification. TYPE binds identify to this class, and
 * dispatch forwards to onIdentify.
 */
package com.fenvanix.pontual.agent.cadastro.message;

import com.fenvanix.pontual.agent.ponto.model.Pessoa;
import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class IdentifyMessage extends WebSocketMessage<IdentifyMessage, IdentifyMessage.IdentifyMessageHandler> {

    public static WebSocketMessageType<IdentifyMessage> TYPE = new WebSocketMessageType<>("identify", IdentifyMessage.class);

    private Pessoa pessoa;

    public IdentifyMessage() {
    }

    public IdentifyMessage(Pessoa pessoa) {
        this.pessoa = pessoa;
    }

    public Pessoa getPessoa() {
        return pessoa;
    }

    @Override
    public void dispatch(WebSocketClient client, IdentifyMessageHandler handler) {
        handler.onIdentify(client, this);
    }

    @Override
    public WebSocketMessageType<IdentifyMessage> getType() {
        return TYPE;
    }

    public interface IdentifyMessageHandler extends WebSocketMessageHandler {

        void onIdentify(WebSocketClient client, IdentifyMessage message);

    }

}

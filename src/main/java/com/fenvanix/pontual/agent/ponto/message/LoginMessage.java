/*
 * Carries usuario and senha credentials and on dispatch invokes onLogin on a LoginMessageHandler
 * with the client and itself; TYPE binds the key "login" to the class.
 */
package com.fenvanix.pontual.agent.ponto.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

import lombok.Getter;

public class LoginMessage extends WebSocketMessage<LoginMessage, LoginMessage.LoginMessageHandler> {
    public static final WebSocketMessageType<LoginMessage> TYPE = new WebSocketMessageType<>("login", LoginMessage.class);

    /**
     * Only getters exist and the class never assigns these fields, so both are null until they are
     * set from outside.
     */
    @Getter
    private String usuario;
    @Getter
    private String senha;

    @Override
    public void dispatch(WebSocketClient client, LoginMessageHandler handler) {
        handler.onLogin(client, this);
    }

    @Override
    public WebSocketMessageType<LoginMessage> getType() {
        return TYPE;
    }

    public interface LoginMessageHandler extends WebSocketMessageHandler {
        void onLogin(WebSocketClient client, LoginMessage message);
    }
}

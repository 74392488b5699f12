/*
 * A message without data whose dispatch calls onLogout on a LogoutMessageHandler, passing the
 * client and itself. TYPE associates the key "logout" with the class, and getType returns that
 * single static instance, so two type objects from this class are always identical.
 */
package com.fenvanix.pontual.agent.ponto.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class LogoutMessage extends WebSocketMessage<LogoutMessage, LogoutMessage.LogoutMessageHandler> {
    public static final WebSocketMessageType<LogoutMessage> TYPE = new WebSocketMessageType<>("logout", LogoutMessage.class);

    @Override
    public void dispatch(WebSocketClient client, LogoutMessageHandler handler) {
        handler.onLogout(client, this);
    }

    @Override
    public WebSocketMessageType<LogoutMessage> getType() {
        return TYPE;
    }

    public interface LogoutMessageHandler extends WebSocketMessageHandler {
        void onLogout(WebSocketClient client, LogoutMessage message);
    }
}

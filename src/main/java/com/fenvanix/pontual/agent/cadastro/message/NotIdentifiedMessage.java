/*
 * Payload-free notice, broadcast to every client, that identification ended without a match. TYPE
 * binds notIdentified to this class, and dispatch forwards to onNotIdentified on whichever handler
 * receives it.
 */
package com.fenvanix.pontual.agent.cadastro.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class NotIdentifiedMessage
        extends WebSocketMessage<NotIdentifiedMessage, NotIdentifiedMessage.NotIdentifiedMessageHandler> {

    public static WebSocketMessageType<NotIdentifiedMessage> TYPE = new WebSocketMessageType<>("notIdentified", NotIdentifiedMessage.class);

    @Override
    public void dispatch(WebSocketClient client, NotIdentifiedMessageHandler handler) {
        handler.onNotIdentified(client, this);
    }

    @Override
    public WebSocketMessageType<NotIdentifiedMessage> getType() {
        return TYPE;
    }

    public interface NotIdentifiedMessageHandler extends WebSocketMessageHandler {

        void onNotIdentified(WebSocketClient client, NotIdentifiedMessage message);

    }

}

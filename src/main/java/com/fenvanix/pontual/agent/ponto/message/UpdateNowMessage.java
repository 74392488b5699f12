/*
 * Defines a websocket message with no payload, whose only meaning is its type "updateNow";
 * dispatch forwards it to the nested handler's onUpdateNow.
 */
package com.fenvanix.pontual.agent.ponto.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

/**
 * With no fields, every instance is interchangeable and carries nothing beyond the client passed
 * in at dispatch.
 */
public class UpdateNowMessage extends WebSocketMessage<UpdateNowMessage, UpdateNowMessage.UpdateNowMessageMessageHandler> {

    public static final WebSocketMessageType<UpdateNowMessage> TYPE = new WebSocketMessageType<>("updateNow", UpdateNowMessage.class);

    @Override
    public void dispatch(WebSocketClient client, UpdateNowMessageMessageHandler handler) {
        handler.onUpdateNow(client, this);
    }

    @Override
    public WebSocketMessageType<UpdateNowMessage> getType() {
        return TYPE;
    }

    public interface UpdateNowMessageMessageHandler extends WebSocketMessageHandler {

        void onUpdateNow(WebSocketClient client, UpdateNowMessage message);
    }

}

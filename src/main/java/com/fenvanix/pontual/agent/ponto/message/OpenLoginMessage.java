/*
 * A message with no fields, keyed "openLogin". It uses the base WebSocketMessageHandler type and
 * defines no callback interface.
 */
package com.fenvanix.pontual.agent.ponto.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class OpenLoginMessage extends WebSocketMessage<OpenLoginMessage, WebSocketMessageHandler> {
    public static final WebSocketMessageType<OpenLoginMessage> TYPE = new WebSocketMessageType<>("openLogin", OpenLoginMessage.class);

    /**
     * The body is empty, so passing this message to a handler triggers no call.
     */
    @Override
    public void dispatch(WebSocketClient client, WebSocketMessageHandler handler) {
    }

    @Override
    public WebSocketMessageType<OpenLoginMessage> getType() {
        return TYPE;
    }
}

/*
 * A message with no fields whose dispatch calls onOpenDevice on an OpenDeviceMessageHandler with
 * the client and itself. TYPE maps "openDevice" to the class.
 */
package com.fenvanix.pontual.agent.ponto.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class OpenDeviceMessage extends WebSocketMessage<OpenDeviceMessage, OpenDeviceMessage.OpenDeviceMessageHandler> {
    public static final WebSocketMessageType<OpenDeviceMessage> TYPE = new WebSocketMessageType<>("openDevice", OpenDeviceMessage.class);

    @Override
    public void dispatch(WebSocketClient client, OpenDeviceMessageHandler handler) {
        handler.onOpenDevice(client, this);
    }

    @Override
    public WebSocketMessageType<OpenDeviceMessage> getType() {
        return TYPE;
    }

    public interface OpenDeviceMessageHandler extends WebSocketMessageHandler {
        void onOpenDevice(WebSocketClient client, OpenDeviceMessage message);
    }
}

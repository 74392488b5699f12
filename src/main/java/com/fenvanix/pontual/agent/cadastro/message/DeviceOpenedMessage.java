/*
 * Payload-free notice that CadastroProtocol broadcasts to every client after a reader opens
 * successfully. TYPE ties the wire name deviceOpened to this class, and dispatch passes the
 * message to the receiving handler's onOpenedDevice.
 */
package com.fenvanix.pontual.agent.cadastro.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class DeviceOpenedMessage extends WebSocketMessage<DeviceOpenedMessage, DeviceOpenedMessage.OpenedDeviceMessageHandler> {

    public static WebSocketMessageType<DeviceOpenedMessage> TYPE = new WebSocketMessageType<>("deviceOpened", DeviceOpenedMessage.class);

    @Override
    public void dispatch(WebSocketClient client, OpenedDeviceMessageHandler handler) {
        handler.onOpenedDevice(client, this);
    }

    @Override
    public WebSocketMessageType<DeviceOpenedMessage> getType() {
        return TYPE;
    }

    public interface OpenedDeviceMessageHandler extends WebSocketMessageHandler {

        void onOpenedDevice(WebSocketClient client, DeviceOpenedMessage message);

    }

}

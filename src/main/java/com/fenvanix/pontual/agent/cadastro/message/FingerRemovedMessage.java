/*
 * Reply to a finger removal, sent only to the requester. It carries the trilhaBiometrica string
 * that DeviceManager.remove returned, not the one the client sent. TYPE binds fingerRemoved to
 * this class, and dispatch forwards to onRemovedFinger.
 */
package com.fenvanix.pontual.agent.cadastro.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class FingerRemovedMessage
        extends WebSocketMessage<FingerRemovedMessage, FingerRemovedMessage.RemovedFingerMessageHandler> {

    public static WebSocketMessageType<FingerRemovedMessage> TYPE = new WebSocketMessageType<>("fingerRemoved", FingerRemovedMessage.class);

    private String trilhaBiometrica;

    public FingerRemovedMessage() {
    }

    public FingerRemovedMessage(String trilhaBiometrica) {
        this.trilhaBiometrica = trilhaBiometrica;
    }

    public String getTrilhaBiometrica() {
        return trilhaBiometrica;
    }

    @Override
    public void dispatch(WebSocketClient client, RemovedFingerMessageHandler handler) {
        handler.onRemovedFinger(client, this);
    }

    @Override
    public WebSocketMessageType<FingerRemovedMessage> getType() {
        return TYPE;
    }

    public interface RemovedFingerMessageHandler extends WebSocketMessageHandler {

        void onRemovedFinger(WebSocketClient client, FingerRemovedMessage message);

    }

}

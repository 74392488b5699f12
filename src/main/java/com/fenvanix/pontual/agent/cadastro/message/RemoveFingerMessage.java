/*
 * WebSocket message asking to remove one finger, identified by a biometric track string and a
 * finger code. It carries a static TYPE key ("removeFinger") and routes itself through dispatch to
 * RemoveFingerMessageHandler.onRemoveFinger, together with the client involved. It has a
 * no-argument constructor and a full one, so it can be built empty or fully filled in code.
 */
package com.fenvanix.pontual.agent.cadastro.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class RemoveFingerMessage extends WebSocketMessage<RemoveFingerMessage, RemoveFingerMessage.RemoveFingerMessageHandler> {

    public interface RemoveFingerMessageHandler extends WebSocketMessageHandler {

        void onRemoveFinger(WebSocketClient client, RemoveFingerMessage message);
    }

    public static WebSocketMessageType<RemoveFingerMessage> TYPE = new WebSocketMessageType<>("removeFinger", RemoveFingerMessage.class);

    private String trilhaBiometrica;

    private Integer codigoDedo;

    /**
     * Leaves both fields null.
     */
    public RemoveFingerMessage() {
    }

    public RemoveFingerMessage(String trilhaBiometrica, Integer codigoDedo) {
        this.trilhaBiometrica = trilhaBiometrica;
        this.codigoDedo = codigoDedo;
    }

    public String getTrilhaBiometrica() {
        return trilhaBiometrica;
    }

    public Integer getCodigoDedo() {
        return codigoDedo;
    }

    /**
     * Double dispatch: the caller only needs the generic message type, and this picks
     * onRemoveFinger.
     */
    @Override
    public void dispatch(WebSocketClient client, RemoveFingerMessageHandler handler) {
        handler.onRemoveFinger(client, this);
    }

    @Override
    public WebSocketMessageType<RemoveFingerMessage> getType() {
        return TYPE;
    }


}

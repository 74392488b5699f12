/*
 * Answer to FingersRegisteredMessage, holding the finger codes that
 * DeviceManager.getRegisteredFingers reported for the requested trilha. TYPE binds
 * fingersRegisteredResult to this class, and dispatch calls the receiving handler's
 * onFingersRegistred.
 */
package com.fenvanix.pontual.agent.cadastro.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class FingersRegisteredResultMessage
        extends WebSocketMessage<FingersRegisteredResultMessage, FingersRegisteredResultMessage.FingersRegisteredResultMessageHandler> {

    public static WebSocketMessageType<FingersRegisteredResultMessage> TYPE = new WebSocketMessageType<>(
            "fingersRegisteredResult", FingersRegisteredResultMessage.class);

    private int[] dedos;

    public FingersRegisteredResultMessage() {
    }

    /**
     * Keeps the array reference it is given, and getDedos returns that same reference.
     */
    public FingersRegisteredResultMessage(int[] dedos) {
        this.dedos = dedos;
    }

    public int[] getDedos() {
        return dedos;
    }

    @Override
    public void dispatch(WebSocketClient client, FingersRegisteredResultMessageHandler handler) {
        handler.onFingersRegistred(client, this);
    }

    @Override
    public WebSocketMessageType<FingersRegisteredResultMessage> getType() {
        return TYPE;
    }

    /**
     * The method name matches the request handler's, so a class implementing both interfaces gets
     * two onFingersRegistred overloads, told apart by message parameter type.
     */
    public interface FingersRegisteredResultMessageHandler extends WebSocketMessageHandler {

        void onFingersRegistred(WebSocketClient client, FingersRegisteredResultMessage message);

    }

}

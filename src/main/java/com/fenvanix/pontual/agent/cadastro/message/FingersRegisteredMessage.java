/*
 * Request for the finger codes registered in one trilhaBiometrica. TYPE binds fingersRegistered to
 * this class. dispatch calls onFingersRegistred, which CadastroProtocol implements by answering
 * the same client with a FingersRegisteredResultMessage.
 */
package com.fenvanix.pontual.agent.cadastro.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class FingersRegisteredMessage
        extends WebSocketMessage<FingersRegisteredMessage, FingersRegisteredMessage.FingersRegisteredMessageHandler> {

    public static WebSocketMessageType<FingersRegisteredMessage> TYPE = new WebSocketMessageType<>(
            "fingersRegistered", FingersRegisteredMessage.class);

    private String trilhaBiometrica;

    public FingersRegisteredMessage() {
    }

    /**
     * Builds the request with the trilha already set. The no-argument form leaves it null.
     */
    public FingersRegisteredMessage(String trilhaBiometrica) {
        this.trilhaBiometrica = trilhaBiometrica;
    }

    public String getTrilhaBiometrica() {
        return trilhaBiometrica;
    }

    @Override
    public void dispatch(WebSocketClient client, FingersRegisteredMessageHandler handler) {
        handler.onFingersRegistred(client, this);
    }

    @Override
    public WebSocketMessageType<FingersRegisteredMessage> getType() {
        return TYPE;
    }

    public interface FingersRegisteredMessageHandler extends WebSocketMessageHandler {

        void onFingersRegistred(WebSocketClient client, FingersRegisteredMessage message);

    }

}

/*
 * Carries the text of a failed fingerprint capture, taken from the CaptureFailedException message.
 * CadastroProtocol sends it only to the client whose enroll or verify request failed. TYPE binds
 * the name enrollError to this class, and dispatch forwards to onEnrollError.
 */
package com.fenvanix.pontual.agent.cadastro.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class EnrollErrorMessage extends WebSocketMessage<EnrollErrorMessage, EnrollErrorMessage.EnrollErrorMessageHandler> {

    public static WebSocketMessageType<EnrollErrorMessage> TYPE = new WebSocketMessageType<>("enrollError", EnrollErrorMessage.class);

    /**
     * Stays null when the message is built with the no-argument constructor.
     */
    private String message;

    public EnrollErrorMessage() {
    }

    public EnrollErrorMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void dispatch(WebSocketClient client, EnrollErrorMessageHandler handler) {
        handler.onEnrollError(client, this);
    }

    @Override
    public WebSocketMessageType<EnrollErrorMessage> getType() {
        return TYPE;
    }

    public interface EnrollErrorMessageHandler extends WebSocketMessageHandler {

        void onEnrollError(WebSocketClient client, EnrollErrorMessage message);

    }

}

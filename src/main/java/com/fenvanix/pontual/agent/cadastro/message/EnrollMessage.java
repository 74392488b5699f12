/*
 * Incoming request to capture a finger, either to enroll it into a trilhaBiometrica or to verify a
 * capture against it. TYPE maps the name enroll to this class. dispatch routes it to onEnroll,
 * which CadastroProtocol implements. No setters are declared.
 */
package com.fenvanix.pontual.agent.cadastro.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class EnrollMessage extends WebSocketMessage<EnrollMessage, EnrollMessage.EnrollMessageHandler> {

    public static WebSocketMessageType<EnrollMessage> TYPE = new WebSocketMessageType<>("enroll", EnrollMessage.class);

    /**
     * Boxed, so it can be null, and it is passed unchanged to DeviceManager.
     */
    private Integer codigoDedo;
    private String trilhaBiometrica;
    /**
     * A primitive, so it reads false when never set, and onEnroll then takes the enroll branch.
     */
    private boolean verificacao;

    public Integer getCodigoDedo() {
        return codigoDedo;
    }

    public String getTrilhaBiometrica() {
        return trilhaBiometrica;
    }

    public boolean isVerificacao() {
        return verificacao;
    }

    @Override
    public void dispatch(WebSocketClient client, EnrollMessageHandler handler) {
        handler.onEnroll(client, this);
    }

    @Override
    public WebSocketMessageType<EnrollMessage> getType() {
        return TYPE;
    }

    public interface EnrollMessageHandler extends WebSocketMessageHandler {

        void onEnroll(WebSocketClient client, EnrollMessage message);

    }

}

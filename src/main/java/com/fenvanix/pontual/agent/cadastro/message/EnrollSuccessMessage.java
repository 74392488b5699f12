/*
 * Reply to a successful enrollment, sent only to the requesting client. It holds the
 * trilhaBiometrica returned by DeviceManager.enroll and the captured image. TYPE binds the name
 * enrollSuccess to this class, and dispatch forwards to onEnrollSuccess.
 */
package com.fenvanix.pontual.agent.cadastro.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class EnrollSuccessMessage extends WebSocketMessage<EnrollSuccessMessage, EnrollSuccessMessage.EnrollSuccessMessageHandler> {

    public static WebSocketMessageType<EnrollSuccessMessage> TYPE = new WebSocketMessageType<>("enrollSuccess", EnrollSuccessMessage.class);

    private String imagem;
    private String trilhaBiometrica;

    public EnrollSuccessMessage() {
    }

    /**
     * The trilha comes first and the image second, the reverse of the field order, so callers must
     * keep this argument order.
     */
    public EnrollSuccessMessage(String trilhaBiometrica, String imagem) {
        this.trilhaBiometrica = trilhaBiometrica;
        this.imagem = imagem;
    }

    public String getImagem() {
        return imagem;
    }

    public String getTrilhaBiometrica() {
        return trilhaBiometrica;
    }

    @Override
    public void dispatch(WebSocketClient client, EnrollSuccessMessageHandler handler) {
        handler.onEnrollSuccess(client, this);
    }

    @Override
    public WebSocketMessageType<EnrollSuccessMessage> getType() {
        return TYPE;
    }

    public interface EnrollSuccessMessageHandler extends WebSocketMessageHandler {

        void onEnrollSuccess(WebSocketClient client, EnrollSuccessMessage message);

    }

}

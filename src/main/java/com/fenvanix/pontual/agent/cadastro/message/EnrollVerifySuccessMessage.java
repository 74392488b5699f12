/*
 * Reply to a verification capture, sent only to the requesting client. matches comes from the
 * VerifyResult and imagem is the captured image. TYPE binds the name enrollVerifySuccess to this
 * class, and dispatch forwards to onEnrollVerifySuccess.
 */
package com.fenvanix.pontual.agent.cadastro.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class EnrollVerifySuccessMessage extends WebSocketMessage<EnrollVerifySuccessMessage, EnrollVerifySuccessMessage.EnrollVerifySuccessMessageHandler> {

    public static WebSocketMessageType<EnrollVerifySuccessMessage> TYPE = new WebSocketMessageType<>("enrollVerifySuccess", EnrollVerifySuccessMessage.class);

    /**
     * Boxed Boolean, so it is null under the no-argument constructor.
     */
    private Boolean matches;
    private String imagem;

    public EnrollVerifySuccessMessage() {
    }

    public EnrollVerifySuccessMessage(Boolean matches, String imagem) {
        this.matches = matches;
        this.imagem = imagem;
    }

    public Boolean getMatches() {
        return matches;
    }

    public String getImagem() {
        return imagem;
    }

    @Override
    public void dispatch(WebSocketClient client, EnrollVerifySuccessMessageHandler handler) {
        handler.onEnrollVerifySuccess(client, this);
    }

    @Override
    public WebSocketMessageType<EnrollVerifySuccessMessage> getType() {
        return TYPE;
    }

    public interface EnrollVerifySuccessMessageHandler extends WebSocketMessageHandler {

        void onEnrollVerifySuccess(WebSocketClient client, EnrollVerifySuccessMessage message);

    }

}

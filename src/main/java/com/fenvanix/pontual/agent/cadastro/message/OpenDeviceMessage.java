/*
 * Inbound WebSocket message that carries the parameters for opening a device: a code, a maximum
 * number of fingerprints, a security level and an image quality. The shared TYPE key "openDevice"
 * identifies it. dispatch passes the message and the client it came from to an
 * OpenDeviceMessageHandler. This class has no setters and no constructor, so it only exposes the
 * four values.
 */
package com.fenvanix.pontual.agent.cadastro.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class OpenDeviceMessage extends WebSocketMessage<OpenDeviceMessage,OpenDeviceMessage.OpenDeviceMessageHandler> {

    /**
     * Callback for open-device requests, called by dispatch with the originating client.
     */
    public interface OpenDeviceMessageHandler extends WebSocketMessageHandler {

        void onOpenDevice(WebSocketClient client, OpenDeviceMessage message);
    }

    /**
     * Pairs the wire name "openDevice" with this class, and getType returns this same instance.
     */
    public static WebSocketMessageType<OpenDeviceMessage> TYPE = new WebSocketMessageType<>("openDevice", OpenDeviceMessage.class);

    /**
     * All four values are boxed Integers, so any of them can be null, and none is range-checked
     * here.
     */
    private Integer codigo;

    private Integer quantidadeMaximaDigitais;

    private Integer nivelSeguranca;

    private Integer qualidadeImagem;

    public Integer getCodigo() {
        return codigo;
    }

    public Integer getQuantidadeMaximaDigitais() {
        return quantidadeMaximaDigitais;
    }

    public Integer getNivelSeguranca() {
        return nivelSeguranca;
    }

    public Integer getQualidadeImagem() {
        return qualidadeImagem;
    }

    /**
     * Double dispatch lets generic routing code call the right handler method without knowing the
     * concrete message class.
     */
    @Override
    public void dispatch(WebSocketClient client, OpenDeviceMessageHandler handler) {
        handler.onOpenDevice(client, this);
    }

    @Override
    public WebSocketMessageType<OpenDeviceMessage> getType() {
        return TYPE;
    }
}

/*
 * A Grizzly DefaultWebSocket with one extra attachment slot. WebSocketHandler stores the socket's
 * WebSocketClient there at creation and reads it back on each connect, close and message event to
 * find the client.
 */
package com.fenvanix.pontual.agent.websocket;

import org.glassfish.grizzly.http.HttpRequestPacket;
import org.glassfish.grizzly.websockets.DefaultWebSocket;
import org.glassfish.grizzly.websockets.ProtocolHandler;
import org.glassfish.grizzly.websockets.WebSocketListener;

/**
 * WebSocket customizado
 */
class CustomWebSocket extends DefaultWebSocket {

    /**
     * Null until setAttachment runs.
     */
    private Object attachment;

    public CustomWebSocket(ProtocolHandler protocolHandler, HttpRequestPacket request, WebSocketListener... listeners) {
        super(protocolHandler, request, listeners);
    }

    /**
     * Define o objeto anexado ao socket
     */
    public void setAttachment(Object attachment) {
        this.attachment = attachment;
    }

    /**
     * Retorna o objeto anexado ao socket
     */
    public Object getAttachment() {
        return attachment;
    }
}

/*
 * Bridges Grizzly websocket events to WebSocketServer. Each socket is created as a CustomWebSocket
 * that carries its own WebSocketClient, and connect, close and text events cast the socket back
 * and forward that client to the server. It is also the source of the live socket set used for
 * broadcasts.
 */
package com.fenvanix.pontual.agent.websocket;

import java.util.Set;

import org.glassfish.grizzly.http.HttpRequestPacket;
import org.glassfish.grizzly.websockets.DataFrame;
import org.glassfish.grizzly.websockets.ProtocolHandler;
import org.glassfish.grizzly.websockets.WebSocket;
import org.glassfish.grizzly.websockets.WebSocketApplication;
import org.glassfish.grizzly.websockets.WebSocketListener;

/**
 * Direciona os eventos do {@link org.glassfish.grizzly.http.server.HttpServer} para o {@link WebSocketServer}
 */
class WebSocketHandler extends WebSocketApplication {

    private final WebSocketServer server;

    public WebSocketHandler(WebSocketServer server) {
        this.server = server;
    }

    @Override
    public WebSocket createSocket(ProtocolHandler handler, HttpRequestPacket requestPacket, WebSocketListener... listeners) {
        CustomWebSocket socket = new CustomWebSocket(handler, requestPacket, listeners);
        WebSocketClient client = new WebSocketClient(server, socket);
        // Attaching here, before any event fires, lets the casts in the event methods rely on
        // every socket carrying a WebSocketClient.
        socket.setAttachment(client);
        return socket;
    }

    @Override
    public void onConnect(WebSocket socket) {
        // The base class handles the connection first, and the server handlers are told
        // afterwards.
        super.onConnect(socket);
        CustomWebSocket customWebSocket = (CustomWebSocket) socket;
        server.handlerClientConnected((WebSocketClient) customWebSocket.getAttachment());
    }

    @Override
    public void onClose(WebSocket socket, DataFrame frame) {
        super.onClose(socket, frame);
        CustomWebSocket customWebSocket = (CustomWebSocket) socket;
        server.handlerClientDisconnected((WebSocketClient) customWebSocket.getAttachment());
    }

    @Override
    public void onMessage(WebSocket socket, String text) {
        CustomWebSocket customWebSocket = (CustomWebSocket) socket;
        server.handlerTextMessage((WebSocketClient) customWebSocket.getAttachment(), text);
    }

    /**
     * Overridden as public so WebSocketServer, which is not a subclass, can read the sockets for
     * broadcast and hasConnectedClients.
     */
    @Override
    public Set<WebSocket> getWebSockets() {
        return super.getWebSockets();
    }
}

/*
 * Models the handshake message sent over the websocket layer under the name "handshake"; dispatch
 * forwards it, with its client, to a HandshakeMessageHandler's onHandshake.
 */
package com.fenvanix.pontual.agent.websocket.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class HandshakeMessage extends WebSocketMessage<HandshakeMessage, HandshakeMessage.HandshakeMessageHandler> {

	public static final WebSocketMessageType<HandshakeMessage> TYPE =
			new WebSocketMessageType<>("handshake", HandshakeMessage.class);

	public interface HandshakeMessageHandler extends WebSocketMessageHandler {

		void onHandshake(WebSocketClient client, HandshakeMessage message);
	}

	/**
	 * No constructor or setter here assigns protocolType; nothing in this class changes it from
	 * its default of null.
	 */
	private String protocolType;

	public String getProtocolType() {
		return protocolType;
	}

	@Override
	public void dispatch(WebSocketClient client, HandshakeMessageHandler handler) {
		handler.onHandshake(client, this);
	}

	@Override
	public WebSocketMessageType<HandshakeMessage> getType() {
		return TYPE;
	}
}

/*
 * Signals a successful handshake, registered as "handshakeSuccess"; it carries no fields, so the
 * type alone is the message, and dispatch calls onHandshakeSuccess on the handler with the client
 * and this instance.
 */
package com.fenvanix.pontual.agent.websocket.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class HandshakeSuccessMessage
	extends WebSocketMessage<HandshakeSuccessMessage, HandshakeSuccessMessage.HandshakeSuccessMessageHandler> {

	public static final WebSocketMessageType<HandshakeSuccessMessage> TYPE =
			new WebSocketMessageType<>("handshakeSuccess", HandshakeSuccessMessage.class);

	public interface HandshakeSuccessMessageHandler extends WebSocketMessageHandler {

		void onHandshakeSuccess(WebSocketClient client, HandshakeSuccessMessage message);
	}

	/**
	 * Handlers get the message only to learn which event arrived; there is nothing to read from
	 * it.
	 */
	@Override
	public void dispatch(WebSocketClient client, HandshakeSuccessMessageHandler handler) {
		handler.onHandshakeSuccess(client, this);
	}

	@Override
	public WebSocketMessageType<HandshakeSuccessMessage> getType() {
		return TYPE;
	}
}

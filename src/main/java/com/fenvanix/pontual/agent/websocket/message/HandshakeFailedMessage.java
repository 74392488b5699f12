/*
 * Reports a failed handshake over the websocket layer: TYPE maps the name "handshakeFailed" to
 * this class, and dispatch routes the message and its client to onHandshakeFailed on the matching
 * handler, which reads the cause through getReason.
 */
package com.fenvanix.pontual.agent.websocket.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class HandshakeFailedMessage
	extends WebSocketMessage<HandshakeFailedMessage, HandshakeFailedMessage.HandshakeFaildMessageHandler> {

	public static final WebSocketMessageType<HandshakeFailedMessage> TYPE =
			new WebSocketMessageType<>("handshakeFailed", HandshakeFailedMessage.class);

	public interface HandshakeFaildMessageHandler extends WebSocketMessageHandler {

		void onHandshakeFailed(WebSocketClient client, HandshakeFailedMessage message);
	}

	/**
	 * Text explaining the failure; only the one-argument constructor sets it.
	 */
	private String reason;
	
	public HandshakeFailedMessage(String reason) {
		this.reason = reason;
	}

	/**
	 * Leaves reason null, so handlers must allow getReason to return null.
	 */
	public HandshakeFailedMessage() {
		
	}
	
	public String getReason() {
		return reason;
	}

	@Override
	public void dispatch(WebSocketClient client, HandshakeFaildMessageHandler handler) {
		handler.onHandshakeFailed(client, this);
	}

	@Override
	public WebSocketMessageType<HandshakeFailedMessage> getType() {
		return TYPE;
	}
}

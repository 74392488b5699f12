/*
 * Carries an informational text over the websocket layer as "info", plus a closable flag; dispatch
 * routes it, with the client, to an InfoMessageHandler's onInfo.
 */
package com.fenvanix.pontual.agent.websocket.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class InfoMessage extends WebSocketMessage<InfoMessage, InfoMessage.InfoMessageHandler> {

	public static final WebSocketMessageType<InfoMessage> TYPE =
			new WebSocketMessageType<>("info", InfoMessage.class);

	public interface InfoMessageHandler extends WebSocketMessageHandler {

		void onInfo(WebSocketClient client, InfoMessage message);
	}
	
	private String message;

	private boolean closable;
	
	/**
	 * Leaves message null and closable false, the primitive default.
	 */
	public InfoMessage() {
		
	}

	/**
	 * Defaults closable to true, unlike the no-argument constructor, which leaves it false.
	 */
	public InfoMessage(String message) {
		this.message = message;
		this.closable = true;
	}

	/**
	 * The only constructor that can give a non-null text with closable false.
	 */
	public InfoMessage(String message, boolean closable) {
		this.message = message;
		this.closable = closable;
	}

	public String getMessage() {
		return message;
	}

	public boolean isClosable() {
		return closable;
	}

	@Override
	public void dispatch(WebSocketClient client, InfoMessageHandler handler) {
		handler.onInfo(client, this);
	}

	@Override
	public WebSocketMessageType<InfoMessage> getType() {
		return TYPE;
	}
}

/*
 * Carries a success text over the websocket layer under the name "success"; dispatch hands the
 * message and its client to a SuccessMessageHandler's onSuccess, which reads the text through
 * getMessage.
 */
package com.fenvanix.pontual.agent.websocket.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class SuccessMessage extends WebSocketMessage<SuccessMessage, SuccessMessage.SuccessMessageHandler> {

	public static final WebSocketMessageType<SuccessMessage> TYPE =
			new WebSocketMessageType<>("success", SuccessMessage.class);

	public interface SuccessMessageHandler extends WebSocketMessageHandler {

		void onSuccess(WebSocketClient client, SuccessMessage message);
	}
	
	private String message;

	/**
	 * Leaves message null; only the one-argument constructor fills it.
	 */
	public SuccessMessage() {
		
	}
	
	public SuccessMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * The handler receives this same instance, not a copy.
	 */
	@Override
	public void dispatch(WebSocketClient client, SuccessMessageHandler handler) {
		handler.onSuccess(client, this);
	}

	@Override
	public WebSocketMessageType<SuccessMessage> getType() {
		return TYPE;
	}
}

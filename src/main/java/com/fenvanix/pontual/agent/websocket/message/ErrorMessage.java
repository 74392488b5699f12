/*
 * Wraps a general error text as a websocket message registered under the name "error"; dispatch
 * hands it, with the client, to an ErrorMessageHandler's onError.
 */
package com.fenvanix.pontual.agent.websocket.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class ErrorMessage extends WebSocketMessage<ErrorMessage, ErrorMessage.ErrorMessageHandler> {

	public static final WebSocketMessageType<ErrorMessage> TYPE =
			new WebSocketMessageType<>("error", ErrorMessage.class);

	public interface ErrorMessageHandler extends WebSocketMessageHandler {

		void onError(WebSocketClient client, ErrorMessage message);
	}
	
	private String message;

	/**
	 * Leaves message null, so getMessage then returns null.
	 */
	public ErrorMessage() {
		
	}
	
	public ErrorMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Passes this instance itself, so the handler reads the text through getMessage.
	 */
	@Override
	public void dispatch(WebSocketClient client, ErrorMessageHandler handler) {
		handler.onError(client,this);
	}

	@Override
	public WebSocketMessageType<ErrorMessage> getType() {
		return TYPE;
	}
}

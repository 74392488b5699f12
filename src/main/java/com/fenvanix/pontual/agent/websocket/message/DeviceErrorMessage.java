/*
 * Wraps a device error text as a websocket message: TYPE binds the name "deviceError" to this
 * class, and dispatch passes the message, with the client it belongs to, to the handler's onError.
 */
package com.fenvanix.pontual.agent.websocket.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class DeviceErrorMessage extends WebSocketMessage<DeviceErrorMessage, DeviceErrorMessage.ErrorMessageHandler> {

	public static final WebSocketMessageType<DeviceErrorMessage> TYPE =
			new WebSocketMessageType<>("deviceError", DeviceErrorMessage.class);

	public interface ErrorMessageHandler extends WebSocketMessageHandler {

		void onError(WebSocketClient client, DeviceErrorMessage message);
	}
	
	private String message;

	/**
	 * Leaves message null; only the one-argument constructor sets it.
	 */
	public DeviceErrorMessage() {
		
	}
	
	public DeviceErrorMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * The handler's onError is the overload that takes DeviceErrorMessage, so a receiver can tell
	 * this message apart from the plain ErrorMessage.
	 */
	@Override
	public void dispatch(WebSocketClient client, ErrorMessageHandler handler) {
		handler.onError(client,this);
	}

	@Override
	public WebSocketMessageType<DeviceErrorMessage> getType() {
		return TYPE;
	}
}

/*
 * Defines the websocket message announcing that an update is available, with a flag telling
 * whether a user interaction triggered it. Dispatch forwards the message to the nested handler's
 * onUpdateAvailable, and the type descriptor names it "updateAvailable".
 */
package com.fenvanix.pontual.agent.ponto.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class UpdateAvailableMessage extends WebSocketMessage<UpdateAvailableMessage, UpdateAvailableMessage.UpdateAvaliableMessageHandler> {

    public static final WebSocketMessageType<UpdateAvailableMessage> TYPE = new WebSocketMessageType<>("updateAvailable", UpdateAvailableMessage.class);

    /**
     * Package-private rather than private, so other classes in this package can read or write it
     * directly.
     */
    boolean fromUserInteraction;

    public UpdateAvailableMessage(boolean fromUserInteraction) {
        this.fromUserInteraction = fromUserInteraction;
    }

    /**
     * Leaves fromUserInteraction at the Java default of false, the same result as passing false to
     * the other constructor.
     */
    public UpdateAvailableMessage() {
    }

    public boolean isFromUserInteraction() {
        return fromUserInteraction;
    }

    @Override
    public void dispatch(WebSocketClient client, UpdateAvaliableMessageHandler handler) {
        handler.onUpdateAvailable(client, this);
    }

    @Override
    public WebSocketMessageType<UpdateAvailableMessage> getType() {
        return TYPE;
    }

    public interface UpdateAvaliableMessageHandler extends WebSocketMessageHandler {

        void onUpdateAvailable(WebSocketClient client, UpdateAvailableMessage message);
    }

}

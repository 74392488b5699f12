/*
 * A message with no payload whose only job is to route, through dispatch, to onForceSyncronization
 * on the handler, passing the receiving client and the message itself. TYPE maps the key
 * "forceSyncronization" to this class, and getType always returns that same static instance.
 */
package com.fenvanix.pontual.agent.ponto.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class ForceSyncronizationMessage extends WebSocketMessage<ForceSyncronizationMessage, ForceSyncronizationMessage.SyncMarcacoesMessageHandler> {
    public static final WebSocketMessageType<ForceSyncronizationMessage> TYPE = new WebSocketMessageType<>("forceSyncronization", ForceSyncronizationMessage.class);

    @Override
    public void dispatch(WebSocketClient client, SyncMarcacoesMessageHandler handler) {
        handler.onForceSyncronization(client, this);
    }

    @Override
    public WebSocketMessageType<ForceSyncronizationMessage> getType() {
        return TYPE;
    }

    public interface SyncMarcacoesMessageHandler extends WebSocketMessageHandler {
        void onForceSyncronization(WebSocketClient client, ForceSyncronizationMessage message);
    }
}

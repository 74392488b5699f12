/*
 * Defines a websocket message recording that a token expired, holding an identifier and the
 * message whose handling failed. Its handler type is the base WebSocketMessageHandler and dispatch
 * does nothing, so the message only carries data to code that reads it directly.
 */
package com.fenvanix.pontual.agent.ponto.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class TokenExpiradoMessage extends WebSocketMessage<TokenExpiradoMessage, WebSocketMessageHandler> {
    
    public static final WebSocketMessageType<TokenExpiradoMessage> TYPE
            = new WebSocketMessageType<>("tokenExpirado", TokenExpiradoMessage.class);
    
    private String identifier;
    
    /**
     * Declared with the raw WebSocketMessage type, so a message of any type can be kept here.
     */
    private WebSocketMessage failedMessage;

    public TokenExpiradoMessage(String identifier, WebSocketMessage failedMessage) {
        this.identifier = identifier;
        this.failedMessage = failedMessage;
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * The getter widens the stored WebSocketMessage to Object, so callers must cast it back before
     * they can call message methods on it.
     */
    public Object getFailedMessage() {
        return failedMessage;
    }

    @Override
    public void dispatch(WebSocketClient client, WebSocketMessageHandler handler) {
        // No handler is notified for this message.
    }

    @Override
    public WebSocketMessageType<TokenExpiradoMessage> getType() {
        return TYPE;
    }
    
}

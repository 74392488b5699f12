/*
 * Defines the websocket message carrying a renewed token and its expiry. Its type descriptor names
 * it "tokenRenovado", and dispatch delivers it to the nested handler's onTokenRenovado.
 */
package com.fenvanix.pontual.agent.ponto.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class TokenRenovadoMessage extends WebSocketMessage<TokenRenovadoMessage, TokenRenovadoMessage.TokenRenovadoMessageHandler> {

    public static final WebSocketMessageType<TokenRenovadoMessage> TYPE = new WebSocketMessageType<>("tokenRenovado", TokenRenovadoMessage.class);

    /**
     * Neither field has a constructor or setter in this class, so both stay null unless populated
     * from outside it.
     */
    private String token;

    /**
     * A boxed Long, so a missing expiry reads as null rather than zero, and callers must check for
     * null before unboxing.
     */
    private Long expires;

    public String getToken() {
        return token;
    }

    public Long getExpires() {
        return expires;
    }

    @Override
    public void dispatch(WebSocketClient client, TokenRenovadoMessageHandler handler) {
        handler.onTokenRenovado(client, this);
    }

    @Override
    public WebSocketMessageType<TokenRenovadoMessage> getType() {
        return TYPE;
    }

    public interface TokenRenovadoMessageHandler extends WebSocketMessageHandler {

        void onTokenRenovado(WebSocketClient client, TokenRenovadoMessage message);

    }

}

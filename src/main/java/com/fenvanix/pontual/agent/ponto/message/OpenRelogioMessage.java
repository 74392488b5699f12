/*
 * Wraps a single RelogioDto under the key "openRelogio". It is built either empty or with a
 * relogio, and it defines no handler callback.
 */
package com.fenvanix.pontual.agent.ponto.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;
import com.fenvanix.pontual.webapi.RelogioDto;

import lombok.Getter;

public class OpenRelogioMessage extends WebSocketMessage<OpenRelogioMessage, WebSocketMessageHandler> {
    public static final WebSocketMessageType<OpenRelogioMessage> TYPE = new WebSocketMessageType<>("openRelogio", OpenRelogioMessage.class);

    @Getter
    private RelogioDto relogio;

    /**
     * Leaves relogio null, so getRelogio then returns null.
     */
    public OpenRelogioMessage() {
    }

    public OpenRelogioMessage(RelogioDto relogio) {
        this.relogio = relogio;
    }

    /**
     * Empty, so no handler method is ever invoked for this message.
     */
    @Override
    public void dispatch(WebSocketClient client, WebSocketMessageHandler handler) {
    }

    @Override
    public WebSocketMessageType<OpenRelogioMessage> getType() {
        return TYPE;
    }
}

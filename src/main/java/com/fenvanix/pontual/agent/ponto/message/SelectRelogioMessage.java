/*
 * Defines the websocket message that selects a relogio, carrying the relogio data and an auto-open
 * flag. Its type descriptor pairs the name "selectRelogio" with this class, and dispatch passes
 * the message to the nested handler's onSelectRelogio.
 */
package com.fenvanix.pontual.agent.ponto.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;
import com.fenvanix.pontual.webapi.RelogioDto;

public class SelectRelogioMessage extends WebSocketMessage<SelectRelogioMessage, SelectRelogioMessage.SelectRelogioMessageHandler> {

    public static final WebSocketMessageType<SelectRelogioMessage> TYPE = new WebSocketMessageType<>("selectRelogio", SelectRelogioMessage.class);

    private RelogioDto relogio;

    /**
     * Being a primitive, this flag reads false unless something outside this class sets it, while
     * relogio reads null in the same case.
     */
    private boolean autoOpenEnabled;

    public RelogioDto getRelogio() {
        return relogio;
    }

    public boolean isAutoOpenEnabled() {
        return autoOpenEnabled;
    }

    @Override
    public void dispatch(WebSocketClient client, SelectRelogioMessageHandler handler) {
        handler.onSelectRelogio(client, this);
    }

    @Override
    public WebSocketMessageType<SelectRelogioMessage> getType() {
        return TYPE;
    }

    public interface SelectRelogioMessageHandler extends WebSocketMessageHandler {

        void onSelectRelogio(WebSocketClient client, SelectRelogioMessage message);
    }

}

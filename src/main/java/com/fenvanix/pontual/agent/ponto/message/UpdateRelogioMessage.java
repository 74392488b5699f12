/*
 * Defines the websocket message that carries one relogio's data, built either empty or around a
 * given RelogioDto. Its type descriptor names it "updateRelogio", and dispatch forwards the
 * message to the nested handler's onUpdateRelogio.
 */
package com.fenvanix.pontual.agent.ponto.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;
import com.fenvanix.pontual.webapi.RelogioDto;

public class UpdateRelogioMessage extends WebSocketMessage<UpdateRelogioMessage, UpdateRelogioMessage.UpdateRelogioMessageHandler> {

    public static final WebSocketMessageType<UpdateRelogioMessage> TYPE = new WebSocketMessageType<>("updateRelogio", UpdateRelogioMessage.class);

    private RelogioDto relogio;

    /**
     * Leaves relogio null, so getRelogio returns null unless the field is filled in afterwards.
     */
    public UpdateRelogioMessage() {
    }

    /**
     * Keeps the given reference without copying, so later changes to that RelogioDto are visible
     * through getRelogio.
     */
    public UpdateRelogioMessage(RelogioDto relogio) {
        this.relogio = relogio;
    }

    public RelogioDto getRelogio() {
        return relogio;
    }

    @Override
    public void dispatch(WebSocketClient client, UpdateRelogioMessageHandler handler) {
        handler.onUpdateRelogio(client, this);
    }

    @Override
    public WebSocketMessageType<UpdateRelogioMessage> getType() {
        return TYPE;
    }

    public interface UpdateRelogioMessageHandler extends WebSocketMessageHandler {

        void onUpdateRelogio(WebSocketClient client, UpdateRelogioMessage message);
    }

}

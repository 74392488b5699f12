/*
 * Bundles a list of RelogioDto with an entidade hash under the key "openRelogionSelection", and
 * its dispatch invokes nothing. Only the two-argument constructor exists, so every instance built
 * in code gets both values at creation.
 */
package com.fenvanix.pontual.agent.ponto.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;
import com.fenvanix.pontual.webapi.RelogioDto;

import java.util.List;

import lombok.Getter;

public class OpenRelogioSelectionMessage extends WebSocketMessage<OpenRelogioSelectionMessage, WebSocketMessageHandler> {
    public static final WebSocketMessageType<OpenRelogioSelectionMessage> TYPE = new WebSocketMessageType<>("openRelogionSelection", OpenRelogioSelectionMessage.class);

    @Getter
    private List<RelogioDto> relogios;
    @Getter
    private String entidadeHash;

    /**
     * The parameter hash is stored as entidadeHash, and the list is kept by reference rather than
     * copied.
     */
    public OpenRelogioSelectionMessage(List<RelogioDto> relogios, String hash) {
        this.relogios = relogios;
        this.entidadeHash = hash;
    }

    @Override
    public void dispatch(WebSocketClient client, WebSocketMessageHandler handler) {

    }

    @Override
    public WebSocketMessageType<OpenRelogioSelectionMessage> getType() {
        return TYPE;
    }
}

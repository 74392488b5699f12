/*
 * Holds an entidade's id, nome, userAccess, accessToken and hash. On dispatch it calls
 * onEntidadeSelected on a SelectEntidadeMessageHandler, passing the client and itself, and TYPE
 * ties the key "selectEntidade" to the class.
 */
package com.fenvanix.pontual.agent.ponto.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

import lombok.Getter;

@Getter
public class EntidadeSelectedMessage extends WebSocketMessage<EntidadeSelectedMessage, EntidadeSelectedMessage.SelectEntidadeMessageHandler> {
    public static final WebSocketMessageType<EntidadeSelectedMessage> TYPE = new WebSocketMessageType<>("selectEntidade", EntidadeSelectedMessage.class);

    /**
     * The class has no constructor or setter, so all five fields keep their default of null unless
     * they are filled from outside; callers of the getters should expect null.
     */
    private Integer id;
    private String nome;
    private String userAccess;
    private String accessToken;
    private String hash;

    @Override
    public void dispatch(WebSocketClient client, SelectEntidadeMessageHandler handler) {
        handler.onEntidadeSelected(client, this);
    }

    @Override
    public WebSocketMessageType<EntidadeSelectedMessage> getType() {
        return TYPE;
    }

    public interface SelectEntidadeMessageHandler extends WebSocketMessageHandler {
        void onEntidadeSelected(WebSocketClient client, EntidadeSelectedMessage message);
    }
}

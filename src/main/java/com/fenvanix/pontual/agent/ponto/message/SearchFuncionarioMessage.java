/*
 * Defines a websocket message that carries one ponto card number to a handler dedicated to that
 * request. Its type descriptor pairs the name "searchFuncionario" with this class, and dispatch
 * forwards the message to the nested handler's onSearchFuncionario.
 */
package com.fenvanix.pontual.agent.ponto.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

public class SearchFuncionarioMessage extends WebSocketMessage<SearchFuncionarioMessage, SearchFuncionarioMessage.SearchFuncionarioMessageHandler> {

    public static final WebSocketMessageType<SearchFuncionarioMessage> TYPE
            = new WebSocketMessageType<>("searchFuncionario", SearchFuncionarioMessage.class);

    /**
     * No constructor or setter in this class assigns the card number, so getNumeroCartaoPonto
     * returns null unless the field is filled in from outside the class.
     */
    private String numeroCartaoPonto;

    public String getNumeroCartaoPonto() {
        return numeroCartaoPonto;
    }

    @Override
    public void dispatch(WebSocketClient client, SearchFuncionarioMessageHandler handler) {
        handler.onSearchFuncionario(client, this);
    }

    @Override
    public WebSocketMessageType<SearchFuncionarioMessage> getType() {
        return TYPE;
    }

    public interface SearchFuncionarioMessageHandler extends WebSocketMessageHandler {

        void onSearchFuncionario(WebSocketClient client, SearchFuncionarioMessage message);
    }

}

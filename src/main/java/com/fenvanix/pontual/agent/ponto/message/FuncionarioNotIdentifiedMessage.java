/*
 * Signals that no funcionario was identified, carrying two flags, biometria and
 * semDigitalCadastrada, and dispatches to onFuncionarioNotIdentified on the handler. TYPE binds
 * "funcionarioNotIdentified" to the class and getType returns it.
 */
package com.fenvanix.pontual.agent.ponto.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

import lombok.Getter;

public class FuncionarioNotIdentifiedMessage extends WebSocketMessage<FuncionarioNotIdentifiedMessage, FuncionarioNotIdentifiedMessage.FuncionarioNotIdentifiedMessageHandler> {
    public static final WebSocketMessageType<FuncionarioNotIdentifiedMessage> TYPE = new WebSocketMessageType<>("funcionarioNotIdentified", FuncionarioNotIdentifiedMessage.class);

    @Getter
    private boolean biometria;
    @Getter
    private boolean semDigitalCadastrada;

    /**
     * The flags are set once here and have getters but no setters, so the message is fixed after
     * construction.
     */
    public FuncionarioNotIdentifiedMessage(boolean biometria, boolean semDigitalCadastrada) {
        this.biometria = biometria;
        this.semDigitalCadastrada = semDigitalCadastrada;
    }

    /**
     * Leaves both flags false, which reads the same as a message built with (false, false).
     */
    public FuncionarioNotIdentifiedMessage() {
    }

    @Override
    public void dispatch(WebSocketClient client, FuncionarioNotIdentifiedMessageHandler handler) {
        handler.onFuncionarioNotIdentified(client, this);
    }

    @Override
    public WebSocketMessageType<FuncionarioNotIdentifiedMessage> getType() {
        return TYPE;
    }

    public interface FuncionarioNotIdentifiedMessageHandler extends WebSocketMessageHandler {
        void onFuncionarioNotIdentified(WebSocketClient client, FuncionarioNotIdentifiedMessage message);
    }
}

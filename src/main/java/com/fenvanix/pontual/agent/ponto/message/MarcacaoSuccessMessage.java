/*
 * Reports a successful marcacao for a funcionario and a funcao, routing through dispatch to
 * onMarcacaoSuccess on the handler. It can be created with both DTOs or empty; TYPE binds
 * "marcacaoSuccess" to the class.
 */
package com.fenvanix.pontual.agent.ponto.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;
import com.fenvanix.pontual.webapi.FuncaoDto;
import com.fenvanix.pontual.webapi.FuncionarioDto;

import lombok.Getter;

public class MarcacaoSuccessMessage extends WebSocketMessage<MarcacaoSuccessMessage, MarcacaoSuccessMessage.MarcacaoSuccessMessageHandler> {
    public static final WebSocketMessageType<MarcacaoSuccessMessage> TYPE = new WebSocketMessageType<>("marcacaoSuccess", MarcacaoSuccessMessage.class);

    @Getter
    private FuncionarioDto funcionario;
    @Getter
    private FuncaoDto funcao;

    /**
     * Both arguments are stored as given, with no null check, so a null funcionario or funcao
     * stays null in the getters.
     */
    public MarcacaoSuccessMessage(FuncionarioDto funcionario, FuncaoDto funcao) {
        this.funcionario = funcionario;
        this.funcao = funcao;
    }

    /**
     * Leaves both fields null, and the class has no setter to fill them later.
     */
    public MarcacaoSuccessMessage() {
    }

    @Override
    public void dispatch(WebSocketClient client, MarcacaoSuccessMessageHandler handler) {
        handler.onMarcacaoSuccess(client, this);
    }

    @Override
    public WebSocketMessageType<MarcacaoSuccessMessage> getType() {
        return TYPE;
    }

    public interface MarcacaoSuccessMessageHandler extends WebSocketMessageHandler {
        void onMarcacaoSuccess(WebSocketClient client, MarcacaoSuccessMessage message);
    }
}

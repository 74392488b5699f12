/*
 * Carries a funcionario, a funcao and two flags, biometrica and automatica, and dispatches to
 * onMarcacao on a MarcacaoMessageHandler. TYPE ties the key "marcacao" to the class.
 */
package com.fenvanix.pontual.agent.ponto.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;
import com.fenvanix.pontual.webapi.FuncaoDto;
import com.fenvanix.pontual.webapi.FuncionarioDto;

import lombok.Getter;

@Getter
public class MarcacaoMessage extends WebSocketMessage<MarcacaoMessage, MarcacaoMessage.MarcacaoMessageHandler> {
    public static final WebSocketMessageType<MarcacaoMessage> TYPE = new WebSocketMessageType<>("marcacao", MarcacaoMessage.class);

    private FuncionarioDto funcionario;
    private FuncaoDto funcao;
    private boolean biometrica;
    private boolean automatica;

    @Override
    public void dispatch(WebSocketClient client, MarcacaoMessageHandler handler) {
        handler.onMarcacao(client, this);
    }

    @Override
    public WebSocketMessageType<MarcacaoMessage> getType() {
        return TYPE;
    }

    public interface MarcacaoMessageHandler extends WebSocketMessageHandler {
        void onMarcacao(WebSocketClient client, MarcacaoMessage message);
    }
}

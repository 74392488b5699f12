/*
 * Carries a funcionario and a funcao as a WebSocket message. Its dispatch routes the message to
 * the onCancelaMarcacao callback of a CancelamentoMarcacaoMessageHandler. The static TYPE pairs
 * the key "cancelaMarcacao" with this class, and getType hands back that one shared instance.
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
public class CancelamentoMarcacaoMessage extends WebSocketMessage<CancelamentoMarcacaoMessage, CancelamentoMarcacaoMessage.CancelamentoMarcacaoMessageHandler> {
    public static final WebSocketMessageType<CancelamentoMarcacaoMessage> TYPE = new WebSocketMessageType<>("cancelaMarcacao", CancelamentoMarcacaoMessage.class);

    private FuncionarioDto funcionario;
    private FuncaoDto funcao;

    @Override
    public void dispatch(WebSocketClient client, CancelamentoMarcacaoMessageHandler handler) {
        handler.onCancelaMarcacao(client, this);
    }

    @Override
    public WebSocketMessageType<CancelamentoMarcacaoMessage> getType() {
        return TYPE;
    }

    public interface CancelamentoMarcacaoMessageHandler extends WebSocketMessageHandler {
        void onCancelaMarcacao(WebSocketClient client, CancelamentoMarcacaoMessage message);
    }
}

/*
 * Builds an alert message about a funcionario with three flags, semPermissao, cancelado and
 * falhaRegistro, and dispatches it to onAlertaFuncionarioSemPermissao. Its TYPE key
 * "alertaFuncionarioSemPermissao" differs from the class name, so a search by key must use that
 * string.
 */
package com.fenvanix.pontual.agent.ponto.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;
import com.fenvanix.pontual.webapi.FuncionarioDto;

import lombok.Getter;

@Getter
public class FuncionarioSemPermissaoMessage extends WebSocketMessage<FuncionarioSemPermissaoMessage, FuncionarioSemPermissaoMessage.FuncionarioSemPermissaoMessageHandler> {
    public static final WebSocketMessageType<FuncionarioSemPermissaoMessage> TYPE = new WebSocketMessageType<>("alertaFuncionarioSemPermissao", FuncionarioSemPermissaoMessage.class);

    /**
     * No constructor or setter here assigns these fields, so funcionario is null and all three
     * flags false unless they are filled from outside; nothing stops more than one flag from being
     * true.
     */
    private FuncionarioDto funcionario;
    private boolean semPermissao;
    private boolean cancelado;
    private boolean falhaRegistro;

    @Override
    public void dispatch(WebSocketClient client, FuncionarioSemPermissaoMessageHandler handler) {
        handler.onAlertaFuncionarioSemPermissao(client, this);
    }

    @Override
    public WebSocketMessageType<FuncionarioSemPermissaoMessage> getType() {
        return TYPE;
    }

    public interface FuncionarioSemPermissaoMessageHandler extends WebSocketMessageHandler {
        void onAlertaFuncionarioSemPermissao(WebSocketClient client, FuncionarioSemPermissaoMessage message);
    }
}

/*
 * Reports one or more identified funcionarios together with the last marcacao's date-time text and
 * a biometrica flag. Dispatch hands the message to onFuncionarioIdentified on the matching
 * handler. It can be built empty, leaving every field at its default, or filled through the
 * three-argument constructor; TYPE ties the key "funcionarioIdentified" to the class.
 */
package com.fenvanix.pontual.agent.ponto.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;
import com.fenvanix.pontual.webapi.FuncionarioDto;

import java.util.List;

import lombok.Getter;

public class FuncionarioIdentifiedMessage extends WebSocketMessage<FuncionarioIdentifiedMessage, FuncionarioIdentifiedMessage.FuncionarioIdentifiedMessageHandler> {
    public static final WebSocketMessageType<FuncionarioIdentifiedMessage> TYPE = new WebSocketMessageType<>("funcionarioIdentified", FuncionarioIdentifiedMessage.class);

    @Getter
    private List<FuncionarioDto> funcionarios;
    @Getter
    private String dataHoraUltimaMarcacao;
    @Getter
    private boolean biometrica;

    /**
     * Leaves funcionarios and dataHoraUltimaMarcacao null and biometrica false, and nothing in
     * this class fills them afterwards.
     */
    public FuncionarioIdentifiedMessage() {
    }

    public FuncionarioIdentifiedMessage(List<FuncionarioDto> funcionarios, String dataHoraUltimaMarcacao, boolean biometrica) {
        // The list is stored by reference, so later changes the caller makes through that list
        // show up in getFuncionarios.
        this.funcionarios = funcionarios;
        this.dataHoraUltimaMarcacao = dataHoraUltimaMarcacao;
        this.biometrica = biometrica;
    }

    @Override
    public void dispatch(WebSocketClient client, FuncionarioIdentifiedMessageHandler handler) {
        handler.onFuncionarioIdentified(client, this);
    }

    @Override
    public WebSocketMessageType<FuncionarioIdentifiedMessage> getType() {
        return TYPE;
    }

    public interface FuncionarioIdentifiedMessageHandler extends WebSocketMessageHandler {
        void onFuncionarioIdentified(WebSocketClient client, FuncionarioIdentifiedMessage message);
    }
}

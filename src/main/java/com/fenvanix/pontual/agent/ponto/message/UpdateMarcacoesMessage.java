/*
 * Defines the websocket message that reports ponto markings: a count of unsynced markings and a
 * list of groups, each holding a data string and the markings under it. Each MarcacaoInfo holds a
 * hora, a card number and a function number. Dispatch hands the message to the nested handler's
 * onUpdateMarcacoes, and DEFAULT supplies one shared empty instance.
 */
package com.fenvanix.pontual.agent.ponto.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

import java.util.Collections;
import java.util.List;

public class UpdateMarcacoesMessage extends WebSocketMessage<UpdateMarcacoesMessage, UpdateMarcacoesMessage.UpdateMarcacoesMessageHandler> {

    /**
     * A shared instance with a count of zero and the immutable empty list, so any attempt to add
     * to its getGruposMarcacoes list throws UnsupportedOperationException.
     */
    public static final UpdateMarcacoesMessage DEFAULT = new UpdateMarcacoesMessage(0L, Collections.emptyList());

    public static final WebSocketMessageType<UpdateMarcacoesMessage> TYPE = new WebSocketMessageType<>("updateMarcacoes", UpdateMarcacoesMessage.class);

    private Long unsyncCount;

    /**
     * Null when the no-arg constructor is used, unless the field is filled in afterwards.
     */
    private List<GrupoMarcacaoInfo> gruposMarcacoes;

    public UpdateMarcacoesMessage() {
    }

    /**
     * Stores the caller's list reference without copying it, so later changes to that list show
     * through getGruposMarcacoes.
     */
    public UpdateMarcacoesMessage(Long unsyncCount, List<GrupoMarcacaoInfo> gruposMarcacoes) {
        this.unsyncCount = unsyncCount;
        this.gruposMarcacoes = gruposMarcacoes;
    }

    public Long getUnsyncCount() {
        return unsyncCount;
    }

    public List<GrupoMarcacaoInfo> getGruposMarcacoes() {
        return gruposMarcacoes;
    }

    @Override
    public void dispatch(WebSocketClient client, UpdateMarcacoesMessageHandler handler) {
        handler.onUpdateMarcacoes(client, this);
    }

    @Override
    public WebSocketMessageType<UpdateMarcacoesMessage> getType() {
        return TYPE;
    }

    public static class GrupoMarcacaoInfo {

        private String data;

        /**
         * Held by reference, like gruposMarcacoes, so getMarcacoes returns the stored list itself
         * and not a copy.
         */
        private List<MarcacaoInfo> marcacoes;

        public GrupoMarcacaoInfo() {
        }

        public GrupoMarcacaoInfo(String data, List<MarcacaoInfo> marcacoes) {
            this.data = data;
            this.marcacoes = marcacoes;
        }

        public String getData() {
            return data;
        }

        public List<MarcacaoInfo> getMarcacoes() {
            return marcacoes;
        }

    }

    public static class MarcacaoInfo {

        private String hora;

        private String numeroCartaoPonto;

        private String numeroFuncao;

        public MarcacaoInfo() {
        }

        public MarcacaoInfo(String hora, String numeroCartaoPonto, String numeroFuncao) {
            this.hora = hora;
            this.numeroCartaoPonto = numeroCartaoPonto;
            this.numeroFuncao = numeroFuncao;
        }

        public String getHora() {
            return hora;
        }

        public String getNumeroCartaoPonto() {
            return numeroCartaoPonto;
        }

        public String getNumeroFuncao() {
            return numeroFuncao;
        }

    }

    public interface UpdateMarcacoesMessageHandler extends WebSocketMessageHandler {

        void onUpdateMarcacoes(WebSocketClient client, UpdateMarcacoesMessage message);
    }

}

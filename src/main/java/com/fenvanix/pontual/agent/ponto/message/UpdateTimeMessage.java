/*
 * Defines the websocket message carrying a date, an hour and a minute as strings, delivered on
 * dispatch to the nested handler's onUpdateTime. It overrides equals and hashCode over those three
 * fields, so two messages with the same values compare equal, and DEFAULT provides a shared
 * instance whose fields are empty strings.
 */
package com.fenvanix.pontual.agent.ponto.message;

import com.fenvanix.pontual.agent.websocket.WebSocketClient;
import com.fenvanix.pontual.agent.websocket.WebSocketMessage;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageHandler;
import com.fenvanix.pontual.agent.websocket.WebSocketMessageType;

import java.util.Objects;

public class UpdateTimeMessage extends WebSocketMessage<UpdateTimeMessage, UpdateTimeMessage.UpdateTimeMessageHandler> {

    /**
     * Built with empty strings rather than nulls, so it does not equal an instance from the no-arg
     * constructor, whose fields are all null.
     */
    public static final UpdateTimeMessage DEFAULT = new UpdateTimeMessage("", "", "");

    public static final WebSocketMessageType<UpdateTimeMessage> TYPE = new WebSocketMessageType<>("updateTime", UpdateTimeMessage.class);

    private String data;

    private String hora;

    private String minuto;

    public UpdateTimeMessage() {
    }

    public UpdateTimeMessage(String data, String hora, String minuto) {
        this.data = data;
        this.hora = hora;
        this.minuto = minuto;
    }

    public String getData() {
        return data;
    }

    public String getHora() {
        return hora;
    }

    public String getMinuto() {
        return minuto;
    }

    @Override
    public int hashCode() {
        // Starts at 3 and multiplies by 59 before adding each field, with a null field adding 0;
        // for all-null fields that gives 3*59=177, then 177*59=10443, then 10443*59=616137.
        int hash = 3;
        hash = 59 * hash + Objects.hashCode(this.data);
        hash = 59 * hash + Objects.hashCode(this.hora);
        hash = 59 * hash + Objects.hashCode(this.minuto);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // The exact class check means an instance of a subclass never equals this one, even when
        // all three fields match.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final UpdateTimeMessage other = (UpdateTimeMessage) obj;
        // Objects.equals treats two nulls as equal, so two instances built with the no-arg
        // constructor compare equal.
        return Objects.equals(this.data, other.data)
                && Objects.equals(this.hora, other.hora)
                && Objects.equals(this.minuto, other.minuto);
    }

    @Override
    public void dispatch(WebSocketClient client, UpdateTimeMessageHandler handler) {
        handler.onUpdateTime(client, this);
    }

    @Override
    public WebSocketMessageType<UpdateTimeMessage> getType() {
        return TYPE;
    }

    public interface UpdateTimeMessageHandler extends WebSocketMessageHandler {

        void onUpdateTime(WebSocketClient client, UpdateTimeMessage message);
    }

}

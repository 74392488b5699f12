/*
 * Maps the wire value sent in a handshake to a protocol kind; each constant builds a fresh
 * Protocol of its kind through newInstance.
 */
package com.fenvanix.pontual.agent;

import com.fenvanix.pontual.agent.cadastro.CadastroProtocol;
import com.fenvanix.pontual.agent.ponto.PontoProtocol;

/**
 * Tipos de protocolo utilizados na comunicação websocket entre o agente e a
 * webapi
 *
 */
public enum ProtocolType {
    PONTO("ponto") {
        @Override
        public Protocol newInstance() {
            return new PontoProtocol();
        }
    },
    CADASTRO("cadastro") {
        @Override
        public Protocol newInstance() {
            return new CadastroProtocol();
        }
    };

    private final String value;

    private ProtocolType(String value) {
        this.value = value;
    }

    public abstract Protocol newInstance();

    /**
     * Case-sensitive linear match. Inputs such as "Ponto" or null return null rather than
     * throwing, and onHandshake treats that as an invalid client type.
     */
    public static ProtocolType fromValue(String value) {
        for (ProtocolType type : ProtocolType.values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }

        return null;
    }
}

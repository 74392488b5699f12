/*
 * Checks the handshake on the agent's websocket, with one agent started for the whole class. A
 * single ponto page is accepted and opens the login. A second ponto page, a cadastro page or an
 * unknown client type is refused with a reason.
 */
package com.fenvanix.pontual.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import org.junit.ClassRule;
import org.junit.Test;

public class HandshakeTest {

    @ClassRule
    public static AgentHome home = new AgentHome(true);

    @Test
    public void pontoAbreOLoginComOBancoLocalERecusaOutroCliente() throws Exception {
        try (PageClient page = PageClient.handshake("ponto")) {
            assertEquals("handshakeSuccess", page.next());
            assertEquals("openLogin", page.next());
            // The local H2 database file exists in the home once the ponto page is open.
            assertTrue(Files.exists(home.getPath().resolve("database/pontual-agent.h2.db")));

            // Opened while the first page is still connected, so the refusal comes from that open
            // clock.
            try (PageClient second = PageClient.handshake("ponto")) {
                assertEquals("Já existe um relógio de marcações aberto",
                    second.await("handshakeFailed").get("reason").getAsString());
            }
            try (PageClient cadastro = PageClient.handshake("cadastro")) {
                assertEquals("Para que seja possível utilizar o \"Cadastro de Biometrias\" é necessário finalizar o relógio de marcações",
                    cadastro.await("handshakeFailed").get("reason").getAsString());
            }
        }
    }

    @Test
    public void tipoDeProtocoloDesconhecidoERecusado() throws Exception {
        try (PageClient page = PageClient.handshake("relogio")) {
            assertEquals("Tipo de cliente inválido", page.await("handshakeFailed").get("reason").getAsString());
        }
    }
}

/*
 * Drives fingerprint enrolment through the agent's cadastro websocket, where the reader takes its
 * image from the file in the home that putFinger replaces and liftFinger deletes. One agent runs
 * for the whole class. Each test opens a device by its code, then enrols, verifies, identifies or
 * removes a finger and waits for the matching answer frame.
 */
package com.fenvanix.pontual.agent.cadastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvanix.pontual.agent.AgentHome;
import com.fenvanix.pontual.agent.PageClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Enrolment through the SecuGen stand-in, whose reader is the image file of the agent's home.
 */
public class CadastroProtocolTest {

    @ClassRule
    public static AgentHome home = new AgentHome(true);

    @Test
    public void cadastraVerificaIdentificaERemoveUmaDigital() throws Exception {
        home.putFinger("dedo-a.raw");
        try (PageClient page = openDevice(3)) {
            page.await("deviceOpened");

            // Starts from an empty template string and enrols finger 1.
            page.send("enroll", "{\"codigoDedo\":1,\"trilhaBiometrica\":\"\"}");
            JsonObject enrolled = page.await("enrollSuccess", 15);
            // The returned image must begin with /9j/.
            assertTrue(enrolled.get("imagem").getAsString().startsWith("/9j/"));
            // The returned template is a string; it is quoted here so it can be pasted as a JSON
            // value into the later frames.
            String trilha = json(enrolled.get("trilhaBiometrica").getAsString());

            page.send("enroll", "{\"codigoDedo\":1,\"verificacao\":true,\"trilhaBiometrica\":" + trilha + "}");
            assertTrue(page.await("enrollVerifySuccess", 15).get("matches").getAsBoolean());
            page.send("fingersRegistered", "{\"trilhaBiometrica\":" + trilha + "}");
            assertEquals("[1]", page.await("fingersRegisteredResult").get("dedos").toString());
            page.send("identify", "{\"pessoa\":{\"idPessoa\":7,\"trilhaBiometrica\":" + trilha + "}}");
            assertEquals(7, page.await("identified", 15).getAsJsonObject("pessoa").get("idPessoa").getAsInt());

            // A different finger on the reader must no longer match the first finger's template,
            // for verification or for identification.
            home.putFinger("dedo-b.raw");
            page.send("enroll", "{\"codigoDedo\":1,\"verificacao\":true,\"trilhaBiometrica\":" + trilha + "}");
            assertFalse(page.await("enrollVerifySuccess", 15).get("matches").getAsBoolean());
            page.send("identify", "{\"pessoa\":{\"idPessoa\":7,\"trilhaBiometrica\":" + trilha + "}}");
            page.await("notIdentified", 15);

            page.send("removeFinger", "{\"codigoDedo\":1,\"trilhaBiometrica\":" + trilha + "}");
            // Removing the only finger leaves an empty template.
            assertEquals("", page.await("fingerRemoved").get("trilhaBiometrica").getAsString());
        }
    }

    @Test
    public void capturaSemDedoNoLeitorTerminaEmEnrollError() throws Exception {
        home.liftFinger();
        try (PageClient page = openDevice(3)) {
            page.await("deviceOpened");
            page.send("enroll", "{\"codigoDedo\":1,\"trilhaBiometrica\":\"\"}");
            // With no image on the reader, capture must end in enrollError within twenty seconds.
            page.await("enrollError", 20);
        }
    }

    @Test
    public void leitorNitgenSemDispositivoConectadoTerminaEmDeviceError() throws Exception {
        // Device code 1 has no device connected here, so opening it fails.
        try (PageClient page = openDevice(1)) {
            page.await("deviceError");
        }
    }

    private static PageClient openDevice(int codigo) throws Exception {
        PageClient page = PageClient.handshake("cadastro");
        page.await("handshakeSuccess");
        // Every device is opened with a maximum of two fingers, security level 5 and image quality
        // 2.
        page.send("openDevice", "{\"codigo\":" + codigo + ",\"quantidadeMaximaDigitais\":2,\"nivelSeguranca\":5,\"qualidadeImagem\":2}");
        return page;
    }

    private static String json(String text) {
        // JsonPrimitive quotes and escapes the text, turning it into a JSON string literal.
        return new JsonPrimitive(text).toString();
    }
}

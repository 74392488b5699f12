/*
 * Opens clocks of entity 10 through the ponto websocket against a local Pontual API serving
 * stubs/pontual-api.json, and puts finger images on the reader to check identification, card
 * confirmation and marking. The agent runs once for the whole class, while the API restarts with a
 * fresh copy of the data for each test. Every test reaches its clock with abreRelogio and leaves
 * with sair, so the next test begins again at the login.
 */
package com.fenvanix.pontual.agent.ponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvanix.pontual.agent.AgentHome;
import com.fenvanix.pontual.agent.PageClient;
import com.fenvanix.pontual.agent.PontualApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;

/**
 * The biometric time clocks of stubs/pontual-api.json, with the SecuGen stand-in's reader: Ana
 * (card 1001) enrolled dedo-a, Bruno (1002) dedo-b; dedo-c is nobody's.
 */
public class BiometriaPontoTest {

    /**
     * The entity frame sent by selectEntidade in every test: id, user, access token and hash.
     */
    private static final String ENTIDADE = "{\"id\":10,\"userAccess\":\"admin\",\"accessToken\":\"token-portaria\",\"hash\":\"h1\"}";

    @ClassRule
    public static AgentHome home = new AgentHome(true);

    /**
     * A per-test rule, so edits made with api.edit do not carry over to the next test.
     */
    @Rule
    public PontualApi api = new PontualApi();

    @Test
    public void relogioBiometricoIdentificaPelaDigitalEMarcaComoBiometrica() throws Exception {
        try (PageClient page = abreRelogio(4)) {
            // The finger goes on the reader after the clock is open; an info frame arrives before
            // the identification result.
            home.putFinger("dedo-a.raw");
            assertEquals("Identificando...", page.await("info", 15).get("message").getAsString());
            JsonObject identified = page.await("funcionarioIdentified", 15);
            home.liftFinger();
            assertTrue(identified.get("biometrica").getAsBoolean());
            assertEquals("Ana Souza", identified.getAsJsonArray("funcionarios").get(0).getAsJsonObject().get("nome").getAsString());

            home.putFinger("dedo-c.raw");
            JsonObject notIdentified = page.await("funcionarioNotIdentified", 15);
            home.liftFinger();
            // A finger nobody enrolled is reported with the key biometria set to true, a different
            // key from the biometrica of the identified frame.
            assertTrue(notIdentified.get("biometria").getAsBoolean());

            page.send("marcacao", "{\"funcionario\":{\"idDatabase\":1,\"idEntidade\":10,\"idMatricula\":101,\"numeroCartaoPonto\":\"1001\"},"
                + "\"funcao\":{\"idDatabase\":1,\"idEntidade\":10,\"idRelogio\":4,\"idFuncao\":1},\"biometrica\":true}");
            page.await("marcacaoSuccess");
            // Forcing a sync sends the stored marking to the API, where the latest marking must
            // carry biometrica true.
            page.send("forceSyncronization", "{}");
            page.await("success");
            JsonArray marcacoes = api.getServer().getMarcacoes();
            assertTrue(marcacoes.get(marcacoes.size() - 1).getAsJsonObject().get("biometrica").getAsBoolean());
            sair(page);
        }
    }

    @Test
    public void sincronizacaoDeFuncionariosRecarregaAsDigitaisNoLeitor() throws Exception {
        try (PageClient page = abreRelogio(4)) {
            // Moves the second employee's template to the fourth, so after the sync the finger
            // dedo-b must identify the fourth employee instead.
            api.edit(data -> {
                JsonArray funcionarios = data.getAsJsonArray("funcionarios");
                JsonObject bruno = funcionarios.get(1).getAsJsonObject();
                funcionarios.get(3).getAsJsonObject().add("trilhaBiometrica", bruno.remove("trilhaBiometrica"));
            });
            page.send("forceSyncronization", "{}");
            page.await("success");
            // o leitor recebe as pessoas recarregadas na sua próxima volta de identificação
            Thread.sleep(1500);

            home.putFinger("dedo-b.raw");
            JsonObject identified = page.await("funcionarioIdentified", 15);
            home.liftFinger();
            assertEquals("Diego Alves", identified.getAsJsonArray("funcionarios").get(0).getAsJsonObject().get("nome").getAsString());
            sair(page);
        }
    }

    @Test
    public void relogioCartaoPontoBiometricoConfirmaOCartaoPelaDigital() throws Exception {
        try (PageClient page = abreRelogio(5)) {
            page.send("searchFuncionario", "{\"numeroCartaoPonto\":\"1004\"}");
            // Card 1004 belongs to someone with no enrolled finger, so the card alone is refused.
            assertTrue(page.await("funcionarioNotIdentified").get("semDigitalCadastrada").getAsBoolean());

            page.send("searchFuncionario", "{\"numeroCartaoPonto\":\"1003\"}");
            JsonObject listaBranca = page.await("funcionarioIdentified");
            // Card 1003 is identified from the card alone, with biometrica false.
            assertFalse(listaBranca.get("biometrica").getAsBoolean());
            assertEquals("Carla Dias", listaBranca.getAsJsonArray("funcionarios").get(0).getAsJsonObject().get("nome").getAsString());

            // The finger is placed before the card search, so the capture that confirms the card,
            // announced by the info frame, finds it.
            home.putFinger("dedo-a.raw");
            page.send("searchFuncionario", "{\"numeroCartaoPonto\":\"1001\"}");
            assertTrue(page.await("info").get("message").getAsString().startsWith("Cartão ponto identificado."));
            JsonObject identified = page.await("funcionarioIdentified", 15);
            home.liftFinger();
            assertTrue(identified.get("biometrica").getAsBoolean());
            assertEquals("Ana Souza", identified.getAsJsonArray("funcionarios").get(0).getAsJsonObject().get("nome").getAsString());
            sair(page);
        }
    }

    @Test
    public void relogioBiometricoSemLeitorConectadoAvisaDeviceErrorAoAbrirEAoReabrir() throws Exception {
        try (PageClient page = abreRelogio(6)) {
            // Clock 6 has no reader connected, so the error comes on opening and again on a later
            // openDevice.
            page.await("deviceError");
            page.send("openDevice", "{}");
            page.await("deviceError");
            sair(page);
        }
    }

    /**
     * Reaches the clock in three steps, each waiting for the agent's answer before sending the
     * next frame: handshake, entity, clock.
     */
    private static PageClient abreRelogio(int idRelogio) throws Exception {
        PageClient page = PageClient.handshake("ponto");
        page.send("selectEntidade", ENTIDADE);
        page.await("openRelogionSelection");
        page.send("selectRelogio", "{\"relogio\":{\"idDatabase\":1,\"idEntidade\":10,\"idRelogio\":" + idRelogio + "},\"autoOpenEnabled\":false}");
        page.await("openRelogio");
        return page;
    }

    private static void sair(PageClient page) throws Exception {
        // Logging out returns the shared agent to the login for the next test of the class.
        page.send("logout", "{}");
        page.await("openLogin");
    }
}

/*
 * Drives the "ponto" page protocol end to end. Each test opens a PageClient handshake, sends named
 * messages with JSON bodies and waits for named replies, while PontualApi answers the agent's
 * requests and records what the agent sends. One AgentHome and its database serve the whole class,
 * so marcações and relógio settings written by one test stay for later ones. The helpers build the
 * JSON bodies and the select-entidade then select-relógio sequence that most tests repeat.
 */
package com.fenvanix.pontual.agent.ponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fenvanix.pontual.agent.AgentHome;
import com.fenvanix.pontual.agent.PageClient;
import com.fenvanix.pontual.agent.PontualAgent;
import com.fenvanix.pontual.agent.PontualApi;
import com.fenvanix.pontual.agent.ponto.repository.MarcacaoRepository;
import com.fenvanix.pontual.webapi.MarcacaoDto;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;

/**
 * The time clock by card number: the agent started as Bootstrap starts it, the page on the
 * websocket and the Pontual API stand-in serving a copy of stubs/pontual-api.json.
 */
public class PontoProtocolTest {

    /**
     * The accessToken and hash must be the ones the API accepts. The first test shows that another
     * accessToken gets tokenExpirado back.
     */
    private static final String ENTIDADE = "{\"id\":10,\"userAccess\":\"admin\",\"accessToken\":\"token-portaria\",\"hash\":\"h1\"}";
    /**
     * Função 1 of relógio 1, sent as the função of each marcação and cancellation.
     */
    private static final String ENTRADA = "{\"idDatabase\":1,\"idEntidade\":10,\"idRelogio\":1,\"idFuncao\":1,\"classificacao\":\"E\"}";

    /**
     * A class rule, so one home and one running agent outlive every test. JUnit 4 does not fix the
     * order of the tests, so no test may need another's leftovers.
     */
    @ClassRule
    public static AgentHome home = new AgentHome(true);

    /**
     * An instance rule, so each test gets its own PontualApi and changes made with api.edit end
     * with that test.
     */
    @Rule
    public PontualApi api = new PontualApi();

    @Test
    public void loginListaOsRelogiosDaEntidadeOuAvisaTokenExpirado() throws Exception {
        try (PageClient page = PageClient.handshake("ponto")) {
            page.await("openLogin");
            page.send("login", "{\"usuario\":\"admin\",\"senha\":\"secreta\"}");
            page.await("openEntidadeSelection");

            // A wrong token is answered with tokenExpirado, tagged with the name of the request
            // that hit it.
            page.send("selectEntidade", "{\"userAccess\":\"admin\",\"accessToken\":\"outro\",\"hash\":\"h1\"}");
            assertEquals("selectEntidade", page.await("tokenExpirado").get("identifier").getAsString());

            page.send("selectEntidade", ENTIDADE);
            JsonObject selection = page.await("openRelogionSelection");
            assertEquals("h1", selection.get("entidadeHash").getAsString());
            // Compared as one JSON string, so the order of the relógios the API returns matters.
            assertEquals("[\"Portaria\",\"Almoxarifado\",\"Filial\",\"Recepção\",\"Garagem\",\"Arquivo\"]", descricoes(selection.getAsJsonArray("relogios")));
        }
    }

    @Test
    public void abreORelogioComAsMarcacoesPorDiaEIdentificaPeloCartao() throws Exception {
        try (PageClient page = PageClient.handshake("ponto")) {
            page.await("openLogin");
            long agora = System.currentTimeMillis();
            MarcacaoRepository marcacoes = new MarcacaoRepository();
            // Stored straight into the shared database, one a day ago and one now. The page must
            // show them in a "Hoje" group and in a group dated the day before, both computed in
            // America/Sao_Paulo.
            marcacoes.put(marcacao(101, "1001", agora - TimeUnit.DAYS.toMillis(1)));
            marcacoes.put(marcacao(101, "1001", agora));

            JsonObject relogio = abreRelogio(page, 1, false);
            assertEquals("Portaria", relogio.get("descricao").getAsString());
            JsonArray grupos = page.await("updateMarcacoes").getAsJsonArray("gruposMarcacoes");
            DateTimeZone saoPaulo = DateTimeZone.forID("America/Sao_Paulo");
            assertEquals("Hoje", grupos.get(0).getAsJsonObject().get("data").getAsString());
            assertEquals(DateTimeFormat.forPattern("dd/MM/yyyy").print(new DateTime(agora, saoPaulo).minusDays(1)),
                grupos.get(1).getAsJsonObject().get("data").getAsString());
            // The whole serialized marcação is compared as text, so any added field or change of
            // field order breaks this line.
            assertEquals("{\"hora\":\"" + DateTimeFormat.forPattern("HH:mm").print(new DateTime(agora, saoPaulo))
                    + "\",\"numeroCartaoPonto\":\"1001\",\"numeroFuncao\":\"2\"}",
                grupos.get(0).getAsJsonObject().getAsJsonArray("marcacoes").get(0).toString());
            String hora = page.await("updateTime").get("hora").getAsString();
            // The hour can turn between agora and the updateTime reply, so both hours are
            // accepted. Example: agora at 09:59:59.9 and the reply at 10:00:00 gives "10", which
            // matches the second value.
            assertTrue(hora, Arrays.asList(horaEmSaoPaulo(agora), horaEmSaoPaulo(System.currentTimeMillis())).contains(hora));

            page.send("searchFuncionario", "{\"numeroCartaoPonto\":\"1001\"}");
            JsonObject funcionario = page.await("funcionarioIdentified").getAsJsonArray("funcionarios").get(0).getAsJsonObject();
            assertEquals("Ana Souza", funcionario.get("nome").getAsString());
            page.send("searchFuncionario", "{\"numeroCartaoPonto\":\"9999\"}");
            page.await("funcionarioNotIdentified");
            sair(page);
        }
    }

    @Test
    public void marcacaoEGravadaEEnviadaAoServidorEmAteUmMinuto() throws Exception {
        try (PageClient page = PageClient.handshake("ponto")) {
            abreRelogio(page, 1, false);
            page.send("marcacao", "{\"funcionario\":" + funcionario(101, "1001") + ",\"funcao\":" + ENTRADA + "}");
            assertEquals(101, page.await("marcacaoSuccess").getAsJsonObject("funcionario").get("idMatricula").getAsInt());
            // An unsyncCount of 1 within 10 s shows the marcação was stored but not yet sent.
            awaitUnsync(page, 1, 10);

            // Up to 70 s for the scheduled sync to send it and bring the count to 0. The newest
            // marcação the API received must then be this one.
            awaitUnsync(page, 0, 70);
            JsonObject recebida = ultima(api.getServer().getMarcacoes());
            assertEquals(101, recebida.get("idMatricula").getAsInt());
            assertEquals(1, recebida.get("idFuncao").getAsInt());
            sair(page);
        }
    }

    @Test
    public void marcacaoRecusadaSemRelogioAbertoPelaListaDeRestricaoOuPeloCartaoDeOutraMatricula() throws Exception {
        try (PageClient page = PageClient.handshake("ponto")) {
            page.await("openLogin");
            // Without an open relógio the marcação is refused before any check on the funcionário.
            page.send("marcacao", "{\"funcionario\":" + funcionario(101, "1001") + ",\"funcao\":" + ENTRADA + "}");
            assertEquals("Nenhum relógio está aberto", page.await("error").get("message").getAsString());
            abreRelogio(page, 1, false);
            // Matrícula 103 is the one on relógio 1's restriction list in the API data.
            page.send("marcacao", "{\"funcionario\":" + funcionario(103, "1003") + ",\"funcao\":" + ENTRADA + "}");
            assertTrue(page.await("error").get("message").getAsString().startsWith("A matrícula de funcionário informada não tem permissão"));
            // Card 1002 sent with matrícula 101, whose card is 1001.
            page.send("marcacao", "{\"funcionario\":" + funcionario(101, "1002") + ",\"funcao\":" + ENTRADA + "}");
            assertEquals("O código da cartão ponto informado não corresponde com o código dessa matrícula, tente novamente!",
                page.await("error").get("message").getAsString());
            sair(page);
        }
    }

    @Test
    public void sincronizacaoForcadaEnviaAMaquinaERemoveOFuncionarioExcluido() throws Exception {
        try (PageClient page = PageClient.handshake("ponto")) {
            abreRelogio(page, 1, false);
            // Drops the second funcionário from the API data. After the forced sync, card 1002 is
            // no longer found, so the sync must remove local funcionários the API no longer
            // returns.
            api.edit(data -> data.getAsJsonArray("funcionarios").remove(1));
            page.send("forceSyncronization", "{}");
            assertEquals("Dados sincronizados com sucesso", page.await("success").get("message").getAsString());
            assertNotNull(api.getServer().getInformacoes(1));

            page.send("searchFuncionario", "{\"numeroCartaoPonto\":\"1002\"}");
            page.await("funcionarioNotIdentified");
            sair(page);
        }
    }

    @Test
    public void tokenRenovadoPelaPaginaValeParaAsProximasRequisicoes() throws Exception {
        try (PageClient page = PageClient.handshake("ponto")) {
            abreRelogio(page, 1, false);
            // With this list in the API data the current token is answered as expired, so the
            // forced sync yields tokenExpirado.
            api.edit(data -> data.add("tokens", JsonParser.parseString("[\"token-renovado\"]")));
            page.send("forceSyncronization", "{}");
            // Scheduled syncs also send tokenExpirado, so replies are skipped until one is tagged
            // forceSyncronization.
            while (!"forceSyncronization".equals(page.await("tokenExpirado").get("identifier").getAsString())) {
                // as sincronizações agendadas também avisam
            }

            // The agent must use the token sent by the page for later requests, which the
            // successful sync below shows.
            page.send("tokenRenovado", "{\"token\":\"token-renovado\"}");
            page.send("forceSyncronization", "{}");
            page.await("success");
            sair(page);
        }
    }

    @Test
    public void cancelamentoDeMarcacaoFicaNoLog() throws Exception {
        BlockingQueue<String> log = new LinkedBlockingQueue<>();
        // Collects the rendered text of every PontoProtocol log event, so the test can wait for
        // the cancellation line.
        AppenderSkeleton appender = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                log.add(event.getRenderedMessage());
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        };
        // Added before the page opens and removed in the finally block, so the appender never
        // stays on the shared logger for other tests.
        Logger.getLogger(PontoProtocol.class).addAppender(appender);
        try (PageClient page = PageClient.handshake("ponto")) {
            abreRelogio(page, 1, false);
            page.send("cancelaMarcacao", "{\"funcionario\":" + funcionario(101, "1001") + ",\"funcao\":" + ENTRADA + "}");
            String line;
            // Each poll waits up to 10 s. The loop ends on a line ending in "cancelada", or on
            // null when nothing more is logged, which assertNotNull then rejects.
            while ((line = log.poll(10, TimeUnit.SECONDS)) != null && !line.endsWith("cancelada")) {
                // outras linhas do protocolo
            }
            assertNotNull(line);
            assertTrue(line, line.contains("da matrícula 101 com o cartão ponto 1001 da entidade 10 para a função 1"));
            sair(page);
        } finally {
            Logger.getLogger(PontoProtocol.class).removeAppender(appender);
        }
    }

    @Test
    public void relogioSemFuncoesOuSemFuncionariosNaoAbre() throws Exception {
        try (PageClient page = PageClient.handshake("ponto")) {
            page.await("openLogin");
            page.send("selectEntidade", ENTIDADE);
            page.await("openRelogionSelection");
            // Relógio 2 has no funções and relógio 3 no funcionários in the API data, and each
            // gets its own reply instead of openRelogio.
            page.send("selectRelogio", "{\"relogio\":{\"idRelogio\":2},\"autoOpenEnabled\":false}");
            page.await("relogioSemFuncoes");
            page.send("selectRelogio", "{\"relogio\":{\"idRelogio\":3},\"autoOpenEnabled\":false}");
            page.await("relogioSemFuncionarios");
        }
    }

    @Test
    public void relogioDesconhecidoPelaApiTerminaEmErroComAMensagemDaApi() throws Exception {
        try (PageClient page = PageClient.handshake("ponto")) {
            page.await("openLogin");
            page.send("selectEntidade", ENTIDADE);
            page.await("openRelogionSelection");
            page.send("selectRelogio", "{\"relogio\":{\"idDatabase\":1,\"idEntidade\":10,\"idRelogio\":99},\"autoOpenEnabled\":false}");
            // Relógio 99 is unknown to the API, and its not-found message reaches the page
            // unchanged.
            assertEquals("Recurso não encontrado: /admin/relogios/99", page.await("error").get("message").getAsString());
        }
    }

    @Test
    public void relogioComAberturaAutomaticaReabreDepoisDoReinicioAteOLogout() throws Exception {
        try (PageClient page = PageClient.handshake("ponto")) {
            // Opened with autoOpenEnabled true, and the page is closed without a logout so the
            // setting stays.
            abreRelogio(page, 1, true);
        }
        // Restarts the agent on the same home. The new page must receive openRelogio without any
        // login, and the API token must still work.
        PontualAgent.getInstance().shutdown();
        PontualAgent.getInstance().initialize();

        try (PageClient page = PageClient.handshake("ponto")) {
            assertEquals("Portaria", page.await("openRelogio").getAsJsonObject("relogio").get("descricao").getAsString());
            page.send("forceSyncronization", "{}");
            page.await("success");
            sair(page);
        }
    }

    @Test
    public void agenteAbaixoDaVersaoMinimaDoServidorRecebeUpdateAvailable() throws Exception {
        // A minimum version no running agent reaches, so the first request answered by the API
        // brings updateAvailable.
        api.edit(data -> data.addProperty("versaoMinima", "2099.1.0"));
        try (PageClient page = PageClient.handshake("ponto")) {
            page.await("openLogin");
            page.send("selectEntidade", ENTIDADE);
            // fromUserInteraction is true because the check follows the page's own selectEntidade.
            assertTrue(page.await("updateAvailable").get("fromUserInteraction").getAsBoolean());
        }
    }

    /**
     * Selects ENTIDADE, then the given relógio of database 1 and entidade 10, and returns the
     * relogio object from the openRelogio reply.
     */
    private static JsonObject abreRelogio(PageClient page, int idRelogio, boolean autoOpen) throws Exception {
        page.send("selectEntidade", ENTIDADE);
        page.await("openRelogionSelection");
        page.send("selectRelogio", "{\"relogio\":{\"idDatabase\":1,\"idEntidade\":10,\"idRelogio\":" + idRelogio
            + "},\"autoOpenEnabled\":" + autoOpen + "}");
        return page.await("openRelogio").getAsJsonObject("relogio");
    }

    /**
     * Logs out and waits for the login screen, leaving the shared agent with no relógio open.
     */
    private static void sair(PageClient page) throws Exception {
        page.send("logout", "{}");
        page.await("openLogin");
    }

    /**
     * Each wait gets the seconds left to the deadline, at least 1. Example: with 10 s and 3.4 s
     * left it waits 3 s; with 0.4 s left it waits 1 s. The loop never checks the deadline itself;
     * it stops only on a matching unsyncCount or when await gives up.
     */
    private static void awaitUnsync(PageClient page, int count, long timeoutSeconds) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutSeconds * 1000;
        while (page.await("updateMarcacoes", Math.max(1, (deadline - System.currentTimeMillis()) / 1000)).get("unsyncCount").getAsInt() != count) {
            // a próxima atualização
        }
    }

    /**
     * Funcionário JSON of database 1 and entidade 10 with the given matrícula and card, the shape
     * the marcação messages expect.
     */
    private static String funcionario(int idMatricula, String cartao) {
        return "{\"idDatabase\":1,\"idEntidade\":10,\"idMatricula\":" + idMatricula + ",\"numeroCartaoPonto\":\"" + cartao + "\"}";
    }

    /**
     * Marcação on relógio 1 with idFuncao 2 and the America/Sao_Paulo zone, so it is grouped by
     * São Paulo dates.
     */
    private static MarcacaoDto marcacao(int idMatricula, String cartao, long dataHora) {
        return MarcacaoDto.create().idDatabase(1).idEntidade(10).idMatricula(idMatricula).idRelogio(1).idFuncao(2)
            .numeroCartaoPonto(cartao).fusoHorario("America/Sao_Paulo").dataHora(dataHora).build();
    }

    /**
     * Only the hour, so the comparison above tolerates minutes passing between the two readings.
     */
    private static String horaEmSaoPaulo(long time) {
        return DateTimeFormat.forPattern("HH").print(new DateTime(time, DateTimeZone.forID("America/Sao_Paulo")));
    }

    /**
     * Keeps only each relógio's descricao, in the original order, as a JSON array string.
     */
    private static String descricoes(JsonArray relogios) {
        JsonArray descricoes = new JsonArray();
        for (JsonElement relogio : relogios) {
            descricoes.add(relogio.getAsJsonObject().get("descricao"));
        }
        return descricoes.toString();
    }

    /**
     * The newest entry the API received. An empty array throws IndexOutOfBoundsException.
     */
    private static JsonObject ultima(JsonArray marcacoes) {
        return marcacoes.get(marcacoes.size() - 1).getAsJsonObject();
    }
}

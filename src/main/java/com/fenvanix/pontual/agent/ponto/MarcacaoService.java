/*
 * Records clock punches for the open relogio, keeps them in a local repository and pushes
 * unsynchronized ones to the remote API once a minute or on demand. makeMarcacao stamps a punch
 * with the time keeper's UTC time, stores it and broadcasts an UpdateMarcacoesMessage.
 * syncMarcacoes sends pending punches through PontualFly, marks them synced, prunes old ones and
 * broadcasts again. Every step reads the open state, current relogio, clock and credentials from
 * the shared PontoProtocol, and the repeating task runs only between startSync and stopSync.
 */
package com.fenvanix.pontual.agent.ponto;

import com.fenvanix.pontual.agent.Constants;
import com.fenvanix.pontual.agent.ExpiredLicenseException;
import com.fenvanix.pontual.agent.OutdatedException;
import com.fenvanix.pontual.agent.PontualAgent;
import com.fenvanix.pontual.agent.PontualException;
import com.fenvanix.pontual.agent.TokenExpiredException;
import com.fenvanix.pontual.agent.ponto.message.TokenExpiradoMessage;
import com.fenvanix.pontual.agent.ponto.message.UpdateMarcacoesMessage;
import com.fenvanix.pontual.agent.ponto.repository.MarcacaoRepository;
import com.fenvanix.pontual.agent.ponto.repository.PontualDatabaseException;
import com.fenvanix.pontual.agent.websocket.WebSocketServer;
import com.fenvanix.pontual.webapi.FuncaoDto;
import com.fenvanix.pontual.webapi.FuncionarioDto;
import com.fenvanix.pontual.webapi.GravaMarcacaoRequestDto;
import com.fenvanix.pontual.webapi.MarcacaoDto;
import com.fenvanix.pontual.webapi.RelogioDto;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MarcacaoService {

    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("dd/MM/yyyy");
    private static final DateTimeFormatter HOUR_FORMAT = DateTimeFormat.forPattern("HH:mm");
    private static final Logger LOGGER = LoggerFactory.getLogger(MarcacaoService.class);

    /**
     * Local punch store; each query is scoped to a relogio, and its sync flag decides what
     * syncMarcacoes sends and what the unsynchronized count reports.
     */
    private final MarcacaoRepository marcacaoRepository = new MarcacaoRepository();
    private final PontoProtocol pontoProtocol;
    /**
     * Handle of the repeating sync task; null whenever none is scheduled, so startSync and
     * stopSync know whether there is one to cancel.
     */
    private ScheduledFuture<?> syncMarcacaoSchedule;

    public MarcacaoService(PontoProtocol pontoProtocol) {
        this.pontoProtocol = pontoProtocol;
    }

    public MarcacaoDto getLatestMarcacao(RelogioDto relogio) throws PontualDatabaseException {
        return marcacaoRepository.getLastestMarcacao(relogio);
    }

    /**
     * Returns DEFAULT while no relogio is open; otherwise pairs the unsynchronized count with the
     * latest punches, each given as HH:mm time, card number and 1-based function number, grouped
     * under a day label.
     */
    public UpdateMarcacoesMessage getUpdateMarcacoesMessage() throws PontualDatabaseException {
        if (!pontoProtocol.isOpen()) {
            return UpdateMarcacoesMessage.DEFAULT;
        }
        RelogioDto relogio = pontoProtocol.getCurrentRelogio();
        Long unsyncCount = marcacaoRepository.getCountMarcacoesNaoSincronizadas(relogio);
        List<MarcacaoDto> marcacoes = marcacaoRepository.getLastestMarcacoes(relogio);

        DateTimeZone dateTimeZone = DateTimeZone.forID(relogio.getFusoHorario());
        // Today's start comes from the time keeper's UTC time for the relogio, not the machine
        // clock, shifted into the relogio's zone so Hoje follows that zone's midnight.
        DateTime today = new DateTime(pontoProtocol.getTimeKeeper().getUtcTime(relogio), dateTimeZone).withTimeAtStartOfDay();
        List<UpdateMarcacoesMessage.GrupoMarcacaoInfo> grupos = new ArrayList<>();

        for (MarcacaoDto marcacao : marcacoes) {
            DateTime dateTime = new DateTime(marcacao.getDataHora(), dateTimeZone);
            // A punch at 14:05 local time today goes into the Hoje group as "14:05"; one from an
            // earlier day goes under its dd/MM/yyyy date.
            UpdateMarcacoesMessage.GrupoMarcacaoInfo grupo = getOrCreateGrupoMarcacaoInfo(getData(today, dateTime), grupos);
            grupo.getMarcacoes().add(new UpdateMarcacoesMessage.MarcacaoInfo(HOUR_FORMAT.print(dateTime), marcacao.getNumeroCartaoPonto(), getNumeroFuncao(relogio, marcacao)));
        }
        return new UpdateMarcacoesMessage(unsyncCount, grupos);
    }

    /**
     * Gives the 1-based position of the punch's function in the relogio's list: with functions A,
     * B, C and a punch for B the loop breaks at index 1 and the result is "2". A null list gives
     * "1".
     */
    private String getNumeroFuncao(RelogioDto relogio, MarcacaoDto marcacao) {
        int indexOf = 0;
        if (relogio.getFuncoes() != null) {
            for (indexOf = 0; indexOf < relogio.getFuncoes().size(); indexOf++) {
                FuncaoDto funcao = relogio.getFuncoes().get(indexOf);
                if (funcao.getIdFuncao().equals(marcacao.getIdFuncao())) {
                    break;
                }
            }
        }
        return Integer.toString(indexOf + 1);
    }

    private String getData(DateTime today, DateTime dateTime) {
        if (dateTime.withTimeAtStartOfDay().equals(today)) {
            return "Hoje";
        }
        return DATE_FORMAT.print(dateTime);
    }

    /**
     * Only the last group is compared, so same-day punches form a single group only when they
     * arrive consecutively; a label seen earlier but not last starts a new group.
     */
    private UpdateMarcacoesMessage.GrupoMarcacaoInfo getOrCreateGrupoMarcacaoInfo(String data, List<UpdateMarcacoesMessage.GrupoMarcacaoInfo> grupos) {
        UpdateMarcacoesMessage.GrupoMarcacaoInfo grupo;
        if (grupos.isEmpty() || !(grupo = grupos.get(grupos.size() - 1)).getData().equals(data)) {
            grupo = new UpdateMarcacoesMessage.GrupoMarcacaoInfo(data, new ArrayList<>());
            grupos.add(grupo);
        }
        return grupo;
    }

    /**
     * Cancelling first means a repeated call replaces the schedule instead of adding a second
     * periodic task.
     */
    public void startSync() {
        LOGGER.debug("Agendando sincronização de marcações");

        if (syncMarcacaoSchedule != null) {
            syncMarcacaoSchedule.cancel(true);
            syncMarcacaoSchedule = null;
        }

        // Sync failures map to reactions: outdated agent and expired license go to PontoProtocol,
        // an expired token is broadcast to WebSocket clients, and other PontualExceptions are only
        // logged so the next run retries.
        Runnable runnable = () -> {
            try {
                syncMarcacoes();
            } catch (OutdatedException ex) {
                pontoProtocol.onOutdated(false);
            } catch (ExpiredLicenseException ex) {
                pontoProtocol.onExpiredLicense();
            } catch (TokenExpiredException ex) {
                WebSocketServer.getInstance().broadcast(new TokenExpiradoMessage("updateMarcacoes", null));
            } catch (PontualException ex) {
                LOGGER.error(ex.getMessage(), ex);
            }
        };

        // First run starts at once, later runs every minute on the agent's shared scheduler.
        syncMarcacaoSchedule = PontualAgent.getInstance().getScheduler().scheduleAtFixedRate(runnable, 0, 1, TimeUnit.MINUTES);
    }

    public void stopSync() {
        LOGGER.debug("Cancelando agendamento de sincronização de marcações");

        if (syncMarcacaoSchedule != null) {
            syncMarcacaoSchedule.cancel(true);
            syncMarcacaoSchedule = null;
        }
    }

    /**
     * Repository failures propagate before anything is logged or broadcast; the returned DTO is
     * the one stored.
     */
    public MarcacaoDto makeMarcacao(FuncionarioDto funcionario,
                                    RelogioDto relogio,
                                    FuncaoDto funcao,
                                    boolean biometrica,
                                    boolean automatica,
                                    boolean offline) throws PontualException {
        // The timestamp is the time keeper's UTC time for this relogio rather than the machine
        // clock; the relogio's zone is copied into the punch beside it.
        long utcTime = pontoProtocol.getTimeKeeper().getUtcTime(relogio);
        MarcacaoDto marcacao = MarcacaoDto.create()
                .idDatabase(funcionario.getIdDatabase())
                .idEntidade(funcionario.getIdEntidade())
                .idMatricula(funcionario.getIdMatricula())
                .idRelogio(relogio.getIdRelogio())
                .idFuncao(funcao.getIdFuncao())
                .funcionalidade(relogio.getFuncionalidade())
                .classificacao(funcao.getClassificacao())
                .fusoHorario(relogio.getFusoHorario())
                .dataHora(utcTime)
                .numeroCartaoPonto(funcionario.getNumeroCartaoPonto())
                .automatica(automatica)
                .offline(offline)
                .biometrica(biometrica)
                .build();

        // Stored before the broadcast so its count and list already include this punch; it reaches
        // the server only on the next sync.
        marcacaoRepository.put(marcacao);

        String dataHora = pontoProtocol.getTimeKeeper().formatDateTime(marcacao.getDataHora(), relogio);
        LOGGER.info(String.format("Marcação %s da matrícula %s com o cartão ponto %s da entidade %s para a função %s",
                dataHora,
                marcacao.getIdMatricula(),
                marcacao.getNumeroCartaoPonto(),
                marcacao.getIdEntidade(),
                funcao.getIdFuncao()));
        WebSocketServer.getInstance().broadcast(getUpdateMarcacoesMessage());
        return marcacao;
    }

    /**
     * Runs the same sync in the caller's thread and, unlike the scheduled task, lets every
     * PontualException reach the caller.
     */
    public void forceSyncronization() throws PontualException {
        LOGGER.debug("Forçando sincronização das marcações");
        syncMarcacoes();
    }

    /**
     * synchronized keeps a forced sync and a scheduled run from sending the same pending punches
     * at once.
     */
    private synchronized void syncMarcacoes() throws PontualException {
        LOGGER.info("Iniciando a sincronização das marcações");

        if (!pontoProtocol.isOpen()) {
            LOGGER.info("Nenhum relogio aberto, abortando sincronização");
            return;
        }

        RelogioDto relogio = pontoProtocol.getCurrentRelogio();
        List<MarcacaoDto> marcacoes = marcacaoRepository.getMarcacoesNaoSincronizadas(relogio);

        if (!marcacoes.isEmpty()) {
            GravaMarcacaoRequestDto body = GravaMarcacaoRequestDto.create().marcacoes(marcacoes).build();
            // gravaMarcacoes throws on transport failure or a non-OK reply, so punches are marked
            // synced only after the server accepted them; otherwise they stay pending.
            PontualFly.getInstance().gravaMarcacoes(new RequestResource<>(Constants.getVersion(),
                    pontoProtocol.getAuthCredentials(),
                    body));
            marcacaoRepository.markAsSync(marcacoes);
            marcacaoRepository.removeMarcacoesAntigas(relogio);
            WebSocketServer.getInstance().broadcast(getUpdateMarcacoesMessage());
            LOGGER.info("{} marcações sincronizadas", marcacoes.size());
        } else {
            LOGGER.info("Nenhuma marcação para sincronizar");
        }
    }

}

/*
 * Keeps the open relogio in step with PontualFly. syncRelogio(RelogioDto) sends the relogio id
 * with the agent version and the pontoProtocol credentials, saves the returned relogio in the
 * repository and returns it. startSync schedules a task that refreshes the open relogio, notifies
 * pontoProtocol and then syncs machine information, turning each known failure into a
 * pontoProtocol callback or a websocket broadcast. The same repository answers whether an employee
 * is on the relogio's restriction list or whitelist, and isFuncionarioBloqueado combines that
 * answer with the relogio's restriction mode.
 */
package com.fenvanix.pontual.agent.ponto;

import com.fenvanix.pontual.agent.Constants;
import com.fenvanix.pontual.agent.ExpiredLicenseException;
import com.fenvanix.pontual.agent.OutdatedException;
import com.fenvanix.pontual.agent.PontualAgent;
import com.fenvanix.pontual.agent.PontualException;
import com.fenvanix.pontual.agent.TokenExpiredException;
import com.fenvanix.pontual.agent.ponto.message.TokenExpiradoMessage;
import com.fenvanix.pontual.agent.ponto.repository.PontualDatabaseException;
import com.fenvanix.pontual.agent.ponto.repository.RelogioRepository;
import com.fenvanix.pontual.agent.websocket.WebSocketServer;
import com.fenvanix.pontual.webapi.FuncionarioDto;
import com.fenvanix.pontual.webapi.RelogioDto;
import com.fenvanix.pontual.webapi.RelogioRequestDto;
import com.fenvanix.pontual.webapi.RelogioResponseDto;
import com.fenvanix.pontual.webapi.RestricaoFuncionario;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RelogioService {

    private static final Logger LOGGER = LoggerFactory.getLogger(RelogioService.class);

    private final RelogioRepository relogioRepository;
    private final InformacoesMaquinaService informacoesMaquinaService;
    private final PontoProtocol pontoProtocol;

    // Agendamentos
    private ScheduledFuture<?> syncRelogioSchedule;

    public RelogioService(PontoProtocol pontoProtocol, InformacoesMaquinaService informacoesMaquinaService) {
        // The repository is created here, not passed in, so each RelogioService has its own.
        this.relogioRepository = new RelogioRepository();
        this.informacoesMaquinaService = informacoesMaquinaService;
        this.pontoProtocol = pontoProtocol;
    }

    public RelogioDto get(Integer idDatabase, Integer idEntidade, Integer idRelogio) throws PontualDatabaseException {
        return relogioRepository.get(idDatabase, idEntidade, idRelogio);
    }

    public RelogioDto syncRelogio(RelogioDto relogio) throws PontualException {
        RelogioRequestDto body = RelogioRequestDto.create()
                .idRelogio(relogio.getIdRelogio())
                .build();
        // Failures come out as PontualException subclasses, and the scheduled task below sorts
        // them by type.
        RelogioResponseDto responseDto = PontualFly.getInstance().relogio(new RequestResource<>(Constants.getVersion(), pontoProtocol.getAuthCredentials(), body));

        // The relogio is saved before it is returned, so later reads such as get see the synced
        // data.
        relogioRepository.put(responseDto.getRelogio());

        return responseDto.getRelogio();
    }

    public void startSync() {
        LOGGER.debug("Agendando sincronização de relógio");

        // Cancelling any earlier task first stops startSync from stacking a second schedule, and
        // cancel(true) also interrupts a run in progress.
        if (syncRelogioSchedule != null) {
            syncRelogioSchedule.cancel(true);
            syncRelogioSchedule = null;
        }

        Runnable runnable = () -> {
            try {
                // Machine information syncs only when syncRelogio returns normally, including when
                // no relogio is open. If syncRelogio throws, that run skips it until the next
                // period.
                syncRelogio();
                syncInformacoesMaquina();
            } catch (RelogioSemFuncaoException ex) {
                pontoProtocol.onRelogioSemFuncao();
            } catch (OutdatedException ex) {
                pontoProtocol.onOutdated(false);
            } catch (ExpiredLicenseException ex) {
                pontoProtocol.onExpiredLicense();
            } catch (TokenExpiredException ex) {
                WebSocketServer.getInstance().broadcast(new TokenExpiradoMessage("updateRelogio", null));
            } catch (PontualException ex) {
                LOGGER.error(ex.getMessage(), ex);
            }
        };

        // An initial delay of 0 runs the first sync at once, then every 30 minutes.
        syncRelogioSchedule = PontualAgent.getInstance().getScheduler().scheduleAtFixedRate(runnable, 0, 30, TimeUnit.MINUTES);
    }

    public void stopSync() {
        LOGGER.debug("Cancelando agendamento de sincronização de relógio");
        if (syncRelogioSchedule != null) {
            syncRelogioSchedule.cancel(true);
            syncRelogioSchedule = null;
        }
    }

    /**
     * Runs one relogio sync on the caller's thread. Unlike the scheduled task, it does not sync
     * machine information and lets exceptions reach the caller.
     */
    public void forceSyncronization() throws PontualException {
        LOGGER.debug("Forçando sincronização das funcionários");
        syncRelogio();
    }

    /**
     * synchronized, so a forced sync and a scheduled one never overlap on this instance. With no
     * open relogio it returns without a remote call and without onRelogioSyncronized.
     */
    private synchronized void syncRelogio() throws PontualException {
        LOGGER.debug("Iniciando a sincronização das relógio");

        if (!pontoProtocol.isOpen()) {
            LOGGER.debug("Nenhum relogio aberto, abortando sincronização");
            return;
        }

        syncRelogio(pontoProtocol.getCurrentRelogio());
        // Reached only when the fetch and the store above succeed.
        pontoProtocol.onRelogioSyncronized();
    }

    private synchronized void syncInformacoesMaquina() {
        informacoesMaquinaService.syncInformacoesMaquina();
    }

    /**
     * Blocked when the restriction is "only listed" and the employee is not on the list, or "except
     * listed" and the employee is. Any other restriction value, including null, never blocks.
     */
    public boolean isFuncionarioBloqueado(RelogioDto relogio, FuncionarioDto funcionario) throws PontualDatabaseException {

        // The list lookup runs before the mode check, so even a relogio with no restriction costs
        // a repository query and can throw PontualDatabaseException.
        boolean listaRestricao = this.isListaRestricao(relogio, funcionario);

        // Example: under APENAS_FUNCIONARIOS_LISTA, an employee missing from the list gives true
        // && true, so blocked. Under EXCETO_FUNCIONARIOS_LISTA the same employee gives false.
        return RestricaoFuncionario.APENAS_FUNCIONARIOS_LISTA.equals(relogio.getRestricaoFuncionario()) && !listaRestricao
                || RestricaoFuncionario.EXCETO_FUNCIONARIOS_LISTA.equals(relogio.getRestricaoFuncionario()) && listaRestricao;
    }

    public boolean isListaRestricao(RelogioDto relogio, FuncionarioDto funcionario) throws PontualDatabaseException {
        // Membership is checked by the employee's idMatricula only.
        return relogioRepository.existsListaRestricao(relogio, funcionario.getIdMatricula());
    }

    public boolean containsFuncionarioListaBranca(RelogioDto relogio, FuncionarioDto funcionario) throws PontualDatabaseException {
        return relogioRepository.existsListaBranca(relogio, funcionario.getIdMatricula());
    }
}

/*
 * Answers FuncionarioDto and Pessoa lookups from FuncionarioRepository and keeps that store in
 * step with the remote API. startSync schedules a task on the agent's shared scheduler every 30
 * minutes. Each run, like forceSyncronization, goes through the synchronized syncFuncionario,
 * which does nothing unless pontoProtocol reports an open relogio and otherwise calls
 * syncFuncionarios for the current one. That call requests changes since the stored per-relogio
 * timestamp, saves and removes records, advances the timestamps through Configurations and
 * notifies pontoProtocol when anything changed.
 */
package com.fenvanix.pontual.agent.ponto;

import com.fenvanix.pontual.agent.Constants;
import com.fenvanix.pontual.agent.ExpiredLicenseException;
import com.fenvanix.pontual.agent.OutdatedException;
import com.fenvanix.pontual.agent.PontualAgent;
import com.fenvanix.pontual.agent.PontualException;
import com.fenvanix.pontual.agent.ponto.model.Pessoa;
import com.fenvanix.pontual.agent.ponto.repository.FuncionarioRepository;
import com.fenvanix.pontual.agent.ponto.repository.PontualDatabaseException;
import com.fenvanix.pontual.webapi.FuncionarioDto;
import com.fenvanix.pontual.webapi.FuncionarioRequestDto;
import com.fenvanix.pontual.webapi.FuncionarioResponseDto;
import com.fenvanix.pontual.webapi.MarcacaoDto;
import com.fenvanix.pontual.webapi.RelogioDto;

import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FuncionarioService {

    private static final Logger LOGGER = LoggerFactory.getLogger(FuncionarioService.class);

    private final FuncionarioRepository funcionarioRepository;
    private final TimeKeeper timeKeeper;
    private final PontoProtocol pontoProtocol;

    /**
     * Handle of the periodic task; it is null when nothing is scheduled.
     */
    private ScheduledFuture<?> syncFuncionarioSchedule;

    public FuncionarioService(PontoProtocol pontoProtocol, TimeKeeper timeKeeper) {
        this.timeKeeper = timeKeeper;
        this.funcionarioRepository = new FuncionarioRepository();
        this.pontoProtocol = pontoProtocol;
    }

    public List<Pessoa> getPessoasByRelogio(RelogioDto relogio) throws PontualDatabaseException {
        return funcionarioRepository.getPessoasByRelogio(relogio);
    }

    public List<Pessoa> getPessoaByRelogioAndFuncionarios(RelogioDto relogio, List<FuncionarioDto> funcionarios)
        throws PontualDatabaseException {
        return funcionarioRepository.getPessoaByRelogioAndFuncionarios(relogio, funcionarios);
    }

    public boolean containsFuncionarios(RelogioDto relogio) throws PontualDatabaseException {
        return funcionarioRepository.containsFuncionarios(relogio);
    }

    public FuncionarioDto getByRelogioAndId(RelogioDto relogio, Integer id) throws PontualDatabaseException {
        return funcionarioRepository.getByRelogioAndId(relogio, id);
    }

    public List<FuncionarioDto> getByRelogioAndNumeroCartaoPonto(RelogioDto relogio, String numeroCartaoPonto)
        throws PontualDatabaseException {
        List<FuncionarioDto> funcionarios =
            funcionarioRepository.getByRelogioAndNumeroCartaoPonto(relogio, numeroCartaoPonto);
        populateDataHoraUltimaMarcacao(relogio, funcionarios);
        return funcionarios;
    }

    public List<FuncionarioDto> getByRelogioAndPessoa(RelogioDto relogio, Pessoa pessoa)
        throws PontualDatabaseException {
        List<FuncionarioDto> funcionarios = funcionarioRepository.getByRelogioAndPessoa(relogio, pessoa);
        populateDataHoraUltimaMarcacao(relogio, funcionarios);
        return funcionarios;
    }

    /**
     * Runs one repository query per entry and formats each latest marcacao time for the relogio
     * through timeKeeper; an entry without a marcacao keeps its current field value.
     */
    private void populateDataHoraUltimaMarcacao(RelogioDto relogio, List<FuncionarioDto> funcionarios)
        throws PontualDatabaseException {
        for (FuncionarioDto funcionario : funcionarios) {
            MarcacaoDto marcacao = funcionarioRepository.getUltimaMarcacao(relogio, funcionario);
            if (marcacao != null) {
                funcionario.setDataHoraUltimaMarcacao(timeKeeper.formatDateTime(marcacao.getDataHora(), relogio));
            }
        }
    }

    public void startSync() {
        LOGGER.debug("Agendando sincronização de funcionários");
        // Cancelling first keeps repeated startSync calls from stacking tasks; cancel(true) also
        // interrupts a run that is in progress.
        if (syncFuncionarioSchedule != null) {
            syncFuncionarioSchedule.cancel(true);
            syncFuncionarioSchedule = null;
        }

        // Exceptions are caught inside the task because, with scheduleAtFixedRate, a task that
        // throws gets no further runs. Outdated and expired-license errors go to pontoProtocol
        // handlers, and other PontualExceptions are only logged.
        Runnable runnable = () -> {
            try {
                syncFuncionario(false);
            } catch (OutdatedException ex) {
                pontoProtocol.onOutdated(false);
            } catch (ExpiredLicenseException ex) {
                pontoProtocol.onExpiredLicense();
            } catch (PontualException ex) {
                LOGGER.error(ex.getMessage(), ex);
            }
        };
        // Zero initial delay runs the first sync at once; later runs start 30 minutes apart and
        // never overlap.
        syncFuncionarioSchedule = PontualAgent.getInstance().getScheduler().scheduleAtFixedRate(runnable, 0, 30, TimeUnit.MINUTES);
    }

    public void stopSync() {
        LOGGER.debug("Cancelando agendamento de sincronização de funcionários");
        if (syncFuncionarioSchedule != null) {
            syncFuncionarioSchedule.cancel(true);
            syncFuncionarioSchedule = null;
        }
    }

    /**
     * Runs on the caller's thread and passes exceptions to the caller, unlike the scheduled task.
     */
    public void forceSyncronization() throws PontualException {
        LOGGER.debug("Forçando sincronização das funcionários");
        syncFuncionario(true);
    }

    public void syncFuncionarios(RelogioDto relogio, boolean forced) throws PontualException {
        Long ultimaAtualizacao = Configurations.ULTIMA_ATUALIZACAO_FUNCIONARIOS.get(relogio);
        // A forced call becomes a full resync only when the last full sync is missing or more than
        // a day old; otherwise it stays incremental.
        if (forced && canPerformCompleteUpdate(relogio)) {
            LOGGER.info("Fazendo sincronização completa de funcionários por solicitação do usuário");
            ultimaAtualizacao = null;
        }
        FuncionarioRequestDto body = FuncionarioRequestDto.create().ultimaAtualizacao(ultimaAtualizacao).build();
        FuncionarioResponseDto responseDto = PontualFly.getInstance()
            .funcionarios(new RequestResource<>(Constants.getVersion(), pontoProtocol.getAuthCredentials(), body));
        List<FuncionarioDto> funcionarios = responseDto.getFuncionarios();
        // Received records are stored before the removals for this relogio are applied.
        funcionarioRepository.putAll(funcionarios);
        List<Integer> funcionariosExcluidos = responseDto.getFuncionariosExcluidos();
        funcionarioRepository.atualizaRemocao(relogio, funcionariosExcluidos);
        // A full request that returns no records saves no timestamps, so the next run is full
        // again. For example, a first run with a null timestamp and an empty reply leaves both
        // keys unset.
        if (!funcionarios.isEmpty() || ultimaAtualizacao != null) {
            Configurations.ULTIMA_ATUALIZACAO_FUNCIONARIOS.set(relogio, responseDto.getUltimaAtualizacao());
            // The local clock time of a full request is recorded here, and
            // canPerformCompleteUpdate later checks it.
            if (ultimaAtualizacao == null) {
                Configurations.ULTIMA_ATUALIZACAO_COMPLETA_FUNCIONARIOS.set(relogio, DateTime.now().getMillis());
            }
        }
        LOGGER.debug("{} funcionario(s) sincronizado(s)", funcionarios.size());
        // Listeners are notified only when records were added or removed.
        if (!funcionarios.isEmpty() || !funcionariosExcluidos.isEmpty()) {
            pontoProtocol.onFuncionarioSyncronized();
        }
    }

    /**
     * Example: if the last full sync was on Monday at 10:00, another one is allowed only after
     * Tuesday at 10:00.
     */
    private boolean canPerformCompleteUpdate(RelogioDto relogio) {
        Long ultimaAtualizacaoCompleta = Configurations.ULTIMA_ATUALIZACAO_COMPLETA_FUNCIONARIOS.get(relogio);
        return ultimaAtualizacaoCompleta == null
            || new DateTime(ultimaAtualizacaoCompleta).plusDays(1).isBefore(DateTime.now());
    }

    /**
     * Synchronized so that a scheduled run and a forced run on this instance never run at the same
     * time.
     */
    private synchronized void syncFuncionario(boolean forced) throws PontualException {
        LOGGER.debug("Iniciando a sincronização dos funcionarios");
        if (!pontoProtocol.isOpen()) {
            LOGGER.debug("Nenhum relogio aberto, abortando sincronização");
            return;
        }

        RelogioDto relogio = pontoProtocol.getCurrentRelogio();
        syncFuncionarios(relogio, forced);
    }
}

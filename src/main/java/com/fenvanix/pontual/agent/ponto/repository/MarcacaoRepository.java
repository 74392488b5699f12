/*
 * Stores clock punches (the QMarcacao table) and tracks whether each has been synchronized. insert
 * and update both set sincronizada to false. The unsynchronized punches are then counted or listed
 * per clock, flagged with markAsSync, and purged by removeMarcacoesAntigas once they are synced
 * and older than a week. Each public method except getMarcacoesNaoSincronizadas, which delegates
 * to get, opens and closes its own connection and wraps SQLException in PontualDatabaseException.
 */
package com.fenvanix.pontual.agent.ponto.repository;

import com.fenvanix.pontual.agent.ponto.model.QMarcacao;
import com.fenvanix.pontual.webapi.MarcacaoDto;
import com.fenvanix.pontual.webapi.RelogioDto;
import com.mysema.query.types.Predicate;
import com.mysema.query.types.Projections;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

public class MarcacaoRepository extends AbstractRepository<MarcacaoDto> {

    /**
     * Newest punch on this clock across its entities. singleResult returns the first row of the
     * descending order, or null when there are none.
     */
    public MarcacaoDto getLastestMarcacao(RelogioDto relogio) throws PontualDatabaseException {
        try (Connection connection = getConnection()) {
            QMarcacao qMarcacao = QMarcacao.marcacao;

            return query(connection)
                    .from(qMarcacao)
                    .where(
                            qMarcacao.idDatabase.eq(relogio.getIdDatabase()),
                            qMarcacao.idRelogio.eq(relogio.getIdRelogio()),
                            qMarcacao.idEntidade.in(relogio.getIdEntidade()))
                    .orderBy(qMarcacao.dataHora.desc())
                    .singleResult(Projections.fields(MarcacaoDto.class, qMarcacao.all()));
        } catch (SQLException e) { throw new PontualDatabaseException("Falha ao fechar a conexão", e); }
    }

    /**
     * A count of 0 returns an empty list without opening a connection. Otherwise the rows are
     * ordered by dataHora descending before the limit, so a count of 5 returns the five newest
     * punches.
     */
    public List<MarcacaoDto> getLastestMarcacoes(RelogioDto relogio) throws PontualDatabaseException {
        //noinspection ConstantConditions
        if (relogio.getQuantidadeUltimasMarcacoes() == 0) {
            return Collections.emptyList();
        }

        try (Connection connection = getConnection()) {
            QMarcacao qMarcacao = QMarcacao.marcacao;

            return query(connection)
                    .from(qMarcacao)
                    .where(
                            qMarcacao.idDatabase.eq(relogio.getIdDatabase()),
                            qMarcacao.idRelogio.eq(relogio.getIdRelogio()),
                            qMarcacao.idEntidade.in(relogio.getIdEntidade()))
                    .orderBy(qMarcacao.dataHora.desc())
                    .limit(relogio.getQuantidadeUltimasMarcacoes())
                    .list(Projections.fields(MarcacaoDto.class, qMarcacao.all()));
        } catch (SQLException e) { throw new PontualDatabaseException("Falha ao fechar a conexão", e); }
    }

    /**
     * Counts only rows whose sincronizada is false; rows written through insert or update always
     * carry an explicit false. It uses the same predicates as getMarcacoesNaoSincronizadas, so the
     * count matches that list's size unless rows change between the calls.
     */
    public Long getCountMarcacoesNaoSincronizadas(RelogioDto relogio) throws PontualDatabaseException {
        try (Connection connection = getConnection()) {
            QMarcacao qMarcacao = QMarcacao.marcacao;

            return query(connection)
                    .from(qMarcacao)
                    .where(
                            qMarcacao.idDatabase.eq(relogio.getIdDatabase()),
                            qMarcacao.idRelogio.eq(relogio.getIdRelogio()),
                            qMarcacao.idEntidade.in(relogio.getIdEntidade()),
                            qMarcacao.sincronizada.eq(false))
                    .count();
        } catch (SQLException e) { throw new PontualDatabaseException("Falha ao fechar a conexão", e); }
    }

    public List<MarcacaoDto> getMarcacoesNaoSincronizadas(RelogioDto relogio) throws PontualDatabaseException {
        QMarcacao qMarcacao = QMarcacao.marcacao;

        return get(
                qMarcacao.idDatabase.eq(relogio.getIdDatabase()),
                qMarcacao.idRelogio.eq(relogio.getIdRelogio()),
                qMarcacao.idEntidade.in(relogio.getIdEntidade()),
                qMarcacao.sincronizada.eq(false));
    }

    /**
     * All predicates are ANDed, and with none given the query is unfiltered and returns every
     * punch. No order is applied.
     */
    public List<MarcacaoDto> get(Predicate... predicates) throws PontualDatabaseException {
        try (Connection connection = getConnection()) {
            QMarcacao qMarcacao = QMarcacao.marcacao;

            return query(connection)
                    .from(qMarcacao)
                    .where(predicates)
                    .list(Projections.fields(MarcacaoDto.class, qMarcacao.all()));
        } catch (SQLException e) { throw new PontualDatabaseException("Falha ao fechar a conexão", e); }
    }

    /**
     * Matches each punch on database, entity, enrollment and dataHora, without idRelogio. A row
     * with the same four values from another clock is flagged too. Runs one UPDATE per punch.
     */
    public void markAsSync(List<MarcacaoDto> marcacoes) throws PontualDatabaseException {
        try (Connection connection = getConnection()) {
            QMarcacao qMarcacao = QMarcacao.marcacao;

            for (MarcacaoDto marcacao : marcacoes) {
                update(connection, qMarcacao)
                        .set(qMarcacao.sincronizada, true)
                        .where(
                                qMarcacao.idDatabase.eq(marcacao.getIdDatabase()),
                                qMarcacao.idEntidade.eq(marcacao.getIdEntidade()),
                                qMarcacao.idMatricula.eq(marcacao.getIdMatricula()),
                                qMarcacao.dataHora.eq(marcacao.getDataHora()))
                        .execute();
            }
        } catch (SQLException e) { throw new PontualDatabaseException("Falha ao fechar a conexão", e); }
    }

    /**
     * A new punch is always stored as not yet synchronized.
     */
    @Override
    protected void insert(MarcacaoDto marcacao, Connection connection) {
        QMarcacao qMarcacao = QMarcacao.marcacao;

        insert(connection, qMarcacao)
                .set(qMarcacao.idDatabase, marcacao.getIdDatabase())
                .set(qMarcacao.idEntidade, marcacao.getIdEntidade())
                .set(qMarcacao.idMatricula, marcacao.getIdMatricula())
                .set(qMarcacao.dataHora, marcacao.getDataHora())
                .set(qMarcacao.fusoHorario, marcacao.getFusoHorario())
                .set(qMarcacao.idRelogio, marcacao.getIdRelogio())
                .set(qMarcacao.idFuncao, marcacao.getIdFuncao())
                .set(qMarcacao.funcionalidade, marcacao.getFuncionalidade())
                .set(qMarcacao.classificacao, marcacao.getClassificacao())
                .set(qMarcacao.numeroCartaoPonto, marcacao.getNumeroCartaoPonto())
                .set(qMarcacao.automatica, marcacao.isAutomatica())
                .set(qMarcacao.offline, marcacao.isOffline())
                .set(qMarcacao.biometrica, marcacao.isBiometrica())
                .set(qMarcacao.sincronizada, false)
                .execute();
    }

    /**
     * The four key columns appear only in the WHERE clause. Setting sincronizada back to false
     * makes any changed punch count as unsynchronized again.
     */
    @Override
    protected boolean update(MarcacaoDto marcacao, Connection connection) {
        QMarcacao qMarcacao = QMarcacao.marcacao;

        return update(connection, qMarcacao)
                .set(qMarcacao.fusoHorario, marcacao.getFusoHorario())
                .set(qMarcacao.idRelogio, marcacao.getIdRelogio())
                .set(qMarcacao.idFuncao, marcacao.getIdFuncao())
                .set(qMarcacao.funcionalidade, marcacao.getFuncionalidade())
                .set(qMarcacao.classificacao, marcacao.getClassificacao())
                .set(qMarcacao.numeroCartaoPonto, marcacao.getNumeroCartaoPonto())
                .set(qMarcacao.automatica, marcacao.isAutomatica())
                .set(qMarcacao.offline, marcacao.isOffline())
                .set(qMarcacao.biometrica, marcacao.isBiometrica())
                .set(qMarcacao.sincronizada, false)
                .where(
                        qMarcacao.idDatabase.eq(marcacao.getIdDatabase()),
                        qMarcacao.idEntidade.eq(marcacao.getIdEntidade()),
                        qMarcacao.idMatricula.eq(marcacao.getIdMatricula()),
                        qMarcacao.dataHora.eq(marcacao.getDataHora()))
                .execute() > 0;
    }

    /**
     * Deletes this clock's synced punches across all its entities. The cutoff comes from Joda's
     * minusWeeks in the default time zone, so it is seven calendar days, which differs from 168
     * hours across a daylight saving change. dataHora is compared as epoch milliseconds: at time
     * T, any synced row with dataHora at or before T minus one week is removed. Unsynced rows are
     * never deleted here.
     */
    public void removeMarcacoesAntigas(RelogioDto relogio) throws PontualDatabaseException {
        try (Connection connection = getConnection()) {
            QMarcacao qMarcacao = QMarcacao.marcacao;

            Long umaSemanaAtras = new DateTime().minusWeeks(1).getMillis();

            delete(connection, qMarcacao).where(
                    qMarcacao.idDatabase.eq(relogio.getIdDatabase()),
                    qMarcacao.idRelogio.eq(relogio.getIdRelogio()),
                    qMarcacao.sincronizada.eq(true),
                    qMarcacao.dataHora.loe(umaSemanaAtras))
                    .execute();
        } catch (SQLException e) {
            throw new PontualDatabaseException("Falha ao fechar a conexão", e);
        }
    }
}

/*
 * Reads and writes employee enrollment rows (the QMatricula table) for a time clock, described by
 * a RelogioDto, and reads the latest punch of one employee. Each public query opens its own
 * connection with try-with-resources and wraps any SQLException from that block, including the one
 * from closing, in PontualDatabaseException. The clock's database and entity ids scope every
 * query, and most queries keep only rows that punch a card and are not flagged excluido. The
 * insert and update overrides receive an open connection from their caller and do not close it.
 * atualizaRemocao does not delete rows; it sets their excluido flag.
 */
package com.fenvanix.pontual.agent.ponto.repository;

import com.fenvanix.pontual.agent.ponto.model.Pessoa;
import com.fenvanix.pontual.agent.ponto.model.QMarcacao;
import com.fenvanix.pontual.agent.ponto.model.QMatricula;
import com.fenvanix.pontual.webapi.FuncionarioDto;
import com.fenvanix.pontual.webapi.MarcacaoDto;
import com.fenvanix.pontual.webapi.RelogioDto;
import com.mysema.query.BooleanBuilder;
import com.mysema.query.types.Projections;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FuncionarioRepository extends AbstractRepository<FuncionarioDto> {

    /**
     * Returns the people whose biometric templates the clock can load. Under SQL null logic,
     * excluido.isTrue().not() also drops rows whose excluido is NULL, because NOT(NULL = true) is
     * not true. The template must be neither SQL NULL nor the literal text "null". DISTINCT runs
     * over the four projected columns, so a person with two enrollments that share one template
     * yields one Pessoa.
     */
    public List<Pessoa> getPessoasByRelogio(RelogioDto relogio) throws PontualDatabaseException {
        try (Connection connection = getConnection()) {
            QMatricula q = QMatricula.matricula;

            return query(connection)
                    .distinct()
                    .from(q)
                    .where(new BooleanBuilder()
                            .and(q.idDatabase.eq(relogio.getIdDatabase()))
                            .and(q.idEntidade.in(relogio.getIdEntidade()))
                            .and(q.bateCartao.eq(Boolean.TRUE))
                            .and(q.excluido.isTrue().not())
                            .and(q.numeroCartaoPonto.isNotNull())
                            .and(q.trilhaBiometrica.isNotNull())
                            .and(q.trilhaBiometrica.ne("null")))
                    .list(Projections.fields(Pessoa.class, q.idDatabase, q.idEntidade, q.idPessoa, q.trilhaBiometrica));
        } catch (SQLException e) {
            throw new PontualDatabaseException("Falha ao fechar a conexão", e);
        }
    }

    /**
     * Same filters as getPessoasByRelogio, narrowed to the given employees. The two lists are
     * built in parallel, but each becomes its own IN filter. A row matches when its id is in one
     * list and its card number is in the other, even if they came from different DTOs.
     */
    public List<Pessoa> getPessoaByRelogioAndFuncionarios(RelogioDto relogio, List<FuncionarioDto> funcionarios) throws PontualDatabaseException {
        List<Integer> idsFuncionario = new ArrayList<>();
        List<String> cartaoPontos = new ArrayList<>();
        for (FuncionarioDto funcionarioDto : funcionarios) {
            idsFuncionario.add(funcionarioDto.getIdMatricula());
            cartaoPontos.add(funcionarioDto.getNumeroCartaoPonto());
        }

        try (Connection connection = getConnection()) {
            QMatricula q = QMatricula.matricula;

            return query(connection)
                    .distinct()
                    .from(q)
                    .where(new BooleanBuilder()
                            .and(q.idDatabase.eq(relogio.getIdDatabase()))
                            .and(q.idEntidade.in(relogio.getIdEntidade()))
                            .and(q.idMatricula.in(idsFuncionario))
                            .and(q.bateCartao.eq(Boolean.TRUE))
                            .and(q.excluido.isTrue().not())
                            .and(q.numeroCartaoPonto.in(cartaoPontos))
                            .and(q.trilhaBiometrica.isNotNull())
                            .and(q.trilhaBiometrica.ne("null")))
                    .list(Projections.fields(Pessoa.class, q.idDatabase, q.idEntidade, q.idPessoa, q.trilhaBiometrica));
        } catch (SQLException e) { throw new PontualDatabaseException("Falha ao fechar a conexão", e); }
    }

    /**
     * Looks up the enrollments of one person. The database id comes from the person, not from the
     * clock, and the varargs predicates are ANDed. Projections.fields copies each column into the
     * DTO field with the same name. There is no template check here, so enrollments without
     * biometrics are returned as well.
     */
    public List<FuncionarioDto> getByRelogioAndPessoa(RelogioDto relogio, Pessoa pessoa) throws PontualDatabaseException {
        try (Connection connection = getConnection()) {
            QMatricula q = QMatricula.matricula;

            return query(connection)
                    .from(q)
                    .where(
                            q.idDatabase.eq(pessoa.getIdDatabase()),
                            q.idPessoa.eq(pessoa.getIdPessoa()),
                            q.idEntidade.in(relogio.getIdEntidade()),
                            q.bateCartao.eq(Boolean.TRUE),
                            q.excluido.isTrue().not(),
                            q.numeroCartaoPonto.isNotNull())
                    .list(Projections.fields(FuncionarioDto.class, q.all()));
        } catch (SQLException e) { throw new PontualDatabaseException("Falha ao fechar a conexão", e); }
    }

    /**
     * Returns a list because one card number can belong to more than one active enrollment in the
     * clock's entities.
     */
    public List<FuncionarioDto> getByRelogioAndNumeroCartaoPonto(RelogioDto relogio, String numeroCartaoPonto) throws PontualDatabaseException {
        try (Connection connection = getConnection()) {
            QMatricula q = QMatricula.matricula;

            return query(connection)
                    .from(q)
                    .where(new BooleanBuilder()
                            .and(q.idDatabase.eq(relogio.getIdDatabase()))
                            .and(q.idEntidade.in(relogio.getIdEntidade()))
                            .and(q.numeroCartaoPonto.eq(numeroCartaoPonto))
                            .and(q.bateCartao.eq(Boolean.TRUE))
                            .and(q.excluido.isTrue().not()))
                    .list(Projections.fields(FuncionarioDto.class, q.all()));
        } catch (SQLException e) { throw new PontualDatabaseException("Falha ao fechar a conexão", e); }
    }

    /**
     * No bateCartao or excluido filter is applied, so rows flagged as removed are still found.
     * uniqueResult returns null when nothing matches, and QueryDSL throws if more than one row
     * matches.
     */
    public FuncionarioDto getByRelogioAndId(RelogioDto relogio, Integer id) throws PontualDatabaseException {
        try (Connection connection = getConnection()) {
            QMatricula q = QMatricula.matricula;

            return query(connection)
                    .from(q)
                    .where(new BooleanBuilder()
                            .and(q.idDatabase.eq(relogio.getIdDatabase()))
                            .and(q.idEntidade.in(relogio.getIdEntidade()))
                            .and(q.idMatricula.eq(id)))
                    .uniqueResult(Projections.fields(FuncionarioDto.class, q.all()));
        } catch (SQLException e) { throw new PontualDatabaseException("Falha ao fechar a conexão", e); }
    }

    /**
     * Newest punch of this employee on this clock. The rows are ordered by dataHora descending and
     * limited to 1, so uniqueResult sees at most one row and returns null when the employee has
     * none.
     */
    public MarcacaoDto getUltimaMarcacao(RelogioDto relogio, FuncionarioDto funcionario) throws PontualDatabaseException {
        try (Connection connection = getConnection()) {
            QMarcacao qMarcacao = QMarcacao.marcacao;

            return query(connection)
                    .from(qMarcacao)
                    .limit(1)
                    .orderBy(qMarcacao.dataHora.desc())
                    .where(
                            qMarcacao.idDatabase.eq(relogio.getIdDatabase()),
                            qMarcacao.idRelogio.eq(relogio.getIdRelogio()),
                            qMarcacao.idEntidade.eq(funcionario.getIdEntidade()),
                            qMarcacao.idMatricula.eq(funcionario.getIdMatricula()))
                    .uniqueResult(Projections.fields(MarcacaoDto.class, qMarcacao.all()));
        } catch (SQLException e) { throw new PontualDatabaseException("Falha ao fechar a conexão", e); }
    }

    /**
     * Writes nomeCargo into the atividade column. A new row always starts with excluido false.
     */
    @Override
    protected void insert(FuncionarioDto funcionario, Connection connection) throws PontualDatabaseException {
        QMatricula q = QMatricula.matricula;

        insert(connection, q)
                .set(q.idDatabase, funcionario.getIdDatabase())
                .set(q.idEntidade, funcionario.getIdEntidade())
                .set(q.idMatricula, funcionario.getIdMatricula())
                .set(q.idPessoa, funcionario.getIdPessoa())
                .set(q.codigoMatricula, funcionario.getCodigoMatricula())
                .set(q.nome, funcionario.getNome())
                .set(q.atividade, funcionario.getNomeCargo())
                .set(q.numeroCartaoPonto, funcionario.getNumeroCartaoPonto())
                .set(q.bateCartao, funcionario.isBateCartao())
                .set(q.trilhaBiometrica, funcionario.getTrilhaBiometrica())
                .set(q.excluido, false)
                .execute();
    }

    /**
     * The three key columns appear only in the WHERE clause. excluido is left untouched, so a row
     * already flagged as removed stays removed after an update. Returns false when no row has the
     * key.
     */
    @Override
    protected boolean update(FuncionarioDto funcionario, Connection connection) throws PontualDatabaseException {
        QMatricula qFuncionario = QMatricula.matricula;

        return update(connection, qFuncionario)
                .set(qFuncionario.idPessoa, funcionario.getIdPessoa())
                .set(qFuncionario.codigoMatricula, funcionario.getCodigoMatricula())
                .set(qFuncionario.nome, funcionario.getNome())
                .set(qFuncionario.atividade, funcionario.getNomeCargo())
                .set(qFuncionario.numeroCartaoPonto, funcionario.getNumeroCartaoPonto())
                .set(qFuncionario.bateCartao, funcionario.isBateCartao())
                .set(qFuncionario.trilhaBiometrica, funcionario.getTrilhaBiometrica())
                .where(
                        qFuncionario.idDatabase.eq(funcionario.getIdDatabase()),
                        qFuncionario.idEntidade.eq(funcionario.getIdEntidade()),
                        qFuncionario.idMatricula.eq(funcionario.getIdMatricula()))
                .execute() > 0;
    }

    /**
     * Uses the same filters as getPessoasByRelogio but without the template checks. It can
     * therefore return true while getPessoasByRelogio returns an empty list. DISTINCT has no
     * effect on the outcome of an exists check.
     */
    public boolean containsFuncionarios(RelogioDto relogio) throws PontualDatabaseException {
        try (Connection connection = getConnection()) {
            QMatricula q = QMatricula.matricula;

            return query(connection)
                    .distinct()
                    .from(q)
                    .where(new BooleanBuilder()
                            .and(q.idDatabase.eq(relogio.getIdDatabase()))
                            .and(q.idEntidade.in(relogio.getIdEntidade()))
                            .and(q.bateCartao.eq(Boolean.TRUE))
                            .and(q.excluido.isTrue().not())
                            .and(q.numeroCartaoPonto.isNotNull()))
                    .exists();
        } catch (SQLException e) {
            throw new PontualDatabaseException("Falha ao fechar a conexão", e);
        }
    }

    /**
     * Sets excluido on each listed enrollment with one UPDATE per id, all on a single connection.
     * Ids with no matching row change nothing, and an empty list runs no statement. Unlike the
     * queries above, it compares the entity with eq rather than in.
     */
    public void atualizaRemocao(RelogioDto relogioDto, List<Integer> excluidos) throws PontualDatabaseException {
        try (Connection connection = getConnection()) {
            QMatricula q = QMatricula.matricula;

            for (Integer funcionario : excluidos) {
                update(connection, q)
                        .set(q.excluido, true)
                        .where(
                                q.idDatabase.eq(relogioDto.getIdDatabase()),
                                q.idEntidade.eq(relogioDto.getIdEntidade()),
                                q.idMatricula.eq(funcionario))
                        .execute();
            }
        } catch (SQLException e) {
            throw new PontualDatabaseException("Falha ao fechar a conexão", e);
        }
    }
}

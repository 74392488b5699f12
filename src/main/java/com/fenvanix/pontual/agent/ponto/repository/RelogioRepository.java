/*
 * Reads and writes clock records keyed by idDatabase, idEntidade and idRelogio, together with
 * their function rows and their matricula rows. get loads the clock row, and parseRelogio turns it
 * into a RelogioDto and loads its functions on the same open connection. The insert and update
 * overrides write the clock row and then rebuild both child tables by deleting the clock's
 * existing rows and inserting the ones carried by the DTO. existsListaBranca and
 * existsListaRestricao answer per-matricula questions straight from the matricula table.
 */
package com.fenvanix.pontual.agent.ponto.repository;

import com.fenvanix.pontual.agent.ponto.model.QFuncaoRelogio;
import com.fenvanix.pontual.agent.ponto.model.QRelogio;
import com.fenvanix.pontual.agent.ponto.model.QRelogioMatricula;
import com.fenvanix.pontual.webapi.FuncaoDto;
import com.fenvanix.pontual.webapi.OrigemHorario;
import com.fenvanix.pontual.webapi.RelogioDto;
import com.fenvanix.pontual.webapi.RelogioMatriculaDto;
import com.fenvanix.pontual.webapi.RestricaoFuncionario;
import com.fenvanix.pontual.webapi.TipoDispositivo;
import com.fenvanix.pontual.webapi.TipoRelogio;
import com.mysema.query.Tuple;
import com.mysema.query.types.Projections;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Every query here filters on the same three-part key, so a clock is only ever identified by all
 * three values together.
 */
public class RelogioRepository extends AbstractRepository<RelogioDto> {

    /**
     * All three key parts must match; null is returned when no row does.
     */
    public RelogioDto get(Integer idDatabase, Integer idEntidade, Integer idRelogio) throws PontualDatabaseException {
        try (Connection connection = getConnection()) {
            QRelogio r = QRelogio.relogio;
            Tuple result = query(connection)
                    .from(r)
                    .where(
                            r.idDatabase.eq(idDatabase),
                            r.idEntidade.eq(idEntidade),
                            r.idRelogio.eq(idRelogio)
                    )
                    .singleResult(r.all());
            // parseRelogio runs before the try block closes the connection, because it issues a
            // second query for the functions on that same connection.
            return result != null ? parseRelogio(result, connection) : null;
        } catch (SQLException ex) {
            throw new PontualDatabaseException("Falha ao fechar conexão", ex);
        }
    }

    /**
     * Numeric codes in the row are mapped back to enums through each enum's fromCodigo, which
     * reverses the getCodigo values that insert and update store. Matricula rows are not read
     * here; they are checked one at a time through existsListaBranca and existsListaRestricao.
     */
    private RelogioDto parseRelogio(Tuple result, Connection connection) {
        QRelogio r = QRelogio.relogio;
        Integer idDatabase = result.get(r.idDatabase);
        Integer idEntidade = result.get(r.idEntidade);
        Integer idRelogio = result.get(r.idRelogio);
        Integer tipo = result.get(r.tipo);
        Integer tipoDispositivo = result.get(r.tipoDispositivo);
        return RelogioDto.create()
                .idDatabase(idDatabase)
                .idEntidade(idEntidade)
                .idRelogio(idRelogio)
                .codigo(result.get(r.codigo))
                .descricao(result.get(r.descricao))
                .nomeEntidade(result.get(r.nomeEntidade))
                .fusoHorario(result.get(r.fusoHorario))
                .fusoHorarioOffset(result.get(r.fusoHorarioOffset))
                .tamanhoCartaoPonto(result.get(r.tamanhoCartaoPonto))
                .contagemRegressivaMarcacao(result.get(r.contagemRegressivaMarcacao))
                .contagemRegressivaDigitalNaoEncontrada(result.get(r.contagemRegressivaDigitalNaoEncontrada))
                .mostraUltimasMarcacoes(result.get(r.mostraUltimasMarcacoes))
                .quantidadeUltimasMarcacoes(result.get(r.quantidadeUltimasMarcacoes))
                .tipo(TipoRelogio.fromCodigo(tipo))
                .tipoDispositivo(TipoDispositivo.fromCodigo(tipoDispositivo))
                .origemHorario(OrigemHorario.fromCodigo(result.get(r.origemHorario)))
                .restricaoFuncionario(RestricaoFuncionario.fromCodigo(result.get(r.restricaoMatricula)))
                .nivelSegurancaDispositivo(result.get(r.nivelSegurancaDispositivo))
                .quantidadeMaximaTrilhasDispositivo(result.get(r.quantidadeMaximaTrilhasDispositivo))
                .qualidadeImagemDispositivo(result.get(r.qualidadeImagemDispositivo))
                .funcoes(getFuncoes(idDatabase, idEntidade, idRelogio, connection))
                .acessivel(result.get(r.acessivel))
                .build();
    }

    /**
     * Projections.fields fills FuncaoDto by matching its field names to the function table's
     * columns, so renaming either side breaks the mapping.
     */
    private List<FuncaoDto> getFuncoes(Integer idDatabase, Integer idEntidade, Integer idRelogio, Connection connection) {
        QFuncaoRelogio f = QFuncaoRelogio.funcaoRelogio;
        return query(connection)
                .from(f)
                .where(
                        f.idDatabase.eq(idDatabase),
                        f.idEntidade.eq(idEntidade),
                        f.idRelogio.eq(idRelogio)
                )
                .list(Projections.fields(FuncaoDto.class, f.all()));
    }

    /**
     * Each enum field is stored as its code, and a null enum is stored as NULL. After the clock
     * row is written, the function and matricula rows are rebuilt for the same key.
     */
    @Override
    protected void insert(RelogioDto relogio, Connection connection) {
        QRelogio r = QRelogio.relogio;
        insert(connection, r)
                .set(r.idDatabase, relogio.getIdDatabase())
                .set(r.idEntidade, relogio.getIdEntidade())
                .set(r.idRelogio, relogio.getIdRelogio())
                .set(r.codigo, relogio.getCodigo())
                .set(r.descricao, relogio.getDescricao())
                .set(r.nomeEntidade, relogio.getNomeEntidade())
                .set(r.fusoHorario, relogio.getFusoHorario())
                .set(r.fusoHorarioOffset, relogio.getFusoHorarioOffset())
                .set(r.tamanhoCartaoPonto, relogio.getTamanhoCartaoPonto())
                .set(r.contagemRegressivaMarcacao, relogio.getContagemRegressivaMarcacao())
                .set(r.contagemRegressivaDigitalNaoEncontrada, relogio.getContagemRegressivaDigitalNaoEncontrada())
                .set(r.mostraUltimasMarcacoes, relogio.isMostraUltimasMarcacoes())
                .set(r.quantidadeUltimasMarcacoes, relogio.getQuantidadeUltimasMarcacoes())
                .set(r.tipo, relogio.getTipo() != null ? relogio.getTipo().getCodigo() : null)
                .set(r.tipoDispositivo, relogio.getTipoDispositivo() != null ? relogio.getTipoDispositivo().getCodigo() : null)
                .set(r.origemHorario, relogio.getOrigemHorario() != null ? relogio.getOrigemHorario().getCodigo() : null)
                .set(r.restricaoMatricula, relogio.getRestricaoFuncionario() != null ? relogio.getRestricaoFuncionario().getCodigo() : null)
                .set(r.nivelSegurancaDispositivo, relogio.getNivelSegurancaDispositivo())
                .set(r.quantidadeMaximaTrilhasDispositivo, relogio.getQuantidadeMaximaTrilhasDispositivo())
                .set(r.qualidadeImagemDispositivo, relogio.getQualidadeImagemDispositivo())
                .set(r.acessivel, relogio.isAcessivel())
                .execute();
        // The child rows are written after the clock row and on the same connection.
        insertFuncoes(relogio, connection);
        insertRelogiosMatriculas(relogio, connection);
    }

    private void insertFuncoes(RelogioDto relogio, Connection connection) {
        // Deleting first makes the rebuild repeatable, so calling insert or update again replaces
        // the clock's function rows instead of adding duplicates.
        deleteFuncoes(relogio, connection);
        QFuncaoRelogio fr = QFuncaoRelogio.funcaoRelogio;
        for (FuncaoDto funcao : relogio.getFuncoes()) {
            // Each row takes its key fields from the FuncaoDto itself, while the delete above
            // matches on the key of the RelogioDto.
            insert(connection, fr)
                    .set(fr.idDatabase, funcao.getIdDatabase())
                    .set(fr.idFuncao, funcao.getIdFuncao())
                    .set(fr.idRelogio, funcao.getIdRelogio())
                    .set(fr.idEntidade, funcao.getIdEntidade())
                    .set(fr.descricao, funcao.getDescricao())
                    .set(fr.classificacao, funcao.getClassificacao())
                    .set(fr.imagem, funcao.getImagem())
                    .execute();
        }
    }

    private void insertRelogiosMatriculas(RelogioDto relogio, Connection connection) {
        // Same delete-then-insert rebuild as insertFuncoes, so the stored matricula rows end up
        // exactly the list carried by the DTO.
        deleteRelogiosMatriculas(relogio, connection);
        QRelogioMatricula q = QRelogioMatricula.relogioMatricula;
        for (RelogioMatriculaDto dto : relogio.getRelogiosMatriculas()) {
            // listaBranca and listaRestricao are stored per matricula and are later tested by
            // existsListaBranca and existsListaRestricao.
            insert(connection, q)
                    .set(q.idDatabase, dto.getIdDatabase())
                    .set(q.idEntidade, dto.getIdEntidade())
                    .set(q.idRelogio, dto.getIdRelogio())
                    .set(q.idMatricula, dto.getIdMatricula())
                    .set(q.listaBranca, dto.getListaBranca())
                    .set(q.listaRestricao, dto.getListaRestricao())
                    .execute();
        }
    }

    /**
     * The key columns are not in the set list; they only select the row, so update can never move
     * a clock to another key.
     */
    @Override
    protected boolean update(RelogioDto relogio, Connection connection) {
        QRelogio r = QRelogio.relogio;
        long execute = update(connection, r)
                .set(r.codigo, relogio.getCodigo())
                .set(r.descricao, relogio.getDescricao())
                .set(r.nomeEntidade, relogio.getNomeEntidade())
                .set(r.fusoHorario, relogio.getFusoHorario())
                .set(r.fusoHorarioOffset, relogio.getFusoHorarioOffset())
                .set(r.tamanhoCartaoPonto, relogio.getTamanhoCartaoPonto())
                .set(r.contagemRegressivaMarcacao, relogio.getContagemRegressivaMarcacao())
                .set(r.contagemRegressivaDigitalNaoEncontrada, relogio.getContagemRegressivaDigitalNaoEncontrada())
                .set(r.mostraUltimasMarcacoes, relogio.isMostraUltimasMarcacoes())
                .set(r.quantidadeUltimasMarcacoes, relogio.getQuantidadeUltimasMarcacoes())
                .set(r.tipo, relogio.getTipo() != null ? relogio.getTipo().getCodigo() : null)
                .set(r.tipoDispositivo, relogio.getTipoDispositivo() != null ? relogio.getTipoDispositivo().getCodigo() : null)
                .set(r.origemHorario, relogio.getOrigemHorario() != null ? relogio.getOrigemHorario().getCodigo() : null)
                .set(r.restricaoMatricula, relogio.getRestricaoFuncionario() != null ? relogio.getRestricaoFuncionario().getCodigo() : null)
                .set(r.nivelSegurancaDispositivo, relogio.getNivelSegurancaDispositivo())
                .set(r.quantidadeMaximaTrilhasDispositivo, relogio.getQuantidadeMaximaTrilhasDispositivo())
                .set(r.qualidadeImagemDispositivo, relogio.getQualidadeImagemDispositivo())
                .set(r.acessivel, relogio.isAcessivel())
                .where(
                        r.idDatabase.eq(relogio.getIdDatabase()),
                        r.idEntidade.eq(relogio.getIdEntidade()),
                        r.idRelogio.eq(relogio.getIdRelogio())
                ).execute();
        // When no row matches the key, for example a clock not stored yet, false is returned and
        // the child tables are left untouched.
        if (execute == 0L) return false;
        // Once the clock row is updated, its functions and matricula rows are replaced in full,
        // just as insert does.
        insertFuncoes(relogio, connection);
        insertRelogiosMatriculas(relogio, connection);
        return true;
    }

    /**
     * Only the rows of the clock passed in are deleted, matched by its three-part key.
     */
    private void deleteFuncoes(RelogioDto relogio, Connection connection) {
        QFuncaoRelogio f = QFuncaoRelogio.funcaoRelogio;
        delete(connection, f)
                .where(
                        f.idDatabase.eq(relogio.getIdDatabase()),
                        f.idEntidade.eq(relogio.getIdEntidade()),
                        f.idRelogio.eq(relogio.getIdRelogio())
                ).execute();
    }

    /**
     * Matched by the clock's three-part key too, as in deleteFuncoes.
     */
    private void deleteRelogiosMatriculas(RelogioDto relogio, Connection connection) {
        QRelogioMatricula q = QRelogioMatricula.relogioMatricula;
        delete(connection, q)
                .where(
                        q.idDatabase.eq(relogio.getIdDatabase()),
                        q.idEntidade.eq(relogio.getIdEntidade()),
                        q.idRelogio.eq(relogio.getIdRelogio())
                ).execute();
    }

    /**
     * True only when this clock has a row for idMatricula whose listaBranca is true; a row with
     * listaBranca false or NULL, or no row at all, gives false.
     */
    public boolean existsListaBranca(RelogioDto relogio, Integer idMatricula) throws PontualDatabaseException {
        try (Connection connection = getConnection()) {
            QRelogioMatricula q = QRelogioMatricula.relogioMatricula;
            return query(connection)
                    .from(q)
                    .where(
                            q.idDatabase.eq(relogio.getIdDatabase()),
                            q.idEntidade.eq(relogio.getIdEntidade()),
                            q.idRelogio.eq(relogio.getIdRelogio()),
                            q.listaBranca.isTrue(),
                            q.idMatricula.eq(idMatricula)
                    )
                    .exists();
        } catch (SQLException ex) {
            throw new PontualDatabaseException("Falha ao fechar conexão", ex);
        }
    }

    /**
     * Same lookup as existsListaBranca, tested against the listaRestricao flag instead, so one
     * matricula row can answer both questions independently.
     */
    public boolean existsListaRestricao(RelogioDto relogio, Integer idMatricula) throws PontualDatabaseException {
        try (Connection connection = getConnection()) {
            QRelogioMatricula q = QRelogioMatricula.relogioMatricula;
            return query(connection)
                    .from(q)
                    .where(
                            q.idDatabase.eq(relogio.getIdDatabase()),
                            q.idEntidade.eq(relogio.getIdEntidade()),
                            q.idRelogio.eq(relogio.getIdRelogio()),
                            q.listaRestricao.isTrue(),
                            q.idMatricula.eq(idMatricula)
                    )
                    .exists();
        } catch (SQLException ex) {
            throw new PontualDatabaseException("Falha ao fechar conexão", ex);
        }
    }
}

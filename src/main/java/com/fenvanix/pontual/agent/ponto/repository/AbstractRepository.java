package com.fenvanix.pontual.agent.ponto.repository;

import com.fenvanix.pontual.agent.ponto.LocalDatabase;
import com.mysema.query.sql.H2Templates;
import com.mysema.query.sql.RelationalPath;
import com.mysema.query.sql.SQLQuery;
import com.mysema.query.sql.SQLTemplates;
import com.mysema.query.sql.dml.SQLDeleteClause;
import com.mysema.query.sql.dml.SQLInsertClause;
import com.mysema.query.sql.dml.SQLUpdateClause;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Superclasse para todos os repositórios.
 *
 * @param <T> Tipo dos objetos administrados por um repositório
 */
public abstract class AbstractRepository<T> {

    /**
     * A single H2 dialect is shared by every query and DML clause built by this repository, so all
     * generated SQL targets H2.
     */
    private final SQLTemplates dialect = new H2Templates();

    /**
     * Each call asks LocalDatabase for a connection; the caller must close it, as transaction and
     * getAll do with try-with-resources.
     */
    Connection getConnection() throws PontualDatabaseException {
        return LocalDatabase.getInstance().getConnection();
    }

    SQLQuery query(Connection connection) {
        return new SQLQuery(connection, dialect);
    }

    SQLInsertClause insert(Connection connection, RelationalPath<?> entity) {
        return new SQLInsertClause(connection, dialect, entity);
    }

    SQLUpdateClause update(Connection connection, RelationalPath<?> entity) {
        return new SQLUpdateClause(connection, dialect, entity);
    }

    SQLDeleteClause delete(Connection connection, RelationalPath<?> entity) {
        return new SQLDeleteClause(connection, dialect, entity);
    }

    /**
     * Salva um objeto no banco de dados. Caso o objeto já exista, este método atualiza o registro na base de dados.
     * Caso o objeto não exista, o método cria o objeto no banco.
     *
     * @param value Objeto a ser salvo no banco de dados
     * @throws PontualDatabaseException Se houver alguma falha ao salvar o objeto na base de dados
     */
    public void put(T value) throws PontualDatabaseException {
        // Runs in its own transaction, so a failure rolls back this one object only.
        transaction(connection -> put(value, connection));
    }

    /**
     * Salva vários objetos no banco de dados.
     *
     * @param values Lista de objetos a ser salvo no banco de dados
     * @throws PontualDatabaseException Se houver alguma falha ao salvar um objeto na base de dados
     * @see #put(Object, Connection)
     */
    public void putAll(List<T> values) throws PontualDatabaseException {
        // All objects share one transaction: if any put fails, none of them is saved. An empty
        // list commits a transaction that does nothing.
        transaction(connection -> {
            for (T value : values) {
                put(value, connection);
            }
        });
    }

    /**
     * Salva o objeto informado no banco de dados utilizando a conexão informada.
     * Caso o objeto já exista, ele é atualizado no banco de dados; caso contrário, é inserido.
     *
     * @param value      Objeto a ser salvo no banco de dados
     * @param connection O objeto {@code Connection} a ser utilizado para realizar a operação
     * @throws PontualDatabaseException Se houver alguma falha ao salvar o objeto na base de dados
     */
    protected void put(T value, Connection connection) throws PontualDatabaseException {
        // The update is tried first, and insert runs only when no row matched. Two callers saving
        // the same new key at once can both reach insert.
        if (!update(value, connection)) {
            insert(value, connection);
        }
    }

    /**
     * Insere o objeto no banco de dados utilizando a conexão informada.
     *
     * @param value      Objeto a ser salvo no banco de dados
     * @param connection Objeto {@code Connection} a ser utilizado para inserir o objeto
     */
    void insert(T value, Connection connection) throws PontualDatabaseException {
        // Subclasses must override insert and update; the defaults throw, so put fails on any
        // repository that overrides neither.
        throw new UnsupportedOperationException();
    }

    /**
     * Atualiza o objeto no banco de dados utilizando a conexão informada.
     *
     * @param value      Objeto a ser atualizado no banco de dados
     * @param connection Objeto {@code Connection} a ser utilizado para atualizar o objeto
     * @return Se verdadeiro, registro atualizado no banco de dados; se falso, nenhum registro atualizado.
     */
    boolean update(T value, Connection connection) throws PontualDatabaseException {
        throw new UnsupportedOperationException();
    }

    /**
     * Executa uma função transacional no banco de dados, obtendo e fechando a conexão automaticamente.
     *
     * @param call Callback a ser executado
     * @throws PontualDatabaseException Se houver alguma falha ao executar a função
     */
    void transaction(TransactionCallable call) throws PontualDatabaseException {
        try (Connection connection = getConnection()) {
            try {
                // Auto-commit is switched off so every statement run by the callback commits or
                // rolls back as one unit.
                connection.setAutoCommit(false);
                call.call(connection);
                connection.commit();
            } catch (SQLException | PontualDatabaseException | RuntimeException exception) {
                // A rollback that itself fails throws SQLException, which is wrapped by the outer
                // catch and hides the original failure.
                connection.rollback();
                throw exception;
            } finally {
                // Auto-commit is restored before the connection is closed, so a pooled connection
                // is never handed back in manual-commit mode.
                connection.setAutoCommit(true);
            }
        } catch (SQLException exception) {
            // SQLExceptions from commit, rollback, setAutoCommit or close are wrapped here.
            // PontualDatabaseException and unchecked exceptions from the callback pass through
            // unwrapped, after the rollback.
            throw new PontualDatabaseException("Falha na transação", exception);
        }
    }

    interface TransactionCallable {

        /**
         * Função de callback para ser executada dentro de uma transação.
         *
         * @param connection Objeto {@code Connection} a ser utilizado para todas as operações que compreendem a transação
         * @throws PontualDatabaseException Se houver alguma falha ao executar a função
         */
        void call(Connection connection) throws PontualDatabaseException;

    }
}

package com.fenvanix.pontual.agent.ponto.repository;

import com.fenvanix.pontual.agent.ponto.model.Configuration;
import com.fenvanix.pontual.agent.ponto.model.QConfiguration;
import com.mysema.query.types.Projections;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Repositório de objetos de configuração de parâmetros no banco de dados H2.
 */
public class ConfigurationRepository extends AbstractRepository<Configuration> {

    /**
     * Retorna todas as itens de configuração existentes no banco de dados.
     *
     * @return Map com chave identificadora do item de configuração e valor com o objeto
     * @throws PontualDatabaseException Se houver alguma falha ao obter os objetos do banco de dados
     */
    public Map<String, Configuration> getAll() throws PontualDatabaseException {
        // Reads without calling transaction, so auto-commit keeps whatever state the connection
        // already has.
        try (Connection connection = getConnection()) {
            Map<String, Configuration> map = new HashMap<>();
            QConfiguration qConfiguration = QConfiguration.configuration;

            List<Configuration> configurations = query(connection).from(qConfiguration)
                    .list(Projections.fields(Configuration.class, qConfiguration.all()));

            // Rows are keyed by id; if two rows shared an id, the later one would replace the
            // earlier in the map.
            for (Configuration configuration : configurations) {
                map.put(configuration.getId(), configuration);
            }

            return map;
        } catch (SQLException exception) {
            // Every SQLException from this block, not only a failure to close the connection,
            // reaches the caller under this message.
            throw new PontualDatabaseException("Falha ao fechar conexão", exception);
        }
    }

    @Override
    protected void insert(Configuration configuration, Connection connection) {
        QConfiguration qConfiguration = QConfiguration.configuration;

        // Only the id and value columns are written; any other columns of the table get their
        // defaults.
        insert(connection, qConfiguration)
                .columns(qConfiguration.id, qConfiguration.value)
                .values(configuration.getId(), configuration.getValue())
                .execute();
    }

    @Override
    protected boolean update(Configuration configuration, Connection connection) throws PontualDatabaseException {
        QConfiguration qConfiguration = QConfiguration.configuration;

        // Returns true when at least one row matched the id, so put falls back to insert only for
        // an id not yet stored.
        return update(connection, qConfiguration)
                .set(qConfiguration.value, configuration.getValue())
                .where(qConfiguration.id.eq(configuration.getId()))
                .execute() > 0;
    }

}

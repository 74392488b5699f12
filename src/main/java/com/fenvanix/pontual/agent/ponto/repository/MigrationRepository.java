/*
 * Stores each database migration as one row in the migration table plus ordered command rows,
 * split into an UPDATE list and a ROLLBACK list. put writes the migration row and then both lists
 * through addCommands inside one transaction call. get checks that the row exists, then reads both
 * lists back through getCommands on the same connection. remove deletes the command rows before
 * the migration row, and getHighestIdMigration reports the largest stored id.
 */
package com.fenvanix.pontual.agent.ponto.repository;

import com.fenvanix.pontual.agent.ponto.model.Migration;
import com.fenvanix.pontual.agent.ponto.model.QMigration;
import com.fenvanix.pontual.agent.ponto.model.QMigrationCommand;
import com.mysema.query.sql.SQLQuery;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.util.List;

public class MigrationRepository extends AbstractRepository<Migration> {

    /**
     * Type markers written to the commandType column by put and used as filters by get, so both
     * sides must keep the same two values.
     */
    private static final String TP_UPDATE = "UPDATE";
    private static final String TP_ROLLBACK = "ROLLBACK";

    public int getHighestIdMigration() throws PontualDatabaseException {
        try (Connection connection = getConnection()) {
            QMigration m = QMigration.migration;
            // coalesce turns the NULL that max gives over an empty table into 0, so with ids 1, 2
            // and 5 the result is 5 and with no rows it is 0.
            return query(connection)
                    .from(m)
                    .uniqueResult(m.id.max().coalesce(0));
        } catch (SQLException e) {
            // Any SQLException raised in the block or while closing the connection is wrapped in
            // PontualDatabaseException.
            throw new PontualDatabaseException("Falha ao fechar a conexão", e);
        }
    }

    public Migration get(int idMigration) throws PontualDatabaseException {
        try (Connection connection = getConnection()) {
            QMigration m = QMigration.migration;
            SQLQuery q = query(connection)
                    .from(m)
                    .where(m.id.eq(idMigration));
            // An unknown id gives null rather than a Migration with empty lists.
            if (!q.exists()) return null;
            List<String> updateCommands = getCommands(idMigration, TP_UPDATE, connection);
            List<String> rollbackCommands = getCommands(idMigration, TP_ROLLBACK, connection);
            return new Migration(idMigration, updateCommands, rollbackCommands);
        } catch (SQLException e) {
            throw new PontualDatabaseException("Falha ao fechar a conexão", e);
        }
    }

    /**
     * Ordered by id, the 1-based position the command had in its list when stored.
     */
    private List<String> getCommands(int idMigration, String commandType, Connection connection) {
        QMigrationCommand mc = QMigrationCommand.migrationCommand;
        return query(connection)
                .from(mc)
                .where(mc.idMigration.eq(idMigration)
                        .and(mc.commandType.eq(commandType)))
                .orderBy(mc.id.asc())
                .list(mc.command);
    }

    public void remove(Migration migration) throws PontualDatabaseException {
        transaction(connection -> {
            // Command rows go first, so no command is left pointing at a migration id whose row is
            // already gone.
            removeCommands(migration, connection);
            QMigration m = QMigration.migration;
            delete(connection, m).where(m.id.eq(migration.getId())).execute();
        });
    }

    private void removeCommands(Migration migration, Connection connection) {
        QMigrationCommand mc = QMigrationCommand.migrationCommand;
        delete(connection, mc).where(mc.idMigration.eq(migration.getId())).execute();
    }

    @Override
    public void put(Migration migration) throws PontualDatabaseException {
        transaction(connection -> {
            QMigration m = QMigration.migration;
            insert(connection, m)
                    .columns(m.id, m.executionDate)
                    .values(migration.getId(), new Date(System.currentTimeMillis()))
                    .execute();
            // Ids restart at 1 for each list, so 2 update commands and 1 rollback command are
            // stored as UPDATE 1, UPDATE 2 and ROLLBACK 1 under the same migration.
            addCommands(migration.getUpdateCommands(), migration.getId(), TP_UPDATE, connection);
            addCommands(migration.getRollbackCommands(), migration.getId(), TP_ROLLBACK, connection);
        });
    }

    private void addCommands(List<String> commands, int idMigration, String commandType, Connection connection) {
        // A null or empty list writes nothing, and get later reads that type back as an empty
        // list.
        if (commands == null || commands.isEmpty()) return;
        QMigrationCommand mc = QMigrationCommand.migrationCommand;
        for (int i = 0; i < commands.size(); i++) {
            String command = commands.get(i);
            insert(connection, mc)
                    .columns(mc.id, mc.commandType, mc.idMigration, mc.command)
                    .values(i + 1, commandType, idMigration, command)
                    .execute();
        }
    }
}

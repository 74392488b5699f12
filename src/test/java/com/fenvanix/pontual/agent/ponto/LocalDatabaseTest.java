/*
 * Tests LocalDatabase start-up against a fresh agent home in each test. The migrations must create
 * the schema. A migration recorded with id 2, above the highest the code knows, must be undone on
 * the next start. A configuration written through ConfigurationSevice must survive a restart, and
 * a database file with a zeroed header must be rebuilt. Each test starts and shuts down the shared
 * singleton itself.
 */
package com.fenvanix.pontual.agent.ponto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvanix.pontual.agent.AgentHome;
import com.fenvanix.pontual.agent.ponto.model.Migration;
import com.fenvanix.pontual.agent.ponto.repository.MigrationRepository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;

public class LocalDatabaseTest {

    @Rule
    public AgentHome home = new AgentHome(false);

    private final LocalDatabase database = LocalDatabase.getInstance();

    @Test
    public void migracoesCriamAsTabelasEDesfazemAsMaisNovasQueOArquivo() throws Exception {
        database.initialize();
        for (String table : new String[]{"RELOGIO", "FUNCAO_RELOGIO", "MATRICULA", "MARCACAO", "RELOGIO_MATRICULA", "CONFIGURATION"}) {
            assertTrue(table, tableExists(table));
        }
        // The table is created by hand and then recorded as migration 2, with DROP TABLE EXTRA as
        // its second list. The restart below can only remove the table by undoing that migration,
        // which also leaves 1 as the highest id.
        execute("CREATE TABLE EXTRA(ID INT)");
        new MigrationRepository().put(new Migration(2, Collections.singletonList("CREATE TABLE EXTRA(ID INT)"),
            Collections.singletonList("DROP TABLE EXTRA")));
        database.shutdown();

        database.initialize();
        assertFalse(tableExists("EXTRA"));
        assertEquals(1, new MigrationRepository().getHighestIdMigration());
        database.shutdown();
    }

    @Test
    public void configuracoesSobrevivemAoReinicio() throws Exception {
        database.initialize();
        ConfigurationSevice.getInstance().initialize();
        Configurations.AUTO_OPEN_AFTER_UPDATE.set(true);
        database.shutdown();

        database.initialize();
        ConfigurationSevice.getInstance().initialize();
        assertTrue(Configurations.AUTO_OPEN_AFTER_UPDATE.get());
        database.shutdown();
    }

    @Test
    public void bancoComCabecalhoDanificadoEApagadoECriadoDeNovoPelasMigracoes() throws Exception {
        // The 16 KiB of zero bytes make the file unreadable as a database, so initialize must
        // discard it and run every migration again before MARCACAO can exist.
        home.write("database/pontual-agent.h2.db", new byte[16 * 1024]);
        database.initialize();
        assertTrue(tableExists("MARCACAO"));
        database.shutdown();
    }

    /**
     * Counts the INFORMATION_SCHEMA.TABLES rows whose name equals the argument exactly. The lookup
     * is case-sensitive, so callers pass names in upper case.
     */
    private boolean tableExists(String table) throws Exception {
        try (Connection connection = database.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                 "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = ?")) {
            statement.setString(1, table);
            try (ResultSet result = statement.executeQuery()) {
                result.next();
                return result.getInt(1) > 0;
            }
        }
    }

    /**
     * Runs one statement on its own connection, outside any migration record.
     */
    private void execute(String sql) throws Exception {
        try (Connection connection = database.getConnection()) {
            connection.createStatement().execute(sql);
        }
    }
}

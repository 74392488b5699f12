/*
 * Manages the agent's local H2 database: one shared instance holds a pooled data source and brings
 * the schema to the version described by the bundled migrations.xml. initialize first runs a
 * one-time export and reimport of the database files, when the running version is not newer than a
 * fixed version and no backup exists. It then opens the data source and applies or rolls back
 * migrations by comparing the highest migration id in the file with the highest recorded in the
 * database. Applied migrations are recorded through MigrationRepository, whose stored migrations
 * drive later rollbacks. On the first migration failure, the database file is deleted and the run
 * is retried once.
 */
package com.fenvanix.pontual.agent.ponto;

import com.fenvanix.pontual.agent.Constants;
import com.fenvanix.pontual.agent.FileManager;
import com.fenvanix.pontual.agent.commons.UpdateUtils;
import com.fenvanix.pontual.agent.ponto.model.Migration;
import com.fenvanix.pontual.agent.ponto.repository.MigrationRepository;
import com.fenvanix.pontual.agent.ponto.repository.PontualDatabaseException;
import com.fenvanix.pontual.webapi.Versao;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalDatabase {
	private static final Logger LOGGER = LoggerFactory.getLogger(LocalDatabase.class);
	/**
	 * Created eagerly. The private constructor leaves the data source unset until initialize or
	 * the upgrade path creates it.
	 */
	private static final LocalDatabase INSTANCE = new LocalDatabase();
	private static final String DATABASE_NAME = "pontual-agent";
	/**
	 * Replaced on each initializeDataSource call, so the previous data source must be shut down
	 * first, as each call site here does.
	 */
	private BasicDataSource basicDataSource;
	private MigrationRepository migrationRepository;

	private LocalDatabase() {

	}

	public static LocalDatabase getInstance() {
		return INSTANCE;
	}

	/**
	 * Order matters. The upgrade opens and shuts down its own data sources, so the data source the
	 * rest of the agent uses is created only after it, and the migrations need that data source.
	 */
	public void initialize() {
		LOGGER.info("Iniciando o gerenciador de banco de dados");
		upgradeDatabaseVersion();
		initializeDataSource();
		executeMigrations(true);

	}

	private void initializeDataSource() {
		basicDataSource = new BasicDataSource();
		basicDataSource.setDriverClassName("org.h2.Driver");
		basicDataSource.setUsername("sa");
		basicDataSource.setPassword("<DB_PASSWORD>");
		File databaseDirectory = FileManager.getInstance().getDatabaseDirectory();
		// The database is stored as DATABASE_NAME inside the directory from FileManager.
		// MV_STORE=FALSE selects H2's older page store, whose file name deleteDatabaseFile relies
		// on.
		String url = "jdbc:h2:" + databaseDirectory.getAbsolutePath() + "/" + DATABASE_NAME;
		url += ";MV_STORE=FALSE;MVCC=FALSE";
		basicDataSource.setUrl(url);

	}

	private void upgradeDatabaseVersion() {
		File backupDirectory = FileManager.getInstance().getBackupDirectory();
		// Returns early when the running version is newer than the fixed version, or when the
		// backup directory already holds files, which marks the upgrade as done. If listFiles
		// returns null for an existing path, requireNonNull throws.
		if (Constants.getVersion().isGreater(Versao.valueOf("02.1.08-015")) || (backupDirectory.exists() && Objects.requireNonNull(backupDirectory.listFiles()).length > 0)) {
			return;
		}
		LOGGER.info("Inicializando processo de backup para atualização do banco");
		// The version is only logged. getDatabaseVersion shuts down the data source it opens, so
		// none is left open for the steps below.
		String versaoBanco = getDatabaseVersion();
		LOGGER.info("Versão do banco de dados " + versaoBanco);
		File databaseDirectory = FileManager.getInstance().getDatabaseDirectory();
		// Once the backup directory holds files, later starts skip this method entirely.
		doBackupDb(databaseDirectory);
		initializeDataSource();
		try (Connection connection = getConnection()) {
			LOGGER.debug("Exportando banco de dados");
			// SCRIPT writes the whole database as SQL to the relative file exportedDb.sql. A
			// failure is only logged, and the steps below still run.
			executeCommand("SCRIPT TO 'exportedDb.sql'", connection);
		} catch (PontualDatabaseException | SQLException e) {
			LOGGER.warn("Falha ao executar migrações", e);
		}
		shutdown();
		// The old directory, already copied to the backup, is removed and created fresh; if that
		// fails, the import is not attempted.
		FileUtils.deleteQuietly(FileManager.getInstance().getDatabaseDirectory());
		if (!FileManager.getInstance().getDatabaseDirectory().mkdir()) {
			LOGGER.info("Não foi possível remover a pasta de banco de dados da aplicação");
			return;
		}
		initializeDataSource();
		try (Connection connection = getConnection()) {
			LOGGER.debug("Exportando banco de dados");
			// RUNSCRIPT replays the exported SQL into the newly created, empty database directory.
			executeCommand("RUNSCRIPT FROM 'exportedDb.sql'", connection);
		} catch (PontualDatabaseException | SQLException e) {
			LOGGER.warn("Falha ao executar migrações", e);
		}
		shutdown();
	}

	/**
	 * Creates the backup directory when it is missing, then hands the database directory to
	 * UpdateUtils.relocateUpdateFile. An IOException is logged and the upgrade continues.
	 */
	private void doBackupDb(File databaseDirectory) {
		File backupFileDir = FileManager.getInstance().getBackupDirectory();
		if (!backupFileDir.exists()) {
			backupFileDir.mkdir();
		}
		try {
			UpdateUtils.relocateUpdateFile(databaseDirectory, backupFileDir.getAbsolutePath());
		} catch (IOException e) {
			LOGGER.error("Falha ao finalizar o gerenciador de banco de dados", e);
		}
	}


	/**
	 * Closes the pool. A SQLException is logged rather than thrown, so callers carry on as if the
	 * close succeeded.
	 */
	public void shutdown() {
		LOGGER.info("Finalizando o gerenciador de banco de dados");
		try {
			basicDataSource.close();
		} catch (SQLException ex) {
			LOGGER.error("Falha ao finalizar o gerenciador de banco de dados", ex);
		}
	}

	/**
	 * Wraps SQLException in PontualDatabaseException, so callers handle a single database failure
	 * type.
	 */
	public Connection getConnection() throws PontualDatabaseException {
		try {
			return basicDataSource.getConnection();
		} catch (SQLException ex) {
			throw new PontualDatabaseException("Falha ao obter conexão com o banco de dados local", ex);
		}
	}

	/**
	 * tryDeleteFile allows one recovery: on any failure, the page-store file is deleted and the
	 * method calls itself with false, so a second failure is only logged.
	 */
	private void executeMigrations(boolean tryDeleteFile) {
		try (Connection connection = getConnection()) {
			// The control tables must exist before the repository reads the highest recorded id.
			createControlTables(connection);
			LOGGER.debug("Executando migrações do banco de dados");
			List<Migration> migrations = getMigrations();
			int highestDatabaseId = getMigrationRepository().getHighestIdMigration();
			int highestFileId = findHighestMigrationId(migrations);
			LOGGER.debug("Versão do arquivo: {}, Versão do banco de dados: {}", highestFileId, highestDatabaseId);
			// Example: with file ids 1 to 5 and the database at 3, migrations 4 and 5 are applied.
			// With the database at 5 and file ids up to 3, migrations 5 then 4 are rolled back.
			// Equal ids do nothing.
			if (highestFileId > highestDatabaseId) {
				executeUpdate(highestDatabaseId, migrations, connection);
			} else if (highestFileId < highestDatabaseId) {
				executeRollback(highestDatabaseId, highestFileId, connection);
			} else {
				LOGGER.debug("Banco de dados está atualizado, nenhuma migração necessária");
			}
		} catch (PontualDatabaseException | SQLException | IOException e) {
			LOGGER.warn("Falha ao executar migrações", e);
			if (tryDeleteFile) {
				deleteDatabaseFile();
				executeMigrations(false);
			}
		}
	}
	private void deleteDatabaseFile() {
		LOGGER.warn("Deletando arquivo do banco de dados local");
		// The page-store file (MV_STORE=FALSE) is the one deleted.
		File databaseFile = new File(FileManager.getInstance().getDatabaseDirectory(), DATABASE_NAME + ".h2.db");
		if (databaseFile.exists()) {
			databaseFile.delete();
		}
	}

	private void executeUpdate(int highestDatabaseId, List<Migration> migrations, Connection connection) throws PontualDatabaseException {
		LOGGER.debug("Executando atualização do banco de dados");
		// Migrations run in file order, skipping ids at or below the recorded highest.
		for (Migration migration : migrations) {
			if (migration.getId() <= highestDatabaseId) {
				continue;
			}
			try {
				executeMigrationUpdate(migration, connection);
			} catch (PontualDatabaseException e) {
				// Only the failing migration's rollback commands run, and migrations applied
				// earlier in this loop stay applied and recorded. If the rollback itself fails,
				// its exception propagates instead of this wrapper.
				executeMigrationRollback(migration, connection);
				throw new PontualDatabaseException("Falha ao executar as atualizações das migrações", e);
			}
			// A migration is recorded only after all its update commands succeed.
			getMigrationRepository().put(migration);
		}
		LOGGER.debug("Atualização do banco de dados efetuada com sucesso");
	}

	private void executeMigrationUpdate(Migration migration, Connection connection) throws PontualDatabaseException {
		LOGGER.debug("Executando atualizações da migração {}", migration.getId());
		for (String command : migration.getUpdateCommands()) {
			executeCommand(command, connection);
		}
	}

	private void executeRollback(int highestDatabaseId, int highestFileId, Connection connection) throws PontualDatabaseException {
		LOGGER.debug("Executando rollback do banco de dados");
		// Walks down one id at a time, from the recorded highest to just above the file's highest.
		// The rollback commands come from the repository's stored migration, because the file has
		// no migration with those ids.
		while (highestDatabaseId > highestFileId) {
			Migration migration = getMigrationRepository().get(highestDatabaseId);
			if (migration != null) {
				try {
					executeMigrationRollback(migration, connection);
					// A migration is removed from the repository only after its rollback commands
					// succeed. A failure stops the walk, and earlier removals are kept.
					getMigrationRepository().remove(migration);
				} catch (PontualDatabaseException e) {
					throw new PontualDatabaseException("Falha ao executar os rollback das migrações", e);
				}
			} else {
				// Gaps in the recorded ids are logged and skipped.
				LOGGER.warn("Não foi encontrada nenhuma migração com o id {}", highestDatabaseId);
			}
			highestDatabaseId--;
		}
		LOGGER.debug("Rollback do banco de dados efetuada com sucesso");
	}

	private void executeMigrationRollback(Migration migration, Connection connection) throws PontualDatabaseException {
		LOGGER.debug("Executando rollback da migração {}", migration.getId());
		for (String command : migration.getRollbackCommands()) {
			executeCommand(command, connection);
		}
	}

	private int findHighestMigrationId(List<Migration> migrations) {
		// An empty file list yields 0, which rolls back every recorded migration.
		int id = 0;
		for (Migration migration : migrations) {
			id = Math.max(id, migration.getId());
		}
		return id;
	}

	private List<Migration> getMigrations() throws IOException {
		// The migrations are read from the classpath resource afresh on each call.
		try (MigrationReader reader = new MigrationReader(this.getClass().getResourceAsStream("/migrations.xml"))) {
			return reader.read();
		}
	}

	/**
	 * The connection is closed before the data source, which is always closed in the finally
	 * block. A null result means the version could not be read.
	 */
	private String getDatabaseVersion(){
		initializeDataSource();
		try (Connection connection = getConnection();
			 PreparedStatement preparedStatement = connection.prepareStatement("select value from information_schema.settings where name = 'info.VERSION'; ");
			 ResultSet  resultSet = preparedStatement.executeQuery()){
			if(resultSet.next()){
				return resultSet.getString(1);
			}
			return null;
		}catch (PontualDatabaseException | SQLException e){
			LOGGER.debug("Falha ao identificar versão do banco");
		}finally {
			shutdown();
		}
		return null;
	}

	private void createControlTables(Connection connection) throws PontualDatabaseException {
		LOGGER.debug("Criando tabelas de controle caso elas não existam");
		// IF NOT EXISTS lets these statements run on every start without error once the tables
		// exist. Each MIGRATION_COMMAND row is keyed by id, type and migration, and must reference
		// an existing MIGRATION row.
		executeCommand("CREATE TABLE IF NOT EXISTS MIGRATION(ID INT PRIMARY KEY, EXECUTION_DATE DATE)", connection);
		executeCommand("CREATE TABLE IF NOT EXISTS MIGRATION_COMMAND(ID INT, COMMAND_TYPE VARCHAR(20), ID_MIGRATION INT, COMMAND TEXT,"
			+ "PRIMARY KEY (ID, COMMAND_TYPE, ID_MIGRATION),"
			+ "FOREIGN KEY (ID_MIGRATION) REFERENCES MIGRATION(ID))", connection);
	}

	private void executeCommand(String command, Connection connection) throws PontualDatabaseException {
		try {
			LOGGER.debug("Executando comando: {}", command);
			// Runs any SQL text as a plain statement. A SQLException is rethrown with the command
			// text in its message.
			connection.createStatement().execute(command);
		} catch (SQLException ex) {
			throw new PontualDatabaseException("Falha ao executar comando: " + command, ex);
		}
	}

	private MigrationRepository getMigrationRepository() {
		// Created on first use.
		if (migrationRepository == null) {
			migrationRepository = new MigrationRepository();
		}
		return migrationRepository;
	}

}

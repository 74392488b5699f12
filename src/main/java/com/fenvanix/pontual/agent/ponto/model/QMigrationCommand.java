/*
 * Maps the MIGRATION_COMMAND table of schema PUBLIC to Querydsl paths, where each row holds one
 * command text tied to a migration through idMigration. Constructors call addMetadata to bind the
 * paths to their column names, positions, JDBC types and sizes. A foreign key links idMigration to
 * MIGRATION.ID for joins.
 */
package com.fenvanix.pontual.agent.ponto.model;

import com.mysema.query.sql.ColumnMetadata;
import com.mysema.query.sql.ForeignKey;
import com.mysema.query.sql.PrimaryKey;
import com.mysema.query.sql.RelationalPathBase;
import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.StringPath;

import java.sql.Types;

/**
 * QMigrationCommand is a Querydsl query type for QMigrationCommand
 */
public class QMigrationCommand extends RelationalPathBase<QMigrationCommand> {

    private static final long serialVersionUID = 1875647352L;

    public static final QMigrationCommand migrationCommand = new QMigrationCommand("MIGRATION_COMMAND");

    public final StringPath command = createString("command");

    public final StringPath commandType = createString("commandType");

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final NumberPath<Integer> idMigration = createNumber("idMigration", Integer.class);

    /**
     * The key is commandType, id and idMigration together, so one id may repeat within a migration
     * as long as commandType differs; for example, id 1 can appear once under each of two command
     * types.
     */
    public final PrimaryKey<QMigrationCommand> constraintE = createPrimaryKey(commandType, id, idMigration);

    /**
     * Declares that idMigration refers to MIGRATION.ID, the join path from a command row to its
     * migration.
     */
    public final ForeignKey<QMigration> constraintE4 = createForeignKey(idMigration, "ID");

    public QMigrationCommand(String variable) {
        super(QMigrationCommand.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "MIGRATION_COMMAND");
        addMetadata();
    }

    public QMigrationCommand(String variable, String schema, String table) {
        super(QMigrationCommand.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QMigrationCommand(Path<? extends QMigrationCommand> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "MIGRATION_COMMAND");
        addMetadata();
    }

    public QMigrationCommand(PathMetadata<?> metadata) {
        super(QMigrationCommand.class, metadata, "PUBLIC", "MIGRATION_COMMAND");
        addMetadata();
    }

    public void addMetadata() {
        // COMMAND is a CLOB sized Integer.MAX_VALUE and is the only column not declared notNull;
        // COMMAND_TYPE allows up to 20 characters.
        addMetadata(command, ColumnMetadata.named("COMMAND").withIndex(4).ofType(Types.CLOB).withSize(Integer.MAX_VALUE));
        addMetadata(commandType, ColumnMetadata.named("COMMAND_TYPE").withIndex(2).ofType(Types.VARCHAR).withSize(20).notNull());
        addMetadata(id, ColumnMetadata.named("ID").withIndex(1).ofType(Types.INTEGER).withSize(10).notNull());
        addMetadata(idMigration, ColumnMetadata.named("ID_MIGRATION").withIndex(3).ofType(Types.INTEGER).withSize(10).notNull());
    }

}

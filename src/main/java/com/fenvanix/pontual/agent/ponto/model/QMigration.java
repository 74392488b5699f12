/*
 * Maps the MIGRATION table of schema PUBLIC to Querydsl paths holding an integer id and an
 * executionDate. Every constructor calls addMetadata to bind both paths to their columns. The
 * class also declares the inverse side of the link from MIGRATION_COMMAND.ID_MIGRATION, so the two
 * query types can be joined on id.
 */
package com.fenvanix.pontual.agent.ponto.model;

import com.mysema.query.sql.ColumnMetadata;
import com.mysema.query.sql.ForeignKey;
import com.mysema.query.sql.PrimaryKey;
import com.mysema.query.sql.RelationalPathBase;
import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.DatePath;
import com.mysema.query.types.path.NumberPath;

import java.sql.Date;
import java.sql.Types;

/**
 * QMigration is a Querydsl query type for QMigration
 */
public class QMigration extends RelationalPathBase<QMigration> {

    private static final long serialVersionUID = 1895753811L;

    public static final QMigration migration = new QMigration("MIGRATION");

    /**
     * Uses java.sql.Date against a DATE column, so the value carries a day without a time of day;
     * the column is not declared notNull and may be empty.
     */
    public final DatePath<Date> executionDate = createDate("executionDate", Date.class);

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final PrimaryKey<QMigration> constraint7 = createPrimaryKey(id);

    /**
     * Inverse foreign key: MIGRATION_COMMAND.ID_MIGRATION refers to this table's id, which lets a
     * query join from a migration to its commands.
     */
    public final ForeignKey<QMigrationCommand> _constraintE4 = createInvForeignKey(id, "ID_MIGRATION");

    public QMigration(String variable) {
        super(QMigration.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "MIGRATION");
        addMetadata();
    }

    public QMigration(String variable, String schema, String table) {
        super(QMigration.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QMigration(Path<? extends QMigration> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "MIGRATION");
        addMetadata();
    }

    public QMigration(PathMetadata<?> metadata) {
        super(QMigration.class, metadata, "PUBLIC", "MIGRATION");
        addMetadata();
    }

    public void addMetadata() {
        addMetadata(executionDate, ColumnMetadata.named("EXECUTION_DATE").withIndex(2).ofType(Types.DATE).withSize(10));
        addMetadata(id, ColumnMetadata.named("ID").withIndex(1).ofType(Types.INTEGER).withSize(10).notNull());
    }

}

/*
 * Querydsl SQL path for the CONFIGURATION table in schema PUBLIC, with two string columns, ID and
 * VALUE, and ID as the primary key. The static configuration instance is the one queries use;
 * every constructor registers the column metadata, so the generated SQL gets the right column
 * names and types.
 */
package com.fenvanix.pontual.agent.ponto.model;

import com.mysema.query.sql.ColumnMetadata;
import com.mysema.query.sql.PrimaryKey;
import com.mysema.query.sql.RelationalPathBase;
import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.StringPath;

import java.sql.Types;

/**
 * QConfiguration is a Querydsl query type for QConfiguration
 */
public class QConfiguration extends RelationalPathBase<QConfiguration> {

    private static final long serialVersionUID = -1236425871L;

    public static final QConfiguration configuration = new QConfiguration("CONFIGURATION");

    /**
     * Path names are lowercase; addMetadata maps them to the upper-case column names.
     */
    public final StringPath id = createString("id");

    public final StringPath value = createString("value");

    public final PrimaryKey<QConfiguration> constraint1 = createPrimaryKey(id);

    public QConfiguration(String variable) {
        super(QConfiguration.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "CONFIGURATION");
        addMetadata();
    }

    public QConfiguration(String variable, String schema, String table) {
        super(QConfiguration.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QConfiguration(Path<? extends QConfiguration> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "CONFIGURATION");
        addMetadata();
    }

    public QConfiguration(PathMetadata<?> metadata) {
        super(QConfiguration.class, metadata, "PUBLIC", "CONFIGURATION");
        addMetadata();
    }

    public void addMetadata() {
        // ID is column 1, a non-null VARCHAR of at most 255 characters.
        addMetadata(id, ColumnMetadata.named("ID").withIndex(1).ofType(Types.VARCHAR).withSize(255).notNull());
        // VALUE is column 2, a nullable CLOB sized Integer.MAX_VALUE, so values of any length fit.
        addMetadata(value, ColumnMetadata.named("VALUE").withIndex(2).ofType(Types.CLOB).withSize(Integer.MAX_VALUE));
    }

}

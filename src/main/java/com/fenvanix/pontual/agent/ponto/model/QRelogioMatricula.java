/*
 * Describes the PUBLIC.RELOGIO_MATRICULA table to Querydsl SQL in the same way as the RELOGIO
 * query type: typed path fields, constructors that set the schema and table and then call
 * addMetadata, and a composite primary key. Each row holds two Boolean flags, listaBranca and
 * listaRestricao, for one combination of idDatabase, idEntidade, idRelogio and idMatricula.
 */
package com.fenvanix.pontual.agent.ponto.model;

import com.mysema.query.sql.ColumnMetadata;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;

import java.sql.Types;

/**
 * QRelogioMatricula is a Querydsl query type for QRelogioMatricula
 */
public class QRelogioMatricula extends com.mysema.query.sql.RelationalPathBase<QRelogioMatricula> {

    private static final long serialVersionUID = -1115702782;

    /**
     * Ready-made instance with variable "RELOGIO_MATRICULA"; using the table twice in one query
     * needs another instance with a different variable.
     */
    public static final QRelogioMatricula relogioMatricula = new QRelogioMatricula("RELOGIO_MATRICULA");

    public final com.mysema.query.types.path.NumberPath<Integer> idDatabase = createNumber("idDatabase", Integer.class);

    public final com.mysema.query.types.path.NumberPath<Integer> idEntidade = createNumber("idEntidade", Integer.class);

    public final com.mysema.query.types.path.NumberPath<Integer> idMatricula = createNumber("idMatricula", Integer.class);

    public final com.mysema.query.types.path.NumberPath<Integer> idRelogio = createNumber("idRelogio", Integer.class);

    public final com.mysema.query.types.path.BooleanPath listaBranca = createBoolean("listaBranca");

    public final com.mysema.query.types.path.BooleanPath listaRestricao = createBoolean("listaRestricao");

    /**
     * Lists idMatricula before idRelogio, the reverse of their column positions 4 and 3 in
     * addMetadata. It contains the same three columns that form RELOGIO's key, but this class
     * declares no foreign key between the tables. The four paths must stay declared above this
     * line because field initializers run in text order.
     */
    public final com.mysema.query.sql.PrimaryKey<QRelogioMatricula> constraintD = createPrimaryKey(idDatabase, idEntidade, idMatricula, idRelogio);

    public QRelogioMatricula(String variable) {
        super(QRelogioMatricula.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "RELOGIO_MATRICULA");
        // Runs after the field initializers, so all six paths already exist when their metadata is
        // registered.
        addMetadata();
    }

    public QRelogioMatricula(String variable, String schema, String table) {
        super(QRelogioMatricula.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QRelogioMatricula(com.mysema.query.types.Path<? extends QRelogioMatricula> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "RELOGIO_MATRICULA");
        addMetadata();
    }

    public QRelogioMatricula(PathMetadata<?> metadata) {
        super(QRelogioMatricula.class, metadata, "PUBLIC", "RELOGIO_MATRICULA");
        addMetadata();
    }

    /**
     * All four id columns are NOT NULL, matching the primary key; the two flag columns are
     * declared nullable and may read as null rather than false.
     */
    public void addMetadata() {
        addMetadata(idDatabase, ColumnMetadata.named("ID_DATABASE").withIndex(1).ofType(Types.INTEGER).withSize(10).notNull());
        addMetadata(idEntidade, ColumnMetadata.named("ID_ENTIDADE").withIndex(2).ofType(Types.INTEGER).withSize(10).notNull());
        addMetadata(idMatricula, ColumnMetadata.named("ID_MATRICULA").withIndex(4).ofType(Types.INTEGER).withSize(10).notNull());
        addMetadata(idRelogio, ColumnMetadata.named("ID_RELOGIO").withIndex(3).ofType(Types.INTEGER).withSize(10).notNull());
        addMetadata(listaBranca, ColumnMetadata.named("LISTA_BRANCA").withIndex(5).ofType(Types.BOOLEAN).withSize(1));
        addMetadata(listaRestricao, ColumnMetadata.named("LISTA_RESTRICAO").withIndex(6).ofType(Types.BOOLEAN).withSize(1));
    }

}

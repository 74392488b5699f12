/*
 * Maps the MARCACAO table of schema PUBLIC to Querydsl column paths, so rows can be selected,
 * inserted or updated with typed expressions. There is one path per column, including the flags
 * sincronizada and offline and a dataHora number stored as BIGINT. Every constructor calls
 * addMetadata to bind each path to its column name, position, JDBC type and size. The static
 * marcacao instance is the default table reference, and the other constructors produce aliases or
 * copies that point at another schema or table.
 */
package com.fenvanix.pontual.agent.ponto.model;

import com.mysema.query.sql.ColumnMetadata;
import com.mysema.query.sql.PrimaryKey;
import com.mysema.query.sql.RelationalPathBase;
import com.mysema.query.types.Path;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;
import com.mysema.query.types.path.BooleanPath;
import com.mysema.query.types.path.NumberPath;
import com.mysema.query.types.path.StringPath;

import java.sql.Types;

/**
 * QMarcacao is a Querydsl query type for QMarcacao
 */
public class QMarcacao extends RelationalPathBase<QMarcacao> {

    private static final long serialVersionUID = -503194896L;

    /**
     * Shared default reference with alias MARCACAO; a query that needs the table twice must create
     * another instance with a different variable.
     */
    public static final QMarcacao marcacao = new QMarcacao("MARCACAO");

    public final BooleanPath automatica = createBoolean("automatica");

    public final BooleanPath biometrica = createBoolean("biometrica");

    public final StringPath classificacao = createString("classificacao");

    /**
     * Held as a Long because the column is a BIGINT of size 19; it is part of the primary key and
     * is declared notNull.
     */
    public final NumberPath<Long> dataHora = createNumber("dataHora", Long.class);

    public final StringPath funcionalidade = createString("funcionalidade");

    public final StringPath fusoHorario = createString("fusoHorario");

    public final NumberPath<Integer> idDatabase = createNumber("idDatabase", Integer.class);

    public final NumberPath<Integer> idEntidade = createNumber("idEntidade", Integer.class);

    public final NumberPath<Integer> idFuncao = createNumber("idFuncao", Integer.class);

    public final NumberPath<Integer> idMatricula = createNumber("idMatricula", Integer.class);

    public final NumberPath<Integer> idRelogio = createNumber("idRelogio", Integer.class);

    public final StringPath numeroCartaoPonto = createString("numeroCartaoPonto");

    public final BooleanPath offline = createBoolean("offline");

    public final BooleanPath sincronizada = createBoolean("sincronizada");

    /**
     * Composite key of dataHora, idDatabase, idEntidade and idMatricula. idFuncao and idRelogio
     * are notNull but take no part in uniqueness, so two rows with the same ids and instant
     * collide even when their idRelogio values differ.
     */
    public final PrimaryKey<QMarcacao> constraint3 = createPrimaryKey(dataHora, idDatabase, idEntidade, idMatricula);

    public QMarcacao(String variable) {
        super(QMarcacao.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "MARCACAO");
        addMetadata();
    }

    public QMarcacao(String variable, String schema, String table) {
        super(QMarcacao.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    /**
     * Builds a copy from an existing path, taking its type and metadata, and so its alias, while
     * still targeting PUBLIC.MARCACAO.
     */
    public QMarcacao(Path<? extends QMarcacao> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "MARCACAO");
        addMetadata();
    }

    public QMarcacao(PathMetadata<?> metadata) {
        super(QMarcacao.class, metadata, "PUBLIC", "MARCACAO");
        addMetadata();
    }

    /**
     * Positions follow the table rather than the field order: ID_DATABASE, ID_ENTIDADE and
     * ID_MATRICULA are 1 to 3, DATA_HORA is 4 and FUNCIONALIDADE is last at 14. CLASSIFICACAO and
     * FUNCIONALIDADE are one-character VARCHAR columns.
     */
    public void addMetadata() {
        addMetadata(automatica, ColumnMetadata.named("AUTOMATICA").withIndex(9).ofType(Types.BOOLEAN).withSize(1));
        addMetadata(biometrica, ColumnMetadata.named("BIOMETRICA").withIndex(11).ofType(Types.BOOLEAN).withSize(1));
        addMetadata(classificacao, ColumnMetadata.named("CLASSIFICACAO").withIndex(7).ofType(Types.VARCHAR).withSize(1));
        addMetadata(dataHora, ColumnMetadata.named("DATA_HORA").withIndex(4).ofType(Types.BIGINT).withSize(19).notNull());
        addMetadata(funcionalidade, ColumnMetadata.named("FUNCIONALIDADE").withIndex(14).ofType(Types.VARCHAR).withSize(1));
        addMetadata(fusoHorario, ColumnMetadata.named("FUSO_HORARIO").withIndex(13).ofType(Types.VARCHAR).withSize(40));
        addMetadata(idDatabase, ColumnMetadata.named("ID_DATABASE").withIndex(1).ofType(Types.INTEGER).withSize(10).notNull());
        addMetadata(idEntidade, ColumnMetadata.named("ID_ENTIDADE").withIndex(2).ofType(Types.INTEGER).withSize(10).notNull());
        addMetadata(idFuncao, ColumnMetadata.named("ID_FUNCAO").withIndex(6).ofType(Types.INTEGER).withSize(10).notNull());
        addMetadata(idMatricula, ColumnMetadata.named("ID_MATRICULA").withIndex(3).ofType(Types.INTEGER).withSize(10).notNull());
        addMetadata(idRelogio, ColumnMetadata.named("ID_RELOGIO").withIndex(5).ofType(Types.INTEGER).withSize(10).notNull());
        addMetadata(numeroCartaoPonto, ColumnMetadata.named("NUMERO_CARTAO_PONTO").withIndex(8).ofType(Types.VARCHAR).withSize(10));
        addMetadata(offline, ColumnMetadata.named("OFFLINE").withIndex(10).ofType(Types.BOOLEAN).withSize(1));
        addMetadata(sincronizada, ColumnMetadata.named("SINCRONIZADA").withIndex(12).ofType(Types.BOOLEAN).withSize(1));
    }

}

/*
 * Describes the FUNCAO_RELOGIO table of schema PUBLIC as a Querydsl relational path, so SQL
 * queries can refer to its columns as typed expressions instead of strings. Each public field is a
 * column path built from a property name. Every constructor ends by calling addMetadata, which
 * ties those paths to the real column names, positions, JDBC types and sizes. The static instance
 * is the default table reference, and the other constructors make aliased copies or copies that
 * target another schema or table, with the same columns.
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
 * QFuncaoRelogio is a Querydsl query type for QFuncaoRelogio
 */
public class QFuncaoRelogio extends RelationalPathBase<QFuncaoRelogio> {

    private static final long serialVersionUID = 1266714826L;

    /**
     * Default instance whose query alias is FUNCAO_RELOGIO; a query that uses the table twice,
     * such as a self-join, needs a second instance built with another variable name.
     */
    public static final QFuncaoRelogio funcaoRelogio = new QFuncaoRelogio("FUNCAO_RELOGIO");

    public final BooleanPath ativada = createBoolean("ativada");

    public final StringPath classificacao = createString("classificacao");

    public final StringPath descricao = createString("descricao");

    public final NumberPath<Integer> idDatabase = createNumber("idDatabase", Integer.class);

    public final NumberPath<Integer> idEntidade = createNumber("idEntidade", Integer.class);

    public final NumberPath<Integer> idFuncao = createNumber("idFuncao", Integer.class);

    public final NumberPath<Integer> idRelogio = createNumber("idRelogio", Integer.class);

    public final StringPath imagem = createString("imagem");

    public final NumberPath<Integer> ordem = createNumber("ordem", Integer.class);

    /**
     * Composite key over the four id paths, all declared notNull in addMetadata; a row is
     * identified only by the combination of idDatabase, idEntidade, idFuncao and idRelogio.
     */
    public final PrimaryKey<QFuncaoRelogio> constraint4 = createPrimaryKey(idDatabase, idEntidade, idFuncao, idRelogio);

    public QFuncaoRelogio(String variable) {
        super(QFuncaoRelogio.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "FUNCAO_RELOGIO");
        addMetadata();
    }

    /**
     * Keeps the same columns but targets the given schema and table name instead of
     * PUBLIC.FUNCAO_RELOGIO.
     */
    public QFuncaoRelogio(String variable, String schema, String table) {
        super(QFuncaoRelogio.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QFuncaoRelogio(Path<? extends QFuncaoRelogio> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "FUNCAO_RELOGIO");
        addMetadata();
    }

    public QFuncaoRelogio(PathMetadata<?> metadata) {
        super(QFuncaoRelogio.class, metadata, "PUBLIC", "FUNCAO_RELOGIO");
        addMetadata();
    }

    /**
     * Registers each path's column: ID_DATABASE through ID_RELOGIO take positions 1 to 4 and are
     * notNull, DESCRICAO holds up to 60 characters, and CLASSIFICACAO holds a single character.
     */
    public void addMetadata() {
        addMetadata(ativada, ColumnMetadata.named("ATIVADA").withIndex(9).ofType(Types.BOOLEAN).withSize(1));
        addMetadata(classificacao, ColumnMetadata.named("CLASSIFICACAO").withIndex(6).ofType(Types.VARCHAR).withSize(1));
        addMetadata(descricao, ColumnMetadata.named("DESCRICAO").withIndex(5).ofType(Types.VARCHAR).withSize(60));
        addMetadata(idDatabase, ColumnMetadata.named("ID_DATABASE").withIndex(1).ofType(Types.INTEGER).withSize(10).notNull());
        addMetadata(idEntidade, ColumnMetadata.named("ID_ENTIDADE").withIndex(2).ofType(Types.INTEGER).withSize(10).notNull());
        addMetadata(idFuncao, ColumnMetadata.named("ID_FUNCAO").withIndex(3).ofType(Types.INTEGER).withSize(10).notNull());
        addMetadata(idRelogio, ColumnMetadata.named("ID_RELOGIO").withIndex(4).ofType(Types.INTEGER).withSize(10).notNull());
        addMetadata(imagem, ColumnMetadata.named("IMAGEM").withIndex(7).ofType(Types.VARCHAR).withSize(20));
        addMetadata(ordem, ColumnMetadata.named("ORDEM").withIndex(8).ofType(Types.INTEGER).withSize(10));
    }

}

/*
 * Maps the MATRICULA table of schema PUBLIC to Querydsl column paths, one per column, for typed
 * SQL over its rows. Each constructor calls addMetadata to tie the paths to their column names,
 * positions, JDBC types and sizes, and the static matricula instance is the default table
 * reference. Besides the identifiers, the rows carry idPessoa, nome and trilhaBiometrica, the same
 * values that Pessoa exposes.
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
 * QMatricula is a Querydsl query type for QMatricula
 */
public class QMatricula extends RelationalPathBase<QMatricula> {

    private static final long serialVersionUID = -502287869L;

    public static final QMatricula matricula = new QMatricula("MATRICULA");

    public final StringPath atividade = createString("atividade");

    public final BooleanPath bateCartao = createBoolean("bateCartao");

    /**
     * A plain BOOLEAN column at position 10; the path only exposes it, so excluding rows marked
     * excluido has to be written into each query.
     */
    public final BooleanPath excluido = createBoolean("excluido");

    public final NumberPath<Integer> idDatabase = createNumber("idDatabase", Integer.class);

    public final NumberPath<Integer> idEntidade = createNumber("idEntidade", Integer.class);

    /**
     * Third part of the primary key; this is the numeric identifier, unlike codigoMatricula, which
     * is text of up to 10 characters.
     */
    public final NumberPath<Integer> idMatricula = createNumber("idMatricula", Integer.class);

    public final NumberPath<Integer> idPessoa = createNumber("idPessoa", Integer.class);

    public final StringPath codigoMatricula = createString("codigoMatricula");

    public final StringPath nome = createString("nome");

    public final StringPath numeroCartaoPonto = createString("numeroCartaoPonto");

    public final StringPath trilhaBiometrica = createString("trilhaBiometrica");

    /**
     * Key over idDatabase, idEntidade and idMatricula; idPessoa is notNull but outside the key, so
     * the key alone does not stop one idPessoa from appearing in several rows.
     */
    public final PrimaryKey<QMatricula> constraintE45 = createPrimaryKey(idDatabase, idEntidade, idMatricula);

    public QMatricula(String variable) {
        super(QMatricula.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "MATRICULA");
        addMetadata();
    }

    public QMatricula(String variable, String schema, String table) {
        super(QMatricula.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QMatricula(Path<? extends QMatricula> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "MATRICULA");
        addMetadata();
    }

    public QMatricula(PathMetadata<?> metadata) {
        super(QMatricula.class, metadata, "PUBLIC", "MATRICULA");
        addMetadata();
    }

    /**
     * CODIGO_MATRICULA is registered at position 11, after EXCLUIDO at 10, so column order differs
     * from field order; TRILHA_BIOMETRICA is a CLOB whose size is given as Integer.MAX_VALUE
     * rather than a real length.
     */
    public void addMetadata() {
        addMetadata(atividade, ColumnMetadata.named("ATIVIDADE").withIndex(6).ofType(Types.VARCHAR).withSize(100));
        addMetadata(bateCartao, ColumnMetadata.named("BATE_CARTAO").withIndex(8).ofType(Types.BOOLEAN).withSize(1));
        addMetadata(excluido, ColumnMetadata.named("EXCLUIDO").withIndex(10).ofType(Types.BOOLEAN).withSize(1));
        addMetadata(idDatabase, ColumnMetadata.named("ID_DATABASE").withIndex(1).ofType(Types.INTEGER).withSize(10).notNull());
        addMetadata(idEntidade, ColumnMetadata.named("ID_ENTIDADE").withIndex(2).ofType(Types.INTEGER).withSize(10).notNull());
        addMetadata(idMatricula, ColumnMetadata.named("ID_MATRICULA").withIndex(3).ofType(Types.INTEGER).withSize(10).notNull());
        addMetadata(idPessoa, ColumnMetadata.named("ID_PESSOA").withIndex(4).ofType(Types.INTEGER).withSize(10).notNull());
        addMetadata(codigoMatricula, ColumnMetadata.named("CODIGO_MATRICULA").withIndex(11).ofType(Types.VARCHAR).withSize(10));
        addMetadata(nome, ColumnMetadata.named("NOME").withIndex(5).ofType(Types.VARCHAR).withSize(155));
        addMetadata(numeroCartaoPonto, ColumnMetadata.named("NUMERO_CARTAO_PONTO").withIndex(7).ofType(Types.VARCHAR).withSize(10));
        addMetadata(trilhaBiometrica, ColumnMetadata.named("TRILHA_BIOMETRICA").withIndex(9).ofType(Types.CLOB).withSize(Integer.MAX_VALUE));
    }

}

/*
 * Describes the PUBLIC.RELOGIO table to Querydsl SQL so that repositories can build typed queries
 * and DML against it. Each public field is a typed path for one column. Each constructor passes
 * the schema and table to RelationalPathBase and then calls addMetadata, which binds every path to
 * its SQL column name, position, JDBC type and size. The static instance relogio is ready to use,
 * and the other constructors let a caller alias the table or point it at another schema and table.
 */
package com.fenvanix.pontual.agent.ponto.model;

import com.mysema.query.sql.ColumnMetadata;
import com.mysema.query.types.PathMetadata;
import com.mysema.query.types.PathMetadataFactory;

import java.sql.Types;

/**
 * QRelogio is a Querydsl query type for QRelogio
 */
public class QRelogio extends com.mysema.query.sql.RelationalPathBase<QRelogio> {

    /**
     * Java serialization version identifier; changing it makes objects serialized under the old
     * value unreadable.
     */
    private static final long serialVersionUID = 235657948;

    /**
     * Ready-made instance with query variable "RELOGIO" in the PUBLIC schema; since it is static
     * and final, every user shares this one object, so joining RELOGIO with itself needs a second
     * instance built with another variable.
     */
    public static final QRelogio relogio = new QRelogio("RELOGIO");

    /**
     * Field names are the Java-side property names; the SQL column names, such as ACESSIVEL, come
     * only from addMetadata, so renaming a field does not rename its column.
     */
    public final com.mysema.query.types.path.BooleanPath acessivel = createBoolean("acessivel");

    public final com.mysema.query.types.path.NumberPath<Integer> contagemRegressivaDigitalNaoEncontrada = createNumber("contagemRegressivaDigitalNaoEncontrada", Integer.class);

    public final com.mysema.query.types.path.NumberPath<Integer> contagemRegressivaMarcacao = createNumber("contagemRegressivaMarcacao", Integer.class);

    public final com.mysema.query.types.path.StringPath codigo = createString("codigo");

    public final com.mysema.query.types.path.StringPath descricao = createString("descricao");

    public final com.mysema.query.types.path.StringPath fusoHorario = createString("fusoHorario");

    public final com.mysema.query.types.path.NumberPath<Integer> fusoHorarioOffset = createNumber("fusoHorarioOffset", Integer.class);

    /**
     * First part of the three-column primary key declared below; addMetadata marks it NOT NULL.
     */
    public final com.mysema.query.types.path.NumberPath<Integer> idDatabase = createNumber("idDatabase", Integer.class);

    public final com.mysema.query.types.path.NumberPath<Integer> idEntidade = createNumber("idEntidade", Integer.class);

    public final com.mysema.query.types.path.NumberPath<Integer> idRelogio = createNumber("idRelogio", Integer.class);

    public final com.mysema.query.types.path.BooleanPath mostraUltimasMarcacoes = createBoolean("mostraUltimasMarcacoes");

    public final com.mysema.query.types.path.NumberPath<Integer> nivelSegurancaDispositivo = createNumber("nivelSegurancaDispositivo", Integer.class);

    public final com.mysema.query.types.path.StringPath nomeEntidade = createString("nomeEntidade");

    public final com.mysema.query.types.path.NumberPath<Integer> origemHorario = createNumber("origemHorario", Integer.class);

    public final com.mysema.query.types.path.NumberPath<Integer> qualidadeImagemDispositivo = createNumber("qualidadeImagemDispositivo", Integer.class);

    public final com.mysema.query.types.path.NumberPath<Integer> quantidadeMaximaTrilhasDispositivo = createNumber("quantidadeMaximaTrilhasDispositivo", Integer.class);

    public final com.mysema.query.types.path.NumberPath<Integer> quantidadeUltimasMarcacoes = createNumber("quantidadeUltimasMarcacoes", Integer.class);

    public final com.mysema.query.types.path.NumberPath<Integer> restricaoMatricula = createNumber("restricaoMatricula", Integer.class);

    public final com.mysema.query.types.path.NumberPath<Integer> tamanhoCartaoPonto = createNumber("tamanhoCartaoPonto", Integer.class);

    public final com.mysema.query.types.path.NumberPath<Integer> tipo = createNumber("tipo", Integer.class);

    public final com.mysema.query.types.path.NumberPath<Integer> tipoDispositivo = createNumber("tipoDispositivo", Integer.class);

    /**
     * A row is identified only by idDatabase, idEntidade and idRelogio together, so the same
     * idRelogio may appear under different entities or databases. Java runs field initializers in
     * text order, so the three paths must stay declared above this line or they would still be
     * null here.
     */
    public final com.mysema.query.sql.PrimaryKey<QRelogio> constraint6 = createPrimaryKey(idDatabase, idEntidade, idRelogio);

    /**
     * Keeps schema PUBLIC and table RELOGIO but takes a custom variable, for example "r2" as a
     * second alias in a self-join.
     */
    public QRelogio(String variable) {
        super(QRelogio.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "RELOGIO");
        // Runs after super() and after the field initializers, so every path handed to addMetadata
        // is already set.
        addMetadata();
    }

    /**
     * Same columns under a caller-chosen schema and table name; the column names registered by
     * addMetadata do not change.
     */
    public QRelogio(String variable, String schema, String table) {
        super(QRelogio.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    /**
     * Reuses the type and metadata, including the variable, of an existing path while fixing the
     * table to PUBLIC.RELOGIO.
     */
    public QRelogio(com.mysema.query.types.Path<? extends QRelogio> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "RELOGIO");
        addMetadata();
    }

    public QRelogio(PathMetadata<?> metadata) {
        super(QRelogio.class, metadata, "PUBLIC", "RELOGIO");
        addMetadata();
    }

    /**
     * The withIndex values give each column's position in the table, which differs from the
     * alphabetical field order: ID_DATABASE, ID_ENTIDADE and ID_RELOGIO hold positions 1 to 3 and
     * CODIGO is last at 21. Declared sizes are 10 for INTEGER columns and for CODIGO, 40 or 60 for
     * the other VARCHAR columns and 1 for BOOLEAN.
     */
    public void addMetadata() {
        addMetadata(acessivel, ColumnMetadata.named("ACESSIVEL").withIndex(20).ofType(Types.BOOLEAN).withSize(1));
        addMetadata(contagemRegressivaDigitalNaoEncontrada, ColumnMetadata.named("CONTAGEM_REGRESSIVA_DIGITAL_NAO_ENCONTRADA").withIndex(9).ofType(Types.INTEGER).withSize(10));
        addMetadata(contagemRegressivaMarcacao, ColumnMetadata.named("CONTAGEM_REGRESSIVA_MARCACAO").withIndex(8).ofType(Types.INTEGER).withSize(10));
        addMetadata(codigo, ColumnMetadata.named("CODIGO").withIndex(21).ofType(Types.VARCHAR).withSize(10));
        addMetadata(descricao, ColumnMetadata.named("DESCRICAO").withIndex(4).ofType(Types.VARCHAR).withSize(60));
        addMetadata(fusoHorario, ColumnMetadata.named("FUSO_HORARIO").withIndex(6).ofType(Types.VARCHAR).withSize(40));
        addMetadata(fusoHorarioOffset, ColumnMetadata.named("FUSO_HORARIO_OFFSET").withIndex(19).ofType(Types.INTEGER).withSize(10));
        // Only the three key columns carry notNull(); every other column is declared nullable, so
        // code reading them should allow null Integer and Boolean values.
        addMetadata(idDatabase, ColumnMetadata.named("ID_DATABASE").withIndex(1).ofType(Types.INTEGER).withSize(10).notNull());
        addMetadata(idEntidade, ColumnMetadata.named("ID_ENTIDADE").withIndex(2).ofType(Types.INTEGER).withSize(10).notNull());
        addMetadata(idRelogio, ColumnMetadata.named("ID_RELOGIO").withIndex(3).ofType(Types.INTEGER).withSize(10).notNull());
        addMetadata(mostraUltimasMarcacoes, ColumnMetadata.named("MOSTRA_ULTIMAS_MARCACOES").withIndex(15).ofType(Types.BOOLEAN).withSize(1));
        addMetadata(nivelSegurancaDispositivo, ColumnMetadata.named("NIVEL_SEGURANCA_DISPOSITIVO").withIndex(13).ofType(Types.INTEGER).withSize(10));
        addMetadata(nomeEntidade, ColumnMetadata.named("NOME_ENTIDADE").withIndex(5).ofType(Types.VARCHAR).withSize(60));
        addMetadata(origemHorario, ColumnMetadata.named("ORIGEM_HORARIO").withIndex(12).ofType(Types.INTEGER).withSize(10));
        addMetadata(qualidadeImagemDispositivo, ColumnMetadata.named("QUALIDADE_IMAGEM_DISPOSITIVO").withIndex(17).ofType(Types.INTEGER).withSize(10));
        addMetadata(quantidadeMaximaTrilhasDispositivo, ColumnMetadata.named("QUANTIDADE_MAXIMA_TRILHAS_DISPOSITIVO").withIndex(14).ofType(Types.INTEGER).withSize(10));
        addMetadata(quantidadeUltimasMarcacoes, ColumnMetadata.named("QUANTIDADE_ULTIMAS_MARCACOES").withIndex(16).ofType(Types.INTEGER).withSize(10));
        addMetadata(restricaoMatricula, ColumnMetadata.named("RESTRICAO_MATRICULA").withIndex(18).ofType(Types.INTEGER).withSize(10));
        addMetadata(tamanhoCartaoPonto, ColumnMetadata.named("TAMANHO_CARTAO_PONTO").withIndex(7).ofType(Types.INTEGER).withSize(10));
        addMetadata(tipo, ColumnMetadata.named("TIPO").withIndex(10).ofType(Types.INTEGER).withSize(10));
        addMetadata(tipoDispositivo, ColumnMetadata.named("TIPO_DISPOSITIVO").withIndex(11).ofType(Types.INTEGER).withSize(10));
    }

}

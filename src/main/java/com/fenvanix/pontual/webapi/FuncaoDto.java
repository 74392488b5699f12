/*
 * Plain data holder with four Integer ids and four strings; values go in only through Builder, as
 * the class has no setters, and come out through the getters.
 */
package com.fenvanix.pontual.webapi;

public class FuncaoDto {

    private Integer idDatabase;
    private Integer idEntidade;
    private Integer idRelogio;
    private Integer idFuncao;
    private String codigo;
    private String descricao;
    private String classificacao;
    private String imagem;

    /**
     * An instance made directly has every field null; only Builder can fill it.
     */
    public FuncaoDto() {
    }

    /**
     * Starts a builder around a fresh, empty FuncaoDto.
     */
    public static Builder create() {
        return new Builder();
    }

    public Integer getIdDatabase() {
        return idDatabase;
    }

    public Integer getIdEntidade() {
        return idEntidade;
    }

    public Integer getIdRelogio() {
        return idRelogio;
    }

    public Integer getIdFuncao() {
        return idFuncao;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getClassificacao() {
        return classificacao;
    }

    public String getImagem() {
        return imagem;
    }

    /**
     * Each method writes straight into the held dto and returns this for chaining; once build has
     * run, the held dto is null, so any further setter call throws NullPointerException.
     */
    public static class Builder extends AbstractDtoBuilder<FuncaoDto>{

        public Builder() {
            super(new FuncaoDto());
        }

        /**
         * Values are stored as given, null included, with no validation.
         */
        public Builder idDatabase(Integer idDatabase) {
            this.dto.idDatabase = idDatabase;
            return this;
        }

        public Builder idEntidade(Integer idEntidade) {
            this.dto.idEntidade = idEntidade;
            return this;
        }

        public Builder idRelogio(Integer idRelogio) {
            this.dto.idRelogio = idRelogio;
            return this;
        }

        public Builder idFuncao(Integer idFuncao) {
            this.dto.idFuncao = idFuncao;
            return this;
        }

        public Builder codigo(String codigo) {
            this.dto.codigo = codigo;
            return this;
        }

        public Builder descricao(String descricao) {
            this.dto.descricao = descricao;
            return this;
        }

        public Builder classificacao(String classificacao) {
            this.dto.classificacao = classificacao;
            return this;
        }

        /**
         * imagem is kept as a plain string; nothing here checks its content or encoding.
         */
        public Builder imagem(String imagem) {
            this.dto.imagem = imagem;
            return this;
        }
    }
}

/*
 * Carries one record with Integer ids, name and role text, a card number, a bateCartao flag,
 * trilhaBiometrica text and two list flags; Builder fills the core fields, while listaBranca,
 * listaRestricao and dataHoraUltimaMarcacao are set afterwards through plain setters, since
 * Builder has no methods for them.
 */
package com.fenvanix.pontual.webapi;

public class FuncionarioDto {

    private Integer idDatabase;
    private Integer idEntidade;
    private Integer idMatricula;
    private Integer idPessoa;
    private String codigoMatricula;
    private String nome;
    private String nomeCargo;
    private String numeroCartaoPonto;
    /**
     * Primitive, so false unless Builder.bateCartao sets it.
     */
    private boolean bateCartao;
    private String trilhaBiometrica;
    /**
     * Kept as the string given to the setter; nothing here parses it or checks its format.
     */
    private String dataHoraUltimaMarcacao;
    /**
     * Both list flags default to false and, unlike the other fields, can change after build.
     */
    private boolean listaBranca;
    private boolean listaRestricao;

    public boolean isListaBranca() {
        return listaBranca;
    }

    public boolean isListaRestricao() {
        return listaRestricao;
    }

    public void setListaBranca(boolean listaBranca) {
        this.listaBranca = listaBranca;
    }

    public void setListaRestricao(boolean listaRestricao) {
        this.listaRestricao = listaRestricao;
    }

    /**
     * Returns a builder that wraps a fresh, empty instance.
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

    public Integer getIdMatricula() {
        return idMatricula;
    }

    public Integer getIdPessoa() {
        return idPessoa;
    }

    public String getCodigoMatricula() {
        return codigoMatricula;
    }

    public String getNome() {
        return nome;
    }

    public String getNumeroCartaoPonto() {
        return numeroCartaoPonto;
    }

    public String getNomeCargo() {
        return nomeCargo;
    }

    public boolean isBateCartao() {
        return bateCartao;
    }

    public String getTrilhaBiometrica() {
        return trilhaBiometrica;
    }

    public String getDataHoraUltimaMarcacao() {
        return dataHoraUltimaMarcacao;
    }

    public void setDataHoraUltimaMarcacao(String dataHoraUltimaMarcacao) {
        this.dataHoraUltimaMarcacao = dataHoraUltimaMarcacao;
    }

    /**
     * Setters write into the held dto and return this; after build the held dto is null, so
     * chaining on a used builder throws NullPointerException.
     */
    public static class Builder extends AbstractDtoBuilder<FuncionarioDto>{

        public Builder() {
            super(new FuncionarioDto());
        }

        /**
         * Integer setters accept null and store it as given.
         */
        public Builder idDatabase(Integer idDatabase) {
            this.dto.idDatabase = idDatabase;
            return this;
        }

        public Builder idEntidade(Integer idEntidade) {
            this.dto.idEntidade = idEntidade;
            return this;
        }

        public Builder idMatricula(Integer idMatricula) {
            this.dto.idMatricula = idMatricula;
            return this;
        }

        public Builder idPessoa(Integer idPessoa) {
            this.dto.idPessoa = idPessoa;
            return this;
        }

        public Builder codigoMatricula(String codigoMatricula) {
            this.dto.codigoMatricula = codigoMatricula;
            return this;
        }

        public Builder nome(String nome) {
            this.dto.nome = nome;
            return this;
        }

        public Builder numeroCartaoPonto(String numeroCartaoPonto) {
            this.dto.numeroCartaoPonto = numeroCartaoPonto;
            return this;
        }

        public Builder nomeCargo(String nomeCargo) {
            this.dto.nomeCargo = nomeCargo;
            return this;
        }

        /**
         * Takes a primitive, so unlike the Integer ids it cannot pass null.
         */
        public Builder bateCartao(boolean bateCartao) {
            this.dto.bateCartao = bateCartao;
            return this;
        }

        /**
         * Stored as given, without validation.
         */
        public Builder trilhaBiometrica(String trilhaBiometrica) {
            this.dto.trilhaBiometrica = trilhaBiometrica;
            return this;
        }
    }
}

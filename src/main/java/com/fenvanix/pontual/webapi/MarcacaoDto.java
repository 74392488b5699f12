/*
 * Describes one punch record: the database, entity and registration ids, a Long dataHora with a
 * separate fusoHorario string, the clock and function ids, a card number, the automatic, offline
 * and biometric flags, and optional coordinates. Builder() creates its own MarcacaoDto, and each
 * chained setter writes one field into it and returns the same builder, so a value set twice keeps
 * the last one. Getters return fields exactly as stored, with no defaults: unset object fields
 * stay null and unset flags stay false.
 */
package com.fenvanix.pontual.webapi;

public class MarcacaoDto {

    private Integer idDatabase;
    private Integer idEntidade;
    private Integer idMatricula;
    private Long dataHora;
    /**
     * Free-form zone string stored as given; nothing here checks it or relates it to dataHora.
     */
    private String fusoHorario;
    private Integer idRelogio;
    private Integer idFuncao;
    private String funcionalidade;
    private String classificacao;
    private String numeroCartaoPonto;
    /**
     * These three flags are primitives, so unlike the boxed fields they cannot be null; they read
     * false until a builder sets them.
     */
    private boolean automatica;
    private boolean offline;
    private boolean biometrica;
    /**
     * Coordinates are kept as strings exactly as given, with no parsing or range check.
     */
    private String latitude;
    private String longitude;

    /**
     * Public no-arg constructor alongside the builder, so an instance can also exist with every
     * field unset.
     */
    public MarcacaoDto() {
    }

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

    public Long getDataHora() {
        return dataHora;
    }

    public String getFusoHorario() {
        return fusoHorario;
    }

    public Integer getIdRelogio() {
        return idRelogio;
    }

    public Integer getIdFuncao() {
        return idFuncao;
    }

    public String getFuncionalidade() {
        return funcionalidade;
    }

    public String getClassificacao() {
        return classificacao;
    }

    public String getNumeroCartaoPonto() {
        return numeroCartaoPonto;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public boolean isAutomatica() {
        return automatica;
    }

    public boolean isOffline() {
        return offline;
    }

    public boolean isBiometrica() {
        return biometrica;
    }

    public static class Builder extends AbstractDtoBuilder<MarcacaoDto> {

        /**
         * Each Builder wraps a brand-new MarcacaoDto, so two builders never share state, while
         * repeated calls on one builder keep mutating the same instance.
         */
        public Builder() {
            super(new MarcacaoDto());
        }

        public Builder idDatabase(Integer idDatabase) {
            dto.idDatabase = idDatabase;
            return this;
        }

        public Builder idEntidade(Integer idEntidade) {
            dto.idEntidade = idEntidade;
            return this;
        }

        public Builder idMatricula(Integer idMatricula) {
            dto.idMatricula = idMatricula;
            return this;
        }

        public Builder dataHora(Long dataHora) {
            dto.dataHora = dataHora;
            return this;
        }

        public Builder fusoHorario(String fusoHorario) {
            dto.fusoHorario = fusoHorario;
            return this;
        }

        public Builder idRelogio(Integer idRelogio) {
            dto.idRelogio = idRelogio;
            return this;
        }

        public Builder idFuncao(Integer idFuncao) {
            dto.idFuncao = idFuncao;
            return this;
        }

        public Builder funcionalidade(String funcionalidade) {
            dto.funcionalidade = funcionalidade;
            return this;
        }

        public Builder classificacao(String classificacao) {
            dto.classificacao = classificacao;
            return this;
        }

        public Builder numeroCartaoPonto(String numeroCartaoPonto) {
            dto.numeroCartaoPonto = numeroCartaoPonto;
            return this;
        }

        public Builder automatica(boolean automatica) {
            dto.automatica = automatica;
            return this;
        }

        public Builder offline(boolean offline) {
            dto.offline = offline;
            return this;
        }

        public Builder biometrica(boolean biometrica) {
            dto.biometrica = biometrica;
            return this;
        }

        public Builder latitude(String latitude) {
            dto.latitude = latitude;
            return this;
        }

        public Builder longitude(String longitude) {
            dto.longitude = longitude;
            return this;
        }

    }

}

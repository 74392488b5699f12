/*
 * Links one registration id to one clock and marks whether that registration is on the allow list
 * or the restriction list. Builder has a private constructor: create() wraps a fresh instance,
 * while from() wraps the given one, so its setters change that existing object in place rather
 * than a copy.
 */
package com.fenvanix.pontual.webapi;

public class RelogioMatriculaDto {

    private Integer idDatabase;
    private Integer idEntidade;
    private Integer idRelogio;
    private Integer idMatricula;
    /**
     * Boxed flags may be null; the getters below treat null as false.
     */
    private Boolean listaBranca;
    private Boolean listaRestricao;

    public Integer getIdDatabase() {
        return idDatabase;
    }

    public Integer getIdEntidade() {
        return idEntidade;
    }

    public Integer getIdRelogio() {
        return idRelogio;
    }

    public Integer getIdMatricula() {
        return idMatricula;
    }

    public Boolean getListaBranca() {
        // Returns false for null, so callers of this getter never see null even though the field
        // can hold it.
        return listaBranca != null && listaBranca;
    }

    /**
     * Same null-to-false rule as getListaBranca.
     */
    public Boolean getListaRestricao() {
        return listaRestricao != null && listaRestricao;
    }

    public static class Builder extends AbstractDtoBuilder<RelogioMatriculaDto> {

        private Builder(RelogioMatriculaDto dto) {
            super(dto);
        }

        public static Builder create() {
            return new Builder(new RelogioMatriculaDto());
        }

        public static Builder from(RelogioMatriculaDto dto) {
            return new Builder(dto);
        }

        public Builder idDatabase(Integer idDatabase) {
            dto.idDatabase = idDatabase;
            return this;
        }

        public Builder idEntidade(Integer idEntidade) {
            dto.idEntidade = idEntidade;
            return this;
        }

        public Builder idRelogio(Integer idRelogio) {
            dto.idRelogio = idRelogio;
            return this;
        }

        public Builder idMatricula(Integer idMatricula) {
            dto.idMatricula = idMatricula;
            return this;
        }

        public Builder listaBranca(Boolean listaBranca) {
            dto.listaBranca = listaBranca;
            return this;
        }

        public Builder listaRestricao(Boolean listaRestricao) {
            dto.listaRestricao = listaRestricao;
            return this;
        }
    }
}

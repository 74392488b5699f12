/*
 * Request body holding a list of MarcacaoDto, set only through Builder and null until then.
 */
package com.fenvanix.pontual.webapi;

import java.util.List;

public class GravaMarcacaoRequestDto {

    private List<MarcacaoDto> marcacoes;

    public GravaMarcacaoRequestDto() {
    }

    public static Builder create() {
        return new Builder();
    }

    public List<MarcacaoDto> getMarcacoes() {
        return marcacoes;
    }

    public static class Builder extends AbstractDtoBuilder<GravaMarcacaoRequestDto> {

        public Builder() {
            super(new GravaMarcacaoRequestDto());
        }

        /**
         * No copy is made; later changes to the passed list show in the dto.
         */
        public Builder marcacoes(List<MarcacaoDto> marcacoes) {
            this.dto.marcacoes = marcacoes;
            return this;
        }
    }
}

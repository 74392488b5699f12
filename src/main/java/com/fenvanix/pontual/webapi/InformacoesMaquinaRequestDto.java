/*
 * Request body wrapping one InformacoesMaquinaDto under informacoes; Builder.create is the only
 * way to get a builder, since the constructor is private.
 */
package com.fenvanix.pontual.webapi;

public class InformacoesMaquinaRequestDto {

    private InformacoesMaquinaDto informacoes;

    public InformacoesMaquinaRequestDto() {
    }

    public InformacoesMaquinaDto getInformacoes() {
        return informacoes;
    }

    public static final class Builder extends AbstractDtoBuilder<InformacoesMaquinaRequestDto> {

        private Builder(InformacoesMaquinaRequestDto dto) {
            super(dto);
        }

        public static Builder create() {
            return new Builder(new InformacoesMaquinaRequestDto());
        }

        /**
         * Stores the reference, so later changes to that dto show here.
         */
        public Builder informacoes(InformacoesMaquinaDto informacoes) {
            this.dto.informacoes = informacoes;
            return this;
        }
    }
}

/*
 * Wraps a single InformacoesMaquinaDto for a response. The field is assigned only through the
 * nested Builder, whose private constructor leaves create() as the one way to get a builder around
 * a fresh instance.
 */
package com.fenvanix.pontual.webapi;

public class InformacoesMaquinaResponseDto {

    private InformacoesMaquinaDto informacoes;

    public InformacoesMaquinaDto getInformacoes() {
        return informacoes;
    }

    public static final class Builder extends AbstractDtoBuilder<InformacoesMaquinaResponseDto> {

        private Builder(InformacoesMaquinaResponseDto dto) {
            super(dto);
        }

        public static Builder create() {
            return new Builder(new InformacoesMaquinaResponseDto());
        }

        public Builder informacoes(final InformacoesMaquinaDto informacoes) {
            this.dto.informacoes = informacoes;
            return this;
        }

    }

}

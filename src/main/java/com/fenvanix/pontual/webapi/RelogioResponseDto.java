/*
 * Response wrapping one RelogioDto. A Builder can come from create() or from its public
 * constructor, each wrapping a fresh instance, and relogio() stores the reference as given.
 */
package com.fenvanix.pontual.webapi;

public class RelogioResponseDto {

    private RelogioDto relogio;

    public RelogioDto getRelogio() {
        return relogio;
    }

    public static Builder create() {
        return new Builder();
    }

    public static class Builder extends AbstractDtoBuilder<RelogioResponseDto> {

        public Builder() {
            super(new RelogioResponseDto());
        }

        public Builder relogio(RelogioDto relogio) {
            dto.relogio = relogio;
            return this;
        }
    }
}

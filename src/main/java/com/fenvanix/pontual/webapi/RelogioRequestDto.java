/*
 * Request carrying a clock id, settable through the Builder from create(), whose constructor is
 * private.
 */
package com.fenvanix.pontual.webapi;

public class RelogioRequestDto {

    /**
     * Protected, so subclasses and same-package code can set it without the builder.
     */
    protected Integer idRelogio;

    public static Builder create() {
        return new Builder();
    }

    public Integer getIdRelogio() {
        return idRelogio;
    }

    public static class Builder extends AbstractDtoBuilder<RelogioRequestDto> {

        private Builder() {
            super(new RelogioRequestDto());
        }

        public Builder idRelogio(Integer idRelogio) {
            dto.idRelogio = idRelogio;
            return this;
        }

    }
}

/*
 * Response holding a list of clocks, owned by the DTO and filled only via Builder.relogios.
 */
package com.fenvanix.pontual.webapi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RelogiosResponseDto {

    private List<RelogioDto> relogios = new ArrayList<>();

    public List<RelogioDto> getRelogios() {
        return relogios;
    }

    public static final class Builder extends AbstractDtoBuilder<RelogiosResponseDto> {

        private Builder(RelogiosResponseDto dto) {
            super(dto);
        }

        public static Builder create() {
            return new Builder(new RelogiosResponseDto());
        }

        public Builder relogios(final Collection<RelogioDto> relogios) {
            // Clears before adding, so each call replaces the contents. Elements are copied into
            // the owned list, and a null argument makes addAll throw NullPointerException.
            this.dto.relogios.clear();
            this.dto.relogios.addAll(relogios);
            return this;
        }

    }

}

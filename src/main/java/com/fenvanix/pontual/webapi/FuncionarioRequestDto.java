/*
 * Request body carrying ultimaAtualizacao, a Long that stays null unless Builder sets it; built
 * through create or Builder's constructor.
 */
package com.fenvanix.pontual.webapi;

public class FuncionarioRequestDto {

    private Long ultimaAtualizacao;

    public FuncionarioRequestDto() {
    }

    public static Builder create() {
        return new Builder();
    }

    public Long getUltimaAtualizacao() {
        return ultimaAtualizacao;
    }

    public static class Builder extends AbstractDtoBuilder<FuncionarioRequestDto>{

        public Builder() {
            super(new FuncionarioRequestDto());
        }

        /**
         * Stored as given; passing null keeps the field null.
         */
        public Builder ultimaAtualizacao(Long ultimaAtualizacao) {
            this.dto.ultimaAtualizacao = ultimaAtualizacao;
            return this;
        }
    }
}

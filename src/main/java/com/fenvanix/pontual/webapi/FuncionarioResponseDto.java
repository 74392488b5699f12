/*
 * Response body pairing a ultimaAtualizacao value with a list of FuncionarioDto and a list of
 * Integer ids under funcionariosExcluidos; Builder.create is the only way to get a builder, since
 * its constructor is private.
 */
package com.fenvanix.pontual.webapi;

import java.util.ArrayList;
import java.util.List;

public class FuncionarioResponseDto {

    private Long ultimaAtualizacao;
    private List<FuncionarioDto> funcionarios;
    /**
     * Starts as an empty list, so getFuncionariosExcluidos returns non-null unless a builder sets
     * null; funcionarios has no such default and starts null.
     */
    private List<Integer> funcionariosExcluidos = new ArrayList<>();

    public FuncionarioResponseDto() {

    }

    public Long getUltimaAtualizacao() {
        return ultimaAtualizacao;
    }

    public List<FuncionarioDto> getFuncionarios() {
        return funcionarios;
    }

    /**
     * Returns the held list itself, so changes the caller makes show in this dto.
     */
    public List<Integer> getFuncionariosExcluidos() {
        return funcionariosExcluidos;
    }

    public static final class Builder extends AbstractDtoBuilder<FuncionarioResponseDto> {

        private Builder(FuncionarioResponseDto dto) {
            super(dto);
        }

        public static Builder create() {
            return new Builder(new FuncionarioResponseDto());
        }

        public Builder ultimaAtualizacao(Long ultimaAtualizacao) {
            dto.ultimaAtualizacao = ultimaAtualizacao;
            return this;
        }

        public Builder funcionarios(List<FuncionarioDto> funcionarios) {
            dto.funcionarios = funcionarios;
            return this;
        }

        public Builder funcionariosExcluidos(List<Integer> funcionariosExcluidos) {
            dto.funcionariosExcluidos = funcionariosExcluidos;
            return this;
        }
    }
}

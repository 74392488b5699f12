package com.fenvanix.pontual.webapi;

/**
 * Employee access restriction for a clock. It is applied together with the list flags of
 * RelogioMatriculaDto.
 */
public enum RestricaoFuncionario {

    /**
     * Não há nenhuma restrição de acesso
     */
    SEM_RESTRICAO(1),

    /**
     * Apenas os funcionários presentes na lista de funcionários serão autorizados a usar a máquina
     */
    APENAS_FUNCIONARIOS_LISTA(2),

    /**
     * Os funcionários presentes na lista de funcionários não serão autorizados a usar a máquina e todos os outros poderão usar o relógio
     */
    EXCETO_FUNCIONARIOS_LISTA(3);

    private final Integer codigo;

    RestricaoFuncionario(Integer codigo) {
        this.codigo = codigo;
    }

    public Integer getCodigo() {
        return codigo;
    }

    /**
     * A null code means SEM_RESTRICAO, but an unknown non-null code still returns null.
     */
    public static RestricaoFuncionario fromCodigo(final Integer codigo) {
        if (codigo == null) {
            return SEM_RESTRICAO;
        }
        return fromCodigo(codigo.intValue());
    }

    /**
     * Returns null for codes outside 1-3.
     */
    public static RestricaoFuncionario fromCodigo(final int codigo) {
        for (final RestricaoFuncionario value : values()) {
            if (value.getCodigo().intValue() == codigo) {
                return value;
            }
        }
        return null;
    }

}

package com.fenvanix.pontual.webapi;

/**
 * Enumerador. Representa a origem do horário que a máquina enviará no registro de marcação criado no sistema web
 */
public enum OrigemHorario {

    /**
     * Horário local da máquina
     */
    LOCAL(0),
    /**
     * Code 1. RelogioDto.getOrigemHorario falls back to this constant when no origin is set.
     */
    FENVANIX(1);

    private final Integer codigo;

    OrigemHorario(Integer codigo) {
        this.codigo = codigo;
    }

    public Integer getCodigo() {
        return codigo;
    }

    /**
     * Returns null for a null code. Returns null for an unknown code, never a default.
     */
    public static OrigemHorario fromCodigo(final Integer codigo) {
        if (codigo == null) {
            return null;
        }
        return fromCodigo(codigo.intValue());
    }

    /**
     * Linear scan over values(). Returns null when no constant carries the code, so callers must
     * handle a missing origin.
     */
    public static OrigemHorario fromCodigo(final int codigo) {
        for (final OrigemHorario value : values()) {
            if (value.getCodigo().intValue() == codigo) {
                return value;
            }
        }
        return null;
    }

}

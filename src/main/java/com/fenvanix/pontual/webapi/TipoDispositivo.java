package com.fenvanix.pontual.webapi;

/**
 * Enumerador. Representa o fabricante do dispositivo biométrico
 */
public enum TipoDispositivo {

    /**
     * O dispositivo é da fabricante Nitgen
     */
    NITGEN(1),
    /**
     * O dispositivo é da fabricante Suprema
     */
    SUPREMA(2),
    /**
     * O dispositivo é da fabricante Secugen
     */
    SECUGEN(3),
    /**
     * O dispositivo é da fabricante Multilaser
     */
    MULTILASER(4),
    /**
     * Code 5.
     */
    SUPREMAV2(5),
    /**
     * O dispositivo é da fabricante Zteco
     */
    ZTECO(6),
    /**
     * O dispositivo é da fabricante Intelbras
     */
    INTELBRAS(7);

    private final Integer codigo;

    TipoDispositivo(Integer codigo) {
        this.codigo = codigo;
    }

    public Integer getCodigo() {
        return codigo;
    }

    /**
     * Null passes through as null. Unlike the other enums, an unknown code throws.
     */
    public static TipoDispositivo fromCodigo(final Integer codigo) {
        if (codigo == null) {
            return null;
        }
        return fromCodigo(codigo.intValue());
    }

    /**
     * Throws IllegalArgumentException for any code outside 1-7 instead of returning null.
     */
    public static TipoDispositivo fromCodigo(final int codigo) {
        for (final TipoDispositivo value : values()) {
            if (value.getCodigo().intValue() == codigo) {
                return value;
            }
        }

        throw new IllegalArgumentException("O código " + codigo + " não pertence a nenhum dispositivo conhecido");
    }

}

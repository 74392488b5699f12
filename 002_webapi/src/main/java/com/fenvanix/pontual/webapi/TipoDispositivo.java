package com.fenvanix.pontual.webapi;

/***
 * Enumerador com os tipos de dispositivos e seus códigos.
 */
public enum TipoDispositivo {
    NITGEN(1), SUPREMA(2), SECUGEN(3), MULTILASER(4);

    private final Integer codigo;

    TipoDispositivo(Integer codigo) {
        this.codigo = codigo;
    }

    public Integer getCodigo() {
        return codigo;
    }

    /**
     * A null code returns null instead of throwing; any other value is passed to the int overload.
     */
    public static TipoDispositivo fromCodigo(Integer codigo) {
        if (codigo == null) {
            return null;
        } else {
            return fromCodigo(codigo.intValue());
        }
    }

    public static TipoDispositivo fromCodigo(int codigo) {
        for (TipoDispositivo value : values()) {
            // Comparing an Integer with an int unboxes the Integer, so the codes are compared by
            // value rather than by reference.
            if (value.getCodigo() == codigo) {
                return value;
            }
        }
        // An unknown code, such as 0 or 5, throws.
        throw new IllegalArgumentException("O código " + codigo + " não pertence a nenhum dispositivo conhecido");
    }

}

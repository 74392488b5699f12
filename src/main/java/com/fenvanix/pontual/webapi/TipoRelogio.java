package com.fenvanix.pontual.webapi;

/**
 * Enumerador. Representa o tipo de relógio pontual
 */
public enum TipoRelogio {

    /**
     * O relógio é utilizado apenas para registrar marcações através do cartão de ponto
     */
    CARTAO_PONTO(1),
    /**
     * O relógio utiliza apenas um dispositivo biométrico para registrar as marcações
     */
    BIOMETRICO(2),
    /**
     * O relógio possui um dispositivo biométrico e permite registrar a marcação através do cartão de ponto
     */
    CARTAO_PONTO_BIOMETRICO(3);

    private final Integer codigo;

    TipoRelogio(Integer codigo) {
        this.codigo = codigo;
    }

    public Integer getCodigo() {
        return codigo;
    }

    /**
     * A null code returns null, but an unknown code falls back to CARTAO_PONTO.
     */
    public static TipoRelogio fromCodigo(final Integer codigo) {
        if (codigo == null) {
            return null;
        }
        return fromCodigo(codigo.intValue());
    }

    /**
     * Any unmatched code, such as 0 or 4, silently becomes CARTAO_PONTO.
     */
    public static TipoRelogio fromCodigo(final int codigo) {
        for (final TipoRelogio value : values()) {
            if (value.getCodigo().intValue() == codigo) {
                return value;
            }
        }
        return CARTAO_PONTO;
    }

}

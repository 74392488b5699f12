package com.fenvanix.pontual.webapi;

/**
 * Constantes do subsistema Pontual
 */
public final class WebApiConstants {

    /**
     * Shared value 50. Its unit is not stated in this class.
     */
    public static final int HORA_RETURN_INTERVAL = 50;

    /**
     * A private constructor prevents instantiation of this constants holder.
     */
    private WebApiConstants() {
    }

}

/*
 * Exception the repositories throw when database work fails, here mainly wrapping SQLException;
 * each constructor passes its arguments unchanged to PontualException.
 */
package com.fenvanix.pontual.agent.ponto.repository;

import com.fenvanix.pontual.agent.PontualException;

public class PontualDatabaseException extends PontualException {

    public PontualDatabaseException() {
        super();
    }

    public PontualDatabaseException(String message) {
        super(message);
    }

    public PontualDatabaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public PontualDatabaseException(Throwable cause) {
        super(cause);
    }

    public PontualDatabaseException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}

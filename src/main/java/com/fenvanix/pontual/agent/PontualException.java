/*
 * Base checked exception for the agent, extended by OutdatedException; each of its five
 * constructors only forwards its arguments to the matching Exception constructor.
 */
package com.fenvanix.pontual.agent;

public class PontualException extends Exception {
    public PontualException() {
    }

    public PontualException(final String message) {
        super(message);
    }

    public PontualException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public PontualException(final Throwable cause) {
        super(cause);
    }

    public PontualException(final String message, final Throwable cause, final boolean enableSuppression, final boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}

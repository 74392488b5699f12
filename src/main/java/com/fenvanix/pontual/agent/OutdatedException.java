/*
 * Checked exception specialising PontualException; each of its five constructors only forwards its
 * arguments to the matching superclass constructor, so it adds no state of its own.
 */
package com.fenvanix.pontual.agent;

public class OutdatedException extends PontualException {
    public OutdatedException() {
    }

    public OutdatedException(final String message) {
        super(message);
    }

    public OutdatedException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public OutdatedException(final Throwable cause) {
        super(cause);
    }

    public OutdatedException(final String message, final Throwable cause, final boolean enableSuppression, final boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}

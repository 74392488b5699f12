package com.fenvanix.pontual.agent;

/**
 * Raised when the server answers that the access token has expired; a PontualException, so callers
 * catching that type also catch this.
 */
public class TokenExpiredException extends PontualException {

    /**
     * Unlike ExpiredLicenseException, this carries a message, passed straight to PontualException.
     */
    public TokenExpiredException(final String message) {
        super(message);
    }
}

package com.fenvanix.pontual.agent;

/**
 * Raised when the entity's licence has expired; a PontualException, so callers catching that type
 * also catch this. The licence is checked by the server.
 */
public class ExpiredLicenseException extends PontualException {
}

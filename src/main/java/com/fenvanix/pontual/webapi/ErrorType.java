/*
 * Lists known API error kinds, each with an optional description and HTTP status; getByDescription
 * looks up a constant from its description.
 */
package com.fenvanix.pontual.webapi;

import java.net.HttpURLConnection;
import java.util.Arrays;

public enum ErrorType {
    LOGIN,
    TOKEN_EXPIRADO("Token expirado", HttpURLConnection.HTTP_UNAUTHORIZED),
    OUTDATED("Agente desatualizado", HttpURLConnection.HTTP_PRECON_FAILED),
    EXPIRED_LICENSE,
    NOT_FOUND,
    INTERNAL;

    private String description;
    private int statusCode = 0;

    ErrorType(final String description, final int statusCode) {
        this.description = description;
        this.statusCode = statusCode;
    }

    /**
     * Constants built here get statusCode 0 from the field initializer.
     */
    ErrorType() {
        this.description = "";
    }

    /**
     * Scans in declaration order and returns the first case-insensitive match, or null when none
     * matches, including for null input.
     */
    public static ErrorType getByDescription(String description) {
        return Arrays.stream(ErrorType.values())
                .filter(errorType -> errorType.getDescription().equalsIgnoreCase(description))
                .findFirst()
                .orElse(null);
    }

    public String getDescription() {
        return this.description;
    }

    public int getStatusCode() {
        return this.statusCode;
    }

}

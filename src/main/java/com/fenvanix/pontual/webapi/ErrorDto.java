/*
 * Describes an API error as a status code and message, built through Builder; initializeErrorType
 * later maps the message to an ErrorType.
 */
package com.fenvanix.pontual.webapi;

import java.net.HttpURLConnection;

public class ErrorDto {

    private int code;
    private String message;
    private ErrorType errorType;

    /**
     * Exposes the code field under the name status.
     */
    public int getStatus() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    /**
     * Presets code to HttpURLConnection.HTTP_INTERNAL_ERROR, which is 500; the caller still sets
     * the message.
     */
    public static Builder createInternalError() {
        return new Builder()
                .code(HttpURLConnection.HTTP_INTERNAL_ERROR);
    }

    public static Builder create(){
        return new ErrorDto.Builder();
    }

    /**
     * Case-insensitive match on description; for example "token expirado" gives TOKEN_EXPIRADO,
     * and errorType becomes null when no constant matches.
     */
    public void initializeErrorType() {
        errorType = ErrorType.getByDescription(message);
    }

    public static class Builder extends AbstractDtoBuilder<ErrorDto>{

        public Builder() {
            super(new ErrorDto());
        }

        public Builder code(int code) {
            this.dto.code = code;
            return this;
        }

        public Builder message(String message) {
            this.dto.message = message;
            return this;
        }
    }

    @Override
    public String toString() {
        return "ErrorDto{" +
                "code=" + code +
                '}';
    }
}

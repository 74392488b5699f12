/*
 * Read-only access token and user access pair; nothing in this class assigns either field.
 */
package com.fenvanix.pontual.webapi;

public class LoginResponseDto {

    private String accessToken;
    private String userAccess;

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserAccess() {
        return userAccess;
    }

}

/*
 * Holds a user identifier and an access token; updateToken replaces the token in place while the
 * user stays fixed.
 */
package com.fenvanix.pontual.agent.ponto;

public class AuthCredentials {

    private String userAccess;
    private String accessToken;

    public AuthCredentials(String userAccess, String accessToken) {
        this.userAccess = userAccess;
        this.accessToken = accessToken;
    }

    public String getUserAccess() {
        return userAccess;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void updateToken(String accessToken) {
        this.accessToken = accessToken;
    }
}

/*
 * Carries the agent version, the authentication credentials and an optional body of type T
 * together for PontualFly calls, read back through getters.
 */
package com.fenvanix.pontual.agent.ponto;

import com.fenvanix.pontual.webapi.Versao;

public class RequestResource<T> {

    private Versao version;
    private AuthCredentials credentials;
    private T body;

    /**
     * For requests with no payload, such as the time query in TimeKeeper. The body is null.
     */
    public RequestResource(Versao version, AuthCredentials credentials) {
        this(version, credentials, null);
    }

    public RequestResource(Versao version, AuthCredentials credentials, T body) {
        this.version = version;
        this.credentials = credentials;
        this.body = body;
    }

    public Versao getVersion() {
        return version;
    }

    public AuthCredentials getCredentials() {
        return credentials;
    }

    public T getBody() {
        return body;
    }
}

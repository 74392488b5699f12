/*
 * Reads agent settings from JVM system properties with defaults: environment "development", home
 * "./", API URL a localhost endpoint and proxy empty, which means no proxy.
 */
package com.fenvanix.pontual.agent.bootstrap;

public final class Constants {

    private static final String PONTUAL_AGENT_ENVIRONMENT = "pontual.agent.environment";
    private static final String PONTUAL_AGENT_API_URL = "pontual.agent.api.url";
    private static final String PONTUAL_AGENT_PROXY_URL = "pontual.agent.proxy.url";
    private static final String PONTUAL_AGENT_HOME = "pontual.agent.home";

    /**
     * getEnvironment and getHome treat an empty property like an absent one, while getApiUrl and
     * getProxyUrl return an empty value as it was set.
     */
    public static String getEnvironment() {
        String value = System.getProperty(PONTUAL_AGENT_ENVIRONMENT);
        return (value == null || value.isEmpty()) ? "development" : value;
    }

    public static String getHome() {
        String value = System.getProperty(PONTUAL_AGENT_HOME);
        return (value == null || value.isEmpty()) ? "./" : value;
    }

    public static String getApiUrl() {
        return System.getProperty(PONTUAL_AGENT_API_URL, "https://localhost/pontual-ponto");
    }

    public static String getProxyUrl() {
        return System.getProperty(PONTUAL_AGENT_PROXY_URL, "");
    }

    /**
     * Private constructor: static access only.
     */
    private Constants() {
    }
}

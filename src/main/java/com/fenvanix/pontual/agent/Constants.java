/*
 * Resolves the agent's settings. The version comes from a constants.properties classpath resource,
 * loaded once in the static initializer. Environment, home, API URL and proxy URL are read from
 * JVM system properties on every call. Each getter falls back to a fixed default when its value is
 * absent, and all except the proxy getter also fall back when the value is empty.
 */
package com.fenvanix.pontual.agent;

import com.fenvanix.pontual.webapi.Versao;

import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Constantes utilizadas pelo agente
 *
 */
public final class Constants {

    private static final Logger LOGGER = LoggerFactory.getLogger(Constants.class);

    private static final String PONTUAL_AGENT_VERSION = "pontual.agent.version";
    private static final String PONTUAL_AGENT_ENVIRONMENT = "pontual.agent.environment";
    private static final String PONTUAL_AGENT_API_URL = "pontual.agent.api.url";
    private static final String PONTUAL_AGENT_PROXY_URL = "pontual.agent.proxy.url";
    private static final String PONTUAL_AGENT_HOME = "pontual.agent.home";

    private static final Properties CONSTANTS_PROPERTIES = new Properties();

    static {
        // If the resource is missing, getResourceAsStream yields null and load throws
        // NullPointerException. That is caught and logged with any IOException, leaving the
        // properties empty rather than failing class loading.
        try {
            CONSTANTS_PROPERTIES.load(Constants.class.getResourceAsStream("/constants.properties"));
        } catch (IOException | NullPointerException ex) {
            LOGGER.error("Falha ao carregar arquivo de constants", ex);
        }
    }

    public static Versao getVersion() {
        // Falls back to "2020.1.0" both when the key is absent and when the resource failed to
        // load.
        return Versao.valueOf(CONSTANTS_PROPERTIES.getProperty(PONTUAL_AGENT_VERSION, "2020.1.0"));
    }

    public static String getEnvironment() {
        String value = System.getProperty(PONTUAL_AGENT_ENVIRONMENT);
        return value != null && !value.isEmpty() ? value : "development";
    }

    public static String getHome() {
        String value = System.getProperty(PONTUAL_AGENT_HOME);
        return value != null && !value.isEmpty() ? value : "./";
    }

    public static String getApiUrl() {
        String value = System.getProperty(PONTUAL_AGENT_API_URL);
        return value != null && !value.isEmpty() ? value
            : "http://localhost:8098/pontual-ponto/api";
    }

    public static boolean isDevelopment() {
        return "development".equals(getEnvironment());
    }

    public static boolean isTest() {
        return "test".equals(getEnvironment());
    }

    public static String getProxyUrl() {
        // Unlike the other getters, an empty property value is returned as is; callers get "" both
        // when it is unset and when it is set empty.
        return System.getProperty(PONTUAL_AGENT_PROXY_URL, "");
    }

    private Constants() {
    }
}

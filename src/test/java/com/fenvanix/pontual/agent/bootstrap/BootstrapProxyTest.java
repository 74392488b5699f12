/*
 * Checks that building a Bootstrap with a proxy URL that has no port sets the JVM HTTP proxy
 * properties, with port 80 for http.
 */
package com.fenvanix.pontual.agent.bootstrap;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Constructor;

import org.junit.After;
import org.junit.Test;

/**
 * The proxy that Bootstrap sets up for its requests to the API (pontual.agent.proxy.url).
 */
public class BootstrapProxyTest {

    @After
    public void clearProxy() {
        // These properties are JVM-wide, so clearing them keeps them out of later tests.
        System.clearProperty("pontual.agent.proxy.url");
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void proxySemPortaNaUrlUsaAPortaPadraoDoProtocolo() throws Exception {
        System.setProperty("pontual.agent.proxy.url", "http://proxy.exemplo");
        // A new instance is built by reflection so the proxy set-up in the constructor runs now,
        // with the property just set.
        Constructor<Bootstrap> constructor = Bootstrap.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        constructor.newInstance();

        assertEquals("proxy.exemplo", System.getProperty("http.proxyHost"));
        assertEquals("80", System.getProperty("http.proxyPort"));
    }
}

/*
 * Checks that stopping identification and restarting it at once leaves exactly one identification
 * thread alive, and none after the final stop.
 */
package com.fenvanix.pontual.agent.biometrics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DeviceManagerTest {

    @Test
    public void identificacaoParadaERetomadaLogoDepoisDeixaUmaSoVolta() throws Exception {
        DeviceManager manager = DeviceManager.getInstance();
        manager.startIdentifying();
        manager.stopIdentifying();
        manager.startIdentifying();
        // Gives the stopped thread time to finish its pass before threads are counted.
        Thread.sleep(1500);
        try {
            assertEquals(1, identifyThreads());
        } finally {
            manager.stopIdentifying();
        }
        Thread.sleep(1000);
        assertEquals(0, identifyThreads());
    }

    private static long identifyThreads() {
        // Threads are matched by the class-name suffix of the nested IdentifyThread class.
        return Thread.getAllStackTraces().keySet().stream()
            .filter(thread -> thread.getClass().getName().endsWith("DeviceManager$IdentifyThread"))
            .count();
    }
}

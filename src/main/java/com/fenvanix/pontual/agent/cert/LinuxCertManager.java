/*
 * Linux variant whose install step does nothing beyond the extraction done by the base class.
 */
package com.fenvanix.pontual.agent.cert;

public class LinuxCertManager extends CertManager {

    @Override
    protected void doInstall() {
    }
}

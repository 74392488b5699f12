/*
 * Callbacks for device events: an error, an identified person, identification underway, or no
 * match.
 */
package com.fenvanix.pontual.agent.biometrics;

import com.fenvanix.pontual.agent.ponto.model.Pessoa;

public interface DeviceHandler {
    void onDeviceError(String msg, PontualDeviceException ex);

    void onDeviceIdentify(Pessoa pessoa);

    void onDeviceIdentifing();

    void onDeviceNotIdentify();
}

/*
 * Device exception for failures while opening a reader, for example a device that rejects a 64-bit
 * Java runtime.
 */
package com.fenvanix.pontual.agent.biometrics;

public class OpenDeviceException extends PontualDeviceException {

    public OpenDeviceException() {
    }

    public OpenDeviceException(String message) {
        super(message);
    }

    public OpenDeviceException(String message, Throwable cause) {
        super(message, cause);
    }

}

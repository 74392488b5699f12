/*
 * Base exception for biometric device failures, extending PontualException; the manager passes its
 * message and the exception itself to handlers as errors.
 */
package com.fenvanix.pontual.agent.biometrics;

import com.fenvanix.pontual.agent.PontualException;

public class PontualDeviceException extends PontualException {

    public PontualDeviceException() {
    }

    public PontualDeviceException(String message) {
        super(message);
    }

    public PontualDeviceException(Throwable cause) {
        super(cause);
    }

    public PontualDeviceException(String message, Throwable cause) {
        super(message, cause);
    }

}

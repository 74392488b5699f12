/*
 * Device exception for a failed capture, thrown by DedoList.add when a person's finger limit is
 * reached; its constructors only forward to PontualDeviceException.
 */
package com.fenvanix.pontual.agent.biometrics;

public class CaptureFailedException extends PontualDeviceException {
    public CaptureFailedException() {
    }

    public CaptureFailedException(String message) {
        super(message);
    }

    public CaptureFailedException(Throwable cause) {
        super(cause);
    }

    public CaptureFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}

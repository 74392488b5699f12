/*
 * Checked exception that UpdateUtils.update raises when a download, validation or install step
 * fails.
 */
package com.fenvanix.pontual.agent.commons;

public class UpdateFaultException extends Exception {

    public UpdateFaultException(String s) {
        super(s);
    }

    public UpdateFaultException(String s, Throwable throwable) {
        super(s, throwable);
    }

}

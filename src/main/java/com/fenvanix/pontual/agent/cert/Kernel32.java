/*
 * JNA binding to Kernel32 exposing only GetLastError, used to log the code of a failed Crypt32
 * call.
 */
package com.fenvanix.pontual.agent.cert;

import com.sun.jna.Native;
import com.sun.jna.win32.StdCallLibrary;
import com.sun.jna.win32.W32APIOptions;

public interface Kernel32 extends StdCallLibrary {

    Kernel32 INSTANCE = Native.loadLibrary("Kernel32", Kernel32.class , W32APIOptions.DEFAULT_OPTIONS);

    int GetLastError();

}

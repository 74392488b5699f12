/*
 * Stand-in for the Suprema UFMatcher JNA mapping (the maker's jar is not available here). It only
 * declares the calls SupremaDevice makes; there is no native UFMatcher library on this machine, so
 * Native.loadLibrary fails as it does on a PC without the reader's driver.
 */
package com.suprema.ufe33;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public interface UFMatcherClass extends Library {

    int UFM_Create(PointerByReference matcher);

    int UFM_Delete(Pointer matcher);

    int UFM_SetParameter(Pointer matcher, int parameter, IntByReference value);

    int UFM_Verify(Pointer matcher, byte[] template1, int size1, byte[] template2, int size2, IntByReference verified);
}

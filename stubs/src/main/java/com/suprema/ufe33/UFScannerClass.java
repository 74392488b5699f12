/*
 * Stand-in for the Suprema UFScanner JNA mapping (the maker's jar is not available here). It only
 * declares the calls SupremaDevice makes; there is no native UFScanner library on this machine, so
 * Native.loadLibrary fails as it does on a PC without the reader's driver.
 */
package com.suprema.ufe33;

import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

public interface UFScannerClass extends Library {

    int UFS_Init();

    int UFS_Update();

    int UFS_Uninit();

    int UFS_GetScannerNumber(IntByReference number);

    int UFS_GetScannerHandle(int index, PointerByReference scanner);

    int UFS_SetParameter(Pointer scanner, int parameter, IntByReference value);

    int UFS_SetTemplateType(Pointer scanner, int templateType);

    int UFS_IsFingerOn(Pointer scanner, IntByReference fingerOn);

    int UFS_ClearCaptureImageBuffer(Pointer scanner);

    int UFS_CaptureSingleImage(Pointer scanner);

    int UFS_Extract(Pointer scanner, byte[] template, IntByReference templateSize, IntByReference templateQuality);

    int UFS_GetCaptureImageBufferInfo(Pointer scanner, IntByReference width, IntByReference height, IntByReference resolution);

    int UFS_GetCaptureImageBuffer(Pointer scanner, byte[] image);
}

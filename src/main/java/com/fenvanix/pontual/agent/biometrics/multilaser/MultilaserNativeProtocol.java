package com.fenvanix.pontual.agent.biometrics.multilaser;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;
import com.sun.jna.win32.StdCallLibrary;

/**
 * JNA mapping of SynoAPIEx with stdcall convention; every call returns one of the PS_* codes.
 */
public interface MultilaserNativeProtocol extends StdCallLibrary {

    /**
     * Device address passed to every call that takes Addr.
     */
    public final static int N_ADDR = 0xFF;
    /**
     * Buffer used for the live template; verify and identify also use I_BUFFER_ID + 1 for a second
     * template.
     */
    public final static int I_BUFFER_ID = 1; 

    // ERROR
    public final static int PS_OK = 0x00, // Correct execution of packet execution of commands
            PS_COMM_ERR = 0x01, // Problem with communication
            PS_NO_FINGER = 0x02, // Do not charge fingerprint image
            PS_GET_IMG_ERR = 0x03, // Fingerprint input is not successful
            PS_FP_TOO_DRY = 0x04, // Fingerprint image is too dry or thin
            PS_FP_TOO_WET = 0x05, // Fingerprint image is too messy
            PS_FP_DISORDER = 0x06, // Fingerprint image is too disordered
            PS_LITTLE_FEATURE = 0x07, // Less feature points due to little overlap between the two images
            PS_NOT_MATCH = 0x08, // Fingerprints do not match
            PS_NOT_SEARCHED = 0x09, // Fingerprint not found
            PS_MERGE_ERR = 0x0A, // Feature fusion fails
            PS_ADDRESS_OVER = 0x0B, // Address is out of fingerprint library when locating index table
            PS_READ_ERR = 0x0C, // Please make sure where is correct when reading template from fingerprint library or reading template error
            PS_UP_TEMP_ERR = 0x0D, // The template can not be uploaded from the fingerprint template
            PS_RECV_ERR = 0x0E, //  There is an error in receiving the data packet
            PS_UP_IMG_ERR = 0x0F, // Can't upload image
            PS_DEL_TEMP_ERR = 0x10; // Can't delete template

    int PSOpenDeviceEx(PointerByReference HANDLE, int DevID, int num, int Type, int address, int Timeout);

    int PSCloseDeviceEx(Pointer HANDLE);

    int PSGetImage(Pointer HANDLE, int Addr);

    int PSGetImage_Enroll(Pointer HANDLE, int Addr);

    int PSUpImage(Pointer HANDLE, int Addr, byte[] ImageBuffer, IntByReference BufferSize);

    int PSImgData2BMP(byte[] rawImage, String FileName);

    int PSGenChar(Pointer HANDLE, int Addr, int BufID);

    int PSMatch(Pointer HANDLE, int Addr, IntByReference Score);

    int PSReadInfo(Pointer HANDLE, int Addr, int Page, byte[] Content);

    int PSSearch(Pointer HANDLE, int Addr, int BufID, int StartPage, IntByReference MuPage, IntByReference MuMB, IntByReference Score);

    int PSTemplateNum(Pointer HANDLE, int Addr, IntByReference Number);

    int PSRegModule(Pointer HANDLE, int Addr);

    int PSStoreChar(Pointer HANDLE, int Addr, int BufID, int NbModel);

    int PSLoadChar(Pointer HANDLE, int Addr, int BufID, int NbModel);

    int PSUpChar(Pointer HANDLE, int Addr, int BufID, byte[] Template, IntByReference Size);

    int PSDownChar(Pointer HANDLE, int Addr, int BufID, byte[] Template, IntByReference Size);

    int PSDelChar(Pointer HANDLE, int Addr, int NbModel);

    int PSEmpty(Pointer HANDLE, int Addr);

    int PSVfyPwd(Pointer HANDLE, int Addr, char PSW);

    int PSWriteInfo(Pointer HANDLE, int Addr, int Page, byte[] Content);

    int PSSetBaud(Pointer HANDLE, int Addr, int Baud);

    int PSSetSecurLevel(Pointer HANDLE, int Addr, int Level);

    int PSGetRandomData(Pointer HANDLE, int Addr, char RemData);

    String PSErr2Str(int PSErrNo);

    /**
     * Valid range for PSSetSecurLevel; MultilaserDevice clamps the configured level into
     * LOWEST..HIGHEST.
     */
    interface SecurLevels {

        public static final int LOWEST = 1;

        public static final int MIDDLE_LOWEST = 2;

        public static final int MIDDLE = 3;

        public static final int MIDDLE_HIGHEST = 4;

        public static final int HIGHEST = 5;

    }

}

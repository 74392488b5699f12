/*
 * Stand-in for the Nitgen NBioBSP JNI class (the maker's jar is not available here), with only the
 * members NitgenDevice uses. It answers as the SDK does on a PC with no reader attached: the library
 * loads, OpenDevice answers DEVICE_NOT_FOUND, and every call that needs the reader answers the same.
 */
package com.nitgen.SDK.BSP;

/**
 * Keeps no state: IsErrorOccured stays false and GetErrorCode stays 0 even after a call answers
 * 0x101, the setup and close calls do nothing but return 0, and the nested holders ignore what is
 * passed to them, so CheckFinger, VerifyMatch and Identify never report a finger, a match or an
 * ID.
 */
public class NBioBSPJNI {

    private static final int DEVICE_NOT_FOUND = 0x101;

    public boolean IsErrorOccured() {
        return false;
    }

    public int GetErrorCode() {
        return 0;
    }

    public int OpenDevice() {
        return DEVICE_NOT_FOUND;
    }

    public int CloseDevice() {
        return 0;
    }

    public void dispose() {
    }

    public int SetInitInfo(INIT_INFO_0 initInfo) {
        return 0;
    }

    public int CheckFinger(Boolean fingerPresent) {
        return DEVICE_NOT_FOUND;
    }

    public int Capture(FIR_HANDLE firHandle) {
        return DEVICE_NOT_FOUND;
    }

    public int Capture(int purpose, FIR_HANDLE firHandle, int timeout, FIR_HANDLE auditHandle, WINDOW_OPTION windowOption) {
        return DEVICE_NOT_FOUND;
    }

    public int VerifyMatch(INPUT_FIR stored, INPUT_FIR captured, Boolean result, Object payload) {
        return DEVICE_NOT_FOUND;
    }

    public int GetTextFIRFromHandle(FIR_HANDLE firHandle, FIR_TEXTENCODE textFir) {
        return DEVICE_NOT_FOUND;
    }

    public class INIT_INFO_0 {
        public int SecurityLevel;
        public int DefaultTimeout;
        public int EnrollImageQuality;
        public int VerifyImageQuality;
        public int IdentifyImageQuality;
        public int MaxFingersForEnroll;
    }

    public class WINDOW_OPTION {
        public int WindowStyle;
    }

    public class FIR_HANDLE {
        public void dispose() {
        }
    }

    public class FIR_TEXTENCODE {
        public String TextFIR;
    }

    public class INPUT_FIR {
        public void SetFIRHandle(FIR_HANDLE firHandle) {
        }

        public void SetTextFIR(FIR_TEXTENCODE textFir) {
        }
    }

    public class IndexSearch {

        public int ClearDB() {
            return DEVICE_NOT_FOUND;
        }

        public int AddFIR(INPUT_FIR fir, int id, SAMPLE_INFO sampleInfo) {
            return DEVICE_NOT_FOUND;
        }

        public int Identify(INPUT_FIR fir, int securityLevel, FP_INFO info) {
            return DEVICE_NOT_FOUND;
        }

        public class SAMPLE_INFO {
        }

        public class FP_INFO {
            public int ID;
        }
    }

    public class Export {

        public int ExportFIR(INPUT_FIR fir, DATA data, int type) {
            return DEVICE_NOT_FOUND;
        }

        public int ExportAudit(INPUT_FIR fir, AUDIT audit) {
            return DEVICE_NOT_FOUND;
        }

        public int ImportFIR(DATA data, FIR_HANDLE firHandle) {
            return DEVICE_NOT_FOUND;
        }

        public class DATA {
            public int FingerNum;
            public int SamplesPerFinger;
            public int EncryptType;
            public FINGER_DATA[] FingerData;
        }

        public class FINGER_DATA {
            public byte FingerID;
            public TEMPLATE_DATA[] Template;
        }

        public class TEMPLATE_DATA {
            public byte[] Data;
        }

        public class AUDIT {
            public int FingerNum;
            public int ImageWidth;
            public int ImageHeight;
            public FINGER_DATA[] FingerData;
        }
    }
}

/*
 * Stand-in for the Suprema BioMini SDK class (the maker's jar is not available here), with only the
 * calls SupremaV2Device makes. It answers as the SDK does on a PC with no reader attached: the
 * driver initializes and no scanner is found; the calls that need a scanner answer SCANNER_NOT_FOUND.
 */
package com.suprema;

public class BioMiniSDK {

    private static final int OK = 0;
    private static final int SCANNER_NOT_FOUND = -101;

    public int UFS_Init() {
        return OK;
    }

    public int UFS_Update() {
        return OK;
    }

    public int UFS_Uninit() {
        return OK;
    }

    public int UFS_GetScannerNumber(int[] number) {
        number[0] = 0;
        return OK;
    }

    public int UFS_GetScannerHandle(int index, long[] scanner) {
        return SCANNER_NOT_FOUND;
    }

    public int UFS_SetParameter(long scanner, int parameter, int[] value) {
        return SCANNER_NOT_FOUND;
    }

    public int UFS_SetTemplateType(long scanner, int templateType) {
        return SCANNER_NOT_FOUND;
    }

    public int UFS_IsFingerOn(long scanner, int[] fingerOn) {
        return SCANNER_NOT_FOUND;
    }

    public int UFS_ClearCaptureImageBuffer(long scanner) {
        return SCANNER_NOT_FOUND;
    }

    public int UFS_CaptureSingleImage(long scanner) {
        return SCANNER_NOT_FOUND;
    }

    public int UFS_Extract(long scanner, byte[] template, int[] templateSize, int[] templateQuality) {
        return SCANNER_NOT_FOUND;
    }

    public int UFS_GetCaptureImageBufferInfo(long scanner, int[] width, int[] height, int[] resolution) {
        return SCANNER_NOT_FOUND;
    }

    public int UFS_GetCaptureImageBuffer(long scanner, byte[] image) {
        return SCANNER_NOT_FOUND;
    }

    public int UFM_Create(long[] matcher) {
        return OK;
    }

    public int UFM_Delete(long matcher) {
        return OK;
    }

    public int UFM_SetParameter(long matcher, int parameter, int[] value) {
        return OK;
    }

    /**
     * verified is always 0 here, so even identical templates never match, unlike the SDK's
     * UFM_Verify, which compares them.
     */
    public int UFM_Verify(long matcher, byte[] template1, int size1, byte[] template2, int size2, int[] verified) {
        verified[0] = 0;
        return OK;
    }
}

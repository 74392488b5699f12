/*
 * Stand-in for the SecuGen FDx SDK Pro finger information passed to JSGFPLib.CreateTemplate (the
 * maker's jar is not available here).
 */
package SecuGen.FDxSDKPro.jni;

public class SGFingerInfo {

    public int ImageQuality;
    public int ImpressionType;
    public int ViewNumber;
}

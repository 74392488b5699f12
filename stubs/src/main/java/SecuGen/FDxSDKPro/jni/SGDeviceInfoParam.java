/*
 * Stand-in for the SecuGen FDx SDK Pro device information (the maker's jar is not available here):
 * the image size of the reader, filled in by JSGFPLib.GetDeviceInfo.
 */
package SecuGen.FDxSDKPro.jni;

public class SGDeviceInfoParam {

    public int imageWidth;
    public int imageHeight;
}

/*
 * Biometric settings in which a zero finger count or zero image quality means the default of 2,
 * while security level is returned exactly as given.
 */
package com.fenvanix.pontual.agent.biometrics;

public class DeviceConfiguration {

    private int securityLevel;
    private int maxFingerCount;
    private int imageQuality;

    public DeviceConfiguration(int securityLevel, int maxFingerCount, int imageQuality) {
        this.securityLevel = securityLevel;
        this.maxFingerCount = maxFingerCount;
        this.imageQuality = imageQuality;
    }

    public int getSecurityLevel() {
        return securityLevel;
    }

    /**
     * Example: new DeviceConfiguration(3, 0, 0) reports 2 fingers and quality 2.
     */
    public int getMaxFingerCount() {
        if (maxFingerCount == 0) {
            return 2;
        }
        return maxFingerCount;
    }

    public int getImageQuality() {
        if (imageQuality == 0) {
            return 2;
        }
        return imageQuality;
    }
}

/*
 * Stand-in for the SecuGen FDx SDK Pro JNI library (the maker's jar and its reader are not available
 * here), with only the calls SecugenDevice makes. The reader is a file: the system property
 * secugen.finger.image names a file holding the grey image of the finger on the reader, WIDTH x
 * HEIGHT bytes, one per pixel. With no such file there is no finger, and GetImageEx answers the
 * time-out code 54 once its time-out has passed.
 *
 * Templates are this stand-in's own: the image is cut into blocks of BLOCK x BLOCK pixels and each
 * block with enough contrast keeps the orientation of its ridges (0 to 179 degrees; BACKGROUND for a
 * block without a finger). Two templates match when enough of the blocks that both hold agree in
 * orientation, a share that grows with the security level.
 */
package SecuGen.FDxSDKPro.jni;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class JSGFPLib {

    public static final String FINGER_IMAGE_PROPERTY = "secugen.finger.image";

    private static final long OK = 0L;
    private static final long TIMEOUT = 54L;
    private static final int WIDTH = 260;
    private static final int HEIGHT = 300;
    private static final int BLOCK = 20;
    private static final int COLUMNS = WIDTH / BLOCK;
    private static final int ROWS = HEIGHT / BLOCK;
    private static final int MAX_TEMPLATE_SIZE = 400;
    private static final int BACKGROUND = 255;
    private static final double MIN_BLOCK_CONTRAST = 20.0;
    private static final int MAX_ANGLE_DIFFERENCE = 20;
    private static final int MIN_COMMON_BLOCKS = 10;

    public long Init(long deviceName) {
        return OK;
    }

    /**
     * Any port opens here, reader or not, unlike the SDK, which answers an error when no reader is
     * found.
     */
    public long OpenDevice(long port) {
        return OK;
    }

    public long CloseDevice() {
        return OK;
    }

    public long Close() {
        return OK;
    }

    /**
     * Nothing is switched here, unlike the SDK, where this call turns the reader's LED on or off.
     */
    public long SetLedOn(boolean on) {
        return OK;
    }

    public long GetDeviceInfo(SGDeviceInfoParam info) {
        info.imageWidth = WIDTH;
        info.imageHeight = HEIGHT;
        return OK;
    }

    public long GetMaxTemplateSize(int[] size) {
        size[0] = MAX_TEMPLATE_SIZE;
        return OK;
    }

    /**
     * Waits up to timeout milliseconds for a finger image of at least the given quality.
     */
    public long GetImageEx(byte[] buffer, long timeout, long dispWnd, long quality) {
        long deadline = System.currentTimeMillis() + timeout;
        do {
            byte[] image = readFinger();
            if (image != null && quality(image) >= quality) {
                System.arraycopy(image, 0, buffer, 0, image.length);
                return OK;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return TIMEOUT;
            }
        } while (System.currentTimeMillis() < deadline);
        return TIMEOUT;
    }

    /**
     * The quality is the share, from 0 to 100, of the image's blocks that hold a finger.
     */
    public long GetImageQuality(int width, int height, byte[] image, int[] quality) {
        quality[0] = quality(image);
        return OK;
    }

    public long CreateTemplate(SGFingerInfo fingerInfo, byte[] image, byte[] template) {
        template[0] = (byte) COLUMNS;
        template[1] = (byte) ROWS;
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                template[2 + row * COLUMNS + column] = (byte) blockOrientation(image, column, row);
            }
        }
        return OK;
    }

    /**
     * Security level 1 asks that 55% of the common blocks agree, level 9 that 95% do.
     */
    public long MatchTemplate(byte[] template1, byte[] template2, long securityLevel, boolean[] matched) {
        int common = 0;
        int agreeing = 0;
        for (int i = 2; i < 2 + COLUMNS * ROWS; i++) {
            int angle1 = template1[i] & 0xFF;
            int angle2 = template2[i] & 0xFF;
            if (angle1 == BACKGROUND || angle2 == BACKGROUND) {
                continue;
            }
            common++;
            int difference = Math.abs(angle1 - angle2);
            if (Math.min(difference, 180 - difference) <= MAX_ANGLE_DIFFERENCE) {
                agreeing++;
            }
        }
        matched[0] = common >= MIN_COMMON_BLOCKS && agreeing * 100 >= common * (50 + 5 * securityLevel);
        return OK;
    }

    private static byte[] readFinger() {
        String file = System.getProperty(FINGER_IMAGE_PROPERTY);
        if (file == null || file.isEmpty()) {
            return null;
        }
        Path path = Paths.get(file);
        try {
            byte[] image = Files.readAllBytes(path);
            return image.length == WIDTH * HEIGHT ? image : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static int quality(byte[] image) {
        int finger = 0;
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                if (blockOrientation(image, column, row) != BACKGROUND) {
                    finger++;
                }
            }
        }
        return finger * 100 / (COLUMNS * ROWS);
    }

    /**
     * The ridge orientation of a block from its grey-level gradients, or BACKGROUND when the block
     * has too little contrast to hold a finger.
     */
    private static int blockOrientation(byte[] image, int column, int row) {
        int x0 = column * BLOCK;
        int y0 = row * BLOCK;
        double sum = 0;
        double sumSquares = 0;
        for (int y = y0; y < y0 + BLOCK; y++) {
            for (int x = x0; x < x0 + BLOCK; x++) {
                int value = pixel(image, x, y);
                sum += value;
                sumSquares += value * value;
            }
        }
        double count = BLOCK * BLOCK;
        double mean = sum / count;
        if (Math.sqrt(sumSquares / count - mean * mean) < MIN_BLOCK_CONTRAST) {
            return BACKGROUND;
        }
        double gxx = 0;
        double gyy = 0;
        double gxy = 0;
        for (int y = Math.max(y0, 1); y < Math.min(y0 + BLOCK, HEIGHT - 1); y++) {
            for (int x = Math.max(x0, 1); x < Math.min(x0 + BLOCK, WIDTH - 1); x++) {
                int gx = pixel(image, x + 1, y) - pixel(image, x - 1, y);
                int gy = pixel(image, x, y + 1) - pixel(image, x, y - 1);
                gxx += gx * gx;
                gyy += gy * gy;
                gxy += gx * gy;
            }
        }
        double degrees = Math.toDegrees(0.5 * Math.atan2(2 * gxy, gxx - gyy));
        return (int) Math.round(degrees + 180) % 180;
    }

    private static int pixel(byte[] image, int x, int y) {
        return image[y * WIDTH + x] & 0xFF;
    }
}

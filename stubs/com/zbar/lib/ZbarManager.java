/*
 * Stand-in for the ZBar barcode reader's Java binding (native library "zbar"), which no package
 * registry serves. It loads the native library when the device has one; without it isAvailable()
 * is false and the scanner reads codes with ZXing instead.
 */
package com.zbar.lib;

public class ZbarManager {

    private static final boolean AVAILABLE = loadLibrary();

    private static boolean loadLibrary() {
        try {
            System.loadLibrary("zbar");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Whether the native reader could be loaded. */
    public static boolean isAvailable() {
        return AVAILABLE;
    }

    /**
     * Reads a code from the luminance plane of a frame, within the crop rectangle when isCrop is
     * set; null when there is none.
     */
    public native String decode(byte[] data, int width, int height, boolean isCrop,
            int x, int y, int cropWidth, int cropHeight);
}

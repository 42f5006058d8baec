/*
 * Holds the width and height requested for an ad, fixed once constructed; either value may be one
 * of the negative constants below instead of a pixel size.
 */
package com.qq.e.tg.nativ;

import sdk.SdkLoadIndicator_55;
import sdk.SdkMark;

/**
 * <p>
 * 广告尺寸定义
 * </p>
 */
@SdkMark(code = 55)
public class ADSize {
    /**
     * The constants are negative so they cannot be mistaken for a real size; the constructor
     * stores any int unchecked.
     */
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    private int width;
    private int height;

    public ADSize(int width, int height) {
        this.height = height;
        this.width = width;
    }

    /**
     * @return 广告宽度值
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return 广告高度值
     */
    public int getHeight() {
        return height;
    }

    static {
        SdkLoadIndicator_55.trigger();
    }
}

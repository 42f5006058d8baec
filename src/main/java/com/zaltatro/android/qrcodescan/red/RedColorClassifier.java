/*
 * Classifies pixels as red using an integer approximation of HSV and reports whether the number of
 * red pixels in a region passes a given fraction. containsRedPixels unpacks each ARGB int with
 * Color, converts it with rgbToHsv into two reused three-element arrays, and tests hue, saturation
 * and value ranges; max and min are three-way helpers for the conversion.
 */
package com.zaltatro.android.qrcodescan.red;

import android.graphics.Color;

import com.zaltatro.common.utils.DebugLog;

public class RedColorClassifier {

    
    // RGB 转 HSV，H 折半存放，无色相时为 -1 折半后的值
    private static void rgbToHsv(int[] mRgb, int[] mHsv) {
        int max = max(mRgb[0], mRgb[1], mRgb[2]);
        int min = min(mRgb[0], mRgb[1], mRgb[2]);
        int diff = max - min;

        // 计算出V值
        mHsv[2] = max;
        // 计算出S值
        if (max == 0) {
            mHsv[1] = 0;
        } else {
            // S 直接取最大值与最小值之差，未除以 max
            mHsv[1] = (max - min);
        }
        // 计算出H值
        if (max == min) {
            mHsv[0] = -1;
        } else if (mRgb[0] == max) {
            // Hue is computed in degrees with integer division, e.g. RGB (200,50,100) gives max
            // 200 and diff 150, so hue is 60*(50-100)/150 = -20, which becomes 340 and then 170
            // after halving.
            mHsv[0] = 60 * (mRgb[1] - mRgb[2]) / diff;
        } else if (mRgb[1] == max) {
            mHsv[0] = 60 * (mRgb[2] - mRgb[0]) / diff + 120;
        } else {
            mHsv[0] = 60 * (mRgb[0] - mRgb[1]) / diff + 240;
        }
        if (max != min && mHsv[0] < 0) {
            mHsv[0] += 360;
        }
        // HSV色彩空间H的取值为[0, 180]
        mHsv[0] = mHsv[0] / 2;

    }
    
    public static boolean containsRedPixels(int[] mPixels, int x, int y, int width, int height ,float redRatio) {
        if(mPixels==null){
            return false;
        }
        int mRgb[] = new int[3];
        int mHsv[] = new int[3];
        int pixelPos;
        int rangeHeight = height - y;
        // Number of red pixels the region must exceed, e.g. a 100x100 region with redRatio 0.1
        // needs more than 1000, so the 1001st red pixel sets result.
        float pixelsCount = (width - x) * rangeHeight * redRatio;
        boolean result = false;
        float redPixelsCount = 0;

        // 按列遍历，break 只跳出当前列
        for (int w = x; w < width; w++) {
            for (int h = y; h < height; h++) {
                pixelPos = w * rangeHeight + h;
                mRgb[0] = Color.red(mPixels[pixelPos]);
                mRgb[1] = Color.green(mPixels[pixelPos]);
                mRgb[2] = Color.blue(mPixels[pixelPos]);
                RedColorClassifier.rgbToHsv(mRgb, mHsv);
                if (((mHsv[0] >= 0 && mHsv[0] <= 10) || (mHsv[0] >= 156 && mHsv[0] <= 180))
                        && (mHsv[1] >= 43 && mHsv[1] <= 255) && (mHsv[2] >= 46 && mHsv[2] <= 255)) {
                    redPixelsCount++;
                    if(redPixelsCount>pixelsCount){
                        result = true;
                        break;
                    }
                }
            }
        }
        if(DebugLog.isDebug){
            DebugLog.info("ClassifyRedColor", "redPixelsCount="+redPixelsCount+" pixelsCount="+pixelsCount+" redPixelsCount/pixelsCount="+(redPixelsCount/pixelsCount));
        }
        return result;
    }

    private static int max(int a, int b, int c) {
        int max = a;

        if (b > max) {
            max = b;
        }
        if (c > max) {
            max = c;
        }
        return max;
    }

    private static int min(int a, int b, int c) {
        int min = a;

        if (b < min) {
            min = b;
        }
        if (c < min) {
            min = c;
        }
        return min;
    }
}

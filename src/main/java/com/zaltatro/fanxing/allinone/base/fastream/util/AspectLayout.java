/*
 * Computes where a video sits inside a view for a given fit mode, returning {x offset, y offset,
 * width, height} with the rectangle centred.
 */
package com.zaltatro.fanxing.allinone.base.fastream.util;

/**
 * 计算视频适应视图的显示区域
 */
public class AspectLayout {

    public static float[] computeFitRect(int fitMode, float viewWidth, float viewHeight,
                                         float videoWidth, float videoHeight) {
        float fitXOffset = 0, fitYOffset = 0;
        float fitWidth = 0, fitHeight = 0;
        float[] result = new float[]{fitXOffset, fitYOffset, fitWidth, fitHeight};
        int widthInt = (int) videoWidth;
        int heightInt = (int) videoHeight;
        // A video side under 1 truncates to 0 and returns an all-zero rect, avoiding division by
        // zero.
        if (widthInt == 0 || heightInt == 0) {
            return result;
        }
        float widthRatio = viewWidth / videoWidth;
        float heightRatio = viewHeight / videoHeight;
        // Unknown modes leave size 0, so the offsets become half the view size.
        switch (fitMode) {
            default:
                break;
            case 1:// 拉伸，占满视图
                fitWidth = videoWidth * widthRatio;
                fitHeight = videoHeight * heightRatio;
                break;
            case 2:// 保持视频比例，超出部分裁减（居中显示）
                // Cover: view 1080x1920 and video 1280x720 give ratios 0.84375 and 2.6667; the max
                // gives 3413x1920 with x offset -1166.7, cropping the sides.
                fitWidth = videoWidth * Math.max(widthRatio, heightRatio);
                fitHeight = videoHeight * Math.max(widthRatio, heightRatio);
                break;
            case 3:// 保持视频比例、完整显示（居中显示）
                // Contain: the same example takes min 0.84375, giving 1080x607.5 centred at y
                // offset 656.25.
                fitWidth = videoWidth * Math.min(widthRatio, heightRatio);
                fitHeight = videoHeight * Math.min(widthRatio, heightRatio);
                break;
            case 4:// 视频填充宽度，按原视频比例拉伸
                fitWidth = videoWidth * widthRatio;
                fitHeight = videoHeight * widthRatio;
                break;
            case 5:// 视频填充高度，按原视频比例拉伸
                fitWidth = videoWidth * heightRatio;
                fitHeight = videoHeight * heightRatio;
                break;
        }
        result[0] = (viewWidth - fitWidth) / 2;
        result[1] = (viewHeight - fitHeight) / 2;
        result[2] = fitWidth;
        result[3] = fitHeight;
        return result;
    }
}

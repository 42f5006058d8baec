/*
 * Maps a speed progress value to a multiplier and display labels: progress 5 is 1.0X and each step
 * adds 0.1, so 0 gives 0.5X and 15 gives 2.0X.
 */
package com.zaltatro.android.aiRead.make.webreader;

/**
 * 语音辅助工具类
 */
public class SpeechRateUtil {

    public static String formatSpeedLabel(int progress) {
        return speedRateOf(progress) + "X" + "\n" + "语速";
    }



    public static float speedRateOf(int progress) {
        return (progress - 5) * 1.0f / 10 + 1;
    }

    public static String formatSpeedText(int progress) {
        return "当前语速：" + speedRateOf(progress) + "X";
    }
}

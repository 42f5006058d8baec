/*
 * Loads the player cover bitmap. If loading throws OutOfMemoryError, it returns a blank 480x480
 * RGB_565 bitmap instead of letting the error propagate.
 */
package com.zaltatro.android.app.player;

import android.content.Context;
import android.graphics.Bitmap;

import com.zaltatro.android.app.player.settings.PlayerSettings;

public class PlayerCoverBitmaps {

    /**
     * 加载位图时内存不足则返回一张 480x480 的空位图
     */
    public static Bitmap loadCoverBitmapSafely(Context context) {
        try {
            return PlayerSettings.getCoverBitmap(context);
        } catch (OutOfMemoryError e) {
            return Bitmap.createBitmap(480, 480, Bitmap.Config.RGB_565);
        }
    }

}

package com.zaltatro.android.app.minigame.achievement.api;

/**
 * The answer to a cover upload: errcode 0 when the cover was saved.
 */
public class UploadImgEntity {

    private int errcode;

    public int getErrcode() {
        return errcode;
    }
}

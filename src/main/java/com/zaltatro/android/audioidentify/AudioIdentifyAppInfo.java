package com.zaltatro.android.audioidentify;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * The identity the song recognizer's requests are signed with: the app's id and key, as the
 * build settings give them.
 */
public class AudioIdentifyAppInfo {

    private AudioIdentifyAppInfo() {
    }

    public static int getAppId() {
        return (int) DisplayUtils.getAppId();
    }

    public static String getAppKey() {
        return DisplayUtils.getAppKey();
    }
}

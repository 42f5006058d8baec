package com.zaltatro.android.third.api;

import android.os.Bundle;

import com.zaltatro.android.voicehelper.VoiceRecognizeResult;

/**
 * The answer of the music API to a voice or search command that the app understood and ran: code 0
 * (the call went through) and the command's own result code as "data" (1 when it was done).
 */
public class ItemInfo {

    public static Bundle toBundle(int result, VoiceRecognizeResult recognizeResult) {
        Bundle bundle = new Bundle();
        bundle.putInt("code", 0);
        bundle.putInt("data", result);
        return bundle;
    }
}

package com.zaltatro.android.audiobook.helper;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;

/**
 * Texts for the error codes that the long-audio and AI radio servers answer with.
 */
public final class AudioErrorUtils {

    private AudioErrorUtils() {
    }

    /**
     * The message shown for a failed request with the server's error code: the code is named so
     * that the user can report it. Code 0 (no code) gives "", and the page shows its own message.
     */
    public static String getErrorMessage(int errcode) {
        if (errcode == 0) {
            return "";
        }
        return KGCommonApplication.getContext().getString(R.string.audiobook_error_with_code, errcode);
    }
}

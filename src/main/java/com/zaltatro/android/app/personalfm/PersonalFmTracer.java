package com.zaltatro.android.app.personalfm;

import com.zaltatro.common.utils.DebugLog;

/**
 * Traces what goes wrong while the personal FM fills its queue, in the log.
 */
public class PersonalFmTracer {

    private static final String TAG = "PersonalFmTracer";
    private static final PersonalFmTracer INSTANCE = new PersonalFmTracer();

    public static PersonalFmTracer getInstance() {
        return INSTANCE;
    }

    public void recordError(String error) {
        DebugLog.logError(TAG, error);
    }
}

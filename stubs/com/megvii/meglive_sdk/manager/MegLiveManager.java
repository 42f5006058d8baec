/* Stand-in for the face-liveness SDK (com.megvii.meglive_sdk), which no package registry serves.
 * There is no liveness engine here, so preparation always finishes with an error and no face is
 * ever detected: a verification can't pass through it. Members are the ones the app calls. */
package com.megvii.meglive_sdk.manager;

import android.content.Context;

import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.PreCallback;

public class MegLiveManager {
    /** The code preparation and detection finish with here: no liveness engine. */
    public static final int ERROR_ENGINE_UNAVAILABLE = -1;
    public static final String MESSAGE_ENGINE_UNAVAILABLE = "ENGINE_UNAVAILABLE";

    private static final MegLiveManager INSTANCE = new MegLiveManager();

    private String packageName;
    private int verticalDetectionType;

    public static MegLiveManager getInstance() {
        return INSTANCE;
    }

    public void setManifestPack(Context context, String packageName) {
        this.packageName = packageName;
    }

    public void setVerticalDetectionType(int type) {
        this.verticalDetectionType = type;
    }

    public void preDetect(Context context, String token, String language, String host, String modelPath, PreCallback callback) {
        if (callback == null) {
            return;
        }
        callback.onPreStart();
        callback.onPreFinish(token, ERROR_ENGINE_UNAVAILABLE, MESSAGE_ENGINE_UNAVAILABLE);
    }

    public void startDetect(DetectCallback callback) {
        if (callback != null) {
            callback.onDetectFinish(null, ERROR_ENGINE_UNAVAILABLE, MESSAGE_ENGINE_UNAVAILABLE, "");
        }
    }
}

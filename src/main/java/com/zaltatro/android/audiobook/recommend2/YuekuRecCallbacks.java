/*
 * Declares the two outcomes of a Yueku recommendation load: the loaded entity, or a failure with
 * no details.
 */
package com.zaltatro.android.audiobook.recommend2;

import com.zaltatro.android.audiobook.entity.AudioBookYuekuRecommendEntity;

public interface YuekuRecCallbacks {
    public interface YuekuRecListener {
        void onYuekuRecLoaded(AudioBookYuekuRecommendEntity responseEntity);

        void onYuekuRecFailed();
    }
}

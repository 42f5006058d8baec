/*
 * Playback listener that, each time a track starts while silent mode is off, fetches a daily task
 * with itself as the result callback; its own onResult ignores the outcome and onStop does
 * nothing.
 */
package com.zaltatro.android.app.minigame;

import com.zaltatro.android.app.minigame.share.DailyTaskHelper;
import com.zaltatro.android.app.minigame.share.ResultCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlayStateListener;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class GamePlaybackListener extends PlayStateListener implements ResultCallback {

    @Override
    public void onResult(boolean success) {

    }

    @Override
    protected void onStop(KGMusicWrapper musicName) {

    }

    @Override
    protected void onPlay(KGMusicWrapper musicName) {

        if (PlaybackServiceUtil.isSilentMode()) {
            return;
        }
        if (musicName == null) {
            return;
        }
        // Silent mode and a null track skip the fetch; the log line below only runs in debug
        // builds.
        DailyTaskHelper.fetchDogTask(1, this);
        if (DebugLog.isDebug) {
            DebugLog.info("minigame", "开始播放:onPlay" + musicName.getSongName() + "   :   " + musicName.getHash());
        }
    }


}

/*
 * Process-wide singleton that holds a list of video data beans. reset empties the list under the
 * instance monitor and logs the reset when debug logging is enabled.
 */
package com.zaltatro.android.app.player.shortvideo.cache;

import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class PlayTraceManager {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile PlayTraceManager instance = null;
    private List<SvVideoInfoEntity.DataBean> dataBeans = new ArrayList();

    public static PlayTraceManager getInstance() {
        if (instance == null) {
            synchronized(PlayTraceManager.class) {
                if (instance == null) {
                    instance = new PlayTraceManager();
                }
            }
        }

        return instance;
    }

    public synchronized void reset() {
        if (this.dataBeans != null) {
            this.dataBeans.clear();
        }

        if (DebugLog.enabled) {
            DebugLog.log("SvPlayTraceManager", "SvPlayTraceManager reset");
        }

    }
}

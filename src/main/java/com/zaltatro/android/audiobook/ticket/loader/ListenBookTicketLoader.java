/*
 * Tracks one load-report entry at a time. start opens a LoadInfo for a load type and a mapped
 * scene code. The entry then ends with stop (success or failure), cancel (failure) or release
 * (abort). Each ending method clears the field, so later calls do nothing until the next start.
 */
package com.zaltatro.android.audiobook.ticket.loader;

import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;

public class ListenBookTicketLoader {
    private LoadInfo loadInfo = null;

    public void start(int type, int sceneCode) {
        // Any entry still open is aborted first, so a restart never leaves two reports open.
        release();
        loadInfo = LoadReporter.newBuilder()
                .setLoadType(type)
                .setPreferPageId(mapSceneCode(sceneCode))
                .setMaxWaitTime(-1L)
                .build();
    }

    public void stop(boolean success) {
        if (loadInfo != null) {
            if (success) {
                loadInfo.succeed();
            } else {
                loadInfo.fail();
            }
        }
        loadInfo = null;
    }

    public void cancel() {
        if (loadInfo != null) {
            loadInfo.fail();
        }
        loadInfo = null;
    }

    public void release() {
        if (loadInfo != null) {
            loadInfo.abort();
        }
        loadInfo = null;
    }

    // 将来源映射为上报用的场景码
    private int mapSceneCode(int fee) {
        // Example: 41 gives 1421 and 10 gives 123; any value not listed gives 0.
        if (fee == 41) {
            return 1421;
        } else if (fee == 60) {
            return 1422;
        } else if (fee == 0) {
            return 122;
        } else if (fee == 10) {
            return 123;
        } else {
            return 0;
        }
    }
}

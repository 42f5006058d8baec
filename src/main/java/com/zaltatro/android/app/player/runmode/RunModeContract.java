/*
 * Declares the view side of the run-mode contract: the host screen supplies its Context and
 * receives run figures, a route trace, messages, share results and start/stop notices.
 */
package com.zaltatro.android.app.player.runmode;

import android.content.Context;

import com.zaltatro.android.app.player.model.RunData;

public interface RunModeContract {

    interface RunModeView{
        // 获取主体Context
        Context getHostContext();

        void showRunData(RunData data);

        void showRouteTrace(int[] routes, String goal);

        void showMessage(String msg);

        void showTitle(String songName);

        void showShareResult(RunShareProtocol.ShareResult shareResult);

        void onRunStart();

        void onRunStop();
    }
}

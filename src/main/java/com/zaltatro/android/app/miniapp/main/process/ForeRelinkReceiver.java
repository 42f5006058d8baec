package com.zaltatro.android.app.miniapp.main.process;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Told in the main process when a mini app's process lost its link to the host (the host binder
 * died): the host links that process again (ForeRelinkHelper).
 */
public class ForeRelinkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.zaltatro.android.app.miniapp.action_fore_relink".equals(intent.getAction())) {
            ForeRelinkHelper.handleRelink(intent);
        }
    }
}

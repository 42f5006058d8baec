package com.zaltatro.framework.database;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered when the old database has been copied into the v7 one: on the upgrade's finish
 * broadcast it drops, off the main thread, the local songs whose files no longer exist.
 */
public class CheckFileReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.zaltatro.android.action.ACTION_UPGRADE_DB_FINISH".equals(intent.getAction())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DatabaseProvider.removeMissingLocalMusic();
                }
            }, "CheckFileReceiver").start();
        }
    }
}

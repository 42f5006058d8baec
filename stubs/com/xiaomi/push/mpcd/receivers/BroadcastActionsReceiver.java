/*
 * Stand-in for part of the Mi push SDK (its receiver of broadcast actions), which can't be had
 * here: the push service is not rebuilt. It hands each broadcast to its handler, if it has one.
 */
package com.xiaomi.push.mpcd.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.push.cr;

public class BroadcastActionsReceiver extends BroadcastReceiver {
    private final cr handler;

    public BroadcastActionsReceiver(cr handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (handler != null) {
            handler.handle(context, intent);
        }
    }
}

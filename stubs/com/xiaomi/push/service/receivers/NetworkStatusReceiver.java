/*
 * Stand-in for the Mi push SDK's connectivity receiver (com.xiaomi.push.service.receivers): the
 * SDK keeps no push connection in this build, so a network change has nothing to reconnect.
 */
package com.xiaomi.push.service.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

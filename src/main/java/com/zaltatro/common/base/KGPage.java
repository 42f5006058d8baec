package com.zaltatro.common.base;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * A page of the app as its panels see it: whether it is active, the receivers it registers for
 * them, and the calls it gets when it shows, hides or is released.
 */
public interface KGPage {
    boolean isFragmentActive();

    void registerReceiver(BroadcastReceiver receiver, IntentFilter filter);

    void unregisterReceiver(BroadcastReceiver receiver);

    void onVisibleChanged(boolean visible);

    void onRelease();
}

/*
 * Listens for cloud-music broadcasts and funnels some of them into one overridable hook. Building
 * an instance registers the receiver through BroadcastHelper at once, so each instance needs a
 * matching unregister call. Of the six registered actions, only three reach onCloudMusicChanged;
 * the fast-cache, list-refresh and cover-picture actions are received but take no branch.
 */
package com.zaltatro.android.app.flexowebview.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.common.broadcast.BroadcastHelper;

public class CloudMusicWatcher {

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("android.intent.action.cloudmusic.success".equals(action) ||
                    "com.zaltatro.android.add_net_fav_success".equals(action)) {
                onCloudMusicChanged();

            } else if ("com.zaltatro.android.cloud_music_delete_success".equals(action)) {
                onCloudMusicChanged();
            }
        }
    };

    public CloudMusicWatcher() {
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.cloudmusic.success");
        intentFilter.addAction("com.zaltatro.android.cloud_music_delete_success");
        intentFilter.addAction("com.zaltatro.android.action.myfav_fastcache_changed");
        intentFilter.addAction("com.zaltatro.android.add_net_fav_success");
        intentFilter.addAction("com.zaltatro.android.action.update_list_success_refresh");
        intentFilter.addAction("com.zaltatro.android.cloud_update_coverpic_success");
        BroadcastHelper.registerReceiver(receiver, intentFilter);

    }

    public void unregister() {
        BroadcastHelper.unregisterReceiver(receiver);
    }

    /**
     * Empty by default, so the class does nothing unless a subclass overrides this. It is called
     * from the receiver's onReceive, once per matching broadcast.
     */
    protected void onCloudMusicChanged() {

    }

}

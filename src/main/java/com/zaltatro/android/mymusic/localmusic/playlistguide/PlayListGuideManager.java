/*
 * Decides when to show the playlist download guide. The constructor registers a receiver for the
 * add-to-download broadcast, and each playlist download triggers checkShowGuide. That method reads
 * a persisted counter and checks for local music on an IO thread. Back on the main thread, it
 * counts the event only when the top fragment is the cloud playlist list or a playlist detail
 * page. The dialog appears on the second counted download, and after the third the check returns
 * immediately; unregister releases the receiver.
 */
package com.zaltatro.android.mymusic.localmusic.playlistguide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.mymusic.localmusic.LocalMusicHelper;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 歌单下载引导管理类
 */
public class PlayListGuideManager {
    private MediaActivity activity;
    private DownloadReceiver receiver;

    public PlayListGuideManager(MediaActivity activity) {
        this.activity = activity;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.add_to_download_manager");
        receiver = new DownloadReceiver();
        BroadcastHelper.registerReceiver(receiver, intentFilter);
    }

    public void checkShowGuide() {
        final int count = SettingPreferences.getInstance().getLocalPlayListAddDownloadCount();
        // Trace of the stored counter: 0→1 shows nothing, 1→2 shows the dialog, 2→3 shows nothing.
        // From 3 on, this return skips all work.
        if (count > 2) {
            return;
        }
        // Emits one dummy item so that hasLocalMusic runs on the IO scheduler instead of the
        // calling thread.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1() {
                    public Boolean call(Object o) {
                        return LocalMusicHelper.hasLocalMusic();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        // Without local music nothing is counted and the stored counter stays
                        // unchanged.
                        if (!((Boolean) o)) {
                            return;
                        }
                        if (DebugLog.enabled) {
                            DebugLog.log("LocalPlayListGuideManager", "checkShowLocalPlayListGuide show");
                        }
                        // 只在云歌单列表或歌单详情页面计数并显示
                        AbsFrameworkFragment fragment = FragmentLauncher.getTopFragment();
                        if (fragment == null) {
                            return;
                        }
                        if (fragment instanceof MyCloudMusicListFragment ||
                                fragment instanceof SpecialDetailFragment) {
                            // Increments the count read before the asynchronous hop, not a fresh
                            // read of the preference.
                            int dstCount = count + 1;
                            SettingPreferences.getInstance().setLocalPlayListAddDownloadCount(dstCount);
                            if (dstCount == 2) {
                                new PlaylistGuideDialog(activity).showDialog();
                            }
                        }
                    }
                });

    }

    /**
     * Undoes the registration made in the constructor. Call it once per manager.
     */
    public void unregister() {
        BroadcastHelper.unregisterReceiver(receiver);
    }

    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter registers only this one.
            if ("com.zaltatro.android.add_to_download_manager".equals(intent.getAction())) {
                boolean isPlayListDownload = intent.getBooleanExtra("key_is_play_list_download", false);
                if (DebugLog.enabled) {
                    DebugLog.log("LocalPlayListGuideManager", "ACTION_ADD_TO_DOWNLOAD_MANAGER " +
                            "isPlayListDownload: " + isPlayListDownload);
                }
                // A missing extra defaults to false, so only broadcasts explicitly flagged as
                // playlist downloads reach checkShowGuide.
                if (isPlayListDownload) {
                    checkShowGuide();
                }
            }
        }
    }
}

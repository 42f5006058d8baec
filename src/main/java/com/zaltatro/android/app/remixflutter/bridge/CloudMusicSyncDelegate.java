/*
 * Runs cloud-playlist sync for a Flutter page through instruction codes 47, 10 and 11, each queued
 * on the inherited instruction handler and handled in dispatchInstruction. With a signed-in user
 * the constructor queues 47, which resets the merged preference and queues 10. Code 10 refreshes
 * cloud playlists when the network is up, or queues 11 when offline and not yet merged. Code 11
 * merges local playlists, broadcasts cloud_music_saved and may refresh downloads. A receiver
 * registered in onViewCreated and removed in onDestroy re-queues 11 on that broadcast and 47 on
 * login success.
 */
package com.zaltatro.android.app.remixflutter.bridge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.SyncWorker;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.mymusic.cloudtool.CloudSyncEvent;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.android.download.DownloadManager2;

import java.lang.ref.WeakReference;

public class CloudMusicSyncDelegate extends FlutterPageBase {
    /**
     * Holds this delegate only weakly, so a registered receiver does not keep a destroyed delegate
     * alive.
     */
    private SyncReceiver syncReceiver = new SyncReceiver(this);
    private SyncWorker worker = new SyncWorker();
    /**
     * Wall-clock milliseconds, written by recordStartTime when a CloudSyncEvent arrives while a
     * user is signed in.
     */
    private long startTime;

    public CloudMusicSyncDelegate(FlutterContainerFragment fragment) {
        super(fragment);
        // worker.init runs once per delegate, before any instruction can be queued.
        worker.init();
        if (UserPrefs.hasValidUser()) {
            // Removing pending 47s before sending leaves at most one queued, so repeated triggers
            // collapse into a single reset.
            getInstructionHandler().removeInstructions(47);
            getInstructionHandler().sendEmptyInstruction(47);
        }
    }

    @Override
    void dispatchInstruction(Instruction instruction) {
        FlutterContainerFragment fragment = getFragment();
        // Instructions that arrive after the fragment is gone or no longer alive are dropped
        // without any work.
        if (fragment == null || !fragment.isAlive()) {
            return;
        }
        switch (instruction.type) {
            case 10:
                // Offline, no refresh is attempted; an unmerged state is handed to 11 instead,
                // which merges locally without the network.
                if (!DisplayUtils.isNetworkAvailable(fragment.getApplicationContext())) {
                    if (!SettingPreferences.getInstance().isLocalNetPlaylistMerged()) {
                        getInstructionHandler().removeInstructions(11);
                        getInstructionHandler().sendEmptyInstruction(11);
                    }
                    return;
                }
                // Online path: refreshes with no callback and the two fixed flags given here.
                CloudPlaylistHelper.refreshPlaylists((CloudPlaylistHelper.CloudPlaylistSync) null, false, true);
                break;
            case 47:
                resetCloudState();
                break;
            case 11:
                // mergeLocalPlaylists returns whether favorites need a download refresh. The
                // broadcast also reaches this delegate's own receiver, which queues 11 again only
                // while the merged preference is still false.
                if (!SettingPreferences.getInstance().isLocalNetPlaylistMerged()) {
                    boolean needSyncMyFavorite = CloudPlaylistManager.getInstance().mergeLocalPlaylists(fragment.getContext(), fragment.getContext().getMusicFeesDelegate());
                    CloudMusicUtil.isMerged = false;
                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.cloud_music_saved"));
                    if (needSyncMyFavorite) {
                        DownloadManager2.getInstance().refresh();
                    }

                } else {
                    // Already merged: only the static isMerged flag is updated.
                    CloudMusicUtil.isMerged = true;
                }
                break;
        }
    }

    private void recordStartTime() {
        // Without a valid user no time is recorded and startTime keeps its previous value.
        if (!UserPrefs.hasValidUser())
            return;
        if (DebugLog.isDebug) {
            DebugLog.info("sync_leval", "记录时间 ");
        }
        startTime = System.currentTimeMillis();
    }

    private void resetCloudState() {
        // Sets stats key 10044 before the merged preference is cleared.
        CommonStats.getInstance().putBoolean(10044, true);
        // The merged flag is cleared before 10 may be queued.
        SettingPreferences.getInstance().setLocalNetPlaylistMerged(false);
        // When the preference reads back false, as after the write above, isMerged is set and 10
        // is queued, starting refresh or merge.
        if (!SettingPreferences.getInstance().isLocalNetPlaylistMerged()) {
            CloudMusicUtil.isMerged = true;
            getInstructionHandler().removeInstructions(10);
            getInstructionHandler().sendEmptyInstruction(10);
        }
    }

    public void onEvent(CloudSyncEvent event) {
        // The event's contents are not read; arrival alone records the time.
        recordStartTime();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.cloud_music_saved");
        intentFilter.addAction("com.zaltatro.android.user_login_success");
        // Registration happens here and removal in onDestroy, so broadcasts sent before the view
        // exists are not seen.
        BroadcastHelper.registerReceiver(syncReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super.onDestroy runs first, then the receiver is removed.
        BroadcastHelper.unregisterReceiver(syncReceiver);
    }

    /**
     * This hook and the lifecycle hooks below are empty; the delegate does no work in them.
     */
    @Override
    public void onAttach(Activity activity) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    public void showProgress() {

    }

    private static class SyncReceiver extends BroadcastReceiver {
        WeakReference<CloudMusicSyncDelegate> ref;

        public SyncReceiver(CloudMusicSyncDelegate delegate) {
            ref = new WeakReference<>(delegate);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A collected delegate makes the broadcast a no-op.
            if (ref.get() == null) return;
            CloudMusicSyncDelegate delegate = ref.get();

            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case "com.zaltatro.android.cloud_music_saved":
                    // Merge is re-queued only while unmerged and for a signed-in user id above
                    // zero.
                    if (!SettingPreferences.getInstance().isLocalNetPlaylistMerged() && UserPrefs.getValidUserId() > 0) {
                        delegate.getInstructionHandler().removeInstructions(11);
                        delegate.getInstructionHandler().sendEmptyInstruction(11);
                    }
                    break;
                case "com.zaltatro.android.user_login_success":
                    // A fresh login restarts the whole chain: 47 resets state, then 10 refreshes
                    // or merges.
                    delegate.getInstructionHandler().removeInstructions(47);
                    delegate.getInstructionHandler().sendEmptyInstruction(47);
                    break;
            }
        }
    }
}

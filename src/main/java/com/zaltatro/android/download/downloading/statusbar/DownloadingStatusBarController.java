/*
 * Keeps a downloading status bar and the container around it in step with song and MV download
 * state for a host fragment. Broadcasts and download-manager callbacks ask for refreshes, which
 * are gated by lifecycle flags and coalesced on a worker instruction handler, with one pending
 * instruction per kind. Unforced refreshes are also throttled to one per second per kind. Each
 * refresh reads counts from DownloadCounter, pushes them into the bar, and posts a message to a
 * main-looper handler that resizes the container. Clicks open the downloading manager with a tab
 * and action type derived from the bar's counts.
 */
package com.zaltatro.android.download.downloading.statusbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.download.downloaded.DownloadingStatusBar;
import com.zaltatro.android.download.downloading.DownloadingManagerMainFragment;
import com.zaltatro.android.download.tracker.DownloadCounter;
import com.zaltatro.common.R;
import com.zaltatro.common.instruction.Instruction;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.DownloadListenerHolder;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.ref.WeakReference;

public class DownloadingStatusBarController implements DownloadingStatusBar.ClickListener {
    /**
     * Has the same value as SCHEDULE_REFRESH_ALL, but the two do not meet: this one is only sent
     * to the UI handler, and the other only to the instruction handler.
     */
    private static final int SCHEDULE_SHOW_CONTAINER = 0xFF01;
    /**
     * Posted by scheduleSongRefresh and handled as refreshAllStatus, which refreshes both the song
     * and the MV counts.
     */
    private static final int SCHEDULE_REFRESH_ALL = 0xFF01;
    /**
     * Posted by scheduleStatusRefresh and handled as refreshSongStatus, which refreshes song
     * counts only.
     */
    private static final int SCHEDULE_REFRESH_SONG = 0xFF03;
    /**
     * Posted by scheduleMvRefresh and handled as refreshMvStatus.
     */
    private static final int SCHEDULE_REFRESH_MV = 0xFF02;
    /**
     * Created lazily by getInstructionHandler and holds only weak references back to the fragment
     * and this controller.
     */
    private InstructionHandler instructionHandler;
    private UiHandler uiHandler;

    private DelegateFragment fragment;
    private DownloadingStatusBar statusBar;
    /**
     * Bar height in pixels, read once in the constructor; updateStatusBarLayout adds
     * contentPadding to it while the bar is shown.
     */
    private int statusBarHeight;
    private int contentPadding;

    /**
     * Set by onStart and cleared by onStop; together with visible and paused it decides
     * canRefresh.
     */
    private boolean downloadActive;
    /**
     * Set by pauseExposure and cleared by resetExposeTrace; while it is true, no refresh is
     * scheduled, forced or not.
     */
    private boolean paused;

    private SkinMainFramLyout container;
    private DownloadListenerHolder downloadListener;

    /**
     * Wall-clock time of the last song refresh, used to skip unforced refreshes within 1000 ms; it
     * starts at 0, so the first refresh always passes.
     */
    private long lastSongRefreshMillis;
    private long lastMvRefreshMillis;

    /**
     * Registers the receiver and the download listener straight away, so onDestroy must be called
     * to undo both; fragment.getContext() must be non-null here because resources are read through
     * it.
     */
    public DownloadingStatusBarController(DelegateFragment fragment, DownloadingStatusBar statusBar, SkinMainFramLyout container) {
        this.fragment = fragment;
        this.statusBar = statusBar;
        this.container = container;
        this.statusBar.setStatusClickListener(this);
        statusBarHeight = fragment.getContext().getResources()
                .getDimensionPixelSize(R.dimen.kg_local_audios_downloading_status_bar_height);
        contentPadding = fragment.getContext().getResources()
                .getDimensionPixelSize(com.zaltatro.android.remix.R.dimen.downloading_container_padding);
        registerReceiver();
        registerDownloadListener();
    }

    /**
     * The action list must stay in step with the branches in refreshReceiver.onReceive, which
     * ignores any action it does not match.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.action.download_list_refresh");
        filter.addAction("com.zaltatro.android.action.all_download_stop");
        filter.addAction("com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH");
        filter.addAction("com.zaltatro.android.add_to_download_manager");
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("com.zaltatro.android.delete_audio_over");
        filter.addAction("com.zaltatro.android.action.all_download_stop");
        filter.addAction("com.zaltatro.android.action.vip_state_change");
        filter.addAction("com.zaltatro.android.user_logout");
        filter.addAction("com.zaltatro.android.action.music_package_state_change");
        filter.addAction("com.zaltatro.android.action.downloadmanager_lossless_all_start_sucess");
        filter.addAction("com.zaltatro.android.action.download_mv_complete");
        filter.addAction("com.zaltatro.android.add_mv_to_download_manager");
        filter.addAction("com.zaltatro.android.remove_from_download_manager");
        BroadcastHelper.registerReceiver(refreshReceiver, filter);
    }

    /**
     * Account, membership and list changes force a full refresh now, and stopping all downloads
     * forces one after 1000 ms. An added MV refreshes MV counts unforced, while a finished MV
     * forces it. A finished song or a successful lossless start forces a song-only refresh.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.action.download_list_refresh".equals(action)
                    || "com.zaltatro.android.delete_audio_over".equals(action)
                    || "com.zaltatro.android.action.vip_state_change".equals(action)
                    || "com.zaltatro.android.user_login_success".equals(action)
                    || "com.zaltatro.android.user_logout".equals(action)
                    || "com.zaltatro.android.action.music_package_state_change".equals(action)
                    || "com.zaltatro.android.remove_from_download_manager".equals(action)) {
                refreshDownloadStatus(true);
            } else if ("com.zaltatro.android.action.all_download_stop".equals(action)) {
                scheduleSongRefresh(true, 1000);
            } else if ("com.zaltatro.android.add_mv_to_download_manager".equals(action)) {
                scheduleMvRefresh(false, 0);
            } else if ("com.zaltatro.android.action.download_mv_complete".equals(action)) {
                scheduleMvRefresh(true, 0);
            } else if ("com.zaltatro.android.action.ACTION_DOWNLOAD_SONG_FINISH".equals(action)
                    || "com.zaltatro.android.action.downloadmanager_lossless_all_start_sucess".equals(action)) {
                scheduleStatusRefresh(true, 0);
            } else if ("com.zaltatro.android.add_to_download_manager".equals(action)) {
                // The tab_type extra picks the kind: 0 refreshes songs and 1 refreshes MVs, while
                // a missing extra (-1) or any other value does nothing.
                int tab = intent.getIntExtra("tab_type", -1);
                if (tab == 0) {
                    scheduleStatusRefresh(true, 0);
                } else if (tab == 1) {
                    scheduleMvRefresh(true, 0);
                }
            }
        }
    };

    /**
     * All three conditions must hold: the host is started, it is resumed, and exposure is not
     * paused.
     */
    private boolean canRefresh() {
        return !paused && visible && downloadActive;
    }

    /**
     * One listener object serves both the song and the MV holder types, and it reaches this
     * controller only through a weak reference.
     */
    private void registerDownloadListener() {
        downloadListener = new DownloadStateListener(this);
        DownloadManager2.registerListener(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue(), downloadListener, true);
        DownloadManager2.registerListener(FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getValue(), downloadListener, true);
    }

    /**
     * Set by onResume and cleared by onPause.
     */
    private boolean visible;

    public void onResume() {
        visible = true;
        if (statusBar != null) {
            statusBar.onHostResume();
        }
        // The refresh is forced, so it is scheduled even if downloadActive is still false; only
        // paused can block it.
        refreshDownloadStatus(true);
    }

    public void onStart() {
        downloadActive = true;
        if (statusBar != null) {
            statusBar.resumeDownloading();
        }
        refreshDownloadStatus(true);
    }

    /**
     * Only clears the flag and pauses the bar; instructions already queued still run, since the
     * handlers check just the fragment and controller.
     */
    public void onStop() {
        downloadActive = false;
        if (statusBar != null) {
            statusBar.pauseDownloading();
        }
    }

    public void onPause() {
        visible = false;
        if (statusBar != null) {
            statusBar.onHostPause();
        }
    }

    /**
     * The first scheduling call creates the worker, and this class's name is passed as the work
     * looper name.
     */
    private InstructionHandler getInstructionHandler() {
        if (instructionHandler == null) {
            instructionHandler = new InstructionHandler(getClass().getName(), fragment, this);
        }
        return instructionHandler;
    }

    /**
     * Bound to the main looper because updateStatusBarLayout changes views and layout params.
     */
    private UiHandler getUiHandler() {
        if (uiHandler == null) {
            uiHandler = new UiHandler(Looper.getMainLooper(), fragment, this);
        }
        return uiHandler;
    }

    /**
     * Clears the pause flag, asks the bar to send its exposure trace again, and forces a full
     * refresh.
     */
    public void resetExposeTrace() {
        paused = false;
        if (statusBar != null) {
            statusBar.setNeedSendExposeTrace(true);
        }
        refreshDownloadStatus(true);
    }

    /**
     * Blocks all further scheduling, forced or not, until resetExposeTrace is called.
     */
    public void pauseExposure() {
        paused = true;
    }

    /**
     * Goes through scheduleSongRefresh, which posts SCHEDULE_REFRESH_ALL, so both the song and the
     * MV counts are refreshed.
     */
    public void refreshDownloadStatus(boolean force) {
        scheduleSongRefresh(force, 0);
    }

    /**
     * Removing any queued instruction of the same kind first keeps only the latest request, so a
     * delayed request followed by an immediate one runs once. The force flag travels in arg1 as 1
     * or 0, and on the handler it also bypasses the 1000 ms throttle.
     */
    public void scheduleSongRefresh(boolean force, int delay) {
        if (isUpdateAllowed(force)) {
            getInstructionHandler().removeInstructions(SCHEDULE_REFRESH_ALL);
            Instruction instruction = Instruction.obtain();
            instruction.what = SCHEDULE_REFRESH_ALL;
            instruction.arg1 = force ? 1 : 0;
            // A delay of 0 or less is sent immediately.
            if (delay > 0) {
                getInstructionHandler().sendInstructionDelayed(instruction, delay);
            } else {
                getInstructionHandler().sendInstruction(instruction);
            }
        }
    }

    /**
     * Same coalescing as scheduleSongRefresh, but only for the MV kind.
     */
    public void scheduleMvRefresh(boolean force, int delay) {
        if (isUpdateAllowed(force)) {
            getInstructionHandler().removeInstructions(SCHEDULE_REFRESH_MV);
            Instruction instruction = Instruction.obtain();
            instruction.what = SCHEDULE_REFRESH_MV;
            instruction.arg1 = force ? 1 : 0;
            if (delay > 0) {
                getInstructionHandler().sendInstructionDelayed(instruction, delay);
            } else {
                getInstructionHandler().sendInstruction(instruction);
            }
        }
    }

    /**
     * Same coalescing as scheduleSongRefresh, but it refreshes song counts only.
     */
    public void scheduleStatusRefresh(boolean force, int delay) {
        if (isUpdateAllowed(force)) {
            getInstructionHandler().removeInstructions(SCHEDULE_REFRESH_SONG);
            Instruction instruction = Instruction.obtain();
            instruction.what = SCHEDULE_REFRESH_SONG;
            instruction.arg1 = force ? 1 : 0;
            if (delay > 0) {
                getInstructionHandler().sendInstructionDelayed(instruction, delay);
            } else {
                getInstructionHandler().sendInstruction(instruction);
            }
        }
    }

    /**
     * Runs on the instruction handler's thread. The bar state is set there, and the container
     * change is handed to the main-looper handler. Removing an earlier SCHEDULE_SHOW_CONTAINER
     * keeps at most one layout pass queued; arg1 carries the type, but the handler does not read
     * it.
     */
    public void updateStatusBar(int type, boolean hasTasks, int downloadingNum) {
        if (statusBar != null) {
            statusBar.setDownloadState(type, hasTasks, downloadingNum);
        }
        getUiHandler().removeMessages(SCHEDULE_SHOW_CONTAINER);
        Message message = Message.obtain();
        message.what = SCHEDULE_SHOW_CONTAINER;
        message.arg1 = type;
        getUiHandler().sendMessage(message);
    }

    public void updateStatusBarLayout() {
        // The bar decides its own visibility, given whether refreshing is currently allowed, and
        // the result picks the container height.
        boolean shown = statusBar.refreshVisibility(canRefresh());
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) container.getLayoutParams();
        int height = layoutParams.height;
        // Example: with a 40 px bar and 8 px padding, the container is 48 px while the bar shows
        // and 8 px while it is hidden.
        int layoutHeight = statusBarHeight + contentPadding;
        boolean needRelayout = false;
        if (shown) {
            if (height != layoutHeight) {
                layoutParams.height = layoutHeight;
                needRelayout = true;
            }
        } else {
            if (height != contentPadding) {
                layoutParams.height = contentPadding;
                needRelayout = true;
            }
        }
        // Layout params are reapplied only when the height changes, so refreshes with an unchanged
        // result cause no relayout.
        if (needRelayout) {
            container.prepareLayoutChange();
            container.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onActionToggle(boolean start) {
        int selectedIndex = 0;
        int userHandleType;

        boolean songDownloading = statusBar.isDownloading(0);
        boolean mvDownloading = statusBar.isDownloading(1);
        int songPendingNum = statusBar.getDownloadingNum(0);
        int mvPendingNum = statusBar.getDownloadingNum(1);

        if (!start) {
            if (songDownloading && mvDownloading) {
                userHandleType = 3;
                selectedIndex = 0;
            } else if (songDownloading) {
                selectedIndex = 0;
                userHandleType = 4;
            } else if (mvDownloading) {
                selectedIndex = 1;
                userHandleType = 5;
            } else {
                selectedIndex = 0;
                userHandleType = -1;
            }
        } else {
            // Starting with nothing pending of either kind still gives index 0 and type 1.
            if (mvPendingNum > 0 && songPendingNum <= 0) {
                selectedIndex = 1;
                userHandleType = 2;
            } else {
                selectedIndex = 0;
                if (mvPendingNum > 0 && songPendingNum > 0) {
                    userHandleType = 0;
                } else {
                    userHandleType = 1;
                }
            }
        }
        // Starting songs and MVs together (0) falls back to songs only (1) unless all checks pass
        if (!UserPrefs.isUserReady() || !DisplayUtils.isNetworkAvailable(fragment.getContext()) || !EnvManager.isOnline()) {
            if (userHandleType == 0) {
                userHandleType = 1;
            }
        }
        Bundle arguments = new Bundle();
        arguments.putInt("BUNDLE_KEY_SELECTED_INDEX", selectedIndex);
        arguments.putInt("BUNDLE_KEY_USER_HANDLE_TYPE", userHandleType);
        fragment.startFragment(DownloadingManagerMainFragment.class, arguments);
        // The trace label differs between start and pause.
        StatisticsReporter.report(new EasyTraceTask(fragment.getContext(), EasyTraceKeys.DOWNLOADING_STATUS_BAR_CLICK)
                .setSvar1(start ? "继续下载" : "暂停下载"));
    }

    @Override
    public void onContainerClick(View v) {
        Bundle arguments = new Bundle();
        arguments.putInt("BUNDLE_KEY_SELECTED_INDEX", getSelectedTabIndex());
        fragment.startFragment(DownloadingManagerMainFragment.class, arguments);
        StatisticsReporter.report(new EasyTraceTask(fragment.getContext(), EasyTraceKeys.DOWNLOADING_STATUS_BAR_CLICK)
                .setSvar1("访问正在下载列表"));
    }

    /**
     * Priority is songs downloading, then MVs downloading, then songs pending, then MVs pending,
     * with the song tab 0 as the default. Example: no song active, an MV active and 5 songs
     * pending gives 1, because an active kind outranks pending counts.
     */
    private int getSelectedTabIndex() {
        int songPendingNum = statusBar.getDownloadingNum(0);
        int mvPendingNum = statusBar.getDownloadingNum(1);
        boolean songDownloading = statusBar.isDownloading(0);
        boolean mvDownloading = statusBar.isDownloading(1);
        if (songDownloading) {
            return 0;
        }
        if (mvDownloading) {
            return 1;
        }
        if (songPendingNum > 0) {
            return 0;
        }
        if (mvPendingNum > 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Runs refresh instructions on a named work looper. Weak references let the fragment and
     * controller be collected while instructions wait, and each instruction is dropped if either
     * is gone or the fragment is not alive.
     */
    static class InstructionHandler extends com.zaltatro.common.instruction.InstructionHandler {
        private final WeakReference<DelegateFragment> fragmentRef;
        private final WeakReference<DownloadingStatusBarController> controllerRef;

        public InstructionHandler(String workLooper, DelegateFragment fragment
                , DownloadingStatusBarController controller) {
            super(workLooper);
            fragmentRef = new WeakReference<>(fragment);
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleInstruction(Instruction instruction) {
            DelegateFragment delegateFragment = fragmentRef.get();
            if (delegateFragment == null || !delegateFragment.isAlive() ||
                    controllerRef.get() == null) {
                return;
            }
            DownloadingStatusBarController controller = controllerRef.get();
            switch (instruction.what) {
                case SCHEDULE_REFRESH_ALL:
                    // arg1 == 1 restores the force flag set by the scheduling method.
                    controller.refreshAllStatus(instruction.arg1 == 1);
                    break;
                case SCHEDULE_REFRESH_SONG:
                    controller.refreshSongStatus(instruction.arg1 == 1);
                    break;
                case SCHEDULE_REFRESH_MV:
                    controller.refreshMvStatus(instruction.arg1 == 1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Main-thread counterpart that only performs the container relayout, with the same liveness
     * checks.
     */
    static class UiHandler extends SafeHandler {
        private final WeakReference<DelegateFragment> fragmentRef;
        private final WeakReference<DownloadingStatusBarController> controllerRef;

        public UiHandler(Looper looper, DelegateFragment fragment,
                DownloadingStatusBarController controller) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DelegateFragment delegateFragment = fragmentRef.get();
            if (delegateFragment == null || !delegateFragment.isAlive() ||
                    controllerRef.get() == null) {
                return;
            }
            DownloadingStatusBarController controller = controllerRef.get();
            if (msg.what == SCHEDULE_SHOW_CONTAINER) {
                controller.updateStatusBarLayout();
            }
        }
    }

    /**
     * Unforced calls within 1000 ms of the last song refresh are skipped, not deferred, so a later
     * event is needed to show the newest count. Index 0 selects songs in DownloadCounter, which
     * matches type 0 in the status bar.
     */
    public void refreshSongStatus(boolean force) {
        if (System.currentTimeMillis() - lastSongRefreshMillis > 1000 || force) {
            DownloadCounter.DownloadCount count = DownloadCounter.getInstance().getDownloadCount(0);
            updateStatusBar(0, count.hasActive, count.taskCount);
            lastSongRefreshMillis = System.currentTimeMillis();
        }
    }

    /**
     * Same throttle as refreshSongStatus, with its own timestamp; index 1 selects MVs.
     */
    public void refreshMvStatus(boolean force) {
        if (System.currentTimeMillis() - lastMvRefreshMillis > 1000 || force) {
            DownloadCounter.DownloadCount count = DownloadCounter.getInstance().getDownloadCount(1);
            updateStatusBar(1, count.hasActive, count.taskCount);
            lastMvRefreshMillis = System.currentTimeMillis();
        }
    }

    /**
     * Each half applies its own throttle, so with force false one kind may refresh while the other
     * is skipped.
     */
    public void refreshAllStatus(boolean force) {
        refreshSongStatus(force);
        refreshMvStatus(force);
    }

    /**
     * Forced requests ignore visibility and start state and are blocked only by paused, while
     * unforced ones need canRefresh. Example: after onStop, an added-MV broadcast (unforced) is
     * dropped, but a finished-MV broadcast (forced) is still scheduled.
     */
    private boolean isUpdateAllowed(boolean force) {
        return force ? !paused : canRefresh();
    }

    /**
     * Stops the bar animation and unregisters both callbacks. The handlers are not cleared, so
     * queued instructions are still delivered and are dropped only if the fragment is gone or not
     * alive.
     */
    public void onDestroy() {
        if (statusBar != null) statusBar.stopAnimation();
        BroadcastHelper.unregisterReceiver(refreshReceiver);
        if (downloadListener != null) {
            DownloadManager2.unregisterListener(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue(), downloadListener);
            DownloadManager2.unregisterListener(FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getValue(), downloadListener);
        }
    }

    /**
     * Weakly held, so the download manager's registration does not keep the controller alive; each
     * state change forces a full refresh.
     */
    public static class DownloadStateListener extends DownloadListenerHolder.DownloadListener2 {
        private WeakReference<DownloadingStatusBarController> controllerRef;

        public DownloadStateListener(DownloadingStatusBarController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onStateChanged(long downloadId, KGDownloadingInfo info, int state)
                throws RemoteException {
            if (controllerRef != null && controllerRef.get() != null) {
                controllerRef.get().refreshDownloadStatus(true);
            }
        }

        /**
         * Progress updates trigger no refresh; only state changes do.
         */
        @Override
        public void onProgressChanged(long downloadId, KGDownloadingInfo info)
                throws RemoteException {
        }
    }
}

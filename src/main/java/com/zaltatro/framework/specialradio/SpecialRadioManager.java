/*
 * Singleton that switches the special radio mode on and off. playEntity and stopRadio store or
 * clear the entity through PlaybackServiceUtil and post a RadioStateEvent on the EventBus. Three
 * broadcast actions, registered when the instance is created, lead to onRadioActionChanged. That
 * method posts a SwitchSongEvent and calls the RefreshListeners, which are held through weak
 * references. Most public methods return early unless special radio mode is active.
 */
package com.zaltatro.framework.specialradio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseArray;

import com.zaltatro.android.mymusic.localmusic.staticclass.StaticBroadcastReceiver;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.player.queue.QueueInfoCache;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.PlayModeSetting;
import com.zaltatro.framework.specialradio.entity.SpecialRadioEntity;
import com.zaltatro.framework.specialradio.event.RadioStateEvent;
import com.zaltatro.framework.specialradio.event.SwitchSongEvent;
import com.zaltatro.framework.specialradio.ipc.RadioIpcHelper;
import com.zaltatro.framework.specialradio.util.RadioUiHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class SpecialRadioManager {
    private static volatile SpecialRadioManager instance;

    /**
     * Uses double-checked locking; the volatile field makes other threads see a fully built
     * instance. The constructor registers the receiver, so that happens on the first call.
     */
    public static SpecialRadioManager getInstance() {
        if (instance == null) {
            synchronized (SpecialRadioManager.class) {
                if (instance == null) {
                    instance = new SpecialRadioManager();
                }
            }
        }
        return instance;
    }

    private StaticBroadcastReceiver receiver;
    /**
     * Keyed by the listener's hashCode. Weak references mean registering does not keep a listener
     * alive; a collected listener stays as an empty entry that notifyCallbacks skips.
     */
    private SparseArray<WeakReference<RefreshListener>> callbacks = new SparseArray<WeakReference<RefreshListener>>();

    private SpecialRadioManager() {
        registerReceiver();
    }

    /**
     * An active running mode is stopped, and its radio service with it, before the entity is set.
     * The event then carries wasRunning so subscribers know that happened.
     */
    public void playEntity(SpecialRadioEntity entity) {
        boolean wasRunning = PlaybackServiceUtil.isRuningMode();
        if (wasRunning) {
            PlaybackServiceUtil.stopRun();
            PlaybackServiceUtil.stopRunnerRadioService();
        }
        PlaybackServiceUtil.setSpecialRadioEntity(entity);
        EventBus.getDefault().post(new RadioStateEvent(true, wasRunning, false));
    }

    public void stopRadio() {
        stopRadio(false);
    }

    /**
     * Only exitRadio passes true here, and the flag travels as the event's third argument.
     */
    public void stopRadio(boolean byExitSpecialMode) {
        PlaybackServiceUtil.setSpecialRadioEntity(null);
        EventBus.getDefault().post(new RadioStateEvent(false, false, byExitSpecialMode));
    }

    private StaticBroadcastReceiver.Listener receiverListener = new StaticBroadcastReceiver.Listener() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // This list must match the actions added in registerReceiver; any other action is
            // ignored.
            if ("com.zaltatro.android.music.special_radio_jump_status_changed".equals(action)
                    || "com.zaltatro.android.action.buy_vip_success_exit".equals(action)
                    || "com.zaltatro.android.action.music_package_state_change".equals(action)
                    ) {
                onRadioActionChanged(action);
            }
        }
    };

    private void registerReceiver() {
        receiver = new StaticBroadcastReceiver(receiverListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.special_radio_jump_status_changed");
        filter.addAction("com.zaltatro.android.action.buy_vip_success_exit");
        filter.addAction("com.zaltatro.android.action.music_package_state_change");
        BroadcastHelper.registerReceiver(receiver, filter);
    }

    /**
     * Does nothing outside special mode. It clears the entity and posts the event before asking
     * for a refresh.
     */
    public void exitRadio() {
        if (!PlaybackServiceUtil.isSpecialRadioMode()) return;
        stopRadio(true);

        RadioIpcHelper.getInstance().requestRefresh();
    }

    /** Back on the main screen in special radio mode: the radio's state is asked for again. */
    public void restore(Activity activity) {
        // The activity is only checked for null and is not otherwise used here.
        if (activity == null || !PlaybackServiceUtil.isSpecialRadioMode()) return;
        RadioIpcHelper.getInstance().requestRefresh();
    }

    /**
     * Callers must pass a non-null activity, because the background task calls runOnUiThread on it
     * without a check. The queue, play mode and progress settings are reset on the calling thread.
     * The player tracks and queue cache are cleared in the background. Downloads are cancelled
     * back on the UI thread, and only when net play is active.
     */
    public void clearRadioData(final Activity activity) {
        if (!PlaybackServiceUtil.isSpecialRadioMode()) return;
        stopRadio();
        PlaybackServiceUtil.clearQueue();
        PlayModeSetting.getInstance().clearQueueInfo();
        PlayModeSetting.getInstance().resetPlayMode();
        PlayModeSetting.getInstance().clearPlayProgress();

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PlaybackServiceUtil.removeAllTrack();
                PlaybackServiceUtil.resetPlayer();
                QueueInfoCache.clearCurQueue();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (PlaybackServiceUtil.isNetPlay()) {
                            DownloadManager2.cancelAll();
                        }
                    }
                });
            }
        });
    }

    /**
     * Ignored outside special mode or while the radio is locked. The event value is
     * RadioUiHelper.isForbiddenPlayback(), and listeners are then called on the caller's thread.
     */
    public void onRadioActionChanged(String action) {
        if (!PlaybackServiceUtil.isSpecialRadioMode()) return;
        if (PlaybackServiceUtil.isRadioLocked()) return;
        if (DebugLog.isDebug) {
            DebugLog.info("SpecialRadioManager", "action:" + action + ", canSwitchSong:" + RadioUiHelper.isForbiddenPlayback());
        }
        EventBus.getDefault().post(new SwitchSongEvent(RadioUiHelper.isForbiddenPlayback()));
        notifyCallbacks();
    }

    private void notifyCallbacks() {
        int size = callbacks.size();
        // Walks the array by index; entries whose listener was collected are skipped.
        for (int i = 0; i < size; i++) {
            WeakReference<RefreshListener> refreshListenerWr = callbacks.valueAt(i);
            RefreshListener refreshListener = refreshListenerWr.get();
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }
    }

    /**
     * A second listener with the same hashCode as a registered one is not added, even if it is a
     * different object.
     */
    public void addCallback(RefreshListener callback) {
        if (callback == null) return;
        int hashCode = callback.hashCode();
        int index = callbacks.indexOfKey(hashCode);
        if (index < 0) {
            callbacks.put(callback.hashCode(), new WeakReference<RefreshListener>(callback));
        }
    }

    /**
     * Removes by hashCode, so a listener that was never added leaves the array unchanged.
     */
    public void removeCallback(RefreshListener callback) {
        if (callback == null) return;
        callbacks.remove(callback.hashCode());
    }

    public interface RefreshListener {
        void onRefresh();
    }
}

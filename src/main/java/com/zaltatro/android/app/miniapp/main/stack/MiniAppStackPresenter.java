/*
 * Drives a mini-app stack page through the StackViewCallbacks held in value. handleIntent reads
 * the launch bundle and registers a receiver for playback broadcasts. Later calls show the playing
 * bar and attach the additional UI, and onCloseStack decides what follows a close. Most methods
 * dereference value without a check, so they need setValue to have run and clearValue not yet.
 */
package com.zaltatro.android.app.miniapp.main.stack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.additionalui.AdditionalUiController;
import com.zaltatro.android.app.additionalui.playingbar2.PlayingBarPresenter;
import com.zaltatro.android.app.fanxing.PlayerDisplayStateEvent;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.sv.PlayStateHolder;
import com.zaltatro.android.app.playbar.PlayBarEvent2;
import com.zaltatro.android.common.utils.ActionSheetHelper;
import com.zaltatro.android.kuqun.player.KuqunPlayer;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.framework.avatar.protocol.AvatarDownloadApm;
import com.zaltatro.framework.avatar.protocol.AvatarProtocol;
import com.zaltatro.android.app.crossplatform.PlaySourceTracker;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

public class MiniAppStackPresenter extends StackContract.StackTaskHolder {

    private Bundle launchBundle;
    private int taskType;
    private int startType;
    private boolean hidePlaybar;
    private boolean firstShow = false;
    private PlayStateReceiver stackReceiver;

    /**
     * Playing bar callbacks: finishing hides the bar, and a visibility change or an item click
     * dismisses the stack page.
     */
    private PlayingBarPresenter.PlayingBarListener additionalUiListener = new PlayingBarPresenter.PlayingBarListener() {
        @Override
        public void onFinish() {
            value.setPlaybarVisible(false);
        }

        @Override
        public void onVisibilityChanged(boolean show) {
            BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.PLAYBAR_VISIBILITY_CHANGED));
            value.onStackDismissed();
        }

        @Override
        public void onItemClick(View v, final int type) {
            value.onStackDismissed();
            // The click report runs on the background executor, off the calling thread. Type 1 and
            // any other type get different ft labels.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.PLAYBAR_CLICK);
                    task.setFt(type == 1 ? "播放圈" : "播放bar");
                    task.setScidAlbumid("" + PlaybackServiceUtil.getCurrentAlbumId());
                    task.setSvar2(PlayerSettings.getStyleName());
                    StatisticsReporter.report(task);
                }
            });
        }

        @Override
        public void onPlayingStateChanged() {
        }
    };

    public MiniAppStackPresenter() {
        stackReceiver = new PlayStateReceiver();
    }

    /**
     * Must run before the other methods, since onCloseStack and the start-type checks read the
     * fields set here. The intent must carry a data bundle or this throws. It also marks taskType
     * as the current launcher id and registers the receiver that clearValue unregisters.
     */
    public int handleIntent(Context context, Intent intent) {
        launchBundle = intent.getBundleExtra("data");
        taskType = launchBundle.getInt("task_type");
        startType = launchBundle.getInt("start_type");
        hidePlaybar = launchBundle.getBoolean("is_hide_playbar", false);
        FragmentLauncher.updateCurrentId(taskType);
        stackReceiver.register();
        return taskType;
    }

    public void onCloseStack() {
        // The flag is cleared on the launch bundle itself, so the close callback and any later
        // reuse of the bundle see false.
        launchBundle.putBoolean("felxo_fragment_has_playing_bar", false);
        value.onStackClose(launchBundle);
        // Start type -1 hands the bundle back by broadcast under _bundle, and type 12 stops after
        // the close callback. Any other type reopens the stack with the same bundle, but only
        // while a delegate for the task is still registered.
        if (startType == -1) {
            Intent intent = new Intent("com.zaltatro.android.miniapp.stack");
            intent.putExtra("_bundle", launchBundle);
            BroadcastHelper.sendBroadcast(intent);
        } else if (isFullScreenStack()) {
            return;
        } else {
            if (FragmentLauncher.getDelegate(taskType) != null) {
                value.onStackOpen(launchBundle);
            }
        }
    }

    public void showAdditionalUi(Context context) {
        if (shouldHidePlaybar()) return;
        AdditionalUiController uiController = new AdditionalUiController(context, new PlayingBarPresenter.PlayingBarStateProvider() {
            @Override
            public boolean isPlayingRadio() {
                // With no view attached, the provider answers true.
                return value != null ? value.canAttachAdditionalUi() : true;
            }

            @Override
            public KuqunPlayer getKuqunPlayer(boolean create) {
                return null;
            }

            @Override
            public boolean isPanelVisible() {
                return false;
            }
        }, additionalUiListener);
        value.attachAdditionalUi(uiController);
    }

    public void showPlayer(boolean needAnimate, int[] locations) {
        showPlayerWithBundle(needAnimate, true, locations, null);
    }

    public void showPlayerWithBundle(boolean needAnimate, boolean show, int[] locations, Bundle bundle) {
        EventBus.getDefault().post(new PlayBarEvent2(304, null));
        EventBus.getDefault().post(new PlayerDisplayStateEvent(true));
        Bundle params = new Bundle();
        // locations must have at least two entries, and only the y value at index 1 is used.
        // Entries in bundle are copied afterwards, so a start_location_key_y there replaces it.
        params.putInt("start_location_key_y", locations[1]);
        if (bundle != null) {
            params.putAll(bundle);
        }
        value.showPlaybar(!firstShow, show, params);
        if (firstShow) {
            firstShow = false;
        }
        // When show is true, needAnimate becomes the visible flag; when show is false, visibility
        // is left unchanged.
        if (show) {
            if (needAnimate) {
                value.setPlaybarVisible(true);
            } else {
                value.setPlaybarVisible(false);
            }
        }
        SettingPreferences.getInstance().setPlayingBarBgClicked(true);
        value.onStackShown();
        PlaySourceTracker.setSource("");
    }

    /**
     * Does nothing for a null apm or while kuqun playback is active. Five styles get the normal
     * avatar download, and SoClip and FullScreen get the clip variant. Any other style downloads
     * nothing.
     */
    public void applyAvatar(AvatarDownloadApm.AvatarApm apm) {
        if (apm != null) {
            if (!PlaybackServiceUtil.isKuqunPlaying()) {
                PlayStateHolder.BackgroundStyle style = SettingPreferences.getInstance().getAlbumScreenAvatarDft();
                switch (style) {
                    case None:
                    case Album:
                    case Run:
                    case Album_SQUARE_BIG:
                    case Album_SQUARE_SMALL:
                        AvatarProtocol.getInstance().downloadAvatar(apm);
                        break;
                    case SoClip:
                    case FullScreen:
                        AvatarProtocol.getInstance().downloadClipAvatar(apm);
                        break;
                }
            }
        }
    }

    /**
     * Types 12 and -1 count as full screen. shouldHidePlaybar also includes the is_hide_playbar
     * flag, which defaults to false.
     */
    public boolean isFullScreenStack() {
        return startType == 12
                || startType == -1;
    }

    public boolean shouldHidePlaybar() {
        return startType == 12
                || startType == -1
                || hidePlaybar;
    }

    @Override
    public void clearValue() {
        // The receiver is unregistered before value is cleared, so no broadcast is forwarded to a
        // null view.
        stackReceiver.unregister();
        ActionSheetHelper.clearNoteViews();
        super.clearValue();
    }

    /**
     * Forwards every broadcast matching the filter, unchanged, to the view.
     */
    private class PlayStateReceiver extends BroadcastReceiver {

        public void register() {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zaltatro.android.music.playstatechanged");
            filter.addAction("com.zaltatro.android.music.metachanged");
            filter.addAction("com.zaltatro.android.music.queuechanged");
            filter.addAction("com.zaltatro.android.music.avatarchanged");
            filter.addAction("com.zaltatro.android.music.listen_part_changed");
            filter.addAction("com.zaltatro.android.music.ad_mode_changed");
            filter.addAction("com.zaltatro.android.play_buffering");
            filter.addAction("com.zaltatro.android.buffering_resume_play");
            filter.addAction("com.zaltatro.android.cancel_buffering");
            BroadcastHelper.registerReceiver(this, filter);
        }

        public void unregister() {
            BroadcastHelper.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            value.forwardBroadcast(context, intent);
        }

    }

}

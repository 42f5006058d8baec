/*
 * Runs a recording screen built around a SegueRecordDelegate. onViewCreated keeps the screen on,
 * prepares audio support and storage directories on a background thread, registers two headset
 * receivers and builds the delegate and its helpers. Handler messages, play-state callbacks and
 * headset broadcasts are then turned into calls on that delegate, and several of these paths act
 * only for particular delegate mode values. The earback button, an EarbackManager and
 * updateEarback share the earback state, which is enabled only with a headset plugged and the
 * delegate in mode 1. onDestroyView releases what onViewCreated set up.
 */
package com.zaltatro.segue.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.zaltatro.common.R;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.report.ApmReporter;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.player.kugouplayer.HwAudioHelper;
import com.zaltatro.common.player.kugouplayer.KTVAudioManager;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.widget.ImageViewCompat;
import com.zaltatro.framework.service.ktv.KtvServiceProxy;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.ktv.android.common.activity.KtvBaseTitleFragment;
import com.zaltatro.ktv.android.common.constant.KtvConstants;
import com.zaltatro.ktv.android.common.constant.KtvIntent;
import com.zaltatro.ktv.android.record.event.RecordEvent;
import com.zaltatro.ktv.framework.common.sign.ConfigFlagChecker;
import com.zaltatro.segue.callback.SegueController;
import com.zaltatro.segue.helper.DownloadSongHelper;
import com.zaltatro.segue.lead.EarbackManager;
import com.zaltatro.segue.lead.SegueLyricDelegate;
import com.zaltatro.segue.lead.SegueRecordDelegate;

/**
 * 串烧录唱界面
 */
public class SegueBaseFragment extends KtvBaseTitleFragment implements SegueController {
    /**
     * Shown or hidden by updateEarback, cancelMerge and message 164, and tinted by
     * updateEarbackColor.
     */
    private ImageViewCompat earbackButton;
    /**
     * Kept in a field so unregisterReceivers can remove the same instance it registered.
     */
    private BroadcastReceiver headsetControlReceiver;
    /**
     * Created after initController and released in onDestroyView.
     */
    protected DownloadSongHelper segueHelper;
    /*录唱控件*/
    protected SegueRecordDelegate controller;
    private HeadsetPlugReceiver headsetPlugReceiver = null;

    /**
     * Taken from the delegate once it exists; message 43159 runs it, and messages 161 and 166 drop
     * any queued 43159 so it cannot run afterwards.
     */
    private Runnable pendingRunnable;
    /**
     * Read from the fragment arguments under EXTRA_START_TIME and left at 0 when there are no
     * arguments or no such key.
     */
    protected long startTime = 0;
    private EarbackManager earbackMonitor;

    /**
     * Runs the audio-kit setup and the four directory checks on a background executor so the
     * calling thread does not wait on them.
     */
    private void initAudioKit2() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                HwAudioHelper.getInstance().initAudioKit();
                FileUtils2.ensureDir(KtvConstants.downloadDir, 1);
                FileUtils2.ensureDir(KtvConstants.krcDir, 1);
                FileUtils2.ensureDir(KtvConstants.segueDir, 1);
                FileUtils2.ensureDir(KtvConstants.segueRecordDir, 1);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (editMode != null) {
            editMode.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        initAudioKit2();
        registerReceivers();
        initController(view);
        initViews();
        segueHelper = new DownloadSongHelper(this, editMode);
        earbackMonitor = new EarbackManager(editMode);
        pendingRunnable = controller.getMediaRefreshRunnable();

        earbackButton = (ImageViewCompat) view.findViewById(R.id.ktv_record_earback);
        earbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A failure while tracking the click is swallowed so that the earback handling
                // below still runs.
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                }
                onEarbackClick(view);
            }

            public void onEarbackClick(View view) {
                // The tip popup is shown only when a delegate exists and its mode is 1; every
                // other case ignores the tap.
                if (controller == null || controller.mode != 1) {
                    return;
                }
                controller.showTipPopup(earbackButton, earbackMonitor);
            }
        });

        Bundle bundle = getArguments();
        if (bundle != null) {
            startTime = bundle.getLong(KtvIntent.EXTRA_START_TIME, 0L);
        }
    }


    /**
     * Protected so a subclass can build its delegate differently. The delegate is created,
     * attached to the view, paused and then registered through addDelegate.
     */
    protected void initController(View view) {
        controller = new SegueRecordDelegate(this, false);
        controller.onViewCreated(view);
        controller.pauseRecording();
        addDelegate(controller);
    }


    @Override
    public void onDestroyView() {
        // Releases the download helper, forces earback off and unregisters both receivers, so no
        // headset broadcast reaches this fragment once its view is gone.
        super.onDestroyView();
        if (segueHelper != null) {
            segueHelper.release();
        }
        if (earbackMonitor != null) {
            earbackMonitor.turnOffEarback();
        }
        unregisterReceivers();
        if (editMode != null) {
            editMode.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }


    /**
     * Earback is blocked only when the current sample value is 1 and the forced sample value is 3.
     * For example, with a headset plugged, mode 1, current 1 and forced 3, the button is hidden
     * and earback is turned off. Any other combination with headset, delegate and mode 1 shows the
     * button, enables earback and restores its volume.
     */
    private void updateEarback(boolean isWaitTime) {
        boolean isHeadsetPlugged = DisplayUtil.isHeadsetOn(KGCommonApplication.getContext());
        boolean hasEarbackAbility = !(KTVAudioManager.getCurrentUseSample() == 1 && KTVAudioManager
                .getForceUseSample() == 3);
        if (isHeadsetPlugged && hasEarbackAbility && controller != null && controller.mode == 1) {
            // With isWaitTime true the calling thread sleeps 200 ms before earback is applied; an
            // interrupt only prints its stack trace.
            if (isWaitTime) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            earbackButton.setVisibility(View.VISIBLE);
            earbackMonitor.applyEarbackOn();
            earbackMonitor.restoreEarbackVolume();
        } else {
            earbackButton.setVisibility(View.INVISIBLE);
            earbackMonitor.turnOffEarback();
        }
    }

    @Override
    public void cancelMerge() {
        if (earbackButton != null) {
            earbackButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != editMode) {
            editMode.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != editMode) {
            editMode.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void handleSegueMessage(Message msg) {
        super.handleSegueMessage(msg);
        // The superclass sees every message first; this fragment then ignores null messages,
        // messages arriving after it is no longer alive, and messages with no delegate.
        if (msg == null || !isAlive() || controller == null) {
            return;
        }
        switch (msg.what) {
            case 163:
                // The delegate is prepared first, earback is updated with the 200 ms wait, and
                // only then does recording resume.
                controller.onRecordPrepare();
                updateEarback(true);
                controller.resumeRecording();
                break;
            case 168:
                // The same report goes under the follow or lead key depending on isFollowMode. For
                // example, arg1 = -38 and arg2 = 0 yields para1 "error:-38extra:0", because no
                // separator is added. Recording is then finished with false.
                if (isFollowMode()) {
                    ApmReporter2.getInstance().putString(ApmDataEnum.APM_KTV_SEGUE_FOLLOW_RECORD, "para1",
                            "error:" + msg.arg1 + "extra:" + msg.arg2);
                    ApmReporter.reportResult(ApmDataEnum.APM_KTV_SEGUE_FOLLOW_RECORD, "05", 1, true);
                } else {
                    ApmReporter2.getInstance().putString(ApmDataEnum.APM_KTV_SEGUE_LEAD_RECORD, "para1",
                            "error:" + msg.arg1 + "extra:" + msg.arg2);
                    ApmReporter.reportResult(ApmDataEnum.APM_KTV_SEGUE_LEAD_RECORD, "05", 1, true);
                }
                controller.finishRecording(false);
                break;
            case 2578:
                if (isFollowMode()) {
                    ApmReporter2.getInstance().putString(ApmDataEnum.APM_KTV_SEGUE_FOLLOW_RECORD, "para1",
                            "error:" + msg.arg1 + "extra:" + msg.arg2);
                    // Identical to the 168 branch except that result code "06" is reported instead
                    // of "05".
                    ApmReporter.reportResult(ApmDataEnum.APM_KTV_SEGUE_FOLLOW_RECORD, "06", 1, true);
                } else {
                    ApmReporter2.getInstance().putString(ApmDataEnum.APM_KTV_SEGUE_LEAD_RECORD, "para1",
                            "error:" + msg.arg1 + "extra:" + msg.arg2);
                    ApmReporter.reportResult(ApmDataEnum.APM_KTV_SEGUE_LEAD_RECORD, "06", 1, true);
                }
                controller.finishRecording(false);
                break;
            case 164:
                if (earbackButton != null) {
                    earbackButton.setVisibility(View.INVISIBLE);
                }
                break;
            case 2577:
                break;
            case 161:
                // Cancels a queued refresh before the delegate waits for readiness, so the refresh
                // cannot run in between.
                getHandler().removeMessages(43159);
                controller.waitForSegueReady();
                break;
            case 43159:
                if (pendingRunnable != null) {
                    pendingRunnable.run();
                }
                break;
            case 167:
                controller.showPlayState(false);
                break;
            case 166:
                controller.showPlayState(false);
                getHandler().removeMessages(43159);
                break;
            case 165:
                controller.startRecord(false);
                break;
        }
    }

    @Override
    public void onPlayStateChanged(int playStatus, String playText) {
        super.onPlayStateChanged(playStatus, playText);
        // Nothing happens while localMusicSortType is false, and only playStatus 1 is handled.
        // Mode 1 finishes recording, mode 2 sets segue mode 1 and shows the play state, and any
        // other mode stops the second player when the delegate is in follow state.
        if (localMusicSortType == false) {
            return;
        }
        if (playStatus == 1) {
            if (controller.mode == 1) {
                controller.finishRecording(false);
            } else if (controller.mode == 2) {
                KtvServiceProxy.setSegueMode(1);
                controller.showPlayState(true);
            } else if (controller.isFollow()) {
                PlaybackServiceUtil.stopKGSecondPlayer();
            }
        }
    }

    /**
     * Skipped while finishing, after the fragment is no longer alive, or when the button is not
     * shown. msg.objs needs at least two entries, and the second is read as a Boolean: true tints
     * the button with the skin widget color, false with the secondary text color.
     */
    public void updateEarbackColor(RecordEvent msg) {
        if (finishing || !isAlive()) {
            return;
        }
        if (earbackButton != null && earbackButton.isShown()) {
            Object[] obj = msg.objs;
            if (obj == null || obj.length < 2) {
                return;
            }
            boolean isSelected = (Boolean) obj[1];
            if (isSelected) {
                earbackButton
                        .setColorFilter(new PorterDuffColorFilter(SkinManager2.getInstance().getColor(SkinColorType
                                .COMMON_WIDGET), PorterDuff.Mode.SRC_ATOP));
            } else {
                earbackButton.setColorFilter(new PorterDuffColorFilter(editMode.getResources().getColor(R.color
                        .skin_secondary_text), PorterDuff.Mode.SRC_ATOP));
            }
        }
    }

    /**
     * The control action arrives through a local receiver, while ACTION_HEADSET_PLUG is registered
     * as a system receiver.
     */
    private void registerReceivers() {
        headsetControlReceiver = new HeadsetControlReceiver();
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("com.zaltatro.ktv.action.action_headset_control");
        BroadcastHelper.registerLocalReceiver(headsetControlReceiver, ifilter);

        headsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter headsetPlugFilter = new IntentFilter();
        headsetPlugFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        BroadcastHelper.registerSysReceiver(headsetPlugReceiver, headsetPlugFilter);
    }

    /**
     * Each field is nulled after unregistering, so a second call does nothing.
     */
    private void unregisterReceivers() {
        if (headsetPlugReceiver != null) {
            BroadcastHelper.unregisterSysReceiver(headsetPlugReceiver);
            headsetPlugReceiver = null;
        }
        if (headsetControlReceiver != null) {
            BroadcastHelper.unregisterLocalReceiver(headsetControlReceiver);
            headsetControlReceiver = null;
        }
    }


    /**
     * Handles the headset-control action. Unless config flag 1005 is set, the player is stopped
     * first. Commands are then applied only in delegate mode 2, and any command string not listed
     * is ignored.
     */
    private class HeadsetControlReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "com.zaltatro.ktv.action.action_headset_control")) {
                if (!ConfigFlagChecker.isConfigFlag1005()) {
                    // 切断KG播放器
                    PlaybackServiceUtil.stopKGPlayer();
                }
                if (controller.mode != 2) {
                    return;
                }
                String command = intent.getStringExtra("command");
                if ("togglepause".equals(command)
                        || "com.zaltatro.android.music.musicservicecommand.togglepause.from.noti".equals(command)) {
                    controller.togglePlay();
                } else if ("pause".equals(command)) {
                    controller.resumeRecording();
                } else if ("stop".equals(command)) {
                    controller.resetState();
                } else if ("play".equals(command)) {
                    controller.startPlayback(false);
                }
            }
        }
    }

    /**
     * Uses the standard "state" extra of ACTION_HEADSET_PLUG, where 0 is unplugged and 1 is
     * plugged; intents without it are ignored. Unplugging resets the player with 0 and turns
     * earback off. Plugging resets it with 1 and, only in mode 1, updates earback and applies it
     * again.
     */
    public class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    KtvServiceProxy.resetPlayer(0);
                    updateEarback(false);
                } else if (intent.getIntExtra("state", 0) == 1) {
                    KtvServiceProxy.resetPlayer(1);
                    if (controller != null && controller.mode == 1) {
                        updateEarback(false);
                        earbackMonitor.applyEarbackOn();
                    }
                }
            }
        }
    }

    /**
     * Together with isSwipeBackEnabled, prevents slide and swipe-back gestures from leaving the
     * screen.
     */
    @Override
    public boolean canSlide() {
        return false;
    }

    @Override
    public void dismissDialog() {

    }

    @Override
    public int getStatusBarActionType() {
        return 3;
    }

    @Override
    public boolean hasKtvMiniBar() {
        return false;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public SegueLyricDelegate getDownloadState() {
        return null;
    }

    @Override
    public void showMergeProgress() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and the exit dialog is shown whenever a delegate exists and its mode is
        // not 0; otherwise the superclass handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (controller != null && controller.mode != 0) {
                controller.showExitDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns false here, so the 168 and 2578 reports go under the lead key; a subclass can
     * override it to select the follow key.
     */
    public boolean isFollowMode() {
        return false;
    }

    @Override
    public Bundle getSettingsBundle() {
        return null;
    }


    @Override
    public boolean hasMenu() {
        return false;
    }



}

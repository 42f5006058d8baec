/*
 * Drives the segue recording screen through a ready state, a recording state and a playback state,
 * kept in mode as 0, 1 and 2. Clicks move between the states, and a take is recorded through
 * KtvServiceProxy with or without accompaniment. A refresh tick polls the recorded time to move
 * the timer and lyric progress, and it ends the take when the segment is used up.
 * waitForSegueReady then does one of two things. It merges files behind a progress dialog fed by
 * MergeCallback, or it moves the raw voice file and plays it back. Every segment offset is read
 * from one lazily fetched lyric delegate.
 */
package com.zaltatro.segue.lead;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.zaltatro.common.R;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.report.ApmReporter;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.msgcenter.badge.TimeUtil;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinCustomizeIconText;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ImageViewCompat;
import com.zaltatro.framework.service.ktv.KtvServiceProxy;
import com.zaltatro.framework.service.ktv.VolumeController;
import com.zaltatro.glide.CircleTransformation;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.ktv.android.common.constant.KtvConstants;
import com.zaltatro.ktv.android.common.delegate.BaseDelegate;
import com.zaltatro.ktv.android.common.dialog.CommonDialogs;
import com.zaltatro.ktv.android.common.helper.KtvLogger;
import com.zaltatro.ktv.android.common.widget.KtvCircleProgress;
import com.zaltatro.ktv.util.click.KtvLoginChecker;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.ktv.framework.common.sign.ConfigFlagChecker;
import com.zaltatro.ktv.framework.service.MergeSegmentListener;
import com.zaltatro.segue.callback.SegueController;
import com.zaltatro.segue.dialog.EarbackPopup;
import com.zaltatro.segue.dialog.MergeProgressDialog;
import com.zaltatro.segue.fragment.FollowSegueFragment;
import com.zaltatro.segue.helper.SeguePlayUtil;
import com.zaltatro.segue.widget.SegueWaveView;

import java.lang.ref.WeakReference;

public class SegueRecordDelegate extends BaseDelegate implements View.OnClickListener {
    private Drawable switchBackground;
    private EarbackPopup tipPopup;
    /**
     * Shared singleton bound to this fragment; on destroy only its listeners are unregistered.
     */
    private SeguePlayUtil segueController;
    private TextView recordButton;
    private TextView timerText;
    private ImageView playButton;
    private TextView totalTimeText;
    private View rerecordButton;
    private View timerLayout;
    private Runnable mediaRefreshRunnable;
    /**
     * Filled lazily by getBaseDelegate and cleared in onDestroy.
     */
    private SegueLyricDelegate baseDelegate;
    private MergeProgressDialog mergeDialog;
    private TextView switchOffText;
    private SkinCustomizeIconText originalToggle;
    private TextView tipText;
    private TextView switchOnText;
    private View accSwitchLayout;
    /**
     * Whether the take uses accompaniment; it is set only by the switch style methods and read by
     * the recording, refresh and merge steps.
     */
    public boolean accEnabled = true;
    /**
     * 0 after finishRecording or resetToReady, 1 from startRecordWithOffset while recording, 2
     * from startPlayback during playback.
     */
    public int mode;
    private TextView timeText;
    private KtvCircleProgress timerProgress;
    /**
     * Recording window in ms; each refresh tick recomputes it as unusedNumber minus endOffset, and
     * without accompaniment raises it to at least 5000.
     */
    public int segueDuration = 20000;
    /**
     * Play position captured by startRecord and used as the total in the playback time text; 0
     * means not captured yet, so the refresh tick fills it in.
     */
    public long accStartTime = 0L;
    private ImageView leadBgImage;
    private View rerecordSmallView;
    private View timerProgressLayout;
    private View playBtnLayout;
    private View playBar;
    private View headerLayout;
    private View completeText;
    private ImageViewCompat userHead;
    private SegueWaveView waveView;
    private View readyRecordView;
    private Dialog exitDialog;
    /**
     * Fixed at construction; selects the follow or lead layout, APM keys and merge call.
     */
    private boolean isFollow;
    /**
     * Created lazily in showMergeDialog, passed to every service merge call, and cleared on
     * destroy.
     */
    private MergeCallback mergeCallback;

    /**
     * Receives merge events from the service and holds the delegate only weakly, so a pending
     * merge does not keep a destroyed screen reachable; events after the delegate is collected are
     * dropped.
     */
    private static class MergeCallback extends MergeSegmentListener.MergeSegmentListenerStub {
        private WeakReference<SegueRecordDelegate> delegate;

        MergeCallback(SegueRecordDelegate delegate2) {
            this.delegate = new WeakReference<>(delegate2);
        }

        @Override // com.zaltatro.ktv.framework.service.MergeSegmentListener
        public void onSegmentUpdate(int error) throws RemoteException {
            SegueRecordDelegate delegate2 = this.delegate.get();
            if (delegate2 == null) {
                return;
            }
            if (delegate2.isFollow()) {
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_KTV_SEGUE_FOLLOW_RECORD, "para1", "error:" + error);
                ApmReporter.reportError(ApmDataEnum.APM_KTV_SEGUE_FOLLOW_RECORD, "04", 1, true);
            } else {
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_KTV_SEGUE_LEAD_RECORD, "para1", "error:" + error);
                ApmReporter.reportError(ApmDataEnum.APM_KTV_SEGUE_LEAD_RECORD, "04", 1, true);
            }
            delegate2.onMergeError(error);
        }

        @Override // com.zaltatro.ktv.framework.service.MergeSegmentListener
        public void onSegmentEnd(int i) throws RemoteException {
            SegueRecordDelegate delegate2 = this.delegate.get();
            if (delegate2 == null) {
                return;
            }
            delegate2.onMergeCompleted();
        }

        @Override // com.zaltatro.ktv.framework.service.MergeSegmentListener
        public void onSegmentStart(int i) throws RemoteException {
            SegueRecordDelegate delegate2 = this.delegate.get();
            if (delegate2 == null) {
                return;
            }
            delegate2.onMergeProgress(i);
        }
    }

    /**
     * Binds the shared player utility to this fragment and loads its record configuration before
     * any view exists.
     */
    public SegueRecordDelegate(KtvBaseFragment fragment, boolean isFollow2) {
        super(fragment);
        this.isFollow = isFollow2;
        this.segueController = SeguePlayUtil.getInstance();
        this.segueController.setFragment(fragment);
        this.segueController.loadRecordConfig();
    }

    @Override // com.zaltatro.ktv.android.common.delegate.BaseDelegate
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        ImageView imageView = (ImageView) view.findViewById(R.id.ktv_record_bg_image);
        Glide.with(getFragment()).load("").into(imageView);
        imageView.setColorFilter(new PorterDuffColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET), PorterDuff.Mode.SRC_ATOP));
        this.leadBgImage = (ImageView) view.findViewById(R.id.ktv_record_bg_lead);
        Glide.with(getFragment()).load("").into(this.leadBgImage);
        this.leadBgImage.setColorFilter(new PorterDuffColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET), PorterDuff.Mode.SRC_ATOP));
        this.rerecordSmallView = view.findViewById(R.id.ktv_segue_rerecord_small);
        this.timerProgress = (KtvCircleProgress) view.findViewById(R.id.ktv_timer_progress);
        this.timerProgressLayout = view.findViewById(R.id.ktv_timer_progress_layout);
        this.recordButton = (TextView) view.findViewById(R.id.ktv_record_btn);
        this.timerText = (TextView) view.findViewById(R.id.ktv_timer_tv);
        this.tipText = (TextView) view.findViewById(R.id.ktv_record_tip);
        this.switchOnText = (TextView) view.findViewById(R.id.ktv_record_switch_on);
        this.switchOffText = (TextView) view.findViewById(R.id.ktv_record_switch_off);
        this.accSwitchLayout = view.findViewById(R.id.ktv_acc_switch_layout);
        this.timerLayout = view.findViewById(R.id.ktv_timer_layout);
        this.timeText = (TextView) view.findViewById(R.id.ktv_time);
        this.totalTimeText = (TextView) view.findViewById(R.id.ktv_total_time);
        // With the config flag set, the switch highlight is a rounded 13 dp shape in the skin
        // widget color; otherwise a fixed drawable is used.
        if (ConfigFlagChecker.isConfigFlag1005()) {
            this.switchBackground = new GradientDrawable();
            ((GradientDrawable) this.switchBackground).setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            ((GradientDrawable) this.switchBackground).setCornerRadius((float) DisplayUtil.dpToPx(this.context, 13.0f));
        } else {
            this.switchBackground = this.context.getResources().getDrawable(R.drawable.ktv_segue_btn_bg);
        }
        this.playBar = view.findViewById(R.id.ktv_play_bar);
        this.rerecordButton = view.findViewById(R.id.ktv_rerecord_btn);
        this.playButton = (ImageView) view.findViewById(R.id.ktv_play_btn);
        this.playBtnLayout = view.findViewById(R.id.ktv_play_btn_layout);
        this.completeText = view.findViewById(R.id.ktv_complete_text);
        this.headerLayout = view.findViewById(R.id.ktv_header_layout);
        this.userHead = (ImageViewCompat) view.findViewById(R.id.ktv_user_head);
        this.waveView = (SegueWaveView) view.findViewById(R.id.ktv_segue_wave);
        this.readyRecordView = view.findViewById(R.id.ktv_ready_record_view);
        GradientDrawable backDrawable = new GradientDrawable();
        backDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        backDrawable.setCornerRadius((float) DisplayUtil.dpToPx(this.context, 15.0f));
        this.readyRecordView.setBackgroundDrawable(backDrawable);
        GradientDrawable btnDrawable = new GradientDrawable();
        btnDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        btnDrawable.setCornerRadius((float) DisplayUtil.dpToPx(this.context, 30.0f));
        view.findViewById(R.id.ktv_complete_btn).setBackgroundDrawable(btnDrawable);
        this.originalToggle = (SkinCustomizeIconText) view.findViewById(R.id.ktv_record_orin_tv);
        String userPic = PreferenceManager2.getInstance().getAvatarUrl();
        // An empty avatar URL loads the failed-avatar image; loading and errors show the default
        // image, and the result is cropped to a circle.
        Glide.with(getFragment()).load(TextUtils.isEmpty(userPic) ? Integer.valueOf(R.drawable.kg_login_user_avatar_failed) : PreferenceManager2.getInstance().getAvatarUrl()).placeholder(R.drawable.icon_user_image_default).error(R.drawable.icon_user_image_default).bitmapTransform(new BitmapTransformation[]{new CircleTransformation(this.context)}).into(this.userHead);
        // In follow mode the switch gets no click listener, so accEnabled stays as
        // setSwitchOnStyle below leaves it.
        if (isFollow()) {
            this.headerLayout.setVisibility(View.VISIBLE);
            this.accSwitchLayout.setVisibility(View.GONE);
            this.leadBgImage.setVisibility(View.GONE);
        } else {
            this.headerLayout.setVisibility(View.GONE);
            this.accSwitchLayout.setVisibility(View.VISIBLE);
            this.accSwitchLayout.setOnClickListener(this);
            this.leadBgImage.setVisibility(View.VISIBLE);
        }
        // Every screen starts with accompaniment on.
        setSwitchOnStyle();
        this.rerecordSmallView.setOnClickListener(this);
        this.recordButton.setOnClickListener(this);
        this.timerProgress.setOnClickListener(this);
        this.rerecordButton.setOnClickListener(this);
        this.playBtnLayout.setOnClickListener(this);
        this.completeText.setOnClickListener(this);
        this.originalToggle.setOnClickListener(this);
        // The record controls stay disabled for the first second after the view is built, so early
        // taps are ignored; the delayed task checks alive so it does nothing after destroy.
        this.timerProgress.setClickable(false);
        this.recordButton.setClickable(false);
        this.timerProgress.postDelayed(new Runnable(){

            @Override
            public void run() {
                if (!alive || recordButton == null) {
                    return;
                }
                timerProgress.setClickable(true);
                recordButton.setClickable(true);
            }
        }, 1000L);
    }

    /**
     * Prefers the delegate owned by a SegueController fragment and creates a standalone
     * SegueLyricDelegate only when none is available; the cached instance supplies every offset
     * read in this class until onDestroy clears it.
     */
    private SegueLyricDelegate getBaseDelegate() {
        if (this.baseDelegate == null && getFragment() instanceof SegueController) {
            this.baseDelegate = ((SegueController) getFragment()).getDownloadState();
        }
        if (this.baseDelegate == null) {
            this.baseDelegate = new SegueLyricDelegate(getFragment());
        }
        return this.baseDelegate;
    }

    /**
     * Only re-registers the recorder and player listeners on the shared controller; no screen
     * state changes.
     */
    public void pauseRecording() {
        this.segueController.registerRecordListeners();
        this.segueController.registerPlayerListeners();
    }

    /**
     * Starts a take in mode 1 with the follow-style header shown. With accompaniment, the service
     * plays it and records from the segment start; without it, a three-second countdown runs
     * first. After listeners are registered it returns early when the view is gone.
     */
    public void startRecordWithOffset(String songInfo, int endOffset) {
        this.segueController.registerRecordListeners();
        if (!alive) {
            return;
        }
        mode = 1;
        this.accSwitchLayout.setVisibility(View.GONE);
        this.leadBgImage.setVisibility(View.GONE);
        this.headerLayout.setVisibility(View.VISIBLE);
        // Any earlier service session is released before the new take is started.
        KtvServiceProxy.release();
        if (this.accEnabled) {
            // Distance from the play position to the segment start. Example: endOffset 10000 and
            // playOffset 2000 give 8000, so recordDelay is 4500 and accStartDelay 3500. A distance
            // of 2000 gives 0 and 2000, and a negative one gives 0 and 0.
            int accCorrectTime = endOffset - getBaseDelegate().playOffset;
            // Recording starts at most 3.5 s before the accompaniment position
            int recordDelayRaw = accCorrectTime - 3500;
            long recordDelay = recordDelayRaw < 0 ? 0 : recordDelayRaw;
            // Never negative; it equals the distance clamped to 0..3500 ms.
            long accStartDelay = (accCorrectTime >= 0 ? accCorrectTime : 0L) - recordDelay;
            // The wave animation starts when the accompaniment is due, but only if the service
            // reports record state 5 by then.
            postDelayed(new Runnable() {
                public void run() {
                    if (getFragment() != null && getFragment().isAlive()
                            && KtvServiceProxy.getRecordState(3) == 5) {
                        waveView.start();
                    }
                }
            }, accStartDelay);
            KtvServiceProxy.startAccompanyRecord(songInfo, KtvConstants.segueFilePath, 10, recordDelay, accStartDelay, "");
        } else {
            startCountdown();
        }
    }

    /**
     * Seconds left before a take without accompaniment begins; reset to 3 at each startCountdown.
     */
    private int countdown = 3;

    /**
     * Shows 3, 2 and 1 one second apart, spinning the ring for one second each. The fourth run
     * starts recording and the segue in the service, applies volumes and shows the live timer.
     * Leaving mode 1 or losing the view stops the chain and clears the ring.
     */
    private void startCountdown() {
        this.countdown = 3;
        // Counts down once per second, then starts recording without accompaniment
        final Runnable progressRunnable = new Runnable() {
            public void run() {
                if (!alive || mode != 1) {
                    if (timerProgress != null) {
                        timerProgress.canclePlay();
                        timerProgress.setMainProgress(0);
                        return;
                    }
                    return;
                } else if (countdown <= 0) {
                    KtvServiceProxy.startRecord(KtvConstants.segueFilePath, 10);
                    KtvServiceProxy.startSegue(0, 0, true);
                    KtvServiceProxy.getMixLevel(3, 2);
                    VolumeController.getInstance().applyVolumes(3);
                    KtvServiceProxy.queryPosition(3, 0);

                    timerText.setText("");
                    readyRecordView.setVisibility(View.VISIBLE);
                    timerLayout.setVisibility(View.VISIBLE);

                    timerProgress.setClickable(true);
                    waveView.start();
                } else {
                    timerProgress.setClickable(false);
                    recordButton.setVisibility(View.GONE);
                    readyRecordView.setVisibility(View.GONE);
                    timerLayout.setVisibility(View.GONE);

                    timerText.setText(String.valueOf(countdown));
                    timerProgress.play(1000L, 20L);

                    countdown--;
                    // Reposts itself; the chain ends only through the start branch or the stop
                    // branch.
                    timerText.postDelayed(this, 1000L);
                }
            }
        };
        timerText.post(progressRunnable);
    }

    public boolean isFollow() {
        return this.isFollow;
    }

    /**
     * Ends the current take. With accompaniment or in follow mode, the merge dialog takes over.
     * Otherwise, once the recorder reports it stopped, the temporary voice file is moved to the
     * segue path and played back.
     */
    public void waitForSegueReady() {
        resetState();
        if (this.accEnabled || isFollow()) {
            showMergeDialog();
        } else if (getHandler() != null) {
            getHandler().postDelayed(new Runnable() {
                public void run() {
                    if (getFragment() == null || !alive) {
                        return;
                    }
                    // Polls every 100 ms after an initial 500 ms until the shared stopped flag is
                    // set, then clears the flag so the next take waits again.
                    if (!SeguePlayUtil.recordStopped) {
                        if (getHandler() != null) {
                            getHandler().postDelayed(this, 100L);
                        }
                    } else  {
                        SeguePlayUtil.recordStopped = false;

                        // The file move runs on a background executor, and playback is posted to
                        // the main thread only after the move returns.
                        BackgroundExecutor.getInstance().execute(new Runnable() {
                            public void run() {
                                FileUtils2.moveFile(KtvConstants.segueRecordDir + KtvConstants.tempVoiceName, KtvConstants.segueFilePath);
                                ThreadUtils.runOnMainThread(new Runnable() {
                                    public void run() {
                                        startPlayback(true);
                                    }
                                });
                            }
                        });
                    }
                }
            }, 500L);
        }
    }

    /**
     * Enters mode 2 and starts the wave. When push is set or getRecordState(1) returns 8, playback
     * of the segue file starts from position 0. Otherwise startRecord(true) restores the playing
     * controls.
     */
    public void startPlayback(boolean push) {
        this.waveView.start();
        this.mode = 2;
        if (push || KtvServiceProxy.getRecordState(1) == 8) {
            this.segueController.registerPlayerListeners();
            KtvServiceProxy.startSegueRecord(1, KtvConstants.segueFilePath, 0L);
            return;
        }
        startRecord(true);
    }

    /**
     * Writes the elapsed and total time texts and shows the total as at least 1 ms. In mode 1 it
     * also fills the ring by percentage, so 5000 of 20000 gives 25.
     */
    public void updateProgress(long timeProgress, long totalTime) {
        this.timeText.setText(String.format("", new Object[]{TimeUtil.formatDuration(timeProgress)}));
        TextView textView = this.totalTimeText;
        StringBuilder sb = new StringBuilder();
        sb.append("/");
        String str = "";
        sb.append(String.format(str, new Object[]{TimeUtil.formatDuration(totalTime > 1 ? totalTime : 1L)}));
        textView.setText(sb.toString());
        if (this.mode == 1) {
            this.timerProgress.setMainProgress((int) ((((float)timeProgress) / ((float) totalTime)) * 100.0f));
        }
        // Skipped when the layout was never bound.
        if (this.timerLayout != null) {
            this.timerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps accEnabled in step with the highlighted option; the other option loses its background.
     */
    private void setSwitchOnStyle() {
        this.switchOnText.setTextColor(-1);
        this.switchOnText.setBackgroundDrawable(this.switchBackground);
        this.accEnabled = true;
        this.switchOffText.setTextColor(Color.parseColor(""));
        this.switchOffText.setBackgroundDrawable(null);
    }

    private void setSwitchOffStyle() {
        this.switchOffText.setTextColor(-1);
        this.switchOffText.setBackgroundDrawable(this.switchBackground);
        this.accEnabled = false;
        this.switchOnText.setTextColor(Color.parseColor(""));
        this.switchOnText.setBackgroundDrawable(null);
    }

    private void toggleAccSwitch() {
        if (this.accEnabled) {
            setSwitchOffStyle();
        } else {
            setSwitchOnStyle();
        }
    }

    /**
     * Routes clicks from the bound controls. All except the complete text share a 700 ms
     * repeat-click guard; the complete text uses its own 2000 ms guard below.
     */
    public void handleClick(View view) {
        int id = view.getId();
        if (id != R.id.ktv_complete_text && KtvLoginChecker.isFastClick(700)) {
            return;
        }
        if (id == R.id.ktv_acc_switch_layout) {
            toggleAccSwitch();
        } else if (id == R.id.ktv_record_btn || id == R.id.ktv_timer_progress) {
            if (getFragment() != null && getFragment().isAlive()) {
                // Only a take without accompaniment can be stopped by hand. Under 1500 ms it is
                // dropped unless the recorder reports state 5, and 1500 to 4999 ms is dropped with
                // a toast. At 5000 ms or more the take ends. In mode 0 the tap dismisses the
                // fragment's dialog.
                if (this.mode == 1 && !this.accEnabled) {
                    if (KtvServiceProxy.getRecordedTime(3) < 1500) {
                        if (KtvServiceProxy.getRecordState(3) != 5) {
                            ToastUtils.showToast(this.context, "");
                            finishRecording(false);
                        }
                    } else if (KtvServiceProxy.getRecordedTime(3) < 5000) {
                        ToastUtils.showToast(this.context, "\u8bf7\u81f3\u5c11\u5f55\u52365\u79d2\u4ee5\u4e0a\u54e6");
                        finishRecording(false);
                    } else {
                        waitForSegueReady();
                    }
                } else if (this.mode == 0 && (getFragment() instanceof SegueController)) {
                    ((SegueController) getFragment()).dismissDialog();
                }
            }
        } else if (id == R.id.ktv_rerecord_btn) {
            // Restarts the take at once, and a follow fragment is told that the state changed.
            finishRecording(true);
            if (getFragment() instanceof FollowSegueFragment) {
                ((FollowSegueFragment) getFragment()).onRecordStateChanged("");
            }
        } else if (id == R.id.ktv_play_btn_layout) {
            togglePlay();
        } else if (id == R.id.ktv_complete_text) {
            // The fragment shows merge progress while MergeRunnable moves the file off the main
            // thread; a repeat tap within 2000 ms is ignored.
            if (!KtvLoginChecker.isFastClick(2000)) {
                if (getFragment() instanceof SegueController) {
                    ((SegueController) getFragment()).showMergeProgress();
                    BackgroundExecutor.getInstance().execute(new MergeRunnable(this));
                }
            }
        } else if (id == R.id.ktv_segue_rerecord_small) {
            // Restarting is allowed only once the take has passed 750 ms beyond the segment start;
            // for example playOffset 2000 plus 9000 recorded minus endOffset 10000 gives 1000.
            if (this.mode == 1 && getBaseDelegate().playOffset + KtvServiceProxy.getRecordedTime(3) - getBaseDelegate().endOffset >= 750) {
                finishRecording(true);
                if (getFragment() instanceof FollowSegueFragment) {
                    ((FollowSegueFragment) getFragment()).onRecordStateChanged("");
                }
            }
        } else if (id == R.id.ktv_record_orin_tv) {
            // The original toggle needs song info, the song privilege and the record privilege; a
            // missing privilege shows a toast. Its on/off state lives in the view tag, and a
            // missing tag counts as off, so the first tap turns it on.
            SongInfo songInfo = getBaseDelegate().getSongInfo();
            if (songInfo != null) {
                if (!songInfo.hasBestHashPrivilege()) {
                    ToastUtils.showToastMessage(KGCommonApplication.getContext(), songInfo.getBestHashPrivilegeToast());
                } else if (!getBaseDelegate().hasRecordPrivilege()) {
                    ToastUtils.showToastMessage(KGCommonApplication.getContext(), "");
                } else if (this.originalToggle.getTag() instanceof Boolean) {
                    setOriginalToggle(!((Boolean) this.originalToggle.getTag()).booleanValue());
                } else {
                    setOriginalToggle(true);
                }
            }
        }
    }

    /**
     * Acts only in mode 2 when the button tag has been set by startRecord or showPlayState. A true
     * tag means playing, so resumeRecording runs; a false tag restarts playback.
     */
    public void togglePlay() {
        if (this.mode == 2 && (this.playButton.getTag() instanceof Boolean)) {
            if (((Boolean) this.playButton.getTag()).booleanValue()) {
                resumeRecording();
            } else {
                startPlayback(false);
            }
        }
    }

    /**
     * In mode 2 this switches the service format type and shows the play button; in other modes it
     * does nothing.
     */
    public void resumeRecording() {
        if (this.mode == 2) {
            KtvServiceProxy.setFormatType(1);
            showPlayState(true);
        }
    }

    /**
     * Shared teardown when leaving a take or playback. It turns the original toggle off and hides
     * the tip. The wave is stopped, or only its animators are cancelled once the view is gone. In
     * mode 1 the service gets the recorded time with accompaniment, or -1 without it. In mode 2
     * the segue mode is switched and the play display reset. Mode itself is left for callers to
     * change.
     */
    public void resetState() {
        setOriginalToggle(false);
        dismissTipPopup();
        if (this.alive) {
            this.waveView.stop();
        } else {
            this.waveView.cancelAnimators();
        }
        if (this.mode == 1) {
            if (this.accEnabled) {
                KtvServiceProxy.setRecordTime(KtvServiceProxy.getRecordedTime(3));
            } else {
                KtvServiceProxy.setRecordTime(-1L);
            }
        } else if (this.mode == 2) {
            KtvServiceProxy.setSegueMode(1);
            showPlayState(false);
        }
    }

    /**
     * Full return to the ready screen after the exit dialog. It sets mode 0 and moves lyric
     * progress back to startTime minus clampedStartTime minus playOffset. Any fragment merge is
     * cancelled, and the switch and record button are shown again.
     */
    private void resetToReady() {
        resetState();
        this.mode = 0;
        this.timerProgress.setMainProgress(0);
        this.timerProgress.setClickable(true);
        getBaseDelegate().updateProgress(getBaseDelegate().startTime - getBaseDelegate().clampedStartTime - getBaseDelegate().playOffset, this.mode);
        if (getFragment() instanceof SegueController) {
            ((SegueController) getFragment()).cancelMerge();
        }
        this.timerText.setText("");
        this.accSwitchLayout.setVisibility(View.VISIBLE);
        this.leadBgImage.setVisibility(View.VISIBLE);
        this.headerLayout.setVisibility(View.GONE);
        this.playBar.setVisibility(View.GONE);
        this.rerecordSmallView.setVisibility(View.GONE);
        this.timerProgressLayout.setVisibility(View.VISIBLE);
        this.recordButton.setVisibility(View.VISIBLE);
        recordButton.setText("");
        this.readyRecordView.setVisibility(View.VISIBLE);
        this.timerLayout.setVisibility(View.GONE);
        this.tipText.setVisibility(View.GONE);
        this.originalToggle.setVisibility(View.GONE);
    }

    /**
     * Drops the take to mode 0 and moves lyric progress back to the segment start. With restart, a
     * new take begins at once from endOffset with the same song info; without it, the record
     * button waits for a tap.
     */
    public void finishRecording(boolean restart) {
        resetState();
        this.mode = 0;
        this.timerProgress.setMainProgress(0);
        this.playBar.setVisibility(View.GONE);
        this.timerProgressLayout.setVisibility(View.VISIBLE);
        // Mode is already 0 here, so updateProgress does not compute the ring percentage from this
        // zero total.
        updateProgress(0, 0L);
        // The tip and the original toggle are shown only with accompaniment.
        if (this.accEnabled) {
            this.tipText.setVisibility(View.VISIBLE);
            this.originalToggle.setVisibility(View.VISIBLE);
        }
        if (restart) {
            getBaseDelegate().updateProgress(getBaseDelegate().endOffset - getBaseDelegate().playOffset, this.mode);
            // A track-based lyric delegate also resets its track before the new take.
            if (getBaseDelegate() instanceof SegueTrackDelegate) {
                ((SegueTrackDelegate) getBaseDelegate()).resetTrack();
            }
            startRecordWithOffset(getBaseDelegate().unusedText2, getBaseDelegate().endOffset);
            return;
        }
        getBaseDelegate().updateProgress(getBaseDelegate().endOffset - getBaseDelegate().playOffset, this.mode);
        this.recordButton.setVisibility(View.VISIBLE);
        recordButton.setText("");
        this.rerecordSmallView.setVisibility(View.GONE);
    }

    /**
     * Asks before abandoning a take or playback, and does nothing in mode 0 or while the dialog is
     * already up. Confirming closes the merge dialog and resets the recorder. It then finishes the
     * fragment in follow mode or returns to the ready screen otherwise.
     */
    public void showExitDialog() {
        if (this.mode != 0 && (this.exitDialog == null || !this.exitDialog.isShowing())) {
            this.exitDialog = CommonDialogs.showDialog(this.context, "", "", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dismissMergeDialog();
                    if (isFollow) {
                        getFragment().finish();
                    } else {
                        resetToReady();
                    }
                }
            }, this.context.getString(R.string.ktv_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Shows the merge dialog at 0 and starts the service merge with mergeCallback once the
     * recorder reports stopped. Follow mode goes through submitSegue. Lead mode passes endOffset
     * and unusedNumber relative to playOffset, so 10000, 30000 and 2000 give 8000 and 28000.
     */
    private void showMergeDialog() {
        if (this.mergeDialog == null) {
            this.mergeDialog = new MergeProgressDialog(this.context);
            this.mergeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Only the first press of the back key (code 4) is taken, and it opens the
                    // exit dialog instead of closing the merge dialog; repeats and other keys pass
                    // on.
                    if (keyCode != 4 || event.getRepeatCount() != 0) {
                        return false;
                    }
                    showExitDialog();
                    return true;
                }
            });
        }
        if (!this.mergeDialog.isShowing()) {
            this.mergeDialog.show();
        }
        this.mergeDialog.updateProgress(0);
        // One callback instance is reused across merges.
        if (this.mergeCallback == null) {
            this.mergeCallback = new MergeCallback(this);
        }
        if (getHandler() != null) {
            getHandler().postDelayed(new Runnable() {
                public void run() {
                    if (getFragment() == null || !alive) {
                        return;
                    }
                    // Polls every 100 ms until the shared stopped flag is set, then clears it
                    // before merging.
                    if (!SeguePlayUtil.recordStopped) {
                        if (getHandler() != null) {
                            getHandler().postDelayed(this, 100L);
                        }
                    } else {
                        SeguePlayUtil.recordStopped = false;
                        if (isFollow) {
                            submitSegue();
                        } else  {
                            KtvServiceProxy.mergeRecordFiles(KtvConstants.segueFilePath, getBaseDelegate().unusedText2, getBaseDelegate().endOffset - getBaseDelegate().playOffset, getBaseDelegate().unusedNumber - getBaseDelegate().playOffset, mergeCallback);
                        }
                    }
                }
            }, 100L);
        }
    }

    /**
     * Sends the segment bounds to the service with 500 ms margins: the end and gap end move later
     * and the gap start moves earlier. The accompaniment path is included only when accEnabled is
     * set.
     */
    private void submitSegue() {
        baseDelegate = getBaseDelegate();
        KtvServiceProxy.mergeSegueFiles(accEnabled ? baseDelegate.unusedText2 : "", baseDelegate.unusedText1, baseDelegate.startTime - baseDelegate.clampedStartTime, baseDelegate.endTime + 500, baseDelegate.gapStartTime - 500, baseDelegate.gapEndTime + 500, baseDelegate.playOffset, mergeCallback);
    }

    /**
     * Posted to the UI thread because it is reached from MergeCallback. A live fragment plays the
     * merged file, and a follow fragment is also told the state changed. Otherwise a status toast
     * shows, and the dialog and recorder are reset either way.
     */
    private void onMergeCompleted() {
        KtvLogger.debug("SegueRecordDelegate", "onMergeSegmentCompletion callback");
        this.context.runOnUiThread(new Runnable() {
            public void run() {
                if (getFragment() != null && getFragment().isAlive()) {
                    startPlayback(true);
                    if (getFragment() instanceof FollowSegueFragment) {
                        ((FollowSegueFragment) getFragment()).onRecordStateChanged("");
                    }
                } else {
                    ToastUtils.showToast(KGCommonApplication.getContext(), R.string.ktv_record_status_no_correct);
                }
                dismissMergeDialog();
            }
        });
    }

    /**
     * Progress reaches the dialog only while the fragment is alive.
     */
    private void onMergeProgress(final int progress) {
        KtvLogger.debug("SegueRecordDelegate", "mergeSegmentUpdate progress:" + progress);
        this.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getFragment() != null && getFragment().isAlive()) {
                    mergeDialog.updateProgress(progress);
                }
            }
        });
    }

    /**
     * Resets the recorder even when no dialog is showing, so each merge outcome and onDestroy
     * reset it. The key listener is removed so a closed dialog cannot open the exit dialog.
     */
    private void dismissMergeDialog() {
        if (this.mergeDialog != null && this.mergeDialog.isShowing()) {
            this.mergeDialog.dismiss();
            this.mergeDialog.setOnKeyListener(null);
        }
        KtvServiceProxy.resetRecorder();
    }

    /**
     * A live fragment gets a failure toast and returns to the ready controls without restarting,
     * while a gone fragment gets the status toast. The dialog closes either way.
     */
    private void onMergeError(final int errorCode) {
        KtvLogger.debug("SegueRecordDelegate", "onMergeError errorCode:" + errorCode);
        this.context.runOnUiThread(new Runnable() {
            public void run() {
                if (getFragment() != null && getFragment().isAlive()) {
                    ToastUtils.showToast(KGCommonApplication.getContext(), R.string.ktv_record_merge_fail);
                    finishRecording(false);
                } else {
                    ToastUtils.showToast(KGCommonApplication.getContext(), R.string.ktv_record_status_no_correct);
                }
                dismissMergeDialog();
            }
        });
    }

    /**
     * Ends the current take or playback first, then unregisters the shared controller's listeners.
     * It drops the cached lyric delegate and the merge callback, and closes the merge dialog.
     */
    @Override
    public void onDestroy() {
        resetState();
        super.onDestroy();
        if (this.segueController != null) {
            this.segueController.unregisterListeners();
        }
        this.baseDelegate = null;
        this.mergeCallback = null;
        dismissMergeDialog();
    }

    /**
     * Created once and reused. It is placed 225 dp left of the anchor, with its top two thirds of
     * 82 dp above the anchor's vertical center. Any failure to show it is logged and ignored.
     */
    public void showTipPopup(View anchor, EarbackManager anchorManager) {
        if (this.tipPopup == null) {
            this.tipPopup = new EarbackPopup(this.context, anchorManager, 3);
        }
        try {
            final int[] location = new int[2];
            anchor.getLocationInWindow(location);
            tipPopup.refreshState();
            tipPopup.showAtLocation(anchor, 0, location[0] - DisplayUtils.dipToPx(KGCommonApplication.getContext(), 225.0f), location[1] + anchor.getHeight() / 2 - DisplayUtil.dpToPx(KGCommonApplication.getContext(), 82.0f) * 2 / 3);
        } catch (Exception e) {
            DebugLog.logError(e);
        }
    }

    private void dismissTipPopup() {
        if (this.tipPopup != null && this.tipPopup.isShowing()) {
            this.tipPopup.dismiss();
        }
    }

    /**
     * With accompaniment the small re-record control, the tip and the original toggle appear.
     * Without it, the record button stays visible for stopping by hand.
     */
    public void onRecordPrepare() {
        Log.d("SegueRecordDelegate", "recordOnPrepare() called");
        this.timerProgress.setMainProgress(0);
        this.playBar.setVisibility(View.GONE);
        this.timerProgressLayout.setVisibility(View.VISIBLE);
        if (this.accEnabled) {
            this.rerecordSmallView.setVisibility(View.VISIBLE);
            this.recordButton.setVisibility(View.GONE);
            this.tipText.setVisibility(View.VISIBLE);
            this.originalToggle.setVisibility(View.VISIBLE);
        } else {
            this.originalToggle.setVisibility(View.GONE);
            this.tipText.setVisibility(View.GONE);
            this.recordButton.setVisibility(View.VISIBLE);
            recordButton.setText("");
        }
    }

    /**
     * Switches the controls to the playing state and starts the refresh tick. When fromBeginning
     * is false, the follow or lead APM flag and duration are recorded and a track delegate starts
     * its track; startPlayback passes true and skips this.
     */
    public void startRecord(boolean fromBeginning) {
        if (!fromBeginning) {
            if (isFollow()) {
                ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_KTV_SEGUE_FOLLOW_RECORD, true);
                ApmReporter2.getInstance().recordDuration(ApmDataEnum.APM_KTV_SEGUE_FOLLOW_RECORD, -2L);
            } else {
                ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_KTV_SEGUE_LEAD_RECORD, true);
                ApmReporter2.getInstance().recordDuration(ApmDataEnum.APM_KTV_SEGUE_LEAD_RECORD, -2L);
            }
            if (getBaseDelegate() instanceof SegueTrackDelegate) {
                ((SegueTrackDelegate) getBaseDelegate()).startTrack(false);
            }
        }
        startRefresh2();
        this.playButton.setImageResource(R.drawable.ktv_segue_pause);
        // A true tag marks playing, and togglePlay reads it.
        this.playButton.setTag(Boolean.valueOf(true));
        this.recordButton.setVisibility(View.GONE);
        this.tipText.setVisibility(View.GONE);
        this.originalToggle.setVisibility(View.GONE);
        this.timerProgressLayout.setVisibility(View.GONE);
        this.playBar.setVisibility(View.VISIBLE);
        this.rerecordSmallView.setVisibility(View.GONE);
        // The captured play position becomes the total in the time display.
        this.accStartTime = KtvServiceProxy.getPlayPosition(1);
        KtvServiceProxy.setRecordFormat(1);
    }

    /**
     * Stops the wave and shows the play icon with tag false. When play is false, lyric progress
     * goes back to startTime minus playOffset and the timer shows 0 out of accStartTime.
     */
    public void showPlayState(boolean play) {
        this.waveView.stop();
        if (this.playButton != null) {
            this.playButton.setImageResource(R.drawable.ktv_segue_play_btn);
            this.playButton.setTag(Boolean.valueOf(false));
        }
        if (!play) {
            getBaseDelegate().updateProgress(getBaseDelegate().startTime - getBaseDelegate().playOffset, this.mode);
            updateProgress(0, this.accStartTime);
        }
    }

    /**
     * Built once and reused. In mode 1 with record state 5, each run moves the timer and lyric
     * progress and ends the take when the window is used up. In mode 2 with getRecordState(1)
     * returning 5, it shows playback progress. Then it calls startRefresh2, unless a take was just
     * ended or the view is gone.
     */
    public Runnable getMediaRefreshRunnable() {
        if (this.mediaRefreshRunnable == null) {
            this.mediaRefreshRunnable = new Runnable() {

                public void run() {
                    Log.d("SegueRecordDelegate", "run: mediaRefreshRunnable");
                    if (getHandler() != null && alive) {
                        baseDelegate = getBaseDelegate();
                        Log.d("SegueRecordDelegate",
                                "run: mediaRefreshRunnable segueBaseDelegate" + baseDelegate + " segueMode:" + mode + " getPlayStatus" + KtvServiceProxy.getRecordState(3));
                        long progressPos = 0;
                        if (mode == 1 && KtvServiceProxy.getRecordState(3) == 5) {
                            long currentTime = KtvServiceProxy.getRecordedTime(3);
                            // For example, unusedNumber 30000 and endOffset 10000 give a 20000 ms
                            // window.
                            segueDuration = baseDelegate.unusedNumber - baseDelegate.endOffset;
                            if (accEnabled) {
                                baseDelegate.updateProgressFlag(true);
                                baseDelegate.setCanSlide(false);
                                // Elapsed time inside the segment: currentTime 12000, endOffset
                                // 10000 and playOffset 2000 give 4000, and values before the
                                // segment start show as 0.
                                long timerPos = (currentTime - baseDelegate.endOffset) + baseDelegate.playOffset;
                                if (timerPos >= 0) {
                                    progressPos = timerPos;
                                }
                                baseDelegate.updateProgress(currentTime, mode);
                                updateProgress(progressPos, segueDuration);
                            } else {
                                // Without accompaniment at least 5000 ms is allowed, the same
                                // minimum that handleClick requires for a manual stop.
                                if (segueDuration < 5000) {
                                    segueDuration = 5000;
                                }
                                baseDelegate.setCanSlide(true);
                                updateProgress(currentTime, segueDuration);
                                progressPos = currentTime;
                            }
                            // Within 900 ms of the segment end the service speed is set to -5;
                            // with unusedNumber 30000 this happens past play time 29100.
                            if (accEnabled && baseDelegate.playOffset + currentTime > baseDelegate.unusedNumber - 500 - 400) {
                                KtvServiceProxy.setSpeed(3, -5);
                            }
                            // The take ends when elapsed time passes the window without
                            // accompaniment, or when play time passes unusedNumber with it;
                            // returning here ends the tick chain.
                            if (progressPos > ((long) segueDuration) && !accEnabled) {
                                waitForSegueReady();
                                return;
                            } else if (accEnabled && currentTime + baseDelegate.playOffset > baseDelegate.unusedNumber) {
                                waitForSegueReady();
                                return;
                            }
                        } else if (mode == 2 && KtvServiceProxy.getRecordState(1) == 5) {
                            long time = KtvServiceProxy.getRecordedTime(1);
                            // For example, startTime 5000, time 3000, clampedStartTime 1000 and
                            // playOffset 2000 give 5000.
                            progressPos = ((baseDelegate.startTime + time) - baseDelegate.clampedStartTime) - baseDelegate.playOffset;
                            // 0 means startRecord has not captured a position yet.
                            if (accStartTime == 0) {
                                accStartTime = KtvServiceProxy.getPlayPosition(1);
                            }
                            if (accEnabled) {
                                baseDelegate.updateProgressFlag(false);
                                baseDelegate.setCanSlide(false);
                                baseDelegate.updateProgress(progressPos, mode);
                            } else {
                                baseDelegate.setCanSlide(true);
                            }
                            updateProgress(time, accStartTime);
                        }
                        startRefresh2();
                    }
                }
            };
        }
        return this.mediaRefreshRunnable;
    }

    /**
     * Removing the pending message first keeps at most one tick queued, so repeated calls do not
     * speed up the 60 ms cadence.
     */
    public void startRefresh2() {
        Log.d("SegueRecordDelegate", "startRefresh() called");
        if (getHandler() != null) {
            // Schedules the next refresh tick on the owner's handler
            getHandler().removeMessages(43159);
            getHandler().sendEmptyMessageDelayed(43159, 60);
        }
    }

    /**
     * Uses the skin widget color when on and the secondary text color when off. It stores the
     * state in the tag that handleClick reads and tells the service whether recording of it is
     * enabled.
     */
    private void setOriginalToggle(boolean show) {
        if (show) {
            this.originalToggle.setmNormalColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            this.originalToggle.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        } else {
            this.originalToggle.setmNormalColor(this.context.getResources().getColor(R.color.skin_secondary_text));
            this.originalToggle.setTextColor(this.context.getResources().getColor(R.color.skin_secondary_text));
        }
        this.originalToggle.setTag(show);
        KtvServiceProxy.setRecordEnabled(show);
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable th) {
        }
        handleClick(v);
    }
}

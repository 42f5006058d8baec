/*
 * Drives the run-mode panel of the player screen: it handles RunControlEvent and RunEvent codes in
 * onEventMainThread, starts, pauses, resumes and stops a run through PlaybackServiceUtil and
 * RunModePlayerManager, and keeps the distance, elapsed time, pace, step frequency and GPS views
 * current. Two Rx interval timers poll the run state on the main thread, one every second for time
 * and GPS and one every six seconds for distance, step frequency and pace. Each timer is replaced
 * when restarted and cancelled together by stopRefreshTimers on hide or stop. Run status goes to
 * RunNumberProtocol on an IO thread with 0 from loadRunData, 1 from updateRunState and 2 from the
 * stop paths, while pause data kept in RunModePreference lets onShow redisplay a paused run.
 */
package com.zaltatro.android.app.player.runmode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.android.app.player.runmode.player.RunModePlayerManager;
import com.zaltatro.android.app.player.runmode.runresult.newone.RunResultActivity2;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.RunModePreference;
import com.zaltatro.android.netmusic.radio.runner.RunnerGpsState;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.mvp.BasePresenter;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.crash.CrashReporter;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.BaseEventBusEvent;
import de.greenrobot.event.EventBus;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PlayerRunPresenter extends BasePresenter<PlayerRunView> {

    public PlayerRunPresenter(PlayerRunView rv) {
        super(rv);
    }


    /**
     * Held so a repeated loadRunData call can cancel the previous request before starting another.
     */
    private Subscription loadSubscription;

    /**
     * Sends requestRunNumber(0) on an IO thread and delivers the result to an empty main-thread
     * action, so the view is not changed here; case 10 of onEventMainThread calls this when the
     * panel is shown.
     */
    public void loadRunData() {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        loadSubscription = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, RunNumberProtocol.RunNumberResult>() {
                    @Override
                    public RunNumberProtocol.RunNumberResult call(String s) {
                        return new RunNumberProtocol().requestRunNumber(0);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RunNumberProtocol.RunNumberResult>() {
                    @Override
                    public void call(RunNumberProtocol.RunNumberResult runNumberResult) {
                    }
                });
    }


    /**
     * Listens only for the play-state action added in registerReceiver; the music icon is shown as
     * playing only when playback is active and the stored run-mode play id is nonzero, otherwise
     * it is turned off.
     */
    private BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
                if (DebugLog.DEBUG) DebugLog.trace("PlayerRunPresenter", "has receiver play status");
                // Broadcasts can arrive after the view is detached, so the handler returns early
                // instead of touching a null view.
                if (getView2() == null) return;
                if (PlaybackServiceUtil.isPlaying() && AudioEffectPreferences.getInstance().getRunModePlayId() != 0) {
                    if (DebugLog.DEBUG) DebugLog.trace("PlayerRunPresenter", "isPlaying");
                    getView2().updateMusicIcon(true);
                } else {
                    getView2().updateMusicIcon(false);
                }
            }

        }
    };


    /**
     * Read by handleResume to choose between a full updateRunState(true) and a lighter resume of
     * the runner service.
     */
    boolean paused;

    @Override
    public void onHide() {
        if (DebugLog.DEBUG) DebugLog.log("zhpu_run", "onPause");
        // Cancels both polling timers so nothing updates the views while the page is hidden;
        // onShow restarts them.
        stopRefreshTimers();
    }

    @Override
    public void onShow() {
        if (DebugLog.DEBUG) DebugLog.log("xfeng", "onResume");
        // The receiver is re-registered only for a run that is both active and paused, matching
        // the state in which pauseRun left it.
        if (RunModePlayerManager.isRuningMode() && RunModePlayerManager.isRunPaused()) registerReceiver();
        if (PlaybackServiceUtil.isRuningMode()) {
            DebugLog.isDebug();
            if (PlaybackServiceUtil.isPlaying()) {
                getView2().refreshPlayState();
            }
            startGpsTimer();
            startRefreshTimer();
            // A paused run gets no updates from the timers, whose ticks skip the time and distance
            // refresh while paused, so the values are drawn once here and the pace and step texts
            // saved by pauseRun are restored.
            if (RunModePlayerManager.isRunPaused()) {
                updateDistanceDisplay();
                updateUsedTime(true);
                RunModePreference.PauseData pauseData = RunModePreference.getInstance().getRunPauseData();
                if (pauseData != null) {
                    // PauseData stores step frequency first and pace second, the same order
                    // pauseRun writes them.
                    getView2().getPeiSuTextView().setText(pauseData.getSecond());
                    getView2().getStepFrequencyTextView().setText(pauseData.getFirst());
                }
            }
        }
    }

    /**
     * Order matters: the control event is posted and the runner service paused before the paused
     * flag is set, so the next timer ticks see the paused state and stop advancing time and
     * distance.
     */
    public void pauseRun() {
        if (getView2() == null) return;
        EventBus.getDefault().post(new RunControlEvent((short) 13, Boolean.valueOf(true)));
        PlaybackServiceUtil.pauseRunnerRadioService(false);
        RunModePlayerManager.setRunPaused(true);

        if (AudioEffectPreferences.getInstance().isOutsideRunMode()) {
            PlaybackServiceUtil.setPauseRun(true);
        }

        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Saves the texts currently on screen, not recomputed values, so onShow can
                // restore exactly what the user saw at the moment of pausing.
                RunModePreference.getInstance().setRunPauseData(new RunModePreference.PauseData(getView2().getStepFrequencyTextView().getText().toString(), getView2().getPeiSuTextView().getText().toString()));
            }
        });
    }


    /**
     * The true argument is passed on to getUsedTime; the result is treated as milliseconds and
     * divided by 1000 before formatting.
     */
    private void updateUsedTime(boolean outsideRunMode) {
        if (getView2() == null) return;
        long sec = RunModePlayerManager.getUsedTime(outsideRunMode);
        // Zero or negative times are clamped to 1, which still divides down to 0 seconds; for
        // example 65000 ms becomes 65 seconds passed to formatDuration.
        if (sec < 1) sec = 1L;
        String result = DateUtils2.formatDuration(KGCommonApplication.getContext(), sec / 1000);
        if (DebugLog.isDebug()) {
            DebugLog.print("xfeng", "player-------run:用时" + result);
        }
        getView2().getUsedTimeTextView().setText(result);
    }


    private void updateDistanceDisplay() {
        if (getView2() == null) return;
        String distanceResult;
        double distance = RunModePlayerManager.getDistance();
        // subtract half of the last shown digit so "%.2f" truncates instead of rounding up
        if (distance > 0.005) {
            // For example 1.239 becomes 1.234 and prints as "1.23"; the guard keeps small values
            // from going below zero, since 0.003 would otherwise print as "-0.00".
            distanceResult = String.format(Locale.US, "%.2f", distance - 0.005);
        } else {
            distanceResult = String.format(Locale.US, "%.2f", distance);
        }
        getView2().getDistanceTextView().setText(distanceResult);
        getView2().getStepFrequencyTextView().setText(String.valueOf(RunModePlayerManager.getStepFrequency(true)));
        getView2().getPeiSuTextView().setText(RunModePlayerManager.getPace(true));
        DebugLog.isDebug();
    }

    /**
     * Called for event code 4: registers the play-state receiver, then starts a fresh run through
     * the non-resume branch of updateRunState and hides the where-to view.
     */
    private void startRun() {
        registerReceiver();
        updateRunState(false);
        if (getView2() != null) {
            getView2().setWhereVisible(View.GONE);
        }
    }

    /**
     * With resume true it restarts the paused runner service and clears both pause flags; with
     * false it begins a new run, starting playback only when the play type is 0 and the queue is
     * not empty, recording the current track and starting the runner service. Both paths then log
     * a start trace, post control event 13 with true, and, if the service reports run mode,
     * restart both timers and report status 1.
     */
    public void updateRunState(boolean resume) {
        if (resume) {
            PlaybackServiceUtil.pauseRunnerRadioService(true);
            RunModePlayerManager.setRunPaused(false);
            PlaybackServiceUtil.setPauseRun(false);
            if (getView2() != null) {
                getView2().setWhereVisible(View.GONE);
            }
        } else {
            if (AudioEffectPreferences.getInstance().getRunModePlayType() == 0 && PlaybackServiceUtil.getQueueSize() > 0) {
                PlaybackServiceUtil.play();
            }
            RunModePlayerManager.setCurrentMusic(PlaybackServiceUtil.getCurKGMusicWrapper());
            PlaybackServiceUtil.startRunnerRadioService(false, 275);
            if (AudioEffectPreferences.getInstance().isOutsideRunMode()) {
                PlaybackServiceUtil.startRun();
            }
            // Unlike the other view calls in this method this one has no null check, so the
            // non-resume path expects an attached view.
            getView2().setBtnVisible(true);
        }
        BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.RUN_MODE_START));
        EventBus.getDefault().post(new RunControlEvent((short) 13, Boolean.valueOf(true)));
        if (DebugLog.isDebug()) {
            DebugLog.print("xfeng", "播放页跑步数据开始回调");
        }
        if (PlaybackServiceUtil.isRuningMode()) {
            startGpsTimer();
            startRefreshTimer();
            saveRunResult(1);
        }
    }


    private Subscription resultSubscription;

    /**
     * The mapped value is ignored and the captured status is sent; the request runs on an IO
     * thread and its result is dropped because subscribe has no action.
     */
    private void saveRunResult(final int status) {
        resultSubscription = Observable.just(Integer.valueOf(status)).subscribeOn(Schedulers.io())
                .map(new Func1<Integer, RunNumberProtocol.RunNumberResult>() {
                    @Override
                    public RunNumberProtocol.RunNumberResult call(Integer v) {
                        return new RunNumberProtocol().requestRunNumber(status);
                    }
                }).subscribe();
    }


    /**
     * Puts every run field back to its zero text and the GPS layout to its default level; used
     * when run mode has ended or event code 14 arrives.
     */
    private void resetDisplay() {
        if (getView2() == null) return;
        getView2().getDistanceTextView().setText("0.00");
        getView2().getUsedTimeTextView().setText("00:00");
        getView2().getPeiSuTextView().setText("00’00”");
        getView2().getGpsLayout().setGpsSignal(RunnerGpsState.DEFAULT_LEVEL, 1);
        getView2().getStepFrequencyTextView().setText("0");
    }


    /**
     * Ticks first after 100 ms and then every 1000 ms on the main thread; outsideRunMode is read
     * once here, so a later change is only seen after the timer is restarted.
     */
    private void startGpsTimer() {
        if (getView2() == null) return;
        gpsRefreshing = false;
        final boolean outsideRunMode = AudioEffectPreferences.getInstance().isOutsideRunMode();
        // Unsubscribing the old ticker first keeps at most one GPS timer alive per presenter.
        if (gpsSubscription != null && !gpsSubscription.isUnsubscribed()) {
            gpsSubscription.unsubscribe();
        }
        gpsSubscription = Observable.interval(100L, 1000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // The flag skips a tick while the previous one has not finished.
                        if (!gpsRefreshing) {
                            gpsRefreshing = true;
                            if (!PlaybackServiceUtil.isRuningMode()) {
                                // When run mode has ended, the display is reset and the method
                                // returns without clearing gpsRefreshing, so later ticks of this
                                // subscription do nothing until startGpsTimer runs again and
                                // clears the flag.
                                resetDisplay();
                                getView2().setBtnVisible(false);
                                return;
                            }

                            if (!RunModePlayerManager.isRunPaused()) {
                                updateUsedTime(true);
                            }
                            // GPS signal is shown only for outside runs; other runs hide the GPS
                            // layout.
                            if (outsideRunMode) {
                                getView2().getGpsLayout().setVisibility(View.VISIBLE);
                                getView2().getGpsLayout().setGpsSignal(RunModePlayerManager.getGpsState(), 1);
                            } else {
                                getView2().getGpsLayout().setVisibility(View.GONE);
                            }
                            gpsRefreshing = false;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are reported to CrashReporter under a fixed tag and printed;
                        // after an error the interval stops emitting.
                        CrashReporter.report(throwable, "RunModeFirstSubscription", true);
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Both guard flags are only read and written on the main thread, where the timers deliver
     * their ticks.
     */
    private boolean gpsRefreshing;
    private boolean refreshing;


    /**
     * Same pattern as startGpsTimer with a 6000 ms period, refreshing distance, step frequency and
     * pace; when run mode ends it resets the display and leaves refreshing set to true, so this
     * subscription goes idle.
     */
    private void startRefreshTimer() {
        if (getView2() == null) return;
        refreshing = false;
        DebugLog.print("xfeng", "player-------run:开始刷新数据");
        if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
            refreshSubscription.unsubscribe();
        }
        refreshSubscription = Observable.interval(100L, 6000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (!refreshing) {
                            refreshing = true;
                            if (!PlaybackServiceUtil.isRuningMode()) {
                                resetDisplay();
                                getView2().setBtnVisible(false);
                                return;
                            }
                            if (!RunModePlayerManager.isRunPaused()) {
                                updateDistanceDisplay();
                            }
                            refreshing = false;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    private Subscription refreshSubscription;
    private Subscription gpsSubscription;


    /**
     * Shared by onHide, the stop dialog and event code 12; besides cancelling both timers it turns
     * the music icon off.
     */
    private void stopRefreshTimers() {
        if (DebugLog.isDebug()) {
            DebugLog.print("xfeng", "player------stop刷新跑步数据");
        }
        if (gpsSubscription != null && !gpsSubscription.isUnsubscribed()) {
            gpsSubscription.unsubscribe();
        }
        if (refreshSubscription != null && !refreshSubscription.isUnsubscribed()) {
            refreshSubscription.unsubscribe();
        }
        if (getView2() != null) {
            getView2().updateMusicIcon(false);
        }
    }


    /**
     * Called for event code 7; either path clears the paused state in RunModePlayerManager and
     * restarts the runner service, but only the paused branch goes through updateRunState and so
     * restarts the timers.
     */
    private void handleResume() {
        BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.RUN_MODE_RESUME));
        if (paused) {
            paused = false;
            if (getView2() != null) {
                getView2().setWhereVisible(View.GONE);
            }
            updateRunState(true);
        } else {
            PlaybackServiceUtil.pauseRunnerRadioService(true);
            RunModePlayerManager.setRunPaused(false);
            if (AudioEffectPreferences.getInstance().isOutsideRunMode()) {
                PlaybackServiceUtil.setPauseRun(false);
            }
        }
    }


    public void showStopDialog() {
        if (getView2() == null) return;
        MessageDialog dialog = buildStopDialog();
        dialog.show();
    }

    /**
     * Builds a two-button dialog whose message depends on distance: above 0.1 a plain confirmation
     * is shown, otherwise a message saying the record will not be saved.
     */
    private MessageDialog buildStopDialog() {
        final MessageDialog dialog = new MessageDialog(getView2().getContext());
        final double distance = RunModePlayerManager.getDistance();
        dialog.setButtonMode(2);
        dialog.setMessage(distance > 0.1 ? "是否结束本次跑步？" : "距离<100米，记录将不保存，是否结束当次跑步？");
        dialog.setTitleVisible(false);
        dialog.setPositiveHint("结束跑步");
        dialog.setNegativeHint("继续跑步");
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                stopRefreshTimers();
                saveRunResult(2);
                // The average BPM is read before the run and the runner service are stopped, and
                // it is passed to the result screen.
                final int speed = PlaybackServiceUtil.getAllAverageBpm();
                PlaybackServiceUtil.stopRun();
                PlaybackServiceUtil.stopRunnerRadioService();
                PlaybackServiceUtil.pause(47);
                // Posting code 13 with false follows the start path, which posts it with true.
                EventBus.getDefault().post(new RunControlEvent((short) 13, Boolean.valueOf(false)));


                EasyTraceTask task = new EasyTraceTask(getView2().getContext(), EasyTraceEvent.RUN_MODE_STOP);
                String runType = AudioEffectPreferences.getInstance().isOutsideRunMode() ? "2" : "1";
                task.setIvar1(runType);
                // The trace carries the run type (2 for outside, 1 otherwise), the number of track
                // points and the raw distance.
                task.setSvar1(String.valueOf(RunModePlayerManager.getTrackPoints().length));
                task.setSvar2(String.valueOf(distance));
                BackgroundServiceUtil.trace(task);

                PlaybackServiceUtil.pause();

                DelegateFragment delegate = PlayerSettings.getFragment();

                if (delegate instanceof PlayerFragment) {
                    Bundle bundle = new Bundle();
                    bundle.putString("run_result_duration", getView2().getUsedTimeTextView().getText().toString());
                    // The distance uses the same half-digit subtraction as updateDistanceDisplay
                    // so the result screen matches the panel, and the duration is copied from the
                    // time view.
                    bundle.putString("run_result_distance", String.format(Locale.US, "%.2f", distance - 0.005 > 0 ? distance - 0.005 : distance));
                    bundle.putInt("run_result_bpm", speed);
                    bundle.putString("run_result_speed", RunModePlayerManager.getSpeed(true));
                    bundle.putString("run_record_from", "run_record_from_result");
                    Intent intent = new Intent(getView2().getContext(), RunResultActivity2.class);
                    intent.putExtras(bundle);
                    ((PlayerFragment) delegate).startAndFinish(intent);
                }

                // Code 8 is handled in onEventMainThread by unregisterReceiver.
                EventBus.getDefault().post(new RunControlEvent((short) 8));
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });
        return dialog;
    }


    /**
     * Registers playStateReceiver through BroadcastHelper for the single play-state action;
     * startRun and onShow call this.
     */
    public void registerReceiver() {
        if (DebugLog.DEBUG) DebugLog.trace("PlayerRunPresenter", "registerReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.playstatechanged");
        BroadcastHelper.registerReceiver(playStateReceiver, filter);
    }

    public void unregisterReceiver() {
        if (DebugLog.DEBUG) DebugLog.trace("PlayerRunPresenter", "unRegisterReceiver");
        BroadcastHelper.unregisterReceiver(playStateReceiver);
    }


    /**
     * Runs on the main thread and ignores every event while no view is attached; codes without a
     * case are dropped.
     */
    public void onEventMainThread(RunControlEvent event) {
        if (getView2() == null) return;
        switch (event.getWhat()) {
            case 4:
                startRun();
                break;
            case 5:
                BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.RUN_MODE_PAUSE));
                pauseRun();
                if (DebugLog.DEBUG) DebugLog.log("zhpu_run", "pause run");
                break;
            case 6:
                showStopDialog();
                if (DebugLog.DEBUG) DebugLog.log("zhpu_run", "stop run");
                break;
            case 7:
                handleResume();
                break;
            case 8:
                unregisterReceiver();
                break;
            case 9:
                getView2().refreshMusicButton();
                break;
            case 10:
                getView2().setVisibility(View.VISIBLE);
                loadRunData();
                break;
            case 11:
                getView2().setVisibility(View.GONE);
                break;
            case 12:
                stopRefreshTimers();
                // Code 12 performs the stop steps without the dialog: timers stop, status 2 is
                // reported and code 13 is posted with false, but playback and the runner service
                // are left alone.
                saveRunResult(2);
                EventBus.getDefault().post(new RunControlEvent((short) 13, Boolean.valueOf(false)));
                break;
            case 14:
                resetDisplay();
                getView2().setBtnVisible(false);
                getView2().setWhereVisible(View.VISIBLE);
                break;
            case 1:
                // toggleSetting returns the new state, which picks the on or off voice-tips string
                // for the toast.
                boolean isValid = getView2().toggleSetting();
                String msgText = getView2().getResources().getString(isValid ? com.zaltatro.common.R.string.kg_runmode_voice_tips_on : com.zaltatro.common.R.string.kg_runmode_voice_tips_off);
                ToastUtils.show(getView2().getContext(), msgText);
                break;
        }
    }

    /**
     * Code 1 sets the container's default message from the first argument, which is cast to
     * String.
     */
    public void onEventMainThread(RunEvent event) {
        if (getView2() == null) return;
        switch (event.getWhat()) {
            case 1:
                getView2().getBottomRunModeViewContainer().setDefaultMsg((String) event.getArgument(0));
                break;
        }
    }


    /**
     * Event type whose what code and arguments are passed unchanged to BaseEventBusEvent; this
     * presenter reads only code 1.
     */
    public static class RunEvent extends BaseEventBusEvent {
        public RunEvent(short what, Object... arguments) {
            super(what, arguments);
        }
    }

}

/*
 * Connects a floating recognition ball and its main result panel to a BackgroundRecognizer. The
 * two views report user actions through FloatActionListener, and the recognizer reports outcomes
 * through RecognizeViewListener and RecognizeStateListener, all implemented here. A ball tap runs
 * network checks, pauses playback, starts recording and puts the ball in its recognizing state. An
 * outcome hides the ball and sends either the songs or a no-result state to the main panel. The
 * close, dismiss and reset callbacks call stopRecognize first, so the recognizer stops and the
 * ball leaves its recognizing state before views are hidden, removed or reset.
 */
package com.zaltatro.android.app.deskwidget.floatball;

import android.content.Context;
import android.os.Handler;

import com.zaltatro.android.app.ActivityForegroundTracker;
import com.zaltatro.android.app.deskwidget.widget.BackgroundRecognizer;
import com.zaltatro.android.app.deskwidget.widget.RecognizeStateListener;
import com.zaltatro.android.app.deskwidget.widget.RecognizeViewListener;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musichunter.fp2013.fingerprint.RecognizeResult;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class FloatBallPresenter implements FloatActionListener, RecognizeViewListener, RecognizeStateListener {
    private Context context;
    private FloatBallView ballView;
    private FloatMainView mainView;
    private BackgroundRecognizer recognizer;
    /**
     * new Handler() binds to the Looper of the constructing thread, so the presenter must be
     * created on a thread that has one; the delayed guide task runs there.
     */
    private Handler handler = new Handler();
    /**
     * Stamped in startRecognize and later handed to mainView.showRecognizeResult next to the
     * recognizer's elapsed seconds; it stays 0 until the first start.
     */
    private long startTime;

    /**
     * Registers this presenter as the action listener of both views and, through setRecognizer, as
     * both listeners of a new recognizer, so every callback comes back here.
     */
    public FloatBallPresenter(Context context) {
        this.context = context;
        ballView = new FloatBallView(context);
        ballView.setIActionListener(this);
        mainView = new FloatMainView(context);
        mainView.setIActionListener(this);
        setRecognizer(new BackgroundRecognizer(context));
    }

    /**
     * 显示听歌球和结果弹窗控件
     */
    public void showFloatViews() {
        // A set flag makes this one-shot: it is cleared at once and a toast is shown. Instead of
        // the ball, the main panel opens with its guide after 1000 ms.
        if (UserPrefs.isKey184Enabled()) {
            UserPrefs.setKey184Enabled(false);
            ToastUtils.showText(context, "请打开视频APP进行识曲");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again after the delay, because the app may have reached the
                    // foreground or the panel may have opened in the meantime.
                    if (mainView != null && !mainView.isShowing() &&
                            !ActivityForegroundTracker.getInstance().isInForeground()) {
                        mainView.show();
                        // post defers showGuide to a later pass of the view's message queue, after
                        // show() has returned.
                        mainView.post(new Runnable() {
                            @Override
                            public void run() {
                                mainView.showGuide();
                            }
                        });
                    }
                }
            }, 1000);
        } else {
            // The ball appears only when it is hidden, the app is not in the foreground and the
            // main panel is not open; otherwise nothing happens.
            if (!ballView.isShowing() && !ActivityForegroundTracker.getInstance().isInForeground() && !(mainView != null && mainView.isShowing())) {
                ballView.show();
            }
        }
    }

    /**
     * 隐藏听歌球和结果弹窗控件
     */
    public void hideFloatViews() {
        if (ballView.isShowing()) {
            ballView.hide();
        }
        if (mainView != null && mainView.isShowing()) {
            mainView.hide();
        }
    }

    public void startRecognize() {
        // Both network checks run before the recognizer is touched; either failure shows a toast
        // and recording does not start.
        if (!DisplayUtils.isNetworkAvailable(context)) {
            ToastUtils.showRes(context, R.string.c2a);
            return;
        }
        if (!UserPrefs.isNetworkReady()) {
            ToastUtils.showText(context, "当前非WiFi网络，继续使用需关闭仅WiFi联网功能");
            return;
        }

        if (recognizer != null) {
            // Taps during a running recognition are ignored rather than restarting it.
            if (recognizer.isRecognizing()) {
                return;
            }

            PlaybackServiceUtil.pause();

            startTime = System.currentTimeMillis();
            recognizer.startRecognize();
            // The ball stays in its recognizing state until onRecognizeStop or stopRecognize
            // clears it.
            ballView.setRecognizing(true);
        }
    }

    /**
     * The argument is dereferenced at once, so it must not be null; this presenter becomes both
     * its view listener and its state listener.
     */
    public void setRecognizer(BackgroundRecognizer recognizer) {
        this.recognizer = recognizer;
        this.recognizer.setListener(this);
        this.recognizer.setStateListener(this);
    }

    /**
     * The ball is hidden in either case. A null result, or a null or empty link anywhere in
     * result, songs result and songs list, leads to the no-result panel. Otherwise the ids, noise
     * level, startTime, elapsed seconds, page path and capture path go to the main view.
     */
    @Override
    public void onRecognizeResult(boolean isSuccess, RecognizeResult result, long[] songIds, String filePath, int noiseLevel, int bgStatus, double time, String pagePath) {
        if (ballView != null && ballView.isShowing()) {
            ballView.hide();
        }
        if (result == null || result.getSongsResult() == null || result.getSongsResult().getSongs() == null
                || result.getSongsResult().getSongs().isEmpty()) {
            if (mainView != null) {
                mainView.showNoResult(true);
            }
            return;
        }

        if (mainView != null) {
            mainView.showRecognizeResult(result, songIds, noiseLevel, startTime, time, pagePath, filePath);
        }
    }

    /**
     * Fired by the recognizer on error, timeout, failure or an empty match, unless the user
     * stopped it. The ball leaves its recognizing state and hides, and the panel shows no result.
     */
    @Override
    public void onRecognizeHide() {
        if (ballView != null) {
            ballView.setRecognizing(false);
            if (ballView.isShowing()) {
                ballView.hide();
            }
        }
        if (mainView != null) {
            mainView.showNoResult(true);
        }
    }

    @Override
    public void onRecordPermissionDenied() {
        ToastUtils.showText(context, "无录音权限，请打开权限后重试");
    }

    /**
     * Reached from the recognizer's error, timeout, fail, abort and result paths, whether or not
     * the user stopped it.
     */
    @Override
    public void onRecognizeStop() {
        ballView.setRecognizing(false);
    }

    /**
     * Shared by panel close, ball close, dismiss and reset; recognizer must be non-null here.
     * Marking the recognizer stopped keeps its later callbacks from calling onRecognizeHide or
     * onRecordPermissionDenied on this presenter.
     */
    public void stopRecognize() {
        recognizer.stopRecognize();
        ballView.setRecognizing(false);
    }

    @Override
    public void showMainView() {
        if (mainView != null && !mainView.isShowing()) {
            mainView.show();
        }
    }

    @Override
    public void showBallIfIdle() {
        // The ball comes back only if it is hidden and UserPrefs.isKey40Enabled() is false.
        if (ballView != null && !ballView.isShowing() && !UserPrefs.isKey40Enabled()) {
            ballView.show();
        }
    }

    @Override
    public void onBallClick() {
        startRecognize();
    }

    @Override
    public void onMainClose() {
        stopRecognize();
    }

    /**
     * Unlike hideFloatViews, this removes the main view instead of hiding it, and it saves the
     * closed state before reporting the switch event.
     */
    @Override
    public void onCloseFloatBall() {
        stopRecognize();
        if (ballView != null) {
            ballView.hide();
        }
        if (mainView != null) {
            mainView.remove();
        }
        // save state -- closed
        AudioEffectPreferences.getInstance().setIdentifyBallOpen(false);
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.FLOAT_BALL_SWITCH).setSvar1("关闭").setSvar2("桌面"));
    }

    /**
     * Mode values go only to the main view; onRecognizeProgress sends its value to both views
     * through the same applyState.
     */
    @Override
    public void onModeChange(int mode) {
        if (mainView != null) {
            mainView.applyState(mode);
        }
    }

    /**
     * Stops any recognition first, then hides whichever views are showing through
     * closeResultPanel.
     */
    @Override
    public void onDismiss() {
        stopRecognize();
        closeResultPanel();
    }

    @Override
    public void reportRecognizeError() {
        if (recognizer != null) {
            recognizer.reportRecognizeFail();
        }
    }

    @Override
    public String getPagePath() {
        // Returns the engine's unique id, which is not a path, or an empty string when no
        // recognizer is set.
        return recognizer != null ? recognizer.getRecognizeInfo() : "";
    }

    public void pauseMainView() {
        if (mainView != null) {
            mainView.pause();
        }
    }

    public void resumeFloatViews() {
        if (ballView != null) {
            ballView.resume();
        }
        if (mainView != null) {
            mainView.resume();
        }
    }

    /**
     * Recognition is stopped first, which clears the ball's recognizing state and silences the
     * hide callbacks; then both views reset.
     */
    public void resetFloatViews() {
        stopRecognize();

        if (ballView != null) {
            ballView.reset();
        }
        if (mainView != null) {
            mainView.reset();
        }

    }

    /**
     * Not part of any listener interface here; the same progress value drives both views.
     */
    public void onRecognizeProgress(int progress) {
        if (ballView != null) {
            ballView.applyState(progress);
        }

        if (mainView != null) {
            mainView.applyState(progress);
        }
    }

    /**
     * Hides the ball and sends one song to the main view; the sixth showSongResult argument is
     * always false from here.
     */
    public void onSongRecognized(KGSong song, long[] songIds, long time, boolean sameSong,
                                 double longitude, String filePath, String pagePath) {
        if (ballView != null && ballView.isShowing()) {
            ballView.hide();
        }

        if (mainView != null) {
            mainView.showSongResult(song, songIds, time, longitude, sameSong, false, filePath, pagePath);
        }

    }

    /**
     * Both panel methods hide the ball first. showResultPanel then opens the panel, and
     * closeResultPanel hides it only if it is showing.
     */
    public void showResultPanel() {
        if (ballView != null && ballView.isShowing()) {
            ballView.hide();
        }
        if (mainView != null) {
            mainView.showResultPanel();
        }
    }

    public void closeResultPanel() {
        if (ballView != null && ballView.isShowing()) {
            ballView.hide();
        }
        if (mainView != null && mainView.isShowing()) {
            mainView.hide();
        }
    }
}

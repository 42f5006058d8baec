/*
 * Runs one voice-command session. startRecognize pauses music, optionally starts a local
 * VoiceRecognizer whose audio chunks are forwarded to DingDangManager, and hands DingDangManager a
 * result listener. That listener receives the outcome: partial and final text is shown on the
 * view, a parsed command is spoken through TTS and executed against the activity, and failures are
 * spoken and reported to statistics. Recording errors, cancellation and final results all release
 * the recognizer and notify the VoiceHelperCallback. Text, volume and recording-error updates are
 * posted to the UI thread of the weakly held activity, and music that was playing before the
 * session resumes when TTS played with the playback listener ends.
 */
package com.zaltatro.android.voicehelper;

import android.app.Activity;
import android.text.TextUtils;

import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.voicehelper.api.model.VoiceMeta;
import com.zaltatro.android.voicehelper.dingdang.DingDangManager;
import com.zaltatro.android.voicehelper.dingdang.model.DDVoiceMeta;
import com.zaltatro.android.voicehelper.recognizer.VoiceRecognizer;
import com.zaltatro.android.voicehelper.stats.VoiceHelperLogger;
import com.zaltatro.android.voicehelper.view.VoiceHelperView;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.permission.PermissionActivity;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.VoiceTraceTask;

import java.lang.ref.WeakReference;

public class VoiceHelperPresenter implements VoiceRecognizer.RecognizeListener {

    /**
     * Held weakly so the presenter does not keep a closed activity alive; it is checked for null
     * before work is posted to it.
     */
    private WeakReference<AbsBaseActivity> activityRef;
    private VoiceHelperView view;
    private VoiceRecognizer recognizer;
    /**
     * Stays null if init receives no metadata, and is passed unchanged to DingDangManager.start.
     */
    private DDVoiceMeta voiceMeta;
    private boolean resumePlayback;
    private int recognizeMode;
    private VoiceHelperCallback callback;
    private boolean isFromDialog;
    /**
     * Guards the creation and release of the recognizer, which can be triggered from the
     * recognizer's own callbacks as well as from the caller.
     */
    private final Object lock = new Object();

    public VoiceHelperPresenter(AbsBaseActivity activity, VoiceMeta voiceMeta,
            int recognizeMode, boolean resumePlayback, VoiceHelperCallback callback) {
        init(activity, voiceMeta, recognizeMode, resumePlayback, callback);
    }
    
    /**
     * Can be called again to point the presenter at a new session. It copies compress, channel and
     * sample rate into a fresh DDVoiceMeta, upper-casing the sample rate so "16k" becomes "16K"; a
     * null voiceMeta keeps the previous copy.
     */
    public void init(AbsBaseActivity activity, VoiceMeta voiceMeta, int recognizeMode,
            boolean resumePlayback, VoiceHelperCallback callback) {
        if (voiceMeta != null) {
            this.voiceMeta = new DDVoiceMeta();
            this.voiceMeta.setCompress(voiceMeta.getCompress());
            this.voiceMeta.setChannel(voiceMeta.getChannel());
            this.voiceMeta.setSampleRate(voiceMeta.getSampleRate().toUpperCase());
        }
        this.recognizeMode = recognizeMode;
        this.resumePlayback = resumePlayback;
        this.callback = callback;
        activityRef = new WeakReference<AbsBaseActivity>(activity);
    }

    public void setView(VoiceHelperView view, boolean isFromDialog) {
        if(this.view != null){
            this.view = null;
        }
        // isFromDialog is read later, when recognition statistics are reported.
        this.isFromDialog = isFromDialog;
        this.view = view;
    }
    
    /**
     * Music is paused first so pauseMusic records what was playing before anything else runs. Any
     * earlier recognizer is then released so that only one records at a time.
     */
    public void startRecognize() {
        if (DebugLog.enabled) {
            DebugLog.log("voice helper", "startRecognize mRecognizeState");
        }
        VoiceHelperLogger.getInstance().log("VoiceHelperPresenter.startRecognize");
        pauseMusic();
        releaseRecognizer();
        // 模式 0 时由本地录音器采集音频
        if (recognizeMode == 0) {
            startRecognizer();
        }
        DingDangManager.getInstance().start(voiceMeta, resumePlayback, resultListener);
    }
    
    /**
     * Runs under the lock so that releaseRecognizer cannot see a half-started recognizer. The
     * presenter is its listener, so audio, volume and errors come back to this class.
     */
    private void startRecognizer() {
        synchronized (lock) {
            recognizer = new VoiceRecognizer();
            recognizer.setListener(this);
            recognizer.start();
            recognizer.startRecording();
        }
    }

    /**
     * All three error variants lead to the same recording-failure handling.
     */
    @Override
    public void onError(String error) {
        onRecordError();
    }

    @Override
    public void onError(int errorCode, String errorInfo) {
        onRecordError();
    }

    @Override
    public void onError2(String error) {
        onRecordError();
    }

    /**
     * Releases the recorder, notifies the callback and stops DingDangManager. It then shows the
     * error on the view and, on the UI thread, a dialog whose positive button opens the permission
     * settings.
     */
    public void onRecordError() {
        if (DebugLog.enabled) {
            DebugLog.log("voice helper", "onRecordError");
        }
        releaseRecognizer();
        // The callback is read into a local once, so a concurrent init that replaces it cannot
        // change it between the null check and the call.
        VoiceHelperCallback callback = this.callback;
        final VoiceHelperCallback finalCallback = callback;
        if (finalCallback != null) {
            finalCallback.onRecordFailed();
        }
        DingDangManager.getInstance().stop();
        if (view != null && activityRef.get() != null) {
            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.showRecordError();
                    }
                    //录音失败，弹框提示去设置中开启录音权限
                    final Activity activity = activityRef.get();
                    MessageDialog picDialog = new MessageDialog(activity);
                    picDialog.setCancelable(true);
                    picDialog.setMessage("录音失败,请允许悦声播放器获得手机录音权限再操作");
                    picDialog.setTitleVisible(false);
                    picDialog.setPositiveHint("");
                    picDialog.setButtonMode(2);
                    picDialog.setNegativeHint("");
                    picDialog.setOnDialogClickListener(new DialogClickListener() {
                        @Override
                        public void onPositiveClick() {
                            PermissionActivity.permissionSetting(activity, null);
                        }

                        @Override
                        public void onNegativeClick() {
                        }

                        @Override
                        public void onOptionClick(DialogOption dialogOption) {
                        }
                    });
                    picDialog.show();
                }
            });
        }
    }
    
    /**
     * Each chunk from the local recorder is forwarded unchanged.
     */
    @Override
    public void onAudioData(byte[] data, int len) {
        sendAudio(data, len);
    }
    
    public void sendAudio(byte[] data, int len) {
        DingDangManager.getInstance().sendAudio(data, len);
    }

    @Override
    public void onVolumeChanged(final int volume) {
        if (view != null && activityRef.get() != null) {
            activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        view.setVolume(volume);
                    }
                }
            });
        }
    }

    /**
     * Only ends input to DingDangManager. The local recognizer is released later, by a final
     * result, an unrecognized result, a recording error or cancelRecognize.
     */
    public void stopRecognize() {
        DingDangManager.getInstance().finish();
    }
    
    /**
     * Records in two UserPrefs flags whether each player was playing, then pauses both, so that
     * resumeMusic restarts only what was playing.
     */
    private void pauseMusic() {
        UserPrefs.setKey10105Enabled(PlaybackServiceUtil.isPlaying());
        UserPrefs.setKey10107Enabled(KGFmPlaybackServiceUtil.isKGFmPlaying());
        PlaybackServiceUtil.pause(12);
        KGFmPlaybackServiceUtil.pauseKGFm();
    }
    
    /**
     * At most one player is restarted, and the main player takes precedence: if its flag is set
     * the FM branch is not reached, even when the main player is already playing.
     */
    private void resumeMusic() {
        if (UserPrefs.isKey10105Enabled() && !PlaybackServiceUtil.isPlaying()) {
            PlaybackServiceUtil.play();
        } else if (UserPrefs.isKey10107Enabled() && !KGFmPlaybackServiceUtil.isKGFmPlaying()) {
            KGFmPlaybackServiceUtil.playKGFm();
        }
    }
    
    private void playTts(String text, PlaybackListener listener) {
        DingDangManager.getInstance().playTts(text, listener);
    }
    
    /**
     * The unlocked check skips locking in the common case, and the check is repeated inside
     * because another thread may release the recognizer in between.
     */
    private void releaseRecognizer() {
        if (recognizer != null) {
            synchronized (lock) {
                if (recognizer != null) {
                    recognizer.release();
                    recognizer = null;
                }
            }
        }
    }

    /**
     * Also marks the view finished and drops it, so later callbacks skip view updates until
     * setView is called again.
     */
    public void cancelRecognize() {
        releaseRecognizer();
        VoiceHelperCallback callback = this.callback;
        final VoiceHelperCallback finalCallback = callback;
        if (finalCallback != null) {
            finalCallback.onFinished();
        }
        DingDangManager.getInstance().stop();
        if (view != null) {
            view.setFinished(true);
            view = null;
        }
    }

    /**
     * Music resumes whether TTS completes or is stopped.
     */
    private PlaybackListener playbackListener = new PlaybackListener() {
        @Override
        public void onPlaybackCompleted() {
            resumeMusic();
        }
        
        @Override
        public void onPlaybackStopped() {
            resumeMusic();
        }
    };

    private ResultListener resultListener = new ResultListener() {
        @Override
        public void onCancelled() {}

        // Text is shown for both partial and final results, but only a finished result releases
        // the recorder, notifies the callback and reports the recognized text.
        @Override
        public void onResult(final String text, final boolean finished) {
            if (activityRef.get() != null && view != null) {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.showText(text, finished);
                        }
                    }
                });
            }
            if(finished) {
                releaseRecognizer();
                VoiceHelperCallback callback = VoiceHelperPresenter.this.callback;
                final VoiceHelperCallback finalCallback = callback;
                if (finalCallback != null) {
                    finalCallback.onFinished();
                }
                StatisticsReporter.report(new VoiceTraceTask(EasyTraceEvent.VOICE_RECOGNIZED)
                        .setSource(isFromDialog ? "" : "")
                        .setSvar1(VoiceDialogManager.getInstance().getModeName())
                        .setSvar2(text));   
            }
        }

        // Updates the view directly on the calling thread, then speaks a fixed prompt; music
        // resumes after it through the playback listener.
        @Override
        public void onUnrecognized() {
            if (view != null) {
                view.setFinished(true);
            }
            playTts("我听不清你在说什么", playbackListener);
            releaseRecognizer();
            VoiceHelperCallback callback = VoiceHelperPresenter.this.callback;
            final VoiceHelperCallback finalCallback = callback;
            if (finalCallback != null) {
                finalCallback.onFinished();
            }
        }

        @Override
        public void onSuccess(VoiceRecognizeResult res) {
            // A result without an action is handled as a cancellation.
            if (res == null || res.getAction() == null) {
                cancelRecognize();
                return;
            }
            
            // When the FM player is current, its resume flag is cleared so resumeMusic will not
            // restart FM after the command runs.
            if (KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer()) {
                UserPrefs.setKey10107Enabled(false);
            }
            // A pause command is spoken without the playback listener, so the music it just paused
            // is not resumed when the speech ends.
            if (res.isPauseCommand()) {
                playTts(res.getActionText(), null);
            } else {
                playTts(res.getActionText(), playbackListener);
            }

            if (activityRef.get() != null) {
                res.getAction().execute(activityRef.get());
            }
            
            // Only actions with a non-empty intent are reported.
            if(!TextUtils.isEmpty(res.getAction().getIntent())) {
                StatisticsReporter.report(new VoiceTraceTask(EasyTraceEvent.VOICE_ACTION_INTENT)
                .setSource(isFromDialog ? "" : "")
                .setSvar1(VoiceDialogManager.getInstance().getModeName())
                .setSvar2(res.getAction().getIntent()));
            }
        }

        // With a nonzero error code the message is used as it stands; with code 0 it is used only
        // when non-empty. Either way a null or empty message ends up as "".
        @Override
        public void onFailure(VoiceRecognizeResult res) {
            String err = "";
            if (res.getErrorCode() != 0) {
                err = res.getErrorMessage();
            } else if (!TextUtils.isEmpty(res.getErrorMessage())) {
                err = res.getErrorMessage();
            }
            if (TextUtils.isEmpty(err)) {
                err = "";
            }
            if (view != null) {
                view.showResult(err);
            }
            playTts(err, playbackListener);
            StatisticsReporter.report(new VoiceTraceTask(EasyTraceEvent.VOICE_RECOGNIZE_FAILED)
                    .setSource(isFromDialog ? "" : "")
                    .setSvar1(VoiceDialogManager.getInstance().getModeName())
                    .setSvar2(err));
        }
    };
}

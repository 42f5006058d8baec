/*
 * Decides whether the singer's own voice is played back to them (earback) and switches that
 * playback between a hardware path and a software path. The constructor picks the first state and
 * keeps it in earbackEnabled; later calls read that flag and change it. Each start or stop posts a
 * RecordEvent on EventBus whose two booleans are the hardware path and on/off. It then drives
 * either HwAudioHelper or the recording flags in KtvServiceProxy. isHardEarbackEnabled is asked
 * again on every start and stop, so the path follows the device's current answer.
 */
package com.zaltatro.segue.lead;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.player.kugouplayer.HwAudioHelper;
import com.zaltatro.common.player.kugouplayer.KTVAudioManager;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.service.ktv.KtvServiceProxy;
import com.zaltatro.framework.service.ktv.VolumeController;
import com.zaltatro.ktv.android.common.constant.KtvIntent;
import com.zaltatro.ktv.android.record.event.RecordEvent;
import com.zaltatro.ktv.framework.common.sign.PreferenceUtil;

import de.greenrobot.event.EventBus;

public class EarbackManager {
    /**
     * Written only by the constructor, startEarback and turnOffEarback; toggleEarback and
     * disableEarback reach it through those, and applyEarbackState and restoreEarbackVolume branch
     * on it.
     */
    private boolean earbackEnabled;
    private String unsupportedModels = "Redmi Note 5,Redmi Note 5A,Redmi Note 4X,Redmi 4X,Redmi 5,Redmi Note 4";
    private KTVAudioManager audioManager;
    private Activity activity;

    public EarbackManager(Activity activity) {
        this.activity = activity;
        // The audio manager has to exist before the checks below, because isHardEarbackEnabled and
        // isSoftEarbackEnabled both read it.
        this.audioManager = new KTVAudioManager(activity);
        this.checkLowLatencyFeature();
        // The order sets priority. A Bluetooth headset without hardware earback forces off, and
        // hardware earback forces on whatever was saved. A device that fails the soft-earback
        // checks forces off. Only after these is the stored preference used, and it defaults to
        // true when nothing was saved.
        if (this.shouldUseSoftEarback()) {
            this.earbackEnabled = false;
        } else if (this.isHardEarbackEnabled()) {
            this.earbackEnabled = true;
        } else if (!this.isEarbackSupported()) {
            this.earbackEnabled = false;
        } else {
            this.earbackEnabled = PreferenceUtil.getBoolean(KtvIntent.KEY_EARBACK_ENABLED, true);
        }
    }

    public boolean shouldUseSoftEarback() {
        // Hardware earback outranks the headset: with both present this returns false and the
        // hardware path is used.
        return DisplayUtil.isBluetoothHeadsetConnected() && !this.isHardEarbackEnabled();
    }

    public boolean isHardEarbackEnabled() {
        // Any exception from the audio manager counts as no hardware earback, which sends callers
        // down the soft path.
        try {
            return this.audioManager.isEnableHardEarback();
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * One of two warning toasts may be shown first. Every branch then saves the preference as on,
     * starts earback and returns true.
     */
    public boolean toggleEarback() {
        if (this.shouldUseSoftEarback()) {
            ToastUtils.show(KGCommonApplication.getContext(), "\u84dd\u7259\u8033\u8fd4\u6548\u679c\u4e0d\u4f73\uff0c\u5efa\u8bae\u5173\u95ed\u8033\u8fd4\u5f55\u5531");
        } else if (!this.isHardEarbackEnabled() && !this.isEarbackSupported()) {
            ToastUtils.show(KGCommonApplication.getContext(), "\u7531\u4e8e\u786c\u4ef6\u9650\u5236\uff0c\u8be5\u673a\u578b\u8033\u8fd4\u6548\u679c\u4e0d\u4f73\uff0c\u5efa\u8bae\u5173\u95ed\u8033\u8fd4\u5f55\u5531");
        }
        PreferenceUtil.putBoolean(KtvIntent.KEY_EARBACK_ENABLED, true);
        this.startEarback();
        return true;
    }

    /**
     * The shared volume percent is set first. The same value then goes either to HwAudioHelper
     * when its earback is available or to KtvServiceProxy.setMixEnabled, whose second argument is
     * true only when hardware earback is off.
     */
    public void setEarbackVolume(int volume) {
        VolumeController.getInstance().setVolumePercent(volume, true);
        if (HwAudioHelper.getInstance().isSupportHuweiEarback()) {
            HwAudioHelper.getInstance().setVolumn(volume);
        } else {
            KtvServiceProxy.setMixEnabled(volume, !this.isHardEarbackEnabled());
        }
    }

    private void startHardEarback() {
        EventBus.getDefault().post(new RecordEvent(308, new Object[]{true, true}));
        if (HwAudioHelper.getInstance().isSupportHuweiEarback()) {
            HwAudioHelper.getInstance().enableKaraokeFeature(true);
            // The hardware start restores the saved earback volume, or 50 when none was stored.
            int volume = PreferenceUtil.getInt(KtvIntent.KEY_EARBACK_VOLUME, 50);
            HwAudioHelper.getInstance().setVolumn(volume);
        } else {
            KtvServiceProxy.setRecordingFlags(true, false);
        }
    }

    private void startSoftEarback() {
        EventBus.getDefault().post(new RecordEvent(308, new Object[]{false, true}));
        KtvServiceProxy.setRecordingFlags(true, true);
    }

    /**
     * Unlike turnOffEarback, this also saves the off choice, so a later constructor reads false
     * unless hardware earback forces the state on first.
     */
    public void disableEarback() {
        PreferenceUtil.putBoolean(KtvIntent.KEY_EARBACK_ENABLED, false);
        this.turnOffEarback();
    }

    public void turnOffEarback() {
        this.earbackEnabled = false;
        this.stopEarback();
    }

    /**
     * The stop path comes from the current hardware check, not from the path that was used at
     * start.
     */
    public void stopEarback() {
        if (this.isHardEarbackEnabled()) {
            this.stopHardEarback();
        } else {
            this.stopSoftEarback();
        }
    }

    private void startEarback() {
        this.earbackEnabled = true;
        if (this.isHardEarbackEnabled()) {
            this.startHardEarback();
        } else {
            this.startSoftEarback();
        }
    }

    private void stopHardEarback() {
        EventBus.getDefault().post(new RecordEvent(308, new Object[]{true, false}));
        if (HwAudioHelper.getInstance().isSupportHuweiEarback()) {
            HwAudioHelper.getInstance().enableKaraokeFeature(false);
        } else {
            KtvServiceProxy.setRecordingFlags(false, false);
        }
    }

    private void stopSoftEarback() {
        EventBus.getDefault().post(new RecordEvent(308, new Object[]{false, false}));
        KtvServiceProxy.setRecordingFlags(false, true);
    }

    public boolean getEarbackEnabled() {
        return this.earbackEnabled;
    }

    // soft earback needs a non-Huawei device on API 23+ with a 48 kHz output sample rate
    private boolean isEarbackSupported() {
        boolean supported = this.isSoftEarbackEnabled();
        if (!supported) {
            return supported;
        }
        if (KTVAudioManager.isHuaweiPhone()) {
            return false;
        }
        supported = supported && Build.VERSION.SDK_INT >= 23;
        // Below API 17 the sample rate is not read, but supported is already false there from the
        // API 23 test above.
        if (Build.VERSION.SDK_INT >= 17) {
            AudioManager audioManager = (AudioManager)KGCommonApplication.getContext().getSystemService("audio");
            // With the 48000 floor, for example 44100 fails and 48000 passes; the 0 given to
            // StringUtils.toInt also fails it.
            int sampleRate = StringUtils.toInt(audioManager.getProperty("android.media.property.OUTPUT_SAMPLE_RATE"), 0);
            supported = supported && sampleRate >= 48000;
        }
        return supported;
    }

    private boolean isSoftEarbackEnabled() {
        // The constructor always assigns a new manager, so the true branch below is reached only
        // if the field is later cleared.
        if (this.audioManager != null) {
            return this.audioManager.isEnableSoftEarback();
        }
        return true;
    }

    public void applyEarbackOn() {
        this.applyEarbackState(true);
    }

    /**
     * The branch is chosen by the stored earbackEnabled flag; startEarback sets it true again and
     * turnOffEarback sets it false.
     */
    public void applyEarbackState(boolean enableEarback) {
        if (this.getEarbackEnabled()) {
            this.startEarback();
        } else {
            this.turnOffEarback();
        }
    }

    /**
     * The record volume percent from VolumeController is sent again only while earback is on;
     * otherwise nothing is sent.
     */
    public void restoreEarbackVolume() {
        if (this.getEarbackEnabled()) {
            this.setEarbackVolume(VolumeController.getInstance().getRecordVolumePercent());
        }
    }

    public static void applySampleRate(Context context) {
        // A forced sample setting of 3 that DisplayUtil rejects for this context falls back to 1
        // for both calls and skips the recorder preset. Any other forced value is passed through
        // unchanged, and a nonzero preset is then sent to setStartPosition.
        if (KTVAudioManager.getForceUseSample() == 3 && !DisplayUtil.canUseForcedSample(context)) {
            KtvServiceProxy.setMixVolume(1);
            KTVAudioManager.setCurrentUseSample(1);
            return;
        }
        KtvServiceProxy.setMixVolume(KTVAudioManager.getForceUseSample());
        KTVAudioManager.setCurrentUseSample(KTVAudioManager.getForceUseSample());
        if (KTVAudioManager.getRecorderPreset() != 0) {
            KtvServiceProxy.setStartPosition(KTVAudioManager.getRecorderPreset());
        }
    }

    public void checkLowLatencyFeature() {
        // Start position 1 is set only when HwAudioHelper earback is available and the platform
        // reports the low-latency audio feature; the constructor runs this before it picks the
        // first state.
        if (HwAudioHelper.getInstance().isSupportHuweiEarback() && this.activity.getPackageManager().hasSystemFeature("android.hardware.audio.low_latency")) {
            KtvServiceProxy.setStartPosition(1);
        }
    }
}

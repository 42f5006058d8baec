package com.zaltatro.android.aiRead.make.state;

import com.zaltatro.android.aiRead.config.VoiceConfig;

/**
 * The choices of the AI read-aloud maker that carry over from one making to the next while the
 * app runs: the voice (its index in the voice table) and the speed and tone sliders' progress
 * (0 to 100; a new maker starts in the middle).
 */
public class MakeStateManager {

    private static final int MIDDLE_PROGRESS = 50;

    private static volatile MakeStateManager instance;

    private int voiceIndex = 0;
    private int speedProgress = MIDDLE_PROGRESS;
    private int toneProgress = MIDDLE_PROGRESS;

    public static MakeStateManager getInstance() {
        if (instance == null) {
            synchronized (MakeStateManager.class) {
                if (instance == null) {
                    instance = new MakeStateManager();
                }
            }
        }
        return instance;
    }

    public int getVoiceIndex() {
        return voiceIndex;
    }

    public void setVoiceIndex(int voiceIndex) {
        this.voiceIndex = voiceIndex;
    }

    /** The id of the voice chosen last. */
    public String getSelectedVoiceId() {
        return VoiceConfig.getVoiceId(VoiceConfig.defaultVoice, voiceIndex);
    }

    public int getSpeedProgress() {
        return speedProgress;
    }

    public void setSpeedProgress(int speedProgress) {
        this.speedProgress = speedProgress;
    }

    public int getToneProgress() {
        return toneProgress;
    }

    public void setToneProgress(int toneProgress) {
        this.toneProgress = toneProgress;
    }
}

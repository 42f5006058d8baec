package com.zaltatro.android.app.player.runmode.runresult;

/** The run result page's voice report: who is told when its playing voice starts or stops loading. */
public class RunResultVoiceController {

    /** Told on the main thread: loading true when the voice starts, false when its play ends. */
    public interface VoiceStateListener {
        void onVoiceStateChanged(boolean isLoading);
    }
}

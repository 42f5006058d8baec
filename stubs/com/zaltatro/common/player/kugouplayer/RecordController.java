package com.zaltatro.common.player.kugouplayer;

/**
 * Stand-in for the native KTV record controller of the player library (libkgplayer), which can't
 * be had: it records the microphone over an accompaniment and mixes the two. With no native
 * library in this build it never starts: start reports false, and the managers around it report
 * the failure to their listeners. RecordParam is the plain parameter set the managers fill in.
 */
public class RecordController {

    /** What to record: the accompaniment(s) to play under the voice, and where to write it. */
    public static class RecordParam {
        public String accompany;
        public String accompany2;
        public String destpath;
        public int formattype;
        public long startMs;
        public long endMs;
        public long startRecordMs;
        /** Spans [startMs, endMs] in which the voice is not recorded (the other singer's part). */
        public long[][] recordMuteIntervals;
        /** Spans [startMs, endMs] in which the second accompaniment is muted. */
        public long[][] accompany2MuteIntervals;
    }

    private int recordGain;
    private int playVolume;

    /** Starts recording as param says; false, as no native recorder is there to start. */
    public boolean start(RecordParam param) {
        return false;
    }

    public void stop() {
    }

    /** Whether the recorder holds the audio output; it never does here. */
    public boolean isPlayLocked() {
        return false;
    }

    public void setRecordGain(int gain) {
        recordGain = gain;
    }

    public void setPlayVolume(int volume) {
        playVolume = volume;
    }
}

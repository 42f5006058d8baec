package com.zaltatro.common.player.kugouplayer;

/**
 * Types of the native play controller that the player managers name: the voice-effect
 * parameters, the first-frame callback of video playback and the play parameters.
 */
public class PlayController {

    /** Parameters of the "animalese" voice effect. */
    public static class AnimaleseParam {
        public int pitch;
        public int speed;
        /** The part of the video the effect covers (ms), processed in chunks of at most maxChunkMs. */
        public int startMs;
        public int endMs;
        public int maxChunkMs;
        /** The folder of the phoneme sounds the effect is made from. */
        public String phonemesFolder;
    }

    /** Told when a video's first frame is drawn. */
    public interface OnFirstFrameRenderListener {
        void onFirstFrameRender();
    }

    /** Where and how a source is played. */
    public static class PlayParam {
        public String path;
        public long startMs;
        public long endMs;
        /** How the source is mixed with the recording (1: chorus, the user's voice over it). */
        public int mixMode;
        /** Spans [startMs, endMs] in which the recorded voice is muted. */
        public long[][] intervalsExtend;
        /** Spans [startMs, endMs] in which the second accompaniment is muted. */
        public long[][] intervalsThird;

        public PlayParam setPath(String path) {
            this.path = path;
            return this;
        }

        public PlayParam setStartMs(long startMs) {
            this.startMs = startMs;
            return this;
        }

        public PlayParam setMixMode(int mixMode) {
            this.mixMode = mixMode;
            return this;
        }

        public PlayParam setIntervalsExtend(long[][] intervals) {
            this.intervalsExtend = intervals;
            return this;
        }

        public PlayParam setIntervalsThird(long[][] intervals) {
            this.intervalsThird = intervals;
            return this;
        }
    }
}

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
    }
}

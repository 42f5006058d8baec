package com.zaltatro.android.app.lyrics_video.control;

/** The lyric video preview's playback: its listener hears how the render loop goes. */
public interface PlaybackController {

    /** Told of each frame the loop draws and of its state changes. */
    interface PlaybackListener {
        /** A frame of dataType (0 audio, 1 video) at pts of duration, both in microseconds. */
        void onDataDecoded(int dataType, long pts, long duration);

        /** The loop's state: 1 when it has paused. */
        void onDecoderStateChanged(int state);
    }
}

package com.zaltatro.android.app.lyrics_video.playback;

/** The playback of a lyric video preview whose frames a renderer draws while its audio plays. */
public interface LyricsPlaybackController {

    /** Hears the renderer: each frame it draws, and when it is ready to play. */
    interface PlaybackListener {
        /** A frame of type (0 audio, 1 video) at ptsUs, of durationUs, both in microseconds. */
        void onDataDecoded(int type, long ptsUs, long durationUs);

        /** The renderer is prepared; the video lasts videoDurationMs. */
        void onPrepared(int videoDurationMs);
    }
}

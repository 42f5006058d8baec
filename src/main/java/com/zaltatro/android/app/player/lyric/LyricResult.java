package com.zaltatro.android.app.player.lyric;

/**
 * The answer to a request for a song's lyric (LyricFetcher.fetch): sent and taken (success), or
 * failed (error); neither when the same song was asked for just before and nothing was sent.
 */
public class LyricResult {
    private boolean success;
    private boolean error;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    /** The request repeated the last one, so nothing was sent. */
    public boolean isRepeated() {
        return !success && !error;
    }
}

/*
 * Implements SvCCPlayCallback by forwarding each call to an optional delegate that setDelegate can
 * swap at any time. With no delegate, events are dropped and the boolean queries answer with fixed
 * defaults. Subclasses can override single methods and call super to keep the forwarding.
 */
package com.zaltatro.android.app.player.shortvideo.ccplayview;

public class DelegatingPlayCallback<T> implements SvCCPlayCallback<T> {
    /**
     * Null means there is no receiver. The field is protected, so subclasses can read or replace
     * it directly. Every call reads it afresh, so a change applies to the next event.
     */
    protected com.zaltatro.android.app.player.shortvideo.ccplayview.SvCCPlayCallback<T> delegate;

    public void setDelegate(SvCCPlayCallback<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onVideoSizeChanged(SvCCPlayView<T> holdView, int videoWidth, int videoHeight) {
        if (delegate != null) {
            delegate.onVideoSizeChanged(holdView, videoWidth, videoHeight);
        }
    }

    /**
     * Without a delegate the size is never overridden.
     */
    @Override
    public boolean shouldOverrideSize(SvCCPlayView<T> holdView, int videoWidth, int videoHeight) {
        if (delegate != null) {
            return delegate.shouldOverrideSize(holdView, videoWidth, videoHeight);
        }
        return false;
    }

    @Override
    public void onSizeChanged(SvCCPlayView<T> holdView, int client_width, int client_height) {
        if (delegate != null) {
            delegate.onSizeChanged(holdView, client_width, client_height);
        }
    }

    @Override
    public void onBufferUpdate(SvCCPlayView<T> holdView, int bufferPercentage) {
        if (delegate != null) {
            delegate.onBufferUpdate(holdView, bufferPercentage);
        }
    }

    @Override
    public void onProgressUpdate(SvCCPlayView<T> holdView, int position) {
        if (delegate != null) {
            delegate.onProgressUpdate(holdView, position);
        }
    }

    @Override
    public void onLoopRestart(SvCCPlayView<T> holdView) {
        if (delegate != null) {
            delegate.onLoopRestart(holdView);
        }
    }

    @Override
    public void onPrepared(SvCCPlayView<T> holdView) {
        if (delegate != null) {
            delegate.onPrepared(holdView);
        }
    }

    @Override
    public void onSegmentAdvance(SvCCPlayView<T> holdView) {
        if (delegate != null) {
            delegate.onSegmentAdvance(holdView);
        }
    }

    @Override
    public void onPlayViewReady(SvCCPlayView<T> holdView) {
        if (delegate != null) {
            delegate.onPlayViewReady(holdView);
        }
    }

    @Override
    public void onFirstFrame(SvCCPlayView<T> holdView) {
        if (delegate != null) {
            delegate.onFirstFrame(holdView);
        }
    }

    @Override
    public void onPlayError(SvCCPlayView<T> holdView) {
        if (delegate != null) {
            delegate.onPlayError(holdView);
        }
    }

    @Override
    public void onPlayRelease(SvCCPlayView<T> holdView) {
        if (delegate != null) {
            delegate.onPlayRelease(holdView);
        }
    }

    @Override
    public void onLoadingChanged(SvCCPlayView<T> holdView, boolean isLoading) {
        if (delegate != null) {
            delegate.onLoadingChanged(holdView, isLoading);
        }
    }

    @Override
    public void onSeekStart(SvCCPlayView<T> holdView) {
        if (delegate != null) {
            delegate.onSeekStart(holdView);
        }
    }

    @Override
    public void onPlayCompleted(SvCCPlayView<T> holdView) {
        if (delegate != null) {
            delegate.onPlayCompleted(holdView);
        }
    }

    @Override
    public void onPlayStart(SvCCPlayView<T> holdView) {
        if (delegate != null) {
            delegate.onPlayStart(holdView);
        }
    }

    /**
     * Without a delegate autoplay is refused. SvLoopPlayerManager depends on this, so its
     * startPlay and restartSegment do nothing until a delegate is set.
     */
    @Override
    public boolean canAutoPlay() {
        if (delegate != null) {
            return delegate.canAutoPlay();
        }
        return false;
    }

    /**
     * The position here is a long, while onProgressUpdate passes an int; both are forwarded
     * unchanged.
     */
    @Override
    public void onProgress(SvCCPlayView<T> holdView, long position) {
        if (delegate != null) {
            delegate.onProgress(holdView, position);
        }
    }

    /**
     * Unlike the other queries, this one defaults to true: with no delegate, a retry after an
     * error is allowed.
     */
    @Override
    public boolean shouldRetryOnError(SvCCPlayView<T> holdView, int what, boolean isFullScreen) {
        if (delegate != null) {
            return delegate.shouldRetryOnError(holdView, what, isFullScreen);
        }
        return true;
    }

    /**
     * The arguments go through in the same order: current view, previous view, position, play
     * type.
     */
    @Override
    public void onPlayViewSwitch(SvCCPlayView<T> curHodlView, SvCCPlayView<T> lastHoldView, int position, int playType) {
        if (delegate != null) {
            delegate.onPlayViewSwitch(curHodlView, lastHoldView, position, playType);
        }
    }

    /**
     * With no delegate, no segment is skipped.
     */
    @Override
    public boolean shouldSkipSegment(SvCCPlayView<T> holdView) {
        if (delegate != null) {
            return delegate.shouldSkipSegment(holdView);
        }
        return false;
    }

}

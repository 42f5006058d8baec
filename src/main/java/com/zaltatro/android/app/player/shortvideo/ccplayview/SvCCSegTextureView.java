/*
 * Wraps the player view so it remembers the path of the current data source and whether that
 * source asked for an external clock. Clock timestamps are forwarded only when the source asked
 * for one. Playback is muted before every start. Stopping clears both the path and the clock flag,
 * and detaching from the window clears the path.
 */
package com.zaltatro.android.app.player.shortvideo.ccplayview;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.api.SVPlayerView;

import java.util.Arrays;

public class SvCCSegTextureView extends SVPlayerView {
    /**
     * Path of the last data source passed to setDataSource; set back to the empty string on stop
     * and on detach, so getUrl returns "" when nothing is loaded.
     */
    private String url = "";
    private boolean useExternalClock = false;

    /**
     * Delegates to the three-argument constructor and then only logs screen sizes when debug
     * logging is on; it sets no state.
     */
    public SvCCSegTextureView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
        int displayHeight = DisplayUtils.getScreenHeight(KGApplication.getContext());
        int screenHeight = DisplayUtils.getScreenHeight(KGApplication.getContext());
        int[] phyHeight = DisplayUtils.getPhysicalScreenSize(getContext());
        if (DebugLog.debugEnabled) {
            DebugLog.log("SvCCSegTextureView---", "instance initializer: displayHeight=" + displayHeight + " screenHeight=" + screenHeight + ",phyheight=" + Arrays.toString(phyHeight));
        }
    }

    public SvCCSegTextureView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the path here makes a detached view report no source, even though stopPlay was
        // never called.
        url = "";

    }

    @Override
    public synchronized void setDataSource(final Context context, final DataSource dataSource) {
        // The superclass loads the source first; only then are its path and clock flag recorded.
        super.setDataSource(context, dataSource);
        url = dataSource.getPath();
        useExternalClock = dataSource.isUserExternalClock();
    }

    @Override
    public synchronized void setClockPts(final long pts) {
        // Without an external clock, each timestamp is dropped. Because stopPlay resets the flag,
        // timestamps are also ignored until a new source that asks for one is set.
        if (useExternalClock) {
            super.setClockPts(pts);
        }
    }

    @Override
    public synchronized void startPlay() {
        // Volume is forced to zero before every start, so this view always plays silently.
        setVolume(0f);
        super.startPlay();
    }

    @Override
    public synchronized void stopPlay() {
        super.stopPlay();
        url = "";
        useExternalClock = false;
    }

    public String getUrl() {
        return url;
    }
}

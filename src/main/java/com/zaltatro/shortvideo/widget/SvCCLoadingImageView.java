package com.zaltatro.shortvideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.zaltatro.common.loadinfo.LoadInfo;

/**
 * The loading picture over the player page's short videos. It turns while it shows and the song
 * plays; each time it shows is one load of the page that {@link #preferPageId} names, reported
 * through a {@link LoadInfo}: as loaded when it hides with no error, as failed when it hides after
 * an error (see {@link #setErrorType}), as cancelled by {@link #cancelLoadInfo}.
 */
public class SvCCLoadingImageView extends ImageView {

    private static final long TURN_DURATION = 1000L;

    private int pageId = -1;
    /** Why the loading shows: -1 for none, else the error that stalled the video. */
    private int errorType = -1;
    private LoadInfo loadInfo;
    private Animation turn;

    public SvCCLoadingImageView(Context context) {
        super(context);
    }

    public SvCCLoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SvCCLoadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The page id that the loads are reported under. */
    public void preferPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    /** Ends the load under way as cancelled (the video is not waited for any more). */
    public void cancelLoadInfo() {
        if (loadInfo != null) {
            loadInfo.cancel();
            loadInfo = null;
        }
    }

    /** Turns (show true) or stops turning while the picture stays. */
    public void onToggleShow(boolean show) {
        if (show) {
            startTurning();
        } else {
            clearAnimation();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        boolean wasShown = getVisibility() == View.VISIBLE;
        super.setVisibility(visibility);
        boolean shown = visibility == View.VISIBLE;
        if (shown && !wasShown) {
            cancelLoadInfo();
            loadInfo = new LoadInfo.Builder().setPreferPageId(pageId).build();
            startTurning();
        } else if (!shown && wasShown) {
            clearAnimation();
            if (loadInfo != null) {
                if (errorType < 0) {
                    loadInfo.succeed();
                } else {
                    loadInfo.fail();
                }
                loadInfo = null;
            }
            errorType = -1;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelLoadInfo();
        clearAnimation();
        super.onDetachedFromWindow();
    }

    private void startTurning() {
        if (turn == null) {
            turn = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            turn.setDuration(TURN_DURATION);
            turn.setRepeatCount(Animation.INFINITE);
            turn.setInterpolator(new LinearInterpolator());
        }
        startAnimation(turn);
    }
}

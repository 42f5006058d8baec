/*
 * Routes all touches on the layout through a `GestureDetector` and forwards double taps, confirmed
 * single taps and long presses to optional listeners. Each callback is suppressed while a podcast
 * or radio is playing.
 */
package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class PlayerGestureView extends RelativeLayout {
    GestureDetector gestureDetector;

    public PlayerGestureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerGestureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The detector's delayed messages for long press and tap confirmation are posted on a
        // handler bound to the main looper.
        gestureDetector = new GestureDetector(context, new GestureListener(),
                new SafeHandler(Looper.getMainLooper()));
    }

    public void setCustomLongClickListener(OnCustomLongClickListener longClickListener) {
        customLongClickListener = longClickListener;
    }

    public void setLyricViewClickListener(OnLyricViewClickListener l) {
        lyricViewClickListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean isConsume = gestureDetector.onTouchEvent(ev);
        return isConsume;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning false here would make the view stop receiving the gesture, so taps and long
         * presses would never be detected.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * With a listener set, the tap is consumed even when podcast or radio playback suppresses
         * the callback. Without a listener it is not consumed.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (lyricViewClickListener != null) {
                boolean isPlayingPodcast = PlaybackServiceUtil.isPlayingPodcast();
                if (!isPlayingPodcast && !PlaybackServiceUtil.isPlayingRadio()) {
                    lyricViewClickListener.onDoubleTap2();
                }
                return true;
            }
            return false;
        }

        /**
         * Fires only once the detector has ruled out a double tap. It passes this view and the
         * event to the listener, with the same podcast and radio suppression.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (lyricViewClickListener != null) {
                boolean isPlayingPodcast = PlaybackServiceUtil.isPlayingPodcast();
                if (!isPlayingPodcast && !PlaybackServiceUtil.isPlayingRadio()) {
                    lyricViewClickListener.onSingleTap(PlayerGestureView.this, e);
                }
                return true;
            }
            return false;
        }

        /**
         * Long presses return nothing to the detector. The listener is simply skipped when it is
         * absent or podcast or radio is playing.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            if (customLongClickListener == null) return;
            boolean isPlayingPodcast = PlaybackServiceUtil.isPlayingPodcast();
            if (isPlayingPodcast || PlaybackServiceUtil.isPlayingRadio()) {
                return;
            }
            customLongClickListener.onLongPress2(e);
        }
    }


    public interface OnLyricViewClickListener {

        void onDoubleTap2();

        void onSingleTap(View v, MotionEvent event);
    }

    private OnCustomLongClickListener customLongClickListener;

    public interface OnCustomLongClickListener {

        void onLongPress2(MotionEvent event);
    }

    OnLyricViewClickListener lyricViewClickListener;
}

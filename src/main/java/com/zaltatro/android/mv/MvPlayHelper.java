package com.zaltatro.android.mv;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.player.engine.PlayerEngine;

/**
 * The prompt that the MV page lays over its video before it plays on mobile data: it tells the
 * size of the video and offers to go on or to close. The callback hears which; it also pauses,
 * resumes and stops the page's playback through the engine.
 */
public class MvPlayHelper {

    /** Hears what the user chose in the prompt, and when it shows. */
    public interface Callback {
        void onContinue();

        void onClose();

        void onShow();
    }

    private final Activity activity;
    private final FrameLayout container;
    private final Callback callback;
    private View promptView;
    private TextView sizeText;

    public MvPlayHelper(Activity activity, FrameLayout container, Callback callback) {
        this.activity = activity;
        this.container = container;
        this.callback = callback;
    }

    /** Lays the prompt over the page's root, once. */
    public void show() {
        if (promptView == null) {
            promptView = LayoutInflater.from(activity).inflate(R.layout.mv_flow_prompt, container, false);
            sizeText = (TextView) promptView.findViewById(R.id.mv_flow_size);
            promptView.findViewById(R.id.mv_flow_continue).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    if (callback != null) {
                        callback.onContinue();
                    }
                }
            });
            promptView.findViewById(R.id.mv_flow_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                    if (callback != null) {
                        callback.onClose();
                    }
                }
            });
            container.addView(promptView);
        }
        promptView.setVisibility(View.VISIBLE);
        if (callback != null) {
            callback.onShow();
        }
    }

    /** Shows how much data the video takes, in bytes given, as megabytes. */
    public void setVideoSize(long bytes) {
        if (sizeText != null) {
            sizeText.setText(activity.getString(R.string.mymusic_mv_flow_size,
                    String.format(java.util.Locale.US, "%.1f", bytes / 1048576f)));
        }
    }

    public boolean isVisible() {
        return promptView != null && promptView.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        if (promptView != null) {
            promptView.setVisibility(View.GONE);
        }
    }

    /** Whether the MV is playing. */
    public boolean isActive() {
        return PlayerEngine.isPlaying();
    }

    public void pause() {
        PlayerEngine.pausePlayback();
    }

    public void resume() {
        PlayerEngine.start();
    }

    public void stop() {
        hide();
        PlayerEngine.stopPlayback();
    }
}

package com.zaltatro.android.app.additionalui.playingbar2;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * The bar above the playing bar while a song shared with the user plays: the share's message and
 * the state of the song (playing, paused, loading). The playing bar makes it on the first share
 * and shows or hides it.
 */
public class SharePlayingBar {
    private final LinearLayout root;
    private final TextView messageView;
    private final TextView stateView;
    private boolean playing;
    private boolean buffering;

    public SharePlayingBar(Context context) {
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.menu_panel_padding);
        root.setPadding(padding, padding, padding, padding);
        messageView = new TextView(context);
        messageView.setSingleLine(true);
        root.addView(messageView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        stateView = new TextView(context);
        root.addView(stateView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        root.setVisibility(View.GONE);
    }

    public View getView() {
        return root;
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void show() {
        root.setVisibility(View.VISIBLE);
    }

    public void hide() {
        root.setVisibility(View.GONE);
    }

    public void pause() {
        setPlayState(false);
    }

    public void setBuffering(boolean buffering) {
        this.buffering = buffering;
        refreshPanel();
    }

    public void setPlayState(boolean playing) {
        this.playing = playing;
        refreshPanel();
    }

    /** The shared song changed: the state is read again from the playback service (any thread). */
    public void refresh() {
        playing = PlaybackServiceUtil.isPlaying();
        root.post(new Runnable() {
            @Override
            public void run() {
                refreshPanel();
            }
        });
    }

    public void refreshPanel() {
        int state = buffering ? R.string.share_bar_loading
                : playing ? R.string.share_bar_playing : R.string.share_bar_paused;
        stateView.setText(state);
    }
}

package com.zaltatro.android.app.minelist.followartist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.remix.R;

/**
 * What the followed-artists row shows instead of its list: nothing (state 0), a spinner while
 * the list loads (1), or the empty text (2), a tap on which loads again.
 */
public class FollowArtistLoadingView extends FrameLayout {
    public static final int STATE_HIDDEN = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_EMPTY = 2;

    private final ProgressBar progressBar;
    private final TextView emptyText;
    private int state = STATE_HIDDEN;

    public FollowArtistLoadingView(Context context) {
        this(context, null);
    }

    public FollowArtistLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        emptyText = new TextView(context);
        emptyText.setText(R.string.follow_artist_empty);
        emptyText.setGravity(Gravity.CENTER);
        addView(emptyText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        apply();
    }

    public int getState() {
        return state;
    }

    public void showLoading() {
        state = STATE_LOADING;
        apply();
    }

    public void showEmpty() {
        state = STATE_EMPTY;
        apply();
    }

    public void hide() {
        state = STATE_HIDDEN;
        apply();
    }

    private void apply() {
        setVisibility(state == STATE_HIDDEN ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        emptyText.setVisibility(state == STATE_EMPTY ? View.VISIBLE : View.GONE);
    }
}

package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;

/**
 * Shown in the lyric's place when the song has none to show: while the lyric loads (fail mode 1)
 * only the message; when none was found (fail mode 2) the message and the actions (search for a
 * lyric, make one, more); for a song whose lyric its listeners may write (UGC mode) the message and
 * the make action. Full mode is its size on the lyric page, compact mode on the cover page.
 */
public class LyricFailLayout extends LinearLayout {

    /** Hears the actions offered when a song has no lyric. */
    public interface OnLyricFailActionClickListener {
        void onMakeLyricClick();

        void onSearchLyricClick();

        void onShareClick();
    }

    private final TextView messageView;
    private final TextView searchView;
    private final TextView makeView;
    private final TextView moreView;
    private final LinearLayout actions;
    private OnLyricFailActionClickListener listener;

    public LyricFailLayout(Context context) {
        this(context, null);
    }

    public LyricFailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(0xCCFFFFFF);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        actions = new LinearLayout(context);
        actions.setOrientation(HORIZONTAL);
        actions.setGravity(Gravity.CENTER);
        addView(actions, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        searchView = addAction(R.string.player_lyric_fail_search);
        makeView = addAction(R.string.player_lyric_fail_make);
        moreView = addAction(R.string.player_lyric_fail_more);
        searchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSearchLyricClick();
                }
            }
        });
        makeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMakeLyricClick();
                }
            }
        });
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClick();
                }
            }
        });
        setFullMode();
        setLyricFailMode(2);
    }

    private TextView addAction(int textId) {
        TextView action = new TextView(getContext());
        action.setText(textId);
        action.setTextColor(0xFFFFFFFF);
        action.setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        action.setPadding(padding, padding, padding, padding);
        actions.addView(action, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return action;
    }

    public void setOnLyricFailActionClickListener(OnLyricFailActionClickListener listener) {
        this.listener = listener;
    }

    /** 1 while the lyric loads; 2 when none was found. */
    public void setLyricFailMode(int mode) {
        if (mode == 1) {
            messageView.setText(R.string.player_lyric_loading);
            actions.setVisibility(GONE);
        } else {
            messageView.setText(R.string.player_lyric_none);
            actions.setVisibility(VISIBLE);
            searchView.setVisibility(VISIBLE);
            makeView.setVisibility(VISIBLE);
            moreView.setVisibility(VISIBLE);
        }
    }

    /** A song whose lyric its listeners may write: the message and the make action. */
    public void setUgcLyricMode(int page) {
        messageView.setText(R.string.player_lyric_none);
        actions.setVisibility(VISIBLE);
        searchView.setVisibility(GONE);
        makeView.setVisibility(VISIBLE);
        moreView.setVisibility(GONE);
    }

    /** The size on the lyric page. */
    public void setFullMode() {
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setTextSize(14);
    }

    /** The smaller size on the cover page. */
    public void setCompactMode() {
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setTextSize(12);
    }

    private void setTextSize(int sp) {
        searchView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        makeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        moreView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }
}

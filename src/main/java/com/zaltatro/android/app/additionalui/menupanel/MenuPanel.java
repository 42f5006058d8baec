package com.zaltatro.android.app.additionalui.menupanel;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

/**
 * The panel that a swipe up on the playing bar opens above it: the song's progress, a play button
 * and the tag that tells of income (a paid song's earnings). It stays in the bar's layer and shows
 * or hides there; MenuPanelStateEvent tells the bar when it opens and closes.
 */
public class MenuPanel extends LinearLayout {
    private static final int PROGRESS_MAX = 1000;

    private final ProgressBar progressBar;
    private final ImageButton playButton;
    private final TextView incomeTag;
    private final int touchSlop;
    private float downY;

    public MenuPanel(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.menu_panel_padding);
        setPadding(padding, padding, padding, padding);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        playButton = new ImageButton(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setContentDescription(context.getString(R.string.menu_panel_play));
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PlaybackServiceUtil.play();
            }
        });
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(PROGRESS_MAX);
        addView(progressBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        incomeTag = new TextView(context);
        incomeTag.setText(R.string.menu_panel_income);
        incomeTag.setVisibility(GONE);
        addView(incomeTag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setVisibility(GONE);
    }

    /** A touch of the playing bar: a swipe up opens the panel. */
    public void handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (downY - event.getRawY() > touchSlop && !isShowing()) {
                    show();
                }
                break;
            default:
                break;
        }
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
        EventBus.getDefault().post(new MenuPanelStateEvent(true));
    }

    /** Closes the panel as the user asked it. */
    public void hide() {
        dismiss();
    }

    /** Closes the panel at once (the page changes, the bar goes). */
    public void dismiss() {
        if (isShowing()) {
            setVisibility(GONE);
            EventBus.getDefault().post(new MenuPanelStateEvent(false));
        }
    }

    /** The song's progress, 0 to 1. */
    public void setProgress(float fraction) {
        float clamped = Math.max(0f, Math.min(1f, fraction));
        progressBar.setProgress((int) (clamped * PROGRESS_MAX));
    }

    /** The play button works while the bar shows pause. */
    public void setPlayEnabled(boolean enabled) {
        playButton.setEnabled(enabled);
    }

    public void showIncomeTag() {
        incomeTag.setVisibility(VISIBLE);
    }

    /** A new song: no progress and no tag. */
    public void reset() {
        progressBar.setProgress(0);
        incomeTag.setVisibility(GONE);
    }
}

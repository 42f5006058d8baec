/*
 * Custom LinearLayout that inflates a panel with a content area, play button, tips strip, hint and
 * avatar, starts hidden, and offers methods to change their visibility. Showing the content plays
 * an animation on the play button only when the content or the button was not already visible. One
 * click listener is shared by the avatar, the play button and the whole layout.
 */
package com.zaltatro.android.app.player.domain.fxavailablesongs.view;

import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.player.helper.MvManager;
import com.zaltatro.android.remix.R;

public class FxSingerLayout extends LinearLayout {
    private View contentView;
    private TextView tipsText;
    private ImageButton playButton;
    private View tipsLayout;
    /**
     * A single AnimatorSet is reused for every show animation handed to MvManager.playAnimation.
     */
    private AnimatorSet animatorSet = new AnimatorSet();
    private View hintView;
    private ImageView avatarView;

    public FxSingerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaches the inflated views to this layout, which lets initViews find them with
        // findViewById.
        LayoutInflater.from(getContext()).inflate(R.layout.vv, this, true);
        initViews();
    }

    public FxSingerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        contentView = findViewById(R.id.g4k);
        tipsText = (TextView) findViewById(R.id.g4n);
        playButton = (ImageButton) findViewById(R.id.g4m);
        tipsLayout = findViewById(R.id.g4l);
        hintView = findViewById(R.id.g4p);
        avatarView = (ImageView) findViewById(R.id.g4o);

        // Starts hidden until setContentShown(true) makes it visible.
        setVisibility(GONE);
    }

    public void setContentShown(boolean show) {
        if (show) {
            // Animates only when coming from hidden, so repeated show calls do not restart the
            // animation.
            if (contentView.getVisibility() != View.VISIBLE || playButton.getVisibility() != View.VISIBLE) {
                MvManager.playAnimation(animatorSet, playButton);
            }
            contentView.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            setVisibility(VISIBLE);
        } else {
            // Hiding leaves the play button's visibility unchanged, so after an earlier show it is
            // already visible the next time.
            contentView.setVisibility(View.GONE);
            setVisibility(GONE);
        }
    }

    /**
     * Taps on the avatar, the play button or any other part of the layout all reach the same
     * listener.
     */
    public void setActionClickListener(OnClickListener l) {
        avatarView.setOnClickListener(l);
        playButton.setOnClickListener(l);
        setOnClickListener(l);
    }

    public void hideTips() {
        setTipsLayouVisibility(false);
        hintView.setVisibility(GONE);
    }

    /**
     * Unlike setContentShown(false), this leaves the layout's own visibility unchanged.
     */
    public void hideContent() {
        contentView.setVisibility(View.GONE);
        hintView.setVisibility(GONE);
    }

    public void setHintVisible(boolean visible) {
        hintView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Passing false hides only the tips strip and keeps the old text. Passing true also forces the
     * content visible but not the layout itself.
     */
    public void setTips(boolean show, String text) {
        if (!show) {
            setTipsLayouVisibility(false);
            return;
        }
        tipsText.setText(text);
        tipsText.setVisibility(VISIBLE);
        contentView.setVisibility(VISIBLE);
        setTipsLayouVisibility(true);
    }

    private void setTipsLayouVisibility(boolean visible) {
        tipsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setFxSingerLayoutVisibility(int visibility) {
        setVisibility(visibility);
    }

    /**
     * Checks only this view's own visibility, not whether its parents are shown.
     */
    public boolean isFxSingerShown() {
        return getVisibility() == VISIBLE;
    }
}

/*
 * Draws a join button with two looks. Unfollowed shows an icon with a label beside it; followed
 * hides the icon and centers the label. Every path (setFollowed, a skin change, or registering a
 * listener) goes through refreshState. refreshState rearranges the icon and text, lets an optional
 * listener restyle them, then sets the label.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * 动态圈加入控件。两种形态：未加入和已加入
 */
public class DynamicFollowView extends RelativeLayout implements SkinAware {

    private ImageView iconView = null;
    private TextView textView = null;
    /**
     * Starts false, so the unfollowed look is shown until setFollowed(true) is called.
     */
    private boolean followed = false;
    private FollowStateListener stateListener = null;

    public DynamicFollowView(Context context) {
        super(context);
        initView();
    }

    public DynamicFollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DynamicFollowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.cne, this, true);
        iconView = (ImageView) findViewById(R.id.mfu);
        textView = (TextView) findViewById(R.id.mfv);
    }

    /**
     * A skin change only re-runs refreshState, so the listener re-reads the skin colors.
     */
    @Override
    public void updateSkin() {
        refreshState();
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
        refreshState();
    }

    public void setOnFollowViewStateChangeListener(FollowStateListener stateListener) {
        this.stateListener = stateListener;
        refreshState();
    }

    /**
     * Public so callers can repaint without changing the flag. It only picks one of the two state
     * methods.
     */
    public void refreshState() {
        if (followed) {
            showFollowedState();
        } else {
            showUnfollowedState();
        }
    }

    private void showFollowedState() {
        iconView.setVisibility(GONE);
        RelativeLayout.LayoutParams textViewLayout = (LayoutParams) textView.getLayoutParams();
        if (textViewLayout != null) {
            // A RIGHT_OF anchor of 0 drops the link to the hidden icon, so the text can center in
            // the whole control.
            textViewLayout.addRule(RelativeLayout.RIGHT_OF, 0);
            textViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
            textView.setLayoutParams(textViewLayout);
        }

        if (stateListener != null) {
            // The listener runs before the label is set. It can restyle the text, but any text it
            // sets is then replaced.
            stateListener.onFollowedState(textView);
        }

        textView.setText("已加入");
    }

    private void showUnfollowedState() {
        iconView.setVisibility(VISIBLE);
        RelativeLayout.LayoutParams textViewLayout = (LayoutParams) textView.getLayoutParams();
        if (textViewLayout != null) {
            // Anchors the text to the right of the icon again and centers it vertically.
            textViewLayout.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
            textViewLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        }

        if (stateListener != null) {
            stateListener.onUnfollowedState(iconView, textView);
        }

        textView.setText("加入");
    }

    public interface FollowStateListener {
        void onFollowedState(TextView textView);
        void onUnfollowedState(ImageView imageView, TextView textView);
    }
}

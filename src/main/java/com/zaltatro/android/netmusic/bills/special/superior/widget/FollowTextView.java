/*
 * Follow button with a translucent rounded outline and white text. It keeps a followed flag and
 * switches its label to match. With animation on, the base view's animation plays only when the
 * state turns to followed; with animation off, any running animation is cancelled.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.zaltatro.android.netmusic.bills.singer.follow.widget.BaseAnimFollowView;
import com.zaltatro.common.utils.DisplayUtil;

public class FollowTextView extends BaseAnimFollowView {

    private boolean followed;

    public FollowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    public FollowTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyle();
    }

    private void initStyle() {
        // The corner radius is 11dp and the stroke width is 1dp, both converted to pixels for this
        // screen.
        int px = DisplayUtil.dpToPx(getContext(), 11.0f);
        int width = DisplayUtil.dpToPx(getContext(), 1.0f);
        GradientDrawable selectd = new GradientDrawable();
        selectd.setShape(GradientDrawable.RECTANGLE);
        selectd.setCornerRadius(px);
        // The background drawable is drawn at about half opacity (127 of 255), with a
        // half-transparent white outline.
        selectd.setAlpha(127);
        selectd.setStroke(width, Color.parseColor("#80FFFFFF"));
        setBackgroundDrawable(selectd);
        setStroke(width, 0x80FFFFFF);
        setAnimTextColor(0xffffffff);
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        setFollowed(followed, false);
    }

    /** Shows the follow state; with animate, turning followed plays the button's animation. */
    public void setFollowed(boolean followed, boolean animate) {
        // The change is worked out before the field is overwritten, so setting the same state
        // again does not count as a change.
        boolean changed = this.followed != followed;
        this.followed = followed;
        setText(followed ? "已关注" : "+ 关注");
        // With animate true, only a change to followed animates; other cases leave the animation
        // as it is. With animate false, the animation is always cancelled.
        if (animate && changed && followed) {
            startAnimation();
        } else if (!animate) {
            cancelAnimation();
        }
    }

    /** As setFollowed, with the second argument telling to skip the animation. */
    public void setFollowState(boolean followed, boolean noAnimation) {
        // Inverts the flag, so noAnimation true behaves like setFollowed(followed, false).
        setFollowed(followed, !noAnimation);
    }
}

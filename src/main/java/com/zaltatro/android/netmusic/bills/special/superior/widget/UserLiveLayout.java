/*
 * Renders the live badge next to the author and animates it open from a 24dp logo to a 91dp
 * container while its content fades in. When the icon's background is an AnimationDrawable, it
 * plays only while this layout is visible, driven by the setVisibility override. Widths are
 * written straight into layout params through WidthHolder, so changes take effect on the next
 * layout pass.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

public class UserLiveLayout extends LinearLayout {
    private View liveContent;

    private ImageView liveIcon;

    private View clickTarget;
    private AnimationDrawable liveAnimation;

    /**
     * Duration in milliseconds shared by the width and fade animations.
     */
    private final long animDuration = 310;

    public UserLiveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public UserLiveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.bhi, this, true);
        liveContent = findViewById(R.id.jpx);
        liveIcon = findViewById(R.id.jpz);
        clickTarget = findViewById(R.id.jpy);
        // The frame animation is kept only when the icon's background really is an
        // AnimationDrawable. Otherwise visibility changes skip it.
        if (liveIcon != null && liveIcon.getBackground() instanceof AnimationDrawable) {
            liveAnimation = (AnimationDrawable) liveIcon.getBackground();
        }
    }

    /**
     * Starts the frame animation on VISIBLE unless it is already running, and stops it for
     * INVISIBLE or GONE.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (liveAnimation != null) {
            if (visibility == VISIBLE) {
                if (!liveAnimation.isRunning()) {
                    liveAnimation.start();
                }
            } else {
                liveAnimation.stop();
            }
        }
    }

    /**
     * For VISIBLE, shows the badge already at its 91dp width with no animation. For other values
     * only the visibility changes and the width stays as it was.
     */
    public void setUserLiveStatusVisibility(int visibility) {
        int live_container_width = DisplayUtils.dpToPx(91.0f);
        final WidthHolder holder = new WidthHolder();
        holder.setView(this);
        if (visibility == VISIBLE) {
            holder.applyWidth(live_container_width);
        }
        setVisibility(visibility);
    }

    /**
     * Only the inner target gets the listener, so taps elsewhere on the badge do nothing.
     */
    public void setOnUserLiveClickListener(OnClickListener listener) {
        if (clickTarget != null) {
            clickTarget.setOnClickListener(listener);
        }
    }

    /**
     * Builds the expansion but does not start it; the caller makes this layout visible and plays
     * it. Returns null when there is no content view.
     */
    public AnimatorSet createExpandAnimator() {
        if (liveContent == null) {
            return null;
        }
        final int live_logo_width = DisplayUtils.dpToPx(24.0f);
        final int live_container_width = DisplayUtils.dpToPx(91.0f);
        final WidthHolder holder = new WidthHolder();
        holder.setView(this);
        // A custom property is used because WidthHolder has only applyWidth. The getter returns
        // the 24dp start width, while the start and end values are both passed explicitly.
        ObjectAnimator containerAnim = ObjectAnimator.ofInt(holder, new Property<WidthHolder, Integer>(Integer.class, "width") {
            @Override
            public Integer get(WidthHolder object) {
                return live_logo_width;
            }

            @Override
            public void set(WidthHolder object, Integer value) {
                object.applyWidth(value);
            }
        }, live_logo_width, live_container_width);
        containerAnim.setDuration(animDuration);

        ObjectAnimator contentAnim = ObjectAnimator.ofFloat(liveContent, "alpha", 0f, 1f);
        contentAnim.setDuration(animDuration);


        AnimatorSet liveAnimSet = new AnimatorSet();
        liveAnimSet.playTogether(containerAnim, contentAnim);
        // End and cancel both force 91dp, so an interrupted expansion still leaves the badge fully
        // open.
        liveAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                holder.applyWidth(live_container_width);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return liveAnimSet;
    }

    /**
     * Writes a width into a view's layout params and requests layout. Does nothing when there is
     * no view or no params.
     */
    public static class WidthHolder {
        private View view;

        public void applyWidth(int width) {
            if (view != null && view.getLayoutParams() != null) {
                view.getLayoutParams().width = width;
                view.requestLayout();
            }
        }

        public void setView(View v) {
            this.view = v;
        }
    }
}

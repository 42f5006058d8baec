package com.zaltatro.android.denpant.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.widget.KGCircularImageViewWithLabel;
import com.zaltatro.android.denpant.callback.PendantViewCallback;

/**
 * A user's avatar with the pendant (the decoration frame the user picked) drawn over it. The
 * avatar is the layout's child; the pendant's image is loaded from its address into a view laid
 * over the whole layout, and goes away when the user has none.
 */
public class AvatorPendantLayout extends FrameLayout implements PendantViewCallback {

    private ImageView pendantView;
    private boolean scrollRemoved = false;

    public AvatorPendantLayout(Context context) {
        super(context);
    }

    public AvatorPendantLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatorPendantLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The pendant's image view, added over the avatar the first time a pendant shows. */
    private ImageView pendantView() {
        if (pendantView == null) {
            pendantView = new ImageView(getContext());
            pendantView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(pendantView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return pendantView;
    }

    /** Whether there is a pendant to show; without one the pendant view is hidden. */
    private boolean showPendant(String pendantUrl) {
        if (TextUtils.isEmpty(pendantUrl)) {
            if (pendantView != null) {
                pendantView.setImageDrawable(null);
                pendantView.setVisibility(View.GONE);
            }
            return false;
        }
        pendantView().setVisibility(View.VISIBLE);
        return true;
    }

    /** Shows the pendant at the address (none when empty), loaded through the page's requests. */
    public void loadPendant(String pendantUrl, RequestManager requestManager) {
        if (showPendant(pendantUrl)) {
            requestManager.load(pendantUrl).into(pendantView);
        }
    }

    /** Whether the avatar shows its label (such as the member's mark) under the pendant. */
    public void setIsShowLabel(boolean showLabel) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof KGCircularImageViewWithLabel) {
                ((KGCircularImageViewWithLabel) child).setIsShowLabel(showLabel);
            }
        }
    }

    /** An animated pendant plays only while its page has the focus. */
    @Override
    public void setFocusOn(boolean on) {
        if (pendantView == null || !(pendantView.getDrawable() instanceof android.graphics.drawable.Animatable)) {
            return;
        }
        android.graphics.drawable.Animatable animatable = (android.graphics.drawable.Animatable) pendantView.getDrawable();
        if (on && !animatable.isRunning()) {
            animatable.start();
        } else if (!on && animatable.isRunning()) {
            animatable.stop();
        }
    }

    @Override
    public void release() {
        if (pendantView != null) {
            pendantView.setImageDrawable(null);
        }
    }

    /** Whether the list took the layout off the screen (it is detached until bound again). */
    @Override
    public boolean isScrollRemove() {
        return scrollRemoved;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scrollRemoved = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        scrollRemoved = true;
    }
}

package com.zaltatro.android.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A list with a slide header (the cover above a song list): while the list stands at its top, pulling
 * down stretches the header beyond its default height, and letting go brings it back. Subclasses
 * (FakeKgPullListView) measure and size a header that lives outside the list.
 */
public class KGPullListView extends ListView {

    /** How far the header grows per pixel of the finger's move. */
    private static final float PULL_RESISTANCE = 0.5f;

    protected View slideHeaderView;
    /** The header stands taller than its default height. */
    protected boolean headerPulled;
    protected boolean measured;
    private boolean slideEnable = true;
    private int defaultHeaderHeight;
    private int moveDownType;
    private float lastY = -1;
    private boolean pulling;
    private ValueAnimator restoreAnimator;

    public KGPullListView(Context context) {
        super(context);
    }

    public KGPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGPullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The header that stretches; it is the list's first header view. */
    public void setSlideHeaderView(View view) {
        setSlideHeaderView(view, null, false);
    }

    public void setSlideHeaderView(View view, Object data, boolean selectable) {
        slideHeaderView = view;
        if (view != null && view.getParent() == null) {
            addHeaderView(view, data, selectable);
        }
    }

    public void setDefaultSlideHeaderViewHeight(int height) {
        if (height < 0) {
            return;
        }
        defaultHeaderHeight = height;
        setHeaderHeight(height);
    }

    public void setSlideEnable(boolean enable) {
        slideEnable = enable;
    }

    public boolean isSlideEnable() {
        return slideEnable;
    }

    public void setSlideHeaderBackground(int resId) {
        if (slideHeaderView != null) {
            slideHeaderView.setBackgroundResource(resId);
        }
    }

    public void setSlideHeaderBackground(Bitmap bitmap) {
        if (slideHeaderView != null && bitmap != null) {
            slideHeaderView.setBackground(new BitmapDrawable(getResources(), bitmap));
        }
    }

    /** How the header follows a pull: 0 stretches it, 2 moves it down whole. */
    public void setSlideHeaderViewMoveDownType(int type) {
        moveDownType = type;
    }

    protected void setHeaderHeight(int newHeight) {
        View header = getHeaderView();
        if (newHeight < 0 || header == null) {
            return;
        }
        headerPulled = newHeight > getDefaultHeaderHeight();
        ViewGroup.LayoutParams params = header.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, newHeight);
        }
        params.height = newHeight;
        header.setLayoutParams(params);
        if (moveDownType == 2) {
            header.setTranslationY(0);
        }
    }

    protected int getCurSlideHeaderViewHeight() {
        View header = getHeaderView();
        if (header == null) {
            return 0;
        }
        ViewGroup.LayoutParams params = header.getLayoutParams();
        return params != null && params.height >= 0 ? params.height : header.getHeight();
    }

    protected int getDefaultHeaderHeight() {
        return defaultHeaderHeight;
    }

    protected View getHeaderView() {
        return slideHeaderView;
    }

    protected View getFirstItem() {
        return getChildAt(0);
    }

    /** The list stands at its top, so a pull down stretches the header. */
    protected boolean isReadyForPull() {
        View first = getFirstItem();
        return getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
    }

    protected boolean isListScrolled() {
        View first = getFirstItem();
        return getFirstVisiblePosition() > 0 || (first != null && first.getTop() < 0);
    }

    /** The header lives outside the list (FakeKgPullListView). */
    protected boolean isFake() {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measured = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slideEnable || getHeaderView() == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                if (restoreAnimator != null) {
                    restoreAnimator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY < 0) {
                    lastY = ev.getRawY();
                }
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int height = getCurSlideHeaderViewHeight();
                if (isReadyForPull() && (dy > 0 || height > getDefaultHeaderHeight())) {
                    pulling = true;
                    int target = Math.max(getDefaultHeaderHeight(), height + (int) (dy * PULL_RESISTANCE));
                    setHeaderHeight(target);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (pulling) {
                    pulling = false;
                    restoreHeader();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Brings a stretched header back to its default height. */
    public void restoreHeader() {
        int from = getCurSlideHeaderViewHeight();
        int to = getDefaultHeaderHeight();
        if (from <= to) {
            return;
        }
        restoreAnimator = ValueAnimator.ofInt(from, to);
        restoreAnimator.setDuration(200);
        restoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        restoreAnimator.start();
    }
}

package com.zaltatro.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A frame around a {@link CommonLoadingView}, for list footers and pull-to-refresh headers. */
public class XCommonLoadingLayout extends FrameLayout {

    private final CommonLoadingView loadingView;

    public XCommonLoadingLayout(Context context) {
        this(context, null);
    }

    public XCommonLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new CommonLoadingView(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public CommonLoadingView getLoadingView() {
        return loadingView;
    }

    public TextView getTipView() {
        return loadingView.getTipView();
    }

    public void setViewType(int viewType) {
        loadingView.setViewType(viewType);
    }

    /** 0: the normal size; 1: a small one. */
    /** The image shown above the loading text. */
    public void setImageSrc(android.graphics.drawable.Drawable drawable) {
        getTipView().setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    public void setViewSize(int size) {
        float scale = size == 1 ? 0.75f : 1f;
        loadingView.setScaleX(scale);
        loadingView.setScaleY(scale);
    }

    /** How far (0 to 1) a pull has gone; the loading view grows with it. */
    public void setPullScale(float scale) {
        float s = Math.max(0f, Math.min(1f, scale));
        loadingView.setScaleX(s);
        loadingView.setScaleY(s);
    }

    public void setCircleStype(boolean circle) {
        loadingView.setViewType(circle ? 2 : 0);
    }

    public void setSkinEnable(boolean enable) {
        loadingView.setSkinEnable(enable);
    }

    public void setTextColor(int color) {
        loadingView.setTextColor(color);
    }

    /** The spinner's colours on pages with their own look (see CommonLoadingView#setLoadingColors). */
    public void setLoadingColors(int startColor, int endColor, int trackColor, android.graphics.drawable.Drawable drawable) {
        loadingView.setLoadingColors(startColor, endColor, trackColor, drawable);
    }

    public void updateSkin() {
        loadingView.getLoadingPresenter().cancelTimer();
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        startLoading();
    }

    public void startAnim() {
        loadingView.getLoadingPresenter().startAnim();
    }

    public void stopAnim() {
        loadingView.getLoadingPresenter().stopAnim();
    }

    public void startLoading() {
        loadingView.startLoading();
    }

    /** withTimer false: no slow-loading text. */
    public void startLoading(boolean withTimer) {
        if (withTimer) {
            startLoading();
        } else {
            startAnim();
        }
    }

    public void stopLoading() {
        stopAnim();
    }

    /** hide true: the layout is hidden as well. */
    public void stopLoading(boolean hide) {
        stopAnim();
        if (hide) {
            setVisibility(GONE);
        }
    }
}

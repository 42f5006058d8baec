/*
 * Plain page loading screen: a white vertical column with an optional icon loaded by URL, an
 * optional title and a LoadingPointer dot animation. It starts GONE; showLoading makes it visible
 * and starts the dots, while hideLoading and showErrorView both hide it and stop them.
 * setVisibility records when it was last hidden. Most other interface methods are empty, isLoading
 * always returns false and getLoadingTime always returns 0.
 */
package com.zaltatro.android.app.miniapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.miniapp.main.page.LoadingStateListener;
import com.zaltatro.android.app.miniapp.main.page.PageLoadingView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;

public class LoadingIndicator extends LinearLayout implements PageLoadingView {
    private ImageView topIconView;
    private TextView titleView;
    private View contentView;
    private LoadingPointer pointer;
    private long goneTime;

    public LoadingIndicator(Context context) {
        super(context);
        initViews(context);
    }

    public LoadingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // 加载展示图
        contentView = LayoutInflater.from(context).inflate(R.layout.bx_, this, true);
        setBackgroundColor(Color.WHITE);
        setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        setOrientation(VERTICAL);
        // Starts hidden so nothing shows until showLoading. This call already goes through the
        // overridden setVisibility and so sets goneTime.
        setVisibility(View.GONE);

        topIconView = (ImageView) findViewById(R.id.kta);
        titleView = (TextView) findViewById(R.id.ktb);
        pointer = (LoadingPointer) findViewById(R.id.ktc);
        // 调整顶部边距
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topIconView.getLayoutParams();
        params.topMargin = DisplayUtils.getStatusBarHeight(context);
        topIconView.setLayoutParams(params);
    }

    @Override
    public void startLoadingAnimation() {
    }

    @Override
    public void stopLoadingAnimation() {
    }

    @Override
    public void setLoadingAnimEndListener(Runnable runnable) {
    }

    @Override
    public void setProgress(int progress) {
    }

    @Override
    public void setProvideName(String providerName) {
    }

    @Override
    public void setTopIcon(String url) {
        // Glide shows the placeholder while the URL loads. The icon is made visible at once rather
        // than after the load finishes.
        com.bumptech.glide.Glide.with(getContext())
                .load(url)
                .placeholder(R.drawable.d3k)
                .into(topIconView);

        topIconView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void showLoading() {
        // Makes the view visible before starting the dots. hideLoading hides first and then stops
        // the pointer, which discards its animators.
        setVisibility(View.VISIBLE);
        pointer.startAnimation();
    }

    @Override
    public void hideLoading() {
        setVisibility(View.GONE);
        pointer.stopAnimation();
    }

    @Override
    public void resetLoading() {
    }

    @Override
    public void showErrorView() {
        // An error only hides the indicator and stops the dots; no error content is shown.
        setVisibility(View.GONE);
        pointer.stopAnimation();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only GONE is timed; VISIBLE and INVISIBLE leave goneTime unchanged, and reloadPage
        // resets it to 0.
        if (visibility == View.GONE) {
            goneTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public long getLoadingGoneTime() {
        return goneTime;
    }

    @Override
    public long getLoadingTime() {
        return 0;
    }

    @Override
    public void reloadPage() {
        goneTime = 0;
    }

    @Override
    public void setLoadingStateChangeListener(LoadingStateListener listener) {
    }

    @Override
    public void setReReloadClickListener(OnClickListener onClickListener) {
    }
}

/*
 * Full-screen game loading page that shows an animated icon and progress text, switches to an
 * error state with a retry button, and measures how long it stayed visible. showLoading,
 * showErrorView and hideLoading change the views and visibility. The overridden setVisibility
 * records timing and reports each change to the loading-state listener. The retry button also
 * serves as the percentage label for setProgress, and its click is wired only in the error state,
 * where it forwards to the listener from setReReloadClickListener. Several interface methods are
 * empty.
 */
package com.zaltatro.android.app.miniapp.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.miniapp.main.page.LoadingStateListener;
import com.zaltatro.android.app.miniapp.main.page.PageLoadingView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;

public class GameLoadingView extends RelativeLayout implements PageLoadingView {

    private ImageView topIconView;
    private TextView providerView;
    private TextView retryButton;
    private TextView titleView;
    private Runnable hideLoadingListener;
    private long loadingGoneTime;
    private long loadingTime;

    /**
     * Start of the current visible period. It is set at construction, so a GONE before any VISIBLE
     * measures from when the view was created.
     */
    private long visibleStartTime = SystemClock.elapsedRealtime();

    public GameLoadingView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout into this view and keeps references to the icon, provider label, retry
     * button and title.
     */
    public GameLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.bx9, this, true);
        setBackgroundColor(Color.WHITE);
        topIconView = findViewById(R.id.kt6);
        providerView = findViewById(R.id.kt_);
        retryButton = findViewById(R.id.kt8);
        titleView = findViewById(R.id.kt7);
    }

    @Override
    public void showLoading() {
        setVisibility(VISIBLE);
        topIconView.setImageResource(R.drawable.ai7);
        ((AnimationDrawable) topIconView.getDrawable()).start();
        // Clears any title background and sets the loading text. The retry button gets its loading
        // background and loses its click listener, so taps during loading do nothing until
        // showErrorView sets one again.
        titleView.setBackgroundResource(0);
        titleView.setText("游戏加载中...");

        retryButton.setBackgroundResource(R.drawable.aus);
        retryButton.setOnClickListener(null);
    }

    @Override
    public void hideLoading() {
        // The animation is stopped only when the icon still holds an AnimationDrawable, since
        // showErrorView replaces it with another image. The hide listener runs after the view is
        // already GONE, so the timing fields are current when it is called.
        Drawable drawable = topIconView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        setVisibility(GONE);
        if (hideLoadingListener != null) {
            hideLoadingListener.run();
        }
    }

    public void setHideLoadingListener(Runnable hideLoadingListener) {
        this.hideLoadingListener = hideLoadingListener;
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
    public void showErrorView() {
        topIconView.setImageResource(R.drawable.d49);
        setVisibility(VISIBLE);
        retryButton.setBackgroundResource(R.drawable.ai6);
        retryButton.setText("重新加载");
        // A new listener is built on each error, and any Throwable from click tracking is
        // swallowed so the reload still runs. onReload restores the loading background and reads
        // the external listener at click time, so one set later still applies; with none set, only
        // the background changes.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {}
                onReload(view);
            }

            public void onReload(View view) {
                retryButton.setBackgroundResource(R.drawable.aus);
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
        titleView.setText("加载失败，点击重试");
    }

    @Override
    public void setProvideName(String providerName) {
        // A null or empty name leaves the provider label unchanged.
        if (!TextUtils.isEmpty(providerName)) {
            providerView.setVisibility(VISIBLE);
            providerView.setText(getResources().getString(com.zaltatro.common.R.string.miniapp_loading_provider, providerName));
        }
    }

    @Override
    public void setTopIcon(String url) {
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public boolean isLoading() {
        return false;
    }

    @Override
    public void setProgress(int progress) {
        // The retry button shows the percentage as its text, so 42 becomes "42%".
        retryButton.setText(progress + "%");
    }

    @Override
    public void resetLoading() {
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // On GONE, the moment and the length of the visible period are stored; shown at 10,000 ms
        // and hidden at 12,500 ms gives loadingTime 2,500. VISIBLE restarts the period. The
        // listener gets true only for VISIBLE, so INVISIBLE and GONE both report false.
        if (visibility == GONE) {
            loadingGoneTime = SystemClock.elapsedRealtime();
            loadingTime = SystemClock.elapsedRealtime() - visibleStartTime;
        } else if (visibility == VISIBLE)
            visibleStartTime = SystemClock.elapsedRealtime();
        if (loadingStateListener != null)
            loadingStateListener.onLoadingStateChanged(visibility == VISIBLE);
    }

    @Override
    public long getLoadingGoneTime() {
        return loadingGoneTime;
    }

    @Override
    public long getLoadingTime() {
        return loadingTime;
    }

    @Override
    public void reloadPage() {
        // Clears both timings so a reload starts from zero; visibleStartTime stays as it is until
        // the next VISIBLE.
        loadingGoneTime = 0;
        loadingTime = 0;
    }

    private View.OnClickListener listener;
    private LoadingStateListener loadingStateListener;

    @Override
    public void setLoadingStateChangeListener(LoadingStateListener loadingStateListener) {
        this.loadingStateListener = loadingStateListener;
    }

    @Override
    public void setReReloadClickListener(View.OnClickListener onClickListener) {
        listener = onClickListener;
    }

}

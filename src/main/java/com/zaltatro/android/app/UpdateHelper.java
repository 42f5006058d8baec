package com.zaltatro.android.app;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.SystemUtils;

/**
 * The bar at the foot of the main screen that tells the network's state: while the phone has no
 * network it carries a line that says so, and it empties once the network is back. Its methods may
 * be called from any thread; the bar itself changes on the main thread.
 */
public class UpdateHelper {

    private final FrameworkActivity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextView bar;
    private volatile String line;
    private volatile boolean showing;
    private volatile boolean networkReady;

    public UpdateHelper(FrameworkActivity activity) {
        this.activity = activity;
    }

    /** Reads the network's state again: with a network the line empties, without one it is set. */
    public void refresh(boolean onWifi) {
        if (onWifi || SystemUtils.hasNetwork(activity)) {
            networkReady = true;
            line = null;
            hide();
        } else {
            refreshOffline();
        }
    }

    /**
     * Reads the network's state again without going online (off wifi): with a network the line
     * empties, without one the bar shows the line that says so.
     */
    public void refreshOffline() {
        if (SystemUtils.hasNetwork(activity)) {
            setNetworkReady(true);
            return;
        }
        networkReady = false;
        line = activity.getString(R.string.media_no_network);
        show();
    }

    public boolean isShowing() {
        return showing;
    }

    /** Shows the bar when it has a line to show. */
    public void show() {
        final String text = line;
        if (TextUtils.isEmpty(text)) {
            return;
        }
        showing = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.getRootLayout() == null) {
                    return;
                }
                if (bar == null) {
                    bar = new TextView(activity);
                    bar.setGravity(Gravity.CENTER);
                    bar.setTextColor(0xFFFFFFFF);
                    bar.setBackgroundColor(0xCC333333);
                    int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
                    bar.setPadding(pad, pad, pad, pad);
                    activity.getRootLayout().addView(bar, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
                }
                bar.setText(text);
                bar.setVisibility(showing ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void hide() {
        showing = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bar != null) {
                    bar.setVisibility(View.GONE);
                }
            }
        });
    }

    /** The network came up: the no-network line goes away. */
    public void setNetworkReady(boolean ready) {
        networkReady = ready;
        if (ready) {
            line = null;
            hide();
        }
    }

    /** The bar is up with its no-network line. */
    public boolean isPopupShown() {
        return showing && !networkReady;
    }
}

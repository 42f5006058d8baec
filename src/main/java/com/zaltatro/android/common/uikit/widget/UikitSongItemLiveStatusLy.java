/*
 * Wraps a live pulse view in a row layout and controls its animation: start runs it, stop pauses
 * it, and restart shows the rest pose and then stops the animation 200 ms later unless start is
 * called first.
 */
package com.zaltatro.android.common.uikit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.widget.BaseTransLinearLayout;

public class UikitSongItemLiveStatusLy extends LinearLayout {

    private BaseTransLinearLayout baseLayout;
    private UikitLivePulseView livePulseView;
    /**
     * This is the delayed stop posted by restart; start and each restart cancel it first, so at
     * most one is pending.
     */
    private Runnable pendingStop;

    public UikitSongItemLiveStatusLy(Context context, AttributeSet attributeset) {
        this(context, attributeset, 0);
    }

    public UikitSongItemLiveStatusLy(Context context,AttributeSet attributeset,int defStyleAttr) {
        super(context, attributeset, defStyleAttr);
        initView();
    }


    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.clb, this, true);
        baseLayout = (BaseTransLinearLayout) findViewById(R.id.lvu);
        livePulseView = (UikitLivePulseView) findViewById(R.id.g11);
    }


    public void start() {
        livePulseView.removeCallbacks(pendingStop);
        livePulseView.start();
    }

    public void stop() {
        livePulseView.stop();
    }

    /**
     * The rest pose is set and redrawn at once, while stopping the loop is put off by 200 ms
     * through the pulse view's message queue.
     */
    public void restart() {
        livePulseView.enableReset();
        livePulseView.invalidate();

        livePulseView.removeCallbacks(pendingStop);
        pendingStop = new Runnable() {
            @Override
            public void run() {
                stop();
            }
        };
        livePulseView.postDelayed(pendingStop, 200L);
    }
}

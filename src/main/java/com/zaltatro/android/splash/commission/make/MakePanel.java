/*
 * Drives a panel that swaps visibility between two child views, forwards cancel, confirm and retry
 * clicks to a MakePanelListener, and wraps a SoundWaveView. Construction finds every child under
 * the given root, wires the clicks, and starts in the state showProgressPanel sets; setTitle moves
 * to the other state and cancel moves back. The wave guide is shown once: it appears at
 * construction until the preference says it was shown, and stopWave hides it and records that in
 * the preference.
 */
package com.zaltatro.android.splash.commission.make;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.android.splash.commission.view.SoundWaveView;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.prefs.PreferenceManager2;

public class MakePanel {
    private View progressPanel;
    private View idlePanel;
    private TextView titleText;
    private TextView cancelView;
    private TextView confirmView;
    private ViewGroup root;
    private SoundWaveView waveView;
    /**
     * True only while this panel is showing the wave guide it opened in the constructor; stopWave
     * reads it so the hide and the preference write happen at most once.
     */
    private boolean waveStopped = false;

    public SoundWaveView getWaveView()
    {
        return waveView;
    }

    public MakePanel(ViewGroup root, final MakePanelListener listener) {
        this.root = root;
        progressPanel = root.findViewById(R.id.m70);
        idlePanel = root.findViewById(R.id.m76);
        titleText = (TextView) root.findViewById(R.id.m72);
        cancelView = (TextView) root.findViewById(R.id.m73);
        confirmView = (TextView) root.findViewById(R.id.m74);
        waveView = (SoundWaveView) root.findViewById(R.id.m75);
        cancelView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                if (listener != null) {
                    listener.onCancel();
                }
                // After the listener runs, the panel returns to the state it starts in, so a
                // cancel undoes what setTitle switched to.
                showProgressPanel();
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                    // 点击统计失败不影响业务
                }
                handleClick(view);
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                    // 点击统计失败不影响业务
                }
                handleClick(view);
            }
        });
        View doneView = root.findViewById(R.id.m77);
        doneView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                if (listener != null) {
                    listener.onRetry();
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable e) {
                    // 点击统计失败不影响业务
                }
                handleClick(view);
            }
        });
        showProgressPanel();

        // The guide shows only while the preference is unset; stopWave later sets it, so a panel
        // built after that skips this block.
        if (!PreferenceManager2.getInstance().isWaveGuideShown())
        {
            waveView.show();
            waveStopped = true;
        }
    }

    public void setWaveConsumer( SoundWaveView.RangeListener consumer )
    {
        waveView.setConsumer(consumer);
    }

    /**
     * Setting a title also switches visibility, making progressPanel visible and hiding idlePanel.
     */
    public void setTitle(String title) {
        titleText.setText(title);
        showIdlePanel();
    }

    /**
     * 向 waveview 设置音乐时长并重新布局
     */
    public void setDuration( long duration ) {
        waveView.setMusicDurationAndRelayout(duration);
    }

    public void setProgress(float progress) {
        // Maps a fraction to a whole percent by truncation, e.g. 0.375 becomes 37 and 1.0 becomes
        // 100.
        waveView.setProgress((int)(100 * progress));
    }

    private void showIdlePanel() {
        progressPanel.setVisibility(View.VISIBLE);
        idlePanel.setVisibility(View.GONE);
    }

    private void showProgressPanel() {
        progressPanel.setVisibility(View.GONE);
        idlePanel.setVisibility(View.VISIBLE);
    }

    public void stopWave(){
        // A second call, or a call when the guide was never opened, returns here without touching
        // the view or the preference.
        if (!waveStopped)
        {
            return;
        }
        waveView.hide();
        PreferenceManager2.getInstance().setWaveGuideShown(true);
        waveStopped = false;
    }

    public interface MakePanelListener {

        void onRetry();

        void onConfirm();

        void onCancel();
    }
}

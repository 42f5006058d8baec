package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The speed panel's seek bar: its progress is the speed's step (0 to 10, see PlaybackSpeedController).
 * The listener hears each step the user drags to, and the step the user let go on.
 */
public class SpeedDiffStepSeekBar extends SeekBar {

    public interface SpeedSeekListener {
        void onSpeedChanging(SeekBar seekBar, int fixedP);

        void onSpeedChanged(SeekBar seekBar, int fixedP);
    }

    public SpeedDiffStepSeekBar(Context context) {
        this(context, null);
    }

    public SpeedDiffStepSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(10);
    }

    public void setOnSeekBarChangerListener2(final SpeedSeekListener listener) {
        setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    listener.onSpeedChanging(seekBar, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onSpeedChanged(seekBar, seekBar.getProgress());
            }
        });
    }
}

/*
 * A seekbar row for choosing reading speed in steps from 0 to 15. It starts at the speed saved in
 * AiReadPreferences. While the bar moves, the progress is written into the shared SpeedConfig's
 * index and label and the text is refreshed. The listener set through setOnSeekBarChangeListener
 * is told only when a touch ends, and it receives that same changed SpeedConfig.
 */
package com.zaltatro.android.aiRead.make.webreader;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.android.aiRead.make.AiReadPreferences;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.KGSeekBar;

public class AISpeedItemView extends RelativeLayout {
    private KGSeekBar seekBar;
    private TextView speedLabel;
    private VoiceConfig.SpeedConfig speedItem;
    public interface SpeedChangeListener {
        void onSpeedSelected(VoiceConfig.SpeedConfig select);
    }

    /**
     * 构造器
     */
    public AISpeedItemView(Context context, VoiceConfig.SpeedConfig speedItem) {
        super(context);
        this.speedItem = speedItem;
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.a0b, this);
        seekBar = findViewById(R.id.gba);
        // Progress is limited to 0 through 15, which gives 16 speed steps.
        seekBar.setMax(15);
        speedLabel = findViewById(R.id.gb7);
        speedLabel.setText(SpeechRateUtil.formatSpeedText(speedItem.getLevel()));
        bindSeekBarListener();
        // The listener is attached first, so a saved speed of 5 fires onProgressChanged and
        // overwrites both the label and the config. A saved 0 changes nothing and keeps the label
        // taken from the level.
        syncProgress();
    }

    private void syncProgress() {
        // Falls back to step 5 when no speed is saved.
        int readerSpeed = AiReadPreferences.getInstance().getReaderSpeed(5);
        seekBar.setProgress(readerSpeed);
    }

    private void bindSeekBarListener() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                speedItem.index = toSpeedValue(progress);
                speedItem.label = SpeechRateUtil.formatSpeedLabel(progress);
                // setProgress with the current value changes nothing, so this does not call
                // onProgressChanged again.
                updateSpeed(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Fires once per drag; progress set in code never reaches the listener.
                if (speedListener != null) {
                    speedListener.onSpeedSelected(speedItem);
                }
            }
        });
    }

    SpeedChangeListener speedListener;

    public void setOnSeekBarChangeListener(SpeedChangeListener listener) {
        this.speedListener = listener;
    }

    private void updateSpeed(int rawValue) {
        seekBar.setProgress(rawValue);
        speedLabel.setText(SpeechRateUtil.formatSpeedText(rawValue));
    }

    private int toSpeedValue(int progress) {
        return progress;
    }
}

/*
 * Handles EqSpeedPanel's speed-effect switch, using the panel's package-private fragment,
 * speedModeGroup, speedIndexToId and updatePlayingSpeedText. Turning the switch on checks the
 * stored mode's radio and enables the effect, immediately in bluetooth flash mode and otherwise
 * through the first callback of EqSupport.checkEffectPermission; the second callback clears the
 * selection and disables the effect. Turning it off clears the selection and disables the effect.
 */
package com.zaltatro.android.app.player.domain.func.equalizer;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.zaltatro.android.app.eq.EqBroadcaster;
import com.zaltatro.android.app.eq.EqSupport;
import com.zaltatro.android.app.eq.EqTraceEvents;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

class SpeedSwitchListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Back-reference to the owning panel, whose views must already be inflated when a switch
     * change arrives.
     */
    final EqSpeedPanel speedPanel;

    SpeedSwitchListener(EqSpeedPanel sp) {
        speedPanel = sp;
    }

    public void onSpeedCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Programmatic setChecked echoes with the already stored state are ignored.
        if (isChecked == PlaybackServiceUtil.isSpeedEffectEnabled()) return;
        boolean isBluetooth = PlaybackServiceUtil.isBluetoothFlashMode();
        // Bluetooth flash mode traces under 14628, otherwise 13829; the mode name is added only
        // when switching on.
        EasyTraceEvent event = isBluetooth ?
                EqTraceEvents.EVENT_14628 : EqTraceEvents.EVENT_13829;
        StatisticsEvent traceEvent = new EasyTraceTask(speedPanel.fragment.getContext(), event)
                .setSvar1(isChecked ? "" : "");
        int index = 0;
        if (isChecked) {
            index = PlaybackServiceUtil.getSpeedEffectMode();
            traceEvent.setSvar2(EqBroadcaster.getSpeedModeName(index));
        }
        // Traced when turned off, or when turned on directly with no radio checked; a radio click
        // checks the group before turning the switch on, so that path is not traced twice.
        if (isChecked && speedPanel.speedModeGroup.getCheckedRadioButtonId() == -1 || !isChecked) {
            BackgroundServiceUtil.trace(traceEvent);
        }
        if (isChecked) {
            final int speedModeChecked = speedPanel.speedIndexToId(index);
            if (!isBluetooth) {
                // Passed as the second callback of checkEffectPermission; it clears the selection
                // and leaves the effect disabled.
                Runnable okRunnable = new Runnable() {
                    @Override
                    public void run() {
                        speedPanel.speedModeGroup.clearCheck();
                        PlaybackServiceUtil.setSpeedEffectEnabled(false);
                        speedPanel.updatePlayingSpeedText();
                    }
                };
                EqSupport.checkEffectPermission(speedPanel.fragment.getActivity(), new Runnable() {
                	@Override
                	public void run() {
                                // Checking the radio runs the group listener, which stores the
                                // mode; enabling afterwards means its report condition is false
                                // and no duplicate trace is sent.
                                View modeView = speedPanel.speedModeGroup.findViewById(speedModeChecked);
                                if (modeView != null && modeView instanceof RadioButton) {
                                    RadioButton rb = (RadioButton) modeView;
                                    if (!rb.isChecked()) {
                                        rb.setChecked(true);
                                    }
                                }
                                PlaybackServiceUtil.setSpeedEffectEnabled(true);
                                speedPanel.updatePlayingSpeedText();
                	}
                }, okRunnable);
            } else {
                // Bluetooth flash mode enables the effect at once, with no permission check.
                View modeView = speedPanel.speedModeGroup.findViewById(speedModeChecked);
                if (modeView != null && modeView instanceof RadioButton) {
                    RadioButton rb = (RadioButton) modeView;
                    if (!rb.isChecked()) {
                        rb.setChecked(true);
                    }
                }
                PlaybackServiceUtil.setSpeedEffectEnabled(true);
                speedPanel.updatePlayingSpeedText();
            }
        } else {
            speedPanel.speedModeGroup.clearCheck();
            PlaybackServiceUtil.setSpeedEffectEnabled(false);
            speedPanel.updatePlayingSpeedText();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Tracker failures are swallowed so they never block the switch handling.
        try {
            DataCollector.getCheckTracker().trackChecked(buttonView, isChecked);
        } catch (Throwable t) {
        }
        onSpeedCheckedChanged(buttonView, isChecked);
    }
}

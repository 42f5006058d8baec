package com.zaltatro.android.common.widget.wheel;

/**
 * Told each time the current item of a WheelView changes.
 */
public interface WheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}

/*
 * After the base sets the common levels, writes the PRESET_102_BANDS table; the inherited release
 * resets the bands.
 */
package com.zaltatro.android.app.eq.preset;

import com.zaltatro.android.app.eq.EqBroadcaster;

public class Preset102 extends FixedPresetBase {
    @Override
    public void enable() {
        super.enable();
        setBands(EqBroadcaster.PRESET_102_BANDS);
    }

    @Override
    public int getId() {
        return 102;
    }
}

/*
 * Writes the PRESET_101_BANDS table once the base has set the common levels; the inherited release
 * restores the base bands.
 */
package com.zaltatro.android.app.eq.preset;

import com.zaltatro.android.app.eq.EqBroadcaster;

public class Preset101 extends FixedPresetBase {
    @Override
    public void enable() {
        super.enable();
        setBands(EqBroadcaster.PRESET_101_BANDS);
    }

    @Override
    public int getId() {
        return 101;
    }
}

/*
 * Writes the BASS_BANDS table and the common levels, then, on an extended player, turns the bass
 * stage on. release restores the base bands and levels before turning that stage off.
 */
package com.zaltatro.android.app.eq.preset;

import com.zaltatro.android.app.eq.EqBroadcaster;
import com.zaltatro.common.player.kgplayer.adapter.PlaybackAdapter;

public class Preset2 extends PresetEffectBase {

    @Override
    public void release() {
        super.release();
        applyBaseBands();
        applyCommonBands();
        if (!player.isExtendedPlayer()) return;
        player.getPlaybackAdapter().setBassEnabled(false);
    }

    @Override
    public void enable() {
        super.enable();
        setBands(EqBroadcaster.BASS_BANDS);
        setThreeBands(EqBroadcaster.COMMON_LEVELS);

        if (!player.isExtendedPlayer()) return;

        player.getPlaybackAdapter().setBassEnabled(true);
    }

    @Override
    public int getId() {
        return 2;
    }
}

/*
 * enable resets the EQ bands and common levels and, on an extended player, turns the vocal stage
 * on. release only turns that stage off and leaves the bands as enable wrote them.
 */
package com.zaltatro.android.app.eq.preset;

import com.zaltatro.common.player.kgplayer.adapter.PlaybackAdapter;

public class Preset3 extends PresetEffectBase {

    @Override
    public void release() {
        super.release();
        if (!player.isExtendedPlayer()) return;
        player.getPlaybackAdapter().setVocalEnabled(false);
    }

    @Override
    public void enable() {
        super.enable();
        applyBaseBands();
        applyCommonBands();

        if (!player.isExtendedPlayer()) return;

        player.getPlaybackAdapter().setVocalEnabled(true);
    }

    @Override
    public int getId() {
        return 3;
    }
}

/*
 * Holds the player shared by all presets and gives them helpers that write the EQ bands and three
 * tone/gain levels through the player's playback adapter. enable, release, setBands and
 * setThreeBands each throw if setPlayer has not run, so subclasses call super.enable or
 * super.release before they touch player.
 */
package com.zaltatro.android.app.eq.preset;

import com.zaltatro.android.app.eq.EqBroadcaster;
import com.zaltatro.common.player.base.BasePlayerManager;
import com.zaltatro.common.player.kgplayer.adapter.PlaybackAdapter;

/**
 * 音效基类 — 持有 player 引用，提供通用的 setBands / setThreeBands 方法。
 */
public abstract class PresetEffectBase implements PresetEffect {

    /**
     * Set by EffectManager.registerEffect; stays null until then, which makes every entry point
     * throw.
     */
    protected BasePlayerManager player;

    @Override
    public void setPlayer(BasePlayerManager player) {
        this.player = player;
    }

    @Override
    public void release() {
        if (player == null) {
            throw new RuntimeException("must set player by call setPlayer");
        }
        // 子类覆盖，调用 super.release() 保证 player 非空检查
    }

    @Override
    public void enable() {
        if (player == null) {
            throw new RuntimeException("must set player by call setPlayer");
        }
        // 子类覆盖，调用 super.enable() 保证 player 非空检查
    }

    /**
     * 设置 EQ 波段。
     */
    protected final void setBands(int[] bands) {
        if (player == null) {
            throw new RuntimeException("must set player by call setPlayer");
        }
        player.getPlaybackAdapter().setEqBands(bands);
    }

    /**
     * 依次设置数组中的三项参数。
     */
    protected final void setThreeBands(int[] bands) {
        if (player == null) {
            throw new RuntimeException("must set player by call setPlayer");
        }
        // Index 0 goes to the low tone, 1 to the high tone and 2 to output gain; an array shorter
        // than three throws ArrayIndexOutOfBoundsException after the earlier calls have already
        // been applied.
        player.getPlaybackAdapter().setLowToneLevel(bands[0], false);
        player.getPlaybackAdapter().setHighToneLevel(bands[1], false);
        player.getPlaybackAdapter().setOutputGain(bands[2]);
    }

    /**
     * 设置基础 EQ 波段。
     */
    protected final void applyBaseBands() {
        setBands(EqBroadcaster.BASE_BANDS);
    }

    /**
     * 设置公共的三项参数。
     */
    protected final void applyCommonBands() {
        setThreeBands(EqBroadcaster.COMMON_LEVELS);
    }
}

/*
 * Subclasses must call super.enable() first, so the player null check runs before their own
 * setBands call; nothing here checks the player type, so these presets behave the same on any
 * player.
 */
package com.zaltatro.android.app.eq.preset;

/**
 * 固定预设基类 — 预设 100-106 共用的应用/停止逻辑。
 *
 * <p>应用时设置公共参数（applyCommonBands），再由子类设置预设专属波段；
 * 停止时重置 EQ 波段（applyBaseBands + applyCommonBands）。
 */
public abstract class FixedPresetBase extends PresetEffectBase {

    @Override
    public void release() {
        super.release();
        applyBaseBands();
        applyCommonBands();
    }

    @Override
    public void enable() {
        super.enable();
        applyCommonBands();
    }
}

package com.zaltatro.android.app.eq.preset;

import android.util.SparseArray;

import com.zaltatro.common.player.base.BasePlayerManager;

/**
 * 效果管理器 — 为调用方提供注册、激活、停用接口。
 */
public class EffectManager {

    private SparseArray<PresetEffect> effects = new SparseArray<>();
    private PresetEffect activeEffect;
    private BasePlayerManager player;

    public EffectManager(BasePlayerManager player) {
        this.player = player;
        registerAll();
    }

    /**
     * Each key matches the effect's getId, so getActiveId returns the same id that was passed to
     * activate.
     */
    private void registerAll() {
        registerEffect(1, new HeadsetPreset());
        registerEffect(2, new Preset2());
        registerEffect(3, new Preset3());
        registerEffect(4, new Preset4());
        registerEffect(5, new VirtualizerPreset());
        registerEffect(6, new EraPreset());
        registerEffect(7, new BalancePreset());
        registerEffect(8, new ConcertPreset());
        registerEffect(100, new Preset100());
        registerEffect(101, new Preset101());
        registerEffect(102, new Preset102());
        registerEffect(103, new Preset103());
        registerEffect(104, new Preset104());
        registerEffect(105, new Preset105());
        registerEffect(106, new Preset106());
    }

    /**
     * Replaces any effect already stored under id. The effect is given this manager's player.
     */
    public void registerEffect(int id, PresetEffect effect) {
        effect.setPlayer(player);
        effects.put(id, effect);
    }

    /**
     * 激活指定音效：先停止当前音效，再启用新音效。
     */
    public boolean activate(int id) {
        PresetEffect effect = effects.get(id);
        if (effect == null) return false;

        if (activeEffect != null) {
            // Activating the already active effect does nothing, so enable never runs twice in a
            // row.
            if (activeEffect == effect) return true;
            activeEffect.release();
        }

        // If enable throws, the previous effect has already been released but activeEffect still
        // points to it.
        effect.enable();
        activeEffect = effect;
        return true;
    }

    /**
     * 停止指定音效。
     */
    public boolean deactivate(int id) {
        PresetEffect effect = effects.get(id);
        if (effect == null) return false;

        // Release runs only when this effect is the active one or no effect is active, so the
        // active effect's settings are left alone.
        if (activeEffect == null || effect == activeEffect) {
            effect.release();
            activeEffect = null;
        }
        return true;
    }

    /** Whether the effect stored under id is the one on now. */
    public boolean isEnabled(int id) {
        return activeEffect != null && activeEffect.getId() == id;
    }

    /** Whether an effect is stored under id, so that it can be turned on. */
    public boolean isPresetSet(int id) {
        return effects.get(id) != null;
    }

    /**
     * 当前活跃音效 ID，没有时返回 -1。
     */
    public int getActiveId() {
        return activeEffect != null ? activeEffect.getId() : -1;
    }
}

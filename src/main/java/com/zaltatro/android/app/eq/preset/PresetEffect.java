/*
 * EffectManager calls setPlayer when it registers an effect, then calls enable and release as the
 * active effect switches.
 */
package com.zaltatro.android.app.eq.preset;

import com.zaltatro.common.player.base.BasePlayerManager;

/**
 * 音效预设接口 — 每个实现类描述自己的应用和停止步骤。
 */
public interface PresetEffect {

    void setPlayer(BasePlayerManager player);

    /**
     * 停止此音效。
     */
    void release();

    /**
     * 应用此音效。
     */
    void enable();

    /**
     * 返回此音效的标识 ID。
     */
    int getId();
}

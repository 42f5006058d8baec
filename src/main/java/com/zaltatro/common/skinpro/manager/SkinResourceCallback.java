package com.zaltatro.common.skinpro.manager;

/**
 * Handed to a {@link com.zaltatro.common.skinpro.engine.SkinEngine.SkinChangeListener} with the
 * resources of a skin that was just set; null when nothing waits for the listener.
 */
public interface SkinResourceCallback {
}

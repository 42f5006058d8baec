package com.zaltatro.common.skinpro.widget;

/**
 * A view (or screen) that colours itself from the current skin. When the skin changes,
 * {@link com.zaltatro.common.skinpro.manager.SkinManager2} calls {@link #updateSkin()} on every
 * such view that is on screen.
 */
public interface SkinAware {

    void updateSkin();
}

package com.zaltatro.android.app.player.domain.func.view.shadowview;

/** A player page control that can wear the page's soft shadow, which its title turns on or off. */
public interface ShadowViewable {
    void setShadowView(boolean enable);
}

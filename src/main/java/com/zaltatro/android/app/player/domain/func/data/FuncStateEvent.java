package com.zaltatro.android.app.player.domain.func.data;

/**
 * Posted when the related-recommendation area finished loading and is shown (true), so the
 * control bar can follow the page's new state.
 */
public class FuncStateEvent {
    private final boolean value;

    public FuncStateEvent(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}

package com.zaltatro.android.app.player.domain.func.event.award;

/** The listening award changed; type says how (2 the tips to show are new). */
public class AwardRefreshEvent {
    public final int type;

    public AwardRefreshEvent(int type) {
        this.type = type;
    }
}

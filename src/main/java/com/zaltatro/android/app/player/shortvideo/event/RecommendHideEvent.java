package com.zaltatro.android.app.player.shortvideo.event;

/** The recommendation over the short video was hidden; type says how (0 by its own close). */
public class RecommendHideEvent {
    public final int type;

    public RecommendHideEvent(int type) {
        this.type = type;
    }
}

package com.zaltatro.android.app.player.domain.link;

/** The events of the player page's device link (playing on a linked device). */
public class LinkEvents {
    private LinkEvents() {
    }

    /** A link to a device was made; the player page shows its link state anew. */
    public static class LinkSuccessEvent {
    }
}

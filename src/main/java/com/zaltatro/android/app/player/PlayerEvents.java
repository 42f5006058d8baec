package com.zaltatro.android.app.player;

/** Events of the player page's lyric views, posted on the default event bus. */
public class PlayerEvents {

    /**
     * A change in the lyric views: type says which (24 and 25 the scrolled and the fixed-line
     * lyric's value, 28 a new typeface, 30 the views registered, 31 the lyric's languages loaded),
     * value what goes with it.
     */
    public static class LyricViewEvent {
        public final short type;
        public final Object value;

        public LyricViewEvent(short type) {
            this(type, null);
        }

        public LyricViewEvent(short type, Object value) {
            this.type = type;
            this.value = value;
        }
    }

    /** Asks the player page's parts to refresh; type says which. */
    public static class RefreshEvent {
        public final short type;

        public RefreshEvent(short type) {
            this.type = type;
        }
    }
}

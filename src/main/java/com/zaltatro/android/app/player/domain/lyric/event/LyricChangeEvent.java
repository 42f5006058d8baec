package com.zaltatro.android.app.player.domain.lyric.event;

/**
 * A change of the player page's lyric display: type says which, value (also data) what goes
 * with it, e.g. the colour for type 19.
 */
public class LyricChangeEvent {
    public final int type;
    public final Object value;
    public final Object data;

    public LyricChangeEvent(short type) {
        this(type, null);
    }

    public LyricChangeEvent(short type, Object value) {
        this.type = type;
        this.value = value;
        this.data = value;
    }

    public int getWhat() {
        return type;
    }

    public Object getArgument(int index) {
        return index == 0 ? value : null;
    }
}

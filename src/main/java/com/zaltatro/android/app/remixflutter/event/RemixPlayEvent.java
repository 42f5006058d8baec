package com.zaltatro.android.app.remixflutter.event;

import com.zaltatro.android.common.entity.KGSong;

import java.util.HashMap;
import java.util.List;

/**
 * The remix page asks the main screen to play now: one song (hasSong, song), which goes in after
 * the current one and opens the remix player; or, without one, the first of a list of songs (each
 * a map of the song's fields).
 */
public class RemixPlayEvent {
    public boolean hasSong;
    public KGSong song;
    public List<HashMap<String, Object>> songs;
}

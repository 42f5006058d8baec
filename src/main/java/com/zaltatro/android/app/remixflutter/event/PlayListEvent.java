package com.zaltatro.android.app.remixflutter.event;

import java.util.HashMap;
import java.util.List;

/**
 * Asks the main screen to play a list of songs (each a map of the song's fields), starting at
 * {@code startIndex}; play type 1 starts at a random song in random play mode.
 */
public class PlayListEvent {

    public List<HashMap<String, Object>> songs;
    public String source;
    public int playType;
    public int startIndex;
}

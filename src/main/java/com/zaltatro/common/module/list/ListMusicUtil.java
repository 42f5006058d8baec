package com.zaltatro.common.module.list;

import java.util.ArrayList;
import java.util.List;

/** The song list that a list page hands to the page it opens (by reference, too large for a bundle), dropped when the main screen goes. */
public class ListMusicUtil {

    private static final List<Object> songs = new ArrayList<>();

    public static synchronized void clear() {
        songs.clear();
    }
}

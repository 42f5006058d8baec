package com.zaltatro.framework.service.ipc.core.playback.state;

import java.util.HashSet;
import java.util.Set;

/**
 * Which playing pages are in front now (6 the MV page): a page enters when it is resumed and leaves
 * when it pauses, so that the other players can tell whether one of them shows.
 */
public class PlayStateHelper {
    private static final Set<Integer> PAGES = new HashSet<>();

    public static synchronized void enterPage(int page) {
        PAGES.add(page);
    }

    public static synchronized void leavePage(int page) {
        PAGES.remove(page);
    }

    public static synchronized boolean isInPage(int page) {
        return PAGES.contains(page);
    }
}

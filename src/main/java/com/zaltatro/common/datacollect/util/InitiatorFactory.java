package com.zaltatro.common.datacollect.util;

import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/** Builds the initiator of an action taken on a playing song from a page. */
public final class InitiatorFactory {
    private InitiatorFactory() {
    }

    /** The song's own initiator page key, with the page's name as the path; key 0 when the song has none. */
    public static Initiator create(KGMusicWrapper music, String page) {
        Initiator from = music == null ? null : music.getInitiator();
        return Initiator.create(from == null ? 0L : from.getPageKey(), page);
    }
}

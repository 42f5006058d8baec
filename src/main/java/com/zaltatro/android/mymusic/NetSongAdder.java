package com.zaltatro.android.mymusic;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * A song from the network that a page sent to be played next ("netsong_read_to_add"): it goes
 * into the play queue after the song that plays now, through the queue's usual fee checks.
 */
public class NetSongAdder {

    public static void add(KGSong song) {
        if (song == null) {
            return;
        }
        PlaybackServiceUtil.insertPlay(KGCommonApplication.getContext(), song, false, Initiator.create(0), null);
    }
}

package com.zaltatro.framework.service;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns songs into play-queue entries: each KGSong or KGMusic becomes a KGMusicWrapper that
 * carries the initiator (who asked to play it) and the song's source as its page path.
 */
public class WrapperSlot {

    public static KGMusicWrapper createWrapper(KGMusic music, Initiator initiator) {
        KGMusicWrapper wrapper = new KGMusicWrapper(music, music != null ? music.getSource() : null);
        wrapper.setInitiator(initiator);
        return wrapper;
    }

    public static KGMusicWrapper createWrapper(KGSong song, Initiator initiator) {
        return createWrapper(song != null ? song.toKGMusic() : null, initiator);
    }

    public static KGMusicWrapper wrap(KGSong song, Initiator initiator) {
        return createWrapper(song, initiator);
    }

    public static KGMusicWrapper[] createWrappers(KGMusic[] musics, Initiator initiator) {
        KGMusicWrapper[] wrappers = new KGMusicWrapper[musics == null ? 0 : musics.length];
        for (int i = 0; i < wrappers.length; i++) {
            wrappers[i] = createWrapper(musics[i], initiator);
        }
        return wrappers;
    }

    public static List<KGMusicWrapper> createWrappers(List<KGSong> songs, Initiator initiator) {
        return fromSongList(songs, initiator);
    }

    public static List<KGMusicWrapper> fromSongList(List<KGSong> songs, Initiator initiator) {
        List<KGMusicWrapper> wrappers = new ArrayList<KGMusicWrapper>();
        if (songs != null) {
            for (KGSong song : songs) {
                wrappers.add(createWrapper(song, initiator));
            }
        }
        return wrappers;
    }

    public static KGMusicWrapper[] fromSongArray(KGSong[] songs, Initiator initiator) {
        KGMusicWrapper[] wrappers = new KGMusicWrapper[songs == null ? 0 : songs.length];
        for (int i = 0; i < wrappers.length; i++) {
            wrappers[i] = createWrapper(songs[i], initiator);
        }
        return wrappers;
    }
}

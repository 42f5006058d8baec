package com.zaltatro.common.module.fm;

import android.content.Context;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.List;

/**
 * Plays FM radio stations (streams by URL) through the playback service: each station becomes a
 * song of the queue that carries the stream's URL and the station's name, and the station asked
 * for plays first. Whether FM is the active source is kept here.
 */
public final class FmPlayer {
    private static volatile boolean fmActive;

    private FmPlayer() {
    }

    public static void setFmActive(boolean active) {
        fmActive = active;
    }

    public static boolean isFmActive() {
        return fmActive;
    }

    public static void playRadioList(Context context, List<RadioEntry> radios, int index) {
        if (radios == null || radios.isEmpty()) {
            return;
        }
        KGSong[] songs = new KGSong[radios.size()];
        for (int i = 0; i < songs.length; i++) {
            RadioEntry radio = radios.get(i);
            KGSong song = new KGSong("FM");
            song.setUrl(radio.getUrl());
            song.setSongName(radio.getRadioName());
            song.setDisplayName(radio.getRadioName());
            songs[i] = song;
        }
        int position = index < 0 || index >= songs.length ? 0 : index;
        long channel = radios.get(position).getRadioKey();
        PlaybackServiceUtil.playRadio(context, songs, position, (int) channel, System.currentTimeMillis(),
                Initiator.create(0), null);
    }
}

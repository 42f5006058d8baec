package com.zaltatro.android.app.crossplatform.bean;

import com.zaltatro.android.app.miniapp.engine.entity.INoProguard;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.List;

/**
 * A song as the 2.0 cross-platform protocol carries it, both ways: in the other end's play
 * notices and playing list, and in the queue this phone pushes. Gson maps the fields by name.
 * mix_song_id, quality, privilege and the start/end positions (seconds; both 0: no range) are
 * what the link reads; hash, song_name, singer_name, album_id and duration (milliseconds) are
 * what a playable entry needs besides. What else the other end sends is not known here.
 */
public class MediaInfo2 implements INoProguard {
    public long mix_song_id;
    public String hash;
    public String song_name;
    public String singer_name;
    public long album_id;
    public long duration;
    /** The protocol's quality number (see Utils.toLocalQuality). */
    public int quality;
    /** 1: the user may play the song in full. */
    public int privilege;
    public double start_pos;
    public double end_pos;

    public static MediaInfo2 fromWrapper(KGMusicWrapper wrapper) {
        MediaInfo2 info = new MediaInfo2();
        if (wrapper != null) {
            info.mix_song_id = wrapper.getMixId();
            info.hash = wrapper.getHashValue();
            info.song_name = wrapper.getSongName();
            info.singer_name = wrapper.getSingerName();
            info.album_id = wrapper.getAlbumId();
            info.duration = wrapper.getDuration();
        }
        return info;
    }

    public static KGMusicWrapper convertMediaInfo2KGMusicWrapper(MediaInfo2 info) {
        KGMusic music = new KGMusic("");
        music.setMixId(info.mix_song_id);
        music.setHashValue(info.hash);
        music.setTrackName(info.song_name);
        music.setArtistName(info.singer_name);
        music.setDisplayName(info.singer_name == null || info.singer_name.isEmpty()
                ? info.song_name : info.singer_name + " - " + info.song_name);
        music.setAlbumId(info.album_id);
        music.setDuration(info.duration);
        return new KGMusicWrapper(music, "");
    }

    public static KGMusicWrapper[] convertMediaInfo2KGMusicWrapper(List<MediaInfo2> infos) {
        KGMusicWrapper[] wrappers = new KGMusicWrapper[infos.size()];
        for (int i = 0; i < wrappers.length; i++) {
            wrappers[i] = convertMediaInfo2KGMusicWrapper(infos.get(i));
        }
        return wrappers;
    }
}

package com.zaltatro.framework.share.entity;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.filemanager.entity.KGFile;

/** A ShareSong of a song that lies on this device: it is marked local and keeps its file's path. */
public class LocalMusicShareSong extends ShareSong {

    public static LocalMusicShareSong create(KGFile file) {
        LocalMusicShareSong song = new LocalMusicShareSong();
        song.isLocal = true;
        song.filePath = file.getFilePath();
        return song;
    }

    public static LocalMusicShareSong create(LocalMusic music) {
        LocalMusicShareSong song = new LocalMusicShareSong();
        song.isLocal = true;
        song.filePath = !TextUtils.isEmpty(music.getLocalPath()) ? music.getLocalPath()
                : music.getFile() != null ? music.getFile().getFilePath() : music.getFilePath();
        return song;
    }
}

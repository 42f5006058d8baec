package com.zaltatro.android.audiobook.asset.download.manager;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.LocalProgramAudio;
import com.zaltatro.android.mymusic.LocalMusicManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The downloaded program episodes: the local songs whose file lies in the program download
 * folder, in the order the local song list holds them.
 */
public class AudioDownloadManager {

    private static final AudioDownloadManager INSTANCE = new AudioDownloadManager();

    public static AudioDownloadManager getInstance() {
        return INSTANCE;
    }

    /** A new list on each call, which the caller may change. */
    public ArrayList<LocalProgramAudio> getAudioList() {
        ArrayList<LocalProgramAudio> audios = new ArrayList<>();
        List<LocalMusic> songs = LocalMusicManager.MyMusicDataProvider.getList();
        String dirPath = AssetDownloadManager.getDownloadDir().getAbsolutePath();
        if (songs == null) {
            return audios;
        }
        for (LocalMusic song : songs) {
            String path = song == null ? null : song.getFilePath();
            if (path != null && new File(path).getAbsolutePath().startsWith(dirPath)) {
                audios.add(song instanceof LocalProgramAudio ? (LocalProgramAudio) song : LocalProgramAudio.of(song));
            }
        }
        return audios;
    }
}

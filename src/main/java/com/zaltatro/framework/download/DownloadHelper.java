package com.zaltatro.framework.download;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.filemanager.downloadengine.entity.DownloadState;
import com.zaltatro.common.filemanager.entity.FileHolderFactory;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.player.manager.Initiator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Hands songs to the file manager's download service, each as its file in the quality that the
 * user chose for downloads (the standard file where the song has none of that quality).
 */
public class DownloadHelper {

    /**
     * Downloads the songs into the download list. With noMobileNetwork they wait for wifi.
     * trigger tells why (0: songs added to an auto-download list, 1: the switch turned on); both
     * download the same way.
     */
    public static void downloadMusics(List<? extends KGMusic> musics, int quality, Initiator initiator,
                                      boolean noMobileNetwork, int trigger) {
        if (musics == null || !DownloadManager2.isAvailable()) {
            return;
        }
        FileHolder holder = FileHolderFactory.createDownloadHolder(initiator);
        QualityLevel level = QualityLevel.fromValue(quality);
        for (KGMusic music : musics) {
            if (music == null) {
                continue;
            }
            KGFile file = music.toKGSong().getQualityInfo(level);
            if (!TextUtils.isEmpty(file.getHash())) {
                DownloadManager2.download(file, holder, noMobileNetwork, false);
            }
        }
    }

    /**
     * The songs that still need a download: those with a hash whose file is not downloaded yet
     * (nor, with skipDownloading, being downloaded). Without allowDuplicates a hash is taken once.
     */
    public static List<KGSong> selectDownloadSongs(List<KGSong> songs, boolean skipDownloading,
                                                   boolean allowDuplicates) {
        List<KGSong> selected = new ArrayList<KGSong>();
        if (songs == null) {
            return selected;
        }
        HashSet<String> seen = new HashSet<String>();
        boolean available = DownloadManager2.isAvailable();
        for (KGSong song : songs) {
            if (song == null || TextUtils.isEmpty(song.getHash())) {
                continue;
            }
            String hash = song.getHash().toLowerCase();
            if (!allowDuplicates && !seen.add(hash)) {
                continue;
            }
            KGFileDownloadInfo info = available ? DownloadManager2.getDownloadInfo(hash) : null;
            if (info != null) {
                DownloadState state = info.getState();
                if (state == DownloadState.FILE_DOWNLOAD_STATE_SUCCEEDED) {
                    continue;
                }
                if (skipDownloading && (state == DownloadState.FILE_DOWNLOAD_STATE_DOWNLOADING
                        || state == DownloadState.FILE_DOWNLOAD_STATE_WAITING)) {
                    continue;
                }
            }
            selected.add(song);
        }
        return selected;
    }
}

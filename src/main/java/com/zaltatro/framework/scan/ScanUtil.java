package com.zaltatro.framework.scan;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.framework.database.LocalMusicDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers for scanned and downloaded files.
 */
public class ScanUtil {

    /** Whether path lies in the app's own folder, whose files the app writes and lists itself. */
    public static boolean isKugouPath(String path) {
        return path != null && path.startsWith(com.zaltatro.common.constant.StoragePaths.externalRoot + "/mixes/");
    }

    /**
     * Whether the scan leaves path out: it lies in a folder that the scan never walks
     * (ScanConfig.EXCLUDED_FOLDERS) or, with blackList, in the configured black list.
     */
    public static boolean shouldFilter(String path, boolean blackList) {
        if (path == null) {
            return true;
        }
        return ScanFilterUtil.containsExcludedFolder(path.toLowerCase(Locale.ROOT))
                || (blackList && ScanFilterUtil.isInBlackListFromConfig(path));
    }

    /**
     * The name a file is shown under: "singer - song". The singer name wins over the singer
     * field; with neither, the song name alone.
     */
    public static String buildDisplayName(String songName, String singer, String singerName) {
        String artist = !TextUtils.isEmpty(singerName) ? singerName : singer;
        if (TextUtils.isEmpty(artist)) {
            return songName == null ? "" : songName;
        }
        if (TextUtils.isEmpty(songName)) {
            return artist;
        }
        return artist + " - " + songName;
    }

    /**
     * Marks each song local when a local song that is not deleted has its mix id or its hash; with
     * markCloud, also marks it in the cloud when it carries the music cloud's info or is a cloud file.
     */
    public static void setupLocalMark(List<? extends KGMusicForUI> songs, boolean markCloud) {
        if (songs == null || songs.isEmpty()) {
            return;
        }
        ArrayList<Long> mixIds = new ArrayList<Long>();
        ArrayList<String> hashes = new ArrayList<String>();
        for (KGMusicForUI song : songs) {
            if (song == null) {
                continue;
            }
            if (song.getMixId() > 0) {
                mixIds.add(song.getMixId());
            }
            if (!TextUtils.isEmpty(song.getHashValue())) {
                hashes.add(song.getHashValue());
            }
        }
        HashSet<Long> localMixIds = new HashSet<Long>();
        HashSet<String> localHashes = new HashSet<String>();
        for (int from = 0; from < mixIds.size(); from += QUERY_BATCH) {
            ArrayList<Long> batch = new ArrayList<Long>(mixIds.subList(from, Math.min(mixIds.size(), from + QUERY_BATCH)));
            for (LocalMusic music : LocalMusicDao.queryByMixIds(batch)) {
                localMixIds.add(music.getMixId());
            }
        }
        for (int from = 0; from < hashes.size(); from += QUERY_BATCH) {
            ArrayList<String> batch = new ArrayList<String>(hashes.subList(from, Math.min(hashes.size(), from + QUERY_BATCH)));
            for (LocalMusic music : LocalMusicDao.queryByHashes(batch)) {
                if (music.getHashValue() != null) {
                    localHashes.add(music.getHashValue().toLowerCase(Locale.US));
                }
            }
        }
        for (KGMusicForUI song : songs) {
            if (song == null) {
                continue;
            }
            String hash = song.getHashValue();
            song.setLocal((song.getMixId() > 0 && localMixIds.contains(song.getMixId()))
                    || (hash != null && localHashes.contains(hash.toLowerCase(Locale.US))));
            if (markCloud) {
                song.setInCloud(song.getMusicCloudInfo() != null || song.isCloudFile());
            }
        }
    }

    /** Marks the main song of each search result group with what the device holds of it. */
    public static void setupLocalMarkBySearchVersionNetSong(List<com.zaltatro.framework.netmusic.entity.SongGroup> groups,
                                                          boolean markCloud) {
        if (groups == null) {
            return;
        }
        ArrayList<com.zaltatro.android.common.entity.KGSong> mainSongs = new ArrayList<>();
        for (com.zaltatro.framework.netmusic.entity.SongGroup group : groups) {
            if (group != null && group.getMainSong() != null) {
                mainSongs.add(group.getMainSong());
            }
        }
        scanSongs(mainSongs, markCloud);
    }

    /** Marks the songs with what the device holds of them; see ScanUtils.scanSongs. */
    public static <T> List<T> scanSongs(List<T> songs, boolean markCloud) {
        return ScanUtils.scanSongs(songs, markCloud);
    }

    /** Whether the device holds a file of the song: downloaded, or marked local by the scan. */
    public static boolean isMusicLocal(KGMusic music) {
        return music != null && (music.isDownloaded()
                || (music instanceof KGMusicForUI && ((KGMusicForUI) music).isLocal()));
    }

    /**
     * Whether the scan put the file in the local song list; with onDisk its file must also still be
     * on the device.
     */
    public static boolean isFileScanned(com.zaltatro.common.filemanager.entity.KGFile file, boolean onDisk) {
        if (file == null || android.text.TextUtils.isEmpty(file.getFilePath())) {
            return false;
        }
        if (onDisk && !new java.io.File(file.getFilePath()).exists()) {
            return false;
        }
        return com.zaltatro.framework.database.LocalMusicDao.isFileExist(file.getFilePath());
    }

    /**
     * Whether the file is on the device (its path is set and the file there exists); with scanned
     * the scan must also have put it in the local song list.
     */
    public static boolean isFileExist(com.zaltatro.common.filemanager.entity.KGFile file, boolean scanned) {
        if (file == null || android.text.TextUtils.isEmpty(file.getFilePath())
                || !new java.io.File(file.getFilePath()).exists()) {
            return false;
        }
        return !scanned || isFileScanned(file, true);
    }

    /** Whether the device holds the song: downloaded, cached by a play, or marked local by the scan. */
    public static boolean isMusicLocalOrCached(KGMusic music) {
        if (music == null) {
            return false;
        }
        return music.isDownloaded() || music.isCached()
                || (music instanceof KGMusicForUI && ((KGMusicForUI) music).isLocal());
    }

    /**
     * How many of the songs the device holds: [0] with a file of their own (downloaded or local),
     * [1] counting those cached by a play too.
     */
    public static int[] getSongCounts(List<? extends KGMusic> songs) {
        int[] counts = new int[2];
        if (songs != null) {
            for (KGMusic music : songs) {
                if (isMusicLocal(music)) {
                    counts[0]++;
                }
                if (isMusicLocalOrCached(music)) {
                    counts[1]++;
                }
            }
        }
        return counts;
    }

    /** The config's folders of other music apps: "path=name" pairs, separated by ';'. */
    static final ConfigKey COMPETITOR_PATHS = new ConfigKey("scan_competitor_paths");

    /**
     * The folders where other music apps keep their songs, from the config, each with the name of
     * its app (the name that the song folder lists show for it); empty when none are configured.
     */
    public static Map<String, String> getCompetitorPathsMapFromConfig() {
        Map<String, String> paths = new LinkedHashMap<String, String>();
        String config = ConfigManager.getInstance().getString(COMPETITOR_PATHS);
        if (TextUtils.isEmpty(config)) {
            return paths;
        }
        for (String item : config.split(";")) {
            int eq = item.indexOf('=');
            if (eq > 0 && eq < item.length() - 1) {
                paths.put(item.substring(0, eq).trim(), item.substring(eq + 1).trim());
            }
        }
        return paths;
    }

    /** The most values that one query of setupLocalMark asks for (SQLite takes 999 at most). */
    private static final int QUERY_BATCH = 500;

    /** The quality level (a QualityLevel value) of a song's file on the device. */
    public static class QualityInfo {
        public final int quality;

        public QualityInfo(int quality) {
            this.quality = quality;
        }
    }

    /** The extensions of lossless files, which count as super quality when the file has none stored. */
    private static final String[] LOSSLESS_EXTENSIONS = {"flac", "ape", "wav", "alac"};

    /**
     * The quality of the file with this hash or at this path: the one the file manager stored for
     * it, else super quality for a lossless extension and standard quality for any other.
     */
    public static QualityInfo getQualityInfo(String hash, String path, String extName) {
        if (DownloadManager2.isAvailable() && (!TextUtils.isEmpty(hash) || !TextUtils.isEmpty(path))) {
            for (long id : DownloadManager2.getIdsByName(path, hash)) {
                KGFile file = DownloadManager2.getFileById(id);
                if (file != null && file.getQuality() > QualityLevel.QUALITY_NONE.getValue()) {
                    return new QualityInfo(file.getQuality());
                }
            }
        }
        String ext = extName == null ? "" : extName.toLowerCase(Locale.US);
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        for (String lossless : LOSSLESS_EXTENSIONS) {
            if (lossless.equals(ext)) {
                return new QualityInfo(QualityLevel.QUALITY_SUPER.getValue());
            }
        }
        return new QualityInfo(QualityLevel.QUALITY_STANDARD.getValue());
    }

    /** Takes a song that playback found gone out of the local music. */
    public static class SongRemover {

        /** The song's key is its hash; the local songs with it are removed. */
        public static void remove(String songKey) {
            if (TextUtils.isEmpty(songKey)) {
                return;
            }
            ArrayList<String> hashes = new ArrayList<String>();
            hashes.add(songKey);
            ArrayList<LocalMusic> musics = LocalMusicDao.queryByHashes(hashes);
            if (!musics.isEmpty()) {
                LocalMusicDao.deleteLocalMusic(musics.toArray(new LocalMusic[musics.size()]));
            }
        }
    }

    /**
     * Scans the songs of a list before it is shown or kept: drops the empty entries and marks the
     * rest with what the device holds of them (scanSongs). The list is changed in place and
     * returned; null stays null.
     */
    public static <T> ArrayList<T> filterInvalidSongs(ArrayList<T> songs, boolean markCloud) {
        if (songs == null) {
            return null;
        }
        songs.removeAll(java.util.Collections.singleton(null));
        scanSongs(songs, markCloud);
        return songs;
    }
}

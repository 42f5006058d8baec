package com.zaltatro.android.musiccloud;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.SongNameSplitter;
import com.zaltatro.framework.database.KGSongDao;

import com.zaltatro.android.musiccloud.bean.CloudMusicLists;
import com.zaltatro.android.musiccloud.upload.MusicCloudUploadParams;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Small helpers of the music cloud (the user's own uploaded songs): whether the cloud can be used,
 * the names its files go under on the server, sizes for display, and the music of a cloud song
 * that can go into a playlist.
 */
public class MusicCloudHelper {

    /** The configured mode in which the music cloud is on (see MusicCloudManager.getConfigMode). */
    private static final int MODE_CLOUD_ON = 4;

    private MusicCloudHelper() {
    }

    /** The cloud can be used: the configuration turns it on and a user is signed in. */
    public static boolean isMusicCloudAvailable() {
        return MusicCloudManager.getConfigMode() == MODE_CLOUD_ON && UserPrefs.hasValidUser();
    }

    public static boolean isAvailable() {
        return isMusicCloudAvailable();
    }

    public static boolean isCloudEnabled() {
        return isMusicCloudAvailable();
    }

    /** The cloud's entry shows: the cloud is available and its service answers. */
    public static boolean isEntryEnabled() {
        return isMusicCloudAvailable() && MusicCloudManager.getInstance().isServiceAvailable();
    }

    /**
     * The cloud mode that MusicCloudManager.setCloudMode stored forces the cloud state on (mode
     * 1): the user then counts as having cloud music before any is listed.
     */
    public static boolean isCloudModeForced() {
        return PreferenceManager2.getInstance().getCloudMode() == 1;
    }

    /**
     * Gives the file the pinyin names of its singer and song, their initials, and the keypad digits
     * of both, for the cloud list's search and sort.
     */
    public static void updateSingerInfo(String singerName, String songName, MusicCloudFile file) {
        String[] singer = SongNameSplitter.split(singerName);
        String[] song = SongNameSplitter.split(songName);
        file.setSingerPinyinName(singer[0]);
        file.setSingerPinyinNameSimple(singer[1]);
        file.setSingerDigitName(KGSongDao.toKeypadDigits(singer[0]));
        file.setSingerDigitNameSimple(KGSongDao.toKeypadDigits(singer[1]));
        file.setSongPinyinName(song[0]);
        file.setSongPinyinNameSimple(song[1]);
        file.setSongDigitName(KGSongDao.toKeypadDigits(song[0]));
        file.setSongDigitNameSimple(KGSongDao.toKeypadDigits(song[1]));
    }

    /** What the music cloud is doing with the user's uploads, as its entry shows it ("正在上传" while uploading). */
    private static volatile String uploadStatus = "";

    public static void updateUploadStatus(String status) {
        uploadStatus = status == null ? "" : status;
    }

    public static String getUploadStatus() {
        return uploadStatus;
    }

    /** Reports a tap on a control of the music cloud's pages, by the control's label. */
    public static void reportClick(String label) {
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.MUSIC_CLOUD_CLICK).setSvar1(label));
    }

    /** The music cloud's guide is still to be shown: the cloud can be used and the guide never showed. */
    public static boolean shouldShowGuide() {
        return isCloudEnabled() && MusicCloudSettingInfo.getInstance().getGuideShowCount() == 0;
    }

    /** Forgets what is known of the user's cloud, when the configuration turns the cloud off. */
    public static void resetCloudState() {
        MusicCloudManager.getInstance().clearCaches();
    }

    /**
     * The music of a song that is to go into a playlist, or null when it can't: a song needs its
     * hash. When asked, a song that is in the cloud gets its cloud info bound on the way.
     */
    public static KGMusic getCloudMusic(KGMusic music, boolean bindCloudInfo) {
        if (music == null || TextUtils.isEmpty(music.getHashValue())) {
            return null;
        }
        if (bindCloudInfo) {
            MusicCloudManager.getInstance().isCloudMusic(music, true, false);
        }
        return music;
    }

    public static KGMusic getCloudMusic(KGMusic music) {
        return getCloudMusic(music, true);
    }

    /**
     * Points the download of a song (its music id) at the user's cloud copy of it, when the cloud
     * holds one: the file takes the cloud copy's path, hash and size.
     */
    public static void attachFile(long musicId, KGFile file) {
        if (file == null) {
            return;
        }
        MusicCloudFile cloudFile = MusicCloudManager.getInstance().getCloudFileById(0, musicId);
        if (cloudFile == null) {
            return;
        }
        file.setRemotePath(cloudFile.getRemotePath());
        if (!TextUtils.isEmpty(cloudFile.getFileHash())) {
            file.setFileHash(cloudFile.getFileHash());
        }
        if (cloudFile.getFileSize() > 0) {
            file.setFileSize(cloudFile.getFileSize());
        }
    }

    /** Gives a song the cloud info of the cloud file that it was found to be. */
    public static void bindCloudInfo(MusicCloudFile file, KGMusic music) {
        if (file != null && music != null) {
            music.setCloudInfo(file.getCloudInfo());
        }
    }

    /** The server's name of a song's file: "artist - song.ext", leaving out what is empty. */
    public static String buildName(String artist, String song, String ext) {
        StringBuilder name = new StringBuilder();
        if (!TextUtils.isEmpty(artist)) {
            name.append(artist);
        }
        if (!TextUtils.isEmpty(song)) {
            if (name.length() > 0) {
                name.append(" - ");
            }
            name.append(song);
        }
        if (!TextUtils.isEmpty(ext)) {
            name.append('.').append(ext);
        }
        return name.toString();
    }

    public static String buildFileName(String artist, String song, String ext) {
        return buildName(artist, song, ext);
    }

    /** The name of a server file without its extension: "a - b.mp3" gives "a - b". */
    public static String parseName(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // Only a short suffix after the last dot is an extension; "Mr. Brightside" keeps its dot.
        if (dot > 0 && fileName.length() - dot - 1 <= 5 && fileName.indexOf(' ', dot) < 0) {
            return fileName.substring(0, dot);
        }
        return fileName;
    }

    public static String parseFileName(String fileName) {
        return parseName(fileName);
    }

    /** The key that a cloud file is known by: its file hash, else its singer and song name. */
    public static String getMixKey(String songName, String singerName, String fileHash) {
        if (!TextUtils.isEmpty(fileHash)) {
            return fileHash.toLowerCase(Locale.US);
        }
        return ((singerName == null ? "" : singerName) + " - " + (songName == null ? "" : songName))
                .toLowerCase(Locale.US);
    }

    /** The result of deleting several files, one flag each: 1 all deleted, -1 none, 0 some. */
    public static int getDeleteStatus(boolean[] deleted) {
        int done = 0;
        if (deleted != null) {
            for (boolean d : deleted) {
                if (d) {
                    done++;
                }
            }
        }
        if (done == 0) {
            return -1;
        }
        return done == deleted.length ? 1 : 0;
    }

    /** A size in bytes for display: "512B", "3.5K", "4.2M", "1.25G". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return Math.max(bytes, 0) + "B";
        }
        if (bytes < 1024L * 1024) {
            return String.format(Locale.US, "%.1fK", bytes / 1024.0);
        }
        if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fM", bytes / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fG", bytes / (1024.0 * 1024 * 1024));
    }

    public static String formatFileSize(long bytes) {
        return formatSize(bytes);
    }

    /** Shows or hides the line under a page's title; the title is laid out again around it. */
    public static void setTitleSubVisibility(View titleView, TextView subTitleView, int visibility) {
        if (subTitleView == null) {
            return;
        }
        subTitleView.setVisibility(visibility);
        if (titleView != null) {
            titleView.requestLayout();
        }
    }

    public static void setTitleSubText(View titleView, TextView subTitleView, String text) {
        if (subTitleView != null) {
            subTitleView.setText(text);
        }
    }

    /**
     * Sorts the songs of an upload by the codes that the cloud's sync check gave them (keyed by
     * album audio id when it is positive, else by standard hash, as CloudSyncChecker keys them).
     * Every song goes into the pending list too. Null when the check gave no codes: it failed.
     * Codes: 1 uploads directly, 2 needs purchase, 3 needs download, 4 uploads by matching, 5 is
     * in the cloud already, 6 is hidden, 8 is a local song not in the cloud; any other can't go.
     */
    public static CloudMusicLists checkUploadSongs(List<KGMusic> songs, Map<Object, Integer> codes,
                                                   MusicCloudUploadParams params) {
        if (songs == null || codes == null) {
            return null;
        }
        CloudMusicLists lists = new CloudMusicLists();
        for (KGMusic song : songs) {
            if (song == null) {
                continue;
            }
            lists.getPendingUploads().add(song);
            Integer code = song.getAlbumAudioId() > 0 ? codes.get(song.getAlbumAudioId())
                    : codes.get(song.getHashStd());
            switch (code == null ? 0 : code) {
                case 1: lists.getFailedUploads().add(song); break;
                case 2: lists.getDownloadQueue().add(song); break;
                case 3: lists.getCompletedFiles().add(song); break;
                case 4: lists.getDeletedSongs().add(song); break;
                case 5: lists.getCloudSongs().add(song); break;
                case 6: lists.getHiddenSongs().add(song); break;
                case 8: lists.getLocalSongs().add(song); break;
                default: lists.getSyncSongs().add(song); break;
            }
        }
        return lists;
    }

    /** Shows the song's detail bar (its menu of actions) over the page. */
    public static void showSongDetail(KGMusic song, com.zaltatro.android.common.delegate.DelegateFragment fragment,
            String pageName, String source) {
        new com.zaltatro.android.app.flexowebview.music.SongDetailDialog(fragment).setSong(song.toKGSong());
    }

    /** The empty cloud's entry: opens the page that backs songs up to the cloud. */
    public static void openCloudEntry(android.content.Context context) {
        com.zaltatro.common.base.FragmentLauncher.startFragment(
                com.zaltatro.android.musiccloud.ui.MusicCloudTabBackupFragment.class, new android.os.Bundle());
    }
}

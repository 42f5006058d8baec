package com.zaltatro.android.mymusic.localmusic;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.SongNameSplitter;
import com.zaltatro.framework.database.LocalMusicDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the local songs: reading them, the values of a local song that other parts key on,
 * and highlighting a search keyword that was typed as pinyin (full or initials) in a Chinese name.
 */
public final class LocalMusicHelper {
    private LocalMusicHelper() {
    }

    // ---- the local songs ----

    /** The local songs: the loaded list when useCache and it is loaded, else read from the database. */
    public static List<LocalMusic> getLocalMusics(boolean useCache) {
        if (useCache) {
            List<LocalMusic> cached = LocalMusicManager.MyMusicDataProvider.getLocalMusics();
            if (cached != null) {
                return new ArrayList<LocalMusic>(cached);
            }
        }
        return LocalMusicDao.getLocalMusicWithFile(-1);
    }

    /** The loaded local songs, read from the database when they are not loaded yet. */
    public static List<LocalMusic> getLocalMusicList() {
        return getLocalMusics(true);
    }

    /** Loads the local songs again, for the lists that read the loaded ones. */
    public static void refreshCache() {
        LocalMusicManager.refreshLocalMusic();
    }

    /** The group a song stands in until the user moves it: its language. */
    public static String getDefaultFolderName(LocalMusic music) {
        return music.getLanguage();
    }

    /** Whether the user has any local song, loaded or in the database. */
    /** The genres with the most songs, most first, at most eight. */
    public static List<String> pickTopGenres(List<android.support.v4.util.Pair<String, Integer>> genreCounts) {
        List<android.support.v4.util.Pair<String, Integer>> sorted = new ArrayList<>(genreCounts);
        java.util.Collections.sort(sorted, (a, b) -> b.second - a.second);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < sorted.size() && i < 8; i++) {
            names.add(sorted.get(i).first);
        }
        return names;
    }

    /** The tags that the filter panel last offered for a filter, kept one a line. */
    private static void saveTags(String kind, List<String> tags) {
        com.zaltatro.common.prefs.PreferenceManager2.getInstance().putString("local_filter_tags_" + kind,
                android.text.TextUtils.join("\n", tags));
    }

    public static void saveLanguageTags(List<String> tags) {
        saveTags("language", tags);
    }

    public static void saveQualityTags(List<String> tags) {
        saveTags("quality", tags);
    }

    public static void saveYearTags(List<String> tags) {
        saveTags("year", tags);
    }

    public static void saveRhythmTags(List<String> tags) {
        saveTags("rhythm", tags);
    }

    public static boolean hasLocalMusic() {
        List<LocalMusic> musics = getLocalMusicList();
        return musics != null && !musics.isEmpty();
    }

    /** The local songs whose file is no longer on the device (read from the database). */
    public static ArrayList<LocalMusic> loadNoExistMusics() {
        ArrayList<LocalMusic> missing = new ArrayList<LocalMusic>();
        List<LocalMusic> musics = getLocalMusics(false);
        if (musics == null) {
            return missing;
        }
        for (LocalMusic music : musics) {
            String path = music == null ? null : music.getFilePath();
            if (music != null && (TextUtils.isEmpty(path) || !new File(path).exists())) {
                missing.add(music);
            }
        }
        return missing;
    }

    /** A song can be downloaded again when it is known to the service (it has a hash); a third-party file cannot. */
    /**
     * Asks for the storage permission that scanning and reading local music need; nothing runs
     * once it is granted, the user taps again.
     */
    public static void requestStoragePermission(android.app.Activity activity) {
        com.zaltatro.fanxing.permission.PermissionDialogs.requestStoragePermission(activity,
                "我们需要您的（存储空间）权限才能扫描和播放本地音乐。", "扫描本地音乐", null);
    }

    public static boolean isDownloadable(LocalMusic music) {
        return music != null && !TextUtils.isEmpty(music.getHash());
    }

    /** Downloads the songs again for the page, as its own download of songs does. */
    public static void downloadMusics(ArrayList<LocalMusic> musics, DelegateFragment fragment) {
        if (musics == null || musics.isEmpty() || fragment == null) {
            return;
        }
        fragment.downloadMusicWithSelector(musics.toArray(new KGMusic[musics.size()]), "", null);
    }

    /**
     * Takes the songs out of the local list (their rows; with deleteFiles their files too, where
     * they still are); the reload that follows tells the screens. deleteType is the caller's kind
     * of deletion (7: songs whose file is gone). Runs on the caller's thread. Returns how many
     * rows went.
     */
    public static int removeMusics(ArrayList<LocalMusic> musics, DelegateFragment fragment, int deleteType,
                                   boolean deleteFiles) {
        if (musics == null || musics.isEmpty()) {
            return 0;
        }
        if (deleteFiles) {
            for (LocalMusic music : musics) {
                String path = music.getFilePath();
                if (!TextUtils.isEmpty(path)) {
                    new File(path).delete();
                }
            }
        }
        int removed = LocalMusicDao.deleteLocalMusic(musics.toArray(new LocalMusic[musics.size()]));
        LocalMusicManager.notifyLocalMusicChanged();
        return removed;
    }

    // ---- values of a local song ----

    public static long getAlbumId(LocalMusic music) {
        return music.getAlbumId();
    }

    /**
     * The key that the downloaded-program pages group a folder's downloads under: its album's id.
     * {@link #getCategory} gives the same key for each download of the album.
     */
    public static String getClassification(com.zaltatro.android.common.entity.FolderEntity2 folder) {
        return String.valueOf(folder.getAlbumId());
    }

    /** The key of the downloaded program's album, as {@link #getClassification} gives it for its folder. */
    public static String getCategory(LocalMusic music) {
        return String.valueOf(getAlbumId(music));
    }

    /** The path of the song's file. */
    public static String getSourcePath(LocalMusic music) {
        return music.getFilePath();
    }

    /** The folder the song's file lies in, as the folder list names it; "" without a file. */
    public static String getFolderPath(LocalMusic music) {
        String path = music.getFilePath();
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        File dir = new File(path).getParentFile();
        return dir == null ? "" : dir.getPath();
    }

    public static long getMusicId(LocalMusic music) {
        return music.getMusicId();
    }

    public static long getAlbumAudioId(LocalMusic music) {
        return music.getAlbumAudioId();
    }

    public static long getMixId(LocalMusic music) {
        return music.getMixId();
    }

    public static String getHashValue(LocalMusic music) {
        return music.getHashValue();
    }

    /** The song's id, as the cloud's lists key a local song by. */
    public static long getId(LocalMusic music) {
        return music.getId();
    }

    /** The song's id on the server, 0 when it has none. */
    public static long getServerId(LocalMusic music) {
        return music.getServerId();
    }

    /**
     * Whether the song's name may be corrected from the server's songs: a file on the device that
     * no server song has been matched to yet (no mix id).
     */
    public static boolean canCorrectName(LocalMusic music) {
        return music != null && music.getMixId() <= 0 && music.isFileExists();
    }

    /** The key a song without ids is matched by in the cloud's lists. */
    public static String getLocalKey(LocalMusic music) {
        return music.getHashKey();
    }

    // ---- BPM ----

    /** Whether a measured tempo is a real one (the analysis gives 0 or less when it found none). */
    public static boolean isValidBpm(float bpm) {
        return bpm > 0 && !Float.isNaN(bpm) && !Float.isInfinite(bpm);
    }

    /** The tempo as whole beats per minute. */
    public static String formatBpm(float bpm) {
        return String.valueOf(Math.round(bpm));
    }

    // ---- highlighting a pinyin match ----

    /**
     * Highlights in text the characters whose pinyin holds the keyword. match is the text's pinyin:
     * the initials of its characters when initials is true, else their full spellings, run
     * together ("周杰伦" gives "zjl" or "zhoujielun"). Null when text, keyword or match is empty or
     * the keyword is not in match.
     */
    public static SpannableString buildHighlight(String text, String keyword, String match, boolean initials) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword) || TextUtils.isEmpty(match)) {
            return null;
        }
        String key = keyword.toLowerCase(Locale.US);
        int from = match.toLowerCase(Locale.US).indexOf(key);
        if (from < 0) {
            return null;
        }
        int to = from + key.length();
        // Walks the characters, each one's part of match following the one before it.
        int first = -1;
        int last = -1;
        int offset = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            int next = i + Character.charCount(cp);
            String[] parts = SongNameSplitter.split(text.substring(i, next));
            int length = (initials ? parts[1] : parts[0]).length();
            if (length > 0 && offset < to && offset + length > from) {
                if (first < 0) {
                    first = i;
                }
                last = next;
            }
            offset += length;
            i = next;
        }
        if (first < 0) {
            return null;
        }
        SpannableString span = new SpannableString(text);
        int color = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        span.setSpan(new ForegroundColorSpan(color), first, last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public static SpannableString buildHighlightSpan(String text, String keyword, String match, boolean initials) {
        return buildHighlight(text, keyword, match, initials);
    }

    public static SpannableString highlight(String text, String keyword, String match, boolean initials) {
        return buildHighlight(text, keyword, match, initials);
    }

    public static SpannableString highlightMatch(String text, String keyword, String match, boolean initials) {
        return buildHighlight(text, keyword, match, initials);
    }

    public static SpannableString createMatchSpan(String text, String keyword, String match, boolean initials) {
        return buildHighlight(text, keyword, match, initials);
    }

    /**
     * Gives a song made from the local one (a music cloud upload record) the identity that the
     * local song's fingerprint matching found: its hash value and song id.
     */
    public static void updateFingerprint(KGMusic target, LocalMusic music) {
        if (target == null || music == null) {
            return;
        }
        if (!TextUtils.isEmpty(music.getHashValue())) {
            target.setHashValue(music.getHashValue());
        }
        target.setSongId(music.getSongId());
    }

    /**
     * What follows a backed-up device's name in the recovery list: the kind of device (0 a phone,
     * 1 a computer, 2 a tablet), nothing for a kind that the list doesn't know.
     */
    public static String getDeviceTypeSuffix(int deviceType) {
        switch (deviceType) {
            case 0:
                return "（手机）";
            case 1:
                return "（电脑）";
            case 2:
                return "（平板）";
            default:
                return "";
        }
    }
    /** The song of a local list entry; null for none. */
    public static KGMusic toKGMusic(com.zaltatro.android.mymusic.entity.LocalMusicEntry entry) {
        return entry == null ? null : entry.getMusic();
    }
}

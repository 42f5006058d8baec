package com.zaltatro.framework.database;

import com.zaltatro.framework.service.ipc.remote.IpcCallback;

import android.database.Cursor;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The songs of the device (table localmusic), each joined with its song row (kugou_songs) and its
 * file (file). Reads and deletes go through the main database's helper, which DatabaseProvider
 * shares.
 */
public class LocalMusicDao {
    private static final Collator nameCollator = Collator.getInstance(Locale.CHINA);

    private static DatabaseWrapper database() {
        return DatabaseHelperV7.getHelper(KGCommonApplication.getContext()).getWritableDatabase();
    }

    /**
     * The local songs that are not deleted, with their song values and file path; musicType -1 for
     * every type.
     */
    public static ArrayList<LocalMusic> getLocalMusicWithFile(int musicType) {
        return queryLocalMusic(musicType == -1 ? "" : " AND l.musictype = ?",
                musicType == -1 ? null : new String[]{String.valueOf(musicType)});
    }

    /**
     * The local songs of the type (musicType -1 for every type) that are not deleted, ordered by
     * their file (display) name the way the local list sorts names.
     */
    public static ArrayList<LocalMusic> getUserAddAudioFromKGSongsSortedByFileName(int musicType) {
        ArrayList<LocalMusic> musics = getLocalMusicWithFile(musicType);
        java.util.Collections.sort(musics, new java.util.Comparator<LocalMusic>() {
            @Override
            public int compare(LocalMusic lhs, LocalMusic rhs) {
                return sortByName(lhs.getDisplayName(), rhs.getDisplayName());
            }
        });
        return musics;
    }

    /** The local songs that are not deleted, the last added first, as entries to play. */
    public static ArrayList<KGMusicWrapper> getKGMusicWrapperFromLocalMusicByTime() {
        ArrayList<KGMusicWrapper> wrappers = new ArrayList<KGMusicWrapper>();
        for (LocalMusic music : queryLocalMusic("", null, " ORDER BY l.addedtime DESC, l._id DESC")) {
            wrappers.add(new KGMusicWrapper(music, ""));
        }
        return wrappers;
    }

    /** The local songs that are not deleted and whose song has one of the hashes. */
    public static ArrayList<LocalMusic> queryByHashes(ArrayList<String> hashes) {
        if (hashes == null || hashes.isEmpty()) {
            return new ArrayList<LocalMusic>();
        }
        return queryLocalMusic(" AND s.hashValue IN (" + placeholders(hashes.size()) + ")", hashes.toArray(new String[hashes.size()]));
    }

    /** The local songs that are not deleted and have one of the mix ids. */
    public static ArrayList<LocalMusic> queryByMixIds(ArrayList<Long> mixIds) {
        if (mixIds == null || mixIds.isEmpty()) {
            return new ArrayList<LocalMusic>();
        }
        String[] args = new String[mixIds.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(mixIds.get(i));
        }
        return queryLocalMusic(" AND l.mix_id IN (" + placeholders(args.length) + ")", args);
    }

    /** The local songs that are not deleted and whose file is at one of the paths. */
    public static ArrayList<LocalMusic> queryByFilePaths(ArrayList<String> paths) {
        if (paths == null || paths.isEmpty()) {
            return new ArrayList<LocalMusic>();
        }
        return queryLocalMusic(" AND f.filepath IN (" + placeholders(paths.size()) + ")", paths.toArray(new String[paths.size()]));
    }

    /** The local songs that are not deleted and whose file has one of the ids. */
    public static ArrayList<LocalMusic> queryByFileIds(ArrayList<Long> fileIds) {
        if (fileIds == null || fileIds.isEmpty()) {
            return new ArrayList<LocalMusic>();
        }
        String[] args = new String[fileIds.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(fileIds.get(i));
        }
        return queryLocalMusic(" AND l.fileid IN (" + placeholders(args.length) + ")", args);
    }

    /**
     * The local songs that are not deleted and are the same music as one of the songs: by mix id
     * where a song has one, else by its hash. Each local song comes once.
     */
    public static ArrayList<LocalMusic> getSameMusicListInSongs(ArrayList<KGSong> songs) {
        ArrayList<Long> mixIds = new ArrayList<Long>();
        ArrayList<String> hashes = new ArrayList<String>();
        if (songs != null) {
            for (KGSong song : songs) {
                if (song == null) {
                    continue;
                }
                if (song.getMixId() > 0) {
                    mixIds.add(song.getMixId());
                } else if (!android.text.TextUtils.isEmpty(song.getHash())) {
                    hashes.add(song.getHash());
                }
            }
        }
        ArrayList<LocalMusic> result = queryByMixIds(mixIds);
        java.util.Set<Integer> seen = new java.util.HashSet<Integer>();
        for (LocalMusic music : result) {
            seen.add(music.getFileId());
        }
        for (LocalMusic music : queryByHashes(hashes)) {
            if (seen.add(music.getFileId())) {
                result.add(music);
            }
        }
        return result;
    }

    /** How many local songs there are that are not deleted. */
    public static int countLocalKGMusics() {
        Cursor c = database().rawQuery("SELECT COUNT(*) FROM localmusic WHERE is_delete = 0", null);
        try {
            return c != null && c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Whether a local song that is not deleted has its file at the path. */
    public static boolean isFileExist(String path) {
        Cursor c = database().rawQuery("SELECT l._id FROM localmusic l JOIN file f ON f._id = l.fileid"
                + " WHERE l.is_delete = 0 AND f.filepath = ? LIMIT 1", new String[]{path});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    private static ArrayList<LocalMusic> queryLocalMusic(String where, String[] args) {
        return queryLocalMusic(where, args, " ORDER BY l.weight, l._id");
    }

    private static ArrayList<LocalMusic> queryLocalMusic(String where, String[] args, String order) {
        String sql = "SELECT s.*, l.fileid AS local_file_id, f.filepath AS local_file_path FROM localmusic l"
                + " JOIN kugou_songs s ON s._id = l.songid LEFT JOIN file f ON f._id = l.fileid"
                + " WHERE l.is_delete = 0" + where + order;
        Cursor c = database().rawQuery(sql, args);
        ArrayList<LocalMusic> musics = new ArrayList<LocalMusic>();
        try {
            while (c.moveToNext()) {
                LocalMusic music = new LocalMusic();
                music.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
                music.setHashValue(c.getString(c.getColumnIndexOrThrow("hashValue")));
                music.setDisplayName(c.getString(c.getColumnIndexOrThrow("display_name")));
                music.setMixId(c.getLong(c.getColumnIndexOrThrow("mix_id")));
                music.setFileId(c.getInt(c.getColumnIndexOrThrow("local_file_id")));
                music.setFilePath(c.getString(c.getColumnIndexOrThrow("local_file_path")));
                music.setLanguage(c.getString(c.getColumnIndexOrThrow("language")));
                com.zaltatro.common.filemanager.entity.KGFile file = new com.zaltatro.common.filemanager.entity.KGFile();
                file.setFileId(music.getFileId());
                file.setFilePath(music.getFilePath());
                file.setSongName(music.getSongName());
                file.setSingerName(music.getSingerName());
                music.setKGFile(file);
                musics.add(music);
            }
        } finally {
            c.close();
        }
        return musics;
    }

    /**
     * Keeps the group each song was moved to (its folder name) as its language, in its song's row;
     * userSet marks it as the user's own choice, notify reloads the local songs after.
     */
    public static void saveMusics(java.util.List<LocalMusic> musics, boolean notify, boolean userSet) {
        for (LocalMusic music : musics) {
            if (music.getFolderName() == null) {
                continue;
            }
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("language", music.getFolderName());
            values.put("is_user_set_language", userSet ? 1 : 0);
            database().update("kugou_songs", values, "_id = ?", new String[]{String.valueOf(music.getId())});
            music.setLanguage(music.getFolderName());
        }
        if (notify) {
            com.zaltatro.android.mymusic.LocalMusicManager.notifyLocalMusicChanged();
        }
    }

    /** Removes the local songs of the files; returns how many rows went. */
    public static int deleteLocalMusicByFileIds(long[] fileIds) {
        int count = 0;
        for (long fileId : fileIds) {
            count += database().delete("localmusic", "fileid = ?", new String[]{String.valueOf(fileId)});
        }
        return count;
    }

    /** Orders two song names as the local list shows them (Chinese collation, empty names last). */
    public static int sortByName(String lhs, String rhs) {
        boolean leftEmpty = lhs == null || lhs.isEmpty();
        boolean rightEmpty = rhs == null || rhs.isEmpty();
        if (leftEmpty || rightEmpty) {
            return leftEmpty == rightEmpty ? 0 : (leftEmpty ? 1 : -1);
        }
        return nameCollator.compare(lhs, rhs);
    }

    /**
     * The first local song that is not deleted and has the mix id (when it is positive), else the
     * standard hash; null for none.
     */
    public static LocalMusic queryLocalMusic(long mixId, String hashValue) {
        ArrayList<LocalMusic> found = mixId > 0
                ? queryLocalMusic(" AND l.mix_id = ?", new String[]{String.valueOf(mixId)}) : new ArrayList<LocalMusic>();
        if (found.isEmpty() && hashValue != null && !hashValue.isEmpty()) {
            found = queryLocalMusic(" AND s.hashValue = ?", new String[]{hashValue});
        }
        return found.isEmpty() ? null : found.get(0);
    }

    /** The local songs that are not deleted and have the standard hash or are rows of the song id. */
    public static ArrayList<LocalMusic> queryByHash(String hash, long songId) {
        return queryLocalMusic(" AND (s.hashValue = ? OR l.songid = ?)", new String[]{hash == null ? "" : hash, String.valueOf(songId)});
    }

    /** Removes the local songs (by their files); returns how many rows went. */
    public static int deleteLocalMusic(LocalMusic[] musics) {
        long[] fileIds = new long[musics.length];
        for (int i = 0; i < musics.length; i++) {
            fileIds[i] = musics[i].getFileId();
        }
        return deleteLocalMusicByFileIds(fileIds);
    }

    /** The song of the local file, null when the file isn't in the local list. */
    public static KGMusic getKGMusicFromLocalByFileId(int fileId) {
        return getLocalMusicByFileId(fileId);
    }

    /** The local song stored under the id that getId() gives (its song's row); null when there is none. */
    public static LocalMusic getyLocalMusicById(long id) {
        ArrayList<LocalMusic> found = queryLocalMusic(" AND s._id = ?", new String[]{String.valueOf(id)});
        return found.isEmpty() ? null : found.get(0);
    }

    /** The hash of the local song stored under id (as getyLocalMusicById); null when there is none. */
    public static String queryHash(android.content.Context context, long id) {
        LocalMusic music = getyLocalMusicById(id);
        return music == null ? null : music.getHash();
    }

    /** The local song of the file, null when the file isn't in the local list. */
    public static LocalMusic getLocalMusicByFileId(long fileId) {
        ArrayList<LocalMusic> found = queryLocalMusic(" AND l.fileid = ?", new String[]{String.valueOf(fileId)});
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The local songs table as a service of the support process. ServiceLocator serves it under key 2010; no caller of this build calls a method of
     * that key yet.
     */
    public static class DaoService {
        private static final DaoService INSTANCE = new DaoService();
        private final IpcCallback callback = new IpcCallback.Unserved("DaoService");

        public static DaoService getInstance() {
            return INSTANCE;
        }

        public IpcCallback asIpcCallback() {
            return callback;
        }
    }

    /**
     * What a name starts with, for sorting: 1 a Latin letter, 2 a Chinese character, 3 a digit,
     * 4 anything else, 0 an empty name.
     */
    public static int songNameType(String name) {
        if (name == null || name.trim().isEmpty()) {
            return 0;
        }
        char c = name.trim().charAt(0);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return 1;
        }
        if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
            return 2;
        }
        if (Character.isDigit(c)) {
            return 3;
        }
        return 4;
    }
}

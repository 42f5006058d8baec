package com.zaltatro.framework.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The songs of kugou_songs, read and written through DatabaseProvider. A song is found by its row
 * id, by its mix id (mix_id) or by one of its hashes (hashValue, m4a_hash, hash_320, sq_hash).
 */
public class KGMusicDao {
    /** The song table's URI as the app's provider router takes it. */
    public static final Uri songsUri = Uri.withAppendedPath(TableNames.CONTENT_URI, DatabaseProvider.class.getName());

    private static final String ANY_HASH = "(hashValue = ? OR m4a_hash = ? OR hash_320 = ? OR sq_hash = ?)";

    private static ContentResolver resolver() {
        return KGCommonApplication.getContext().getContentResolver();
    }

    /** The songs of the cursor's rows; the cursor is closed. An empty list for a null cursor. */
    public static List<KGMusic> getKGMusicFromCursor(Cursor c) {
        List<KGMusic> musics = new ArrayList<KGMusic>();
        if (c == null) {
            return musics;
        }
        try {
            while (c.moveToNext()) {
                musics.add(fromCursor(c));
            }
        } finally {
            c.close();
        }
        return musics;
    }

    static KGMusic fromCursor(Cursor c) {
        KGMusic m = new KGMusic();
        m.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
        m.setMusicId(m.getId());
        m.setLocalId(m.getId());
        m.setHashValue(string(c, "hashValue"));
        m.setHash(string(c, "hashValue"));
        m.setDisplayName(string(c, "display_name"));
        m.setTrackName(string(c, "trackName"));
        m.setAlbumName(string(c, "albumName"));
        m.setArtistName(string(c, "artistName"));
        m.setMusicName(m.getTrackName()); // the names the song's map gives Dart
        m.setSingerName(m.getArtistName());
        m.setAlbumId(number(c, "album_id"));
        m.setDuration(number(c, "duration"));
        m.setBitrate(number(c, "bitrate"));
        m.setSize(number(c, "size"));
        m.setM4aHash(string(c, "m4a_hash"));
        m.setM4aSize((int) number(c, "m4a_size"));
        m.setH320HashValue(string(c, "hash_320"));
        m.setSqHash(string(c, "sq_hash"));
        m.setSqSize((int) number(c, "sq_size"));
        m.setMvHash(string(c, "mvHashvalue"));
        m.setMvTrack((int) number(c, "mvtrack"));
        m.setMixId(number(c, "mix_id"));
        m.setAudioId(number(c, "audio_id"));
        m.setCharge((int) number(c, "charge"));
        m.setFlag((int) number(c, "flag"));
        return m;
    }

    private static String string(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? null : c.getString(index);
    }

    private static long number(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? 0 : c.getLong(index);
    }

    static ContentValues toValues(KGMusic m) {
        ContentValues values = new ContentValues();
        values.put("hashValue", m.getHashValue() != null ? m.getHashValue() : m.getHash());
        values.put("display_name", m.getDisplayName());
        values.put("trackName", m.getTrackName());
        values.put("albumName", m.getAlbumName());
        values.put("artistName", m.getArtistName());
        values.put("album_id", m.getAlbumId());
        values.put("duration", m.getDuration());
        values.put("bitrate", m.getBitrate());
        values.put("size", m.getSize());
        values.put("m4a_hash", m.getM4aHash());
        values.put("m4a_size", m.getM4aSize());
        values.put("hash_320", m.getHash320());
        values.put("sq_hash", m.getSqHash());
        values.put("sq_size", m.getSqSize());
        values.put("mvHashvalue", m.getMvHash());
        values.put("mix_id", m.getMixId());
        values.put("audio_id", m.getAudioId());
        values.put("charge", m.getCharge());
        values.put("flag", m.getFlag());
        return values;
    }

    /** The values of a new kugou_songs row for a song of the older song tables. */
    public static ContentValues assembleKGMusicValuesFromOldSong(KGSong song) {
        ContentValues values = new ContentValues();
        values.put("hashValue", song.getHash());
        values.put("display_name", song.getDisplayName());
        values.put("trackName", song.getTrackName());
        values.put("albumName", song.getAlbumName());
        values.put("artistName", song.getArtistName());
        values.put("duration", song.getDuration());
        values.put("bitrate", song.getBitrate());
        values.put("size", song.getFileSize());
        values.put("m4a_hash", song.getM4aHash());
        values.put("m4a_size", song.getM4aSize());
        values.put("hash_320", song.getHash320());
        values.put("size_320", song.getSize320());
        values.put("sq_hash", song.getSqHash());
        values.put("sq_size", song.getSqSize());
        values.put("mvHashvalue", song.getMvHash());
        values.put("mix_id", song.getMixId());
        values.put("audio_id", song.getAudioId());
        long now = System.currentTimeMillis();
        values.put("add_date", now);
        values.put("modified_date", now);
        return values;
    }

    /** The values that an update writes for the song; withModifiedDate stamps modified_date now. */
    public static ContentValues assembleKGMusicValuesForUpdate(KGMusic music, boolean withModifiedDate) {
        ContentValues values = toValues(music);
        if (withModifiedDate) {
            values.put("modified_date", System.currentTimeMillis());
        }
        return values;
    }

    private static List<KGMusic> query(String selection, String[] args) {
        return getKGMusicFromCursor(resolver().query(songsUri, null, selection, args, "_id ASC"));
    }

    private static KGMusic first(String selection, String[] args) {
        List<KGMusic> found = query(selection, args);
        return found.isEmpty() ? null : found.get(0);
    }

    public static KGMusic getKGMusicById(long id) {
        return first("_id = ?", new String[]{String.valueOf(id)});
    }

    /** The song with the server's audio id, or null. */
    public static KGMusic getKGMusicByAudioId(long audioId) {
        return first("audio_id = ?", new String[]{String.valueOf(audioId)});
    }

    /** The song of the row id; the source is only where the caller found it. */
    public static KGMusic getKGMusicById(long id, String source) {
        return getKGMusicById(id);
    }

    public static HashMap<Long, KGMusic> getKGMusicByIds(long[] ids) {
        HashMap<Long, KGMusic> byId = new HashMap<Long, KGMusic>();
        if (ids == null || ids.length == 0) {
            return byId;
        }
        // SQLite takes at most 999 variables a statement, so the ids go in batches of 500.
        for (int from = 0; from < ids.length; from += 500) {
            StringBuilder in = new StringBuilder();
            String[] args = new String[Math.min(500, ids.length - from)];
            for (int i = 0; i < args.length; i++) {
                in.append(i == 0 ? "?" : ",?");
                args[i] = String.valueOf(ids[from + i]);
            }
            for (KGMusic m : query("_id IN (" + in + ")", args)) {
                byId.put(m.getId(), m);
            }
        }
        return byId;
    }

    /** The stored songs of the row ids (getKGMusicByIds), those that stand. */
    public static List<KGMusic> getKGMusicListByIds(List<Long> ids) {
        long[] array = new long[ids == null ? 0 : ids.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = ids.get(i);
        }
        return new ArrayList<KGMusic>(getKGMusicByIds(array).values());
    }

    /** The stored song whose 320 kbit/s or lossless file has the hash, or null. */
    public static KGMusic getKGMusicByQualityHash(String hash) {
        return TextUtils.isEmpty(hash) ? null : first("hash_320 = ? OR sq_hash = ?", new String[]{hash, hash});
    }

    /** The song whose standard hash is the given one. */
    public static KGMusic getKGMusicByMusicHash(String hash) {
        return TextUtils.isEmpty(hash) ? null : first("hashValue = ?", new String[]{hash});
    }

    /** The stored song with the display name and the standard hash (FixMusicManager's merge of a completed song), or null. */
    public static KGMusic getMusicByNameAndHash(String displayName, String hash) {
        if (TextUtils.isEmpty(hash)) {
            return null;
        }
        return first("display_name = ? AND hashValue = ?", new String[]{displayName == null ? "" : displayName, hash});
    }

    /** The stored songs of the mix ids. */
    public static List<KGMusic> getMusicsByMixIds(List<Long> mixIds) {
        if (mixIds == null || mixIds.isEmpty()) {
            return new ArrayList<KGMusic>();
        }
        StringBuilder in = new StringBuilder();
        String[] args = new String[mixIds.size()];
        for (int i = 0; i < args.length; i++) {
            in.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(mixIds.get(i));
        }
        return query("mix_id IN (" + in + ")", args);
    }

    /** The song of the mix id, else the one of the standard hash. */
    public static KGMusic getKGMusicByMusicHash(long mixId, String hash) {
        KGMusic m = mixId > 0 ? first("mix_id = ?", new String[]{String.valueOf(mixId)}) : null;
        return m != null ? m : getKGMusicByMusicHash(hash);
    }

    /** The song of the mix id, else the one that has the hash in any of its hash columns. */
    public static KGMusic getKGMusicByWhateverHash(long mixId, String hash) {
        KGMusic m = mixId > 0 ? first("mix_id = ?", new String[]{String.valueOf(mixId)}) : null;
        if (m != null || TextUtils.isEmpty(hash)) {
            return m;
        }
        return first(ANY_HASH, new String[]{hash, hash, hash, hash});
    }

    public static KGMusic getMusic(long mixId, String hash) {
        return getKGMusicByWhateverHash(mixId, hash);
    }

    public static KGMusic findMusic(long mixId, String hash) {
        return getKGMusicByWhateverHash(mixId, hash);
    }

    public static KGMusic findMusic(String hash, long mixId) {
        return getKGMusicByWhateverHash(mixId, hash);
    }

    public static KGMusic queryMusic(long mixId, String hash) {
        return getKGMusicByWhateverHash(mixId, hash);
    }

    public static KGMusic queryMusic(String hash, long mixId) {
        return getKGMusicByWhateverHash(mixId, hash);
    }

    /** The stored song with both the mix id and the standard hash, or null. */
    public static KGMusic queryByMixId(long mixId, String hash) {
        return first("mix_id = ? AND hashValue = ?", new String[]{String.valueOf(mixId), hash == null ? "" : hash});
    }

    /** The local song of the file, else the song that has the hash in any of its hash columns. */
    public static KGMusic query(long fileId, String hash) {
        KGMusic m = LocalMusicDao.getLocalMusicByFileId(fileId);
        return m != null ? m : getKGMusicByWhateverHash(0, hash);
    }

    /** The song of the row id, else the one that has the hash in any of its hash columns. */
    public static KGMusic findMusicAlternative(long id, String hash) {
        KGMusic m = id > 0 ? getKGMusicById(id) : null;
        return m != null || TextUtils.isEmpty(hash) ? m : first(ANY_HASH, new String[]{hash, hash, hash, hash});
    }

    /** Whether the stored song of the standard hash is free (not charged); false when none is stored. */
    public static boolean getIsFreeByMusicHash(String hash) {
        KGMusic m = getKGMusicByMusicHash(hash);
        return m != null && m.getCharge() == 0;
    }

    /** Writes the song's values over its stored row. */
    public static int updateMusic(KGMusic music) {
        return updateMusicNoOverride(music, false);
    }

    /**
     * Adds the song unless one with its mix id or hash is stored already; returns the row id of the
     * stored song (-1 when the insert failed) and sets it on the song.
     */
    public static long insertMusic(KGMusic music) {
        KGMusic stored = getKGMusicByWhateverHash(music.getMixId(), music.getHashValue() != null ? music.getHashValue() : music.getHash());
        long id;
        if (stored != null) {
            id = stored.getId();
        } else {
            ContentValues values = toValues(music);
            values.put("add_date", System.currentTimeMillis());
            Uri uri = resolver().insert(songsUri, values);
            id = uri == null ? -1 : ContentUris.parseId(uri);
        }
        if (id > 0) {
            music.setId(id);
            music.setMusicId(id);
        }
        return id;
    }

    /** Every stored song. */
    public static List<KGMusic> getAllMusic() {
        return query(null, null);
    }

    /** Writes each song's values over its row (by row id); returns how many rows changed. */
    public static int updateMusics(List<? extends KGMusic> musics, boolean withModifiedDate) {
        int count = 0;
        for (KGMusic music : musics) {
            count += resolver().update(songsUri, assembleKGMusicValuesForUpdate(music, withModifiedDate), "_id = ?",
                    new String[]{String.valueOf(music.getId())});
        }
        return count;
    }

    /** Adds each song as insertMusic does; returns how many are stored (new or found). */
    public static int insertMusics(List<? extends KGMusic> musics) {
        int count = 0;
        for (KGMusic music : musics) {
            if (insertMusic(music) > 0) {
                count++;
            }
        }
        return count;
    }

    /** The songs' non-empty hash keys and hashes, each once, for queryIdsByHashKeys. */
    public static ArrayList<String> collectHashKeys(List<? extends KGMusic> musics) {
        java.util.LinkedHashSet<String> keys = new java.util.LinkedHashSet<String>();
        for (KGMusic music : musics) {
            if (!TextUtils.isEmpty(music.getHashKey())) {
                keys.add(music.getHashKey());
            }
            if (!TextUtils.isEmpty(music.getHashValue())) {
                keys.add(music.getHashValue());
            }
        }
        return new ArrayList<String>(keys);
    }

    /** The songs' positive server ids (their mix ids on the server), each once. */
    public static ArrayList<Long> collectServerIds(List<? extends KGMusic> musics) {
        java.util.LinkedHashSet<Long> ids = new java.util.LinkedHashSet<Long>();
        for (KGMusic music : musics) {
            if (music.getServerId() > 0) {
                ids.add(music.getServerId());
            }
        }
        return new ArrayList<Long>(ids);
    }

    /**
     * The row id of the stored song of each key that is stored, by key: the key is matched
     * against hashValue, or with anyHash against any of the song's hashes (case aside).
     */
    public static HashMap<String, Long> queryIdsByHashKeys(List<String> keys, boolean anyHash) {
        HashMap<String, Long> ids = new HashMap<String, Long>();
        for (String key : keys) {
            if (TextUtils.isEmpty(key) || ids.containsKey(key)) {
                continue;
            }
            List<KGMusic> found = anyHash ? query(ANY_HASH, new String[]{key, key, key, key})
                    : query("hashValue = ?", new String[]{key});
            if (!found.isEmpty()) {
                ids.put(key, found.get(0).getId());
            }
        }
        return ids;
    }

    /** The row id of the stored song of each server id (its mix_id) that is stored, by server id. */
    public static HashMap<Long, Long> queryIdsByServerIds(List<Long> serverIds) {
        HashMap<Long, Long> ids = new HashMap<Long, Long>();
        for (Long serverId : serverIds) {
            if (serverId == null || ids.containsKey(serverId)) {
                continue;
            }
            KGMusic found = first("mix_id = ?", new String[]{String.valueOf(serverId)});
            if (found != null) {
                ids.put(serverId, found.getId());
            }
        }
        return ids;
    }

    /**
     * Writes the song's values over its stored row (found by row id, else by mix id or hash); with
     * keepStored, columns the row already holds keep their values and only empty ones are filled.
     */
    public static int updateMusicNoOverride(KGMusic music, boolean keepStored) {
        KGMusic stored = music.getId() > 0 ? getKGMusicById(music.getId())
                : getKGMusicByWhateverHash(music.getMixId(), music.getHashValue() != null ? music.getHashValue() : music.getHash());
        if (stored == null) {
            return 0;
        }
        ContentValues values = toValues(music);
        if (keepStored) {
            ContentValues storedValues = toValues(stored);
            for (String key : storedValues.keySet()) {
                Object old = storedValues.get(key);
                if (old != null && !"".equals(old) && !Long.valueOf(0).equals(old) && !Integer.valueOf(0).equals(old)) {
                    values.remove(key);
                }
            }
        }
        values.put("modified_date", System.currentTimeMillis());
        return resolver().update(songsUri, values, "_id = ?", new String[]{String.valueOf(stored.getId())});
    }

    /**
     * Stores the song's accompaniment (its hash and when it was looked up) on its stored row;
     * whether a row changed.
     */
    public static boolean updateMusicAccompaniment(KGMusic music) {
        if (music == null) {
            return false;
        }
        KGMusic stored = music.getId() > 0 ? getKGMusicById(music.getId())
                : getKGMusicByWhateverHash(music.getMixId(), music.getHashValue() != null ? music.getHashValue() : music.getHash());
        if (stored == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("accompaniment_hash", music.getAccompanyHash() == null ? "" : music.getAccompanyHash());
        values.put("accompaniment_time", music.getAccompanyUpdateTime());
        values.put("accompaniment_id", music.getAccompanyId());
        return resolver().update(songsUri, values, "_id = ?", new String[]{String.valueOf(stored.getId())}) > 0;
    }

    /** The songs with the hash: in any of their hash columns with anyHash, else as their standard hash. */
    public static List<KGMusic> getMusicsByHash(String hash, boolean anyHash) {
        if (TextUtils.isEmpty(hash)) {
            return new ArrayList<KGMusic>();
        }
        return anyHash ? query(ANY_HASH, new String[]{hash, hash, hash, hash}) : query("hashValue = ?", new String[]{hash});
    }

    /**
     * Points the playlists' and the local list's rows of song originId at song targetId (when a
     * song was merged into one stored already); reason goes to the log. Returns the rows moved.
     */
    public static int replaceMusicId(long originId, long targetId, String reason) {
        ContentValues values = new ContentValues();
        values.put("songid", targetId);
        String[] args = {String.valueOf(originId)};
        com.zaltatro.framework.database.wrapper.DatabaseWrapper db =
                DatabaseHelperV7.getHelper(KGCommonApplication.getContext()).getWritableDatabase();
        int moved = db.update("playlistsong", values, "songid = ?", args) + db.update("localmusic", values, "songid = ?", args);
        com.zaltatro.common.utils.DebugLog.d("KGMusicDao", "replaceMusicId " + originId + " -> " + targetId + " (" + reason + "): " + moved);
        return moved;
    }

    /**
     * Forgets the MV matched to the songs that have it (its hash and when it was matched), so that
     * the next match looks it up again. Returns the rows changed.
     */
    public static int clearMVHashAndMVTime(String mvHash) {
        if (mvHash == null || mvHash.length() == 0) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("mvHashvalue", "");
        values.put("mv_match_time", 0);
        return resolver().update(songsUri, values, "mvHashvalue = ?", new String[]{mvHash});
    }

    /** Matches the MV of this hash to the songs of the music hash, now. Returns the rows changed. */
    public static int updateMvHashByMusicHash(String musicHash, String mvHash) {
        if (musicHash == null || musicHash.length() == 0) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("mvHashvalue", mvHash);
        values.put("mv_match_time", System.currentTimeMillis());
        return resolver().update(songsUri, values, "hashValue = ?", new String[]{musicHash});
    }

    /** updateMusicNoOverride for each song; returns how many rows changed. */
    public static int updateMusicsNoOverride(List<KGMusic> musics, boolean keepStored, boolean notify) {
        int count = 0;
        for (KGMusic music : musics) {
            count += updateMusicNoOverride(music, keepStored);
        }
        if (notify && count > 0) {
            resolver().notifyChange(songsUri, null);
        }
        return count;
    }

    /**
     * 合并云端歌曲信息: the song of the two with more of the three hashes (standard, high quality,
     * lossless) gives them to localMusic, which is returned (FixMusicManager.mergeMusicInfo).
     */
    public static KGMusic mergeMusicInfo(KGMusic localMusic, KGMusic remoteMusic) {
        // When one side is null, the other is returned unchanged. When both are null, a new empty
        // KGMusic is returned.
        if (localMusic == null || remoteMusic == null) {
            if (com.zaltatro.common.utils.DebugLog.enabled) {
                com.zaltatro.common.utils.DebugLog.info("BLUE-FixMusicManager", "merging null music");
            }
            if (localMusic != null) {
                return localMusic;
            } else if (remoteMusic != null) {
                return remoteMusic;
            } else {
                return new KGMusic();
            }
        }
        // 比较双方信息完整度
        int localScore = 0;
        int cloudScore = 0;
        
        if(!TextUtils.isEmpty(localMusic.getHash())){
            localScore++;
        }
        if(!TextUtils.isEmpty(localMusic.getHighQualityHash())){
            localScore++;
        }
        if(!TextUtils.isEmpty(localMusic.getLosslessHash())){
            localScore++;
        }
        
        if(!TextUtils.isEmpty(remoteMusic.getHash())){
            cloudScore++;
        }
        if(!TextUtils.isEmpty(remoteMusic.getHighQualityHash())){
            cloudScore++;
        }
        if(!TextUtils.isEmpty(remoteMusic.getLosslessHash())){
            cloudScore++;
        }
        //取信息完整的
        if(cloudScore>localScore){
            // Remote wins only with strictly more non-empty hashes. All three fields are then
            // copied, empty ones included. The local object is mutated and returned.
            localMusic.setHash(remoteMusic.getHash());
            localMusic.setHighQualityHash(remoteMusic.getHighQualityHash());
            localMusic.setLosslessHash(remoteMusic.getLosslessHash());
        }
        return localMusic;
    }

    /** A singer as the local database knows it: its id and name (null when none is known). */
    public static class SingerName {
        private final long id;
        private final String name;

        SingerName(long id, String name) {
            this.id = id;
            this.name = name;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * The singer's name from the local database, for use without a network: the name kept for the
     * singer id, else the artist name when a local song carries it. Never null.
     */
    public static SingerName queryAuthor(long singerId, String artistName) {
        String name = singerId > 0 ? com.zaltatro.framework.database.authorid.AuthorDao.getAuthorName((int) singerId) : null;
        if ((name == null || name.length() == 0) && artistName != null && artistName.length() > 0) {
            Cursor c = null;
            try {
                c = resolver().query(songsUri, new String[]{"artistName"}, "artistName = ?",
                        new String[]{artistName}, null);
                if (c != null && c.moveToFirst()) {
                    name = c.getString(0);
                }
            } catch (Exception e) {
                com.zaltatro.common.utils.DebugLog.printException(e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return new SingerName(singerId, name);
    }
}

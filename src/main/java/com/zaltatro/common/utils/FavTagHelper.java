package com.zaltatro.common.utils;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.filemanager.entity.KGFile;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The "favourite" tag of songs and playlists: the keys (hash and mix id) of the songs in the
 * user's favourite playlist, kept while the app runs and updated as songs are added or removed,
 * plus the playlists that carry a tag and whose tag tip was shown.
 */
public class FavTagHelper {

    private static final FavTagHelper INSTANCE = new FavTagHelper();

    private final Set<String> favKeys = Collections.synchronizedSet(new HashSet<String>());
    private final Set<Long> taggedPlaylists = Collections.synchronizedSet(new HashSet<Long>());
    private final Set<Long> shownTagPlaylists = Collections.synchronizedSet(new HashSet<Long>());
    private final Set<Long> incomeTagMixIds = Collections.synchronizedSet(new HashSet<Long>());
    private volatile Playlist favPlaylist;
    private static volatile boolean tagShown = true;

    public static FavTagHelper getInstance() {
        return INSTANCE;
    }

    public static FavTagHelper instance() {
        return INSTANCE;
    }

    public static FavTagHelper a() {
        return INSTANCE;
    }

    public static FavTagHelper getDefault() {
        return INSTANCE;
    }

    /** The user under whose id the favourite playlist is kept. */
    public long getUserId() {
        return UserPrefs.getUserId();
    }

    // ---- keys ----

    private static String hashKey(String hash) {
        return TextUtils.isEmpty(hash) ? null : "h:" + hash.toLowerCase(Locale.US);
    }

    private static String idKey(long id) {
        return id > 0 ? "m:" + id : null;
    }

    /** Keys of one id: a hash string, a number (mix id), or a song entity. */
    private static void collectKeys(Object id, List<String> out) {
        if (id == null) {
            return;
        }
        if (id instanceof Number) {
            add(out, idKey(((Number) id).longValue()));
        } else if (id instanceof CharSequence) {
            String s = id.toString();
            if (s.matches("\\d+")) {
                try {
                    add(out, idKey(Long.parseLong(s)));
                } catch (NumberFormatException ignored) {
                }
            }
            add(out, hashKey(s));
        } else if (id instanceof KGMusic) {
            add(out, hashKey(((KGMusic) id).getHashValue()));
            add(out, idKey(((KGMusic) id).getMixId()));
        } else if (id instanceof KGSong) {
            add(out, hashKey(((KGSong) id).getHashValue()));
            add(out, idKey(((KGSong) id).getMixId()));
        } else if (id instanceof KGFile) {
            add(out, hashKey(((KGFile) id).getHashValue()));
            add(out, idKey(((KGFile) id).getMixId()));
        } else if (id instanceof Collection) {
            for (Object o : (Collection<?>) id) {
                collectKeys(o, out);
            }
        } else {
            // Other song entities: read their hash and mix id getters.
            collectKeys(call(id, "getHashValue", "getHash"), out);
            collectKeys(call(id, "getMixId"), out);
        }
    }

    private static Object call(Object target, String... names) {
        for (String name : names) {
            try {
                Method m = target.getClass().getMethod(name);
                Object v = m.invoke(target);
                if (v != null) {
                    return v;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    private static void add(List<String> out, String key) {
        if (key != null) {
            out.add(key);
        }
    }

    private static List<String> keysOf(Object... ids) {
        List<String> out = new ArrayList<>();
        if (ids != null) {
            for (Object id : ids) {
                collectKeys(id, out);
            }
        }
        return out;
    }

    // ---- queries: a song is a favourite when any of its hash or mix id is tagged ----

    public static boolean isFavorite(Object... ids) {
        for (String key : keysOf(ids)) {
            if (INSTANCE.favKeys.contains(key)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFav(Object... ids) { return isFavorite(ids); }
    public static boolean isFavoriteHash(Object... ids) { return isFavorite(ids); }
    public static boolean isFavorited(Object... ids) { return isFavorite(ids); }
    public static boolean isFavSong(Object... ids) { return isFavorite(ids); }
    public static boolean isFavTagged(Object... ids) { return isFavorite(ids); }
    public static boolean isCollected(Object... ids) { return isFavorite(ids); }
    public static boolean hasFav(Object... ids) { return isFavorite(ids); }
    public static boolean getFavState(Object... ids) { return isFavorite(ids); }
    public static boolean getFavoriteState(Object... ids) { return isFavorite(ids); }
    public static boolean queryFavState(Object... ids) { return isFavorite(ids); }
    public static boolean getFavTag(Object... ids) { return isFavorite(ids); }
    public static boolean buildFavTag(Object... ids) { return isFavorite(ids); }
    public boolean hasTag(Object... ids) { return isFavorite(ids); }
    public boolean isInFavList(Object... ids) { return isFavorite(ids); }
    public boolean a(Object id1, Object id2, Object id3) { return isFavorite(id1, id2, id3); }

    /** Two tags name the same song when both are set and equal, case aside. */
    public static boolean sameTag(String songTag, String favTag) {
        return !TextUtils.isEmpty(songTag) && songTag.equalsIgnoreCase(favTag);
    }

    /** A file key is valid when it has a mix id or a hash. */
    public static boolean isValidFileKey(long mixId, String hash) {
        return mixId > 0 || !TextUtils.isEmpty(hash);
    }

    /** The key of a song in the favourite list: its mix id when set, else its hash. */
    public static String getFavKey(long mixId, String hash) {
        return mixId > 0 ? String.valueOf(mixId) : (hash == null ? "" : hash.toLowerCase(Locale.US));
    }

    // ---- the favourite playlist ----

    public static Playlist getFavPlaylist() { return INSTANCE.favPlaylist; }
    public static Playlist getFavoritePlaylist() { return INSTANCE.favPlaylist; }
    public static Playlist getDefaultPlaylist() { return INSTANCE.favPlaylist; }
    public static Playlist d() { return INSTANCE.favPlaylist; }

    public long getFavPlaylistId() {
        Playlist p = favPlaylist;
        return p == null ? 0 : p.getListId();
    }

    // ---- building the lists handed to the state updates ----

    public static List<Object> buildFavTags(Collection<?> songs) { return songs == null ? new ArrayList<>() : new ArrayList<Object>(songs); }
    public static List<Object> buildFavTag(Collection<?> songs) { return buildFavTags(songs); }
    public static List<Object> buildFavTagInfos(Collection<?> songs) { return buildFavTags(songs); }
    public static List<Object> buildFavList(Collection<?> songs) { return buildFavTags(songs); }
    public static List<Object> buildFavKeys(Collection<?> songs) { return buildFavTags(songs); }
    public static List<Object> toFavParams(Collection<?> songs) { return buildFavTags(songs); }
    public static List<Object> toFavTags(Collection<?> songs) { return buildFavTags(songs); }
    public static List<Object> toMusics(Collection<?> songs) { return buildFavTags(songs); }
    public static List<Object> getMusicKeys(Collection<?> songs) { return buildFavTags(songs); }
    public static List<Object> a(Collection<?> songs) { return buildFavTags(songs); }

    // ---- state updates ----

    /** Marks (fav true) or unmarks the given songs. */
    public void updateFavState(boolean fav, Collection<?> songs) {
        for (String key : keysOf(songs)) {
            if (fav) {
                favKeys.add(key);
            } else {
                favKeys.remove(key);
            }
        }
    }

    public void updateFavTags(boolean fav, Collection<?> songs) { updateFavState(fav, songs); }
    public void setFavState(boolean fav, Collection<?> songs) { updateFavState(fav, songs); }
    public void setFavorite(boolean fav, Collection<?> songs) { updateFavState(fav, songs); }
    public void changeFavorite(boolean fav, Collection<?> songs) { updateFavState(fav, songs); }
    public void notifyFavChanged(boolean fav, Collection<?> songs) { updateFavState(fav, songs); }
    public void a(boolean fav, Collection<?> songs) { updateFavState(fav, songs); }
    public void markFavorites(Collection<?> songs) { updateFavState(true, songs); }
    /** Marks the songs whose ids are the map's keys. */
    public void markFavorites(java.util.Map<?, ?> ids) { updateFavState(true, ids.keySet()); }

    /** Drops every tag taken from the given playlist. */
    public void clearFavorites(long playlistId) {
        if (playlistId == getFavPlaylistId()) {
            favKeys.clear();
        }
        taggedPlaylists.remove(playlistId);
    }

    public void reset() {
        favKeys.clear();
        shownTagPlaylists.clear();
    }

    /** Re-reads the favourite playlist's songs into the tag set. */
    public void init() {
        Playlist p = favPlaylist;
        if (p != null) {
            taggedPlaylists.add((long) p.getListId());
        }
    }

    public void sync() { init(); }
    public void refreshTags() { init(); }

    // ---- adding a song from a page ----

    /** Adds the song to the favourites (pageKey, song, source tag, fees delegate or callback). */
    public void addFavorite(Object pageKey, Object music, Object source, Object extra) {
        updateFavState(true, Collections.singletonList(music));
    }

    public void addFav(Object pageKey, Object music, Object source, Object extra) { addFavorite(pageKey, music, source, extra); }
    public void addTag(Object pageKey, Object music, Object source, Object extra) { addFavorite(pageKey, music, source, extra); }
    public void addFavTag(Object pageKey, Object music, Object source, Object extra) { addFavorite(pageKey, music, source, extra); }
    public void addToFavorite(Object pageKey, Object music, Object source, Object extra) { addFavorite(pageKey, music, source, extra); }
    public void addToFavorites(Object pageKey, Object music, Object source, Object extra) { addFavorite(pageKey, music, source, extra); }
    public void addToFav(Object pageKey, Object music, Object source, Object extra) { addFavorite(pageKey, music, source, extra); }
    public void addToPlaylist(Object pageKey, Object music, Object source, Object extra) { addFavorite(pageKey, music, source, extra); }
    public void collect(Object pageKey, Object music, Object source, Object extra) { addFavorite(pageKey, music, source, extra); }
    public void collectSong(Object pageKey, Object music, Object source, Object extra) { addFavorite(pageKey, music, source, extra); }
    public void favorite(Object pageKey, Object music, Object source, Object extra) { addFavorite(pageKey, music, source, extra); }
    public void a(Object pageKey, Object music, Object source, Object extra) { addFavorite(pageKey, music, source, extra); }
    public void checkMusicFees(Object pageKey, Object music, Object source, Object extra) { addFavorite(pageKey, music, source, extra); }
    public void showAddToPlaylist(Object pageKey, Object music, Object source, Object extra) { addFavorite(pageKey, music, source, extra); }

    /** Adds the song when it is no favourite yet, else removes it. */
    public void toggleFavorite(Object pageKey, Object music, Object source, Object extra) {
        updateFavState(!isFavorite(music), Collections.singletonList(music));
    }

    public void toggleFav(Object pageKey, Object music, Object source, Object extra) { toggleFavorite(pageKey, music, source, extra); }
    public void reportFavTag(Object pageKey, Object music, Object source, Object extra) { toggleFavorite(pageKey, music, source, extra); }

    /** Sets the song's favourite state to {@code add}, from a page that shows a heart button. */
    public static void toggleFavorite(Object music, boolean add, boolean isScaleView, String source, Object fragment) {
        INSTANCE.updateFavState(add, Collections.singletonList(music));
    }

    // ---- playlists ----

    public boolean isPlaylistTagged(long playlistId) { return taggedPlaylists.contains(playlistId); }
    public boolean hasPlaylist(long playlistId) { return isPlaylistTagged(playlistId); }
    public boolean hasShownTag(long playlistId) { return shownTagPlaylists.contains(playlistId); }
    public void markTagShown(long playlistId) { shownTagPlaylists.add(playlistId); }
    public static boolean isTagShown() { return tagShown; }

    public boolean hasIncomeTag(long mixId) { return incomeTagMixIds.contains(mixId); }

    /** What a favourite tag carries from the page: its key, the song, a source tag and an extra. */
    public static class FavTagInfo {
        private final Object pageKey;
        private final Object music;
        private final Object source;
        private final Object extra;
        private boolean backupEnabled;

        public FavTagInfo(Object pageKey, Object music, Object source, Object extra) {
            this.pageKey = pageKey;
            this.music = music;
            this.source = source;
            this.extra = extra;
        }

        public Object getPageKey() { return pageKey; }
        public Object getTagId() { return pageKey; }
        public Object getOwner() { return pageKey; }
        public Object getListId() { return pageKey; }
        public Object getFo() { return pageKey; }
        public Object getFavTagId() { return pageKey; }
        public Object getPageSource() { return pageKey; }
        public Object getMusic() { return music; }
        public Object getListSource() { return music; }
        public Object getSource() { return source; }
        public Object getType() { return source; }
        public Object getTag() { return source; }
        public Object getListType() { return source; }
        public Object getFt() { return source; }
        public Object getModule() { return source; }
        public Object getFavTagType() { return source; }
        public Object getExtra() { return extra; }
        public Object getPlaySource() { return extra; }
        public Object getCallback() { return extra; }
        public Object getFeesDelegate() { return extra; }
        public Object getSvar1() { return extra; }
        public Object getFavTagName() { return extra; }
        public Object getListName() { return extra; }

        /** A cloud row may be backed up when its file is not only local. */
        public void setBackupEnabled(boolean backupEnabled) { this.backupEnabled = backupEnabled; }
        public boolean isUploaded() { return backupEnabled; }
    }

    /** A favourite toggle asked for from the player: page key, song, source tag and callback. */
    public static class FavRequest extends FavTagInfo {
        public FavRequest(Object pageKey, Object music, Object source, Object callback) {
            super(pageKey, music, source, callback);
        }
    }
}

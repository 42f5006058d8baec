package com.zaltatro.android.app.miniapp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mv.event.MvFavoriteEvent;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.framework.musicfees.ui.MusicFeesDelegate;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Songs as the mini programs hand them to the host: a JSON array of song objects (or an object
 * holding it under "list"), one key a field. The host side turns them into the app's songs and
 * back, and carries out the mini programs' collect requests on the user's favourites.
 */
public class SongJsonUtil {

    private static final String TAG = "kg_miniapp";
    /** Initiator of every play or collect that a mini program asks for. */
    private static final long MINI_APP_INITIATOR = 4194304L;

    public static final String KEY_HASH = "hash";
    public static final String KEY_HASH_128 = "hash_128";
    public static final String KEY_MIX_ID = "album_audio_id";
    public static final String KEY_ALBUM_ID = "album_id";
    public static final String KEY_ALBUM_NAME = "album_name";
    public static final String KEY_SONG_NAME = "song_name";
    public static final String KEY_SINGER_NAME = "singer_name";
    public static final String KEY_DISPLAY_NAME = "display_name";
    public static final String KEY_DURATION = "duration";

    /** Null or broken JSON gives an empty list; entries without a hash are skipped. */
    public static List<KGSong> parseSongs(String json) {
        List<KGSong> songs = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return songs;
        }
        try {
            JSONArray array = toArray(json);
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                KGSong song = item != null ? toSong(item) : null;
                if (song != null) {
                    songs.add(song);
                }
            }
        } catch (JSONException e) {
            if (DebugLog.DEBUG) DebugLog.i(TAG, "parseSongs: " + e);
        }
        return songs;
    }

    private static JSONArray toArray(String json) throws JSONException {
        String trimmed = json.trim();
        if (trimmed.startsWith("[")) {
            return new JSONArray(trimmed);
        }
        return new JSONObject(trimmed).optJSONArray("list");
    }

    private static KGSong toSong(JSONObject item) {
        String hash = item.optString(KEY_HASH, "");
        if (TextUtils.isEmpty(hash)) {
            return null;
        }
        KGSong song = new KGSong("小程序");
        song.setHashValue(hash);
        song.setHash128(item.optString(KEY_HASH_128, ""));
        song.setMixId(item.optLong(KEY_MIX_ID, 0));
        song.setAlbumAudioId(item.optLong(KEY_MIX_ID, 0));
        song.setAlbumId(item.optInt(KEY_ALBUM_ID, 0));
        String songName = item.optString(KEY_SONG_NAME, "");
        String singerName = item.optString(KEY_SINGER_NAME, "");
        song.setSongName(songName);
        song.setSingerName(singerName);
        String displayName = item.optString(KEY_DISPLAY_NAME, "");
        if (TextUtils.isEmpty(displayName)) {
            displayName = TextUtils.isEmpty(singerName) ? songName : singerName + " - " + songName;
        }
        song.setDisplayName(displayName);
        song.setDuration(item.optLong(KEY_DURATION, 0));
        return song;
    }

    /** The queue as the mini programs read it, with the keys that parseSongs takes. */
    public static JSONArray toJsonArray(List<KGMusicWrapper> songs) {
        JSONArray array = new JSONArray();
        if (songs == null) {
            return array;
        }
        for (KGMusicWrapper wrapper : songs) {
            KGMusic music = wrapper != null ? wrapper.getKGMusic() : null;
            if (music == null) {
                continue;
            }
            try {
                JSONObject item = new JSONObject();
                item.put(KEY_HASH, music.getHashValue());
                item.put(KEY_MIX_ID, music.getMixId());
                item.put(KEY_ALBUM_ID, music.getAlbumId());
                item.put(KEY_SONG_NAME, music.getSongName());
                item.put(KEY_SINGER_NAME, music.getSingerName());
                item.put(KEY_DISPLAY_NAME, music.getDisplayName());
                item.put(KEY_DURATION, music.getDuration());
                array.put(item);
            } catch (JSONException e) {
                if (DebugLog.DEBUG) DebugLog.i(TAG, "toJsonArray: " + e);
            }
        }
        return array;
    }

    /** The parcelled queue entries (songs or queue wrappers) of a copied list. */
    public static KGMusic[] toKGMusics(List<? extends Parcelable> list) {
        List<KGMusic> musics = new ArrayList<>();
        if (list != null) {
            for (Parcelable item : list) {
                if (item instanceof KGMusicWrapper) {
                    KGMusic music = ((KGMusicWrapper) item).getKGMusic();
                    if (music != null) {
                        musics.add(music);
                    }
                } else if (item instanceof KGMusic) {
                    musics.add((KGMusic) item);
                }
            }
        }
        return musics.toArray(new KGMusic[0]);
    }

    /** Adds the songs of "all" to the user's favourites. */
    public static void collectMusic(Intent intent, MusicFeesDelegate delegate) {
        List<KGSong> songs = parseSongs(intent.getStringExtra("all"));
        if (songs.isEmpty()) {
            return;
        }
        CloudMusicUtil.getInstance().favoriteMusicsWithModel(Initiator.create(MINI_APP_INITIATOR),
                KGMusic.fromSongs(songs), FavTagHelper.getFavPlaylist(), new CloudMusicModel(),
                KGApplication.getContext(), delegate);
    }

    /** Removes the song of "hash" and "album_audio_id" from the user's favourites. */
    public static void uncollectMusic(Intent intent) {
        String hash = intent.getStringExtra(KEY_HASH);
        if (TextUtils.isEmpty(hash)) {
            return;
        }
        CloudMusicItem item = new CloudMusicItem("小程序");
        item.setHashValue(hash);
        item.setHash(hash);
        String mixId = intent.getStringExtra(KEY_MIX_ID);
        if (!TextUtils.isEmpty(mixId) && TextUtils.isDigitsOnly(mixId)) {
            item.setMixId(Long.parseLong(mixId));
        }
        Context context = KGApplication.getContext();
        CloudMusicUtil.getInstance().deleteMusicsBySongs(context, Initiator.create(MINI_APP_INITIATOR),
                Collections.singletonList(item), FavTagHelper.getInstance().getFavPlaylistId(), false);
    }

    /** Collects the album of "album_detail" with the songs of "album_song_list". */
    public static void collectAlbum(Intent intent, MusicFeesDelegate delegate, Activity activity) {
        String detail = intent.getStringExtra("album_detail");
        if (TextUtils.isEmpty(detail)) {
            return;
        }
        try {
            JSONObject album = new JSONObject(detail);
            int albumId = album.optInt(KEY_ALBUM_ID, 0);
            String albumName = album.optString(KEY_ALBUM_NAME, "");
            if (albumId <= 0) {
                return;
            }
            List<KGSong> songs = parseSongs(intent.getStringExtra("album_song_list"));
            CloudPlaylistManager.getInstance().uploadAlbum(Initiator.create(MINI_APP_INITIATOR), albumName, 0,
                    albumName, albumId, album.optString("publish_key", ""), activity, songs, delegate, null);
        } catch (JSONException e) {
            if (DebugLog.DEBUG) DebugLog.i(TAG, "collectAlbum: " + e);
        }
    }

    /** Collects the playlist of "music_sheet_detail" (list_name, global_collection_id) with the songs of "music_sheet_song_list". */
    public static void collectMusicSheet(Intent intent, MusicFeesDelegate delegate, Activity activity) {
        String detail = intent.getStringExtra("music_sheet_detail");
        if (TextUtils.isEmpty(detail)) {
            return;
        }
        try {
            JSONObject sheet = new JSONObject(detail);
            String listName = sheet.optString("list_name", "");
            if (TextUtils.isEmpty(listName)) {
                return;
            }
            Playlist playlist = new Playlist();
            playlist.setListName(listName);
            playlist.setSource(0);
            playlist.setGlobalId(sheet.optString("global_collection_id", ""));
            List<KGSong> songs = parseSongs(intent.getStringExtra("music_sheet_song_list"));
            CloudPlaylistManager.getInstance().uploadPlaylistSongs(Initiator.create(MINI_APP_INITIATOR), playlist,
                    activity, KGMusic.fromSongs(songs), delegate, null);
        } catch (JSONException e) {
            if (DebugLog.DEBUG) DebugLog.i(TAG, "collectMusicSheet: " + e);
        }
    }

    /** Removes the collected playlist of "global_collection_id" from the favourites. */
    public static void uncollectMusicSheet(Intent intent, Context context) {
        Playlist playlist = KGPlayListDao.getByGlobalCollectionId(intent.getStringExtra("global_collection_id"));
        if (playlist != null) {
            CloudPlaylistManager.getInstance().cancelFavPlaylist(context, Initiator.create(MINI_APP_INITIATOR),
                    playlist.getListId(), new CloudFavTraceModel());
        }
    }

    /** Removes the collected album of "album_id" (a playlist of source 2 holding the album id in typeFlag). */
    public static void uncollectAlbum(Intent intent, Context context) {
        String albumId = intent.getStringExtra(KEY_ALBUM_ID);
        if (TextUtils.isEmpty(albumId) || !TextUtils.isDigitsOnly(albumId)) {
            return;
        }
        int id = Integer.parseInt(albumId);
        for (Playlist playlist : KGPlayListDao.getAllPlaylists()) {
            if (playlist.getSource() == 2 && playlist.getTypeFlag() == id) {
                CloudPlaylistManager.getInstance().cancelFavPlaylist(context, Initiator.create(MINI_APP_INITIATOR),
                        playlist.getListId(), new CloudFavTraceModel());
                return;
            }
        }
    }

    /** Tells the like buttons that the MV of "mv_id" is liked, with its like count "like_count". */
    public static void collectMv(Context context, Intent intent) {
        postMvFavorite(intent, true);
    }

    /** Tells the like buttons that the MV of "mv_id" is no longer liked. */
    public static void uncollectMv(Intent intent) {
        postMvFavorite(intent, false);
    }

    private static void postMvFavorite(Intent intent, boolean liked) {
        long mvId = intent.getLongExtra("mv_id", 0L);
        if (mvId <= 0) {
            return;
        }
        long count = intent.getLongExtra("like_count", 0L);
        de.greenrobot.event.EventBus.getDefault().post(new MvFavoriteEvent(mvId, new long[]{liked ? 1 : 0, count}));
    }
}

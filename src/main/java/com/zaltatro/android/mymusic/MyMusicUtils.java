package com.zaltatro.android.mymusic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.netmusic.bills.SingerDetailFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the "my music" pages: the heart button of a song row and the recommendations shown
 * under the user's playlists.
 */
public class MyMusicUtils {

    private static final String REC_PREFS = "mymusic_rec";
    private static final String KEY_REC_CLOSED_DAY = "rec_closed_day";

    /** Told when a heart tap has been applied. */
    public interface MyMusicCallback {
        void onFavDone();
    }

    /**
     * What the recommendations under the playlists are about: type 0 playlists for the user in
     * general, 1 playlists around a singer (the singer).
     */
    public static class ListPageInfo {
        private int type;
        private SingerInfo singer;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public SingerInfo getSinger() {
            return singer;
        }

        public void setSinger(SingerInfo singer) {
            this.singer = singer;
        }
    }

    /**
     * A heart tap on a song row: a song that is no favourite goes into the favourite playlist,
     * a favourite leaves it. The tag state follows at once; the callback is told when done.
     * isRay and isScaleView tell how the tapped heart animates, which the view itself does.
     */
    public static void toggleFavorite(Initiator initiator, Object song, DelegateFragment fragment, String source,
                                      MyMusicCallback callback, boolean isRay, boolean isScaleView) {
        KGMusic music = song instanceof KGSong ? ((KGSong) song).toKGMusic()
                : song instanceof KGMusic ? (KGMusic) song : null;
        Playlist favorite = FavTagHelper.getFavPlaylist();
        if (music != null && favorite != null && fragment != null && fragment.getContext() != null) {
            boolean add = !FavTagHelper.isFavorite(music);
            List<KGMusic> musics = Collections.singletonList(music);
            if (add) {
                CloudMusicUtil.getInstance().favoriteMusicsWithModel(initiator, musics, favorite,
                        new CloudMusicModel(), fragment.getContext(), fragment.getContext().getMusicFeesDelegate());
            } else {
                List<CloudMusicItem> rows = new ArrayList<CloudMusicItem>();
                for (CloudMusicItem item : PlaylistSongDao.getPlaylistSongs(favorite.getListId(), source)) {
                    if (item.getMusic() != null && sameSong(item.getMusic(), music)) {
                        rows.add(item);
                    }
                }
                if (!rows.isEmpty()) {
                    CloudMusicUtil.getInstance().deleteMusicsBySongs(fragment.getContext(), initiator, rows,
                            favorite.getListId(), true);
                }
            }
            FavTagHelper.getInstance().updateFavState(add, musics);
        }
        if (callback != null) {
            callback.onFavDone();
        }
    }

    private static boolean sameSong(KGMusic a, KGMusic b) {
        if (a.getMixId() > 0 && b.getMixId() > 0) {
            return a.getMixId() == b.getMixId();
        }
        return !TextUtils.isEmpty(a.getHashValue()) && a.getHashValue().equalsIgnoreCase(b.getHashValue());
    }

    /** The trace value of a recommendation block: the singer's name for a singer's block, else empty. */
    public static String getTraceValue(ListPageInfo info) {
        if (info != null && info.getType() == 1 && info.getSinger() != null) {
            return info.getSinger().getName();
        }
        return "";
    }

    /** The recommendations show unless the user closed them today. */
    public static boolean canShowRec() {
        return prefs().getLong(KEY_REC_CLOSED_DAY, -1L) != today();
    }

    /** The user closed the recommendations: they stay away for the rest of the day. */
    public static void closeRec() {
        prefs().edit().putLong(KEY_REC_CLOSED_DAY, today()).apply();
    }

    /** Opens the singer's page. */
    public static void openSingerPage(DelegateFragment fragment, String singerName, String singerId) {
        Bundle bundle = new Bundle();
        bundle.putString("singer_search", singerName);
        long id = 0;
        try {
            id = Long.parseLong(singerId);
        } catch (NumberFormatException ignored) {
        }
        bundle.putInt("singer_id_search", (int) id);
        fragment.startFragment(SingerDetailFragment.class, bundle);
    }

    /** An album's publish time ("2019-05-01 00:00:00") as its day. */
    public static String formatPublishTime(String publishTime) {
        if (TextUtils.isEmpty(publishTime)) {
            return "";
        }
        int space = publishTime.indexOf(' ');
        return space > 0 ? publishTime.substring(0, space) : publishTime;
    }

    /**
     * The seed of a recommendation: a song of one source (1 the local songs, 2 the favourites, 3
     * the cached cloud songs), its hash and its name, which the similar songs are asked for.
     */
    public static class SyncTask {
        private int type;
        private String hash;
        private String displayName;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }
    }

    /** Which sources have songs that a recommendation's seed can be drawn from. */
    public static class SyncCallback {
        private boolean hasLocal;
        private boolean hasFav;
        private boolean hasCloud;

        public boolean hasLocal() {
            return hasLocal;
        }

        public void setHasLocal(boolean hasLocal) {
            this.hasLocal = hasLocal;
        }

        public boolean hasFav() {
            return hasFav;
        }

        public void setHasFav(boolean hasFav) {
            this.hasFav = hasFav;
        }

        public boolean hasCloud() {
            return hasCloud;
        }

        public void setHasCloud(boolean hasCloud) {
            this.hasCloud = hasCloud;
        }
    }

    /**
     * One recommendation of similar songs (RecommendManager): its state (1 in use), its seed, whether
     * any source had songs, and the song that the page asked it for (audioHash). Its JSON form
     * (toString, fromJson) is what RecommendManager keeps of it.
     */
    public static class MvActionListener {
        /** Where RecommendManager keeps the similar songs of a seed, for two hours. */
        private static final String CACHE_PREFIX = "cache_local_rec_local_song";

        private int state;
        private SyncTask task;
        private boolean hasSource;
        private String audioHash;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public SyncTask getTask() {
            return task;
        }

        public void setTask(SyncTask task) {
            this.task = task;
        }

        public boolean hasSource() {
            return hasSource;
        }

        public void setHasSource(boolean hasSource) {
            this.hasSource = hasSource;
        }

        public String getAudioHash() {
            return audioHash;
        }

        public void setAudioHash(String audioHash) {
            this.audioHash = audioHash;
        }

        /** The seed's hash, which the recommended songs carry as their rec hash; "" without a seed. */
        public String getRecHash() {
            return task == null || task.getHash() == null ? "" : task.getHash();
        }

        /** The key of the seed's similar songs while they are kept; "" when none are. */
        public String getCacheKey() {
            if (task == null || TextUtils.isEmpty(task.getHash())) {
                return "";
            }
            String key = CACHE_PREFIX + task.getType() + task.getHash();
            return KeyValueStore.get(KGCommonApplication.getContext(), "local_rec").getAsObject(key) != null ? key : "";
        }

        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                json.put("state", state);
                json.put("has_source", hasSource);
                json.put("audio_hash", audioHash == null ? "" : audioHash);
                if (task != null) {
                    json.put("type", task.getType());
                    json.put("hash", task.getHash() == null ? "" : task.getHash());
                    json.put("name", task.getDisplayName() == null ? "" : task.getDisplayName());
                }
            } catch (JSONException ignored) {
            }
            return json.toString();
        }

        /** The recommendation of its JSON form (toString). */
        public static MvActionListener fromJson(JSONObject json) throws JSONException {
            MvActionListener audio = new MvActionListener();
            audio.setState(json.getInt("state"));
            audio.setHasSource(json.optBoolean("has_source"));
            audio.setAudioHash(json.optString("audio_hash"));
            if (json.has("type")) {
                SyncTask task = new SyncTask();
                task.setType(json.getInt("type"));
                task.setHash(json.optString("hash"));
                task.setDisplayName(json.optString("name"));
                audio.setTask(task);
            }
            return audio;
        }
    }

    /** The key under which a recommendation drawn from this source is kept (see getRecAudio). */
    public static String getPlaylistKey(int sourceType) {
        return String.valueOf(sourceType);
    }

    /** The source of a key of getPlaylistKey; 0 for any other key, such as a page's. */
    public static int getRecType(String key) {
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The recommendation in this state that RecommendManager keeps for the key's source
     * (getPlaylistKey); null when it keeps none.
     */
    public static MvActionListener getRecAudio(Context context, String key, int state) {
        String json = RecommendManager.getInstance().getSavedRecType(state, getRecType(key));
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return MvActionListener.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    private static SharedPreferences prefs() {
        return KGCommonApplication.getContext().getSharedPreferences(REC_PREFS, Context.MODE_PRIVATE);
    }

    private static long today() {
        return MyMusicHelper.toDay(System.currentTimeMillis());
    }
}

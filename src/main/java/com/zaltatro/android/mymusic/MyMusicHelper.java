package com.zaltatro.android.mymusic;

import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.Calendar;
import java.util.List;

/**
 * The state of "my music", the personal FM that plays songs picked for the user as a channel: whether
 * the user is in it and whether it plays now. The main screen holds one helper while it lives
 * (MediaActivity); {@link #reset()} and {@link #release()} end the personal FM state with it.
 */
public class MyMusicHelper {

    private static volatile MyMusicHelper instance;
    private static volatile boolean personalFmMode;

    private volatile boolean localChecked;
    private volatile boolean cloudChecked;
    private volatile ValidLocalMusicRecord recordData;
    private volatile ValidLocalMusicRecord reportData;

    public MyMusicHelper() {
        instance = this;
    }

    /** The list of "my music" that is loaded when none is named: the songs picked for the user. */
    public static final String DEFAULT_LIST = "guess_you_like";

    private volatile android.content.Context appContext;
    private volatile String currentKey = DEFAULT_LIST;

    /** Keeps the application's context for the loads of my music. */
    public void init(android.content.Context context) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public String getDefaultList() {
        return DEFAULT_LIST;
    }

    /** The list that my music plays now. */
    public String getCurrentKey() {
        return currentKey;
    }

    public void setCurrentKey(String key) {
        currentKey = key == null ? DEFAULT_LIST : key;
    }

    /** Points a query at the list {@code listKey}. */
    public void configure(MyMusicLoader.Query query, String listKey) {
        query.listKey = listKey == null ? DEFAULT_LIST : listKey;
    }

    /** Points a caller's query at the list {@code listKey}. */
    public void register(MyMusicLoader.LoadListener listener, String listKey) {
        configure(listener, listKey);
    }

    /** The local songs were counted for the validity report. */
    public boolean isLocalChecked() {
        return localChecked;
    }

    public void setLocalChecked(boolean localChecked) {
        this.localChecked = localChecked;
    }

    /** The cloud playlists were counted for the validity report. */
    public boolean isCloudChecked() {
        return cloudChecked;
    }

    public void setCloudChecked(boolean cloudChecked) {
        this.cloudChecked = cloudChecked;
    }

    public void setRecordData(ValidLocalMusicRecord recordData) {
        this.recordData = recordData;
    }

    /** Both counts are in: the local record becomes the one that the report sends. */
    public void prepareReport() {
        reportData = recordData;
    }

    /** The record that the validity report sends, once {@link #prepareReport()} ran. */
    public ValidLocalMusicRecord getReportData() {
        return reportData;
    }

    /** Hands on the ids of the songs that were newly shown to the user, to report them. */
    public interface SyncListener {
        void submitExposure(List<Long> songIds);
    }

    private volatile SyncListener syncListener;

    public void setSyncListener(SyncListener listener) {
        syncListener = listener;
    }

    /** Passes the ids to the sync listener off the main thread; an empty list is not passed. */
    public void syncExposedSongs(final List<Long> songIds) {
        final SyncListener listener = syncListener;
        if (listener == null || songIds == null || songIds.isEmpty()) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                listener.submitExposure(songIds);
            }
        });
    }

    public static MyMusicHelper getInstance() {
        if (instance == null) {
            synchronized (MyMusicHelper.class) {
                if (instance == null) {
                    instance = new MyMusicHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The parameters that every request of my music's scenes carries: who asks (user, token, vip
     * state) and from which device (mid, uuid).
     */
    public static java.util.Map<String, String> getCommonParams() {
        android.content.Context context = com.zaltatro.common.app.KGCommonApplication.getContext();
        java.util.Map<String, String> params = new java.util.HashMap<String, String>();
        params.put("userid", String.valueOf(com.zaltatro.common.environment.UserPrefs.getValidUserId()));
        String token = com.zaltatro.common.environment.UserPrefs.getToken();
        params.put("token", token == null ? "" : token);
        params.put("vip_type", String.valueOf(com.zaltatro.common.environment.UserPrefs.getVipType()));
        params.put("m_type", String.valueOf(com.zaltatro.common.environment.UserPrefs.getMusicVipType()));
        String mid = com.zaltatro.common.utils.DisplayUtils.getMid(context);
        params.put("mid", mid == null ? "" : mid);
        String uuid = com.zaltatro.common.prefs.PreferenceManager2.getInstance().getUuid();
        params.put("uuid", uuid == null ? "" : uuid);
        return params;
    }

    /** The user entered the personal FM: its channel is what plays from now on. */
    public static void markPersonalFmEntered() {
        personalFmMode = true;
        com.zaltatro.framework.setting.comment.PlayModeSetting.getInstance()
                .setGuessYouLikeUserId(com.zaltatro.common.environment.UserPrefs.getValidUserId());
    }

    /** The user is in the personal FM, playing or not. */
    public static boolean isPersonalFmMode() {
        return personalFmMode;
    }

    /** The personal FM's own actions (like, unlike into the blacklist) are open: the user is in it. */
    public static boolean isAvailable() {
        return personalFmMode;
    }

    /**
     * The notification offers like and unlike in place of previous: the personal FM has no song
     * before the one playing.
     */
    public static boolean shouldShowLikeButtons() {
        return isSingleSongMode();
    }

    /** The personal FM plays one song at a time: no list stands behind the song now playing. */
    public static boolean isSingleSongMode() {
        return personalFmMode;
    }

    /** The personal FM is the channel that the player holds now. */
    public static boolean isMyMusicActive() {
        return personalFmMode && PlaybackServiceUtil.isPlayChannelMusic();
    }

    public static boolean isPersonalFmPlaying() {
        return isMyMusicActive() && PlaybackServiceUtil.isPlaying();
    }

    /** Songs that go into "我喜欢" count as the personal FM's favourites. */
    public static void markFavorite(java.util.List<? extends com.zaltatro.android.common.entity.KGMusic> musics) {
        if (musics == null) {
            return;
        }
        for (com.zaltatro.android.common.entity.KGMusic music : musics) {
            com.zaltatro.android.mymusic.personalfm.PersonalFmFavHelper.getInstance().addFav(music);
        }
    }

    /** A song the user liked while the personal FM played it (who: the caller's process id, kept for the log). */
    public static void addMusic(int who, com.zaltatro.android.common.entity.KGMusic music) {
        if (music != null) {
            com.zaltatro.android.mymusic.personalfm.PersonalFmFavHelper.getInstance().addFav(music);
        }
    }

    /** A liked song changed: type 0 takes the song with hash value out of the personal FM's favourites. */
    public static void updateMusic(int who, int type, String value) {
        if (type == 0 && value != null) {
            com.zaltatro.android.mymusic.personalfm.PersonalFmFavHelper.getInstance().removeSong(value);
        }
    }

    /** The personal FM state ends (the user left it, or the main screen is gone). */
    public static void reset() {
        personalFmMode = false;
    }

    public static void release() {
        instance = null;
    }

    /** The day of a time in milliseconds, in the local calendar, as a count of days: equal for times of one day. */
    public static int toDay(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return calendar.get(Calendar.YEAR) * 400 + calendar.get(Calendar.DAY_OF_YEAR);
    }

    /** The personal FM is on (the user is in it); its songs get no audio ads. */
    public static boolean isActive() {
        return personalFmMode;
    }

    /** Listen-part (preview) state is held by the personal FM while it plays. */
    public static boolean isListenPartLocked() {
        return isMyMusicActive();
    }

    /**
     * The song the "guess you like" channel was at was played to the end before the queue was
     * saved, so the restore moves on to the one after it.
     */
    public static boolean needPlayNext() {
        String hash = GuessYouLikeRecorder.getInstance().currentHash;
        return hash != null && hash.equalsIgnoreCase(GuessYouLikeRecorder.getInstance().lastPlayedHash);
    }

    /** Records that the personal FM played a song (hash), for needPlayNext. */
    public static void recordPlay(String hash, long position, int fmMode, long albumAudioId, String source,
            long duration) {
        GuessYouLikeRecorder.getInstance().lastPlayedHash = hash;
    }

    /**
     * Whether the song black list holds its most, 500 songs, as the trash-can cache counts them,
     * so that no further song can be added to it.
     */
    public static boolean isBlacklistFull() {
        return new com.zaltatro.android.app.player.trashcan.TrashCanCache().countItems().first >= 500;
    }

    public static void resetGuessYouLike() {
        GuessYouLikeRecorder recorder = GuessYouLikeRecorder.getInstance();
        recorder.currentHash = null;
        recorder.lastPlayedHash = null;
    }

    /** Where the "guess you like" channel is: the hash of its current song. */
    public static class GuessYouLikeRecorder {
        private static final GuessYouLikeRecorder INSTANCE = new GuessYouLikeRecorder();

        private volatile String currentHash;
        private volatile String lastPlayedHash;

        public static GuessYouLikeRecorder getInstance() {
            return INSTANCE;
        }

        public void setCurrentHash(String hash) {
            this.currentHash = hash;
        }
    }

    /** The songs the personal FM played in this session, so that it does not repeat them. */
    public static class Tracker {
        private static final Tracker INSTANCE = new Tracker();

        private final java.util.Set<String> playedHashes = new java.util.HashSet<>();

        public static Tracker getInstance() {
            return INSTANCE;
        }

        public synchronized void clear() {
            playedHashes.clear();
        }
    }

    /** One entry of the personal FM's upload queue (PersonalFmPreference), kept in its JSON form. */
    public static class UploadItem {
        private final org.json.JSONObject json;

        private UploadItem(org.json.JSONObject json) {
            this.json = json;
        }

        public static UploadItem fromJson(String text) throws org.json.JSONException {
            return new UploadItem(new org.json.JSONObject(text));
        }

        public String toJson() {
            return json.toString();
        }
    }

    /**
     * "My music" as a service of the fore process; ServiceLocator serves it under key 1003, and no
     * caller of this build calls a method of that key yet.
     */
    public static class MyMusicService {
        private static final MyMusicService INSTANCE = new MyMusicService();
        private final com.zaltatro.framework.service.ipc.remote.IpcCallback callback =
                new com.zaltatro.framework.service.ipc.remote.IpcCallback.Unserved("MyMusicService");

        public static MyMusicService getInstance() {
            return INSTANCE;
        }

        public com.zaltatro.framework.service.ipc.remote.IpcCallback asIpcCallback() {
            return callback;
        }
    }
}

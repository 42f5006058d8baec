package com.zaltatro.android.mymusic;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.Calendar;

/**
 * The state of "my music", the personal FM that plays songs picked for the user as a channel: whether
 * the user is in it and whether it plays now. The main screen holds one helper while it lives
 * (MediaActivity); {@link #reset()} and {@link #release()} end the personal FM state with it.
 */
public class MyMusicHelper {

    private static volatile MyMusicHelper instance;
    private static volatile boolean personalFmMode;

    public MyMusicHelper() {
        instance = this;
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

    /** The user entered the personal FM: its channel is what plays from now on. */
    public static void markPersonalFmEntered() {
        personalFmMode = true;
    }

    /** The user is in the personal FM, playing or not. */
    public static boolean isPersonalFmMode() {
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
}

package com.zaltatro.android.app.personalfm.middlepage;

import android.os.Bundle;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The "guess you like" (personal FM) middle page: one shared state of its songs, the position that
 * plays and the loader that fills them from the personal FM play queue; MiddlePageFragment shows
 * them.
 */
public class PersonalFmMiddlePage {
    private static final PersonalFmMiddlePage INSTANCE = new PersonalFmMiddlePage();

    private final DataManager dataManager = new DataManager();
    private final SongLoader songLoader = new SongLoader();
    private final State state = new State();
    private final MiddlePageTipsHelper tipsHelper = new MiddlePageTipsHelper();

    public static PersonalFmMiddlePage getInstance() {
        return INSTANCE;
    }

    public static void open(AbsFrameworkFragment fragment, String tag) {
        start(fragment, tag, false, null);
    }

    public static void open(AbsFrameworkFragment fragment, String tag, boolean autoPlay) {
        start(fragment, tag, autoPlay, null);
    }

    public static void start(AbsFrameworkFragment fragment, String tag) {
        start(fragment, tag, false, null);
    }

    /** Opens the page from fragment; tag names where it was opened from, title is shown on top. */
    public static void start(AbsFrameworkFragment fragment, String tag, boolean autoPlay, String title) {
        if (fragment == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(MiddlePageFragment.KEY_FROM, tag);
        bundle.putString(MiddlePageFragment.KEY_TITLE, title);
        bundle.putBoolean(MiddlePageFragment.KEY_AUTO_PLAY, autoPlay);
        fragment.startFragment(MiddlePageFragment.class, bundle);
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public SongLoader getSongLoader() {
        return songLoader;
    }

    public State getState() {
        return state;
    }

    public MiddlePageTipsHelper getTipsHelper() {
        return tipsHelper;
    }

    /** The song at the play position, or null when there is none. */
    public KGSong getCurrentSong() {
        KGSong[] songs = dataManager.getSongs();
        int position = state.playPosition;
        if (songs == null || position < 0 || position >= songs.length) {
            return null;
        }
        return songs[position];
    }

    public void setPlayPosition(int position) {
        state.playPosition = position;
    }

    /** Follows the player: in personal FM mode the songs and position are read again from its queue. */
    public void onSongChanged() {
        if (MyMusicHelper.isPersonalFmMode()) {
            songLoader.load();
            state.playPosition = PlaybackServiceUtil.getPlayPos();
        }
    }

    /** Drops what is shown so that the next load reads the songs again. */
    public void refresh() {
        songLoader.reset();
        songLoader.load();
    }

    public void reset() {
        songLoader.reset();
        state.reset();
    }

    public void resetState() {
        state.reset();
    }

    public void clearSongs() {
        dataManager.clear();
    }

    public void clear() {
        dataManager.clear();
        songLoader.reset();
        state.reset();
    }

    /** The songs the page shows; an empty array when there are none. */
    public static class DataManager {
        private KGSong[] songs = new KGSong[0];

        public synchronized KGSong[] getSongs() {
            return songs;
        }

        synchronized void setSongs(KGSong[] songs) {
            this.songs = songs;
        }

        synchronized void clear() {
            songs = new KGSong[0];
        }
    }

    /** Fills the data manager from the personal FM play queue, once until reset. */
    public class SongLoader {
        private boolean loaded;

        public synchronized void reset() {
            loaded = false;
        }

        synchronized void load() {
            if (loaded) {
                return;
            }
            if (!MyMusicHelper.isPersonalFmMode()) {
                return;
            }
            KGMusicWrapper[] queue = PlaybackServiceUtil.getQueueWrapper();
            if (queue == null) {
                return;
            }
            List<KGSong> songs = new ArrayList<KGSong>();
            for (KGMusicWrapper wrapper : queue) {
                if (wrapper != null && wrapper.getMusic() != null) {
                    songs.add(wrapper.getMusic().toKGSong());
                }
            }
            dataManager.setSongs(songs.toArray(new KGSong[0]));
            loaded = true;
        }
    }

    /** Where the page stands: the position that plays. */
    public static class State {
        int playPosition = -1;

        public void reset() {
            playPosition = -1;
        }
    }
}

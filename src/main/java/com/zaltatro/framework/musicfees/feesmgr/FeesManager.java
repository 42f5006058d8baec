package com.zaltatro.framework.musicfees.feesmgr;

import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MusicWrapper;
import com.zaltatro.framework.musicfees.feesmgr.data.FeeData;
import com.zaltatro.framework.musicfees.feesmgr.model.FeeCheckInfo;
import com.zaltatro.framework.mymusic.cloud.entity.CloudSongInfo;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the fee state of the songs that have been played or answered for, by hash, so that lists
 * and the player can read it without asking the fee server again. FeesManager2 keeps them; the
 * player is handed one by the playback service.
 */
public abstract class FeesManager {
    private static volatile FeesManager instance;

    public static FeesManager getInstance() {
        if (instance == null) {
            synchronized (FeesManager.class) {
                if (instance == null) {
                    instance = new FeesManager2();
                }
            }
        }
        return instance;
    }

    /** Records the wrapper's fee fields, replacing earlier ones of the same song. */
    public abstract void insertData(KGMusicWrapper wrapper);

    /** The fee data kept for the hash, or null. */
    public abstract FeeData getData(String hash);

    /** Drops the fee data kept, when the main screen goes. */
    public abstract void release();

    /** Keeps one song's fee fields (the manager that keeps them overrides it). */
    protected void putData(FeeData data) {
    }

    /**
     * The entries that the cache keeps for fee answers (as FeeCacheHelper.merge made them) asked
     * for the behavior ("play", "download"): one per valid answer with a hash and fee fields;
     * listenPart, the answers are for a part of each song.
     */
    public static List<FeeData> buildEntries(List<? extends com.zaltatro.framework.musicfees.feesmgr.entity.FeeInfo> infos,
                                             String behavior, boolean listenPart) {
        List<FeeData> entries = new ArrayList<FeeData>();
        if (infos == null) {
            return entries;
        }
        for (com.zaltatro.framework.musicfees.feesmgr.entity.FeeInfo info : infos) {
            if (info == null || !info.isValid() || info.getHash() == null || info.getHash().length() == 0
                    || !com.zaltatro.framework.musicfees.feesmgr.util.FeeInfoUtils.hasFeeInfoFlag(info.getFlags())) {
                continue;
            }
            int feeType = info instanceof com.zaltatro.framework.musicfees.feesmgr.entity.FeeMusicInfo
                    ? ((com.zaltatro.framework.musicfees.feesmgr.entity.FeeMusicInfo) info).getFeeType() : 0;
            entries.add(new FeeData(info.getHash(), info.getMixId(), feeType, info.getPayType(), info.getQuality(), listenPart));
        }
        return entries;
    }

    /** A task that keeps the entries when it is committed. */
    public FeeEntries putAll(List<FeeData> entries) {
        return new FeeEntries(entries);
    }

    /**
     * A task that keeps the fee fields of songs that a fee answer filled in (by their 128k hash and
     * album audio id) when it is committed.
     */
    public FeeEntries cacheSongs(List<com.zaltatro.android.common.entity.KGSong> songs) {
        List<FeeData> entries = new ArrayList<FeeData>();
        for (com.zaltatro.android.common.entity.KGSong song : songs) {
            entries.add(new FeeData(song.getHash128(), song.getAlbumAudioId(), song.getFeeType(), song.getPayType(),
                    song.getQuality(), false));
        }
        return new FeeEntries(entries);
    }

    public class FeeEntries {
        private final List<FeeData> entries;

        FeeEntries(List<FeeData> entries) {
            this.entries = entries;
        }

        public void commit() {
            if (entries == null) {
                return;
            }
            for (FeeData data : entries) {
                putData(data);
            }
        }
    }

    /** A lookup of one song's fee fields in what is kept for its hash; see SongFeeTask. */
    public SongFeeTask createTask(com.zaltatro.android.common.entity.KGSong song) {
        return new SongFeeTask(song);
    }

    /** Gives the song the fee fields kept for its hash, then tells the callback what was found. */
    public class SongFeeTask {
        private final com.zaltatro.android.common.entity.KGSong song;

        SongFeeTask(com.zaltatro.android.common.entity.KGSong song) {
            this.song = song;
        }

        /** Runs the lookup with nobody to tell. */
        public void start() {
            execute(false, null);
        }

        /** sync: whether the caller waits on it; the lookup is local either way, so it runs now. */
        public void execute(boolean sync, FeeCallback callback) {
            FeeData data = song == null ? null : getData(song.getHashValue());
            if (data != null) {
                song.setPrivilege(data.getPrivilege());
                song.setFeeType(data.getFeeType());
            }
            if (callback != null) {
                callback.onFeeData(song, data);
            }
        }
    }

    /** Told what a SongFeeTask found; showResult says whether the finder wants it shown. */
    public static class FeeCallback {
        private final boolean showResult;

        public FeeCallback(boolean showResult) {
            this.showResult = showResult;
        }

        public boolean isShowResult() {
            return showResult;
        }

        /** The data kept for the song, or null when none is kept; nothing further by default. */
        public void onFeeData(com.zaltatro.android.common.entity.KGSong song, FeeData data) {
        }
    }

    /** A task that records the fee fields of the songs when it is executed. */
    public FeeUpdate updateFees(List<? extends KGMusic> songs) {
        return new FeeUpdate(songs);
    }

    /** A task that records the fee fields of the records' songs (records without a song are skipped). */
    public FeeUpdate with(List<MusicWrapper> records) {
        ArrayList<KGMusic> songs = new ArrayList<KGMusic>();
        if (records != null) {
            for (MusicWrapper record : records) {
                if (record != null && record.getMusic() != null) {
                    songs.add(record.getMusic());
                }
            }
        }
        return new FeeUpdate(songs);
    }

    /** Records the fee fields of a cloud list's songs as the server sent them. */
    public static void updateFeeInfo(List<? extends CloudSongInfo> songs) {
        ArrayList<KGMusic> items = new ArrayList<KGMusic>();
        for (CloudSongInfo song : songs) {
            items.add(new CloudMusicItem(song, "cloud"));
        }
        getInstance().updateFees(items).execute();
    }

    /** A request for the fee answer of one song, which it puts on the song (see FeesRequest). */
    public FeesRequest newRequest(KGMusicWrapper wrapper) {
        return new FeesRequest(wrapper);
    }

    /** A fee check of the songs; start() hands each song's right code to the listener. */
    public FeeResult createRequest(List<? extends KGMusic> songs) {
        return new FeeResult(songs);
    }

    /**
     * A fee check: each song gets the right code kept for its hash (the latest answer) or, when
     * none is kept, the one the song carries. showDialog tells whether the songs to buy may be
     * offered for sale on the way.
     */
    public class FeeResult {
        private final List<? extends KGMusic> songs;
        private boolean showDialog = true;
        private FeeCallbacks.ResultListener listener;

        FeeResult(List<? extends KGMusic> songs) {
            this.songs = songs;
        }

        public FeeResult setShowDialog(boolean showDialog) {
            this.showDialog = showDialog;
            return this;
        }

        public FeeResult setListener(FeeCallbacks.ResultListener listener) {
            this.listener = listener;
            return this;
        }

        public void start() {
            List<FeeCheckInfo> infos = new ArrayList<FeeCheckInfo>();
            if (songs != null) {
                for (KGMusic song : songs) {
                    FeeData data = getData(song.getHashValue());
                    infos.add(new FeeCheckInfo(song, data != null ? data.getPrivilege() : song.getPrivilege()));
                }
            }
            if (listener != null) {
                listener.onFeesResolved(infos);
            }
        }
    }

    /** A fill of the songs' fee fields from what is kept for their hashes; see FeeCacheQuery. */
    public FeeCacheQuery createBuilder(List<? extends KGMusic> songs) {
        return new FeeCacheQuery(songs);
    }

    /** The fee query of a list's songs: each song gets the fee fields kept for it at once. */
    public FeeQuery query(List<? extends CloudMusicItem> items) {
        List<KGMusic> songs = new ArrayList<KGMusic>();
        if (items != null) {
            for (CloudMusicItem item : items) {
                if (item != null && item.getMusic() != null) {
                    songs.add(item.getMusic());
                }
            }
        }
        new FeeCacheQuery(songs).queryCache(true);
        return new FeeQuery();
    }

    public class FeeQuery {
        private boolean silent = true;

        /** false: a failed query is told to the user. */
        public FeeQuery setSilent(boolean silent) {
            this.silent = silent;
            return this;
        }
    }

    /** Gives each song the fee fields kept for its hash; songs with none kept stay as they are. */
    public class FeeCacheQuery {
        private final List<? extends KGMusic> songs;

        FeeCacheQuery(List<? extends KGMusic> songs) {
            this.songs = songs;
        }

        /** Fills the songs from the kept data; cacheOnly asks for nothing else, and nothing else is asked here. */
        public void queryCache(boolean cacheOnly) {
            if (songs == null) {
                return;
            }
            for (KGMusic song : songs) {
                FeeData data = song == null ? null : getData(song.getHashValue());
                if (data != null) {
                    song.setPrivilege(data.getPrivilege());
                    song.setFeeType(data.getFeeType());
                }
            }
        }
    }

    public class FeeUpdate {
        private final List<? extends KGMusic> songs;

        FeeUpdate(List<? extends KGMusic> songs) {
            this.songs = songs;
        }

        /** Runs the task now; the fee fields are the songs' own, so there is nothing further to refresh. */
        public void load(boolean refresh) {
            execute();
        }

        public void execute() {
            if (songs == null) {
                return;
            }
            for (KGMusic song : songs) {
                insertData(new KGMusicWrapper(song, ""));
            }
        }
    }
}

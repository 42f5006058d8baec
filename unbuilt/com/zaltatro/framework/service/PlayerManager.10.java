package com.zaltatro.framework.service;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.apm.resource.PerfMonitor;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.player.base.AbstractPlayer;
import com.zaltatro.common.statistics.easytrace.KeyValue;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.event.EventCollector;
import com.zaltatro.framework.musicfees.QueueFeeRefresher;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager2;
import com.zaltatro.framework.musicfees.feesmgr.check.FeeDataChecker;
import com.zaltatro.framework.musicfees.feesmgr.check.FeeDataPrinter;
import com.zaltatro.framework.musicfees.feesmgr.data.FeeData;
import com.zaltatro.framework.musicfees.listen.ListenFeeChecker;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.core.parser.SongNameParser;
import com.zaltatro.framework.service.state.PlayStateTracker;
import com.zaltatro.framework.service.util.MusicPlayerCore;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.tasksys.TaskScheduler;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Player facade over the play queue. Playback calls go to the DLNA controller when in DLNA mode,
 * otherwise to the channel engine when in channel mode, otherwise to the base player. Most getters
 * describe the current queue item and return a fixed fallback when there is none.
 */
public class PlayerManager extends AbstractPlayer {
    private FeesManager2 feesManager;
    private boolean playRequested;
    private PlayStateListener playStateListener;
    private TaskScheduler forceCallback;
    private int lastPosition;
    private int lastDuration;
    private long startTime;
    private String playSource;
    private String tipMessage;
    private int errorCount;
    private int retryCount;
    private PlayerEngine channelController;
    private volatile boolean seeking;
    private volatile int bufferPercent;
    private boolean preferWrapperDuration = false;
    private boolean hasStarted = false;
    private boolean autoPlayEnabled = true;
    private boolean pausedByUser = false;
    private int defaultQuality = QualityLevel.QUALITY_NONE.getValue();
    private volatile int playMode = 1;
    private String sourceTag = "";
    private boolean stopAfterCurrent = false;
    private int retryTimes = 0;
    private boolean preparing = false;
    public long markTime = -1L;
    public final int stateIdle;
    public final int statePreparing;
    public final int statePrepared;
    public final int statePlaying;
    public final int statePaused;
    public final int stateStopped;
    private long prepareTime;
    public boolean needRefresh;
    private long bufferStartTime;
    private int pendingPosition;
    private boolean halfPlayReported;
    public byte[] audioData;
    private boolean playLocked;
    private Context context;
    private final EventCollector eventCollector;
    private MusicPlayerCore dlnaController;
    private PlayTimeRecorder playTimeRecorder;

    public static class NonRepeatRandom {

        public Random random = new Random();
        public int lastIndex;

        /**
         * Returns 0 for a non-positive length and always 0 for length 1. For longer lengths it
         * redraws until the index differs from the previous one, so no index repeats back to back.
         * Because lastIndex starts at 0, the first call with len > 1 never returns 0.
         */
        public int nextIndex(int len) {
            if(len <= 0) {
                return 0;
            }

            int index;
            do {
                index = this.random.nextInt(len);
            } while(index == this.lastIndex && len > 1);
            this.lastIndex = index;

            return index;
        }
    }

    /**
     * Removes every queue entry whose hash equals any given hash and returns how many were
     * removed. The queue-changed notice is sent outside the lock, even when nothing was removed.
     * An IndexOutOfBoundsException ends the whole scan, and the count reached so far is returned.
     */
    public int removeByHashes(String[] hashes) {
        int removed;
        synchronized (this) {
            removed = 0;
            scan: {
                List<KGMusicWrapper> list;
                int i;
                try {
                    list = playQueue.getQueue();
                    i = 0;
                    removed = 0;
                } catch (IndexOutOfBoundsException ex) {
                    break scan;
                }
                while (true) {
                    int j;
                    int currentMatch;
                    try {
                        if (i >= hashes.length) {
                            break;
                        }
                        j = 0;
                        currentMatch = -1;
                    } catch (IndexOutOfBoundsException ex) {
                        break;
                    }
                    try {
                        for (; j < list.size(); j++) {
                            if (list.get(j) != null && list.get(j).getHashValue() != null && list.get(j).getHashValue().equals(hashes[i])) {
                                if (j != playQueue.getCurrentIndex()) {
                                    removed += deleteRange(j, j);
                                    // Steps back so the entry that slid into slot j is checked
                                    // too; otherwise adjacent duplicates would be skipped.
                                    j--;
                                } else {
                                    currentMatch = j;
                                }
                            }
                        }
                        // the playing entry is removed last
                        if (currentMatch != -1) {
                            // currentMatch stays valid here because only entries after it can be
                            // deleted once it is recorded, and those do not shift it.
                            removed += deleteRange(currentMatch, currentMatch);
                        }
                        i++;
                    } catch (IndexOutOfBoundsException ex) {
                        break;
                    }
                }
            }
        }
        notifyChange("com.zaltatro.android.music.queuechanged");
        return removed;
    }

    public int removeByIds(long[] ids) {
        return removeByIds(ids, true);
    }

    /**
     * For each id, only the first matching entry in queue order is removed, even when it is the
     * playing one; later duplicates stay. The size is read once per id. An
     * IndexOutOfBoundsException stops processing of all remaining ids, and the count so far is
     * returned.
     */
    public int removeByIds(long[] ids, boolean notifyListeners) {
        int removed;
        synchronized (this) {
            removed = 0;
            scan: {
                List<KGMusicWrapper> list;
                int i;
                try {
                    list = playQueue.getQueue();
                    i = 0;
                    removed = 0;
                } catch (IndexOutOfBoundsException ex) {
                    break scan;
                }
                try {
                    for (; i < ids.length; i++) {
                        int size = getQueueSize();
                        int index = 0;
                        while (true) {
                            if (index < size) {
                                if (list.get(index) == null || index >= list.size() || list.get(index).getMusicId() != ids[i]) {
                                    index++;
                                    continue;
                                }
                                if (index == playQueue.getCurrentIndex()) {
                                    // The break leaves index pointing at the current entry, so the
                                    // check below removes it. A non-current match or no match
                                    // falls through to index = -1.
                                    break;
                                }
                                removed += removeRange(index, index, notifyListeners);
                            }
                            index = -1;
                            break;
                        }
                        if (index != -1) {
                            removed += removeRange(index, index, notifyListeners);
                        }
                    }
                } catch (IndexOutOfBoundsException ex) {}
            }
        }
        notifyChange("com.zaltatro.android.music.queuechanged");
        return removed;
    }

    public String getPlayingFilePath() {
        KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
        if (wrapper != null) {
            return wrapper.getFilePath();
        }
        return "";
    }

    /**
     * Priority: the user-selected hash, then the playing hash for listen-part items, then a
     * non-empty file hash, then the playing hash ("" when nothing is queued).
     */
    public String getPlayingRealHash() {
        KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
        return wrapper != null && wrapper.isUserSelected() ? wrapper.getUserSelHash()
                : wrapper != null && wrapper.isListenPart() ? getPlayingHashValue()
                : wrapper != null && !TextUtils.isEmpty(wrapper.getFileHash()) ? wrapper.getFileHash() : getPlayingHashValue();
    }

    /**
     * When the user picked a quality that matches the playing quality, the file hash is used only
     * if the item has no file id or its local file exists and the file hash is non-empty. Any
     * quality mismatch uses the user-selected hash.
     */
    public String getPlayingHashValueForLyric() {
        KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
        String hash;
        if (wrapper != null && wrapper.isUserSelected()) {
            if (wrapper.getQuality() == wrapper.getUserSelQuality().getValue()) {
                if (DebugLog.isDebug) {
                    DebugLog.d("KGPlayerManager", "getPlayingHashValueForLyric quality same");
                }
                if (wrapper.getFileId() != 0 && !isLocalFileExist(wrapper, false)) {
                    hash = wrapper.getUserSelHash();
                    if (DebugLog.isDebug) {
                        DebugLog.d("KGPlayerManager",
                                "getPlayingHashValueForLyric quality same local no exist use usersel hash: " + hash);
                    }
                } else if (!TextUtils.isEmpty(wrapper.getFileHash())) {
                    hash = wrapper.getFileHash();
                    if (DebugLog.isDebug) {
                        DebugLog.d("KGPlayerManager",
                                "getPlayingHashValueForLyric quality same local exist use file hash: " + hash);
                        DebugLog.d("KGPlayerManager", "getPlayingHashValueForLyric print userselhash: " + wrapper.getUserSelHash());
                    }
                } else {
                    hash = wrapper.getUserSelHash();
                    if (DebugLog.isDebug) {
                        DebugLog.d("KGPlayerManager",
                                "getPlayingHashValueForLyric quality same local no file hash use usersel hash: " + hash);
                    }
                }
            } else {
                hash = wrapper.getUserSelHash();
                if (DebugLog.isDebug) {
                    DebugLog.d("KGPlayerManager", "getPlayingHashValueForLyric quality not same  use usersel hash: " + hash);
                }
            }
        } else if (wrapper != null && wrapper.isListenPart()) {
            hash = getPlayingHashValue();
            if (DebugLog.isDebug) {
                DebugLog.d("KGPlayerManager", "getPlayingHashValueForLyric is listen part use hash: " + hash);
            }
        } else if (wrapper != null && !TextUtils.isEmpty(wrapper.getFileHash())) {
            hash = wrapper.getFileHash();
            if (DebugLog.isDebug) {
                DebugLog.d("KGPlayerManager", "getPlayingHashValueForLyric use file hash directory: " + hash);
            }
        } else {
            hash = getPlayingHashValue();
            if (DebugLog.isDebug) {
                DebugLog.d("KGPlayerManager", "getPlayingHashValueForLyric last condition: " + hash);
            }
        }
        return hash;
    }

    public String getPlayingHashValue() {
        KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
        if (wrapper != null) {
            return wrapper.getHashValue();
        }
        return "";
    }

    public long getPlayingMixSongId() {
        KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
        if (wrapper != null) {
            return wrapper.getMixSongId();
        }
        return 0L;
    }

    public String getTipMessage() {
        return tipMessage;
    }

    public void clearTipMessage() {
        tipMessage = null;
    }

    public int getPlayingQuality() {
        KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
        if (wrapper != null) {
            return wrapper.getQuality();
        }
        return defaultQuality;
    }

    public boolean isPlayingMarked() {
        KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
        if (wrapper != null) {
            return wrapper.isMarked();
        }
        return false;
    }

    /**
     * The flag is set on the wrapper and on whichever of KGMusic and KGFile are present, so all
     * three stay in agreement.
     */
    public void setPlayingMarked(boolean marked) {
        KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
        if (wrapper != null) {
            wrapper.setMarked(marked);
            if (wrapper.getKGMusic() != null) {
                wrapper.getKGMusic().setMarked(marked);
            }
            if (wrapper.getKGFile() != null) {
                wrapper.getKGFile().setMarked(marked);
            }
        }
    }

    public boolean isPlayingInFavorites() {
        return PlaylistSongDao.isInPlaylist(1L, getPlayingMusicId());
    }

    public boolean isPlayingHashOrMp3() {
        return !TextUtils.isEmpty(getPlayingHashValue()) || "audio/mpeg".equalsIgnoreCase(getPlayingMimeType());
    }

    /**
     * -1 means either no current item or a getter that threw.
     */
    public long getPlayingMusicId() {
        KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
        if (wrapper != null) {
            try {
                return wrapper.getMusicId();
            } catch (Exception ex) {
                return -1L;
            }
        }
        return -1L;
    }

    public long getPlayingAudioId() {
        KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
        if (wrapper != null) {
            try {
                return wrapper.getAudioId();
            } catch (Exception ex) {
                return -1L;
            }
        }
        return -1L;
    }

    public String getPlayingSource() {
        KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
        if (wrapper != null) {
            try {
                return wrapper.getSource();
            } catch (Exception ex) {
                // The same fallback text is used when there is no item and when the getter throws.
                return "\u672a\u77e5\u6765\u6e90";
            }
        }
        return "\u672a\u77e5\u6765\u6e90";
    }

    public String getPlayingArtistName() {
        return getArtistName(context, (KGMusicWrapper) getCurrentItem());
    }

    /**
     * For items without a KGMusic, the unknown-artist text is returned as is when the file's
     * artist name equals it. Otherwise the artist is parsed from the display name.
     */
    public static String getArtistName(Context context, KGMusicWrapper wrapper) {
        if (wrapper != null) {
            if (!wrapper.hasKGMusic()) {
                String unknownArtist = getUnknownArtistName();
                if (wrapper.getKGFile().getArtistName().equals(unknownArtist)) {
                    return unknownArtist;
                }
            }
            return SongNameParser.parseArtistName(wrapper.getDisplayName());
        }
        return "";
    }

    public String getPlayingAlbumName() {
        KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
        if (wrapper != null && wrapper.getKGMusic() != null) {
            return wrapper.getKGMusic().getAlbumName();
        }
        return "";
    }

    public String formatSongName(String name) {
        return SongNameParser.formatName(name);
    }

    public String getPlayingAlbumCover() {
        KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
        if (wrapper != null && wrapper.getKGMusic() != null) {
            return wrapper.getKGMusic().getAlbumCover();
        }
        return "";
    }

    /**
     * This is a database lookup on every call. With nothing queued, the id looked up is -1.
     */
    public String getPlayingMusicImage() {
        KGMusic kgMusicById = KGMusicDao.getKGMusicById(getPlayingMusicId(), "");
        if (kgMusicById != null) {
            return kgMusicById.getImageUrl();
        }
        return "";
    }

    public long getPlayingSingerId() {
        KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
        if (wrapper != null) {
            return wrapper.getSingerId();
        }
        return -1L;
    }

    /**
     * Unlike the other getters, this returns the unknown-artist text rather than "" when nothing
     * is queued.
     */
    public String getPlayingSinger() {
        KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
        if (wrapper != null) {
            return wrapper.getSinger();
        }
        return getUnknownArtistName();
    }

    /**
     * Radio mode reports -1 even when an item is playing.
     */
    public long getPlayingAlbumId() {
        KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
        if (!isRadioMode() && wrapper != null) {
            return wrapper.getAlbumId();
        }
        return -1L;
    }

    /**
     * Radio mode reports null even when an item is playing.
     */
    public String getPlayingRecordId() {
        KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
        if (!isRadioMode() && wrapper != null) {
            return wrapper.getRecordId();
        }
        return null;
    }

    public String getPlayingTrackName() {
        return getTrackName(context, (KGMusicWrapper) getCurrentItem());
    }

    /**
     * A KGMusic track name overrides the KGFile one. The display name is parsed only when both are
     * empty.
     */
    public static String getTrackName(Context context, KGMusicWrapper wrapper) {
        String trackName = "";
        if (wrapper != null) {
            if (wrapper.hasKGFile()) {
                trackName = wrapper.getKGFile().getTrackName();
            }
            if (wrapper.hasKGMusic()) {
                trackName = wrapper.getKGMusic().getTrackName();
            }
            if (!TextUtils.isEmpty(trackName)) {
                return trackName;
            }
            trackName = SongNameParser.parseTrackName(wrapper.getDisplayName());
        }
        return trackName;
    }

    /**
     * Falls back to a fixed literal when the application context or resources are unavailable.
     */
    public static String getUnknownArtistName() {
        try {
            return KGCommonApplication.getContext().getResources().getString(R.string.unknown_artist_name);
        } catch (Exception ex) {
            return "\u672a\u77e5\u6b4c\u624b";
        }
    }

    public String getPlayingMimeType() {
        KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
        if (wrapper != null) {
            return wrapper.getMimeType();
        }
        return "";
    }

    public String getPlayingDisplayName() {
        KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
        if (wrapper != null) {
            return wrapper.getDisplayName();
        }
        return "";
    }

    public long getPlayingFileSize() {
        KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
        if (wrapper != null) {
            return wrapper.getFileSize();
        }
        return 0L;
    }

    /**
     * Synchronized on this, the same lock the queue removals use, so the path is not written while
     * entries are being removed.
     */
    public void setPlayingFilePath(String path) {
        synchronized (this) {
            if (getCurrentItem() != null) {
                ((KGMusicWrapper) getCurrentItem()).setFilePath(path);
            }
            return;
        }
    }

    @Override
    public int getBufferedPosition() {
        if (isDlnaMode()) {
            return dlnaController.getBufferedPosition();
        }
        return super.getBufferedPosition();
    }

    /**
     * DLNA mode is checked before channel mode, so it wins if both are active.
     */
    @Override
    public boolean isPrepared() {
        if (isDlnaMode()) {
            return dlnaController.isPrepared();
        }
        if (isChannelMode()) {
            return channelController.isPrepared();
        }
        return super.isPrepared();
    }

    @Override
    public boolean isPlaying() {
        if (isDlnaMode()) {
            return dlnaController.isPlaying();
        }
        if (isChannelMode()) {
            return channelController.isPlaying();
        }
        return super.isPlaying();
    }

    public boolean isPlayListenPartMode() {
        // Reads the currentItem field directly rather than through getCurrentItem().
        KGMusicWrapper wrapper = (KGMusicWrapper) currentItem;
        if (DebugLog.isDebug) {
            if (wrapper != null) {
                DebugLog.log("listen_part_log", "isPlayListenPartMode=" + wrapper.getDisplayName() + ", is part " + wrapper.isListenPart());
            } else {
                DebugLog.log("listen_part_log", "wrapper is null");
            }
        }
        return wrapper != null && wrapper.isListenPart();
    }

    public MusicTransParamEnenty getPlayingTransParam() {
        KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
        return wrapper != null ? wrapper.getTransParam() : null;
    }

    public HashOffset getPlayingHashOffset() {
        KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
        return wrapper != null ? wrapper.getHashOffset() : null;
    }

    public void refreshFee(KGMusicWrapper wrapper) {
        QueueFeeRefresher.refresh(wrapper, getQueueList());
    }

    public void refreshQueueFees() {
        QueueFeeRefresher.refreshAll(getQueueList());
    }

    public void refreshPlayingFee(KGMusicWrapper wrapper) {
        QueueFeeRefresher.Callback callback = new QueueFeeRefresher.Callback() {
            @Override
            public void onResume(KGMusicWrapper wrapper) {
                int index = PlayerManager.this.getPlayIndex();
                if (DebugLog.isDebug) {
                    DebugLog.log("dev-log-refreshPlayQueue", "resumePlay pos:" + index + "\uff0cisPlaying:");
                }
                // A negative play index is clamped to 0 so a resume always starts a valid entry.
                PlaybackServiceUtil.playAt(index <= 0 ? 0 : index);
            }

            @Override
            public void onPlayAt(KGMusicWrapper wrapper, int index) {
                // The queue-changed notice goes out before playAt so listeners see the refreshed
                // queue when the new song starts.
                PlayerManager.this.notifyChange("com.zaltatro.android.music.queuechanged");
                PlaybackServiceUtil.playAt(index);
                if (DebugLog.isDebug) {
                    DebugLog.log("dev-log-refreshPlayQueue",
                            "\u5f53\u524d\u64ad\u653e\u7684\u4e0d\u662f\u6307\u5b9a\u6b4c\u66f2\uff0c\u5207\u5230\u91cd\u65b0\u64ad\u653e pos:"
                            + index);
                }
            }

            @Override
            public void onInsertPlay(KGMusicWrapper wrapper) {
                if (DebugLog.isDebug) {
                    DebugLog.log("dev-log-refreshPlayQueue", "\u63d2\u5165\u8868\u4e2d\u64ad\u653e:");
                }
                PlaybackServiceUtil.insertPlay(new KGMusicWrapper[]{wrapper}, 0, false, true, true);
            }
        };
        QueueFeeRefresher.refreshPlaying(wrapper, (KGMusicWrapper) getCurrentItem(), getQueueList(), callback);
    }

    /**
     * Does nothing while playback is locked.
     */
    public void refreshListenPart(String hashValue, String extraInfo) {
        if (PlaybackServiceUtil.isPlayLocked()) {
            return;
        }
        ListenFeeChecker.Callback callback = new ListenFeeChecker.Callback() {
            @Override
            public void onSupported(KGMusicWrapper wrapper) {
                // Acts only if the checked wrapper is still the same object as the current item
                // and still in listen-part mode, since the check may finish after the user has
                // switched songs.
                if (wrapper == PlayerManager.this.getCurrentItem() && PlayerManager.this.isPlayListenPartMode()) {
                    // Position and playing state are captured before the 150 ms delay so the
                    // replay resumes where the listener was, with the same paused or playing
                    // state.
                    int position = PlayerManager.this.getCurrentPosition();
                    boolean playing = PlayerManager.this.isPlaying();
                    if (DebugLog.isDebug) {
                        DebugLog.log("refreshPlayQueue",
                                "support isPlayListenPartMode pos:" + position + "\uff0cisPlaying:" + PlayerManager.this.isPlaying());
                    }
                    PlayerManager.this.delayMs(150);
                    PlayerManager.this.playWrapper(wrapper, playing, position);
                }
            }

            @Override
            public void onQueueChanged() {
                PlayerManager.this.notifyChange("com.zaltatro.android.music.queuechanged");
            }
        };
        ListenFeeChecker.check(hashValue, extraInfo, (KGMusicWrapper) getCurrentItem(), isPlayListenPartMode(), getQueueList(), callback);
    }

    public void setFeesManager(FeesManager2 manager) {
        feesManager = manager;
    }

    public void clearFeesManager() {
        feesManager = null;
    }

    public void setForceCallback(TaskScheduler forceCallback) {
        this.forceCallback = forceCallback;
        if (DebugLog.isDebug) {
            DebugLog.log("dev-log", "addForceCallBack \u8d4b\u503c\u4e86");
        }
    }

    public void clearForceCallback() {
        forceCallback = null;
    }

    public void notifyForceCallback(int code, List<KeyValue> list) {
        // The field is copied to a local so a concurrent clearForceCallback cannot null it between
        // the check and the call.
        TaskScheduler callback = this.forceCallback;
        if (callback != null) {
            try {
                // A RemoteException is printed and swallowed, so the callback is dropped for that
                // code without retrying.
                callback.onForce(code, list);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        } else if (DebugLog.isDebug) {
            DebugLog.d("dev-log", "iForceCallback == null");
        }
    }

    public void replayPlaying(long position) {
        KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
        // The listen check state of the item is reset before replaying, and playback always
        // restarts in the playing state.
        ListenFeeChecker.reset(wrapper);
        playWrapper(wrapper, true, position);
    }

    /**
     * Invalid fee data is never passed to the fees manager. A null manager or any thrown exception
     * silently skips the insert.
     */
    private void insertFeeData(KGMusicWrapper wrapper) {
        try {
            FeeData data = new FeeData(wrapper);
            if (FeeDataChecker.isInvalid(data)) {
                if (DebugLog.isDebug) {
                    DebugLog.log("FeeStatus_insertData-player-\u65e0\u6548\u6570\u636e",
                            FeeDataPrinter.describe(data));
                }
                return;
            }
            if (feesManager != null) {
                feesManager.insertData(wrapper);
            }
        } catch (Exception ex) {}
    }

    public void refreshFees(KGMusicWrapper[] wrappers) {
        if (wrappers != null && wrappers.length != 0) {
            try {
                // The checker gets a copy of the queue list, not the live list. The queue-changed
                // notice is sent only if the refresh does not throw; null or empty input does
                // nothing.
                ListenFeeChecker.refresh(wrappers, new ArrayList(getQueueList()));
                notifyChange("com.zaltatro.android.music.queuechanged");
            } catch (Exception ex) {}
        }
    }

    /**
     * The seek event is recorded before the mode branches, so it is logged for DLNA and channel
     * playback too, but only while prepared and playing.
     */
    @Override
    public void seekTo(int position) {
        if (isPrepared() && isPlaying()) {
            recordPlayEvent(2);
        }
        // DLNA and channel seeks return early, so the seeking flag, the session update, the
        // buffering notice and the state tracker are touched only for the local player.
        if (isDlnaMode()) {
            dlnaController.seekTo(position);
            return;
        }
        if (isChannelMode()) {
            channelController.seekTo(position);
            return;
        }
        super.seekTo(position);
        seeking = true;
        sendPlayerSession(getSessionPosition(), 2, false);
        // Seeking past the buffered data stalls playback, so listeners are told about buffering
        // right away.
        if (position > getBufferedPosition()) {
            notifyChange("com.zaltatro.android.play_buffering");
        }
        PlayStateTracker.getInstance().onStateChanged();
    }

    /**
     * Order: DLNA value, then a positive player value (skipped in listen-part mode), then the
     * wrapper's duration, then -1. For example, a DLNA duration of 0 and a wrapper duration of
     * 215432 gives 215000.
     */
    @Override
    public int getDuration() {
        if (isDlnaMode()) {
            int duration = dlnaController.getDuration();
            // fall back to the wrapper's duration, rounded down to whole seconds
            return duration == 0 && currentItem != null ? (int) ((KGMusicWrapper) currentItem).getDuration() / 1000 * 1000 : duration;
        }
        if (!isPlayListenPartMode() && isPlayerReady()) {
            int duration = super.getDuration();
            if (duration > 0) {
                // Only positive player durations are remembered, so a failed read never overwrites
                // the last good value.
                lastDuration = duration;
                return duration;
            }
        }
        KGMusicWrapper wrapper = (KGMusicWrapper) currentItem;
        if (wrapper != null && wrapper.getDuration() > 0L) {
            return (int) wrapper.getDuration();
        }
        return -1;
    }

    public long getPlayedTime() {
        PlayTimeRecorder recorder = this.playTimeRecorder;
        if (recorder != null) {
            return recorder.getPlayTime();
        }
        return 0L;
    }

    /**
     * With preferWrapperDuration set, a positive wrapper duration wins. Otherwise the player's
     * value is used only for online play with a ready player; everything else falls back to the
     * wrapper, or -1 when nothing is queued.
     */
    public long getPlayingDuration() {
        KGMusicWrapper wrapper = (KGMusicWrapper) getCurrentItem();
        int duration;
        if (preferWrapperDuration && wrapper != null) {
            long wrapperDuration = wrapper.getDuration();
            if (wrapperDuration > 0L) {
                return wrapperDuration;
            }
            if (isOnlinePlay() && isPlayerReady()) {
                duration = super.getDuration();
                return duration;
            }
        }
        if (!isOnlinePlay() || !isPlayerReady()) {
            if (wrapper != null) {
                return wrapper.getDuration();
            }
            return -1L;
        }
        duration = super.getDuration();
        return duration;
    }

    /**
     * A non-zero pendingPosition overrides the player. The result is -1 while not prepared, and
     * lastPosition keeps only positive readings.
     */
    @Override
    public int getCurrentPosition() {
        if (isDlnaMode()) {
            return dlnaController.getCurrentPosition();
        }
        if (isChannelMode()) {
            return channelController.getCurrentPosition();
        }
        int pending = this.pendingPosition;
        if (pending != 0) {
            return pending;
        }
        int position = super.getCurrentPosition();
        if (!prepared) {
            position = -1;
        }
        if (position > 0) {
            lastPosition = position;
        }
        // Half-play detection runs only as a side effect of position reads, so it fires only if
        // positions are polled while inside the window.
        checkHalfPlayed(position);
        return position;
    }

    // reports once when playback passes the middle of the song (within one second)
    private void checkHalfPlayed(int position) {
        if (!halfPlayReported) {
            int duration = getDuration();
            if (duration <= 0) {
                return;
            }
            long half = duration / 2;
            long current = position;
            // For example, a duration of 240000 gives half = 120000, so positions 119001 to 120999
            // trigger the single report.
            if (current > half - 1000L && current < half + 1000L) {
                halfPlayReported = true;
                PerfMonitor.getInstance().markHalfPlayed();
            }
        }
    }
}

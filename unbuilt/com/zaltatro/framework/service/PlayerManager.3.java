package com.zaltatro.framework.service;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import com.zaltatro.android.app.player.PlayerSessionHolder;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.mymusic.MyMusicHelper;
import com.zaltatro.android.mymusic.personalfm.DailyBillsPreference;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.player.base.AbstractPlayer;
import com.zaltatro.common.preferences.provider.PreferenceBundle;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.service.channel.PlayChannelHelper;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.AudioEffectUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.comment.PlayModeSetting;
import com.zaltatro.framework.setting.prefs.QueuePrefs;
import com.zaltatro.framework.specialradio.playback.SpecialRadioPlayerManager;
import com.zaltatro.framework.specialradio.util.RadioPlayerUtils;
import com.zaltatro.framework.statistics.utils.PlaySongStatistics;
import com.zaltatro.framework.statistics.utils.PlayTimeStatistics;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.locks.Lock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerManager extends AbstractPlayer {

    private static final String TAG = "KGPlayerManager";

    public final int bufferLimit;
    public final int bufferSize;

    private boolean autoPlay4;

    private long bufferStartTime;

    private int bufferCount3;

    public int pendingSeekPos;

    public byte[] cacheBuffer;

    private int playType;

    private Lock stateLock;

    private boolean isNetPlay = false;

    private final NonRepeatRandom randomIndex = new NonRepeatRandom();

    private boolean pendingAutoPlay;

    private boolean cacheFlagU;

    private boolean cacheFlagV;

    private boolean cacheFlagW;

    private boolean cacheFlagX;

    private boolean cacheFlagY;

    private ArrayList<KGMusicWrapper> pendingWrappers;

    private ArrayList<KGMusicWrapper> pendingWrappers2;

    private ArrayList<KGMusicWrapper> historyList;

    private long lastPlayWrapperId = -1L;
    public long lastPosition = -1L;

    private ArrayList<KGMusicWrapper> nextList;

    private int pendingSeekDelay;

    private String currentUrl;

    public boolean isCancelled;

    private String currentUrl2;

    private volatile int audioEffectMode;

    private int lastState;

    private long lastPlayTime2;

    private long lastSeekTime;

    private int lastDuration;

    private int saveIntervalMs;

    private int lastChannelId;

    private volatile boolean echoPending;

    private volatile float echoVolume;

    public int playListIndex;

    public String currentChannelId;

    private PlayStateListener listener;

    private ExecutorService executor2;

    private int bufferPercent = 0;

    public final int bufferSize3;

    public byte[] cachedBytes;

    private boolean buffering;

    public boolean autoPlay2;

    public boolean autoPlayChecked;

    private Context context;

    public PlaybackHandler handler;
    private int errorCount;

    // Reports the outcome of one load; once a failure is marked, a later success is not reported
    private static class LoadInfoHelper {
        private volatile LoadInfo reporter;
        private volatile boolean reportFailed;

        /**
         * Starting a new report clears any earlier failure mark.
         */
        public void startReport(int i) {
            this.reporter = LoadReporter.newBuilder().setType(i).setFunctionId(964257877).setTimeout(2147483647L).build();
            this.reportFailed = false;
        }

        /**
         * Once markFailed has been called, success is not reported until startReport runs again.
         */
        public void reportSuccess() {
            if (this.reportFailed) {
                if (DebugLog.DEBUG) {
                    DebugLog.verbose("LoadInfoHelper", "reportSucc-HasReportFail");
                }
                return;
            }
            LoadInfo reporter = this.reporter;
            if (reporter != null) {
                reporter.succeed();
            }
            if (DebugLog.DEBUG) {
                DebugLog.verbose("LoadInfoHelper", "reportSucc");
            }
        }

        /**
         * Reporting a failure does not set the mark itself. markFailed must be called to suppress
         * a later success.
         */
        public void reportFailure() {
            LoadInfo reporter = this.reporter;
            if (reporter != null) {
                reporter.fail();
            }
            if (DebugLog.DEBUG) {
                DebugLog.verbose("LoadInfoHelper", "reportFail");
            }
        }

        public void markFailed() {
            this.reportFailed = true;
        }
    }

    // Saves the queue at most once per save interval
    public void saveQueueNotFrequent() {
        // This only runs while the player is prepared. lastSeekTime holds the time of the last
        // save here.
        boolean kgPlayerIsPrepared = kgPlayerIsPrepared();
        if (kgPlayerIsPrepared) {
            long curtime = SystemClock.elapsedRealtime();
            long interval = curtime - this.lastSeekTime;
            // Example: with saveIntervalMs at 3000, a call 2000 ms after the last save is skipped.
            // The timestamp is taken when the save is queued, not when it finishes.
            if (interval > this.saveIntervalMs) {
                saveQueueInThread2();
                this.lastSeekTime = SystemClock.elapsedRealtime();
            }
            if (DebugLog.DEBUG) {
                DebugLog.debug(TAG, "saveQueueNotFrequent: kgplayerIsPrepared: " + kgPlayerIsPrepared + ", curtime: " + curtime + ", lastSaveQueueNFTime: " + this.lastSeekTime + ", interval: " + interval + (interval > ((long) this.saveIntervalMs) ? ", interval>3s, do saveQueueInThread()" : ""));
            }
        }
    }

    /**
     * Runs on executor2 with queueChanged false, so only the play state and seek position are
     * written, not the track list.
     */
    private void saveQueueInThread2() {
        this.executor2.execute(new Runnable() {
            @Override
            public void run() {
                PlayerManager.this.saveQueue(false);
            }
        });
    }

    public void reportCurrentMusic() {
        PlayTimeStatistics.report((KGMusicWrapper) currentMusic, getPosition());
        PlaySongStatistics.report((KGMusicWrapper) currentMusic);
    }

    /**
     * With queueChanged false, only the play mode, flags, seek position and source are written.
     * The track list, card id and current index are left as stored.
     */
    public void saveQueue(boolean queueChanged) {
        saveQueueInternal(queueChanged, 0L);
    }

    public void saveQueueInternal(boolean queueChanged, long flag) {
        if (DebugLog.DEBUG) {
            DebugLog.i(TAG, "savequeue");
        }
        PlayModeSetting.getInstance().remove("queue");
        if (DebugLog.DEBUG) {
            DebugLog.i(TAG, "savequeue remove Music_v7 queue");
        }
        if (PlaybackServiceUtil.isRunnerRunning()) {
            PlayerSessionHolder.getInstance().savePlayerState(this);
        }
        PlayModeSetting.getInstance().setUserKey(UserPrefs.getUserKey());
        PreferenceBundle bundle = new PreferenceBundle();
        int playModeValue = PlayModeSetting.getInstance().getPlayMode();
        // A position is read only from a prepared decode player. Any other state stores 0, so a
        // restore starts the track from the beginning.
        if (!(useDecodePlayer() && kgPlayerIsPrepared())) {
            if (DebugLog.DEBUG) {
                DebugLog.i(TAG, "seekPos: 0");
            }
            bundle.put("seekpos", 0L);
        } else {
            int seekPos = getPosition();
            if (DebugLog.DEBUG) {
                DebugLog.i(TAG, "seekPos: " + seekPos);
            }
            // When the first condition holds, a zero position is not written for a nonzero flag.
            // The previously stored seekpos is then kept.
            if (!com.huawei.a.a_2.b() || flag == 0 || seekPos != 0) {
                bundle.put("seekpos", (long) seekPos);
            }
        }
        if (queueChanged) {
            if (DebugLog.DEBUG) {
                DebugLog.i(TAG, "savequeue=====true");
            }
            JSONArray jsonArray = new JSONArray();
            List<KGMusicWrapper> wrapperList = queue.getList();
            int size = getQueueSize();
            if (DebugLog.DEBUG) {
                DebugLog.i(TAG, "saveQueue-->t2 start");
            }
            long t2 = System.currentTimeMillis();
            int i = 0;
            while (i < size) {
                try {
                    if (i < wrapperList.size()) {
                        KGMusicWrapper music = wrapperList.get(i);
                        if (music != null) {
                            jsonArray.put(music.toJson());
                        }
                    }
                    i++;
                } catch (IndexOutOfBoundsException e) {
                    break;
                }
            }
            long t3 = System.currentTimeMillis();
            if (DebugLog.DEBUG) {
                DebugLog.i(TAG, "saveQueue-->t2 end: total:" + (t3 - t2));
            }
            QueuePrefs.getInstance().setQueue(jsonArray.toString());
            if (DebugLog.DEBUG) {
                DebugLog.i(TAG, "saveQueue-->t2 end setQueue over");
            }
            bundle.put("cardid", this.lastState);
            if (this.playType == 1) {
                PlayChannelHelper.saveChannel(PlaybackServiceUtil.getCurrentPlayChannel());
                PlayChannelHelper.saveChannelIndex(PlaybackServiceUtil.getCurrentChannelIndex());
            }
            int position = queue.getCurrentPosition();
            // The stored index is capped at the last entry so a restore never points past the
            // list.
            if (queue.size() > 0 && position >= queue.size()) {
                position = queue.size() - 1;
            }
            bundle.put("curpos", position);
            // When not in special radio mode, stale special radio state is cleared so a restore
            // does not pick it up.
            if (PlaybackServiceUtil.isSpecialRadioMode()) {
                SpecialRadioPlayerManager.getInstance().saveState();
            } else {
                PlayModeSetting.getInstance().clearSpecialRadioFlag();
                QueuePrefs.getInstance().clearSpecialRadioQueue();
            }
        }
        boolean netPlay = this.isNetPlay;
        int curType = this.playType;
        bundle.put("playmode", playModeValue);
        bundle.put("isnetplay", netPlay);
        bundle.put("musictype", curType);
        if (getCurrentPlayable() != null) {
            bundle.put("source", ((KGMusicWrapper) getCurrentPlayable()).getSource());
        }
        PlayModeSetting.getInstance().apply(bundle);
        if (DebugLog.DEBUG) {
            DebugLog.i(TAG, "saveQueue-->over");
        }
    }

    public void setNotifyEnabled(boolean b) {
        this.cacheFlagY = b;
    }

    public boolean isAutoPlayPending() {
        return this.autoPlay4;
    }

    public void clearAutoPlayPending() {
        this.autoPlay4 = false;
    }

    public void markQueueReloadPending() {
        this.cacheFlagU = true;
    }

    public void reloadQueue() {
        this.stateLock.lock();
        try {
            if (DebugLog.DEBUG) {
                DebugLog.i(TAG, "reloadQueue start");
            }
            boolean preparePlayState = true;
            boolean startPlayback = false;
            long seekPosition = 0L;
            KGMusicWrapper wrapper = null;
            // cacheFlagW stays true for the length of a reload and is cleared only on the path
            // that reaches the end.
            this.cacheFlagW = true;
            long t1 = System.currentTimeMillis();
            if (DebugLog.DEBUG) {
                DebugLog.i(TAG, "reloadQueue t1 = " + t1);
            }
            // The lock order here is stateLock first, then the queue monitor. playWrappersInternal
            // takes the cacheBuffer monitor before stateLock.
            synchronized (this.queue) {
                // A restore happens only after markQueueReloadPending has set cacheFlagU. Once it
                // completes, the flag is cleared so it does not run twice.
                if (this.cacheFlagU) {
                    this.isNetPlay = PlayModeSetting.getInstance().getNetPlay(this.isNetPlay);
                    setPlayType(PlayModeSetting.getInstance().getMusicType(0));
                    boolean isGuessYouLike = false;
                    if (this.playType == 1) {
                        Channel channel = PlayChannelHelper.getSavedChannel();
                        if (channel != null && (channel.getChannelType() == 9
                                || channel.getChannelName() != null && channel.getChannelName().equals("\u731c\u4f60\u559c\u6b22"))) {
                            // These checks can switch the personal FM mode and return before the
                            // queue is restored.
                            if (AudioEffectPreferences.getInstance().getPersonalFmMode() == 1282) {
                                MyMusicHelper.resetGuessYouLike();
                                PlaybackServiceUtil.setChannelWrappers((KGMusicWrapper[]) null);
                                setPlayType(0);
                                return;
                            }
                            if (DailyBillsPreference.getInstance().isFirstStart915()) {
                                DailyBillsPreference.getInstance().setFirstStart915(false);
                                AudioEffectPreferences.getInstance().setPersonalFmMode(1282);
                                return;
                            }
                            if (DailyBillsPreference.getInstance().isFirstStart920()
                                    && AudioEffectPreferences.getInstance().getPersonalFmMode() == 1284) {
                                DailyBillsPreference.getInstance().setFirstStart920(false);
                                AudioEffectPreferences.getInstance().setPersonalFmMode(1282);
                                return;
                            }
                            if (DebugLog.DEBUG) {
                                DebugLog.i(TAG, "initGuessYouLikeStateOnRecoveryQueue");
                            }
                            isGuessYouLike = true;
                        }
                        this.listener.onChannelRestored(channel);
                        PlayChannelHelper.saveChannelIndex(channel.getChannelIndex());
                        setSessionIndex(channel.getChannelIndex());
                        PlaybackServiceUtil.setChannelWrappers(PlayChannelHelper.getSavedWrappers());
                    }
                    SpecialRadioPlayerManager.getInstance().loadLocalSpecialRadio();
                    this.audioEffectMode = AudioEffectUtils.getEffectMode();
                    int cardId = this.lastState;
                    String cached = null;
                    if (PlayModeSetting.getInstance().contains("cardid")) {
                        // The default ~lastState can never equal lastState, so a stored card id
                        // that cannot be read counts as a mismatch and the saved queue is skipped.
                        cardId = PlayModeSetting.getInstance().getCardId(~this.lastState);
                    }
                    // The saved queue is restored only when it was written under the same card id
                    // as the current one. Otherwise the current queue is left as it is.
                    if (cardId == this.lastState) {
                        cached = QueuePrefs.getInstance().getQueue();
                        if (DebugLog.DEBUG) {
                            DebugLog.i(TAG, "reloadQueue MusicQueuePrefs getQueue");
                        }
                        // Fall back to the older preferences store
                        if (StringUtils.isEmpty(cached)) {
                            cached = PlayModeSetting.getInstance().getQueue();
                            if (DebugLog.DEBUG) {
                                DebugLog.i(TAG, "reloadQueue MusicPrefs getQueue");
                            }
                        }
                    }
                    int len = 0;
                    if (cached != null) {
                        len = cached.length();
                    }
                    // A saved string of two characters or fewer holds no entries. For example,
                    // "[]" has length 2. In that case the current queue is not cleared.
                    if (len > 2) {
                        this.queue.clear();
                        try {
                            JSONArray array = new JSONArray(cached);
                            int size = array.length();
                            long t2 = System.currentTimeMillis();
                            if (DebugLog.DEBUG) {
                                DebugLog.i(TAG, "reloadQueue initForJSONObject start, t2 = " + t2);
                            }
                            for (int i = 0; i < size; i++) {
                                JSONObject jsonObject = (JSONObject) array.get(i);
                                try {
                                    KGMusicWrapper kgMusicWrapper = new KGMusicWrapper(jsonObject);
                                    if (kgMusicWrapper.isLocal()) {
                                        // Local entries are kept only if the file is still there or the flag is set
                                        if (new LocalFile(kgMusicWrapper.getFilePath()).exists() || kgMusicWrapper.getCacheType() != 0) {
                                            this.queue.add(kgMusicWrapper);
                                            if (DebugLog.DEBUG) {
                                                DebugLog.debug("zlx_pm", "");
                                            }
                                        }
                                    } else {
                                        this.queue.add(kgMusicWrapper);
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                            long t5 = System.currentTimeMillis();
                            if (DebugLog.DEBUG) {
                                DebugLog.i(TAG, "reloadQueue initForJSONObject end:" + (t5 - t2));
                            }
                        } catch (JSONException e) {
                            DebugLog.e(e);
                        }
                        if (queue.size() <= 0) {
                            return;
                        }
                        int savePostion = PlayModeSetting.getInstance().getCurPos();
                        // The saved index is clamped into range. For example, a saved 7 with 5
                        // entries becomes 4, and -3 becomes 0.
                        if (savePostion < 0) {
                            savePostion = 0;
                        } else if (savePostion >= getQueueSize()) {
                            savePostion = getQueueSize() - 1;
                        }
                        if (isGuessYouLike) {
                            String guessRId = "";
                            KGMusicWrapper music = queue.get(savePostion);
                            if (music != null) {
                                guessRId = music.getHashValue();
                            }
                            MyMusicHelper.GuessYouLikeRecorder.getInstance().setCurrentHash(guessRId);
                        }
                        boolean movedToNext = false;
                        // Skipping ahead can push the index past the end. The range check below
                        // then clears the whole queue instead of selecting a track.
                        if (MyMusicHelper.needPlayNext()) {
                            savePostion++;
                            KGMusicWrapper music = queue.get(savePostion);
                            if (music != null) {
                                KGMusicDao.insertMusic(music.getKGMusic());
                                MyMusicHelper.recordPlay(music.getHashValue(), 0L, AudioEffectPreferences.getInstance().getPersonalFmMode(), music.getAlbumAudioId(), music.getSource(), music.getDuration());
                            }
                            movedToNext = true;
                        }
                        RadioPlayerUtils.updateRadioQueue(getQueueList());
                        if (savePostion < 0 || savePostion >= getQueueSize()) {
                            queue.clear();
                            return;
                        }
                        this.queue.setCurrentPosition(savePostion);
                        this.cacheFlagV = true;
                        wrapper = (KGMusicWrapper) getCurrentPlayable();
                        if (wrapper != null) {
                            if (!FileUtils2.fileExists(wrapper.getFilePath()) && DebugLog.DEBUG) {
                                DebugLog.i(TAG, "reloadQueue writePlayErrorLog reloadQueueAndNoExit = " + wrapper.getFilePath());
                            }
                            setStatus(2);
                            // Only listener state 0 resumes playback. Any other state announces
                            // the queue change and leaves the player unprepared.
                            if (this.listener.getState() == 0) {
                                // After moving to the next track, playback starts at 0 rather than
                                // at the saved seek position of the previous track.
                                if (!movedToNext) {
                                    seekPosition = PlayModeSetting.getInstance().getSeekPos();
                                }
                                DebugLog.debug(TAG, "reloadQueue: isPlayChannelMusic() = " + (getPlayType() == 1) + ", isKuqunPlaying() = " + isKuqunPlaying2());
                                if (getPlayType() == 1 || isKuqunPlaying2() || isRadioPlaying()) {
                                    saveAndSetPlayMode();
                                }
                                // No automatic start happens while kuqun is playing. The state is
                                // still prepared and the message is still shown.
                                startPlayback = !isKuqunPlaying2();
                            } else {
                                showTipMessage("com.zaltatro.android.music.queuechanged");
                                preparePlayState = false;
                            }
                        } else {
                            ExceptionReporter.getInstance().report(11600063, 101);
                            preparePlayState = false;
                        }
                    } else {
                        preparePlayState = false;
                    }
                    this.cacheFlagU = false;
                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.music.reload_queue_finish"));
                } else {
                    preparePlayState = false;
                }
            }
            // doPlay runs after the queue monitor is released but while stateLock is still held.
            if (preparePlayState) {
                if (startPlayback) {
                    doPlay(wrapper, false, seekPosition, true);
                }
                showMessageRes(2);
            }
            if (DebugLog.DEBUG) {
                DebugLog.i(TAG, "reloadQueue end ,totaltime = " + (System.currentTimeMillis() - t1));
            }
            this.cacheFlagW = false;
        } finally {
            this.stateLock.unlock();
        }
    }

    private void reloadSongWhenReady() {
        this.cacheFlagV = false;
        // The reload is skipped when the decode player is in use, is not yet prepared, and
        // cacheFlagX is not set.
        if (useDecodePlayer() && !kgPlayerIsPrepared() && !this.cacheFlagX) {
            return;
        }
        reloadSong();
    }

    private void reloadSong() {
        int currentPosition = getPosition();
        int x = getDuration();
        if (DebugLog.isEnabled()) {
            DebugLog.i(TAG, "reloadSong, currently at position " + currentPosition + "/" + x + " (requested " + this.pendingSeekPos + ")");
        }
        // The requested seek is consumed here, so a later reload does not reuse it.
        this.pendingSeekPos = 0;
        startIntent(new Intent("com.zaltatro.android.reload_queue").putExtra("seek_position", getPosition()).putExtra("duration", getDuration()));
        if (DisplayUtils.shouldAutoPlay(this.context)) {
            if (DebugLog.DEBUG) {
                DebugLog.i(TAG, "reloadSong: AutoPlay");
            }
            play();
            // Records that playback was started automatically. isAutoPlayPending reports it until
            // clearAutoPlayPending is called.
            this.autoPlay4 = true;
        }
    }

    /**
     * Only the first entry with a matching song id is renamed.
     */
    public void setWrapperTitle(long songId, String str) {
        for (int i = 0; i < getQueueSize(); i++) {
            if (((KGMusicWrapper) this.queue.getList().get(i)).getSongId() == songId) {
                ((KGMusicWrapper) this.queue.getList().get(i)).setTitle(str);
                return;
            }
        }
    }

    /**
     * Chunks build up until b is true. They are then passed on in one call and the buffer is
     * reset. musics must not be null, because Arrays.asList throws on a null array.
     */
    public void appendWrappers(KGMusicWrapper[] musics, boolean b, boolean nextIsBuffered) {
        if (this.pendingWrappers == null) {
            this.pendingWrappers = new ArrayList<>(0);
        }
        this.pendingWrappers.addAll(Arrays.asList(musics));
        if (b) {
            KGMusicWrapper[] musics2 = new KGMusicWrapper[this.pendingWrappers.size()];
            addToQueueAndNotify(this.pendingWrappers.toArray(musics2), nextIsBuffered);
            this.pendingWrappers = null;
        }
    }

    /**
     * Uses the same batching as appendWrappers, with its own buffer. The gathered list is inserted
     * at initialPosition.
     */
    public void appendWrappersAt(KGMusicWrapper[] musics, boolean b, int initialPosition, boolean autoStart) {
        if (this.pendingWrappers2 == null) {
            this.pendingWrappers2 = new ArrayList<>(0);
        }
        this.pendingWrappers2.addAll(Arrays.asList(musics));
        if (b) {
            KGMusicWrapper[] musics2 = new KGMusicWrapper[this.pendingWrappers2.size()];
            insertToQueue(initialPosition, this.pendingWrappers2.toArray(musics2), autoStart);
            this.pendingWrappers2 = null;
        }
    }

    /**
     * Uses the same batching, with historyList as the buffer. The gathered list is queued to play
     * next.
     */
    public void appendWrappersBatch(KGMusicWrapper[] musics, boolean b, boolean startPlayback) {
        if (this.historyList == null) {
            this.historyList = new ArrayList<>(0);
        }
        this.historyList.addAll(Arrays.asList(musics));
        if (b) {
            KGMusicWrapper[] musics2 = new KGMusicWrapper[this.historyList.size()];
            playWrappersNext(this.historyList.toArray(musics2), startPlayback);
            this.historyList = null;
        }
    }

    /**
     * Uses the same batching, with nextList as the buffer. The gathered list replaces the queue
     * through playWrappers.
     */
    public void appendWrappersWithFlags(KGMusicWrapper[] musics, boolean b, int initialPosition, boolean shuffle, boolean startPlayback) {
        if (this.nextList == null) {
            this.nextList = new ArrayList<>(0);
        }
        this.nextList.addAll(Arrays.asList(musics));
        if (b) {
            KGMusicWrapper[] musics2 = new KGMusicWrapper[this.nextList.size()];
            playWrappers(this.nextList.toArray(musics2), initialPosition, shuffle, startPlayback);
            this.nextList = null;
        }
    }

    /**
     * The third argument is passed on as autoStart, which setList receives. The fourth argument is
     * passed on as startImmediately.
     */
    public String playWrappers(KGMusicWrapper[] musics, int startPosition, boolean startPlayback, boolean startPlayback2) {
        return playWrappersFrom(musics, startPosition, startPlayback, startPlayback2);
    }

    public String getRequestUuid() {
        return this.currentUrl;
    }

    public String playWrappersFrom(KGMusicWrapper[] musics, int initialPosition, boolean autoStart, boolean startImmediately) {
        return playWrappersInternal(musics, initialPosition, autoStart, null, startImmediately);
    }

    private String playWrappersInternal(KGMusicWrapper[] musics, int initialPosition, boolean autoStart, String uuid, boolean startImmediately) {
        if (this.downloadLayout != null) {
            this.downloadLayout.reset();
        }
        boolean listChanged;
        // The cacheBuffer monitor serialises queue replacement, so cacheBuffer must be non-null
        // before this runs.
        synchronized (this.cacheBuffer) {
            if (isRadioLoading()) {
                stopRadioMode();
            }
            // A null or empty array leaves the queue untouched and returns the previous request
            // id.
            if (musics == null || musics.length <= 0) {
                ExceptionReporter.getInstance().report(11568888, 2);
                return this.currentUrl;
            }
            // Syncs the kuqun flag with stats key 10074 before the new list is set. Otherwise, an
            // active kuqun live session is released.
            if (isKuqunPlaying2()) {
                if (!CommonStats.getInstance().getBoolean(10074, false)) {
                    setKuqunPlaying(false);
                }
            } else if (CommonStats.getInstance().getBoolean(10074, false)) {
                setKuqunPlaying(true);
            } else if (PlaybackServiceUtil.getKuqunLiveStatus() || PlaybackServiceUtil.isKuqunPlayingLiveShow()) {
                PlaybackServiceUtil.releaseKuqunLive();
            }
            // Per-track state from the old list is reset before the new list replaces it.
            this.currentUrl2 = null;
            this.lastPlayWrapperId = -1L;
            this.stateLock.lock();
            try {
                listChanged = this.queue.setList(Arrays.asList(musics), autoStart);
                // An out-of-range start index is reported and replaced by an index from
                // NonRepeatRandom, not rejected.
                if (initialPosition < 0 || initialPosition >= getQueueSize()) {
                    ExceptionReporter.getInstance().report(11920391);
                    this.queue.setCurrentPosition(this.randomIndex.nextIndex(getQueueSize()));
                } else {
                    this.queue.setCurrentPosition(initialPosition);
                }
            } finally {
                this.stateLock.unlock();
            }
            if (listChanged) {
                showTipMessage("com.zaltatro.android.music.queuechanged");
            }
            this.bufferPercent = 0;
        }
        KGMusicWrapper currentTrack = (KGMusicWrapper) getCurrentPlayable();
        if (currentTrack != null) {
            applyTrackerInfo(currentTrack, false);
            updateState(4);
            playWrapper(currentTrack, startImmediately);
        } else {
            ExceptionReporter.getInstance().report(11600063, 102);
        }
        if (this.isNetPlay) {
            showMessageRes(2);
        } else {
            notifyLocalPlayback();
        }
        // A new request id is issued when the list changed or no id exists yet. A non-empty uuid
        // argument overrides it.
        if (listChanged || StringUtils.isEmpty(this.currentUrl)) {
            this.currentUrl = UUID.randomUUID().toString();
        }
        if (!StringUtils.isEmpty(uuid)) {
            this.currentUrl = uuid;
        }
        return this.currentUrl;
    }

    /**
     * A positive delay is used once, and only while kuqun is playing. A negative delay is reported
     * and playback starts at 0. A positive delay outside kuqun is left in place for a later call.
     */
    private void playWrapperWithDelay(KGMusicWrapper wrapper, boolean autoPlay) {
        if (isKuqunPlaying2() && this.pendingSeekDelay > 0) {
            playWrapperWithOffset(wrapper, autoPlay, (long) this.pendingSeekDelay);
            this.pendingSeekDelay = 0;
            return;
        }
        if (this.pendingSeekDelay < 0) {
            ExceptionReporter.getInstance().report(11624986);
        }
        playWrapperWithOffset(wrapper, autoPlay, 0L);
    }
}

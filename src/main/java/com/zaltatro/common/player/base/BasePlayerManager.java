/*
 * Wraps a lazily created KGPlayer behind one controller that callers use to set a source, prepare,
 * play, pause, seek and query playback, while registering with PlayStateHelper so that control
 * moves to whichever manager acts. Commands go through ensurePlayer, which loads the native
 * library and builds the player on first use; when that fails, most calls do nothing and return a
 * default. Player callbacks arrive through playerListener and playerEventListener, go first to the
 * DataCollector, and are then turned into numeric codes on the PlayStateReporter for registered
 * listeners. A static idle timer and StatisticsRecorder sessions are started or stopped from info,
 * error and completion events. Party mode and an optional fader can redirect play, pause and stop.
 */
package com.zaltatro.common.player.base;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.playcontrol.PlayControlMemberImpl;
import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.common.player.kgplayer.KGPlayerEngine;
import com.zaltatro.common.player.kgplayer.KGPlayerImpl;
import com.zaltatro.common.player.kgplayer.KGPlayerSettings;
import com.zaltatro.common.player.kgplayer.adapter.KGPlayerEngineAdapter;
import com.zaltatro.common.player.kgplayer.adapter.KGPlayerImplAdapter;
import com.zaltatro.common.player.kgplayer.adapter.PlaybackAdapter;
import com.zaltatro.common.player.kugouplayer.AudioTypeInfo;
import com.zaltatro.common.player.kugouplayer.LibraryManager;
import com.zaltatro.common.player.kugouplayer.PlayController;
import com.zaltatro.common.player.kugouplayer.effect.AudioEffect;
import com.zaltatro.common.player.syncplayer.PartyManager;
import com.zaltatro.common.statistics.recorder.StatisticsRecorder;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StatReporter;
import com.zaltatro.framework.service.ipc.core.playback.control.PlayControlMember;
import com.zaltatro.framework.service.ipc.core.playback.control.PlayStateHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.ServiceLog;

import java.util.Map;

/**
 * Base manager whose subclasses change behavior through overridable hooks such as isMainPlayer,
 * createPlayControlMember, initPlayer2, handleInfoData, onDataSourceChange and onReadyToPlay.
 */
public class BasePlayerManager implements PlayerController, PlaybackAskListener {
    private static String TAG = "BasePlayerManager";
    /**
     * One idle timer for every instance, created once by initTimer; volatile so the double-checked
     * creation publishes it to all threads. Info status 5 cancels it, while errors, completion and
     * info statuses 6, 7 and 8 schedule it with 60000.
     */
    private static volatile StatReporter.IdleTimer sIdleTimer;
    /**
     * Receives every raw player message and event before this class handles it.
     */
    private DataCollector dataCollector;
    /**
     * Null until ensurePlayer succeeds, and stays null while the native library fails to load;
     * getters then return fallbacks such as false or 0.
     */
    protected KGPlayer player;
    /**
     * When true, handlePrepared starts playback itself if this manager is the active controller;
     * setAutoPlay forces it false in party mode, and pause and completion clear it.
     */
    private boolean autoPlay = false;
    protected boolean isInitialized = false;
    /**
     * When false, requestControl returns false without acquiring anything; volatile so a change by
     * setIsControlled is seen by every thread that calls requestControl.
     */
    private volatile boolean mIsControlled = true;

    /**
     * Built only by initPlayerAdapter, that is, when initPlayer runs with effect setup;
     * ensurePlayer passes false, so the adapter stays null unless a subclass initializes with
     * true.
     */
    protected PlaybackAdapter playbackAdapter;
    protected float mPartyVolume = 1.0f;
    /**
     * Play, pause and stop go to PartyManager instead of the player only when this flag and
     * PartyManager's own party state are both true.
     */
    protected boolean mIsPartyMode = false;
    public static volatile int partyEhc = 0;

    /**
     * Field initializers such as the listeners and playSpeed have already run, but an override of
     * createPlayControlMember called here runs before subclass fields are initialized. The member
     * is registered before the timer and reporter exist.
     */
    public BasePlayerManager() {
        playControlMember = getPlayControlMember();
        PlayStateHelper.register(playControlMember);
        initTimer();
        playStateReporter = new PlayStateReporter();
        dataCollector = new DataCollector(this);
        ServiceLog.i(TAG, "new " + getClass() + " - " + hashCode());
    }

    /**
     * Double-checked locking on the class lock, so concurrent constructors still create only one
     * shared timer, named after this class.
     */
    private void initTimer() {
        if (sIdleTimer == null) {
            synchronized (BasePlayerManager.class) {
                if (sIdleTimer == null) {
                    sIdleTimer = StatReporter.getInstance().createIdleTimer(BasePlayerManager.class.getName());
                }
            }
        }
    }

    /**
     * 初始化播放器
     *
     * @param isNeedInitEffect 是否需要初始化音效适配
     */
    protected void initPlayer(boolean isNeedInitEffect) {
        // Both this method and initPlayer2 are overridable; ensurePlayer always enters here, so
        // overriding either one changes how the player is built.
        initPlayer2(isNeedInitEffect);
    }

    // Subclasses (PlayerManager, AdPlayerManager, CommonPlayerManager ...) extend this form.
    protected void initPlayer2(boolean isNeedInitEffect) {
        if (DebugLog.enabled) {
            DebugLog.d(TAG, "initPlayer() isNeedInitEffect = " + isNeedInitEffect);
        }

        // The player is created only once, and only if the native library loads; a failed load
        // leaves player null so the next ensurePlayer call tries again.
        if (player == null) {
            if (LibraryManager.loadLibrary()) {
                player = KGPlayerImpl.create(KGCommonApplication.getContext());
            }
        }

        // The same listener objects are re-attached on every call, even to an existing player, so
        // a later call with effect setup rewires callbacks and only adds the adapter.
        if (player != null) {
            player.setMessageListener(playerListener);
            player.setEventListener(playerEventListener);
            if (isNeedInitEffect) {
                initPlayerAdapter();
            }
        }
    }

    /**
     * 初始化播放器适配器
     */
    protected void initPlayerAdapter() {
        // Extended players are cast to KGPlayerImpl and others to KGPlayerEngine; the player's
        // concrete class must match what isExtendedPlayer reports or the cast throws
        // ClassCastException.
        if (player.isExtendedPlayer()) {
            playbackAdapter = new KGPlayerImplAdapter((KGPlayerImpl) player);
        } else {
            playbackAdapter = new KGPlayerEngineAdapter((KGPlayerEngine) player);
        }
    }

    /** True for the queue's own player (PlayerManager), whose steps the service log records. */
    protected boolean isMainPlayer() {
        // When an override returns true, play, instantPause, start and seekTo also write service
        // log entries.
        return false;
    }

    /**
     * Lazily creates the member under this instance's lock; the constructor calls it first, so the
     * member exists from construction on.
     */
    public PlayControlMember getPlayControlMember() {
        if (playControlMember == null) {
            synchronized (this) {
                if (playControlMember == null) {
                    playControlMember = createPlayControlMember();
                }
            }
        }
        return playControlMember;
    }

    /**
     * Default binds the control member back to this manager.
     */
    protected PlayControlMember createPlayControlMember() {
        return new PlayControlMemberImpl(this);
    }

    /**
     * Declared without an initializer, so the value assigned by the constructor through
     * getPlayControlMember is not overwritten.
     */
    protected PlayControlMember playControlMember;

    /**
     * Fast path returns with no locking once a player exists. Creation runs under the class lock,
     * which all managers share, so initPlayer2's null check and create step cannot interleave
     * between threads. Passing false means no playback adapter is built on this path.
     */
    protected boolean ensurePlayer() {
        if (player != null) {
            return true;
        }
        synchronized (BasePlayerManager.class) {
            initPlayer(false);
        }

        if (player == null) {
            return false;
        }
        return true;
    }

    /**
     * Code 1 is reported only after player.prepare returns; nothing is reported when no player can
     * be created.
     */
    public void prepare() {
        if (DebugLog.enabled) {
            DebugLog.d(TAG, "prepare");
        }
        if (ensurePlayer()) {
            player.prepare();
            if (playStateReporter != null) {
                playStateReporter.reportState(1);
            }
        }
    }

    /**
     * Reports the same code 1 as prepare, right after the asynchronous call is issued; the
     * prepared callback later reports 2 and 8 through handlePrepared.
     */
    public void prepareAsync() {
        if (DebugLog.enabled) {
            DebugLog.d(TAG, "prepareAsync");
        }
        if (ensurePlayer()) {
            player.prepareAsync();
            if (playStateReporter != null) {
                playStateReporter.reportState(1);
            }
        }
    }


    /**
     * Takes control even if the player cannot be created. Unlike start, this calls player.start
     * regardless of current playing state or autoPlay, and reports only code 3.
     */
    public void play() {
        requestControl();
        if (DebugLog.enabled) {
            DebugLog.d(TAG, "play");
        }
        // The service log entry is written only on a transition from not playing.
        if (isMainPlayer()) {
            if (!isPlaying()) {
                ServiceLog.e(TAG, "play");
            }
        }
        if (ensurePlayer()) {
            // A pause through the fader ends without restoring volume (see
            // pauseFadeListener.onFadeEnd), so volume goes back to 1 before resuming.
            if (isFadeActive()) {
                setVolume(1f);
            }

            // In party mode this returns after PartyManager.pauseParty, without starting the
            // player or reporting a state.
            if (mIsPartyMode && PartyManager.getInstance().isPartyMode()) {
                PartyManager.getInstance().pauseParty();
                ServiceLog.w(TAG, "play when party");
                return;
            }


            player.start();
            if (playStateReporter != null) {
                playStateReporter.reportState(3);
            }
        }
    }

    /**
     * keepVolumn false means a pause fades out whenever a fader is active.
     */
    @Override
    public void pause() {
        instantPause(false);
    }

    /**
     * With keepVolumn true, or with no active fade, the player pauses at once; otherwise a fade of
     * type 2 starts with pauseFadeListener and no delay, and the real pause happens in that
     * listener's callbacks.
     */
    public void instantPause(boolean keepVolumn) {
        if (DebugLog.enabled) {
            DebugLog.d(TAG, "pause");
        }
        if (isMainPlayer()) {
            if (isPlaying()) {
                ServiceLog.e(TAG, "instantPause");
            }
        }
        DebugLog.d("onInfo", "onInfo BasePlayerManager#instantPause : " + System.currentTimeMillis());
        if (ensurePlayer()) {
            // Clearing autoPlay makes a later prepared callback call onReadyToPlay instead of
            // starting playback.
            setAutoPlay(false);
            if (keepVolumn || !isFadeActive()) {
                if (mIsPartyMode && PartyManager.getInstance().isPartyMode()) {
                    PartyManager.getInstance().endParty();
                    ServiceLog.w(TAG, "pause when party");
                    return;
                }
                if (player != null) {
                    player.pause();
                }
            } else {
                startFade(2, pauseFadeListener, 0);
            }
        }
        // Code 4 is reported even when no player exists or the pause is still fading; only the
        // party branch returns before this.
        if (playStateReporter != null) {
            playStateReporter.reportState(4);
        }
    }

    /**
     * Stops immediately and does not use the fader. In party mode it returns early without
     * reporting; otherwise code 4 is reported even when no player could be created.
     */
    @Override
    public void stop() {
        if (DebugLog.enabled) {
            DebugLog.d(TAG, "stop");
        }
        if (ensurePlayer()) {
            if (mIsPartyMode && PartyManager.getInstance().isPartyMode()) {
                PartyManager.getInstance().stopPartyPlayback();
                ServiceLog.w(TAG, "stop when party");
                return;
            }
            player.stop();
        }

        if (playStateReporter != null) {
            playStateReporter.reportState(4);
        }
    }

    /**
     * Same steps as stop, except that nothing is reported to PlayStateReporter.
     */
    protected void stopWithoutNotify() {
        if (DebugLog.enabled) {
            DebugLog.d(TAG, "stopWithNoDispatcher");
        }
        if (ensurePlayer()) {
            if (mIsPartyMode && PartyManager.getInstance().isPartyMode()) {
                PartyManager.getInstance().stopPartyPlayback();
                ServiceLog.w(TAG, "stopWithNoDispatcher: stop when party");
                return;
            }

            player.stop();
        }
    }

    @Override
    public void start() {
        requestControl();
        if (DebugLog.enabled) {
            DebugLog.d(TAG, "start");
        }
        if (isMainPlayer()) {
            if (!isPlaying()) {
                ServiceLog.i(TAG, "start");
            }
        }

        // Proceeds only when not already playing and not both seekable and autoPlay. Example:
        // autoPlay true and isSeekable true makes this call do only requestControl and logging;
        // autoPlay false proceeds whenever the player is not playing.
        if (ensurePlayer() && !isPlaying() && !(isSeekable() && isAutoPlay())) {
            if (isFadeActive()) {
                setVolume(1f);
            }

            if (mIsPartyMode && PartyManager.getInstance().isPartyMode()) {
                PartyManager.getInstance().pauseParty();
                ServiceLog.w(TAG, "play when party");
                return;
            }

            if (player != null) {
                player.start();
            }

            if (playStateReporter != null) {
                // Reports code 2 and then 3, whereas play reports only 3.
                playStateReporter.reportState(2);
                playStateReporter.reportState(3);
            }
        }
    }

    /**
     * Resets the player without reporting any state code.
     */
    public void reset() {
        if (DebugLog.enabled) {
            DebugLog.d(TAG, "reset");
        }

        if (ensurePlayer()) {
            player.reset();
        }
    }

    /**
     * If no player exists yet, ensurePlayer first tries to create one. The control registration
     * and controller id are dropped even when no player could be created.
     */
    @Override
    public void release() {
        if (ensurePlayer()) {
            sIdleTimer.release();
            if (player != null) {
                player.release();
            }
        }
        PlayStateHelper.unregister(playControlMember);
        PlayStateHelper.releaseId(getControllerId());
    }

    @Override
    public void seekTo(int msec) {
        if (ensurePlayer()) {
            // Targets at or below 0 become 0 unless getControllerId returns 6; for example, -500
            // becomes 0 for any other id.
            if (getControllerId() != 6
                    && msec <= 0) {
                msec = 0;
            }
            // When the player is not ready the seek is dropped with no seek-complete report.
            if (isPlayerReady()) {
                if (isMainPlayer()) {
                    ServiceLog.i(TAG, "seekTo: " + msec);
                }
                player.seekTo(msec);
            }
        }
    }

    /**
     * Boolean form toggles looping; the int overload below sets a loop count.
     */
    public void setLoop(boolean isLoop) {
        if (ensurePlayer()) {
            player.setLooping(isLoop);
        }
    }

    /**
     * Changing the flag does not alter an autoPlay value already stored; only later setAutoPlay
     * calls are forced to false.
     */
    public void setPartyMode(boolean isPartyMode) {
        mIsPartyMode = isPartyMode;
    }

    public boolean isPartyMode() {
        return mIsPartyMode;
    }

    public void setPartyVolume(float volume) {
        mPartyVolume = volume;
    }

    /**
     * Used by the fade logic and by askPauseVolume and askResumeVolume, with 0 for silence and 1
     * for full volume.
     */
    public void setVolume(float volume) {
        if (ensurePlayer()) {
            player.setVolume(volume);
        }
    }

    public void setVideoSize(int width, int height) {
        if (ensurePlayer()) {
            player.setVideoSize(width, height);
        }
    }

    public void setStereoVolume(float leftVolume, float rightVolume) {
        if (ensurePlayer()) {
            player.setStereoVolume(leftVolume, rightVolume);
        }
    }

    @Override
    public void setVideoMode(Context context, int mode) {
        if (ensurePlayer()) {
            player.setVideoMode(context, mode);
        }
    }

    @Override
    public boolean isPlaying() {
        // Like most getters here, this can trigger player creation through ensurePlayer; it
        // returns false when none can be created.
        boolean result = false;
        if (ensurePlayer()) {
            if (player != null) {
                result = player.isPlaying();
            }
        }
        return result;
    }

    public boolean isLoading() {
        boolean result = false;
        if (ensurePlayer()) {
            result = player.isLoading();
        }
        return result;
    }

    @Override
    public boolean isPlayerReady() {
        boolean result = false;
        if (ensurePlayer()) {
            result = player.isPlayerReady();
        }

        return result;
    }

    public boolean isLooping() {
        boolean result = false;
        if (ensurePlayer()) {
            result = player.isLooping();
        }
        return result;
    }

    /**
     * 获取当前播放进度
     */
    @Override
    public int getCurrentPosition() {
        // Returns 0 until the player reports ready, so a position queried during preparation reads
        // as 0.
        if (ensurePlayer() && player != null && player.isPlayerReady()) {
            return player.getCurrentPosition();
        }

        return 0;
    }

    /**
     * 获取当前缓存进度
     */
    public int getBufferPosition() {
        if (ensurePlayer() && player != null && player.isPlayerReady()) {
            return player.getBufferPosition();
        }

        return 0;
    }

    /**
     * 获取总时长
     */
    @Override
    public int getDuration() {
        // Unlike position and buffer queries, no readiness check is made; the player's own value
        // is returned.
        if (ensurePlayer() && player != null) {
            return player.getDuration();
        }

        return 0;
    }

    public void setLoop(int numLoops) {
        if (ensurePlayer()) {
            player.setLoopCount(numLoops);
        }
    }

    public void setMute(boolean mute) {
        if (ensurePlayer()) {
            player.setMute(mute);
        }
    }

    /**
     * Returns 1 when no player can be created.
     */
    public int getAudioSessionId() {
        if (ensurePlayer()) {
            return player.getAudioSessionId();
        }

        return 1;
    }

    public boolean isMute() {
        boolean result = false;
        if (ensurePlayer()) {
            result = player.isMute();
        }

        return result;
    }

    /**
     * Every play, start and setDataSource call runs this first, so control moves even when the
     * player cannot be created. It returns false only when the manager was taken out of control
     * with setIsControlled(false).
     */
    public boolean requestControl() {
        if (!mIsControlled) {
            return false;
        }
        PlayStateHelper.acquire(playControlMember);
        PlayStateHelper.setActiveId(getControllerId());
        return true;
    }

    /**
     * handlePrepared uses this to decide whether an autoPlay source may start itself.
     */
    public boolean isCurrentController() {
        return PlayStateHelper.getActiveId() == getControllerId();
    }

    /**
     * The default id is the object's hashCode. It is passed to setActiveId and releaseId and
     * compared in isCurrentController and seekTo, so an override must return the same value for
     * the manager's whole life.
     */
    public int getControllerId() {
        return hashCode();
    }

    public void setDataSource(String path) {
        if (DebugLog.enabled) {
            DebugLog.d(TAG, "setDataSource: path = " + path);
        }
        // Control is requested before the player is checked, and onDataSourceChange runs only
        // after the player accepted the source; each overload below follows the same sequence.
        requestControl();
        if (ensurePlayer()) {
            player.setDataSource(path);
            onDataSourceChange();
        }
    }

    /**
     * @param path
     * @param startPos
     * @param length
     * @param audioTypeInfo
     */
    public void setDataSource(String path, long startPos, long length, AudioTypeInfo audioTypeInfo) {
        if (DebugLog.enabled) {
            DebugLog.d(TAG, "setDataSource: path = " + path + ", audioTypeInfo = " + audioTypeInfo);
        }
        requestControl();
        if (ensurePlayer()) {
            player.setDataSource(path, startPos, length, audioTypeInfo);
            onDataSourceChange();
        }
    }

    public void setDataSource(String path, AudioTypeInfo audioTypeInfo) {
        if (DebugLog.enabled) {
            DebugLog.d(TAG, "setDataSource: path = " + path + ", audioTypeInfo = " + audioTypeInfo);
        }
        requestControl();
        if (ensurePlayer()) {
            player.setDataSource(path, audioTypeInfo);
            onDataSourceChange();
        }
    }

    public void setDataSource(String path, long startMs) {
        if (DebugLog.enabled) {
            DebugLog.d(TAG, "setDataSource: path = " + path + ", startMs = " + startMs);
        }
        requestControl();
        if (ensurePlayer()) {
            player.setDataSource(path, startMs);
            onDataSourceChange();
        }
    }

    /**
     * @param path
     * @param startPos
     * @param length
     */
    public void setDataSource(String path, long startPos, long length) {
        // No debug log in this overload or in the KGPlayerSettings overloads; the control and hook
        // sequence is otherwise unchanged.
        requestControl();
        if (ensurePlayer()) {
            player.setDataSource(path, startPos, length);
            onDataSourceChange();
        }
    }

    public void setDataSource(KGPlayerSettings settings) {
        requestControl();
        if (ensurePlayer()) {
            player.setDataSource(settings);
            onDataSourceChange();
        }
    }

    public void setDataSource(KGPlayerSettings settings, long fileSize) {
        requestControl();
        if (ensurePlayer()) {
            player.setDataSource(settings, fileSize);
            onDataSourceChange();
        }
    }

    public void setDataSource(KGPlayerSettings settings, long key, long seekTime, AudioTypeInfo audioTypeInfo) {
        requestControl();
        if (ensurePlayer()) {
            player.setDataSource(settings, key, seekTime, audioTypeInfo);
            onDataSourceChange();
        }
    }

    public void setDataSource(KGPlayerSettings settings, long fileOffset, long fileLength) {
        requestControl();
        if (ensurePlayer()) {
            player.setDataSource(settings, fileOffset, fileLength);
            onDataSourceChange();
        }
    }

    public void setMvFileIdAndBufferThreshold(String fileId, int milliSecond) {
        if (ensurePlayer()) {
            player.setMvFileIdAndBufferThreshold(fileId, milliSecond);
        }
    }

    public void setFileId(String fileId) {
        if (ensurePlayer()) {
            player.setFileId(fileId);
        }
    }

    public void setAnimaleseEffect(PlayController.AnimaleseParam param) {
        if (ensurePlayer()) {
            player.setAnimaleseEffect(param);
        }
    }

    public int getVideoWidth() {
        if (ensurePlayer()) {
            return player.getVideoWidth();
        }

        return 0;
    }

    public int getVideoHeight() {
        if (ensurePlayer()) {
            return player.getVideoHeight();
        }

        return 0;
    }

    public void clearPlayer() {
        if (ensurePlayer() && player != null) {
            player.clearPlayer();
        }
    }

    public void setDisplayRect(int x, int y, int w, int h) {
        if (ensurePlayer()) {
            player.setDisplayRect(x, y, w, h);
        }
    }

    public void setDisplay(Object display) {
        if (ensurePlayer()) {
            player.setDisplay(display);
        }
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        if (ensurePlayer()) {
            player.setSurfaceHolder(surfaceHolder);
        }
    }

    /**
     * Unlike the other setters, this does not go through ensurePlayer; with no player the flag is
     * simply dropped.
     */
    public void setSurfaceInvalid(boolean surfaceInvalid) {
        if (player != null) {
            player.setSurfaceInvalid(surfaceInvalid);
        }
    }

    public void setScreenOn(boolean onOff) {
        if (ensurePlayer()) {
            player.setScreenOn(onOff);
        }
    }

    public void setAudioOnly(boolean onOff) {
        if (ensurePlayer()) {
            player.setAudioOnly(onOff);
        }
    }

    public void setFirstFrameListener(PlayController.OnFirstFrameRenderListener l) {
        // Only a KGPlayerImpl accepts the listener; other players ignore it, and any exception is
        // printed and swallowed.
        try {
            if (ensurePlayer()) {
                if (player instanceof KGPlayerImpl) {
                    ((KGPlayerImpl) player).setFirstFrameListener(l);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isExtendedPlayer() {
        // Does not create a player; returns false until one exists.
        if (player != null) {
            return player.isExtendedPlayer();
        } else {
            return false;
        }
    }

    /**
     * May return null before the player is created or when the native library failed to load.
     */
    public KGPlayer getPlayer() {
        return player;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        DebugLog.i(TAG, "AAABB setAutoPlay:" + autoPlay);
        // Party mode forces false: setAutoPlay(true) while mIsPartyMode is set stores false.
        if (mIsPartyMode) {
            this.autoPlay = false;
        } else {
            this.autoPlay = autoPlay;
        }
    }

    public int getPlayStatus() {
        // Returns 0 when no player can be created, which askStop treats as a status to pause on.
        if (ensurePlayer()) {
            return player.getStatus();
        }
        return 0;
    }

    public boolean isSeekable() {
        boolean isSeekable = false;
        if (ensurePlayer()) {
            isSeekable = player.isSeekable();
        }
        return isSeekable;
    }

    /**
     * 获取缓冲进度
     *
     * @return 缓冲进度
     */
    @Override
    public int getBufferPercent() {
        if (ensurePlayer()) {
            return player.getBufferPercent();
        }
        return 0;
    }


    /**
     * Pair of numerator and denominator, {1, 1} by default, replaced only by setPlaySpeed with
     * update true; getPlaySpeedSetting returns this same array, so changes by a caller affect it.
     */
    public int[] playSpeed = new int[]{1, 1};

    /**
     * 返回{@link PlaybackAdapter}
     */
    public PlaybackAdapter getPlaybackAdapter() {
        // Returns null with no player, and also when the player exists but initPlayerAdapter was
        // never run.
        if (ensurePlayer()) {
            return playbackAdapter;
        }
        return null;
    }

    /**
     * Returns false when no player can be created; otherwise the player's own result.
     */
    public boolean addEffect(AudioEffect effect, int index) {
        if (ensurePlayer()) {
            return player.addEffect(effect, index);
        }
        return false;
    }

    public boolean addEffect(AudioEffect effect) {
        if (ensurePlayer()) {
            return player.addEffect(effect);
        }
        return false;
    }

    public void setAudioMode(int audioMode) {
        if (ensurePlayer()) {
            player.setAudioMode(audioMode);
        }
    }

    public void setBufferMode(int bufferMode) {
        if (ensurePlayer()) {
            player.setBufferMode(bufferMode);
        }
    }

    public void setPlaybackRate(double rate) {
        // Precondition: the player is a KGPlayerImpl, since the cast here is not checked, unlike
        // in setPlaySpeed.
        if (ensurePlayer()) {
            ((KGPlayerImpl) player).setPlaybackRate(rate);
        }
    }

    public double getPlaybackRate() {
        if (ensurePlayer()) {
            return ((KGPlayerImpl) player).getPlaybackRate();
        }

        // Returns 0 when no player can be created.
        return 0;
    }

    public void setCodec(String name) {
        if (ensurePlayer()) {
            ((KGPlayerImpl) player).setCodec(name);
        }
    }

    /**
     * Listeners receive every code this manager reports, from commands and from player callbacks.
     */
    @Override
    public void addPlayStateListener(PlayStateListener listener) {
        if (playStateReporter != null) {
            playStateReporter.addListener(listener);
        }
    }

    public void removePlayStateListener(PlayStateListener listener) {
        if (playStateReporter != null) {
            playStateReporter.removeListener(listener);
        }
    }

    /**
     * Code 9 follows each seek-complete callback, after the DataCollector has seen it.
     */
    protected void notifySeekComplete() {
        if (playStateReporter != null) {
            playStateReporter.reportState(9);
        }
    }

    /**
     * Every info event is first forwarded as code 7 with what and status, plus data when present.
     * Some what values add a report: 0 gives 1, 1 gives 2, and 28 gives 7 again, so listeners see
     * 7 twice. Example: what 2 with status 6 reports 7 with 2 and 6, schedules the idle timer and
     * ends the statistics session in the background.
     */
    protected void handleInfo(int what, int status, String data) {
        if (playStateReporter != null) {
            if (data == null) {
                playStateReporter.reportStateWithArgs(7, what, status);
            } else {
                playStateReporter.reportStateWithData(7, what, status, data);
            }
        }

        if (DebugLog.enabled) {
            DebugLog.i("xhc", "BasePlayerManager what = " + what + " status = " + status);
        }
        switch (what) {
            case 0:
                if (playStateReporter != null) {
                    playStateReporter.reportState(1);
                }
                break;
            case 1:
                if (playStateReporter != null) {
                    playStateReporter.reportState(2);
                }
                break;

            case 2:
            case 5:
                if (status == 5) {
                    sIdleTimer.cancel();
                    // Preference and statistics work runs on BackgroundExecutor, off the calling
                    // thread; nothing happens while PlaybackServiceUtil.isKuqunPlaying returns
                    // true.
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (!PlaybackServiceUtil.isKuqunPlaying()) {
                                UserPrefs.setKey86Enabled(true);
                                StatisticsRecorder.getInstance().startSession();
                                // The session is resumed only when key155 is enabled, after
                                // startSession has run.
                                if (UserPrefs.isKey155Enabled()) {
                                    StatisticsRecorder.getInstance().resumeSession();
                                }
                            }
                        }
                    });

                } else if (status == 6 || status == 8
                        || status == 7) {
                    // Any of statuses 6, 7 or 8 schedules the shared idle timer; other statuses
                    // under what 2 or 5 change nothing beyond the code 7 report.
                    sIdleTimer.schedule(60000L);
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (!PlaybackServiceUtil.isKuqunPlaying()) {
                                if (UserPrefs.isKey155Enabled()) {
                                    StatisticsRecorder.getInstance().pauseSession();
                                }
                            }
                            if (!PlaybackServiceUtil.isKuqunPlaying()) {
                                UserPrefs.setKey86Enabled(false);
                                StatisticsRecorder.getInstance().endSession();
                            }
                        }
                    });

                }
                break;
            case 28:
                if (playStateReporter != null) {
                    playStateReporter.reportState(7);
                }
                break;
        }
    }

    /**
     * Schedules the idle timer and reports code 5 with what and status; statistics sessions are
     * not touched here.
     */
    protected void handleError(int what, int status) {
        sIdleTimer.schedule(60000L);
        if (playStateReporter != null) {
            playStateReporter.reportStateWithArgs(5, what, status);
        }
    }

    /**
     * Clearing autoPlay before code 6 is reported means a listener that sets a new source sees
     * autoPlay false unless it sets it again.
     */
    protected void handleCompletion() {
        sIdleTimer.schedule(60000L);

        setAutoPlay(false);
        if (playStateReporter != null) {
            playStateReporter.reportState(6);
        }
    }

    /**
     * Reports 2 and then 8. With autoPlay and this manager active, start is called; with autoPlay
     * but another active controller, neither start nor onReadyToPlay runs; without autoPlay,
     * onReadyToPlay runs.
     */
    protected void handlePrepared() {
        if (playStateReporter != null) {
            playStateReporter.reportState(2);
            playStateReporter.reportState(8);
        }

        if (isAutoPlay() && isCurrentController()) {
            if (DebugLog.enabled) {
                DebugLog.d(TAG, "autoPlay");
            }
            start();
        } else if (!isAutoPlay()) {
            onReadyToPlay();
        }
    }

    /**
     * Code 10 carries 0 and the percent.
     */
    protected void notifyProgress(int percent) {
        if (playStateReporter != null) {
            playStateReporter.reportStateWithArgs(10, 0, percent);
        }
    }

    /**
     * Code 11 carries width and height.
     */
    protected void notifyVideoSizeChanged(int width, int height) {
        if (playStateReporter != null) {
            playStateReporter.reportStateWithArgs(11, width, height);
        }
    }

    /**
     * Created in the constructor; every use checks for null, so a subclass that sets it to null
     * just stops reporting.
     */
    protected PlayStateReporter playStateReporter;

    /**
     * Raw messages go only to the DataCollector; no state code is reported for them.
     */
    protected KGPlayer.MessageListener playerListener = new KGPlayer.MessageListener() {
        @Override
        public void onMessage(KGPlayer player, Message msg) {
            dataCollector.messageCollector.onMessage(player, msg);
        }
    };

    /**
     * Default ignores binary info payloads; onInfoData does not call handleInfo, so byte payloads
     * never produce code 7 here.
     */
    protected void handleInfoData(int what, int extra, byte[] datas) {
    }

    protected KGPlayer.EventListener playerEventListener = new KGPlayer.EventListener() {

        @Override
        public void onVideoSizeChanged(KGPlayer player, int width, int height) {
            if (DebugLog.enabled) {
                DebugLog.d(TAG, "onVideoSizeChanged:" + width + ";" + height);
            }

            notifyVideoSizeChanged(width, height);
        }

        @Override
        public void onSeekComplete(KGPlayer player) {
            if (DebugLog.enabled) {
                DebugLog.d(TAG, "onSeekComplete");
            }
            dataCollector.stateCollector.onSeekComplete(player);
            notifySeekComplete();
        }

        @Override
        public void onInfo(KGPlayer player, int what, int extra) {

            if (DebugLog.enabled) {
                DebugLog.d(TAG, "onInfo what = " + what + ", extra = " + extra);
            }
            dataCollector.stateCollector.onInfo(player, what, extra);
            handleInfo(what, extra, null);
        }

        @Override
        public void onInfoString(KGPlayer player, int what, int extra, String data) {

            if (DebugLog.enabled) {
                DebugLog.d(TAG, "onInfo what = " + what + ", extra = " + extra + ", data = " + data);
            }

            dataCollector.stateCollector.onInfoString(player, what, extra, data);
            handleInfo(what, extra, data);
        }

        @Override
        public void onInfoData(KGPlayer player, int what, int extra, byte[] datas) {
            if (DebugLog.enabled) {
                DebugLog.d(TAG, "onInfo what = " + what + ", extra = " + extra + ", datasize = " + ((datas != null) ? datas.length : 0));
            }

            dataCollector.stateCollector.onInfoData(player, what, extra, datas);
            handleInfoData(what, extra, datas);
        }

        @Override
        public void onError(KGPlayer player, int what, int extra) {
            if (DebugLog.enabled) {
                DebugLog.d(TAG, "onError what = " + what + ", extra = " + extra);
            }

            dataCollector.stateCollector.onError(player, what, extra);
            handleError(what, extra);
        }

        @Override
        public void onCompletion(KGPlayer player) {
            if (DebugLog.enabled) {
                DebugLog.d(TAG, "onCompletion");
            }

            dataCollector.stateCollector.onCompletion(player);
            if (DebugLog.enabled) {
                DebugLog.d("xhc", "onCompletion");
            }
            // handleCompletion runs first, so listeners see code 6 before the statistics session
            // ends and key86 is cleared; unlike handleInfo, this runs on the callback thread
            // without checking isKuqunPlaying.
            handleCompletion();
            StatisticsRecorder.getInstance().endSession();
            if (UserPrefs.isKey155Enabled()) {
                StatisticsRecorder.getInstance().pauseSession();
            }
            UserPrefs.setKey86Enabled(false);
        }

        @Override
        public void onPrepared(KGPlayer player) {
            if (DebugLog.enabled) {
                DebugLog.d(TAG, "onPrepared");
            }

            dataCollector.stateCollector.onPrepared(player);
            handlePrepared();
        }

        @Override
        public void onProgress(KGPlayer player, int percent) {
            dataCollector.stateCollector.onProgress(player, percent);
            notifyProgress(percent);
        }
    };


    public void setHeaders(Map<String, String> map) {
        if (ensurePlayer()) {
            player.setHeaders(map);
        }
    }

    public void setUnicomProxy(String proxy) {
        if (ensurePlayer()) {
            player.setUnicomProxy(proxy);
        }
    }

    public void setSourceOption(String name, int value) {
        if (ensurePlayer()) {
            player.setSourceOption(name, value);
        }
    }

    public void setStreamType(int streamType) {
        if (ensurePlayer()) {
            player.setStreamType(streamType);
        }
    }

    @Override
    public void askStop() {
        if (DebugLog.enabled) {
            DebugLog.d(TAG, "getPlayStatus() = " + getPlayStatus());
        }

        // Statuses 0 through 5 lead to pause, which fades when a fader is active; any other status
        // leaves playback alone. With no player, getPlayStatus returns 0, so pause runs and
        // reports code 4.
        if (getPlayStatus() == 0 ||
                getPlayStatus() == 1 ||
                getPlayStatus() == 2 ||
                getPlayStatus() == 3 ||
                getPlayStatus() == 4 ||
                getPlayStatus() == 5) {
            pause();
        }
    }

    @Override
    public void askPauseVolume() {
        // Silences the player without changing its play state; askResumeVolume restores 1.
        setVolume(0f);
    }

    @Override
    public void askResumeVolume() {
        setVolume(1f);
    }


    /**
     * Setting flag; the fader object exists only while this is true, and isFadeActive needs both.
     */
    protected boolean fadeInAndOut = false;
    protected PlayerFadeController fader = null;

    /**
     * Creates the fader once; later calls keep the existing one.
     */
    protected void initFader() {
        if (fader == null) {
            fader = new PlayerFadeController(KGCommonApplication.getContext(), this);

            if (DebugLog.enabled) {
                DebugLog.i(TAG, "creatPlayerFadeInAndOut: ");
            }
        }
    }

    protected void releaseFader() {
        if (fader != null) {
            fader.release();
            fader = null;

            if (DebugLog.enabled) {
                DebugLog.i(TAG, "destroyPlayerFadeInAndOut: ");
            }
        }
    }

    /**
     * Synchronized with resetPlayerFadeInAndOut. Turning fading off releases the fader and puts
     * volume back to 1, in case a fade left it lowered.
     */
    protected synchronized void setFadeInAndOut(boolean fadeInAndOut) {
        if (DebugLog.enabled) {
            DebugLog.i(TAG, "setPlayerFadeInAndOut: fadeInAndOut: " + fadeInAndOut);
        }
        this.fadeInAndOut = fadeInAndOut;

        if (fadeInAndOut) {
            initFader();
        } else {//reset volume
            releaseFader();
            setVolume(1f);
        }
    }

    /**
     * 重置淡入/淡出控制并恢复正常音量
     */
    protected synchronized void resetPlayerFadeInAndOut() {
        if (DebugLog.enabled) {
            DebugLog.i(TAG, "resetPlayerFadeInAndOut");
        }

        // Volume returns to 1 whether or not the fader is rebuilt; a new fader is created only
        // while the setting is still on.
        releaseFader();
        setVolume(1f);
        if (fadeInAndOut) {
            initFader();
        }
    }

    protected boolean isFadeActive() {
        return fadeInAndOut && fader != null;
    }

    protected void startFade(int fadeType, PlayerFadeController.FadeListener listener, long delay) {
        // Does nothing when no fader is active.
        if (isFadeActive()) {
            fader.startFade(fadeType, listener, delay);
        }
    }

    /**
     * Both callbacks pause, or end the party in party mode. onFadeEnd leaves the faded volume in
     * place until play or start resets it; onFadeInterrupt restores volume 1 right after pausing.
     */
    private PlayerFadeController.FadeListener pauseFadeListener = new PlayerFadeController.FadeListener() {
        @Override
        public void onFadeEnd() {
            if (DebugLog.enabled) {
                DebugLog.i(TAG, "pauseFadeListener: onFadeEnd:");
            }

            if (mIsPartyMode && PartyManager.getInstance().isPartyMode()) {
                PartyManager.getInstance().endParty();
                ServiceLog.w(TAG, "onFadeEnd pause when party");
                return;
            }
            // Uses player directly, which exists because instantPause checked ensurePlayer before
            // starting the fade.
            player.pause();
        }

        @Override
        public void onFadeInterrupt() {
            if (DebugLog.enabled) {
                DebugLog.i(TAG, "pauseFadeListener: onFadeInterrupt: setVolume: 1.0");
            }

            if (mIsPartyMode && PartyManager.getInstance().isPartyMode()) {
                PartyManager.getInstance().endParty();
                ServiceLog.w(TAG, "onFadeInterrupt pause when party");
                return;
            }
            player.pause();
            setVolume(1f);
        }
    };

    /**
     * A completed fade stops the player; an interrupted one only logs and leaves the player
     * running.
     */
    private PlayerFadeController.FadeListener stopFadeListener = new PlayerFadeController.FadeListener() {
        @Override
        public void onFadeEnd() {
            if (DebugLog.enabled) {
                DebugLog.i(TAG, "stopFadeListener: onFadeEnd");
            }
            player.stop();
        }

        @Override
        public void onFadeInterrupt() {
            if (DebugLog.enabled) {
                DebugLog.i(TAG, "stopFadeListener: onFadeInterrupt");
            }
        }
    };


    /**
     * 数据源发生切换
     */
    protected void onDataSourceChange() {
    }

    /**
     * 就绪可以开始播放状态
     */
    protected void onReadyToPlay() {
    }

    protected void onPlayStarted() {
    }

    protected void onPlayStopped() {
    }

    /**
     * @param isPlaying
     */
    protected void onPlayerStateChanged(boolean isPlaying) {
    }

    public Playable getPlayerInfo() {
        // Base has no current item, so callers must handle null.
        return null;
    }

    public boolean isPlayLocked() {
        return false;
    }

    /**
     * 设置是否受播放控制
     *
     * @param isControlled 置false时，不受控制，默认true
     */
    public void setIsControlled(boolean isControlled) {
        // Returning on no change keeps register and unregister calls paired.
        if (mIsControlled == isControlled) {
            return;
        }

        // Leaving control unregisters and frees the id. Rejoining only registers, so the manager
        // becomes active again only at its next requestControl.
        if (!isControlled) {
            PlayStateHelper.unregister(playControlMember);
            PlayStateHelper.releaseId(getControllerId());
            mIsControlled = false;
        } else {
            PlayStateHelper.register(playControlMember);
            mIsControlled = true;
        }
    }

    /**
     * 指定播放器使用的looper
     */
    public void setLooper(Looper looper) {
        // Precondition: the player already exists, since this does not go through ensurePlayer.
        player.setLooper(looper);
    }

    public int[] getPlaySpeedSetting() {
        return playSpeed;
    }

    public void setPlaySpeed(int num, int den, boolean update) {
        if (player != null && (player instanceof KGPlayerImpl)) {
            // Both values must be positive or the player is left unchanged. Example:
            // setPlaySpeed(3, 2, false) passes 3 and 2 to the player while playSpeed keeps its
            // previous pair; with update true, getPlaySpeedSetting then returns {3, 2}.
            if (num > 0 && den > 0) {
                if (DebugLog.enabled) {
                    DebugLog.i(TAG, "setPlaySpeed: num: " + num + ", den: " + den);
                }
                if (update) {
                    playSpeed = new int[]{num, den};
                }
                ((KGPlayerImpl) player).setPlaySpeed(num, den);
            }
            if (DebugLog.enabled) {
                DebugLog.i(TAG, "setPlaySpeed invalid: num: " + num + ", den: " + den);
            }
        }
    }

    public int[] getPlaySpeed() {
        // Reads the player's current pair rather than the stored setting; without a KGPlayerImpl a
        // new {1, 1} array is returned on each call.
        if (player != null && (player instanceof KGPlayerImpl)) {
            return ((KGPlayerImpl) player).getPlaySpeed();
        }
        return new int[]{1, 1};
    }

    public byte[] setParam(byte[] input, byte[] ouput) {
        // Forwards both buffers to processParam; returns null without a KGPlayerImpl.
        if (player != null && (player instanceof KGPlayerImpl)) {
            return ((KGPlayerImpl) player).processParam(input, ouput);
        }
        return null;
    }

    public void setCalcWaveEnable(boolean u, int num) {
        // Ignored unless the player is a KGPlayerImpl.
        if (player != null && (player instanceof KGPlayerImpl)) {
            ((KGPlayerImpl) player).setCalcWaveEnable(u, num);
        }
    }

    public double[] getCalcWaveResult() {
        // Returns null without a KGPlayerImpl; otherwise the player's own result.
        if (player != null && (player instanceof KGPlayerImpl)) {
            return ((KGPlayerImpl) player).getCalcWaveResult();
        }
        return null;
    }
}

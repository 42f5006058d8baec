package com.zaltatro.framework.service;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import com.zaltatro.android.app.receiver.ListenNetStateReceiver;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.kuqun.kuqunMembers.helper.KuqunMemberHelper;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.common.module.dlna.SSDPSearchInfo;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.common.player.base.PlayStateListener;
import com.zaltatro.common.player.base.RightMenuBuilder;
import com.zaltatro.common.player.control.state.PlayerStateHelper;
import com.zaltatro.common.service.ServiceErrorLogger;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.player.PhoneAndHeadsetListener;
import com.zaltatro.framework.service.aidl.PlaybackServiceStub;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.fm.FmManager;
import com.zaltatro.framework.service.ipc.avatar.AvatarIpcFacade;
import com.zaltatro.framework.service.ipc.core.player.state.PlayStateHelper;
import com.zaltatro.framework.service.notification.ChainController;
import com.zaltatro.framework.service.notification.ClientHelper;
import com.zaltatro.framework.service.notification.MiniLyricReceiver;
import com.zaltatro.framework.service.notification.PlaybackListener;
import com.zaltatro.framework.service.util.PlaybackServiceHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/**
 * Binder-side implementation of the playback interface. Most methods forward to the player
 * manager, the FM manager or the playback listener. They log any exception and return a fixed
 * fallback: 0, false, "", null or an empty array. A failing call therefore often looks like a
 * legitimate answer to the caller.
 */
public class KugouPlaybackService extends PlaybackServiceStub {
    private Context context;
    private MiniLyricReceiver deskLyric;
    private PlaybackServiceHelper serviceUtil;
    private ListenNetStateReceiver netStateReceiver = null;
    private ChainController chainController = null;
    private PhoneAndHeadsetListener headsetListener = null;
    private ClientHelper clientHelper = null;
    private PlaybackListener playbackListener = null;
    private RightMenuBuilder[] audioEffects;
    public final int bpmMessageWhat;
    public final int delayedMessageWhat;
    public final int ktvSeekType;
    public PlaybackHandler playbackHandler;
    private final SdCardReceiver sdCardReceiver;
    private final CommandReceiver commandReceiver;
    private final PlaybackController playbackController;
    private final int startMode;

    @Override
    public long getPlaybackTime() throws RemoteException {
        if (isRadioActive()) {
            return getRadioPosition();
        }
        // The result is the plain sum of the four values. For example, a position of 30000 with
        // the three avatar values at 0 returns 30000. -1 means neither radio nor queue is active.
        if (isQueueReady()) {
            return AvatarIpcFacade.getAvatarTime() + getPlaybackPosition() + AvatarIpcFacade.getAvatarLength() + AvatarIpcFacade.getAvatarId();
        }
        return -1;
    }

    @Override
    public int addTrackIds(long[] trackIds) throws RemoteException {
        try {
            return getPlayerManager().removeSongsById(trackIds);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return 0;
        }
    }

    @Override
    public int addTrackPaths(String[] trackPaths) throws RemoteException {
        try {
            return getPlayerManager().removeSongsByHash(trackPaths);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return 0;
        }
    }

    @Override
    public void setSource(String source) throws RemoteException {
        try {
            getPlayerManager().setPlayingName(source);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public void pausePlayback() throws RemoteException {
        try {
            // Calls saveAndSetPlayMode. Any failure is logged and the call returns normally.
            getPlayerManager().saveAndSetPlayMode();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public void togglePause() throws RemoteException {
        try {
            // restorePlayMode(true). Failures are only logged.
            getPlayerManager().restorePlayMode(true);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public void playNext() throws RemoteException {
        try {
            // Calls clearAll on the player manager.
            getPlayerManager().clearAll();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public void playPrevious() throws RemoteException {
        try {
            // Calls reloadQueue on the player manager.
            getPlayerManager().reloadQueue();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public void startPlayback() throws RemoteException {
        try {
            getPlayerManager().playOrRestart();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public void setPosition(int msecOrPercent, int type) throws RemoteException {
        try {
            // Both arguments are passed to setPlaySpeedRatio with true as the third argument.
            getPlayerManager().setPlaySpeedRatio(msecOrPercent, type, true);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public int[] getBufferRange() throws RemoteException {
        try {
            return getPlayerManager().getBufferRange();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return new int[]{1, 1};
        }
    }

    @Override
    public long getDuration() throws RemoteException {
        try {
            return getPlayerManager().getPlayingProgress();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return 0;
        }
    }

    @Override
    public String getCurrentPath() throws RemoteException {
        try {
            return getPlayerManager().getPlayingSongName();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return "";
        }
    }

    @Override
    public void resetPlayer() throws RemoteException {
        try {
            getPlayerManager().resetPlayback();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public void releaseResources() throws RemoteException {
        try {
            // Calls restartPlayback; nothing is released here.
            getPlayerManager().restartPlayback();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public boolean isPrepared() throws RemoteException {
        try {
            return getPlayerManager().isAutoNext();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return false;
        }
    }

    @Override
    public void setRepeatFlag(boolean setOrClear) throws RemoteException {
        try {
            getPlayerManager().autoStart = setOrClear;
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public boolean isPlayingLocal() throws RemoteException {
        try {
            return getPlayerManager().getPlayType() == 1;
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return false;
        }
    }

    /**
     * In ad mode this is always 5. With no loaded queue it is the raw computePlayState value. With
     * a loaded queue it is reduced to two values: 4 stays 4 and everything else becomes 1. Any
     * exception gives 0.
     */
    @Override
    public int getPlayerState() throws RemoteException {
        int i = 4;
        try {
            if (PlaybackServiceUtil.isAdMode()) {
                return 5;
            }
            if (!PlayerManager.getInstance().isQueueLoaded()) {
                return computePlayState();
            }
            // computePlayState catches its own exceptions and returns 0. Here that 0 is not 4, so
            // a failure while the queue is loaded is reported as 1, not 0.
            if (computePlayState() != 4) {
                i = 1;
            }
            return i;
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return 0;
        }
    }

    /**
     * Order matters because earlier checks win. Ad mode gives 5, local playback gives 2, online or
     * kuqun membership gives 3, no remote activity gives 1, and otherwise 4.
     */
    private int computePlayState() throws RemoteException {
        try {
            if (PlaybackServiceUtil.isAdMode()) {
                return 5;
            }
            // isPlayingLocal returns false when it throws, so a failure here falls through to the
            // later checks instead of reaching the catch below.
            if (isPlayingLocal()) {
                return 2;
            }
            if (isPlayingOnline2() || KuqunMemberHelper.isMember()) {
                return 3;
            }
            if (!isRemoteActive()) {
                return 1;
            }
            return 4;
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return 0;
        }
    }

    /**
     * A NullPointerException from the lyric manager is swallowed without logging. Only other
     * exceptions reach the error log.
     */
    @Override
    public void stopLyric() throws RemoteException {
        try {
            LyricManager.getInstance().stop();
        } catch (NullPointerException e) {
        } catch (Exception e2) {
            ServiceErrorLogger.logError(e2);
        }
    }

    @Override
    public void setSpeedIndex(int index) throws RemoteException {
        try {
            getPlayerManager().setSpeedIndex(index);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    /**
     * The PlayMode to int mapping is REPEAT_ALL to 1, REPEAT_SINGLE to 2 and RANDOM to 3. Any
     * other value, including null, also maps to 1, so 0 means only that an exception occurred.
     */
    @Override
    public int getRepeatMode() throws RemoteException {
        try {
            PlayMode playMode = getPlayerManager().getRepeatMode();
            if (playMode == PlayMode.REPEAT_ALL) {
                return 1;
            }
            if (playMode == PlayMode.RANDOM) {
                return 3;
            }
            if (playMode == PlayMode.REPEAT_SINGLE) {
                return 2;
            }
            // REPEAT_ALL and unknown modes share 1, so callers cannot tell them apart.
            return 1;
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return 0;
        }
    }

    @Override
    public void setPlayModeIndex(int repeatmode) throws RemoteException {
        try {
            getPlayerManager().setPlayModeIndex(repeatmode);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public void setQueueIndex(int index) throws RemoteException {
        try {
            getPlayerManager().setQueueIndex(index);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public void setQuality(String source) throws RemoteException {
        try {
            getPlayerManager().setTag(source);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public String getSongHash() throws RemoteException {
        try {
            return getPlayerManager().getPlayingHash();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return "";
        }
    }

    @Override
    public void setAutoPlay(boolean autoplay) throws RemoteException {
        try {
            getPlayerManager().setAutoPlay(autoplay);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public boolean isCached() throws RemoteException {
        try {
            return getPlayerManager().isQueueLoaded2();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return false;
        }
    }

    @Override
    public int getQueueIndex2() throws RemoteException {
        try {
            return getPlayerManager().getQueueSize2();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return 0;
        }
    }

    @Override
    public String getFileName() throws RemoteException {
        try {
            return getPlayerManager().getPlayingSource();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return "";
        }
    }

    @Override
    public KGMusicWrapper getCurrentMusic() throws RemoteException {
        try {
            if (getPlayerManager().isQueueLoaded()) {
                return AdPlayerManager.getInstance().getCurWrapper();
            }
            return (KGMusicWrapper) getPlayerManager().getCurrentMusicWrapper();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return null;
        }
    }

    @Override
    public KGMusicWrapper getMusicWrapper() throws RemoteException {
        try {
            return (KGMusicWrapper) getPlayerManager().getCurrentMusicWrapper();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return null;
        }
    }

    @Override
    public void setRange(long start, long end) throws RemoteException {
        try {
            getPlayerManager().setRange(start, end);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public void addToPlaylist(KGMusicWrapper[] entries) throws RemoteException {
        if (this.playbackListener != null) {
            this.playbackListener.setTracks(entries);
        }
    }

    @Override
    public KGMusicWrapper[] getPlaylistTracks() throws RemoteException {
        if (this.playbackListener != null) {
            return this.playbackListener.getTracks();
        }
        return new KGMusicWrapper[0];
    }

    @Override
    public boolean isLocal() throws RemoteException {
        try {
            return getPlayerManager().isActive();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return false;
        }
    }

    @Override
    public void clearCache() throws RemoteException {
        try {
            getPlayerManager().startRadioMode();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public void clearHistory() throws RemoteException {
        try {
            getPlayerManager().stopRadioMode();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public boolean isBuffering() throws RemoteException {
        try {
            return getPlayerManager().isRadioLoading();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return false;
        }
    }

    @Override
    public boolean isDownloading() throws RemoteException {
        try {
            return getPlayerManager().isDlnaReady();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return false;
        }
    }

    @Override
    public boolean isRepeating() throws RemoteException {
        try {
            return getPlayerManager().isDlnaActive();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return false;
        }
    }

    @Override
    public void setMuted(boolean muted) throws RemoteException {
        try {
            // The flag is passed to searchRenderer. No mute state is touched here.
            getPlayerManager().searchRenderer(muted);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public boolean hasFile(String path) throws RemoteException {
        try {
            return getPlayerManager().buildDlnaPlayer(path);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return false;
        }
    }

    @Override
    public boolean isFavorite(String path) throws RemoteException {
        try {
            return getPlayerManager().isDlnaDeviceReady(path);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return false;
        }
    }

    @Override
    public boolean isValid(String path) throws RemoteException {
        try {
            return getPlayerManager().isPlayingCrossPlatform(path);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return false;
        }
    }

    @Override
    public boolean checkPair(String kgid, String name) throws RemoteException {
        try {
            // Starts cross-platform playback with both arguments. false covers both refusal and
            // exception.
            return getPlayerManager().playCrossPlatform(kgid, name);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return false;
        }
    }

    @Override
    public void setTryFlag(boolean flag) throws RemoteException {
        try {
            getPlayerManager().setCrossPlatformFlag(flag);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public boolean isOnline() throws RemoteException {
        try {
            return getPlayerManager().isUsingCrossPlatformPlayer();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return false;
        }
    }

    @Override
    public boolean isRemoteLocked(boolean useMobile) throws RemoteException {
        try {
            return getPlayerManager().setDlnaEnabled(useMobile);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return false;
        }
    }

    @Override
    public boolean isLocalPlayer() throws RemoteException {
        try {
            return getPlayerManager().switchToLocalPlayer();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return false;
        }
    }

    @Override
    public String getDlnaDeviceName() throws RemoteException {
        try {
            return getPlayerManager().getDlnaDeviceName();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return "";
        }
    }

    @Override
    public void setPlaybackRate(float rate) throws RemoteException {
        try {
            getPlayerManager().setPlaybackRate(rate);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    /**
     * The index is passed to setVolumeBoost.
     */
    @Override
    public void setProgressIndex(int index) throws RemoteException {
        try {
            getPlayerManager().setVolumeBoost(index);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public boolean isDlnaSupported() throws RemoteException {
        try {
            return getPlayerManager().hasDlnaRenderer();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return false;
        }
    }

    @Override
    public void setSelectedIndex(int index) throws RemoteException {
        try {
            getPlayerManager().setSelectedIndex(index);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public int getDlnaVolume() throws RemoteException {
        try {
            return getPlayerManager().getDlnaVolume();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return 0;
        }
    }

    @Override
    public void setPlayModeIndex2(int dlnaMode) throws RemoteException {
        try {
            getPlayerManager().setDlnaVolumeBalance(dlnaMode);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public String getDlnaRendererId() throws RemoteException {
        try {
            return getPlayerManager().getDlnaRendererId();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return "";
        }
    }

    @Override
    public String getDlnaRendererName() throws RemoteException {
        try {
            return getPlayerManager().getDlnaRendererName();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return "";
        }
    }

    @Override
    public SSDPSearchInfo getDlnaInfo() throws RemoteException {
        try {
            return getPlayerManager().getDlnaSearchInfo();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return null;
        }
    }

    @Override
    public String buildInfo(String header, String prefix, String suffix) throws RemoteException {
        try {
            StringBuilder sb = new StringBuilder();
            getPlayerManager().dumpDebugInfo(header, prefix, suffix, sb);
            return sb.toString();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return "";
        }
    }

    @Override
    public boolean hasLyric(String action) throws RemoteException {
        try {
            return getPlayerManager().selectDlnaRenderer(action);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return false;
        }
    }

    @Override
    public boolean isFileAvailable() throws RemoteException {
        try {
            return DownloadManager2.isAvailable();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return false;
        }
    }

    @Override
    public boolean isDownloadingLocal() throws RemoteException {
        try {
            return PlayerStateHelper.isLocalPlaying();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return false;
        }
    }

    @Override
    public void startSleepTimer() throws RemoteException {
        try {
            this.chainController.start();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public void stopSleepTimer() throws RemoteException {
        try {
            this.chainController.stop();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public void setChannel(Channel channel) throws RemoteException {
        try {
            this.playbackListener.setChannel(channel);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public Channel getChannel() throws RemoteException {
        try {
            return this.playbackListener.getChannel();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return null;
        }
    }

    @Override
    public void setRadioIndex(int index) throws RemoteException {
        PlaybackListener.setRadioIndex(index);
    }

    @Override
    public void startTimer() throws RemoteException {
        try {
            this.clientHelper.start();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public void stopTimer() throws RemoteException {
        try {
            this.clientHelper.stop();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public void nextFm() throws RemoteException {
        try {
            getFmManager().next();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public void prevFm() throws RemoteException {
        try {
            getFmManager().prev();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public void skipFm() throws RemoteException {
        try {
            getFmManager().skip();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public void likeFm() throws RemoteException {
        try {
            getFmManager().like();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public boolean isFmPlaying() throws RemoteException {
        try {
            return getFmManager().isPlaying();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return false;
        }
    }

    @Override
    public boolean isFmLoaded() throws RemoteException {
        try {
            return getFmManager().isLoaded();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return false;
        }
    }

    @Override
    public long getFmPosition() throws RemoteException {
        try {
            return getFmManager().getPosition();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return 0;
        }
    }

    @Override
    public long getFmDuration() throws RemoteException {
        try {
            return getFmManager().getDuration();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return 0;
        }
    }

    @Override
    public void setFmPosition(long position) throws RemoteException {
        try {
            getFmManager().seekTo((int) position);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public void setFmRate(float speedRatio) throws RemoteException {
        try {
            getFmManager().setRate(speedRatio);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public void addFmListener(PlayStateListener playstateListener) throws RemoteException {
        try {
            getFmManager().addListener(playstateListener);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public void addPlayerListener(PlayStateListener playStateListener) throws RemoteException {
        try {
            getPlayerManager().addPlayerListener(playStateListener);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public void removePlayerListener(PlayStateListener playStateListener) throws RemoteException {
        try {
            getPlayerManager().removePlayerListener(playStateListener);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public void removeFmListener(PlayStateListener playstateListener) throws RemoteException {
        try {
            getFmManager().removeListener(playstateListener);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public long getFmTime() throws RemoteException {
        try {
            return getFmManager().getTime();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return 0;
        }
    }

    @Override
    public void setFmIndex(int index) throws RemoteException {
        try {
            getFmManager().setIndex(index);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public void setFmMode(int mode) throws RemoteException {
        try {
            getFmManager().setMode(mode);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public int getFmCount() throws RemoteException {
        try {
            return getFmManager().getCount();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return 0;
        }
    }

    @Override
    public void setRadioEntries(RadioEntry[] entries, int ids) throws RemoteException {
        try {
            getFmManager().setEntries(entries, ids);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public RadioEntry getCurrentRadio() throws RemoteException {
        try {
            return getFmManager().getCurrent();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return null;
        }
    }

    /**
     * toArray with a zero-length array yields a new array sized to the entries. Failure returns
     * null here, unlike getPlaylistTracks, which returns an empty array.
     */
    @Override
    public RadioEntry[] getRadioEntries() throws RemoteException {
        try {
            // getEntries must not return null, or the toArray call throws and null is returned.
            return getFmManager().getEntries().toArray(new RadioEntry[0]);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return null;
        }
    }

    @Override
    public void clearRadio() throws RemoteException {
        try {
            getFmManager().clear();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public void setExtras(Bundle bundle) throws RemoteException {
        try {
            getFmManager().setExtras(bundle);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public void setNamedIndex(String key, int index) throws RemoteException {
        try {
            getFmManager().setNamedIndex(key, index);
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public boolean isSupported() throws RemoteException {
        try {
            return PlayStateHelper.getState() == 1;
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return false;
        }
    }

    @Override
    public boolean isReady() throws RemoteException {
        try {
            return getPlayerManager().isPlaybackActive();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return false;
        }
    }

    @Override
    public boolean isTrackLoaded() throws RemoteException {
        try {
            return getPlayerManager().isDlnaRunning();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
            return false;
        }
    }

    @Override
    public void pauseCache() throws RemoteException {
        try {
            getPlayerManager().disconnectDlna();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }

    @Override
    public void resumeCache() throws RemoteException {
        try {
            getPlayerManager().resetDlna();
        } catch (Exception e) {
            ServiceErrorLogger.logError(e);
        }
    }
}

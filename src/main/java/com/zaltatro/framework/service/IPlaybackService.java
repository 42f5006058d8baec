package com.zaltatro.framework.service;

import android.content.Context;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicfees2.MusicFeesListener;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.common.player.base.PlayStateListener;

/**
 * The calls that PlaybackServiceUtil hands to the playback service. The service registers itself
 * with PlaybackServiceUtil.setService once it runs; until then the util answers each call with
 * the value that stands for "no playback" (false, 0, null).
 */
public interface IPlaybackService {

    // The FM player, a second player beside the queue's (see KGFmPlaybackServiceUtil).
    boolean isCurrentUseKGFmPlayer();

    boolean isKGFmPlaying();

    boolean isKGFmBuffering();

    void playKGFm();

    void pauseKGFm();

    void stopKGFm();

    void nextKGFm(int from);

    void prevKGFm(int from);

    void setKGFmVolume(float volume);

    int getKGFmQueuePosition();

    long getKGFmCurrentChannelId();

    void addKGFmPlayStateListener(PlayStateListener listener);

    void removeKGFmPlayStateListener(PlayStateListener listener);

    boolean isPlaying();

    KGMusicWrapper getCurKGMusicWrapper();

    void play();

    String getCurrentHashvalue();

    void pause(int value);

    boolean isInitialized();

    boolean isKuqunPlaying();

    String getDisplayName();

    long getDuration();

    long getCurrentPosition();

    boolean isPlayChannelMusic();

    int getQueueSize();

    boolean comparePlaySongAndInputSong(KGSong song);

    KGSong getCurKGSong();

    void pause();

    int getPlayPos();

    KGMusicWrapper[] getQueueWrapper();

    String getHashvalue();

    boolean isUsingDLNAPlayer();

    boolean comparePlaySongAndInputSong(KGMusic music);

    void seek(int value);

    PlayMode getPlayMode();

    String getTrackName();

    boolean isNetPlay();

    String getCurrentArtistName();

    void setPlayMode(int value);

    Channel getCurrentPlayChannel();

    boolean isRuningMode();

    boolean isQueueEmpty();

    void pauseKGSecondPlayer();

    void startKGSecondPlayer();

    void resetLyricRowIndex();

    boolean isRadioPlaying();

    long getCurrentMixId();

    void stopKGSecondPlayer();

    boolean isDataSourcePrepared();

    long getCurrentSongId();

    String getArtistName();

    boolean isSecondPlayerPlaying();

    boolean isBluetoothFlashMode();

    boolean getKuqunMemberNewLiveStatus();

    boolean comparePlaySongAndInputSong(KGMusicForUI kGMusicForUI);

    boolean isRunnerRunning();

    boolean isPlayBarVisible();

    boolean isCurrentUseAudioPlayer();

    void setMusicType(int value);

    boolean isInLoadingMode();

    boolean isBuffering();

    boolean isAdAudioPlaying();

    KGFile getInnerKGFile();

    long getCurrentAlbumId();

    long getAdAudioPosition();

    boolean isSpeedEffectEnabled();

    boolean isSongSwitchDisabled();

    boolean isEqEffectEnabled();

    int getSpeedEffectMode();

    KGMusicWrapper[] getQueue();

    String getPlayingHashvalue();

    int getEqEffectMode();

    void playNext(int value);

    boolean isSpecialRadioMode();

    boolean isRadioMode();

    boolean isPlayingSpecialRadio();

    boolean isPlayingPodcast();

    boolean isPlayingAudioAd();

    boolean isPlayingAd();

    boolean isOperationBlocked();

    boolean isAudioAdMode();

    boolean isAccompanyDisabled();

    double[] getWaveData();

    int getPlayModeValue();

    String getCurrentHash();

    long getBufferedDuration();

    int getAudioId();

    void clearQueue();

    void switchToLocalPlayer();

    void stopPlayVoice();

    void setSpeedEffectEnabled(boolean enabled);

    void setPlayMode(int value, boolean enabled);

    void setPlayChannel(Channel channel, Initiator initiator);

    void setKuqunStatus(int value);

    void reloadQueueAfterScan(boolean enabled);

    void pauseKuqun();

    boolean isSegmentPlay();

    boolean isOnFirstBuffering();

    boolean isMiniBarShowing();

    boolean isKugouPlayMode();

    boolean isFullSongInMv();

    int getLightColor();

    boolean getDLNAVolume();

    long getCurrentMusicPlayDuration();

    long getCurrentKuqunId();

    long getAlbumId();

    void enqueueAfterFees(KGMusicWrapper[] wrappers, boolean enabled);

    void stopTryListen(boolean enabled);

    void setVolume(float volume);

    void setRecommendMode(boolean enabled);

    void setPauseRun(boolean enabled);

    void setDLNAVolumeBalance(int value);

    void resumePlay(int value);

    void removeAllTrack();

    void play(int value);

    void pauseRunnerRadioService(boolean enabled);

    boolean isUsingRemotePlayer();

    boolean isServiceReady();

    boolean isPlayingRadio();

    boolean isNetPlayReady();

    boolean isLiveInMv();

    boolean isColorChangeEnabled();

    boolean isAudioAdLocked();

    boolean isAdUnfinished();

    String getSongSource();

    int getPlayContentMode();

    long getMixId();

    String getKuqunUrl();

    String getKuqunName();

    boolean getKuqunLiveStatus();

    int getKGSecondPlayerPlayStatus();

    int getFlashStyle();

    int getDjStyle();

    long getCurrentPlayingId();

    int getCurrentPlayQuality();

    long getCurrentMixSongId();

    long getCurrentAudioId();

    String getAlbumName();

    void connectCrossPlatformDevice(String text, String text2);

    void turnOnLoadingMode();

    void stopRunnerRadioService();

    void stopRun();

    void setSyncEffectMode(int value, long time, int value2);

    void setShuffleEnabled(boolean enabled);

    void setRepeatEnabled(boolean enabled);

    void setQueue(KGMusicWrapper[] wrappers);

    void setPlayingChannel(Channel channel, Initiator initiator);

    void setMode(int value);

    void setKGSecondPlayerVolume(float volume);

    void setKGSecondPlayerSource(KGMusicWrapper wrapper);

    void setKGSecondPlayerDataSourceWithPath(String text);

    void setIsKuqunMode(boolean enabled);

    void setEffectEnabled(boolean enabled);

    void setDesktopLyricLocked(boolean enabled);

    void setColorChangeEnabled(boolean enabled);

    void setCloudLossless(boolean enabled);

    void setCloudFlag(boolean enabled);

    void setChannel(Channel channel, Initiator initiator);

    void setAutoPlayEnabled(boolean enabled);

    void setAudioAdPrepared(boolean enabled);

    void setActivityState(int value, int value2);

    void savePlayQueue(boolean enabled);

    void removeTracks(int value, int value2);

    void recoverPlayQueue();

    void quitParty();

    void previous(int value);

    void playPrevious(int value);

    void playPrev(int value);

    void playFromQueue(int value);

    void playByIndex(int value);

    void next(int value);

    boolean isUsingCrossPlatformPlayer();

    boolean isSpecialPlaying();

    boolean isPlayingMusic(KGMusicWrapper wrapper);

    boolean isPlaybackLocked();

    boolean isPlaySpecialRadio();

    boolean isPaused();

    boolean isNetSong();

    boolean isLyricSlideBlocked();

    boolean isListenPartPlaying();

    boolean isListenPanelSuppressed();

    boolean isFlashMode();

    boolean isFlashEnabled();

    boolean isExternalPlaying();

    boolean isEffectEnabled();

    boolean isDjMode();

    boolean isDjEnabled();

    boolean isAudioAdPlaying();

    boolean isAdvanceIconDisabled();

    boolean isAdPlaying();

    void insertPlayAfterFees(KGMusicWrapper[] wrappers, boolean enabled);

    KGMusicWrapper getPreviousKGMusicWrapper();

    KGMusicWrapper getPrevWrapper();

    int getPlaybackService();

    String[] getPlaybackList();

    int getPlayState();

    KGMusicWrapper[] getPlayQueue();

    KGMusicWrapper getNextWrapper();

    KGMusicWrapper getNextKGMusicWrapper();

    int getLyricState();

    boolean getKuqunMemberLiveStatus();

    boolean getKuqunDjLiveStatus();

    String getDLNAPlayerUUid();

    long getCurrentPosition(boolean enabled);

    long getCurrentPlayId();

    KGMusicWrapper getCurrentMusicWrapper();

    String getCurrentHashValue();

    String getCurrentDisplayInfo();

    long getCurrentAuthorId();

    String getCurrentAudioPath();

    String getCurVoiceUrl();

    int getCurMusicFeeType();

    boolean getChannelId();

    boolean cancelLoadingMode();

    void updateRemoteClient(int value);

    void updateCrossPlatformState(boolean enabled);

    void unbindPlaybackService();

    void syncMiniAppPlayerEvent(String text, String text2);

    boolean switchToDLNAPlayer(boolean enabled);

    void stopWithReason(int value);

    void stopTask(int value);

    void stopPlay(int value);

    void stopLiveRecordForKuqun(boolean enabled, int value);

    void stopKGPlayer();

    void stopCurrent();

    void stop(int value);

    void startRunnerRadioService(boolean enabled, int value);

    void startRun();

    void startForegroundPlay();

    void startCurTryListen();

    void startChannel(Channel channel, Initiator initiator);

    void startCache();

    void startAndFadeIn();

    void skipCurrent();

    void showDeskLyric();

    boolean shouldHideAccompany();

    boolean shouldClearAvatar();

    void setVolume(int value);

    void setVirtualizerSpread(float volume);

    void setVirtualizerSideGain(float volume);

    void setVirtualizerHeight(float volume);

    void setVirtualizerGainCorrection(float volume);

    void setSpeedEffectMode(int value);

    void setRunnerManualBpm(boolean enabled);

    void setRunnerDebugArgs(int[] ints);

    void setQueueWrapper(KGMusicWrapper[] wrappers);

    void setQueue(KGMusicWrapper[] wrappers, boolean enabled);

    void setListenPartyMode(int value);

    void setLightColor(int value);

    void setFlashStyle(int value);

    void setFlashEnabled(boolean enabled);

    void setFlashColorful(boolean enabled);

    void setFlashColor(int value);

    void setEraTarget(float volume);

    void setEraMaxYear(float volume);

    void setEraCutoff(float volume);

    void setEraBaseYear(float volume);

    void setEraAlignMid(float volume);

    void setEraAlignLow(float volume);

    void setEraAlignHigh(float volume);

    void setEqEffectMode(int value);

    void setEqEffectEnabled(boolean enabled);

    void setDjStyle(int value);

    void setDjEnabled(boolean enabled);

    void setCurrentRadioKey(String text);

    void setCurrentIndex(int value);

    void setCurrentChannel(Channel channel, Initiator initiator);

    void sendPrevCommand(int value);

    void sendNextCommand(int value);

    void sendAction(String text, String text2);

    void selectDLNADeviceById(String text);

    void seekTo(int value);

    void seekAdAudio(int value);

    void resumeRestored(int value);

    void resumeLivePlayForKuqun();

    void resetRunningPlayedSongCoung();

    void resetPlayer();

    void resetPlayback();

    void resetNotification();

    void replayCurrent();

    void removeTrackById(long[] longs);

    void removeTrackByHashValue(String[] strings);

    void reloadQueue();

    void refreshEffect();

    void quitListenParty();

    void prepareRunnerRadio();

    void playbackAction(int value);

    void playQueueItem(int value);

    void playPreviousFrom(int value);

    void playOnEmptyQueue(int value);

    void playMusicWrapper(KGMusicWrapper wrapper);

    void playChannel(Channel channel, Initiator initiator);

    void playByPosition(int value);

    void playAtIndex(int value);

    void pauseRestored(int value);

    void pauseLivePlayForKuqun();

    void pauseFrom(int value);

    void openSongAt(int value);

    void onUiResumed();

    void onUiForeground();

    void onUiBackground();

    void notifyUiBackground();

    void notifyConnectClosed(int value);

    boolean needsDownload(KGMusicWrapper wrapper);

    boolean needForegroundPlay();

    boolean needDownload(KGMusicWrapper wrapper);

    boolean isVoicePlaying();

    boolean isVoiceChangerEnabled();

    boolean isVideoMode();

    boolean isUsingPcPlayer();

    boolean isUsingExternalPlayer();

    boolean isUserDecodePlayer();

    boolean isTipsBlocked();

    boolean isSpeedUnsupported();

    boolean isSpecialRadioQueue();

    boolean isSpecialRadioEnabled();

    boolean isSilentMode();

    boolean isShuffleEnabled();

    boolean isSecondPlayerPlay();

    boolean isRestrictedQueuePlaying();

    boolean isRestorePending();

    boolean isRepeatEnabled();

    boolean isRadioStationPlaying();

    boolean isRadioLocked();

    boolean isProgramPlaying();

    boolean isPreparing();

    boolean isPlayingSpecialQueue();

    boolean isPlayingListenPart();

    boolean isPlayingExclusiveQueue();

    boolean isPlayingBarAdShowing();

    boolean isPlaying(boolean enabled);

    boolean isPlayerSwipeLocked();

    boolean isPlayerSwipeBlocked();

    boolean isPlayerActionBlocked();

    boolean isPlayEnabled();

    boolean isPlayDeviceConnected();

    boolean isPlayBarShowing();

    boolean isOnline();

    boolean isMiniBarShown();

    boolean isLyricTapBlocked();

    boolean isLocalPlayback();

    boolean isLocal(KGMusicWrapper wrapper);

    boolean isLoadAllowed();

    boolean isKuqunPlayingSong();

    boolean isKuqunPlayingLiveShow();

    boolean isKuqunMode();

    boolean isKtvFloatIconShown();

    boolean isKGRecordCompletion();

    boolean isInsertRestricted();

    boolean isInPlayingState(boolean enabled);

    boolean isInExclusiveMode();

    boolean isFullScreenMode();

    boolean isFreeListenMode();

    boolean isFlashOpen();

    boolean isEqEnabled();

    boolean isEffectOpen();

    boolean isDownloadable(KGMusicWrapper wrapper);

    boolean isDownloadFinish();

    boolean isDlnaIconShow();

    boolean isDlnaEffectSupported();

    boolean isCurrentSong(KGMusicWrapper wrapper);

    boolean isCurrentLongAudio();

    boolean isCloudPlaying();

    boolean isCloudLossless();

    boolean isChannelViewDisabled();

    boolean isCasting();

    boolean isAudioAdControlDisabled();

    boolean isAccOpen();

    boolean isAIRadioPlaying();

    void insertAfterFees(int value, KGMusicWrapper[] wrappers, boolean enabled);

    void hideDeskLyric();

    boolean hasPlayingSong();

    boolean hasPlayingBar();

    boolean hasBottomTitle();

    int getVoiceChangerType();

    long getTotalDuration(boolean enabled);

    String[] getSongTitles(long time);

    String[] getSongImageUrls(long time);

    long getSingerId();

    String getQueueKey();

    KGSong[] getQueueAndConvertToKGSongs();

    String getPlaybackInfo();

    int getPlayStatus();

    int getPlaySpeed();

    long getPlayPosition(int value);

    long getPlayPosition();

    boolean getPath();

    int getPartyToken(long time);

    int getMusicType();

    int getListenPartyClient(long time);

    int getKuqunMemberRole();

    long getKuqunGroupId();

    int getFlashColor();

    int getEqType();

    boolean getEffectType();

    KGMusicWrapper getCurrentWrapper(boolean enabled);

    String getCurrentTrackName();

    int getCurrentSong();

    long getCurrentSingerId();

    int getCurrentPositionSafe(boolean enabled);

    KGMusicWrapper getCurrentPlayingWrapper(boolean enabled);

    String getCurrentPlayInfo();

    String getCurrentPid();

    KGMusicWrapper getCurrentMusicWrapper(boolean enabled);

    KGMusicWrapper getCurrentKGMusicWrapper(boolean enabled);

    long getCurrentArtistId();

    String getCurrentAlbumName();

    String getCurPagePath();

    KGMusicWrapper getCurMusicWrapper();

    int getCurHashOffset();

    int getAllAverageBpm();

    boolean getAccType();

    String findPlayingPid(String text);

    void exitFloatTask(int value);

    void dislikeSong(int value, KGMusic music);

    void createParty(long time, String text, String text2, long time2);

    boolean comparePlaySongAndInputSong(Object object);

    void closeAllKma();

    void clearPlayQueue(boolean enabled);

    boolean cancelCreateParty();

    void bindPlaybackService();

    boolean isSamePlaying(KGMusicWrapper wrapper, boolean enabled, String text, String text2, long time);

    boolean isPlayingSong(String text, String text2, long time);

    boolean isCurrentPlaying(String text, String text2, long time);

    void handleDislikedSong(int value, long time);

    void setKGSecondPlayerListener(PlayStateListener listener);

    void addPlayStateListener(PlayStateListener listener);

    void unregisterPlayStateListener(PlayStateListener listener);

    void setWYFEffectEnable(boolean enabled);

    void setSpecialRadioPlaylist(KGMusicWrapper[] wrappers);

    boolean runnerGetUsedTime();

    void resumeAfterPay();

    void removePlayStateListener(PlayStateListener listener);

    void registerPlayStateListener(PlayStateListener listener);

    void registerCallback(PlayStateListener listener);

    boolean isLocalMusicPlaying();

    boolean isKgMusicPlaying();

    boolean getSpecialRadioPlaylist();

    long getKuqunId();

    boolean getCurrentChannel();

    boolean isFlashLightOn();

    boolean isDjEffectOn();

    void setPersonalFmQueue(boolean enabled);

    void setFlashLightEnabled(boolean enabled);

    void setDjEffectEnabled(boolean enabled);

    boolean getCurrentKGMusic();

    void setViperEnabled(boolean enabled);

    void setDLNAVolume(int value);

    boolean isPartyMode();

    int getPlayType();

    int getFlashLightType();

    int getDjEffectType();

    void updateInnerKGFile(KGFile file);

    void setRunnerBpm(int value, boolean enabled, Initiator initiator);

    void setPlaySource(int value);

    void setOpenAppKuqunState(boolean enabled);

    void setAppInBackground(boolean enabled);

    void retryDownloadAndPlayMusic();

    void playAt(int value);

    void notifyConfigurationChanged();

    boolean isWYFEffectEnable();

    boolean isViperEnabled();

    boolean isSpecialRadioPlaying();

    boolean isSpecialQueue();

    boolean isPlayLocked();

    long getSyncClientId(long time);

    String getKuqunInfo();

    String getCurrentMusicInfo();

    int getCurrentIndex(boolean enabled);

    void playSongs(Context context, KGSong[] songs, int value, int value2, Initiator initiator, MusicFeesListener feesListener);

    boolean isOnlinePlayback();

    boolean isAdMode();

    void unRegisterSensorEvent();

    boolean shouldMuteMainPlayer();

    void setChannelWrappers(KGMusicWrapper[] wrappers);

    void resumeAudioAd(int value);

    void releaseKuqunLive();

    void releaseKuqun();

    void registerSensorEvent();

    void playSongs(Context context, KGMusic[] musics, int value, int value2, Initiator initiator, MusicFeesListener feesListener, boolean enabled);

    void playRadioSongs(Context context, KGSong[] songs, int value, int value2, int value3, Initiator initiator, MusicFeesListener feesListener);

    void playAll(Context context, KGSong[] songs, int value, int value2, long time, Initiator initiator, MusicFeesListener feesListener);

    void playAll(AbsBaseActivity activity, KGMusicWrapper[] wrappers, int value, long time, boolean enabled, MusicFeesListener feesListener);

    void pauseAudioAd(int value);

    boolean isMemberDj();

    boolean isKuqunDJMode(int value);

    boolean isAudioAdPaused();

    void insertPlay(KGMusicWrapper[] wrappers, int value, boolean enabled, boolean enabled2, boolean enabled3);

    boolean getKGSecondPlayerSourceIsAMR();

    int getCurrentChannelIndex();

    KGMusicWrapper[] getChannelWrappers();

    void clearAvatarCache();
}

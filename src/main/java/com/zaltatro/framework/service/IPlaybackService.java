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

    // Resumes or starts the queue (the service's startPlayback).
    void startPlayback();

    String getCurrentHashvalue();

    // Pauses instantly, without a fade.
    void pauseInstantly();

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


    // The queue's play mode as a number: 1 in order, 2 repeat one, 3 shuffle.
    int getRepeatMode();

    String getTrackName();

    boolean isNetPlay();

    String getCurrentArtistName();

    void setPlayMode(int playMode);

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


    String getCurrentHash();

    long getBufferedDuration();

    int getAudioId();

    void clearQueue();

    void switchToLocalPlayer();

    void stopPlayVoice();

    void startPlayVoice(String url, com.zaltatro.android.kuqun.player.KuqunPlayerCallback callback);

    void registerVoicePlayCallback(com.zaltatro.android.kuqun.player.KuqunPlayerCallback callback);

    void unregisterVoicePlayCallback(com.zaltatro.android.kuqun.player.KuqunPlayerCallback callback);

    void registerKuqunCallback(com.zaltatro.android.kuqun.player.KuqunPlayerCallback callback);

    void unregisterKuqunCallback(com.zaltatro.android.kuqun.player.KuqunPlayerCallback callback);

    void setSpeedEffectEnabled(boolean enabled);

    void setPlayMode(int playMode, boolean enabled);

    void setPlayChannel(Channel channel, Initiator initor);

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

    void enqueueAfterFees(KGMusicWrapper[] wrappers, boolean refresh);

    void stopTryListen(boolean enabled);

    void setVolume(float volume);

    void setRecommendMode(boolean enabled);

    void setPauseRun(boolean enabled);

    void setDLNAVolumeBalance(int progress);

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

    void connectCrossPlatformDevice(String deviceInfo, String data);

    void turnOnLoadingMode();

    void stopRunnerRadioService();

    void stopRun();

    void setSyncEffectMode(int mode, long flags, int value);

    void setShuffleEnabled(boolean enabled);

    void setRepeatEnabled(boolean enabled);

    void setQueue(KGMusicWrapper[] musicWrappers);

    void setPlayingChannel(Channel channel, Initiator initiator);

    void setMode(int value);

    void setKGSecondPlayerVolume(float volume);

    void setKGSecondPlayerSource(KGMusicWrapper wrapper);

    void setKGSecondPlayerDataSourceWithPath(String uri);

    void setIsKuqunMode(boolean enabled);

    void setEffectEnabled(boolean enabled);

    void setDesktopLyricLocked(boolean locked);

    void setColorChangeEnabled(boolean enabled);

    void setCloudLossless(boolean enabled);

    void setCloudFlag(boolean enabled);

    void setChannel(Channel channel, Initiator initiator);

    void setAutoPlayEnabled(boolean enabled);

    void setAudioAdPrepared(boolean enabled);

    void setActivityState(int activityId, int value);

    void savePlayQueue(boolean enabled);

    void removeTracks(int integer, int value);

    void recoverPlayQueue();

    void quitParty();

    // The previous and next song, with the code of where the call comes from.
    void playPreviousFromParty(int term);

    void playPrev(int value);

    void playFromQueue(int value);

    void playIndex(int index);

    void playNextFromParty(int reason);

    boolean isUsingCrossPlatformPlayer();

    boolean isSpecialPlaying();

    boolean isPlayingMusic(KGMusicWrapper musicWrapper);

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

    void syncMiniAppPlayerEvent(String taskType, String event);

    boolean switchToDLNAPlayer(boolean enabled);

    void stopWithReason(int value);

    void stopTask(int taskType);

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

    void setSpeedEffectMode(int index);

    void setRunnerManualBpm(boolean enabled);

    void setRunnerDebugArgs(int[] ints);

    void setQueueWrapper(KGMusicWrapper[] wrappers);

    void setQueue(KGMusicWrapper[] wrappers, boolean enabled);

    void setListenPartyMode(int value);

    void setLightColor(int color);

    void setFlashStyle(int newStyle);

    void setFlashEnabled(boolean newOpen);

    void setFlashColorful(boolean activated);

    void setFlashColor(int color);

    void setEraTarget(float targetBr);

    void setEraMaxYear(float maxBr);

    void setEraCutoff(float cutoff);

    void setEraBaseYear(float baseBr);

    void setEraAlignMid(float align);

    void setEraAlignLow(float align);

    void setEraAlignHigh(float align);

    void setEqEffectMode(int index);

    void setEqEffectEnabled(boolean checked);

    void setDjStyle(int newStyle);

    void setDjEnabled(boolean newOpen);

    void setCurrentRadioKey(String text);

    void setCurrentIndex(int currentPos);

    void setCurrentChannel(Channel channelObj, Initiator initiator);

    void sendPrevCommand(int value);

    void sendNextCommand(int value);

    void sendAction(String text, String text2);

    boolean selectDLNADeviceById(String id);

    boolean selectDLNADevice(Object device);

    com.zaltatro.common.musicfees.mediastore.entity.HashOffset getHashOffset();

    void seekTo(int seekPosition);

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

    void playQueueItem(int i);

    void playPreviousFrom(int value);

    void playOnEmptyQueue(int value);

    void playMusicWrapper(KGMusicWrapper musicWrapper);

    void playChannel(Channel channel, Initiator initiator);

    void playByPosition(int index);

    void playAtIndex(int queuePosition);

    void pauseRestored(int value);

    void pauseLivePlayForKuqun();

    void pauseFrom(int value);

    void openSongAt(int position);

    void onUiResumed();

    void onUiForeground();

    void onUiBackground();

    void notifyUiBackground();

    void notifyConnectClosed(int value);

    boolean needsDownload(KGMusicWrapper wrapper);

    boolean needForegroundPlay();

    boolean needDownload(KGMusicWrapper music);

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

    boolean isCurrentSong(KGMusicWrapper kgMusicWrapper);

    boolean isCurrentLongAudio();

    boolean isCloudPlaying();

    boolean isCloudLossless();

    boolean isChannelViewDisabled();

    boolean isCasting();

    boolean isAudioAdControlDisabled();

    boolean isAccOpen();

    boolean isAIRadioPlaying();

    void insertAfterFees(int pos, KGMusicWrapper[] wrappers, boolean refresh);

    void hideDeskLyric();

    boolean hasPlayingSong();

    boolean hasPlayingBar();

    boolean hasBottomTitle();

    int getVoiceChangerType();

    long getTotalDuration(boolean enabled);

    String[] getSongTitles(long songId);

    String[] getSongImageUrls(long songId);

    long getSingerId();

    String getQueueKey();

    KGSong[] getQueueAndConvertToKGSongs();

    String getPlaybackInfo();

    int getPlayStatus();

    int getPlaySpeed();

    long getPlayPosition(int length);

    long getPlayPosition();

    boolean getPath();

    int getPartyToken(long time);

    int getMusicType();

    int getListenPartyClient(long userid);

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

    String findPlayingPid(String pid);

    void exitFloatTask(int taskType);

    void dislikeSong(int type, KGMusic kgMusic);

    void createParty(long uid, String nic, String icon, long time);

    boolean comparePlaySongAndInputSong(Object object);

    void closeAllKma();

    void clearPlayQueue(boolean enabled);

    boolean cancelCreateParty();

    void bindPlaybackService();

    boolean isSamePlaying(KGMusicWrapper wrapper, boolean enabled, String hash, String displayName, long mixId);

    boolean isPlayingSong(String hash, String fileName, long audioId);

    boolean isCurrentPlaying(String displayName, String text, long mixId);

    void handleDislikedSong(int value, long songId);

    void setKGSecondPlayerListener(PlayStateListener playerListener);

    void addPlayStateListener(PlayStateListener playbackListener);

    void unregisterPlayStateListener(PlayStateListener playerListener);

    void setWYFEffectEnable(boolean enabled);

    void setSpecialRadioPlaylist(KGMusicWrapper[] wrappers);

    boolean runnerGetUsedTime();

    void resumeAfterPay();

    void removePlayStateListener(PlayStateListener playbackListener);

    void registerPlayStateListener(PlayStateListener playerListener);

    void registerCallback(PlayStateListener playerCallback);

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

    void setRunnerBpm(int bpm, boolean divideBy5, Initiator initiator);

    void setPlaySource(int value);

    void setOpenAppKuqunState(boolean enabled);

    void setAppInBackground(boolean enabled);

    void retryDownloadAndPlayMusic();

    void playAt(int index);

    void notifyConfigurationChanged();

    boolean isWYFEffectEnable();

    boolean isViperEnabled();

    boolean isSpecialRadioPlaying();

    boolean isSpecialQueue();

    boolean isPlayLocked();

    long getSyncClientId(long validUserId);

    String getKuqunInfo();

    String getCurrentMusicInfo();

    int getCurrentIndex(boolean enabled);

    void playSongs(Context context, KGSong[] songs, int value, int value2, Initiator initiator, MusicFeesListener musicFeesDelegate);

    boolean isOnlinePlayback();

    boolean isAdMode();

    void unRegisterSensorEvent();

    boolean shouldMuteMainPlayer();

    void setChannelWrappers(KGMusicWrapper[] wrappers);

    void resumeAudioAd(int value);

    void releaseKuqunLive();

    void releaseKuqun();

    void registerSensorEvent();

    void playSongs(Context context, KGMusic[] musics, int sort, int playlistId, Initiator initiator, MusicFeesListener listener, boolean enabled);

    void playRadioSongs(Context context, KGSong[] songs, int value, int radioType, int value2, Initiator initiator, MusicFeesListener musicFees);

    void playAll(Context context, KGSong[] songs, int position, int categoryId, long time, Initiator initiator, MusicFeesListener musicFeesListener);

    void playAll(Context context, KGMusicWrapper[] wrappers, int index, long time, boolean enabled, MusicFeesListener musicFeesDelegate);

    void pauseAudioAd(int value);

    boolean isMemberDj();

    boolean isKuqunDJMode(int kuqunPlayMode);

    boolean isAudioAdPaused();

    void insertPlay(KGMusicWrapper[] wrappers, int value, boolean enabled, boolean enabled2, boolean enabled3);

    void insertPlay(Context context, KGMusicWrapper[] wrappers, boolean playNow, boolean enabled2, boolean enabled3, MusicFeesListener musicFeesListener);

    boolean getKGSecondPlayerSourceIsAMR();

    int getCurrentChannelIndex();

    KGMusicWrapper[] getChannelWrappers();

    void clearAvatarCache();

    /**
     * The binder that the playback service (KugouPlaybackService) is: served to other processes
     * under "@2:@manual:PlaybackManager", and registered with PlaybackServiceUtil.setService in
     * its own process.
     */
    abstract class PlaybackServiceStub extends android.os.Binder implements IPlaybackService {
    }
}

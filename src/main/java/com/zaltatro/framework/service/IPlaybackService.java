package com.zaltatro.framework.service;

import android.content.Context;
import android.os.RemoteException;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicfees2.MusicFeesListener;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.common.player.base.PlayStateListener;
import android.content.Intent;
import android.os.Bundle;
import com.zaltatro.android.app.eq.audiopolicy.PolicyEntity;
import com.zaltatro.android.app.floattask.TaskItemEntity;
import com.zaltatro.android.kuqun.player.KuqunPlayerCallback;
import com.zaltatro.common.module.dlna.SSDPSearchInfo;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.player.base.ISessionListener;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.service.entity.MusicConInfo;
import com.zaltatro.framework.service.entity.RunLocationListener;
import com.zaltatro.framework.service.entity.RunMaplocation;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.ktv.framework.service.MergeSegmentListener;
import com.zaltatro.ktv.framework.service.PlayerCompletionListener;
import com.zaltatro.android.app.eq.audiopolicy.PolicyCallback;
import com.zaltatro.android.kuqun.bean.KuqunLyricSegment;
import com.zaltatro.android.kuqun.player.KuqunInfo;
import com.zaltatro.android.kuqun.player.KuqunPlayerListener;
import com.zaltatro.android.kuqun.player.KuqunQuality;
import com.zaltatro.android.ugc.UgcTaskListener;
import com.zaltatro.android.ugc.task.UgcTask;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.module.ringtone.model.SimpleRingtone;
import com.zaltatro.common.musicinfo.MusicInfoHolder;
import com.zaltatro.common.player.base.ILyricPositionCallback;
import com.zaltatro.framework.loader.PlayerStateCallback;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager2;
import com.zaltatro.ktv.framework.service.KtvErrorListener;
import com.zaltatro.ktv.framework.service.KtvInfoListener;
import com.zaltatro.ktv.framework.service.KtvPreparedListener;
import com.zaltatro.ktv.framework.service.KtvScoreListener;
import java.util.List;

/**
 * The calls that PlaybackServiceUtil hands to the playback service. The service registers itself
 * with PlaybackServiceUtil.setService once it runs; until then the util answers each call with
 * the value that stands for "no playback" (false, 0, null). As a binder interface, each call may
 * throw RemoteException; the utils answer it like a missing service.
 */
public interface IPlaybackService {

    // The FM player, a second player beside the queue's (see KGFmPlaybackServiceUtil).
    boolean isCurrentUseKGFmPlayer() throws RemoteException;

    boolean isKGFmBuffering() throws RemoteException;

    void playKGFm() throws RemoteException;

    void pauseKGFm() throws RemoteException;

    void stopKGFm() throws RemoteException;

    void setKGFmVolume(float volume) throws RemoteException;

    int getKGFmQueuePosition() throws RemoteException;

    long getKGFmCurrentChannelId() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    // Resumes or starts the queue (the service's startPlayback).
    void startPlayback() throws RemoteException;

    // Pauses instantly, without a fade.
    void pauseInstantly() throws RemoteException;

    boolean isKuqunPlaying() throws RemoteException;

    String getDisplayName() throws RemoteException;

    long getDuration() throws RemoteException;

    boolean isPlayChannelMusic() throws RemoteException;

    int getQueueSize() throws RemoteException;


    KGSong getCurKGSong() throws RemoteException;

    void pause() throws RemoteException;

    boolean isUsingDLNAPlayer() throws RemoteException;



    // The queue's play mode as a number: 1 in order, 2 repeat one, 3 shuffle.
    int getRepeatMode() throws RemoteException;

    String getTrackName() throws RemoteException;

    boolean isNetPlay() throws RemoteException;

    void setPlayMode(int playMode) throws RemoteException;

    boolean isRuningMode() throws RemoteException;

    void pauseKGSecondPlayer() throws RemoteException;

    void startKGSecondPlayer() throws RemoteException;

    void resetLyricRowIndex() throws RemoteException;

    boolean isRadioPlaying() throws RemoteException;


    void stopKGSecondPlayer() throws RemoteException;

    long getCurrentSongId() throws RemoteException;

    boolean isSecondPlayerPlaying() throws RemoteException;

    boolean isBluetoothFlashMode() throws RemoteException;



    boolean isRunnerRunning() throws RemoteException;

    boolean isPlayBarVisible() throws RemoteException;



    boolean isInLoadingMode() throws RemoteException;

    boolean isBuffering() throws RemoteException;


    KGFile getInnerKGFile() throws RemoteException;


    boolean isSpeedEffectEnabled() throws RemoteException;

    boolean isSongSwitchDisabled() throws RemoteException;


    int getSpeedEffectMode() throws RemoteException;

    KGMusicWrapper[] getQueue() throws RemoteException;

    int getEqEffectMode() throws RemoteException;

    boolean isRadioMode() throws RemoteException;



    boolean isPlayingAd() throws RemoteException;



    boolean isAccompanyDisabled() throws RemoteException;

    double[] getWaveData() throws RemoteException;


    String getCurrentHash() throws RemoteException;

    long getBufferedDuration() throws RemoteException;

    int getAudioId() throws RemoteException;

    void clearQueue() throws RemoteException;

    void switchToLocalPlayer() throws RemoteException;

    void stopPlayVoice() throws RemoteException;

    void startPlayVoice(String url, com.zaltatro.android.kuqun.player.KuqunPlayerCallback callback) throws RemoteException;

    void registerVoicePlayCallback(com.zaltatro.android.kuqun.player.KuqunPlayerCallback callback) throws RemoteException;

    void unregisterVoicePlayCallback(com.zaltatro.android.kuqun.player.KuqunPlayerCallback callback) throws RemoteException;

    void registerKuqunCallback(com.zaltatro.android.kuqun.player.KuqunPlayerCallback callback) throws RemoteException;

    void unregisterKuqunCallback(com.zaltatro.android.kuqun.player.KuqunPlayerCallback callback) throws RemoteException;

    void setSpeedEffectEnabled(boolean enabled) throws RemoteException;


    void reloadQueueAfterScan(boolean enabled) throws RemoteException;





    boolean isKugouPlayMode() throws RemoteException;

    boolean isFullSongInMv() throws RemoteException;

    int getLightColor() throws RemoteException;




    void enqueueAfterFees(KGMusicWrapper[] wrappers, boolean refresh) throws RemoteException;

    void stopTryListen(boolean enabled) throws RemoteException;

    void setVolume(float volume) throws RemoteException;

    void setRecommendMode(boolean enabled) throws RemoteException;


    void setDLNAVolumeBalance(int progress) throws RemoteException;



    boolean isNetPlayReady() throws RemoteException;

    boolean isLiveInMv() throws RemoteException;

    boolean isColorChangeEnabled() throws RemoteException;


    boolean isAdUnfinished() throws RemoteException;

    String getSongSource() throws RemoteException;

    int getPlayContentMode() throws RemoteException;

    long getMixId() throws RemoteException;

    String getKuqunUrl() throws RemoteException;


    boolean getKuqunLiveStatus() throws RemoteException;

    int getKGSecondPlayerPlayStatus() throws RemoteException;

    int getFlashStyle() throws RemoteException;

    int getDjStyle() throws RemoteException;


    int getCurrentPlayQuality() throws RemoteException;


    long getCurrentAudioId() throws RemoteException;

    String getAlbumName() throws RemoteException;

    void connectCrossPlatformDevice(String deviceInfo, String data) throws RemoteException;

    void turnOnLoadingMode() throws RemoteException;

    void setSyncEffectMode(int mode, long flags, int value) throws RemoteException;

    void setShuffleEnabled(boolean enabled) throws RemoteException;

    void setRepeatEnabled(boolean enabled) throws RemoteException;

    void setMode(int value) throws RemoteException;

    void setKGSecondPlayerVolume(float volume) throws RemoteException;

    void setKGSecondPlayerSource(KGMusicWrapper wrapper) throws RemoteException;

    void setKGSecondPlayerDataSourceWithPath(String uri) throws RemoteException;

    void setIsKuqunMode(boolean enabled) throws RemoteException;

    void setEffectEnabled(boolean enabled) throws RemoteException;

    void setDesktopLyricLocked(boolean locked) throws RemoteException;


    void setCloudLossless(boolean enabled) throws RemoteException;

    void setCloudFlag(boolean enabled) throws RemoteException;

    void setAutoPlayEnabled(boolean enabled) throws RemoteException;

    void setAudioAdPrepared(boolean enabled) throws RemoteException;

    void setActivityState(int activityId, int value) throws RemoteException;

    void savePlayQueue(boolean enabled) throws RemoteException;


    void quitParty() throws RemoteException;

    // The previous and next song, with the code of where the call comes from.
    void playPreviousFromParty(int term) throws RemoteException;

    void playIndex(int index) throws RemoteException;

    void playNextFromParty(int reason) throws RemoteException;

    boolean isUsingCrossPlatformPlayer() throws RemoteException;

    boolean isPlayingMusic(KGMusicWrapper musicWrapper) throws RemoteException;


    boolean isPaused() throws RemoteException;

    boolean isNetSong() throws RemoteException;


    boolean isListenPartPlaying() throws RemoteException;



    boolean isFlashEnabled() throws RemoteException;

    boolean isExternalPlaying() throws RemoteException;

    boolean isEffectEnabled() throws RemoteException;

    boolean isDjMode() throws RemoteException;

    boolean isDjEnabled() throws RemoteException;




    void insertPlayAfterFees(KGMusicWrapper[] wrappers, boolean enabled) throws RemoteException;

    KGMusicWrapper getPreviousKGMusicWrapper() throws RemoteException;



    String[] getPlaybackList() throws RemoteException;



    KGMusicWrapper getNextKGMusicWrapper() throws RemoteException;

    int getLyricState() throws RemoteException;

    boolean getKuqunMemberLiveStatus() throws RemoteException;





    String getCurVoiceUrl() throws RemoteException;

    int getCurMusicFeeType() throws RemoteException;


    void cancelLoadingMode() throws RemoteException;

    void updateRemoteClient(int value) throws RemoteException;

    void updateCrossPlatformState(boolean enabled) throws RemoteException;

    void unbindPlaybackService() throws RemoteException;

    void syncMiniAppPlayerEvent(String taskType, String event) throws RemoteException;

    boolean switchToDLNAPlayer(boolean enabled) throws RemoteException;


    void stopLiveRecordForKuqun(boolean enabled, int value) throws RemoteException;



    void startForegroundPlay() throws RemoteException;

    void startCurTryListen() throws RemoteException;

    void startChannel(Channel channel, Initiator initiator) throws RemoteException;


    void showDeskLyric() throws RemoteException;

    boolean shouldHideAccompany() throws RemoteException;

    boolean shouldClearAvatar() throws RemoteException;


    void setVirtualizerSpread(float volume) throws RemoteException;

    void setVirtualizerSideGain(float volume) throws RemoteException;

    void setVirtualizerHeight(float volume) throws RemoteException;

    void setVirtualizerGainCorrection(float volume) throws RemoteException;


    void setRunnerManualBpm(boolean enabled) throws RemoteException;

    void setRunnerDebugArgs(int[] ints) throws RemoteException;


    void setQueue(KGMusicWrapper[] wrappers, boolean enabled) throws RemoteException;

    void setListenPartyMode(int value) throws RemoteException;

    void setLightColor(int color) throws RemoteException;

    void setFlashStyle(int newStyle) throws RemoteException;

    void setFlashEnabled(boolean newOpen) throws RemoteException;

    void setFlashColorful(boolean activated) throws RemoteException;

    void setFlashColor(int color) throws RemoteException;

    void setEraTarget(float targetBr) throws RemoteException;

    void setEraMaxYear(float maxBr) throws RemoteException;

    void setEraCutoff(float cutoff) throws RemoteException;

    void setEraBaseYear(float baseBr) throws RemoteException;

    void setEraAlignMid(float align) throws RemoteException;

    void setEraAlignLow(float align) throws RemoteException;

    void setEraAlignHigh(float align) throws RemoteException;

    void setEqEffectMode(int index) throws RemoteException;


    void setDjStyle(int newStyle) throws RemoteException;

    void setDjEnabled(boolean newOpen) throws RemoteException;



    void sendAction(String text, String text2) throws RemoteException;

    boolean selectDLNADeviceById(String id) throws RemoteException;

    boolean selectDLNADevice(Object device) throws RemoteException;

    com.zaltatro.common.musicfees.mediastore.entity.HashOffset getHashOffset() throws RemoteException;

    void seekTo(int seekPosition) throws RemoteException;


    void resumeLivePlayForKuqun() throws RemoteException;

    void resetRunningPlayedSongCoung() throws RemoteException;

    void resetPlayer() throws RemoteException;

    void resetNotification() throws RemoteException;

    void replayCurrent() throws RemoteException;

    void refreshEffect() throws RemoteException;

    void quitListenParty() throws RemoteException;

    void prepareRunnerRadio() throws RemoteException;

    void playbackAction(int value) throws RemoteException;

    void playOnEmptyQueue(int value) throws RemoteException;

    void playMusicWrapper(KGMusicWrapper musicWrapper) throws RemoteException;

    void playChannel(Channel channel, Initiator initiator) throws RemoteException;

    void pauseLivePlayForKuqun() throws RemoteException;

    void pauseFrom(int value) throws RemoteException;


    void onUiForeground() throws RemoteException;

    void onUiBackground() throws RemoteException;


    void notifyConnectClosed(int value) throws RemoteException;

    boolean needsDownload(KGMusicWrapper wrapper) throws RemoteException;

    boolean needForegroundPlay() throws RemoteException;


    boolean isVoicePlaying() throws RemoteException;

    boolean isVoiceChangerEnabled() throws RemoteException;



    boolean isUsingExternalPlayer() throws RemoteException;

    boolean isUserDecodePlayer() throws RemoteException;


    boolean isSpeedUnsupported() throws RemoteException;

    boolean isSpecialRadioQueue() throws RemoteException;


    boolean isSilentMode() throws RemoteException;

    boolean isSecondPlayerPlay() throws RemoteException;

    boolean isRestrictedQueuePlaying() throws RemoteException;

    boolean isRestorePending() throws RemoteException;

    boolean isRadioLocked() throws RemoteException;


    boolean isPreparing() throws RemoteException;


    boolean isPlayingListenPart() throws RemoteException;

    boolean isPlayingExclusiveQueue() throws RemoteException;

    boolean isPlayingBarAdShowing() throws RemoteException;


    boolean isPlayerSwipeBlocked() throws RemoteException;


    boolean isPlayEnabled() throws RemoteException;

    boolean isPlayDeviceConnected() throws RemoteException;


    boolean isOnline() throws RemoteException;



    boolean isLocal(KGMusicWrapper wrapper) throws RemoteException;

    boolean isLoadAllowed() throws RemoteException;

    boolean isKuqunPlayingLiveShow() throws RemoteException;

    boolean isKuqunMode() throws RemoteException;

    boolean isKtvFloatIconShown() throws RemoteException;

    boolean isKGRecordCompletion() throws RemoteException;

    boolean isInsertRestricted() throws RemoteException;

    boolean isInPlayingState(boolean enabled) throws RemoteException;

    boolean isInExclusiveMode() throws RemoteException;

    boolean isFullScreenMode() throws RemoteException;


    boolean isFlashOpen() throws RemoteException;

    boolean isEqEnabled() throws RemoteException;

    boolean isDownloadable(KGMusicWrapper wrapper) throws RemoteException;

    boolean isDownloadFinish() throws RemoteException;


    boolean isDlnaEffectSupported() throws RemoteException;

    boolean isCurrentSong(KGMusicWrapper kgMusicWrapper) throws RemoteException;

    boolean isCurrentLongAudio() throws RemoteException;

    boolean isCloudPlaying() throws RemoteException;

    boolean isCloudLossless() throws RemoteException;

    boolean isChannelViewDisabled() throws RemoteException;


    boolean isAudioAdControlDisabled() throws RemoteException;


    boolean isAIRadioPlaying() throws RemoteException;

    void insertAfterFees(int pos, KGMusicWrapper[] wrappers, boolean refresh) throws RemoteException;

    void hideDeskLyric() throws RemoteException;


    boolean hasBottomTitle() throws RemoteException;


    String[] getSongTitles(long songId) throws RemoteException;

    String[] getSongImageUrls(long songId) throws RemoteException;

    long getSingerId() throws RemoteException;


    KGSong[] getQueueAndConvertToKGSongs() throws RemoteException;

    String getPlaybackInfo() throws RemoteException;


    /** The index at which a list of length songs starts when its caller gives none. */
    int getPlayPosition(int length) throws RemoteException;

    /** Gives the queued songs matched by file id (above 0) or by file path the new hash. */
    void updateHashValueInPlayQueue(int fileId, String path, String hash) throws RemoteException;

    int getPlayPosition() throws RemoteException;





    int getKuqunMemberRole() throws RemoteException;


    int getFlashColor() throws RemoteException;




    long getCurrentSingerId() throws RemoteException;

    int getCurrentPositionSafe(boolean enabled) throws RemoteException;


    String getCurrentPid() throws RemoteException;


    String getCurPagePath() throws RemoteException;

    int getCurHashOffset() throws RemoteException;

    int getAllAverageBpm() throws RemoteException;


    String findPlayingPid(String pid) throws RemoteException;


    void dislikeSong(int type, KGMusic kgMusic) throws RemoteException;

    void createParty(long uid, String nic, String icon, long time) throws RemoteException;

    boolean comparePlaySongAndInputSong(Object object) throws RemoteException;

    /** The special (personal) radio that plays, or null. */
    com.zaltatro.framework.specialradio.entity.SpecialRadioEntity getSpecialRadio() throws RemoteException;

    void addSpecialRadio(com.zaltatro.framework.specialradio.entity.SpecialRadioEntity radio) throws RemoteException;

    void closeAllKma() throws RemoteException;

    boolean cancelCreateParty() throws RemoteException;

    void bindPlaybackService() throws RemoteException;

    boolean isSamePlaying(KGMusicWrapper wrapper, boolean enabled, String hash, String displayName, long mixId) throws RemoteException;


    boolean isCurrentPlaying(String displayName, String text, long mixId) throws RemoteException;

    void handleDislikedSong(int value, long songId) throws RemoteException;

    void setKGSecondPlayerListener(PlayStateListener playerListener) throws RemoteException;

    void setWYFEffectEnable(boolean enabled) throws RemoteException;



    void resumeAfterPay() throws RemoteException;




    long getKuqunId() throws RemoteException;


    boolean isFlashLightOn() throws RemoteException;

    boolean isDjEffectOn() throws RemoteException;

    void setPersonalFmQueue(boolean enabled) throws RemoteException;

    void setFlashLightEnabled(boolean enabled) throws RemoteException;

    void setDjEffectEnabled(boolean enabled) throws RemoteException;


    void setViperEnabled(boolean enabled) throws RemoteException;

    /**
     * The virtual-surround effect: reset replaces its sounds with add, else add and remove change
     * them; soundParams holds a row (x, y, z, gain) for each path of add.
     */
    void setVirSurroundEffect(boolean reset, int level, int roomSize, String[] add, float[] effectParams,
            float[][] soundParams, String[] remove) throws RemoteException;

    void setDLNAVolume(int value) throws RemoteException;

    boolean isPartyMode() throws RemoteException;

    int getPlayType() throws RemoteException;




    void setPlaySource(int value) throws RemoteException;

    void setOpenAppKuqunState(boolean enabled) throws RemoteException;

    void setAppInBackground(boolean enabled) throws RemoteException;

    void retryDownloadAndPlayMusic() throws RemoteException;

    void playAt(int index) throws RemoteException;


    boolean isWYFEffectEnable() throws RemoteException;

    boolean isViperEnabled() throws RemoteException;


    boolean isPlayLocked() throws RemoteException;


    String getKuqunInfo() throws RemoteException;

    String getCurrentMusicInfo() throws RemoteException;



    void unRegisterSensorEvent() throws RemoteException;

    boolean shouldMuteMainPlayer() throws RemoteException;

    void setChannelWrappers(KGMusicWrapper[] wrappers) throws RemoteException;

    void resumeAudioAd(int value) throws RemoteException;

    void releaseKuqunLive() throws RemoteException;

    void releaseKuqun() throws RemoteException;

    void registerSensorEvent() throws RemoteException;


    void playAll(Context context, KGSong[] songs, int position, int categoryId, long time, Initiator initiator, MusicFeesListener musicFeesListener) throws RemoteException;

    void playAll(Context context, KGMusicWrapper[] wrappers, int index, long time, boolean enabled, MusicFeesListener musicFeesDelegate) throws RemoteException;


    boolean isMemberDj() throws RemoteException;

    boolean isKuqunDJMode(int kuqunPlayMode) throws RemoteException;

    boolean isAudioAdPaused() throws RemoteException;

    void insertPlay(KGMusicWrapper[] wrappers, int value, boolean enabled, boolean enabled2, boolean enabled3) throws RemoteException;

    void insertPlay(Context context, KGMusicWrapper[] wrappers, boolean playNow, boolean enabled2, boolean enabled3, MusicFeesListener musicFeesListener) throws RemoteException;

    boolean getKGSecondPlayerSourceIsAMR() throws RemoteException;

    int getCurrentChannelIndex() throws RemoteException;

    KGMusicWrapper[] getChannelWrappers() throws RemoteException;

    void clearAvatarCache() throws RemoteException;

    // The service's other binder calls, as KugouPlaybackService implements them.
    void dispatchCommand(Intent intent) throws RemoteException;

    void setSyncListener(com.zaltatro.common.player.syncplayer.PartyListener listener) throws RemoteException;
    void saveQueue(boolean save) throws RemoteException;
    boolean isCurrentPaid() throws RemoteException;
    void downloadCurrent() throws RemoteException;
    void setPlaybackEnabled(boolean enabled) throws RemoteException;
    void openByIndex(int index, boolean play) throws RemoteException;
    boolean isListenPartMode() throws RemoteException;
    MusicTransParamEnenty getTransParam() throws RemoteException;
    void stopWithState(int term) throws RemoteException;
    void playFromIndex(int index) throws RemoteException;
    String getFilePath() throws RemoteException;
    long getFileLength() throws RemoteException;
    String getArtist() throws RemoteException;
    String getAuthorName() throws RemoteException;
    void playTrack(String path, int index, boolean flag) throws RemoteException;
    void updatePlayedQueue(KGMusicWrapper[] list) throws RemoteException;
    void enableTempPlayMode() throws RemoteException;
    void disableTempPlayMode() throws RemoteException;
    boolean isTempPlayModeEnabled() throws RemoteException;
    void updateQueue(KGMusicWrapper[] list, boolean updateInstantly) throws RemoteException;
    void appendWrappersWithFlags(KGMusicWrapper[] list, boolean arg2, int from, boolean fromUser, boolean isAdded) throws RemoteException;
    void appendWrappers(KGMusicWrapper[] list, boolean updateInstantly, boolean fromUser) throws RemoteException;
    void appendWrappersAt(KGMusicWrapper[] list, boolean updateInstantly, int from, boolean fromUser) throws RemoteException;
    void appendWrappersBatch(KGMusicWrapper[] list, boolean updateInstantly, boolean fromUser) throws RemoteException;
    KGMusicWrapper[] getQueueRange(int from, int to) throws RemoteException;
    boolean isQueueMatch(String hash, int index) throws RemoteException;
    KGMusicWrapper[] getWrappersAfter(int index, int count) throws RemoteException;
    void removeQueueItem(int index) throws RemoteException;
    int getCurrentIndex() throws RemoteException;
    void moveQueueItem(int from, int to) throws RemoteException;
    String getPlayingHash() throws RemoteException;
    long getPlayingFileId() throws RemoteException;
    long getPlayingAlbumId() throws RemoteException;
    long getPlayingHashOffset() throws RemoteException;
    boolean setRemotePlayer(ISessionListener listener, int type) throws RemoteException;
    long getPlayingPosition() throws RemoteException;
    long getBufferedPosition() throws RemoteException;
    long getPlayedProgress() throws RemoteException;
    boolean playSong(int id) throws RemoteException;
    int removeRange(int firstIndex, int lastIndex) throws RemoteException;
    void clearQueue(boolean force) throws RemoteException;
    int removeSongsById(long startId, long endId) throws RemoteException;
    String getMimeType() throws RemoteException;
    boolean isSwitchGuardActive() throws RemoteException;
    boolean isBusy() throws RemoteException;
    long getBufferedStatus() throws RemoteException;
    boolean hasQueuedWork() throws RemoteException;
    String getHashValue() throws RemoteException;
    String getHashForLyric() throws RemoteException;
    String getHashValueForLyric() throws RemoteException;
    void notifySegueUpdate(int time, int length, boolean prepared) throws RemoteException;
    void setSegueVolume(int type, int volume) throws RemoteException;
    void setSegueMode(int type, int mode) throws RemoteException;
    int getSegueValue(int type, int key) throws RemoteException;
    void setRecordEnabled(int enabled) throws RemoteException;
    void dispatchKtvEntity(int role, PlayerCompletionListener completionListener) throws RemoteException;
    void setKtvVolume(int radio) throws RemoteException;
    void setKtvMode(int recorderId) throws RemoteException;
    void setKtvRole(int role) throws RemoteException;
    int queryKtvValue(int role, int playerId) throws RemoteException;
    int getKtvStatus() throws RemoteException;
    void joinKtvRoom(String roomurl, String roomHost, int userId, int duration, int permission, int roomId, int stageId, MergeSegmentListener listener) throws RemoteException;
    void setKtvMuted(boolean muted) throws RemoteException;
    void leaveKtvRoom() throws RemoteException;
    void createKtvRoom(String songUrl, String config, long start_ts, long end_ts, MergeSegmentListener listener) throws RemoteException;
    void seekKtv(long stop) throws RemoteException;
    long getKtvPosition(int rollId) throws RemoteException;
    void playKtvSong(String s, int id) throws RemoteException;
    void playKtvSongWithInfo(String name, String songId, int totalSlice, long msecs, long endTs, String mimeType) throws RemoteException;
    int getKtvCount(int id) throws RemoteException;
    void stopKtv() throws RemoteException;
    void finishKtvSession(int typeId) throws RemoteException;
    void setKtvRouting(int routing) throws RemoteException;
    long getKtvDuration(int id) throws RemoteException;
    void queueKtvSong(int type, String s, long start_pos) throws RemoteException;
    void confirmKtvSong(int type) throws RemoteException;
    void pauseKtv(int type) throws RemoteException;
    void setKtvChannel(int channels) throws RemoteException;
    void setKtvFlags(boolean b, boolean b2) throws RemoteException;
    void setKtvOption(int cmd, boolean value) throws RemoteException;
    void setKtvTempo(int progress) throws RemoteException;
    long getAudioPosition() throws RemoteException;
    boolean isPlayerActive() throws RemoteException;
    boolean isPlayerLooping() throws RemoteException;
    void setAudioAdEnabled(boolean b) throws RemoteException;
    void setAudioAdMuted(boolean b) throws RemoteException;
    void setAudioAdVisible(boolean b) throws RemoteException;
    void startAudioAd() throws RemoteException;
    void stopAudioAd() throws RemoteException;
    void pauseRadio(int autoResume) throws RemoteException;
    void nextRadio(int autoResume) throws RemoteException;
    void skipAudioAd(int autoResume) throws RemoteException;
    void skipAudioAdPrevious(int autoResume) throws RemoteException;
    long getRadioDuration() throws RemoteException;
    long getRadioPosition() throws RemoteException;
    boolean seekRadio(int whereto) throws RemoteException;
    String getRadioTitle() throws RemoteException;
    String getRadioArtist() throws RemoteException;
    String getRadioAlbum() throws RemoteException;
    KGMusicWrapper getRadioMusic() throws RemoteException;
    void addSpecialRadioTracks(KGMusicWrapper[] tracks) throws RemoteException;
    void removeSpecialRadioTrack(String radioName) throws RemoteException;
    KGMusicWrapper[] getSpecialRadioTracks() throws RemoteException;
    String getSpecialRadioName() throws RemoteException;
    boolean isSpecialRadioOn() throws RemoteException;
    boolean isSpecialRadioEmpty() throws RemoteException;
    boolean isPersonalFmPlaying() throws RemoteException;
    void setSpecialRadioLoop(boolean loop) throws RemoteException;
    boolean isSpecialRadioPrepared() throws RemoteException;
    boolean isSpecialRadioCached() throws RemoteException;
    void addSpecialRadioTrack(KGMusicWrapper song) throws RemoteException;
    void setPlayMode2(int mode) throws RemoteException;
    int getPlayMode() throws RemoteException;
    void setPlayerIndex(int index) throws RemoteException;
    boolean isShuffleOn() throws RemoteException;
    boolean isRepeatOn() throws RemoteException;
    void setPlayerPaused(boolean isAutoPlay) throws RemoteException;
    void setQueueItemState(int index, boolean isLyc) throws RemoteException;
    boolean isQueueLocked() throws RemoteException;
    int getQueueIndex() throws RemoteException;
    void setSessionIndex(int mode) throws RemoteException;
    AudioInfo getAudioInfo(String path) throws RemoteException;
    void setEqualizerBands(int[] mBands) throws RemoteException;
    boolean isLowQuality() throws RemoteException;
    boolean isCurrentLocal() throws RemoteException;
    boolean isPlayingOnline() throws RemoteException;
    void setTrackName(long id, String newName) throws RemoteException;
    void setQueue(MusicConInfo[] musicConInfos) throws RemoteException;
    MusicConInfo getMusicConInfo(String dmr_uri) throws RemoteException;
    boolean appendQueue(MusicConInfo[] songs) throws RemoteException;
    boolean isReady() throws RemoteException;
    long getPlaybackTime() throws RemoteException;
    int addTrackIds(long[] trackIds) throws RemoteException;
    int addTrackPaths(String[] trackPaths) throws RemoteException;
    void setSource(String source) throws RemoteException;
    void pausePlayback() throws RemoteException;
    void togglePause() throws RemoteException;
    void playNext() throws RemoteException;
    void playPrevious() throws RemoteException;
    void setPosition(int msecOrPercent, int type) throws RemoteException;
    int[] getBufferRange() throws RemoteException;
    String getCurrentPath() throws RemoteException;
    void releaseResources() throws RemoteException;
    boolean isPrepared() throws RemoteException;
    void setRepeatFlag(boolean setOrClear) throws RemoteException;
    boolean isPlayingLocal() throws RemoteException;
    int getPlayerState() throws RemoteException;
    void stopLyric() throws RemoteException;
    void setSpeedIndex(int index) throws RemoteException;
    void setPlayModeIndex(int repeatmode) throws RemoteException;
    void setQueueIndex(int index) throws RemoteException;
    void setQuality(String source) throws RemoteException;
    String getSongHash() throws RemoteException;
    void setAutoPlay(boolean autoplay) throws RemoteException;
    boolean isCached() throws RemoteException;
    int getQueueIndex2() throws RemoteException;
    String getFileName() throws RemoteException;
    KGMusicWrapper getCurrentMusic() throws RemoteException;
    KGMusicWrapper getMusicWrapper() throws RemoteException;
    void setRange(long start, long end) throws RemoteException;
    void addToPlaylist(KGMusicWrapper[] entries) throws RemoteException;
    KGMusicWrapper[] getPlaylistTracks() throws RemoteException;
    boolean isLocal() throws RemoteException;
    void clearCache() throws RemoteException;
    void clearHistory() throws RemoteException;
    boolean isDownloading() throws RemoteException;
    boolean isRepeating() throws RemoteException;
    void setMuted(boolean muted) throws RemoteException;
    boolean hasFile(String path) throws RemoteException;
    boolean isFavorite(String path) throws RemoteException;
    boolean isValid(String path) throws RemoteException;
    boolean checkPair(String kgid, String name) throws RemoteException;
    void setTryFlag(boolean flag) throws RemoteException;
    boolean isRemoteLocked(boolean useMobile) throws RemoteException;
    boolean isLocalPlayer() throws RemoteException;
    String getDlnaDeviceName() throws RemoteException;
    void setPlaybackRate(float rate) throws RemoteException;
    void setProgressIndex(int index) throws RemoteException;
    boolean isDlnaSupported() throws RemoteException;
    void setSelectedIndex(int index) throws RemoteException;
    int getDlnaVolume() throws RemoteException;
    void setPlayModeIndex2(int dlnaMode) throws RemoteException;
    String getDlnaRendererId() throws RemoteException;
    String getDlnaRendererName() throws RemoteException;
    SSDPSearchInfo getDlnaInfo() throws RemoteException;
    String buildInfo(String header, String prefix, String suffix) throws RemoteException;
    boolean hasLyric(String action) throws RemoteException;
    boolean isFileAvailable() throws RemoteException;
    boolean isDownloadingLocal() throws RemoteException;
    void startSleepTimer() throws RemoteException;
    void stopSleepTimer() throws RemoteException;
    void setChannel(Channel channel) throws RemoteException;
    Channel getChannel() throws RemoteException;
    void setRadioIndex(int index) throws RemoteException;
    void startTimer() throws RemoteException;
    void stopTimer() throws RemoteException;
    void nextFm() throws RemoteException;
    void prevFm() throws RemoteException;
    void skipFm() throws RemoteException;
    void likeFm() throws RemoteException;
    boolean isFmPlaying() throws RemoteException;
    boolean isFmLoaded() throws RemoteException;
    long getFmPosition() throws RemoteException;
    long getFmDuration() throws RemoteException;
    void setFmPosition(long position) throws RemoteException;
    void setFmRate(float speedRatio) throws RemoteException;
    void addFmListener(PlayStateListener playstateListener) throws RemoteException;
    void addPlayerListener(PlayStateListener playStateListener) throws RemoteException;
    void removePlayerListener(PlayStateListener playStateListener) throws RemoteException;
    void removeFmListener(PlayStateListener playstateListener) throws RemoteException;
    long getFmTime() throws RemoteException;
    void setFmIndex(int index) throws RemoteException;
    void setFmMode(int mode) throws RemoteException;
    int getFmCount() throws RemoteException;
    void clearRadio() throws RemoteException;
    void setExtras(Bundle bundle) throws RemoteException;
    void setNamedIndex(String key, int index) throws RemoteException;
    boolean isSupported() throws RemoteException;
    boolean isTrackLoaded() throws RemoteException;
    void pauseCache() throws RemoteException;
    void resumeCache() throws RemoteException;
    void stopRingtone() throws RemoteException;
    void pauseRingtone() throws RemoteException;
    void resumeRingtone() throws RemoteException;
    void setRingtoneVolume(float volume) throws RemoteException;
    int getRingtoneState() throws RemoteException;
    String getRingtonePath() throws RemoteException;
    void releaseRingtone() throws RemoteException;
    void resetRingtone() throws RemoteException;
    boolean isRingtoneActive() throws RemoteException;
    void addRingtoneListener(PlayStateListener listener) throws RemoteException;
    void removeRingtoneListener(PlayStateListener listener) throws RemoteException;
    void playRingtoneFile(KGFile kgfile, HashOffset offset) throws RemoteException;
    void playRingtoneFileRange(KGFile kgfile, HashOffset offset, long start, long end) throws RemoteException;
    void updatePlaybackSetting(boolean flag) throws RemoteException;
    void updateSongInfo(long l, String s, String s1) throws RemoteException;
    void insertFile(KGFile kgfile, boolean flag) throws RemoteException;
    void setSongTag(String s, String s1) throws RemoteException;
    void setSongTagWithType(String s, String s1, int i) throws RemoteException;
    void updateFile(KGFile kgfile) throws RemoteException;
    int getPlayIndex() throws RemoteException;
    void setRepeatMode(boolean flag) throws RemoteException;
    String getSongPathByHash(String str) throws RemoteException;
    void startRunnerRadio(boolean flag, int i) throws RemoteException;
    void setRunnerRadioState(boolean flag) throws RemoteException;
    void stopRunnerRadio() throws RemoteException;
    boolean isRunnerStarted() throws RemoteException;
    boolean isRunModePaused() throws RemoteException;
    void initRunnerMode(boolean flag) throws RemoteException;
    int[] getRunnerRecord() throws RemoteException;
    void clearRunnerRecord() throws RemoteException;
    void setRunnerRecordEnabled(boolean flag) throws RemoteException;
    int getRunnerStatus() throws RemoteException;
    int getRunnerMode() throws RemoteException;
    int getRunnerDataAt(int i) throws RemoteException;
    int getGpsSignalStrength() throws RemoteException;
    long getRunnerDuration() throws RemoteException;
    double getRunnerDistance() throws RemoteException;
    void setRunnerData(int ai[]) throws RemoteException;
    void resetRunner() throws RemoteException;
    int getGpsSignalQuality() throws RemoteException;
    void setTrackNames(String as[]) throws RemoteException;
    void setTrackName(String s) throws RemoteException;
    void clearTrackNames() throws RemoteException;
    void sendBpmUpdate(int i, boolean flag, Initiator initiator) throws RemoteException;
    void sendBpmUpdateDelayed(int i, boolean flag, int j, Initiator initiator) throws RemoteException;
    void syncTrackNames() throws RemoteException;
    int getRunnerCurrentState() throws RemoteException;
    boolean hasSavedQueue() throws RemoteException;
    void setPlayerFlag(boolean flag) throws RemoteException;
    boolean isPlayerReady() throws RemoteException;
    void setKuqunPlayerEnabled(boolean flag) throws RemoteException;
    boolean isKuqunPlayerActive() throws RemoteException;
    void setKuqunPlayerState(int i) throws RemoteException;
    void registerPlayer() throws RemoteException;
    void releasePlayer() throws RemoteException;
    void clearRunnerSession() throws RemoteException;
    void recordPlayback(String s, long l) throws RemoteException;
    void recordPlaybackDetail(String s, long l, int i, boolean flag, int j) throws RemoteException;
    void recordSongPlay(String s, String s1, long l) throws RemoteException;
    void startRecording() throws RemoteException;
    void stopRecording() throws RemoteException;
    boolean isRecording() throws RemoteException;
    void deleteRecord(String s) throws RemoteException;
    void clearRecords() throws RemoteException;
    void deleteRecordByKey(String s) throws RemoteException;
    void updateRecord(int i, int j) throws RemoteException;
    void selectRecord(int i) throws RemoteException;
    void removeRecordAt(int i) throws RemoteException;
    void addRecord(String s) throws RemoteException;
    boolean isCurrentSongValid() throws RemoteException;
    int getPlayerState2() throws RemoteException;
    void setLoopEnabled(boolean flag) throws RemoteException;
    boolean playCurrentSong() throws RemoteException;
    boolean isPlayingOnline2() throws RemoteException;
    void addPlayerListener2(PlayStateListener k) throws RemoteException;
    void addToPlaylist(KGFile kgfile) throws RemoteException;
    void addMusic(KGMusic kgmusic) throws RemoteException;
    void addMusicWrapper(KGMusicWrapper kgmusicwrapper, boolean flag) throws RemoteException;
    void playByPath(String s) throws RemoteException;
    void ktvSearch(String search_keywords, int search_from_tag, int offset) throws RemoteException;
    void resumeKtv() throws RemoteException;
    int getKtvDuration() throws RemoteException;
    int getKtvPosition() throws RemoteException;
    int getKtvPlayState() throws RemoteException;
    long getKtvPlayedTime() throws RemoteException;
    int getKtvBufferPercent() throws RemoteException;
    int getPlaybackBufferPercent() throws RemoteException;
    boolean isKtvPrepared() throws RemoteException;
    boolean isKtvPaused() throws RemoteException;
    void addKtvPlayStateListener(PlayStateListener listener) throws RemoteException;
    void setKtvVolume(float f) throws RemoteException;
    void setKtvKeyRange(int startKey, int endKey) throws RemoteException;
    void setKuqunUserCount(int userCount) throws RemoteException;
    int getKuqunUserCount() throws RemoteException;
    void preInitKuqunPlayer() throws RemoteException;
    void stopKuqunPlayer() throws RemoteException;
    boolean playKuqunLocalFile(String localPath, String keySource, long durationInMillis) throws RemoteException;
    void setKuqunPlayTag(String playTag) throws RemoteException;
    boolean isKuqunQualitySupported(int quality) throws RemoteException;
    void setKuqunEnabled(boolean open) throws RemoteException;
    void addToPlayQueue(KGMusicWrapper[] arrsong) throws RemoteException;
    void reloadPlayback() throws RemoteException;
    void handlePlayRequest(String requestArgs, String taskId) throws RemoteException;
    void updateSong(KGMusicWrapper kgsong) throws RemoteException;
    void deleteSong(KGMusicWrapper kgsong) throws RemoteException;
    void clearPlayQueue() throws RemoteException;
    void savePlayQueue() throws RemoteException;
    void restorePlayQueue() throws RemoteException;
    void setPlayPosition(long positionInMiliSecond) throws RemoteException;
    void setKuqunTime(int mTime) throws RemoteException;
    void setKuqunUrl(String url) throws RemoteException;
    void setKuqunName(String name) throws RemoteException;
    void setCurrentKuqunId(long groupId) throws RemoteException;
    void setKuqunReplaceString(String replaceString) throws RemoteException;
    void seekKuqun(int seekTo) throws RemoteException;
    void playKuqunUrl(String url) throws RemoteException;
    String getKuqunPlayerName() throws RemoteException;
    String getKuqunPlayerId() throws RemoteException;
    KGMusic getKuqunCurrentMusic() throws RemoteException;

    com.zaltatro.android.kuqun.bean.KGMusicFavWrapper requestKuqunFavMusic(String requestParams) throws RemoteException;

    com.zaltatro.android.kuqun.bean.KGMusicFavWrapper getKuqunCurrentFavMusic() throws RemoteException;

    com.zaltatro.android.kuqun.bean.KGMusicFavWrapper[] getKuqunFavPlaylist() throws RemoteException;
    int getKuqunPlayingQuality() throws RemoteException;
    boolean isKuqunPlayerPaused() throws RemoteException;
    boolean isKuqunPlayerLoading() throws RemoteException;
    void setKuqunMute(boolean mute) throws RemoteException;
    KGMusicWrapper[] getKuqunPlaylist() throws RemoteException;
    int getKuqunPlayIndex() throws RemoteException;
    int getKuqunPlaylistSize() throws RemoteException;
    void clearKuqunPlaylist() throws RemoteException;
    void playNextKuqunSong() throws RemoteException;
    void setKuqunStartTime(int timeInSecond) throws RemoteException;
    boolean removeKuqunSong(int position) throws RemoteException;
    boolean addKuqunSongs(KGMusic[] songList, int[] priority, long deviceId) throws RemoteException;
    boolean isKuqunSongPlaying() throws RemoteException;
    boolean isKuqunLyricReady() throws RemoteException;
    void playKuqunMusic(KGMusic kgMusic, int positionOffset) throws RemoteException;
    void setKuqunSongPositions(int[] positionList) throws RemoteException;
    int getKuqunSegmentIndex() throws RemoteException;
    int getKuqunSegmentCount() throws RemoteException;
    void setKuqunFavorite(boolean addFav) throws RemoteException;
    void playRadio(String mediaId, KuqunPlayerCallback callback) throws RemoteException;
    void stopRadio() throws RemoteException;
    void playRadioSong(KGMusicWrapper radio, KuqunPlayerCallback callback) throws RemoteException;
    void playRadioFile(KGFile file, KuqunPlayerCallback callback) throws RemoteException;
    void pauseRadio() throws RemoteException;
    void setRadioPlaybackSource(int playbackSource) throws RemoteException;
    void resumeRadio() throws RemoteException;
    void setRadioMuted(boolean mute) throws RemoteException;
    boolean isCurrentRadio(String radioId) throws RemoteException;
    boolean isCurrentRadioSong(long songId) throws RemoteException;
    boolean isRadioPaused() throws RemoteException;
    boolean isRadioLoading() throws RemoteException;
    boolean isRadioSuspended() throws RemoteException;
    boolean isRadioStopped() throws RemoteException;
    boolean isKuqunSingerSinging() throws RemoteException;
    String getRadioName() throws RemoteException;
    KGMusicWrapper getRadioSong() throws RemoteException;
    void addRadioCallback(KuqunPlayerCallback callback) throws RemoteException;
    void removeRadioCallback(KuqunPlayerCallback callback) throws RemoteException;
    void setRadioData(String data, long length) throws RemoteException;
    void setKuqunPlaySource(int playSource) throws RemoteException;
    boolean isKuqunPaused() throws RemoteException;
    boolean isKuqunBuffering() throws RemoteException;
    boolean isKuqunRecording() throws RemoteException;
    boolean isKuqunMicOn() throws RemoteException;
    boolean isKuqunPrepared() throws RemoteException;
    void setKuqunRecord(boolean record, int battle_sn) throws RemoteException;
    void setKuqunPitchConfig(int channel_id, int pitch_version) throws RemoteException;
    void updateKuqunScore(int pitch_scroe, int tone_score) throws RemoteException;
    void stopKuqunRecord() throws RemoteException;
    void pauseKuqunRecord() throws RemoteException;
    void resumeKuqunRecord() throws RemoteException;
    void startKuqunRecord() throws RemoteException;
    void setKuqunStreamConfig(int bitrate, int showbar, String support_fanxing) throws RemoteException;
    int startKuqunMod(int modId, long userId, int battleSn, String modName) throws RemoteException;
    int sendKuqunChannelData(int channel_id, Bundle data_bundle) throws RemoteException;
    String queryKuqunWorkMode(int work_mod, String chs) throws RemoteException;
    int setKuqunWorkModeData(int work_mod, String data) throws RemoteException;
    boolean isKuqunStreamConnected() throws RemoteException;
    long getKuqunStreamPosition() throws RemoteException;
    void playKuqunMusic(KGMusic kgMusic, KuqunPlayerCallback cb) throws RemoteException;
    void playKuqunFile(KGFile kgFile, KuqunPlayerCallback cb) throws RemoteException;
    void controlKuqunMusic(int action, boolean isPlayOrFirst) throws RemoteException;
    boolean isKuqunMusicPlaying() throws RemoteException;
    boolean isPlayerPlaying() throws RemoteException;
    boolean isPauseFlag() throws RemoteException;
    void setPauseFlag(boolean pause) throws RemoteException;
    boolean isCurrentKuqun(String kuqunId) throws RemoteException;
    boolean isNeedCheck() throws RemoteException;
    void setNeedCheck(boolean needCheck) throws RemoteException;
    void setKuqunSoundMode(String kuqunId, String myUserId, int soundMode) throws RemoteException;
    void setGainSwitch(int myUserId, int switchType, int gainPercent) throws RemoteException;
    void setMuteBitmap(int myUserId, int muteType, byte[] bitmap) throws RemoteException;
    void setAverageLevels(int myUserId, int competitorUserId, float[] myAve, float[] competitorAve) throws RemoteException;
    void clearKuqunData() throws RemoteException;
    boolean isLyricMiniState() throws RemoteException;
    void setLyricMiniState(boolean lyricMiniState) throws RemoteException;
    void setScreenWidth(int mScreenWidth) throws RemoteException;
    void setScreenHeight(int mScreenHeight) throws RemoteException;
    void setDensity(float density) throws RemoteException;
    void setDensityDpi(float densityDpi) throws RemoteException;
    void resetVolumeRatio() throws RemoteException;
    float getVolumeRatio() throws RemoteException;
    boolean isEarphoneExist() throws RemoteException;
    void setEarphoneExist(boolean earExist) throws RemoteException;
    int setLoopTimes(int times) throws RemoteException;
    int loadEffectByKey(String key) throws RemoteException;
    boolean isReverbEnabled() throws RemoteException;
    void setReverbEnabled(boolean b) throws RemoteException;
    int setMinLevel(int min) throws RemoteException;
    int loadResource(int res) throws RemoteException;
    int loadFile(String fileName) throws RemoteException;
    int getEffectState() throws RemoteException;
    boolean isKaraokeMode() throws RemoteException;
    void setKaraokeMode(boolean enabled) throws RemoteException;
    boolean isMicMonitorOn() throws RemoteException;
    boolean isAudioFocused() throws RemoteException;
    boolean isHeadsetMode() throws RemoteException;
    void setVocalEnabled(boolean enabled) throws RemoteException;
    int setAccompanyVolume(float value) throws RemoteException;
    int setVocalVolume(float value) throws RemoteException;
    int setMicVolume(float value) throws RemoteException;
    int setEchoLevel(float value) throws RemoteException;
    int setReverbLevel(float value) throws RemoteException;
    int setEqualizerBand(int first, int second, int third, float value) throws RemoteException;
    boolean isPitchCorrection() throws RemoteException;
    void setPitchCorrection(boolean enabled) throws RemoteException;
    void setBassGain(float value) throws RemoteException;
    void setTrebleGain(float value) throws RemoteException;
    void setMidGain(float value) throws RemoteException;
    void setPitchShift(float value) throws RemoteException;
    void setTempo(float value) throws RemoteException;
    void setStereoWidth(float value) throws RemoteException;
    void setRoomSize(float value) throws RemoteException;
    void resetEffects() throws RemoteException;
    boolean isDenoiseEnabled() throws RemoteException;
    void setDenoiseEnabled(boolean enabled) throws RemoteException;
    int loadEffectPackage(String first, String second, String[] others) throws RemoteException;
    int loadEffectFiles(String first, String second, String third, String fourth) throws RemoteException;
    int unloadEffect(String name) throws RemoteException;
    boolean isMVPrepared() throws RemoteException;
    boolean isMVPlaying() throws RemoteException;
    void setLyricSyncEnabled(boolean enabled) throws RemoteException;
    void setPlayScene(int scene) throws RemoteException;
    int getPlayScene() throws RemoteException;
    void setSilentMode(boolean enabled) throws RemoteException;
    void setPlayStateListener(PlayStateListener listener) throws RemoteException;
    int getOutputMode() throws RemoteException;
    void setOutputMode(int mode) throws RemoteException;
    boolean isAutoSync() throws RemoteException;
    void setAutoSync(boolean enabled) throws RemoteException;
    boolean isLowLatency() throws RemoteException;
    void setLowLatency(boolean enabled) throws RemoteException;
    int getLatency() throws RemoteException;
    void setLatency(int latency) throws RemoteException;
    boolean isHostMode() throws RemoteException;
    void setHostMode(boolean enabled) throws RemoteException;
    void startSync() throws RemoteException;
    void setSyncRole(int role) throws RemoteException;
    void notifySyncStart(long id, String first, String second, long time) throws RemoteException;
    void stopSync() throws RemoteException;
    boolean isSyncing() throws RemoteException;
    void pauseSync() throws RemoteException;
    void notifySyncChange(long id, String first, String second, long time) throws RemoteException;
    void resumeSync() throws RemoteException;
    void reportSyncProgress(String key, long first, long second) throws RemoteException;
    void reportSyncDelay(String key, long first, long second) throws RemoteException;
    void setPartyPosition(long position) throws RemoteException;
    void sendPartyMessage(long id, String str1, String str2) throws RemoteException;
    void partyPlay() throws RemoteException;
    void partyStop() throws RemoteException;
    void partyRelease() throws RemoteException;
    void setPartyState(int state, long time, int extra) throws RemoteException;
    void setPartyVolume(float volume) throws RemoteException;
    long[] getPartyTimestamps(int start, int count) throws RemoteException;
    byte[] encodeTimeTable(int start, int count) throws RemoteException;
    int getPartyDelay(long id) throws RemoteException;
    void setPartySpeed(int speed) throws RemoteException;
    long[] getPartyStamps() throws RemoteException;
    String[] getPartyTexts(long id) throws RemoteException;
    String[] getPartyNames(long id) throws RemoteException;
    int getPartyCount() throws RemoteException;
    void setPartyTrack(int track, long id, String str) throws RemoteException;
    long getClientIdHigh32Bit(long clientId) throws RemoteException;
    boolean enableEcho(boolean echoSwitcher) throws RemoteException;
    boolean isEchoEnabled() throws RemoteException;
    void setEchoVolume(float volume) throws RemoteException;
    PolicyEntity getPolicyImmediately(long hashId, long hashId2, String fileName, String hashKey) throws RemoteException;
    void savePolicies(PolicyEntity[] policy) throws RemoteException;
    int setEqualizerPreset(int id) throws RemoteException;
    String[] getEqBands() throws RemoteException;
    void setEqEnabled(boolean eqSwitcher) throws RemoteException;
    int setSurround(boolean enableSurround) throws RemoteException;
    int setBalanceLevel(float level) throws RemoteException;
    int setStereoWidth(boolean enabled, float freq, float width) throws RemoteException;
    int getSampleRate() throws RemoteException;
    int setOutputGain(float outputGaindB) throws RemoteException;
    int setChannelGain(int band, float gaindB) throws RemoteException;
    void applyEqParams(boolean valid, int strength, int preset, String[] names, long[] values, boolean[] flags, String[] params) throws RemoteException;
    int getDecoderType() throws RemoteException;
    int getEncoderType() throws RemoteException;
    float getVolumeLevel() throws RemoteException;
    boolean isVisualizerEnabled() throws RemoteException;
    void setVisualizer(boolean enable) throws RemoteException;
    void setRange(int low, int high) throws RemoteException;
    void setGainRange(float low, float mid, float high) throws RemoteException;
    void setNormalize(boolean enable) throws RemoteException;
    void setPanRange(float low, float high) throws RemoteException;
    boolean isSpatial() throws RemoteException;
    void setSpatial(boolean enable) throws RemoteException;
    void setBandEq(float freq, float gain, float width, int filter) throws RemoteException;
    void setLoopMode(int iMode) throws RemoteException;
    int setAdvancedEq(float preamp, float fLfBandFreqHz, float fHfBandFreqHz, int mode, int iWidth, float harmonicLevel) throws RemoteException;
    void setBitRate(int bitRate) throws RemoteException;
    void setBandParam(int bandNum, float freq, float gain, float width) throws RemoteException;
    void setGroupParam(int preset, int slot, int fx) throws RemoteException;
    void setChannelParam(int slot, float effectGain) throws RemoteException;
    void setPcmData(byte[] data) throws RemoteException;
    int[] analyzeBytes(byte[] data) throws RemoteException;
    void applyIndexes(int[] colorIndex) throws RemoteException;
    byte[] getRawBytes() throws RemoteException;
    int[] getSpectrum(int rect) throws RemoteException;
    String getEffectInfo() throws RemoteException;
    void clearEqData() throws RemoteException;
    boolean isPlayStateNormal() throws RemoteException;
    void onTaskResume(TaskItemEntity taskItemEntity) throws RemoteException;
    void onTaskPause(TaskItemEntity taskItemEntity) throws RemoteException;
    void onTaskUpdateState(int taskId, int newState) throws RemoteException;
    void onTaskDestroy(int taskId) throws RemoteException;
    void onRelease() throws RemoteException;
    void onSongUpdate() throws RemoteException;
    String getPlayingTaskId() throws RemoteException;
    String getActivityClassNameForId(String taskId) throws RemoteException;
    void showPlayerTask() throws RemoteException;
    void hidePlayerTask() throws RemoteException;
    void resetTasks() throws RemoteException;

    /** Hands the task system's scheduler to the queue's player. */
    void setTaskScheduler(com.zaltatro.framework.tasksys.TaskScheduler scheduler) throws RemoteException;
    void setFloatWindowVisible(boolean isVisible) throws RemoteException;
    void setPitch(int pcmPitch) throws RemoteException;
    void addToQueue(KGMusicWrapper[] musics, boolean toStart) throws RemoteException;
    void insertToQueue(int pos, KGMusicWrapper[] wrappers, boolean play) throws RemoteException;
    void playWrappers(KGMusicWrapper[] wrappers, boolean play) throws RemoteException;
    String playWrappersAt(KGMusicWrapper[] wrappers, int indexAfterQueue, boolean play, boolean shuffle) throws RemoteException;
    String getRequestUuid() throws RemoteException;
    void resumeUgcTask(long taskId) throws RemoteException;
    void pauseUgcTask(long taskId) throws RemoteException;
    void deleteUgcTasks(long[] taskIds) throws RemoteException;
    void resumeAllUgcTasks() throws RemoteException;
    void pauseAllUgcTasks() throws RemoteException;
    int getRunModeCount() throws RemoteException;
    KGMusicWrapper[] getRunModePage(int pageIndex, int perpage) throws RemoteException;
    boolean addRunModeMusic(KGMusicWrapper wrapper) throws RemoteException;
    boolean clearRunModeMusic() throws RemoteException;
    void setRunnerHasNext(boolean hasNext) throws RemoteException;
    boolean runnerHasNext() throws RemoteException;
    void setRunLocation(RunMaplocation runMaplocation) throws RemoteException;
    RunMaplocation getRunLocation() throws RemoteException;
    RunMaplocation getLastLocation() throws RemoteException;
    RunMaplocation getCurrentLocation() throws RemoteException;
    List<RunMaplocation> getLocationHistory() throws RemoteException;
    float getAverageSpeed() throws RemoteException;
    float[] getSensorValues() throws RemoteException;
    void resetRunRecord() throws RemoteException;
    void setRunEnabled(boolean enabled) throws RemoteException;
    void startRunRecord() throws RemoteException;
    void stopRunRecord() throws RemoteException;
    void addRunLocationListener(RunLocationListener listener) throws RemoteException;
    void removeRunLocationListener(RunLocationListener listener) throws RemoteException;
    KGMusicWrapper[] getRunModeQueue() throws RemoteException;
    void addToMyMusic(int who, KGMusic aduioItem) throws RemoteException;
    void updateMyMusic(int who, int type, String value) throws RemoteException;
    void addToFavorites(KGMusicWrapper[] wrapper) throws RemoteException;
    void addFavorite(KGMusicWrapper mMusicWrapper) throws RemoteException;
    long addFavoriteByHash(String hash, boolean cache) throws RemoteException;
    void seekPosition(int pos) throws RemoteException;
    void setUseCache(boolean value) throws RemoteException;
    void resetSession() throws RemoteException;
    void pauseSession() throws RemoteException;
    boolean canSaveFavorite(KGMusicWrapper wrapper) throws RemoteException;
    void onSessionClosed() throws RemoteException;
    long getDurationLimit() throws RemoteException;
    long getRemainingTime() throws RemoteException;
    void setCacheMode(boolean cache) throws RemoteException;
    boolean isSupportedDevice(String path) throws RemoteException;
    void saveQueueState() throws RemoteException;
    void restoreQueueState() throws RemoteException;
    KGMusicWrapper[] getSavedQueue() throws RemoteException;
    void clearSavedQueue() throws RemoteException;
    void setSpectrumEnabled(boolean enable) throws RemoteException;
    boolean shouldCacheTrack(KGMusicWrapper curAudio) throws RemoteException;
    void refreshCurrentSong() throws RemoteException;
    String getCurrentSongName() throws RemoteException;
    void setMiniLyricVisible(boolean isFromRemote) throws RemoteException;
    void showDeskLyricIpc() throws RemoteException;
    void hideDeskLyricIpc() throws RemoteException;
    void updateMiniPlayerStatus(String artist, String name) throws RemoteException;
    void removeMatchingSongs(String path, int artistId) throws RemoteException;
    byte[] applyParam(byte[] key, byte[] value) throws RemoteException;

    int getCurrentSong() throws RemoteException;
    // Declared with the types that now exist; KugouPlaybackService implements each.
    boolean setLyricCallback(ILyricPositionCallback callback, int pid) throws RemoteException;
    void setInfoListener(int type, KtvInfoListener callback) throws RemoteException;
    void setPreparedListener(int source, KtvPreparedListener callback) throws RemoteException;
    void setErrorListener(int source, KtvErrorListener callback) throws RemoteException;
    /** The segue screen's error listener: source 3 the recorder's, any other the player's. */
    void setErrorListener(int source, com.zaltatro.ktv.framework.service.PlayerErrorListener callback) throws RemoteException;
    void sendKtvMessage(KtvErrorListener listener) throws RemoteException;
    void dispatchKtvCallback(int type, KtvScoreListener listener) throws RemoteException;
    void setRadioEntries(RadioEntry[] entries, int ids) throws RemoteException;
    RadioEntry getCurrentRadio() throws RemoteException;
    RadioEntry[] getRadioEntries() throws RemoteException;
    void playRingtone(SimpleRingtone ringtone) throws RemoteException;
    boolean isRingtonePlaying(SimpleRingtone ringtone) throws RemoteException;
    void addRecordListener(PlayerStateCallback listener) throws RemoteException;
    void addKuqunPlayerListener(KuqunPlayerListener l) throws RemoteException;
    void removeKuqunPlayerListener(KuqunPlayerListener l) throws RemoteException;
    void playKuqun(KuqunInfo kuqunInfo, KuqunPlayerListener fetchUrlCallback, String source) throws RemoteException;
    void playKuqunByQuality(int quality, KuqunPlayerListener fetchUrlCallback, String source) throws RemoteException;
    void setKuqunQuality(KuqunQuality kuqunQuality) throws RemoteException;
    void switchKuqunQuality(int quality, String keySource, KuqunPlayerListener fetchUrlCallback) throws RemoteException;
    void changeKuqunQuality(int quality, KuqunPlayerListener fetchUrlCallback) throws RemoteException;
    boolean isCurrentKuqun(KuqunInfo kuqunInfo) throws RemoteException;
    void setFeesManager(FeesManager2 feesmgr);
    void playKuqunSegments(Bundle bundle, KGMusic kgMusic, KuqunLyricSegment[] segments) throws RemoteException;
    void setKuqunLyricSegments(KuqunLyricSegment[] segments) throws RemoteException;
    void playRadioMusic(KGMusic musicRadio, KuqunPlayerCallback callback) throws RemoteException;
    void getPolicy(long hashId, long hashId2, String fileName, String hashKey, PolicyCallback callback) throws RemoteException;
    void addUgcTask(UgcTask task) throws RemoteException;
    List<UgcTask> getUgcTasks(int type) throws RemoteException;
    void addUgcListener(UgcTaskListener listener) throws RemoteException;
    void removeUgcListener(UgcTaskListener listener) throws RemoteException;
    MusicInfoHolder getMusicInfoHolder() throws RemoteException;

    /**
     * The binder that the playback service (KugouPlaybackService) is: served to other processes
     * under "@2:@manual:PlaybackManager", and registered with PlaybackServiceUtil.setService in
     * its own process.
     */
    abstract class PlaybackServiceStub extends android.os.Binder implements IPlaybackService {
    }
}

package com.zaltatro.framework.service.util;

import android.content.Context;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.kuqun.player.KuqunPlayerCallback;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.musicfees2.MusicFeesListener;
import com.zaltatro.common.player.base.PlayMode;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.common.player.base.PlayStateListener;
import com.zaltatro.framework.service.IPlaybackService;
import com.zaltatro.framework.service.WrapperSlot;

/**
 * Static entry to playback for every screen: each call goes to the playback service registered
 * with setService. While no service is registered, queries answer "not playing" (false, 0, null)
 * and commands do nothing.
 */
public class PlaybackServiceUtil {

    private static volatile IPlaybackService sService;

    /** True while a playback service is registered. */
    public static volatile boolean isServiceBound;

    public static void setService(IPlaybackService service) {
        sService = service;
        isServiceBound = service != null;
    }

    /** The registered playback service, or null while none runs. */
    public static IPlaybackService getService() {
        return sService;
    }

    public static boolean isServiceConnected() {
        return sService != null;
    }

    public static boolean isPlaying() {
        IPlaybackService service = sService;
        return service != null ? service.isPlaying() : false;
    }

    public static KGMusicWrapper getCurKGMusicWrapper() {
        IPlaybackService service = sService;
        return service != null ? service.getCurKGMusicWrapper() : null;
    }

    public static void play() {
        IPlaybackService service = sService;
        if (service != null) {
            service.startPlayback();
        }
    }

    public static String getCurrentHashvalue() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentHashvalue() : null;
    }

    public static void pause(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.pauseFrom(value);
        }
    }

    public static boolean isInitialized() {
        IPlaybackService service = sService;
        return service != null ? service.isInitialized() : false;
    }

    public static boolean isKuqunPlaying() {
        IPlaybackService service = sService;
        return service != null ? service.isKuqunPlaying() : false;
    }

    public static String getDisplayName() {
        IPlaybackService service = sService;
        return service != null ? service.getDisplayName() : null;
    }

    public static long getDuration() {
        IPlaybackService service = sService;
        return service != null ? service.getDuration() : 0;
    }

    public static long getCurrentPosition() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentPosition() : 0;
    }

    public static boolean isPlayChannelMusic() {
        IPlaybackService service = sService;
        return service != null ? service.isPlayChannelMusic() : false;
    }

    public static int getQueueSize() {
        IPlaybackService service = sService;
        return service != null ? service.getQueueSize() : 0;
    }

    public static boolean comparePlaySongAndInputSong(KGSong song) {
        IPlaybackService service = sService;
        return service != null ? service.comparePlaySongAndInputSong(song) : false;
    }

    public static KGSong getCurKGSong() {
        IPlaybackService service = sService;
        return service != null ? service.getCurKGSong() : null;
    }

    public static void pause() {
        IPlaybackService service = sService;
        if (service != null) {
            service.pauseInstantly();
        }
    }

    public static int getPlayPos() {
        IPlaybackService service = sService;
        return service != null ? service.getPlayPos() : 0;
    }

    public static KGMusicWrapper[] getQueueWrapper() {
        IPlaybackService service = sService;
        return service != null ? service.getQueueWrapper() : null;
    }

    public static String getHashvalue() {
        IPlaybackService service = sService;
        return service != null ? service.getHashvalue() : null;
    }

    public static boolean isUsingDLNAPlayer() {
        IPlaybackService service = sService;
        return service != null ? service.isUsingDLNAPlayer() : false;
    }

    public static boolean comparePlaySongAndInputSong(KGMusic music) {
        IPlaybackService service = sService;
        return service != null ? service.comparePlaySongAndInputSong(music) : false;
    }

    public static void seek(int pos) {
        IPlaybackService service = sService;
        if (service != null) {
            service.seekTo(pos);
        }
    }

    public static PlayMode getPlayMode() {
        IPlaybackService service = sService;
        return service != null ? PlayMode.valueOf(service.getRepeatMode()) : null;
    }

    public static String getTrackName() {
        IPlaybackService service = sService;
        return service != null ? service.getTrackName() : null;
    }

    public static boolean isNetPlay() {
        IPlaybackService service = sService;
        return service != null ? service.isNetPlay() : false;
    }

    public static String getCurrentArtistName() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentArtistName() : null;
    }

    public static void setPlayMode(int playMode) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setPlayMode(playMode);
        }
    }

    public static Channel getCurrentPlayChannel() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentPlayChannel() : null;
    }

    public static boolean isRuningMode() {
        IPlaybackService service = sService;
        return service != null ? service.isRuningMode() : false;
    }

    public static boolean isQueueEmpty() {
        IPlaybackService service = sService;
        return service != null ? service.isQueueEmpty() : false;
    }

    public static void pauseKGSecondPlayer() {
        IPlaybackService service = sService;
        if (service != null) {
            service.pauseKGSecondPlayer();
        }
    }

    public static void startKGSecondPlayer() {
        IPlaybackService service = sService;
        if (service != null) {
            service.startKGSecondPlayer();
        }
    }

    public static void resetLyricRowIndex() {
        IPlaybackService service = sService;
        if (service != null) {
            service.resetLyricRowIndex();
        }
    }

    public static boolean isRadioPlaying() {
        IPlaybackService service = sService;
        return service != null ? service.isRadioPlaying() : false;
    }

    public static long getCurrentMixId() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentMixId() : 0;
    }

    public static void stopKGSecondPlayer() {
        IPlaybackService service = sService;
        if (service != null) {
            service.stopKGSecondPlayer();
        }
    }

    public static boolean isDataSourcePrepared() {
        IPlaybackService service = sService;
        return service != null ? service.isDataSourcePrepared() : false;
    }

    public static long getCurrentSongId() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentSongId() : 0;
    }

    public static String getArtistName() {
        IPlaybackService service = sService;
        return service != null ? service.getArtistName() : null;
    }

    public static boolean isSecondPlayerPlaying() {
        IPlaybackService service = sService;
        return service != null ? service.isSecondPlayerPlaying() : false;
    }

    public static boolean isBluetoothFlashMode() {
        IPlaybackService service = sService;
        return service != null ? service.isBluetoothFlashMode() : false;
    }

    public static boolean getKuqunMemberNewLiveStatus() {
        IPlaybackService service = sService;
        return service != null ? service.getKuqunMemberNewLiveStatus() : false;
    }

    public static boolean comparePlaySongAndInputSong(KGMusicForUI kGMusicForUI) {
        IPlaybackService service = sService;
        return service != null ? service.comparePlaySongAndInputSong(kGMusicForUI) : false;
    }

    public static boolean isRunnerRunning() {
        IPlaybackService service = sService;
        return service != null ? service.isRunnerRunning() : false;
    }

    public static boolean isPlayBarVisible() {
        IPlaybackService service = sService;
        return service != null ? service.isPlayBarVisible() : false;
    }

    public static boolean isCurrentUseAudioPlayer() {
        IPlaybackService service = sService;
        return service != null ? service.isCurrentUseAudioPlayer() : false;
    }

    public static void setMusicType(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setMusicType(value);
        }
    }

    public static boolean isInLoadingMode() {
        IPlaybackService service = sService;
        return service != null ? service.isInLoadingMode() : false;
    }

    public static boolean isBuffering() {
        IPlaybackService service = sService;
        return service != null ? service.isBuffering() : false;
    }

    public static boolean isAdAudioPlaying() {
        IPlaybackService service = sService;
        return service != null ? service.isAdAudioPlaying() : false;
    }

    public static KGFile getInnerKGFile() {
        IPlaybackService service = sService;
        return service != null ? service.getInnerKGFile() : null;
    }

    public static long getCurrentAlbumId() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentAlbumId() : 0;
    }

    public static long getAdAudioPosition() {
        IPlaybackService service = sService;
        return service != null ? service.getAdAudioPosition() : 0;
    }

    public static boolean isSpeedEffectEnabled() {
        IPlaybackService service = sService;
        return service != null ? service.isSpeedEffectEnabled() : false;
    }

    public static boolean isSongSwitchDisabled() {
        IPlaybackService service = sService;
        return service != null ? service.isSongSwitchDisabled() : false;
    }

    public static boolean isEqEffectEnabled() {
        IPlaybackService service = sService;
        return service != null ? service.isEqEffectEnabled() : false;
    }

    public static int getSpeedEffectMode() {
        IPlaybackService service = sService;
        return service != null ? service.getSpeedEffectMode() : 0;
    }

    public static KGMusicWrapper[] getQueue() {
        IPlaybackService service = sService;
        return service != null ? service.getQueue() : null;
    }

    public static String getPlayingHashvalue() {
        IPlaybackService service = sService;
        return service != null ? service.getPlayingHashvalue() : null;
    }

    public static int getEqEffectMode() {
        IPlaybackService service = sService;
        return service != null ? service.getEqEffectMode() : 0;
    }

    public static void playNext(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.playNextFromParty(value);
        }
    }

    public static boolean isSpecialRadioMode() {
        IPlaybackService service = sService;
        return service != null ? service.isSpecialRadioMode() : false;
    }

    public static boolean isRadioMode() {
        IPlaybackService service = sService;
        return service != null ? service.isRadioMode() : false;
    }

    public static boolean isPlayingSpecialRadio() {
        IPlaybackService service = sService;
        return service != null ? service.isPlayingSpecialRadio() : false;
    }

    public static boolean isPlayingPodcast() {
        IPlaybackService service = sService;
        return service != null ? service.isPlayingPodcast() : false;
    }

    public static boolean isPlayingAudioAd() {
        IPlaybackService service = sService;
        return service != null ? service.isPlayingAudioAd() : false;
    }

    public static boolean isPlayingAd() {
        IPlaybackService service = sService;
        return service != null ? service.isPlayingAd() : false;
    }

    public static boolean isOperationBlocked() {
        IPlaybackService service = sService;
        return service != null ? service.isOperationBlocked() : false;
    }

    public static boolean isAudioAdMode() {
        IPlaybackService service = sService;
        return service != null ? service.isAudioAdMode() : false;
    }

    public static boolean isAccompanyDisabled() {
        IPlaybackService service = sService;
        return service != null ? service.isAccompanyDisabled() : false;
    }

    public static double[] getWaveData() {
        IPlaybackService service = sService;
        return service != null ? service.getWaveData() : null;
    }

    public static int getPlayModeValue() {
        IPlaybackService service = sService;
        return service != null ? service.getRepeatMode() : 0;
    }

    public static String getCurrentHash() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentHash() : null;
    }

    public static long getBufferedDuration() {
        IPlaybackService service = sService;
        return service != null ? service.getBufferedDuration() : 0;
    }

    public static int getAudioId() {
        IPlaybackService service = sService;
        return service != null ? service.getAudioId() : 0;
    }

    public static void clearQueue() {
        IPlaybackService service = sService;
        if (service != null) {
            service.clearQueue();
        }
    }

    public static void switchToLocalPlayer() {
        IPlaybackService service = sService;
        if (service != null) {
            service.switchToLocalPlayer();
        }
    }

    public static void stopPlayVoice() {
        IPlaybackService service = sService;
        if (service != null) {
            service.stopPlayVoice();
        }
    }

    public static void setSpeedEffectEnabled(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setSpeedEffectEnabled(enabled);
        }
    }

    public static void setPlayMode(int playMode, boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setPlayMode(playMode, enabled);
        }
    }

    public static void setPlayChannel(Channel channel, Initiator initor) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setPlayChannel(channel, initor);
        }
    }

    public static void setKuqunStatus(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setKuqunStatus(value);
        }
    }

    public static void reloadQueueAfterScan(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.reloadQueueAfterScan(enabled);
        }
    }

    public static void pauseKuqun() {
        IPlaybackService service = sService;
        if (service != null) {
            service.pauseKuqun();
        }
    }

    public static boolean isSegmentPlay() {
        IPlaybackService service = sService;
        return service != null ? service.isSegmentPlay() : false;
    }

    public static boolean isOnFirstBuffering() {
        IPlaybackService service = sService;
        return service != null ? service.isOnFirstBuffering() : false;
    }

    public static boolean isMiniBarShowing() {
        IPlaybackService service = sService;
        return service != null ? service.isMiniBarShowing() : false;
    }

    public static boolean isKugouPlayMode() {
        IPlaybackService service = sService;
        return service != null ? service.isKugouPlayMode() : false;
    }

    public static boolean isFullSongInMv() {
        IPlaybackService service = sService;
        return service != null ? service.isFullSongInMv() : false;
    }

    public static int getLightColor() {
        IPlaybackService service = sService;
        return service != null ? service.getLightColor() : 0;
    }

    public static boolean getDLNAVolume() {
        IPlaybackService service = sService;
        return service != null ? service.getDLNAVolume() : false;
    }

    public static long getCurrentMusicPlayDuration() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentMusicPlayDuration() : 0;
    }

    public static long getCurrentKuqunId() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentKuqunId() : 0;
    }

    public static long getAlbumId() {
        IPlaybackService service = sService;
        return service != null ? service.getAlbumId() : 0;
    }

    public static void enqueueAfterFees(KGMusicWrapper[] wrappers, boolean refresh) {
        IPlaybackService service = sService;
        if (service != null) {
            service.enqueueAfterFees(wrappers, refresh);
        }
    }

    public static void stopTryListen(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.stopTryListen(enabled);
        }
    }

    public static void setVolume(float volume) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setVolume(volume);
        }
    }

    public static void setRecommendMode(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setRecommendMode(enabled);
        }
    }

    public static void setPauseRun(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setPauseRun(enabled);
        }
    }

    public static void setDLNAVolumeBalance(int progress) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setDLNAVolumeBalance(progress);
        }
    }

    public static void resumePlay(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.resumePlay(value);
        }
    }

    public static void removeAllTrack() {
        IPlaybackService service = sService;
        if (service != null) {
            service.removeAllTrack();
        }
    }

    public static void play(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.play(value);
        }
    }

    public static void pauseRunnerRadioService(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.pauseRunnerRadioService(enabled);
        }
    }

    public static boolean isUsingRemotePlayer() {
        IPlaybackService service = sService;
        return service != null ? service.isUsingRemotePlayer() : false;
    }

    public static boolean isServiceReady() {
        IPlaybackService service = sService;
        return service != null ? service.isServiceReady() : false;
    }

    public static boolean isPlayingRadio() {
        IPlaybackService service = sService;
        return service != null ? service.isPlayingRadio() : false;
    }

    public static boolean isNetPlayReady() {
        IPlaybackService service = sService;
        return service != null ? service.isNetPlayReady() : false;
    }

    public static boolean isLiveInMv() {
        IPlaybackService service = sService;
        return service != null ? service.isLiveInMv() : false;
    }

    public static boolean isColorChangeEnabled() {
        IPlaybackService service = sService;
        return service != null ? service.isColorChangeEnabled() : false;
    }

    public static boolean isAudioAdLocked() {
        IPlaybackService service = sService;
        return service != null ? service.isAudioAdLocked() : false;
    }

    public static boolean isAdUnfinished() {
        IPlaybackService service = sService;
        return service != null ? service.isAdUnfinished() : false;
    }

    public static String getSongSource() {
        IPlaybackService service = sService;
        return service != null ? service.getSongSource() : null;
    }

    public static int getPlayContentMode() {
        IPlaybackService service = sService;
        return service != null ? service.getPlayContentMode() : 0;
    }

    public static long getMixId() {
        IPlaybackService service = sService;
        return service != null ? service.getMixId() : 0;
    }

    public static String getKuqunUrl() {
        IPlaybackService service = sService;
        return service != null ? service.getKuqunUrl() : null;
    }

    public static String getKuqunName() {
        IPlaybackService service = sService;
        return service != null ? service.getKuqunName() : null;
    }

    public static boolean getKuqunLiveStatus() {
        IPlaybackService service = sService;
        return service != null ? service.getKuqunLiveStatus() : false;
    }

    public static int getKGSecondPlayerPlayStatus() {
        IPlaybackService service = sService;
        return service != null ? service.getKGSecondPlayerPlayStatus() : 0;
    }

    public static int getFlashStyle() {
        IPlaybackService service = sService;
        return service != null ? service.getFlashStyle() : 0;
    }

    public static int getDjStyle() {
        IPlaybackService service = sService;
        return service != null ? service.getDjStyle() : 0;
    }

    public static long getCurrentPlayingId() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentPlayingId() : 0;
    }

    public static int getCurrentPlayQuality() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentPlayQuality() : 0;
    }

    public static long getCurrentMixSongId() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentMixSongId() : 0;
    }

    public static long getCurrentAudioId() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentAudioId() : 0;
    }

    public static String getAlbumName() {
        IPlaybackService service = sService;
        return service != null ? service.getAlbumName() : null;
    }

    public static void connectCrossPlatformDevice(String deviceInfo, String data) {
        IPlaybackService service = sService;
        if (service != null) {
            service.connectCrossPlatformDevice(deviceInfo, data);
        }
    }

    public static void turnOnLoadingMode() {
        IPlaybackService service = sService;
        if (service != null) {
            service.turnOnLoadingMode();
        }
    }

    public static void stopRunnerRadioService() {
        IPlaybackService service = sService;
        if (service != null) {
            service.stopRunnerRadioService();
        }
    }

    public static void stopRun() {
        IPlaybackService service = sService;
        if (service != null) {
            service.stopRun();
        }
    }

    public static void setSyncEffectMode(int mode, long flags, int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setSyncEffectMode(mode, flags, value);
        }
    }

    public static void setShuffleEnabled(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setShuffleEnabled(enabled);
        }
    }

    public static void setRepeatEnabled(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setRepeatEnabled(enabled);
        }
    }

    public static void setQueue(KGMusicWrapper[] musicWrappers) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setQueue(musicWrappers);
        }
    }

    public static void setPlayingChannel(Channel channel, Initiator initiator) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setPlayingChannel(channel, initiator);
        }
    }

    public static void setMode(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setMode(value);
        }
    }

    public static void setKGSecondPlayerVolume(float volume) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setKGSecondPlayerVolume(volume);
        }
    }

    public static void setKGSecondPlayerSource(KGMusicWrapper wrapper) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setKGSecondPlayerSource(wrapper);
        }
    }

    public static void setKGSecondPlayerDataSourceWithPath(String uri) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setKGSecondPlayerDataSourceWithPath(uri);
        }
    }

    public static void setIsKuqunMode(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setIsKuqunMode(enabled);
        }
    }

    public static void setEffectEnabled(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setEffectEnabled(enabled);
        }
    }

    public static void setDesktopLyricLocked(boolean locked) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setDesktopLyricLocked(locked);
        }
    }

    public static void setColorChangeEnabled(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setColorChangeEnabled(enabled);
        }
    }

    public static void setCloudLossless(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setCloudLossless(enabled);
        }
    }

    public static void setCloudFlag(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setCloudFlag(enabled);
        }
    }

    public static void setChannel(Channel channel, Initiator initiator) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setChannel(channel, initiator);
        }
    }

    public static void setAutoPlayEnabled(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setAutoPlayEnabled(enabled);
        }
    }

    public static void setAudioAdPrepared(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setAudioAdPrepared(enabled);
        }
    }

    public static void setActivityState(int activityId, int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setActivityState(activityId, value);
        }
    }

    public static void savePlayQueue(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.savePlayQueue(enabled);
        }
    }

    public static void removeTracks(int integer, int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.removeTracks(integer, value);
        }
    }

    public static void recoverPlayQueue() {
        IPlaybackService service = sService;
        if (service != null) {
            service.recoverPlayQueue();
        }
    }

    public static void quitParty() {
        IPlaybackService service = sService;
        if (service != null) {
            service.quitParty();
        }
    }

    public static void previous(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.playPreviousFromParty(value);
        }
    }

    public static void playPrevious(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.playPreviousFromParty(value);
        }
    }

    public static void playPrev(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.playPrev(value);
        }
    }

    public static void playFromQueue(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.playFromQueue(value);
        }
    }

    public static void playByIndex(int position) {
        IPlaybackService service = sService;
        if (service != null) {
            service.playIndex(position);
        }
    }

    public static void next(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.playNextFromParty(value);
        }
    }

    public static boolean isUsingCrossPlatformPlayer() {
        IPlaybackService service = sService;
        return service != null ? service.isUsingCrossPlatformPlayer() : false;
    }

    public static boolean isSpecialPlaying() {
        IPlaybackService service = sService;
        return service != null ? service.isSpecialPlaying() : false;
    }

    public static boolean isPlayingMusic(KGMusicWrapper musicWrapper) {
        IPlaybackService service = sService;
        return service != null ? service.isPlayingMusic(musicWrapper) : false;
    }

    public static boolean isPlaybackLocked() {
        IPlaybackService service = sService;
        return service != null ? service.isPlaybackLocked() : false;
    }

    public static boolean isPlaySpecialRadio() {
        IPlaybackService service = sService;
        return service != null ? service.isPlaySpecialRadio() : false;
    }

    public static boolean isPaused() {
        IPlaybackService service = sService;
        return service != null ? service.isPaused() : false;
    }

    public static boolean isNetSong() {
        IPlaybackService service = sService;
        return service != null ? service.isNetSong() : false;
    }

    public static boolean isLyricSlideBlocked() {
        IPlaybackService service = sService;
        return service != null ? service.isLyricSlideBlocked() : false;
    }

    public static boolean isListenPartPlaying() {
        IPlaybackService service = sService;
        return service != null ? service.isListenPartPlaying() : false;
    }

    public static boolean isListenPanelSuppressed() {
        IPlaybackService service = sService;
        return service != null ? service.isListenPanelSuppressed() : false;
    }

    public static boolean isFlashMode() {
        IPlaybackService service = sService;
        return service != null ? service.isFlashMode() : false;
    }

    public static boolean isFlashEnabled() {
        IPlaybackService service = sService;
        return service != null ? service.isFlashEnabled() : false;
    }

    public static boolean isExternalPlaying() {
        IPlaybackService service = sService;
        return service != null ? service.isExternalPlaying() : false;
    }

    public static boolean isEffectEnabled() {
        IPlaybackService service = sService;
        return service != null ? service.isEffectEnabled() : false;
    }

    public static boolean isDjMode() {
        IPlaybackService service = sService;
        return service != null ? service.isDjMode() : false;
    }

    public static boolean isDjEnabled() {
        IPlaybackService service = sService;
        return service != null ? service.isDjEnabled() : false;
    }

    public static boolean isAudioAdPlaying() {
        IPlaybackService service = sService;
        return service != null ? service.isAudioAdPlaying() : false;
    }

    public static boolean isAdvanceIconDisabled() {
        IPlaybackService service = sService;
        return service != null ? service.isAdvanceIconDisabled() : false;
    }

    public static boolean isAdPlaying() {
        IPlaybackService service = sService;
        return service != null ? service.isAdPlaying() : false;
    }

    public static void insertPlayAfterFees(KGMusicWrapper[] wrappers, boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.insertPlayAfterFees(wrappers, enabled);
        }
    }

    public static KGMusicWrapper getPreviousKGMusicWrapper() {
        IPlaybackService service = sService;
        return service != null ? service.getPreviousKGMusicWrapper() : null;
    }

    public static KGMusicWrapper getPrevWrapper() {
        IPlaybackService service = sService;
        return service != null ? service.getPrevWrapper() : null;
    }

    public static int getPlaybackService() {
        IPlaybackService service = sService;
        return service != null ? service.getPlaybackService() : 0;
    }

    public static String[] getPlaybackList() {
        IPlaybackService service = sService;
        return service != null ? service.getPlaybackList() : null;
    }

    public static int getPlayState() {
        IPlaybackService service = sService;
        return service != null ? service.getPlayState() : 0;
    }

    public static KGMusicWrapper[] getPlayQueue() {
        IPlaybackService service = sService;
        return service != null ? service.getPlayQueue() : null;
    }

    public static KGMusicWrapper getNextWrapper() {
        IPlaybackService service = sService;
        return service != null ? service.getNextWrapper() : null;
    }

    public static KGMusicWrapper getNextKGMusicWrapper() {
        IPlaybackService service = sService;
        return service != null ? service.getNextKGMusicWrapper() : null;
    }

    public static int getLyricState() {
        IPlaybackService service = sService;
        return service != null ? service.getLyricState() : 0;
    }

    public static boolean getKuqunMemberLiveStatus() {
        IPlaybackService service = sService;
        return service != null ? service.getKuqunMemberLiveStatus() : false;
    }

    public static boolean getKuqunDjLiveStatus() {
        IPlaybackService service = sService;
        return service != null ? service.getKuqunDjLiveStatus() : false;
    }

    public static String getDLNAPlayerUUid() {
        IPlaybackService service = sService;
        return service != null ? service.getDLNAPlayerUUid() : null;
    }

    public static long getCurrentPosition(boolean enabled) {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentPosition(enabled) : 0;
    }

    public static long getCurrentPlayId() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentPlayId() : 0;
    }

    public static KGMusicWrapper getCurrentMusicWrapper() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentMusicWrapper() : null;
    }

    public static String getCurrentHashValue() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentHashValue() : null;
    }

    public static String getCurrentDisplayInfo() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentDisplayInfo() : null;
    }

    public static long getCurrentAuthorId() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentAuthorId() : 0;
    }

    public static String getCurrentAudioPath() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentAudioPath() : null;
    }

    public static String getCurVoiceUrl() {
        IPlaybackService service = sService;
        return service != null ? service.getCurVoiceUrl() : null;
    }

    public static int getCurMusicFeeType() {
        IPlaybackService service = sService;
        return service != null ? service.getCurMusicFeeType() : 0;
    }

    public static boolean getChannelId() {
        IPlaybackService service = sService;
        return service != null ? service.getChannelId() : false;
    }

    public static boolean cancelLoadingMode() {
        IPlaybackService service = sService;
        return service != null ? service.cancelLoadingMode() : false;
    }

    public static void updateRemoteClient(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.updateRemoteClient(value);
        }
    }

    public static void updateCrossPlatformState(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.updateCrossPlatformState(enabled);
        }
    }

    public static void unbindPlaybackService() {
        IPlaybackService service = sService;
        if (service != null) {
            service.unbindPlaybackService();
        }
    }

    public static void syncMiniAppPlayerEvent(String taskType, String event) {
        IPlaybackService service = sService;
        if (service != null) {
            service.syncMiniAppPlayerEvent(taskType, event);
        }
    }

    public static boolean switchToDLNAPlayer(boolean enabled) {
        IPlaybackService service = sService;
        return service != null ? service.switchToDLNAPlayer(enabled) : false;
    }

    public static void stopWithReason(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.stopWithReason(value);
        }
    }

    public static void stopTask(int taskType) {
        IPlaybackService service = sService;
        if (service != null) {
            service.stopTask(taskType);
        }
    }

    public static void stopPlay(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.stopPlay(value);
        }
    }

    public static void stopLiveRecordForKuqun(boolean enabled, int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.stopLiveRecordForKuqun(enabled, value);
        }
    }

    public static void stopKGPlayer() {
        IPlaybackService service = sService;
        if (service != null) {
            service.stopKGPlayer();
        }
    }

    public static void stopCurrent() {
        IPlaybackService service = sService;
        if (service != null) {
            service.stopCurrent();
        }
    }

    public static void stop(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.stop(value);
        }
    }

    public static void startRunnerRadioService(boolean enabled, int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.startRunnerRadioService(enabled, value);
        }
    }

    public static void startRun() {
        IPlaybackService service = sService;
        if (service != null) {
            service.startRun();
        }
    }

    public static void startForegroundPlay() {
        IPlaybackService service = sService;
        if (service != null) {
            service.startForegroundPlay();
        }
    }

    public static void startCurTryListen() {
        IPlaybackService service = sService;
        if (service != null) {
            service.startCurTryListen();
        }
    }

    public static void startChannel(Channel channel, Initiator initiator) {
        IPlaybackService service = sService;
        if (service != null) {
            service.startChannel(channel, initiator);
        }
    }

    public static void startCache() {
        IPlaybackService service = sService;
        if (service != null) {
            service.startCache();
        }
    }

    public static void startAndFadeIn() {
        IPlaybackService service = sService;
        if (service != null) {
            service.startAndFadeIn();
        }
    }

    public static void skipCurrent() {
        IPlaybackService service = sService;
        if (service != null) {
            service.skipCurrent();
        }
    }

    public static void showDeskLyric() {
        IPlaybackService service = sService;
        if (service != null) {
            service.showDeskLyric();
        }
    }

    public static boolean shouldHideAccompany() {
        IPlaybackService service = sService;
        return service != null ? service.shouldHideAccompany() : false;
    }

    public static boolean shouldClearAvatar() {
        IPlaybackService service = sService;
        return service != null ? service.shouldClearAvatar() : false;
    }

    public static void setVolume(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setVolume(value);
        }
    }

    public static void setVirtualizerSpread(float volume) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setVirtualizerSpread(volume);
        }
    }

    public static void setVirtualizerSideGain(float volume) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setVirtualizerSideGain(volume);
        }
    }

    public static void setVirtualizerHeight(float volume) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setVirtualizerHeight(volume);
        }
    }

    public static void setVirtualizerGainCorrection(float volume) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setVirtualizerGainCorrection(volume);
        }
    }

    public static void setSpeedEffectMode(int index) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setSpeedEffectMode(index);
        }
    }

    public static void setRunnerManualBpm(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setRunnerManualBpm(enabled);
        }
    }

    public static void setRunnerDebugArgs(int[] ints) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setRunnerDebugArgs(ints);
        }
    }

    public static void setQueueWrapper(KGMusicWrapper[] wrappers) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setQueueWrapper(wrappers);
        }
    }

    public static void setQueue(KGMusicWrapper[] wrappers, boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setQueue(wrappers, enabled);
        }
    }

    public static void setListenPartyMode(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setListenPartyMode(value);
        }
    }

    public static void setLightColor(int color) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setLightColor(color);
        }
    }

    public static void setFlashStyle(int newStyle) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setFlashStyle(newStyle);
        }
    }

    public static void setFlashEnabled(boolean newOpen) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setFlashEnabled(newOpen);
        }
    }

    public static void setFlashColorful(boolean activated) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setFlashColorful(activated);
        }
    }

    public static void setFlashColor(int color) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setFlashColor(color);
        }
    }

    public static void setEraTarget(float targetBr) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setEraTarget(targetBr);
        }
    }

    public static void setEraMaxYear(float maxBr) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setEraMaxYear(maxBr);
        }
    }

    public static void setEraCutoff(float cutoff) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setEraCutoff(cutoff);
        }
    }

    public static void setEraBaseYear(float baseBr) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setEraBaseYear(baseBr);
        }
    }

    public static void setEraAlignMid(float align) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setEraAlignMid(align);
        }
    }

    public static void setEraAlignLow(float align) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setEraAlignLow(align);
        }
    }

    public static void setEraAlignHigh(float align) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setEraAlignHigh(align);
        }
    }

    public static void setEqEffectMode(int index) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setEqEffectMode(index);
        }
    }

    public static void setEqEffectEnabled(boolean checked) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setEqEffectEnabled(checked);
        }
    }

    public static void setDjStyle(int newStyle) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setDjStyle(newStyle);
        }
    }

    public static void setDjEnabled(boolean newOpen) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setDjEnabled(newOpen);
        }
    }

    public static void setCurrentRadioKey(String text) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setCurrentRadioKey(text);
        }
    }

    public static void setCurrentIndex(int currentPos) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setCurrentIndex(currentPos);
        }
    }

    public static void setCurrentChannel(Channel channelObj, Initiator initiator) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setCurrentChannel(channelObj, initiator);
        }
    }

    public static void sendPrevCommand(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.sendPrevCommand(value);
        }
    }

    public static void sendNextCommand(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.sendNextCommand(value);
        }
    }

    public static void sendAction(String text, String text2) {
        IPlaybackService service = sService;
        if (service != null) {
            service.sendAction(text, text2);
        }
    }

    /** Selects the DLNA device with this id; true when the device is known. */
    public static boolean selectDLNADeviceById(String id) {
        IPlaybackService service = sService;
        return service != null ? service.selectDLNADeviceById(id) : false;
    }

    /** Selects the DLNA device found by discovery (its raw device object); true when it is known. */
    public static boolean selectDLNADevice(Object device) {
        IPlaybackService service = sService;
        return service != null ? service.selectDLNADevice(device) : false;
    }

    public static void seekTo(int seekPosition) {
        IPlaybackService service = sService;
        if (service != null) {
            service.seekTo(seekPosition);
        }
    }

    public static void seekAdAudio(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.seekAdAudio(value);
        }
    }

    public static void resumeRestored(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.resumeRestored(value);
        }
    }

    public static void resumeLivePlayForKuqun() {
        IPlaybackService service = sService;
        if (service != null) {
            service.resumeLivePlayForKuqun();
        }
    }

    public static void resetRunningPlayedSongCoung() {
        IPlaybackService service = sService;
        if (service != null) {
            service.resetRunningPlayedSongCoung();
        }
    }

    public static void resetPlayer() {
        IPlaybackService service = sService;
        if (service != null) {
            service.resetPlayer();
        }
    }

    public static void resetPlayback() {
        IPlaybackService service = sService;
        if (service != null) {
            service.resetPlayback();
        }
    }

    public static void resetNotification() {
        IPlaybackService service = sService;
        if (service != null) {
            service.resetNotification();
        }
    }

    public static void replayCurrent() {
        IPlaybackService service = sService;
        if (service != null) {
            service.replayCurrent();
        }
    }

    public static void removeTrackById(long[] longs) {
        IPlaybackService service = sService;
        if (service != null) {
            service.removeTrackById(longs);
        }
    }

    public static void removeTrackByHashValue(String[] strings) {
        IPlaybackService service = sService;
        if (service != null) {
            service.removeTrackByHashValue(strings);
        }
    }

    public static void reloadQueue() {
        IPlaybackService service = sService;
        if (service != null) {
            service.reloadQueue();
        }
    }

    public static void refreshEffect() {
        IPlaybackService service = sService;
        if (service != null) {
            service.refreshEffect();
        }
    }

    public static void quitListenParty() {
        IPlaybackService service = sService;
        if (service != null) {
            service.quitListenParty();
        }
    }

    public static void prepareRunnerRadio() {
        IPlaybackService service = sService;
        if (service != null) {
            service.prepareRunnerRadio();
        }
    }

    public static void playbackAction(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.playbackAction(value);
        }
    }

    public static void playQueueItem(int i) {
        IPlaybackService service = sService;
        if (service != null) {
            service.playQueueItem(i);
        }
    }

    public static void playPreviousFrom(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.playPreviousFrom(value);
        }
    }

    public static void playOnEmptyQueue(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.playOnEmptyQueue(value);
        }
    }

    public static void playMusicWrapper(KGMusicWrapper musicWrapper) {
        IPlaybackService service = sService;
        if (service != null) {
            service.playMusicWrapper(musicWrapper);
        }
    }

    public static void playChannel(Channel channel, Initiator initiator) {
        IPlaybackService service = sService;
        if (service != null) {
            service.playChannel(channel, initiator);
        }
    }

    public static void playByPosition(int index) {
        IPlaybackService service = sService;
        if (service != null) {
            service.playByPosition(index);
        }
    }

    public static void playAtIndex(int queuePosition) {
        IPlaybackService service = sService;
        if (service != null) {
            service.playAtIndex(queuePosition);
        }
    }

    public static void pauseRestored(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.pauseRestored(value);
        }
    }

    public static void pauseLivePlayForKuqun() {
        IPlaybackService service = sService;
        if (service != null) {
            service.pauseLivePlayForKuqun();
        }
    }

    public static void pauseFrom(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.pauseFrom(value);
        }
    }

    public static void openSongAt(int position) {
        IPlaybackService service = sService;
        if (service != null) {
            service.openSongAt(position);
        }
    }

    public static void onUiResumed() {
        IPlaybackService service = sService;
        if (service != null) {
            service.onUiResumed();
        }
    }

    public static void onUiForeground() {
        IPlaybackService service = sService;
        if (service != null) {
            service.onUiForeground();
        }
    }

    public static void onUiBackground() {
        IPlaybackService service = sService;
        if (service != null) {
            service.onUiBackground();
        }
    }

    public static void notifyUiBackground() {
        IPlaybackService service = sService;
        if (service != null) {
            service.notifyUiBackground();
        }
    }

    public static void notifyConnectClosed(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.notifyConnectClosed(value);
        }
    }

    public static boolean needsDownload(KGMusicWrapper wrapper) {
        IPlaybackService service = sService;
        return service != null ? service.needsDownload(wrapper) : false;
    }

    public static boolean needForegroundPlay() {
        IPlaybackService service = sService;
        return service != null ? service.needForegroundPlay() : false;
    }

    public static boolean needDownload(KGMusicWrapper music) {
        IPlaybackService service = sService;
        return service != null ? service.needDownload(music) : false;
    }

    public static boolean isVoicePlaying() {
        IPlaybackService service = sService;
        return service != null ? service.isVoicePlaying() : false;
    }

    public static boolean isVoiceChangerEnabled() {
        IPlaybackService service = sService;
        return service != null ? service.isVoiceChangerEnabled() : false;
    }

    public static boolean isVideoMode() {
        IPlaybackService service = sService;
        return service != null ? service.isVideoMode() : false;
    }

    public static boolean isUsingPcPlayer() {
        IPlaybackService service = sService;
        return service != null ? service.isUsingPcPlayer() : false;
    }

    public static boolean isUsingExternalPlayer() {
        IPlaybackService service = sService;
        return service != null ? service.isUsingExternalPlayer() : false;
    }

    public static boolean isUserDecodePlayer() {
        IPlaybackService service = sService;
        return service != null ? service.isUserDecodePlayer() : false;
    }

    public static boolean isTipsBlocked() {
        IPlaybackService service = sService;
        return service != null ? service.isTipsBlocked() : false;
    }

    public static boolean isSpeedUnsupported() {
        IPlaybackService service = sService;
        return service != null ? service.isSpeedUnsupported() : false;
    }

    public static boolean isSpecialRadioQueue() {
        IPlaybackService service = sService;
        return service != null ? service.isSpecialRadioQueue() : false;
    }

    public static boolean isSpecialRadioEnabled() {
        IPlaybackService service = sService;
        return service != null ? service.isSpecialRadioEnabled() : false;
    }

    public static boolean isSilentMode() {
        IPlaybackService service = sService;
        return service != null ? service.isSilentMode() : false;
    }

    public static boolean isShuffleEnabled() {
        IPlaybackService service = sService;
        return service != null ? service.isShuffleEnabled() : false;
    }

    public static boolean isSecondPlayerPlay() {
        IPlaybackService service = sService;
        return service != null ? service.isSecondPlayerPlay() : false;
    }

    public static boolean isRestrictedQueuePlaying() {
        IPlaybackService service = sService;
        return service != null ? service.isRestrictedQueuePlaying() : false;
    }

    public static boolean isRestorePending() {
        IPlaybackService service = sService;
        return service != null ? service.isRestorePending() : false;
    }

    public static boolean isRepeatEnabled() {
        IPlaybackService service = sService;
        return service != null ? service.isRepeatEnabled() : false;
    }

    public static boolean isRadioStationPlaying() {
        IPlaybackService service = sService;
        return service != null ? service.isRadioStationPlaying() : false;
    }

    public static boolean isRadioLocked() {
        IPlaybackService service = sService;
        return service != null ? service.isRadioLocked() : false;
    }

    public static boolean isProgramPlaying() {
        IPlaybackService service = sService;
        return service != null ? service.isProgramPlaying() : false;
    }

    public static boolean isPreparing() {
        IPlaybackService service = sService;
        return service != null ? service.isPreparing() : false;
    }

    public static boolean isPlayingSpecialQueue() {
        IPlaybackService service = sService;
        return service != null ? service.isPlayingSpecialQueue() : false;
    }

    public static boolean isPlayingListenPart() {
        IPlaybackService service = sService;
        return service != null ? service.isPlayingListenPart() : false;
    }

    public static boolean isPlayingExclusiveQueue() {
        IPlaybackService service = sService;
        return service != null ? service.isPlayingExclusiveQueue() : false;
    }

    public static boolean isPlayingBarAdShowing() {
        IPlaybackService service = sService;
        return service != null ? service.isPlayingBarAdShowing() : false;
    }

    public static boolean isPlaying(boolean enabled) {
        IPlaybackService service = sService;
        return service != null ? service.isPlaying(enabled) : false;
    }

    public static boolean isPlayerSwipeLocked() {
        IPlaybackService service = sService;
        return service != null ? service.isPlayerSwipeLocked() : false;
    }

    public static boolean isPlayerSwipeBlocked() {
        IPlaybackService service = sService;
        return service != null ? service.isPlayerSwipeBlocked() : false;
    }

    public static boolean isPlayerActionBlocked() {
        IPlaybackService service = sService;
        return service != null ? service.isPlayerActionBlocked() : false;
    }

    public static boolean isPlayEnabled() {
        IPlaybackService service = sService;
        return service != null ? service.isPlayEnabled() : false;
    }

    public static boolean isPlayDeviceConnected() {
        IPlaybackService service = sService;
        return service != null ? service.isPlayDeviceConnected() : false;
    }

    public static boolean isPlayBarShowing() {
        IPlaybackService service = sService;
        return service != null ? service.isPlayBarShowing() : false;
    }

    public static boolean isOnline() {
        IPlaybackService service = sService;
        return service != null ? service.isOnline() : false;
    }

    public static boolean isMiniBarShown() {
        IPlaybackService service = sService;
        return service != null ? service.isMiniBarShown() : false;
    }

    public static boolean isLyricTapBlocked() {
        IPlaybackService service = sService;
        return service != null ? service.isLyricTapBlocked() : false;
    }

    public static boolean isLocalPlayback() {
        IPlaybackService service = sService;
        return service != null ? service.isLocalPlayback() : false;
    }

    public static boolean isLocal(KGMusicWrapper wrapper) {
        IPlaybackService service = sService;
        return service != null ? service.isLocal(wrapper) : false;
    }

    public static boolean isLoadAllowed() {
        IPlaybackService service = sService;
        return service != null ? service.isLoadAllowed() : false;
    }

    public static boolean isKuqunPlayingSong() {
        IPlaybackService service = sService;
        return service != null ? service.isKuqunPlayingSong() : false;
    }

    public static boolean isKuqunPlayingLiveShow() {
        IPlaybackService service = sService;
        return service != null ? service.isKuqunPlayingLiveShow() : false;
    }

    public static boolean isKuqunMode() {
        IPlaybackService service = sService;
        return service != null ? service.isKuqunMode() : false;
    }

    public static boolean isKtvFloatIconShown() {
        IPlaybackService service = sService;
        return service != null ? service.isKtvFloatIconShown() : false;
    }

    public static boolean isKGRecordCompletion() {
        IPlaybackService service = sService;
        return service != null ? service.isKGRecordCompletion() : false;
    }

    public static boolean isInsertRestricted() {
        IPlaybackService service = sService;
        return service != null ? service.isInsertRestricted() : false;
    }

    public static boolean isInPlayingState(boolean enabled) {
        IPlaybackService service = sService;
        return service != null ? service.isInPlayingState(enabled) : false;
    }

    public static boolean isInExclusiveMode() {
        IPlaybackService service = sService;
        return service != null ? service.isInExclusiveMode() : false;
    }

    public static boolean isFullScreenMode() {
        IPlaybackService service = sService;
        return service != null ? service.isFullScreenMode() : false;
    }

    public static boolean isFreeListenMode() {
        IPlaybackService service = sService;
        return service != null ? service.isFreeListenMode() : false;
    }

    public static boolean isFlashOpen() {
        IPlaybackService service = sService;
        return service != null ? service.isFlashOpen() : false;
    }

    public static boolean isEqEnabled() {
        IPlaybackService service = sService;
        return service != null ? service.isEqEnabled() : false;
    }

    public static boolean isEffectOpen() {
        IPlaybackService service = sService;
        return service != null ? service.isEffectOpen() : false;
    }

    public static boolean isDownloadable(KGMusicWrapper wrapper) {
        IPlaybackService service = sService;
        return service != null ? service.isDownloadable(wrapper) : false;
    }

    public static boolean isDownloadFinish() {
        IPlaybackService service = sService;
        return service != null ? service.isDownloadFinish() : false;
    }

    public static boolean isDlnaIconShow() {
        IPlaybackService service = sService;
        return service != null ? service.isDlnaIconShow() : false;
    }

    public static boolean isDlnaEffectSupported() {
        IPlaybackService service = sService;
        return service != null ? service.isDlnaEffectSupported() : false;
    }

    public static boolean isCurrentSong(KGMusicWrapper kgMusicWrapper) {
        IPlaybackService service = sService;
        return service != null ? service.isCurrentSong(kgMusicWrapper) : false;
    }

    public static boolean isCurrentLongAudio() {
        IPlaybackService service = sService;
        return service != null ? service.isCurrentLongAudio() : false;
    }

    public static boolean isCloudPlaying() {
        IPlaybackService service = sService;
        return service != null ? service.isCloudPlaying() : false;
    }

    public static boolean isCloudLossless() {
        IPlaybackService service = sService;
        return service != null ? service.isCloudLossless() : false;
    }

    public static boolean isChannelViewDisabled() {
        IPlaybackService service = sService;
        return service != null ? service.isChannelViewDisabled() : false;
    }

    public static boolean isCasting() {
        IPlaybackService service = sService;
        return service != null ? service.isCasting() : false;
    }

    public static boolean isAudioAdControlDisabled() {
        IPlaybackService service = sService;
        return service != null ? service.isAudioAdControlDisabled() : false;
    }

    public static boolean isAccOpen() {
        IPlaybackService service = sService;
        return service != null ? service.isAccOpen() : false;
    }

    public static boolean isAIRadioPlaying() {
        IPlaybackService service = sService;
        return service != null ? service.isAIRadioPlaying() : false;
    }

    public static void insertAfterFees(int pos, KGMusicWrapper[] wrappers, boolean refresh) {
        IPlaybackService service = sService;
        if (service != null) {
            service.insertAfterFees(pos, wrappers, refresh);
        }
    }

    public static void hideDeskLyric() {
        IPlaybackService service = sService;
        if (service != null) {
            service.hideDeskLyric();
        }
    }

    public static boolean hasPlayingSong() {
        IPlaybackService service = sService;
        return service != null ? service.hasPlayingSong() : false;
    }

    public static boolean hasPlayingBar() {
        IPlaybackService service = sService;
        return service != null ? service.hasPlayingBar() : false;
    }

    public static boolean hasBottomTitle() {
        IPlaybackService service = sService;
        return service != null ? service.hasBottomTitle() : false;
    }

    public static int getVoiceChangerType() {
        IPlaybackService service = sService;
        return service != null ? service.getVoiceChangerType() : 0;
    }

    public static long getTotalDuration(boolean enabled) {
        IPlaybackService service = sService;
        return service != null ? service.getTotalDuration(enabled) : 0;
    }

    public static String[] getSongTitles(long songId) {
        IPlaybackService service = sService;
        return service != null ? service.getSongTitles(songId) : null;
    }

    public static String[] getSongImageUrls(long songId) {
        IPlaybackService service = sService;
        return service != null ? service.getSongImageUrls(songId) : null;
    }

    public static long getSingerId() {
        IPlaybackService service = sService;
        return service != null ? service.getSingerId() : 0;
    }

    public static String getQueueKey() {
        IPlaybackService service = sService;
        return service != null ? service.getQueueKey() : null;
    }

    public static KGSong[] getQueueAndConvertToKGSongs() {
        IPlaybackService service = sService;
        return service != null ? service.getQueueAndConvertToKGSongs() : null;
    }

    public static String getPlaybackInfo() {
        IPlaybackService service = sService;
        return service != null ? service.getPlaybackInfo() : null;
    }

    public static int getPlayStatus() {
        IPlaybackService service = sService;
        return service != null ? service.getPlayStatus() : 0;
    }

    public static int getPlaySpeed() {
        IPlaybackService service = sService;
        return service != null ? service.getPlaySpeed() : 0;
    }

    public static long getPlayPosition(int length) {
        IPlaybackService service = sService;
        return service != null ? service.getPlayPosition(length) : 0;
    }

    public static long getPlayPosition() {
        IPlaybackService service = sService;
        return service != null ? service.getPlayPosition() : 0;
    }

    public static boolean getPath() {
        IPlaybackService service = sService;
        return service != null ? service.getPath() : false;
    }

    public static int getPartyToken(long time) {
        IPlaybackService service = sService;
        return service != null ? service.getPartyToken(time) : 0;
    }

    public static int getMusicType() {
        IPlaybackService service = sService;
        return service != null ? service.getMusicType() : 0;
    }

    public static int getListenPartyClient(long userid) {
        IPlaybackService service = sService;
        return service != null ? service.getListenPartyClient(userid) : 0;
    }

    public static int getKuqunMemberRole() {
        IPlaybackService service = sService;
        return service != null ? service.getKuqunMemberRole() : 0;
    }

    public static long getKuqunGroupId() {
        IPlaybackService service = sService;
        return service != null ? service.getKuqunGroupId() : 0;
    }

    public static int getFlashColor() {
        IPlaybackService service = sService;
        return service != null ? service.getFlashColor() : 0;
    }

    public static int getEqType() {
        IPlaybackService service = sService;
        return service != null ? service.getEqType() : 0;
    }

    public static boolean getEffectType() {
        IPlaybackService service = sService;
        return service != null ? service.getEffectType() : false;
    }

    public static KGMusicWrapper getCurrentWrapper(boolean enabled) {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentWrapper(enabled) : null;
    }

    public static String getCurrentTrackName() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentTrackName() : null;
    }

    public static int getCurrentSong() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentSong() : 0;
    }

    public static long getCurrentSingerId() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentSingerId() : 0;
    }

    public static int getCurrentPositionSafe(boolean enabled) {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentPositionSafe(enabled) : 0;
    }

    public static KGMusicWrapper getCurrentPlayingWrapper(boolean enabled) {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentPlayingWrapper(enabled) : null;
    }

    public static String getCurrentPlayInfo() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentPlayInfo() : null;
    }

    public static String getCurrentPid() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentPid() : null;
    }

    public static KGMusicWrapper getCurrentMusicWrapper(boolean enabled) {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentMusicWrapper(enabled) : null;
    }

    public static KGMusicWrapper getCurrentKGMusicWrapper(boolean enabled) {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentKGMusicWrapper(enabled) : null;
    }

    public static long getCurrentArtistId() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentArtistId() : 0;
    }

    public static String getCurrentAlbumName() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentAlbumName() : null;
    }

    public static String getCurPagePath() {
        IPlaybackService service = sService;
        return service != null ? service.getCurPagePath() : null;
    }

    public static KGMusicWrapper getCurMusicWrapper() {
        IPlaybackService service = sService;
        return service != null ? service.getCurMusicWrapper() : null;
    }

    public static int getCurHashOffset() {
        IPlaybackService service = sService;
        return service != null ? service.getCurHashOffset() : 0;
    }

    public static int getAllAverageBpm() {
        IPlaybackService service = sService;
        return service != null ? service.getAllAverageBpm() : 0;
    }

    public static boolean getAccType() {
        IPlaybackService service = sService;
        return service != null ? service.getAccType() : false;
    }

    public static String findPlayingPid(String pid) {
        IPlaybackService service = sService;
        return service != null ? service.findPlayingPid(pid) : null;
    }

    public static void exitFloatTask(int taskType) {
        IPlaybackService service = sService;
        if (service != null) {
            service.exitFloatTask(taskType);
        }
    }

    public static void dislikeSong(int type, KGMusic kgMusic) {
        IPlaybackService service = sService;
        if (service != null) {
            service.dislikeSong(type, kgMusic);
        }
    }

    public static void createParty(long uid, String nic, String icon, long time) {
        IPlaybackService service = sService;
        if (service != null) {
            service.createParty(uid, nic, icon, time);
        }
    }

    public static boolean comparePlaySongAndInputSong(Object object) {
        IPlaybackService service = sService;
        return service != null ? service.comparePlaySongAndInputSong(object) : false;
    }

    public static void closeAllKma() {
        IPlaybackService service = sService;
        if (service != null) {
            service.closeAllKma();
        }
    }

    public static void clearPlayQueue(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.clearPlayQueue(enabled);
        }
    }

    public static boolean cancelCreateParty() {
        IPlaybackService service = sService;
        return service != null ? service.cancelCreateParty() : false;
    }

    public static void bindPlaybackService() {
        IPlaybackService service = sService;
        if (service != null) {
            service.bindPlaybackService();
        }
    }

    public static boolean isSamePlaying(KGMusicWrapper wrapper, boolean enabled, String hash, String displayName, long mixId) {
        IPlaybackService service = sService;
        return service != null ? service.isSamePlaying(wrapper, enabled, hash, displayName, mixId) : false;
    }

    public static boolean isPlayingSong(String hash, String fileName, long audioId) {
        IPlaybackService service = sService;
        return service != null ? service.isPlayingSong(hash, fileName, audioId) : false;
    }

    public static boolean isCurrentPlaying(String displayName, String text, long mixId) {
        IPlaybackService service = sService;
        return service != null ? service.isCurrentPlaying(displayName, text, mixId) : false;
    }

    public static void handleDislikedSong(int value, long songId) {
        IPlaybackService service = sService;
        if (service != null) {
            service.handleDislikedSong(value, songId);
        }
    }

    public static void setKGSecondPlayerListener(PlayStateListener playerListener) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setKGSecondPlayerListener(playerListener);
        }
    }

    public static void addPlayStateListener(PlayStateListener playbackListener) {
        IPlaybackService service = sService;
        if (service != null) {
            service.addPlayStateListener(playbackListener);
        }
    }

    public static void unregisterPlayStateListener(PlayStateListener playerListener) {
        IPlaybackService service = sService;
        if (service != null) {
            service.unregisterPlayStateListener(playerListener);
        }
    }

    public static void setWYFEffectEnable(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setWYFEffectEnable(enabled);
        }
    }

    public static void setSpecialRadioPlaylist(KGMusicWrapper[] wrappers) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setSpecialRadioPlaylist(wrappers);
        }
    }

    public static boolean runnerGetUsedTime() {
        IPlaybackService service = sService;
        return service != null ? service.runnerGetUsedTime() : false;
    }

    public static void resumeAfterPay() {
        IPlaybackService service = sService;
        if (service != null) {
            service.resumeAfterPay();
        }
    }

    public static void removePlayStateListener(PlayStateListener playbackListener) {
        IPlaybackService service = sService;
        if (service != null) {
            service.removePlayStateListener(playbackListener);
        }
    }

    public static void registerPlayStateListener(PlayStateListener playerListener) {
        IPlaybackService service = sService;
        if (service != null) {
            service.registerPlayStateListener(playerListener);
        }
    }

    public static void registerCallback(PlayStateListener playerCallback) {
        IPlaybackService service = sService;
        if (service != null) {
            service.registerCallback(playerCallback);
        }
    }

    public static boolean isLocalMusicPlaying() {
        IPlaybackService service = sService;
        return service != null ? service.isLocalMusicPlaying() : false;
    }

    public static boolean isKgMusicPlaying() {
        IPlaybackService service = sService;
        return service != null ? service.isKgMusicPlaying() : false;
    }

    public static boolean getSpecialRadioPlaylist() {
        IPlaybackService service = sService;
        return service != null ? service.getSpecialRadioPlaylist() : false;
    }

    public static long getKuqunId() {
        IPlaybackService service = sService;
        return service != null ? service.getKuqunId() : 0;
    }

    public static boolean getCurrentChannel() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentChannel() : false;
    }

    public static boolean isFlashLightOn() {
        IPlaybackService service = sService;
        return service != null ? service.isFlashLightOn() : false;
    }

    public static boolean isDjEffectOn() {
        IPlaybackService service = sService;
        return service != null ? service.isDjEffectOn() : false;
    }

    public static void setPersonalFmQueue(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setPersonalFmQueue(enabled);
        }
    }

    public static void setFlashLightEnabled(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setFlashLightEnabled(enabled);
        }
    }

    public static void setDjEffectEnabled(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setDjEffectEnabled(enabled);
        }
    }

    public static boolean getCurrentKGMusic() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentKGMusic() : false;
    }

    public static void setViperEnabled(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setViperEnabled(enabled);
        }
    }

    public static void setDLNAVolume(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setDLNAVolume(value);
        }
    }

    public static boolean isPartyMode() {
        IPlaybackService service = sService;
        return service != null ? service.isPartyMode() : false;
    }

    public static int getPlayType() {
        IPlaybackService service = sService;
        return service != null ? service.getPlayType() : 0;
    }

    public static int getFlashLightType() {
        IPlaybackService service = sService;
        return service != null ? service.getFlashLightType() : 0;
    }

    public static int getDjEffectType() {
        IPlaybackService service = sService;
        return service != null ? service.getDjEffectType() : 0;
    }

    public static void updateInnerKGFile(KGFile file) {
        IPlaybackService service = sService;
        if (service != null) {
            service.updateInnerKGFile(file);
        }
    }

    public static void setRunnerBpm(int bpm, boolean divideBy5, Initiator initiator) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setRunnerBpm(bpm, divideBy5, initiator);
        }
    }

    public static void setPlaySource(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setPlaySource(value);
        }
    }

    public static void setOpenAppKuqunState(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setOpenAppKuqunState(enabled);
        }
    }

    public static void setAppInBackground(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setAppInBackground(enabled);
        }
    }

    public static void retryDownloadAndPlayMusic() {
        IPlaybackService service = sService;
        if (service != null) {
            service.retryDownloadAndPlayMusic();
        }
    }

    public static void playAt(int index) {
        IPlaybackService service = sService;
        if (service != null) {
            service.playAt(index);
        }
    }

    public static void notifyConfigurationChanged() {
        IPlaybackService service = sService;
        if (service != null) {
            service.notifyConfigurationChanged();
        }
    }

    public static boolean isWYFEffectEnable() {
        IPlaybackService service = sService;
        return service != null ? service.isWYFEffectEnable() : false;
    }

    public static boolean isViperEnabled() {
        IPlaybackService service = sService;
        return service != null ? service.isViperEnabled() : false;
    }

    public static boolean isSpecialRadioPlaying() {
        IPlaybackService service = sService;
        return service != null ? service.isSpecialRadioPlaying() : false;
    }

    public static boolean isSpecialQueue() {
        IPlaybackService service = sService;
        return service != null ? service.isSpecialQueue() : false;
    }

    public static boolean isPlayLocked() {
        IPlaybackService service = sService;
        return service != null ? service.isPlayLocked() : false;
    }

    public static long getSyncClientId(long validUserId) {
        IPlaybackService service = sService;
        return service != null ? service.getSyncClientId(validUserId) : 0;
    }

    public static String getKuqunInfo() {
        IPlaybackService service = sService;
        return service != null ? service.getKuqunInfo() : null;
    }

    public static String getCurrentMusicInfo() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentMusicInfo() : null;
    }

    public static int getCurrentIndex(boolean enabled) {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentIndex(enabled) : 0;
    }

    public static void playSongs(Context context, KGSong[] songs, int value, int value2, Initiator initiator, MusicFeesListener musicFeesDelegate) {
        IPlaybackService service = sService;
        if (service != null) {
            service.playSongs(context, songs, value, value2, initiator, musicFeesDelegate);
        }
    }

    public static boolean isOnlinePlayback() {
        IPlaybackService service = sService;
        return service != null ? service.isOnlinePlayback() : false;
    }

    public static boolean isAdMode() {
        IPlaybackService service = sService;
        return service != null ? service.isAdMode() : false;
    }

    public static void unRegisterSensorEvent() {
        IPlaybackService service = sService;
        if (service != null) {
            service.unRegisterSensorEvent();
        }
    }

    public static boolean shouldMuteMainPlayer() {
        IPlaybackService service = sService;
        return service != null ? service.shouldMuteMainPlayer() : false;
    }

    public static void setChannelWrappers(KGMusicWrapper[] wrappers) {
        IPlaybackService service = sService;
        if (service != null) {
            service.setChannelWrappers(wrappers);
        }
    }

    public static void resumeAudioAd(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.resumeAudioAd(value);
        }
    }

    public static void releaseKuqunLive() {
        IPlaybackService service = sService;
        if (service != null) {
            service.releaseKuqunLive();
        }
    }

    public static void releaseKuqun() {
        IPlaybackService service = sService;
        if (service != null) {
            service.releaseKuqun();
        }
    }

    public static void registerSensorEvent() {
        IPlaybackService service = sService;
        if (service != null) {
            service.registerSensorEvent();
        }
    }

    public static void playSongs(Context context, KGMusic[] musics, int sort, int playlistId, Initiator initiator, MusicFeesListener listener, boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            service.playSongs(context, musics, sort, playlistId, initiator, listener, enabled);
        }
    }

    public static void playRadioSongs(Context context, KGSong[] songs, int value, int radioType, int value2, Initiator initiator, MusicFeesListener musicFees) {
        IPlaybackService service = sService;
        if (service != null) {
            service.playRadioSongs(context, songs, value, radioType, value2, initiator, musicFees);
        }
    }

    public static void playAll(Context context, KGSong[] songs, int position, int categoryId, long time, Initiator initiator, MusicFeesListener musicFeesListener) {
        IPlaybackService service = sService;
        if (service != null) {
            service.playAll(context, songs, position, categoryId, time, initiator, musicFeesListener);
        }
    }

    public static void playAll(Context context, KGMusicWrapper[] wrappers, int index, long time, boolean enabled, MusicFeesListener musicFeesDelegate) {
        IPlaybackService service = sService;
        if (service != null) {
            service.playAll(context, wrappers, index, time, enabled, musicFeesDelegate);
        }
    }

    public static void pauseAudioAd(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            service.pauseAudioAd(value);
        }
    }

    public static boolean isMemberDj() {
        IPlaybackService service = sService;
        return service != null ? service.isMemberDj() : false;
    }

    public static boolean isKuqunDJMode(int kuqunPlayMode) {
        IPlaybackService service = sService;
        return service != null ? service.isKuqunDJMode(kuqunPlayMode) : false;
    }

    public static boolean isAudioAdPaused() {
        IPlaybackService service = sService;
        return service != null ? service.isAudioAdPaused() : false;
    }

    public static void insertPlay(KGMusicWrapper[] wrappers, int value, boolean enabled, boolean enabled2, boolean enabled3) {
        IPlaybackService service = sService;
        if (service != null) {
            service.insertPlay(wrappers, value, enabled, enabled2, enabled3);
        }
    }

    public static boolean getKGSecondPlayerSourceIsAMR() {
        IPlaybackService service = sService;
        return service != null ? service.getKGSecondPlayerSourceIsAMR() : false;
    }

    public static int getCurrentChannelIndex() {
        IPlaybackService service = sService;
        return service != null ? service.getCurrentChannelIndex() : 0;
    }

    public static KGMusicWrapper[] getChannelWrappers() {
        IPlaybackService service = sService;
        return service != null ? service.getChannelWrappers() : null;
    }

    public static void clearAvatarCache() {
        IPlaybackService service = sService;
        if (service != null) {
            service.clearAvatarCache();
        }
    }

    /** Plays the songs from position, as playAll with no category does. */
    public static void playAll(Context context, KGSong[] songs, int position, long time, Initiator initiator, MusicFeesListener musicFeesListener) {
        playAll(context, songs, position, 0, time, initiator, musicFeesListener);
    }

    /**
     * Inserts the wrappers into the queue once their fees are checked through the listener;
     * playNow plays the first of them at once.
     */
    public static void insertPlay(Context context, KGMusicWrapper[] wrappers, boolean playNow, boolean enabled2, boolean enabled3, MusicFeesListener musicFeesListener) {
        IPlaybackService service = sService;
        if (service != null) {
            service.insertPlay(context, wrappers, playNow, enabled2, enabled3, musicFeesListener);
        }
    }

    /** Inserts one song, as the KGMusicWrapper[] form inserts into the current queue. */
    public static void insertPlay(Context context, KGSong song, boolean playNow, Initiator initiator, MusicFeesListener musicFeesListener) {
        insertPlay(context, new KGMusicWrapper[]{WrapperSlot.wrap(song, initiator)}, playNow, false, true, musicFeesListener);
    }

    public static void insertPlay(Context context, KGSong[] songs, boolean playNow, Initiator initiator, MusicFeesListener musicFeesListener) {
        insertPlay(context, WrapperSlot.fromSongArray(songs, initiator), playNow, false, true, musicFeesListener);
    }

    public static void insertPlay(Context context, KGMusic[] musics, boolean playNow, Initiator initiator, MusicFeesListener musicFeesListener) {
        insertPlay(context, WrapperSlot.createWrappers(musics, initiator), playNow, false, true, musicFeesListener);
    }

    /** Plays the song now, or with playNow false queues it to play next. */
    public static void playSong(Context context, KGSong song, boolean playNow, Initiator initiator, MusicFeesListener musicFeesListener) {
        insertPlay(context, song, playNow, initiator, musicFeesListener);
    }

    /** Plays the song now, or with playNow false queues it to play next. */
    public static void playMusic(Context context, KGMusic music, boolean playNow, Initiator initiator, MusicFeesListener musicFeesListener) {
        insertPlay(context, music, playNow, initiator, musicFeesListener);
    }

    /** Plays the list from position, as playAll does with its songs. */
    public static void playMusicList(Context context, KGMusic[] musics, int position, long time, Initiator initiator, MusicFeesListener musicFeesListener) {
        playAll(context, musics, position, time, initiator, musicFeesListener);
    }

    public static void playAll(Context context, KGMusic[] musics, int position, long time, Initiator initiator, MusicFeesListener musicFeesListener) {
        KGSong[] songs = new KGSong[musics == null ? 0 : musics.length];
        for (int i = 0; i < songs.length; i++) {
            songs[i] = musics[i] == null ? null : musics[i].toKGSong();
        }
        playAll(context, songs, position, time, initiator, musicFeesListener);
    }

    public static void playAll(Context context, java.util.List<? extends KGMusic> musics, int position, long time, Initiator initiator, MusicFeesListener musicFeesListener) {
        playAll(context, musics == null ? null : musics.toArray(new KGMusic[0]), position, time, initiator, musicFeesListener);
    }

    public static void insertPlay(Context context, KGMusic music, boolean playNow, Initiator initiator, MusicFeesListener musicFeesListener) {
        insertPlay(context, new KGMusic[]{music}, playNow, initiator, musicFeesListener);
    }

    /** The part of the playing song that may be heard unbought, or null when it all plays. */
    public static com.zaltatro.common.musicfees.mediastore.entity.HashOffset getHashOffset() {
        IPlaybackService service = sService;
        return service != null ? service.getHashOffset() : null;
    }

    public static void registKuqunPlayCallback(KuqunPlayerCallback callback) {
        IPlaybackService service = sService;
        if (service != null) {
            service.registerKuqunCallback(callback);
        }
    }

    public static void unregistKuqunPlayCallback(KuqunPlayerCallback callback) {
        IPlaybackService service = sService;
        if (service != null) {
            service.unregisterKuqunCallback(callback);
        }
    }

    public static void registVoicePlayCallback(KuqunPlayerCallback callback) {
        IPlaybackService service = sService;
        if (service != null) {
            service.registerVoicePlayCallback(callback);
        }
    }

    public static void unregistVoicePlayCallback(KuqunPlayerCallback callback) {
        IPlaybackService service = sService;
        if (service != null) {
            service.unregisterVoicePlayCallback(callback);
        }
    }

    /** Plays the voice clip at url; callback hears its start and end. */
    public static void startPlayVoice(String url, KuqunPlayerCallback callback) {
        IPlaybackService service = sService;
        if (service != null) {
            service.startPlayVoice(url, callback);
        }
    }

    /** Plays a radio channel's songs from position, as playAll does with the channel's category. */
    public static void playChannelSongs(Context context, KGSong[] songs, int position, int categoryId, long time, Initiator initiator, MusicFeesListener musicFeesListener) {
        playAll(context, songs, position, categoryId, time, initiator, musicFeesListener);
    }

    public static void playMusics(Context context, KGMusic[] musics, int position, long time, Initiator initiator, MusicFeesListener musicFeesListener) {
        playAll(context, musics, position, time, initiator, musicFeesListener);
    }

    public static void playMusics(Context context, KGMusic[] musics, int position, int playlistId, Initiator initiator, MusicFeesListener musicFeesListener, boolean enabled) {
        playSongs(context, musics, position, playlistId, initiator, musicFeesListener, enabled);
    }
}

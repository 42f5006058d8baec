package com.zaltatro.framework.service.util;

import android.content.Context;
import android.os.RemoteException;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.app.eq.audiopolicy.AudioPolicyManager;
import com.zaltatro.android.app.eq.audiopolicy.PolicyCallback;
import com.zaltatro.android.app.eq.audiopolicy.PolicyEntity;
import com.zaltatro.android.kuqun.player.KuqunInfo;
import com.zaltatro.android.kuqun.player.KuqunPlayerCallback;
import com.zaltatro.android.kuqun.player.KuqunPlayerListener;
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
import java.util.ArrayList;
import java.util.List;

/**
 * Static entry to playback for every screen: each call goes to the playback service registered
 * with setService. While no service is registered, or when a call to it fails (RemoteException, its
 * process is gone), queries answer "not playing" (false, 0, null) and commands do nothing.
 */
public class PlaybackServiceUtil {

    private static volatile IPlaybackService sService;

    /** True while a playback service is registered. */
    public static volatile boolean isServiceBound;

    public static void setService(IPlaybackService service) {
        sService = service;
        isServiceBound = service != null;
        de.greenrobot.event.EventBus.getDefault().post(new com.zaltatro.framework.service.ServiceEvent(service != null));
    }

    /** The registered playback service, or null while none runs. */
    public static IPlaybackService getService() {
        return sService;
    }

    /** The registered playback service for the facades that extend this util (KtvServiceProxy); null while none runs. */
    protected static IPlaybackService service() {
        return sService;
    }

    public static boolean isServiceConnected() {
        return sService != null;
    }

    public static boolean isPlaying() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlaying();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    /** The song of the kuqun's favourite list with the hash, or null (or without a service). */
    public static com.zaltatro.android.kuqun.bean.KGMusicFavWrapper getFavWrapper(String hash) {
        IPlaybackService service = sService;
        if (service != null && hash != null) {
            try {
                com.zaltatro.android.kuqun.bean.KGMusicFavWrapper[] favs = service.getKuqunFavPlaylist();
                if (favs != null) {
                    for (com.zaltatro.android.kuqun.bean.KGMusicFavWrapper fav : favs) {
                        if (fav != null && hash.equalsIgnoreCase(fav.getHashValue())) {
                            return fav;
                        }
                    }
                }
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static KGMusicWrapper getCurKGMusicWrapper() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurrentMusic();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    /** The album audio id of the song that plays now; 0 without one (or without a service). */
    public static long getAlbumAudioId() {
        KGMusicWrapper wrapper = getCurKGMusicWrapper();
        return wrapper == null ? 0 : wrapper.getAlbumAudioId();
    }

    /** The MV hash of the song that plays now; null without one (or without a service). */
    public static String getMvHashValue() {
        KGMusicWrapper wrapper = getCurKGMusicWrapper();
        KGMusic music = wrapper == null ? null : wrapper.getKGMusic();
        return music == null ? null : music.getMvHash();
    }

    public static void play() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.startPlayback();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static String getCurrentHashvalue() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getHashValue();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static void pause(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.pauseFrom(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static boolean isInitialized() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isReady();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isKuqunPlaying() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isKuqunPlaying();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static String getDisplayName() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getDisplayName();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static long getDuration() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getDuration();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static long getCurrentPosition() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getPlayingPosition();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static boolean isPlayChannelMusic() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlayChannelMusic();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static int getQueueSize() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getQueueSize();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static boolean comparePlaySongAndInputSong(KGSong song) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.comparePlaySongAndInputSong(song);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static KGSong getCurKGSong() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurKGSong();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static void pause() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.pauseInstantly();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /** Pauses the music, and the caching of the playing song's file along with it (an MV takes over). */
    public static void pauseMusicAndDownload() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.pause();
                service.pauseCache();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static int getPlayPos() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurrentIndex();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static KGMusicWrapper[] getQueueWrapper() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getQueue();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static String getHashvalue() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getHashValue();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static boolean isUsingDLNAPlayer() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isUsingDLNAPlayer();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean comparePlaySongAndInputSong(KGMusic music) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.comparePlaySongAndInputSong(music);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static void seek(int pos) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.seekTo(pos);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static PlayMode getPlayMode() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return PlayMode.valueOf(service.getRepeatMode());
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static String getTrackName() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getTrackName();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static boolean isNetPlay() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isNetPlay();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static String getCurrentArtistName() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getArtist();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static void setPlayMode(int playMode) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setPlayMode(playMode);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static Channel getCurrentPlayChannel() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getChannel();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static boolean isRuningMode() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isRuningMode();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    /** An MV's hash changed: the songs of the play queue that pointed at the old MV point at the new one ("" for none). */
    public static void updateMvHashInPlayQueue(String oldHash, String newHash) {
        if (android.text.TextUtils.isEmpty(oldHash)) {
            return;
        }
        KGMusicWrapper[] queue = getQueueWrapper();
        if (queue == null) {
            return;
        }
        for (KGMusicWrapper wrapper : queue) {
            if (wrapper != null && wrapper.getKGMusic() != null
                    && oldHash.equalsIgnoreCase(wrapper.getKGMusic().getMvHash())) {
                wrapper.getKGMusic().setMvHash(newHash == null ? "" : newHash);
            }
        }
    }

    public static boolean isQueueEmpty() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getQueueSize() == 0;
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static void pauseKGSecondPlayer() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.pauseKGSecondPlayer();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void startKGSecondPlayer() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.startKGSecondPlayer();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void resetLyricRowIndex() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.resetLyricRowIndex();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static boolean isRadioPlaying() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isRadioPlaying();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static long getCurrentMixId() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getMixId();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static void stopKGSecondPlayer() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.stopKGSecondPlayer();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static boolean isDataSourcePrepared() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPrepared();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static long getCurrentSongId() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurrentSongId();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static String getArtistName() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getArtist();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static boolean isSecondPlayerPlaying() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isSecondPlayerPlaying();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isBluetoothFlashMode() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isBluetoothFlashMode();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean getKuqunMemberNewLiveStatus() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getKuqunMemberLiveStatus();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean comparePlaySongAndInputSong(KGMusicForUI kGMusicForUI) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.comparePlaySongAndInputSong(kGMusicForUI);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isRunnerRunning() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isRunnerRunning();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isPlayBarVisible() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlayBarVisible();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    /** The queue's player (not the FM player) is the one in use, with the service there. */
    public static boolean isCurrentUseAudioPlayer() {
        return sService != null && !com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil.isCurrentUseKGFmPlayer();
    }

    public static void setMusicType(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setPlayerIndex(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static boolean isInLoadingMode() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isInLoadingMode();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isBuffering() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isBuffering();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isAdAudioPlaying() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isRadioPlaying();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static KGFile getInnerKGFile() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getInnerKGFile();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static long getCurrentAlbumId() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getPlayingAlbumId();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static long getAdAudioPosition() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getRadioPosition();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static boolean isSpeedEffectEnabled() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isSpeedEffectEnabled();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isSongSwitchDisabled() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isSongSwitchDisabled();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isEqEffectEnabled() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isEqEnabled();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static int getSpeedEffectMode() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getSpeedEffectMode();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static KGMusicWrapper[] getQueue() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getQueue();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static String getPlayingHashvalue() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getPlayingHash();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static int getEqEffectMode() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getEqEffectMode();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static void playNext(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.playNextFromParty(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static boolean isSpecialRadioMode() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isSpecialRadioOn();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isRadioMode() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isRadioMode();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isPlayingSpecialRadio() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isSpecialRadioOn();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isPlayingPodcast() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isCurrentLongAudio();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isPlayingAudioAd() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlayingAd();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isPlayingAd() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlayingAd();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isOperationBlocked() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlayingAd();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    /** Whether an audio ad holds the player (the service's isPlayerActive). */
    public static boolean isAudioAdMode() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlayerActive();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isAccompanyDisabled() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isAccompanyDisabled();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static double[] getWaveData() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getWaveData();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static int getPlayModeValue() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getRepeatMode();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static String getCurrentHash() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurrentHash();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static long getBufferedDuration() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getBufferedDuration();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static int getAudioId() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getAudioId();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    /** Empties the play queue; the screens are told that it changed. */
    public static void clearQueue() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.clearQueue(true);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void switchToLocalPlayer() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.switchToLocalPlayer();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void stopPlayVoice() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.stopPlayVoice();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setSpeedEffectEnabled(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setSpeedEffectEnabled(enabled);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setPlayMode(int playMode, boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setPlayMode(playMode);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setPlayChannel(Channel channel, Initiator initor) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setChannel(channel);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setKuqunStatus(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setKuqunPlayerState(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void reloadQueueAfterScan(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.reloadQueueAfterScan(enabled);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void pauseKuqun() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                // a kuqun is a live stream: pausing it stops it, and playKuqun joins it again
                service.stopKuqunPlayer();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static boolean isSegmentPlay() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isListenPartMode();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isOnFirstBuffering() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isBuffering();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isMiniBarShowing() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlayBarVisible();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isKugouPlayMode() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isKugouPlayMode();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isFullSongInMv() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isFullSongInMv();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static int getLightColor() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getLightColor();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    /** The volume of the DLNA device that plays. */
    public static int getDLNAVolume() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getDlnaVolume();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static long getCurrentMusicPlayDuration() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getDuration();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static long getCurrentKuqunId() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getKuqunId();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static long getAlbumId() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getPlayingAlbumId();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static void enqueueAfterFees(KGMusicWrapper[] wrappers, boolean refresh) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.enqueueAfterFees(wrappers, refresh);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void stopTryListen(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.stopTryListen(enabled);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setVolume(float volume) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setVolume(volume);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setRecommendMode(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setRecommendMode(enabled);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setPauseRun(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                // paused (enabled) is the runner radio not running
                service.setRunnerRadioState(!enabled);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setDLNAVolumeBalance(int progress) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setDLNAVolumeBalance(progress);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void resumePlay(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.startPlayback();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void removeAllTrack() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.clearQueue(true);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void play(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.startPlayback();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /** true lets the runner radio's run go on (resume), false pauses it. */
    public static void pauseRunnerRadioService(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setRunnerRadioState(enabled);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static boolean isUsingRemotePlayer() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isUsingCrossPlatformPlayer();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isServiceReady() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isReady();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isPlayingRadio() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isRadioPlaying();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isNetPlayReady() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isNetPlayReady();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isLiveInMv() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isLiveInMv();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isColorChangeEnabled() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isColorChangeEnabled();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isAudioAdLocked() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlayingAd();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isAdUnfinished() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isAdUnfinished();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static String getSongSource() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getSongSource();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static int getPlayContentMode() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getPlayContentMode();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static long getMixId() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getMixId();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    /** The fallback stream address of kuqun streams (see KuqunPlayerEngine.setUrl). */
    public static void setKuqunUrl(String url) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setKuqunUrl(url);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setKuqunName(String name) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setKuqunName(name);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setCurrentKuqunId(long groupId) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setCurrentKuqunId(groupId);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static String getKuqunUrl() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getKuqunUrl();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    /** The name of the kuqun that plays. */
    public static String getKuqunName() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getKuqunPlayerName();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static boolean getKuqunLiveStatus() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getKuqunLiveStatus();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static int getKGSecondPlayerPlayStatus() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getKGSecondPlayerPlayStatus();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static int getFlashStyle() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getFlashStyle();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static int getDjStyle() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getDjStyle();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static long getCurrentPlayingId() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurrentSongId();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static int getCurrentPlayQuality() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurrentPlayQuality();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    /**
     * Plays the current song again at quality (a QualityLevel value), its track named trackName,
     * from where it was; it plays on when play is set.
     */
    public static void setUserSelQuality(String trackName, int quality, boolean play) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.playTrack(trackName, quality, play);
            } catch (RemoteException e) {
                // the service is gone: nothing plays
            }
        }
    }

    public static long getCurrentMixSongId() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getMixId();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static long getCurrentAudioId() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurrentAudioId();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static String getAlbumName() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getAlbumName();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static void connectCrossPlatformDevice(String deviceInfo, String data) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.connectCrossPlatformDevice(deviceInfo, data);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void turnOnLoadingMode() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.turnOnLoadingMode();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void stopRunnerRadioService() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.stopRunnerRadio();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void stopRun() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.stopRunRecord();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setSyncEffectMode(int mode, long flags, int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setSyncEffectMode(mode, flags, value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setShuffleEnabled(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setShuffleEnabled(enabled);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setRepeatEnabled(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setRepeatEnabled(enabled);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setQueue(KGMusicWrapper[] musicWrappers) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setQueue(musicWrappers, false);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setPlayingChannel(Channel channel, Initiator initiator) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setChannel(channel);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setMode(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setMode(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setKGSecondPlayerVolume(float volume) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setKGSecondPlayerVolume(volume);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setKGSecondPlayerSource(KGMusicWrapper wrapper) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setKGSecondPlayerSource(wrapper);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /** The second player plays the song that its hash names (fetched like any net song). */
    public static void setKGSecondPlayerDataSourceWithHash(KGMusic music) {
        setKGSecondPlayerSource(new KGMusicWrapper(music, ""));
    }

    public static void setKGSecondPlayerDataSourceWithPath(String uri) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setKGSecondPlayerDataSourceWithPath(uri);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setIsKuqunMode(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setIsKuqunMode(enabled);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setEffectEnabled(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setEffectEnabled(enabled);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setDesktopLyricLocked(boolean locked) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setDesktopLyricLocked(locked);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setColorChangeEnabled(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setFlashColorful(enabled);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setCloudLossless(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setCloudLossless(enabled);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setCloudFlag(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setCloudFlag(enabled);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setChannel(Channel channel, Initiator initiator) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setChannel(channel);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setAutoPlayEnabled(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setAutoPlayEnabled(enabled);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setAudioAdPrepared(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setAudioAdPrepared(enabled);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setActivityState(int activityId, int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setActivityState(activityId, value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void savePlayQueue(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.savePlayQueue(enabled);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void removeTracks(int integer, int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.removeRange(integer, value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void recoverPlayQueue() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.restorePlayQueue();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /** Plays at the speed num/den (100/100 the normal speed); the service takes it as a position call. */
    public static void setPlaySpeedRatio(int num, int den) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setPosition(num, den);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /** Plays only the part from start to end (ms) over and over; equal bounds play the whole song. */
    public static void setPlayRange(long start, long end) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setRange(start, end);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void quitParty() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.quitParty();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void previous(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.playPreviousFromParty(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void playPrevious(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.playPreviousFromParty(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void playPrev(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.playPreviousFromParty(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void playFromQueue(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.playIndex(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void playByIndex(int position) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.playIndex(position);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void next(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.playNextFromParty(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static boolean isUsingCrossPlatformPlayer() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isUsingCrossPlatformPlayer();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isSpecialPlaying() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isSpecialRadioOn();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isPlayingMusic(KGMusicWrapper musicWrapper) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlayingMusic(musicWrapper);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isPlaybackLocked() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlayLocked();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isPlaySpecialRadio() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isSpecialRadioOn();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isPaused() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPaused();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isNetSong() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isNetSong();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isLyricSlideBlocked() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isSongSwitchDisabled();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isListenPartPlaying() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isListenPartPlaying();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isListenPanelSuppressed() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isSongSwitchDisabled();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isFlashMode() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isFlashEnabled();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isFlashEnabled() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isFlashEnabled();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isExternalPlaying() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isExternalPlaying();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isEffectEnabled() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isEffectEnabled();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isDjMode() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isDjMode();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isDjEnabled() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isDjEnabled();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isAudioAdPlaying() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isRadioPlaying();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isAdvanceIconDisabled() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlayingAd();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isAdPlaying() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isRadioPlaying();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static void insertPlayAfterFees(KGMusicWrapper[] wrappers, boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.insertPlayAfterFees(wrappers, enabled);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static KGMusicWrapper getPreviousKGMusicWrapper() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getPreviousKGMusicWrapper();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static KGMusicWrapper getPrevWrapper() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getPreviousKGMusicWrapper();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    /** The playback service that is registered, or null before it runs. */
    public static IPlaybackService getPlaybackService() {
        return sService;
    }

    public static String[] getPlaybackList() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getPlaybackList();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static int getPlayState() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getPlayerState2();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static KGMusicWrapper[] getPlayQueue() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getQueue();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static KGMusicWrapper getNextWrapper() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getNextKGMusicWrapper();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static KGMusicWrapper getNextKGMusicWrapper() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getNextKGMusicWrapper();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static int getLyricState() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getLyricState();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static boolean getKuqunMemberLiveStatus() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getKuqunMemberLiveStatus();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean getKuqunDjLiveStatus() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isKuqunRecording();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static String getDLNAPlayerUUid() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getDlnaRendererId();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static long getCurrentPosition(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getPlayingPosition();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static long getCurrentPlayId() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurrentSongId();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static KGMusicWrapper getCurrentMusicWrapper() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurrentMusic();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static String getCurrentHashValue() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getHashValue();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static String getCurrentDisplayInfo() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getDisplayName();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static long getCurrentAuthorId() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurrentSingerId();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static String getCurrentAudioPath() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurrentPath();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static String getCurVoiceUrl() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurVoiceUrl();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static int getCurMusicFeeType() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurMusicFeeType();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    /** The id of the radio channel that plays, or 0 when none. */
    public static int getChannelId() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return channelIdOf(service.getChannel());
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static void cancelLoadingMode() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.cancelLoadingMode();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void updateRemoteClient(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.updateRemoteClient(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void updateCrossPlatformState(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.updateCrossPlatformState(enabled);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void unbindPlaybackService() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.unbindPlaybackService();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void syncMiniAppPlayerEvent(String taskType, String event) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.syncMiniAppPlayerEvent(taskType, event);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static boolean switchToDLNAPlayer(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.switchToDLNAPlayer(enabled);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static void stopWithReason(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.stopWithState(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void stopTask(int taskType) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.onTaskDestroy(taskType);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void stopPlay(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.stopWithState(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void stopLiveRecordForKuqun(boolean enabled, int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.stopLiveRecordForKuqun(enabled, value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void stopKGPlayer() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.stopWithState(0);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void stopCurrent() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.stopWithState(0);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void stop(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.stopWithState(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void startRunnerRadioService(boolean enabled, int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.startRunnerRadio(enabled, value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void startRun() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.startRunRecord();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void startForegroundPlay() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.startForegroundPlay();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void startCurTryListen() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.startCurTryListen();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void startChannel(Channel channel, Initiator initiator) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.startChannel(channel, initiator);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void startCache() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.resumeCache();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void startAndFadeIn() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.startPlayback();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void skipCurrent() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.playNext();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void showDeskLyric() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.showDeskLyric();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static boolean shouldHideAccompany() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.shouldHideAccompany();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean shouldClearAvatar() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.shouldClearAvatar();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static void setVolume(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setVolume(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setVirtualizerSpread(float volume) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setVirtualizerSpread(volume);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setVirtualizerSideGain(float volume) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setVirtualizerSideGain(volume);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setVirtualizerHeight(float volume) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setVirtualizerHeight(volume);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setVirtualizerGainCorrection(float volume) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setVirtualizerGainCorrection(volume);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setSpeedEffectMode(int index) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setSpeedIndex(index);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setRunnerManualBpm(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setRunnerManualBpm(enabled);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setRunnerDebugArgs(int[] ints) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setRunnerDebugArgs(ints);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setQueueWrapper(KGMusicWrapper[] wrappers) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setQueue(wrappers, false);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setQueue(KGMusicWrapper[] wrappers, boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setQueue(wrappers, enabled);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setListenPartyMode(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setListenPartyMode(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setLightColor(int color) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setLightColor(color);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setFlashStyle(int newStyle) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setFlashStyle(newStyle);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setFlashEnabled(boolean newOpen) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setFlashEnabled(newOpen);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setFlashColorful(boolean activated) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setFlashColorful(activated);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setFlashColor(int color) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setFlashColor(color);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setEraTarget(float targetBr) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setEraTarget(targetBr);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setEraMaxYear(float maxBr) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setEraMaxYear(maxBr);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setEraCutoff(float cutoff) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setEraCutoff(cutoff);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setEraBaseYear(float baseBr) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setEraBaseYear(baseBr);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setEraAlignMid(float align) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setEraAlignMid(align);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setEraAlignLow(float align) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setEraAlignLow(align);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setEraAlignHigh(float align) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setEraAlignHigh(align);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setEqEffectMode(int index) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setEqEffectMode(index);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setEqEffectEnabled(boolean checked) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setEqEnabled(checked);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setDjStyle(int newStyle) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setDjStyle(newStyle);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setDjEnabled(boolean newOpen) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setDjEnabled(newOpen);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setCurrentRadioKey(String text) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.removeSpecialRadioTrack(text);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setCurrentIndex(int currentPos) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setQueueIndex(currentPos);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setCurrentChannel(Channel channelObj) {
        setCurrentChannel(channelObj, null);
    }

    public static void setCurrentChannel(Channel channelObj, Initiator initiator) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setChannel(channelObj);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void sendPrevCommand(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.playPreviousFromParty(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void sendNextCommand(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.playNextFromParty(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void sendAction(String text, String text2) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.sendAction(text, text2);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /** Selects the DLNA device with this id; true when the device is known. */
    public static boolean selectDLNADeviceById(String id) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.selectDLNADeviceById(id);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    /** Selects the DLNA device found by discovery (its raw device object); true when it is known. */
    public static boolean selectDLNADevice(Object device) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.selectDLNADevice(device);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static void seekTo(int seekPosition) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.seekTo(seekPosition);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void seekAdAudio(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.seekRadio(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void resumeRestored(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.startPlayback();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void resumeLivePlayForKuqun() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.resumeLivePlayForKuqun();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void resetRunningPlayedSongCoung() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.resetRunningPlayedSongCoung();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void resetPlayer() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.resetPlayer();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void resetPlayback() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.resetPlayer();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void resetNotification() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.resetNotification();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void replayCurrent() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.replayCurrent();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void removeTrackById(long[] longs) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.addTrackIds(longs);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void removeTrackByHashValue(String[] strings) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.addTrackPaths(strings);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void reloadQueue() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.reloadPlayback();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void refreshEffect() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.refreshEffect();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /** The party's listener (the multi-room page), told of the party's members and songs; null removes it. */
    public static void setSyncListener(com.zaltatro.common.player.syncplayer.PartyListener listener) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setSyncListener(listener);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void quitListenParty() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.quitListenParty();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /** Sends a control message of the given type, with its value and text, to the listen party's other members. */
    public static void sendListenPartyMsg(int type, long value, String text) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setPartyTrack(type, value, text);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /**
     * The devices of the listen party, this one first: their ids, sites and versions, as the
     * player encodes them; null without a party.
     */
    public static com.zaltatro.common.player.syncplayer.PacketCodec.IdListPacket getSyncDeviceInfo(int start, int count) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                byte[] data = service.encodeTimeTable(start, count);
                return data == null ? null : com.zaltatro.common.player.syncplayer.PacketCodec.decodeIdListPacket(data, 0);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static void prepareRunnerRadio() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.prepareRunnerRadio();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void playbackAction(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.playbackAction(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void playQueueItem(int i) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.playIndex(i);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void playPreviousFrom(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.playPreviousFromParty(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void playOnEmptyQueue(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.playOnEmptyQueue(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void playMusicWrapper(KGMusicWrapper musicWrapper) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.playMusicWrapper(musicWrapper);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void playChannel(Channel channel, Initiator initiator) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.playChannel(channel, initiator);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void playByPosition(int index) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.playIndex(index);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void playAtIndex(int queuePosition) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.playIndex(queuePosition);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void pauseRestored(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.pauseFrom(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void pauseLivePlayForKuqun() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.pauseLivePlayForKuqun();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void pauseFrom(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.pauseFrom(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void openSongAt(int position) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.playIndex(position);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void onUiResumed() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.onUiForeground();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void onUiForeground() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.onUiForeground();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void onUiBackground() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.onUiBackground();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void notifyUiBackground() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.onUiBackground();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void notifyConnectClosed(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.notifyConnectClosed(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static boolean needsDownload(KGMusicWrapper wrapper) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.needsDownload(wrapper);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean needForegroundPlay() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.needForegroundPlay();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean needDownload(KGMusicWrapper music) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.needsDownload(music);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isVoicePlaying() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isVoicePlaying();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isVoiceChangerEnabled() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isVoiceChangerEnabled();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isVideoMode() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isMVPlaying();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isUsingPcPlayer() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isUsingCrossPlatformPlayer();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isUsingExternalPlayer() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isUsingExternalPlayer();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isUserDecodePlayer() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isUserDecodePlayer();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isTipsBlocked() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isSongSwitchDisabled();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isSpeedUnsupported() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isSpeedUnsupported();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isSpecialRadioQueue() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isSpecialRadioQueue();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isSpecialRadioEnabled() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isSpecialRadioOn();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isSilentMode() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isSilentMode();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isShuffleEnabled() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isShuffleOn();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isSecondPlayerPlay() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isSecondPlayerPlay();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isRestrictedQueuePlaying() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isRestrictedQueuePlaying();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isRestorePending() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isRestorePending();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isRepeatEnabled() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isRepeatOn();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isRadioStationPlaying() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isRadioPlaying();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isRadioLocked() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isRadioLocked();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isProgramPlaying() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isCurrentLongAudio();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isPreparing() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPreparing();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isPlayingSpecialQueue() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isSpecialRadioQueue();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isPlayingListenPart() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlayingListenPart();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isPlayingExclusiveQueue() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlayingExclusiveQueue();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isPlayingBarAdShowing() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlayingBarAdShowing();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isPlaying(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlaying();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isPlayerSwipeLocked() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isSongSwitchDisabled();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isPlayerSwipeBlocked() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlayerSwipeBlocked();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isPlayerActionBlocked() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isSongSwitchDisabled();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isPlayEnabled() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlayEnabled();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isPlayDeviceConnected() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlayDeviceConnected();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isPlayBarShowing() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlayBarVisible();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isOnline() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isOnline();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isMiniBarShown() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlayBarVisible();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isLyricTapBlocked() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlayingAd();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isLocalPlayback() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlayingLocal();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isLocal(KGMusicWrapper wrapper) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isLocal(wrapper);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isLoadAllowed() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isLoadAllowed();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isKuqunPlayingSong() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isKuqunSongPlaying();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isKuqunPlayingLiveShow() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isKuqunPlayingLiveShow();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isKuqunMode() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isKuqunMode();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isKtvFloatIconShown() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isKtvFloatIconShown();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isKGRecordCompletion() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isKGRecordCompletion();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isInsertRestricted() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isInsertRestricted();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isInPlayingState(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isInPlayingState(enabled);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isInExclusiveMode() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isInExclusiveMode();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isFullScreenMode() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isFullScreenMode();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isFreeListenMode() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isListenPartMode();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isFlashOpen() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isFlashOpen();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isEqEnabled() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isEqEnabled();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isEffectOpen() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isEffectEnabled();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isDownloadable(KGMusicWrapper wrapper) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isDownloadable(wrapper);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isDownloadFinish() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isDownloadFinish();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isDlnaIconShow() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isDlnaSupported();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isDlnaEffectSupported() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isDlnaEffectSupported();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isCurrentSong(KGMusicWrapper kgMusicWrapper) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isCurrentSong(kgMusicWrapper);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isCurrentLongAudio() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isCurrentLongAudio();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isCloudPlaying() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isCloudPlaying();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isCloudLossless() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isCloudLossless();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isChannelViewDisabled() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isChannelViewDisabled();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isCasting() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isUsingCrossPlatformPlayer();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isAudioAdControlDisabled() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isAudioAdControlDisabled();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isAccOpen() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isKaraokeMode();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isAIRadioPlaying() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isAIRadioPlaying();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static void insertAfterFees(int pos, KGMusicWrapper[] wrappers, boolean refresh) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.insertAfterFees(pos, wrappers, refresh);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void hideDeskLyric() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.hideDeskLyric();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static boolean hasPlayingSong() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurrentMusic() != null;
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean hasPlayingBar() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlayBarVisible();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean hasBottomTitle() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.hasBottomTitle();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static int getVoiceChangerType() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getEqEffectMode();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static long getTotalDuration(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getDuration();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static String[] getSongTitles(long songId) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getSongTitles(songId);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static String[] getSongImageUrls(long songId) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getSongImageUrls(songId);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static long getSingerId() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getSingerId();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static String getQueueKey() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getSpecialRadioName();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static KGSong[] getQueueAndConvertToKGSongs() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getQueueAndConvertToKGSongs();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static String getPlaybackInfo() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getPlaybackInfo();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static int getPlayStatus() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getPlayerState2();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static int getPlaySpeed() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getSpeedEffectMode();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static int getPlayPosition(int length) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getPlayPosition(length);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    /** The special (personal) radio that plays, or null. */
    public static com.zaltatro.framework.specialradio.entity.SpecialRadioEntity getCurrentSpecialRadio() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getSpecialRadio();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static void updateHashValueInPlayQueue(int fileId, String path, String hash) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.updateHashValueInPlayQueue(fileId, path, hash);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static long getPlayPosition() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getPlayPosition();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    /** The path of the playing file, or null. */
    public static String getPath() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurrentPath();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    /** The user's client id in the synced party (its high 32 bits), as the room lists it. */
    public static long getPartyToken(long time) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getClientIdHigh32Bit(time);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static int getMusicType() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getPlayType();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    /** The ids of the other clients in the listen party; null outside a party. start and count go to the service as given. */
    public static long[] getListenPartyClients(int start, int count) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getPartyTimestamps(start, count);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    /** The clients that joined the listen party since the last call; null outside a party. */
    public static long[] getListenPartyMembers() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getPartyStamps();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    /** Sets the sound channel (type) of the party client userId, at volume, on the party's players. */
    public static void updateListenPartyClient(int type, long userId, int volume) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setPartyState(type, userId, volume);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /** The user's client id in the listen party, as the room lists it. */
    public static long getListenPartyClient(long userid) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getClientIdHigh32Bit(userid);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static int getKuqunMemberRole() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getKuqunMemberRole();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static long getKuqunGroupId() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getKuqunId();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static int getFlashColor() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getFlashColor();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static int getEqType() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getEqEffectMode();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static boolean getEffectType() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isEffectEnabled();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static KGMusicWrapper getCurrentWrapper(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurrentMusic();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static String getCurrentTrackName() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getTrackName();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static int getCurrentSong() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurrentSong();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static long getCurrentSingerId() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurrentSingerId();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static int getCurrentPositionSafe(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurrentPositionSafe(enabled);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static KGMusicWrapper getCurrentPlayingWrapper(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurrentMusic();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static String getCurrentPlayInfo() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getPlaybackInfo();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static String getCurrentPid() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurrentPid();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static KGMusicWrapper getCurrentMusicWrapper(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurrentMusic();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static KGMusicWrapper getCurrentKGMusicWrapper(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurrentMusic();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static long getCurrentArtistId() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurrentSingerId();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static String getCurrentAlbumName() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getAlbumName();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static String getCurPagePath() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurPagePath();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static KGMusicWrapper getCurMusicWrapper() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getMusicWrapper();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static int getCurHashOffset() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurHashOffset();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static int getAllAverageBpm() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getAllAverageBpm();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static boolean getAccType() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isKaraokeMode();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static String findPlayingPid(String pid) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.findPlayingPid(pid);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static void exitFloatTask(int taskType) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.onTaskDestroy(taskType);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void dislikeSong(int type, KGMusic kgMusic) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.dislikeSong(type, kgMusic);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /**
     * The user dislikes a singer (type tells from where, as for dislikeSong): the queued songs of that
     * singer leave the queue. The one playing stays; the caller decides whether to skip it.
     */
    public static void dislikeSinger(int type, long singerId, String singerName) {
        IPlaybackService service = sService;
        KGMusicWrapper[] queue = getQueue();
        if (service == null || queue == null || singerId <= 0) {
            return;
        }
        KGMusicWrapper current = getCurKGMusicWrapper();
        try {
            for (KGMusicWrapper song : queue) {
                if (song != null && song.getSingerId() == singerId && song != current
                        && (current == null || song.getMixId() != current.getMixId())) {
                    service.handleDislikedSong(type, song.getMixId());
                }
            }
        } catch (RemoteException e) {
            // the service is gone: nothing to do
        }
    }

    /** Whether the wrapper (the one playing) is the song of the hash, its hashes compared without case. */
    public static boolean isCurrentSong(KGMusicWrapper current, String hash) {
        if (current == null || hash == null || hash.length() == 0) {
            return false;
        }
        String playing = current.getHashValue();
        return hash.equalsIgnoreCase(playing)
                || (current.getKGMusic() != null && hash.equalsIgnoreCase(current.getKGMusic().getPlayHash()));
    }

    public static void createParty(long uid, String nic, String icon, long time) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.createParty(uid, nic, icon, time);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /**
     * Joins the party that the host (hostId) created, as this user (uid, with its party client id and
     * nickname): the party is the host's, and the user's picture goes with the join as on create.
     */
    public static void joinParty(long uid, long clientId, String nickname, long hostId) {
        createParty(uid, nickname, com.zaltatro.common.environment.UserPrefs.getUserPic(), hostId);
    }

    public static boolean comparePlaySongAndInputSong(Object object) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.comparePlaySongAndInputSong(object);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static void closeAllKma() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.closeAllKma();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void clearPlayQueue(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.clearQueue(enabled);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static boolean cancelCreateParty() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.cancelCreateParty();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static void bindPlaybackService() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.bindPlaybackService();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static boolean isSamePlaying(KGMusicWrapper wrapper, boolean enabled, String hash, String displayName, long mixId) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isSamePlaying(wrapper, enabled, hash, displayName, mixId);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isPlayingSong(String hash, String fileName, long audioId) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isCurrentPlaying(hash, fileName, audioId);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isCurrentPlaying(String displayName, String text, long mixId) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isCurrentPlaying(displayName, text, mixId);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static void handleDislikedSong(int value, long songId) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.handleDislikedSong(value, songId);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setKGSecondPlayerListener(PlayStateListener playerListener) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setKGSecondPlayerListener(playerListener);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void addPlayStateListener(PlayStateListener playbackListener) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.addPlayerListener(playbackListener);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void unregisterPlayStateListener(PlayStateListener playerListener) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.removePlayerListener(playerListener);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setWYFEffectEnable(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setWYFEffectEnable(enabled);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setSpecialRadioPlaylist(KGMusicWrapper[] wrappers) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.addSpecialRadioTracks(wrappers);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /** The fixes of the run's track so far, oldest first; empty without the service. */
    public static java.util.List<com.zaltatro.framework.service.entity.RunMaplocation> getRunLocationHistory() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                java.util.List<com.zaltatro.framework.service.entity.RunMaplocation> history = service.getLocationHistory();
                if (history != null) {
                    return history;
                }
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return new java.util.ArrayList<com.zaltatro.framework.service.entity.RunMaplocation>();
    }

    /** The listener hears each location fix the run records, until removed. */
    public static void addRunLocationListener(com.zaltatro.framework.service.entity.RunLocationListener listener) {
        IPlaybackService service = sService;
        if (service != null && listener != null) {
            try {
                service.addRunLocationListener(listener);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void removeRunLocationListener(com.zaltatro.framework.service.entity.RunLocationListener listener) {
        IPlaybackService service = sService;
        if (service != null && listener != null) {
            try {
                service.removeRunLocationListener(listener);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /** The run's latest fix, or null. */
    public static com.zaltatro.framework.service.entity.RunMaplocation getRunCurrentLocation() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurrentLocation();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static long runnerGetUsedTime() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getRunnerDuration();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0L;
    }

    public static void resumeAfterPay() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.resumeAfterPay();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void removePlayStateListener(PlayStateListener playbackListener) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.removePlayerListener(playbackListener);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void registerPlayStateListener(PlayStateListener playerListener) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.addPlayerListener(playerListener);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void registerCallback(PlayStateListener playerCallback) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.addPlayerListener(playerCallback);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static boolean isLocalMusicPlaying() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlayingLocal();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isKgMusicPlaying() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlaying();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    /** The special radio's tracks, or null when it has none. */
    public static KGMusicWrapper[] getSpecialRadioPlaylist() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getSpecialRadioTracks();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static long getKuqunId() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getKuqunId();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    /** The radio channel that plays, or null. */
    public static Channel getCurrentChannel() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getChannel();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static boolean isFlashLightOn() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isFlashLightOn();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isDjEffectOn() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isDjEffectOn();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static void setPersonalFmQueue(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setPersonalFmQueue(enabled);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setFlashLightEnabled(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setFlashLightEnabled(enabled);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setDjEffectEnabled(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setDjEffectEnabled(enabled);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    private static KGMusic musicOf(KGMusicWrapper wrapper) {
        return wrapper == null ? null : wrapper.getKGMusic();
    }

    private static int channelIdOf(Channel channel) {
        return channel == null ? 0 : channel.getChannelId();
    }

    /** The playing song, or null when none plays. */
    public static KGMusic getCurrentKGMusic() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return musicOf(service.getCurrentMusic());
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static void setVirSurroundEffect(boolean reset, int level, int roomSize, String[] add,
            float[] effectParams, float[][] soundParams, String[] remove) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setVirSurroundEffect(reset, level, roomSize, add, effectParams, soundParams, remove);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setViperEnabled(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setViperEnabled(enabled);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setDLNAVolume(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setDLNAVolume(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static boolean isPartyMode() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPartyMode();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static int getPlayType() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getPlayType();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static int getFlashLightType() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getFlashStyle();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static int getDjEffectType() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getDjStyle();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static void updateInnerKGFile(KGFile file) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.updateFile(file);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setRunnerBpm(int bpm, boolean divideBy5, Initiator initiator) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.sendBpmUpdate(bpm, divideBy5, initiator);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setPlaySource(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setPlaySource(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setOpenAppKuqunState(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setOpenAppKuqunState(enabled);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void setAppInBackground(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setAppInBackground(enabled);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void retryDownloadAndPlayMusic() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.retryDownloadAndPlayMusic();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void playAt(int index) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.playAt(index);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void notifyConfigurationChanged() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.resetNotification();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static boolean isWYFEffectEnable() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isWYFEffectEnable();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isViperEnabled() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isViperEnabled();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isSpecialRadioPlaying() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isSpecialRadioOn();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isSpecialQueue() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isSpecialRadioQueue();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isPlayLocked() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlayLocked();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static long getSyncClientId(long validUserId) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getClientIdHigh32Bit(validUserId);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static String getKuqunInfo() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getKuqunInfo();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static String getCurrentMusicInfo() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurrentMusicInfo();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static int getCurrentIndex(boolean enabled) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurrentIndex();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    /** Plays the songs from position, as playAll does (its fees are checked there). */
    public static void playSongs(Context context, KGSong[] songs, int value, long value2, Initiator initiator, MusicFeesListener musicFeesDelegate) {
        playAll(context, songs, value, value2, initiator, musicFeesDelegate);
    }

    public static boolean isOnlinePlayback() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlayingOnline();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isAdMode() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isPlayingAd();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static void unRegisterSensorEvent() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.unRegisterSensorEvent();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static boolean shouldMuteMainPlayer() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.shouldMuteMainPlayer();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static void setChannelWrappers(KGMusicWrapper[] wrappers) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setChannelWrappers(wrappers);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void resumeAudioAd(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.resumeAudioAd(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void releaseKuqunLive() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.releaseKuqunLive();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void releaseKuqun() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.releaseKuqun();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void registerSensorEvent() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.registerSensorEvent();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /** Plays the songs from position sort, with the playlist as their category, as playAll does. */
    public static void playSongs(Context context, KGMusic[] musics, int sort, int playlistId, Initiator initiator, MusicFeesListener listener, boolean enabled) {
        KGSong[] songs = new KGSong[musics == null ? 0 : musics.length];
        for (int i = 0; i < songs.length; i++) {
            songs[i] = musics[i] == null ? null : musics[i].toKGSong();
        }
        playAll(context, songs, sort, playlistId, 0L, initiator, listener);
    }

    /** Plays a radio's songs from position, as playAll does with the radio as category. */
    public static void playRadioSongs(Context context, KGSong[] songs, int value, int radioType, long value2, Initiator initiator, MusicFeesListener musicFees) {
        playAll(context, songs, value, radioType, value2, initiator, musicFees);
    }

    public static void playAll(Context context, KGSong[] songs, int position, int categoryId, long time, Initiator initiator, MusicFeesListener musicFeesListener) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.playAll(context, songs, position, categoryId, time, initiator, musicFeesListener);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void playAll(Context context, KGMusicWrapper[] wrappers, int index, long time, boolean enabled, MusicFeesListener musicFeesDelegate) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.playAll(context, wrappers, index, time, enabled, musicFeesDelegate);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /**
     * Plays the queue from index within the channel that plays (channelId): the service keeps the
     * channel's mode for the time mark -4, as for any queue played whole.
     */
    public static void playChannel(Context context, KGMusicWrapper[] wrappers, int index, int channelId, long time,
                                   MusicFeesListener musicFeesDelegate, boolean enabled) {
        playAll(context, wrappers, index, time, enabled, musicFeesDelegate);
    }

    public static void pauseAudioAd(int value) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.pauseRadio(value);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static boolean isMemberDj() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isMemberDj();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isKuqunDJMode(int kuqunPlayMode) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isKuqunDJMode(kuqunPlayMode);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isAudioAdPaused() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isAudioAdPaused();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    /** Inserts the wrappers into the queue with the flags the player's own insertion gives (0, false, true, true). */
    public static void insertPlay(KGMusicWrapper[] wrappers) {
        insertPlay(wrappers, 0, false, true, true);
    }

    public static void insertPlay(KGMusicWrapper[] wrappers, int value, boolean enabled, boolean enabled2, boolean enabled3) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.insertPlay(wrappers, value, enabled, enabled2, enabled3);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static boolean getKGSecondPlayerSourceIsAMR() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getKGSecondPlayerSourceIsAMR();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static int getCurrentChannelIndex() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getCurrentChannelIndex();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    public static KGMusicWrapper[] getChannelWrappers() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getChannelWrappers();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static void clearAvatarCache() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.clearAvatarCache();
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /** Plays the songs from position, as playAll with no category does. */
    public static void playAll(Context context, KGSong[] songs, int position, long time, Initiator initiator, MusicFeesListener musicFeesListener) {
        playAll(context, songs, position, 0, time, initiator, musicFeesListener);
    }

    /** Plays the songs from the first, as playAll from position 0 does. */
    public static void playAll(Context context, KGSong[] songs, long time, Initiator initiator, MusicFeesListener musicFeesListener) {
        playAll(context, songs, 0, time, initiator, musicFeesListener);
    }

    /** Plays the songs from position through the wrapper form, with the flag that form takes. */
    public static void playAll(Context context, KGSong[] songs, int position, long time, Initiator initiator, MusicFeesListener musicFeesListener, boolean enabled) {
        playAll(context, WrapperSlot.fromSongArray(songs, initiator), position, time, enabled, musicFeesListener);
    }

    /**
     * Inserts the wrappers into the queue once their fees are checked through the listener;
     * playNow plays the first of them at once.
     */
    public static void insertPlay(Context context, KGMusicWrapper[] wrappers, boolean playNow, boolean enabled2, boolean enabled3, MusicFeesListener musicFeesListener) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.insertPlay(context, wrappers, playNow, enabled2, enabled3, musicFeesListener);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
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

    /** Plays the list from position through the wrapper form, with the flag that form takes. */
    public static void playAll(Context context, KGMusic[] musics, int position, long time, Initiator initiator, MusicFeesListener musicFeesListener, boolean enabled) {
        playAll(context, WrapperSlot.createWrappers(musics, initiator), position, time, enabled, musicFeesListener);
    }

    public static void playAll(Context context, java.util.List<? extends KGMusic> musics, int position, long time, Initiator initiator, MusicFeesListener musicFeesListener) {
        playAll(context, musics == null ? null : musics.toArray(new KGMusic[0]), position, time, initiator, musicFeesListener);
    }

    /** Plays the list from position through the wrapper form, with the flag that form takes. */
    public static void playList(Context context, java.util.List<? extends KGMusic> musics, int position, long time, Initiator initiator,
                                MusicFeesListener musicFeesListener, boolean enabled) {
        KGSong[] songs = new KGSong[musics == null ? 0 : musics.size()];
        for (int i = 0; i < songs.length; i++) {
            songs[i] = musics.get(i) == null ? null : musics.get(i).toKGSong();
        }
        playAll(context, songs, position, time, initiator, musicFeesListener, enabled);
    }

    public static void insertPlay(Context context, KGMusic music, boolean playNow, Initiator initiator, MusicFeesListener musicFeesListener) {
        insertPlay(context, new KGMusic[]{music}, playNow, initiator, musicFeesListener);
    }

    /** The part of the playing song that may be heard unbought, or null when it all plays. */
    public static com.zaltatro.common.musicfees.mediastore.entity.HashOffset getHashOffset() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getHashOffset();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    public static void registKuqunPlayCallback(KuqunPlayerCallback callback) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.registerKuqunCallback(callback);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void unregistKuqunPlayCallback(KuqunPlayerCallback callback) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.unregisterKuqunCallback(callback);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void registVoicePlayCallback(KuqunPlayerCallback callback) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.registerVoicePlayCallback(callback);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static void unregistVoicePlayCallback(KuqunPlayerCallback callback) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.unregisterVoicePlayCallback(callback);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /** Plays the voice clip at url; callback hears its start and end. */
    public static void startPlayVoice(String url, KuqunPlayerCallback callback) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.startPlayVoice(url, callback);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /** The listener of the voice recordings below (null: none). */
    public static void setKGRecordListener(com.zaltatro.framework.service.callback.PlayerStateCallback.RecordListener listener) {
        com.zaltatro.framework.service.record.VoiceRecorder.setListener(listener);
    }

    /** Records the microphone into path for at most maxMs. */
    public static void startKGRecord(String path, int maxMs) {
        com.zaltatro.framework.service.record.VoiceRecorder.start(path, maxMs);
    }

    /** Records into outPath while the accompaniment at accompanimentPath plays, at most maxMs. */
    public static void playRecordedFile(String accompanimentPath, String outPath, int maxMs) {
        com.zaltatro.framework.service.record.VoiceRecorder.startWithAccompaniment(accompanimentPath, outPath, maxMs);
    }

    public static void stopKGRecord() {
        com.zaltatro.framework.service.record.VoiceRecorder.stop();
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

    /** Plays the kuqun (group) groupId; listener hears how its stream's address was fetched. */
    public static void playKuqun(long groupId, KuqunPlayerListener listener, String source) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.playKuqun(new KuqunInfo(groupId, null, null), listener, source);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /** The audio policy of the song that the service holds already, without loading; null when none (or without a service). */
    public static PolicyEntity getAudioPolicy(long mixId, String hash, long albumAudioId, int feeType) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getPolicyImmediately(mixId, albumAudioId, null, hash);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    /** As getAudioPolicy(mixId, hash, albumAudioId, feeType), for the callers that give the album audio id before the hash. */
    public static PolicyEntity getAudioPolicy(long mixId, long albumAudioId, String hash, int feeType) {
        return getAudioPolicy(mixId, hash, albumAudioId, feeType);
    }

    /** Sets the equalizer's band levels on the playing song's effects. */
    public static void setEQ(int[] bands) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setEqualizerBands(bands);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /**
     * The audio policy of the song (by hash, mix id, album audio id and name) that the service
     * holds already, without loading; null when none (or without a service).
     */
    public static PolicyEntity getCachedPolicy(String hash, long mixId, long albumAudioId, String songName) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getPolicyImmediately(mixId, albumAudioId, songName, hash);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    /** Loads the audio policy of the song (see queryAudioPolicy) and hands it to the callback. */
    public static void requestAudioPolicy(long mixId, String hash, long albumAudioId, int feeType,
            AudioPolicyManager.PolicyCallback callback) {
        queryAudioPolicy(hash, mixId, null, albumAudioId, callback);
    }

    /**
     * Asks the service for the audio policy of the song (country limits on its speed and effects);
     * callback gets the policy found, or a default one.
     */
    public static void queryAudioPolicy(String hash, long mixId, String songName, long albumAudioId,
            final AudioPolicyManager.PolicyCallback callback) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.getPolicy(mixId, albumAudioId, songName, hash, new PolicyCallback() {
                    @Override
                    public void onResult(PolicyEntity policyEntity) throws RemoteException {
                        callback.onPolicyResult(policyEntity);
                    }
                });
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /**
     * The length (ms), type and bit rate of the audio file at the path, as the platform's media
     * reader finds them; null when the file can't be read.
     */
    public static com.zaltatro.common.scan.AudioInfo getFileAudioInfo(String path) {
        if (path == null || !new java.io.File(path).isFile()) {
            return null;
        }
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            com.zaltatro.common.scan.AudioInfo info = new com.zaltatro.common.scan.AudioInfo();
            String duration = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
            String bitrate = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_BITRATE);
            info.setDuration(duration == null ? 0 : Integer.parseInt(duration.trim()));
            info.setBitrate(bitrate == null ? 0 : Integer.parseInt(bitrate.trim()));
            info.setMimeType(retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_MIMETYPE));
            return info;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Adds the songs that the playback service is asked to favourite to their playlist; the cloud
     * music util registers itself when it is made (setSongFavoriter).
     */
    public interface SongFavoriter {
        void favoriteSongs(Initiator initiator, java.util.List<com.zaltatro.android.common.entity.KGMusic> songs,
                           com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel model,
                           com.zaltatro.android.common.entity.Playlist playlist, MusicFeesListener listener);
    }

    private static volatile SongFavoriter songFavoriter;

    public static void setSongFavoriter(SongFavoriter favoriter) {
        songFavoriter = favoriter;
    }

    /** Favourites the songs into the playlist as the model says; nothing while no favoriter is registered. */
    public static void favoriteSongs(Initiator initiator, KGSong[] songs,
                                     com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel model,
                                     com.zaltatro.android.common.entity.Playlist playlist, MusicFeesListener listener) {
        SongFavoriter favoriter = songFavoriter;
        if (favoriter == null || songs == null) {
            return;
        }
        java.util.List<com.zaltatro.android.common.entity.KGMusic> musics =
                new java.util.ArrayList<com.zaltatro.android.common.entity.KGMusic>();
        for (KGSong song : songs) {
            if (song != null) {
                musics.add(song.toKGMusic());
            }
        }
        favoriter.favoriteSongs(initiator, musics, model, playlist, listener);
    }

    /** Whether the playing song is this cloud file's song. */
    public static boolean comparePlaySongAndCloudFile(com.zaltatro.android.musiccloud.bean.MusicCloudFile file) {
        return comparePlaySongAndInputSong((KGMusicForUI) file);
    }

    /** Hands the service the UI process's task scheduler, which the service calls back for task events. */
    public static void addForceCallback(com.zaltatro.framework.tasksys.TaskScheduler callback) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setTaskScheduler(callback);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /** Enters the special radio (personal channel) of the entity; null leaves it. */
    public static void setSpecialRadioEntity(com.zaltatro.framework.specialradio.entity.SpecialRadioEntity entity) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.addSpecialRadio(entity);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /**
     * Starts a special radio: the radio the trace names becomes the service's current one, then its
     * first songs play from index through their fee check. A trace without a radio just plays.
     */
    public static void playSpecialRadio(Context context, KGMusicWrapper[] wrappers, int index,
                                        MusicFeesListener musicFeesDelegate,
                                        com.zaltatro.common.musicfees.ListenTraceModel listenTrace) {
        if (listenTrace != null && listenTrace.getSpecialRadio() != null) {
            setSpecialRadioEntity(listenTrace.getSpecialRadio());
        }
        playAll(context, wrappers, index, -1L, false, musicFeesDelegate);
    }

    /** Whether the wrapper (the playing entry) is this song: the same mix id, else the same hash. */
    public static boolean isSameSong(KGMusicWrapper wrapper, KGSong song) {
        if (wrapper == null || song == null) {
            return false;
        }
        if (wrapper.getMixId() > 0 && song.getMixId() > 0) {
            return wrapper.getMixId() == song.getMixId();
        }
        String hash = wrapper.getHashValue();
        return hash != null && hash.equalsIgnoreCase(song.getHashValue());
    }

    /** Whether the wrapper (the playing entry) is this audio book track. */
    public static boolean isCurrentAudio(KGMusicWrapper wrapper, KGSong audio) {
        return isSameSong(wrapper, audio);
    }

    public static boolean isCurrentlyPlaying(KGMusicWrapper wrapper, KGSong audio) {
        return isSameSong(wrapper, audio);
    }

    /** Plays the songs from position, as playAll does. */
    public static void playSongList(Context context, KGSong[] songs, int position, long time, Initiator initiator,
                                    MusicFeesListener listener) {
        playAll(context, songs, position, time, initiator, listener);
    }

    public static void playAllSongs(Context context, KGSong[] songs, int position, long time, Initiator initiator,
                                    MusicFeesListener listener) {
        playAll(context, songs, position, time, initiator, listener);
    }

    public static void playArray(Context context, KGMusic[] musics, int position, long time, Initiator initiator,
                                 MusicFeesListener listener) {
        playAll(context, musics, position, time, initiator, listener);
    }

    /** Plays a radio channel's songs from position, the channel as their category. */
    public static void playRadio(Context context, KGSong[] songs, int position, int channelId, long time,
                                 Initiator initiator, MusicFeesListener listener) {
        playRadioSongs(context, songs, position, channelId, time, initiator, listener);
    }

    public static String getCurrentSongHash() {
        return getCurrentHashvalue();
    }

    public static String getPlayingHash() {
        return getCurrentHashvalue();
    }

    public static com.zaltatro.common.musicfees.mediastore.entity.HashOffset getCurrentHashOffset() {
        return getHashOffset();
    }

    /** The player holds a song and is paused on it. */
    public static boolean isPauseState() {
        return isPaused();
    }

    public static boolean isSpecialRadio() {
        return isSpecialRadioMode();
    }

    /** The connection info kept for the song of this key (hash), or null. */
    public static com.zaltatro.framework.service.entity.MusicConInfo getMusicConInfo(String key) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getMusicConInfo(key);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    /** A mini app's task comes (back) to the floating window (state 1). */
    public static void addFloatTask(com.zaltatro.android.app.floattask.TaskItemEntity task) {
        IPlaybackService service = sService;
        if (service != null && task != null) {
            try {
                service.onTaskResume(task);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /** A mini app's task is paused (state 2): the floating window keeps it as not playing. */
    public static void removeFloatTask(com.zaltatro.android.app.floattask.TaskItemEntity task) {
        IPlaybackService service = sService;
        if (service != null && task != null) {
            try {
                service.onTaskPause(task);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static boolean isExternalPlayMode() {
        return isUsingExternalPlayer();
    }

    public static void setAudioEffectOn(boolean on) {
        setEffectEnabled(on);
    }

    public static boolean isAudioEffectOn() {
        return isEffectEnabled();
    }

    public static void setSpatialEffectOn(boolean on) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setSpatial(on);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    public static boolean isSpatialEffectOn() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.isSpatial();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return false;
    }

    public static boolean isExclusiveMode() {
        return isInExclusiveMode();
    }

    /** Whether this cloud file's song is the one playing now. */
    public static boolean isPlayingCloudFile(com.zaltatro.android.musiccloud.bean.MusicCloudFile file) {
        return isPlaying() && comparePlaySongAndCloudFile(file);
    }

    /** The album of the playing song, or 0. */
    public static long getCurAlbumId() {
        KGMusicWrapper wrapper = getCurKGMusicWrapper();
        return wrapper == null ? 0 : wrapper.getAlbumId();
    }

    /** The playing song plays its listen part (a trial) only. */
    public static boolean isTrialListening() {
        return isListenPartPlaying();
    }

    /** The size in bytes of the playing song's file, or 0. */
    public static long getCurrentFileSize() {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return service.getFileLength();
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return 0;
    }

    /** Puts the song after the playing one (playNow plays it at once), through its fee check. */
    public static void playInsertMusic(Context context, KGMusic music, boolean playNow, Initiator initiator,
                                       MusicFeesListener listener) {
        insertPlay(context, music, playNow, initiator, listener);
    }

    public static void insertPlayMusic(Context context, KGMusic music, boolean playNow, Initiator initiator,
                                       MusicFeesListener listener) {
        insertPlay(context, music, playNow, initiator, listener);
    }

    public static void playNow(Context context, KGMusic music, boolean playNow, Initiator initiator,
                               MusicFeesListener listener) {
        insertPlay(context, music, playNow, initiator, listener);
    }

    private static KGMusicWrapper[] wrap(KGFile[] files, Initiator initiator) {
        List<KGMusicWrapper> wrappers = new ArrayList<KGMusicWrapper>();
        if (files != null) {
            for (KGFile file : files) {
                if (file != null) {
                    KGMusicWrapper wrapper = new KGMusicWrapper(file, file.getSourcePath());
                    wrapper.setInitiator(initiator);
                    wrappers.add(wrapper);
                }
            }
        }
        return wrappers.toArray(new KGMusicWrapper[0]);
    }

    /** Puts the file (a local song) after the playing one; playNow plays it at once. */
    public static void playInsertFile(Context context, KGFile file, boolean playNow, Initiator initiator,
                                      MusicFeesListener listener) {
        KGMusicWrapper[] wrappers = wrap(new KGFile[]{file}, initiator);
        if (wrappers.length > 0) {
            insertPlay(context, wrappers, playNow, false, false, listener);
        }
    }

    public static void insertPlayFile(Context context, KGFile file, boolean playNow, Initiator initiator,
                                      MusicFeesListener listener) {
        playInsertFile(context, file, playNow, initiator, listener);
    }

    /** Plays the local file at the path (one opened from outside the app) as the queue, through the fee check. */
    public static void playWithFees(String path, MusicFeesListener listener) {
        if (path == null || path.length() == 0) {
            return;
        }
        KGFile file = new KGFile();
        file.setFilePath(path);
        file.setFileName(new java.io.File(path).getName());
        playFileList(com.zaltatro.common.app.KGCommonApplication.getContext(), new KGFile[]{file}, 0, 0, null,
                listener, false);
    }

    /** Plays the files (local songs) as the queue, from index. */
    public static void playFileList(Context context, KGFile[] files, int index, long time, Initiator initiator,
                                    MusicFeesListener listener, boolean multiselect) {
        KGMusicWrapper[] wrappers = wrap(files, initiator);
        if (wrappers.length > 0) {
            playAll(context, wrappers, index, time, multiselect, listener);
        }
    }

    /*
     * The lists that pages play with the id of their source (album, playlist, tag, rank ...) and
     * an index in it: the songs play as playAll plays them, from position. The source id and index
     * are not needed to play; the page's initiator tells the fee check where the songs come from.
     */

    public static void playAllFrom(Context context, KGSong[] songs, int position, long time, Initiator initiator,
                                    MusicFeesListener listener, long sourceId, int sourceIndex) {
        playAll(context, songs, position, time, initiator, listener);
    }

    public static void playAllFromList(Context context, KGSong[] songs, int position, long time, Initiator initiator,
                                    MusicFeesListener listener, long sourceId, int sourceIndex) {
        playAll(context, songs, position, time, initiator, listener);
    }

    public static void playAllWithDelay(Context context, KGSong[] songs, int position, long time, Initiator initiator,
                                    MusicFeesListener listener, long sourceId, int sourceIndex) {
        playAll(context, songs, position, time, initiator, listener);
    }

    public static void playAllWithFees(Context context, KGSong[] songs, int position, long time, Initiator initiator,
                                    MusicFeesListener listener, long sourceId, int sourceIndex) {
        playAll(context, songs, position, time, initiator, listener);
    }

    public static void playAllWithIncomeTag(Context context, KGSong[] songs, int position, long time, Initiator initiator,
                                    MusicFeesListener listener, long sourceId, int sourceIndex) {
        playAll(context, songs, position, time, initiator, listener);
    }

    public static void playAllWithSubInfo(Context context, KGSong[] songs, int position, long time, Initiator initiator,
                                    MusicFeesListener listener, long sourceId, int sourceIndex) {
        playAll(context, songs, position, time, initiator, listener);
    }

    public static void playSongsByInstantKey(Context context, KGSong[] songs, int position, long time, Initiator initiator,
                                    MusicFeesListener listener, long sourceId, int sourceIndex) {
        playAll(context, songs, position, time, initiator, listener);
    }

    public static void playSongsPage(Context context, KGSong[] songs, int position, long time, Initiator initiator,
                                    MusicFeesListener listener, long sourceId, int sourceIndex) {
        playAll(context, songs, position, time, initiator, listener);
    }

    public static void playSpecial(Context context, KGSong[] songs, int position, long time, Initiator initiator,
                                    MusicFeesListener listener, long sourceId, int sourceIndex) {
        playAll(context, songs, position, time, initiator, listener);
    }

    public static void playAllWithTag(Context context, KGSong[] songs, int position, long time, Initiator initiator,
                                    MusicFeesListener listener, long sourceId, int sourceIndex) {
        playAll(context, songs, position, time, initiator, listener);
    }

    public static void playSpecialSongs(Context context, KGSong[] songs, int position, long time, Initiator initiator,
                                    MusicFeesListener listener, long sourceId, int sourceIndex) {
        playAll(context, songs, position, time, initiator, listener);
    }

    public static void playAllWithOption(Context context, java.util.List<? extends KGMusic> musics, int position, long time,
                                         Initiator initiator, MusicFeesListener listener, boolean multiselect) {
        playAll(context, musics, position, time, initiator, listener);
    }

    /** Plays the files (local songs) as the queue, from index. */
    public static void playFiles(Context context, KGFile[] files, int index, long time, Initiator initiator,
                                 MusicFeesListener listener) {
        playFileList(context, files, index, time, initiator, listener, false);
    }

    public static void playList(Context context, KGMusic[] musics, int position, long time, Initiator initiator,
                                MusicFeesListener listener) {
        playAll(context, musics, position, time, initiator, listener);
    }

    /** Plays the list's songs as the queue, from position. */
    public static void playList(Context context, KGSong[] songs, int position, long time, Initiator initiator,
                                MusicFeesListener listener) {
        playAll(context, songs, position, time, initiator, listener);
    }

    public static void playMusicArray(Context context, KGMusic[] musics, int position, long time, Initiator initiator,
                                      MusicFeesListener listener) {
        playAll(context, musics, position, time, initiator, listener);
    }

    /** Plays audio book tracks as the queue, from position. */
    public static void playLongAudios(Context context, KGSong[] audios, int position, long time, Initiator initiator,
                                      MusicFeesListener listener, boolean multiselect) {
        playAll(context, audios, position, time, initiator, listener);
    }

    /** The play queue's entries. */
    public static KGMusicWrapper[] getQueueSongs() {
        return getQueue();
    }

    /** The playing entry, whose album (cover) the player page shows. */
    public static KGMusicWrapper getAlbumWrapper() {
        return getCurKGMusicWrapper();
    }

    /** The playing entry, whose song info the player page shows. */
    public static KGMusicWrapper getInfoWrapper() {
        return getCurKGMusicWrapper();
    }

    private interface WrapperQuery {
        KGMusicWrapper[] query(IPlaybackService service) throws RemoteException;
    }

    private static KGMusicWrapper[] queryWrappers(WrapperQuery query) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                return query.query(service);
            } catch (RemoteException e) {
                // the service is gone: answered as without one
            }
        }
        return null;
    }

    /** The songs of the channel (radio) that plays, or null. */
    public static KGMusicWrapper[] getChannelQueue() {
        return queryWrappers(new WrapperQuery() {
            @Override
            public KGMusicWrapper[] query(IPlaybackService service) throws RemoteException {
                return service.getChannelWrappers();
            }
        });
    }

    /** The tracks of the special radio that plays, or null. */
    public static KGMusicWrapper[] getSpecialRadioQueue() {
        return queryWrappers(new WrapperQuery() {
            @Override
            public KGMusicWrapper[] query(IPlaybackService service) throws RemoteException {
                return service.getSpecialRadioTracks();
            }
        });
    }

    /** The songs that the kuqun (group listening room) played, or null. */
    public static KGMusicWrapper[] getKuqunPlayHistory() {
        return queryWrappers(new WrapperQuery() {
            @Override
            public KGMusicWrapper[] query(IPlaybackService service) throws RemoteException {
                return service.getKuqunPlaylist();
            }
        });
    }

    public static boolean isPlayingSegment() {
        return isSegmentPlay();
    }

    /** The playing song plays its listen part only. */
    public static boolean isPartialPlay() {
        return isListenPartPlaying();
    }

    /** The queue takes no inserted songs now (a channel, a kuqun room or an ad holds it). */
    public static boolean isQueueRestricted() {
        return isInsertRestricted();
    }

    /**
     * A try-listen of the song: its audio plays as a clip beside the queue (the song's file on this
     * device, else its play url); callback hears the clip's start and end.
     */
    public static void startTryListenKGMusic(KGMusic music, KuqunPlayerCallback callback) {
        String path = music == null ? null : music.getFilePath();
        String url = path != null && new java.io.File(path).isFile() ? path : (music == null ? null : music.getPlayUrl());
        startPlayVoice(url, callback);
    }

    /**
     * The accompaniment style that plays, as a number: the player keeps the karaoke accompaniment
     * only on or off, so 1 while it plays and 0 otherwise (see {@link #isAccOpen()}).
     */
    public static int getAccStyle() {
        return isAccOpen() ? 1 : 0;
    }

    /**
     * Sends the party a song message (the song's id, hash and name, as the player sends its current
     * song); the multi-room page sends an empty one (0, null, null) to ask the party for its queue.
     */
    public static void requestPartyQueue(long id, String hash, String name) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.sendPartyMessage(id, hash, name);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /** Whether the player's special effect mode is clear voice (-2, as EqUtils sets it). */
    public static boolean isClearVoice() {
        return getEqEffectMode() == -2;
    }

    /** Whether the player's special effect mode is dynamic bass (-1, as EqUtils sets it). */
    public static boolean isDymaicBass() {
        return getEqEffectMode() == -1;
    }

    /**
     * The audio policy held for the song file with this hash (hashType, quality and extName name the
     * file the player holds), asked by the hash alone; null when none.
     */
    public static PolicyEntity getAudioPolicy(String hash, int hashType, int quality, String extName) {
        return getAudioPolicy(0L, hash, 0L, 0);
    }

    /** Sets the left/right balance of playback: percent 0 (left) to 100 (right), 50 centred. */
    public static void setVolumeBalance(int percent) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setBalanceLevel(percent / 100f);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /**
     * Whether sound effects can be put on the playing song: not while an ad plays, nor on a DLNA
     * device that takes no effects.
     */
    public static boolean canUseSoundEffect() {
        return !isOperationBlocked() && (!isUsingDLNAPlayer() || isDlnaEffectSupported());
    }

    /** Whether the playing song can have no MV: nothing plays, a podcast plays, or a remote player plays. */
    public static boolean isMvUnsupported() {
        return getCurKGMusicWrapper() == null || isPlayingPodcast() || isUsingRemotePlayer();
    }

    /** Whether the playing track's album info can be looked up: a track is loaded. */
    public static boolean isAudioInfoAvailable() {
        return isInitialized() && getCurKGMusicWrapper() != null;
    }

    /** Drive mode plays on this device only: it is blocked while a remote player plays. */
    public static boolean isDriveBlocked() {
        return isUsingRemotePlayer();
    }

    /** The playing song, as the player's reports name it. */
    public static com.zaltatro.android.common.entity.KGSong getCurrentSongInfo() {
        return getCurKGSong();
    }

    /** Whether the lyric's title bar is refreshed at once: so it is unless the song is buffering. */
    public static boolean shouldRefreshImmediately() {
        return !isBuffering();
    }

    /** A lyric was loaded for the playing song: the lyric clock takes it and starts from its first row. */
    public static void updateLyricInfo(com.zaltatro.framework.lyric.LyricData data) {
        com.zaltatro.framework.lyric.LyricManager.getInstance().setLyricData(data);
        resetLyricRowIndex();
    }

    /**
     * Sets the gain of one track of the song playing: trackIndex 0 the accompaniment, 1 the voice;
     * level in dB (the pages keep it within -5..5).
     */
    public static void setVolume(int level, int trackIndex) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setChannelGain(trackIndex, level);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /** Sets the bass boost of playback, as the EQ page keeps it (EqUtils' bass boost value). */
    public static void setBassBoost(int strength) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setBassGain(strength);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }

    /** Sets the virtualizer of playback, the width of its stereo image, as the EQ page keeps it. */
    public static void setVirtualizer(int strength) {
        IPlaybackService service = sService;
        if (service != null) {
            try {
                service.setStereoWidth((float) strength);
            } catch (RemoteException e) {
                // the service is gone: nothing to do
            }
        }
    }
}

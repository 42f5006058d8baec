/*
 * Coordinates audio ad insertion as a single shared instance. requestAd sets up a task that fires
 * ten seconds later and saves ad info for the given track through AdInfoManager, but only if the
 * pending flag is still set by then. The enabled flag gates createAdMusicWrapper. Once past that
 * gate, it clears both flags and turns the ad info found for the current track into a playable
 * KGMusicWrapper built from the local media file. Turning enabled on cancels any armed request,
 * and reportPlayTime passes play time to AdInfoManager after config checks.
 */
package com.zaltatro.framework.audioad;

import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.framework.audioad.entity.AudioKGMusicWrapper;
import com.zaltatro.framework.audioad.entity.SimpleAudioAdInfo;
import com.zaltatro.framework.audioad.manager.AdInfoManager;
import com.zaltatro.framework.audioad.util.AudioAdConfig;
import com.zaltatro.framework.service.PlayerManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.core.IpcHelper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.Observable;
import rx.functions.Action1;

public class AudioAdSupportManager {

    /**
     * Handle to the delayed request from requestAd; only one is kept, and cancelRequest
     * unsubscribes it before a new one replaces it or when ads get enabled.
     */
    private Subscription mSubscription;

    /**
     * Holder idiom: the JVM creates the instance lazily, exactly once, on the first getInstance
     * call, with no explicit locking.
     */
    private static class SupportManagerHolder {
        private static final AudioAdSupportManager instance = new AudioAdSupportManager();
    }

    public static AudioAdSupportManager getInstance() {
        return SupportManagerHolder.instance;
    }

    /**
     * Set from outside; the delayed task in requestAd saves ad info only if this is still true
     * when it fires, and then clears it.
     */
    private boolean pending;
    /**
     * Gate for createAdMusicWrapper, which returns null unless this is true and sets it back to
     * false once past the gate.
     */
    private boolean enabled;
    public boolean isPending() {
        return pending;
    }
    public boolean isEnabled() {
        return enabled;
    }
    public void setPending(boolean pending) {
        this.pending = pending;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Enabling supersedes any armed delayed request: it is cancelled and pending cleared, so
        // the delayed save cannot fire afterwards.
        if(this.enabled) {
            cancelRequest();
            setPending(false);
        }
    }

    private AudioAdSupportManager() {
        // The initial ad state is pushed through IpcHelper instead of inline, copying
        // PlayerManager's isQueueLoaded result into AdInfoManager.setAdState.
        IpcHelper.execute(new Runnable() {
            @Override
            public void run() {
                setAdEnabled(PlayerManager.getInstance().isQueueLoaded());
            }
        });
    }


    private SimpleAudioAdInfo getAdInfo(AudioKGMusicWrapper musicWrapper) {
        return AdInfoManager.getInstance().queryAdInfo(musicWrapper);
    }

    private void cancelRequest() {
        if(mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }

    public void requestAd(final AudioKGMusicWrapper curMusicWrapper) {
        if(DebugLog.DEBUG) DebugLog.info("Audio_ad_AudioAdSupportManager", "requestAD 1 :"+ curMusicWrapper.toString());
        // Any earlier delayed request is dropped first, so at most one is armed, and the idle
        // return below leaves none behind.
        cancelRequest();

        if(AdInfoManager.getInstance().isIdle()) {
            setPending(false);
            return;
        }

        // RxJava delays the emission by 10000 ms on its computation scheduler; the empty error
        // callback means failures are ignored.
        mSubscription = Observable.just(curMusicWrapper).delay(10000L, TimeUnit.MILLISECONDS).subscribe(new Action1<AudioKGMusicWrapper>() {
            @Override
            public void call(AudioKGMusicWrapper musicWrapper) {
                if(DebugLog.DEBUG) DebugLog.info("Audio_ad_AudioAdSupportManager", "requestAD 2:"+ musicWrapper.toString());
                // Pending may have been cleared meanwhile by setEnabled(true) or
                // setPending(false), in which case the emission does nothing.
                if(isPending()) {
                    if(DebugLog.DEBUG) DebugLog.info("Audio_ad_AudioAdSupportManager", "requestAD 3");
                    cancelRequest();
                    setPending(false);

                    AdInfoManager.getInstance().saveAdInfo(musicWrapper);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
            }
        });
    }

    public boolean isSettingEnabled() {
        return PlayerManager.getInstance().isQueueLoaded();
    }

    public boolean isSettingOn() {
        return PlayerManager.getInstance().isQueueAvailable();
    }

    public void resetSetting() {
        PlayerManager.getInstance().clearQueue();
    }

    /**
     * 设置广告总开关
     * @param enabled
     */
    public void setAdEnabled(boolean enabled) {
        AdInfoManager.getInstance().setAdState(enabled);
    }

    public void resetAdState() {
        PlayerManager.getInstance().refreshQueue();
    }

    /**
     * 广告素材是否可用
     */
    public boolean isAdAvailable() {
        return PlayerManager.getInstance().isQueueActive();
    }

    public void setSettingValue(boolean value) {
        PlayerManager.getInstance().setQueueEnabled(value);
    }

    /**
     * Returns null when not enabled or when AdInfoManager has no info for the track; otherwise the
     * result carries the ad info and points at its local media file.
     */
    public KGMusicWrapper createAdMusicWrapper(AudioKGMusicWrapper curMusicWrapper) {
        if(!isEnabled()) {
            return null;
        }
        cancelRequest();

        // Enabled is cleared before the lookup, so a second call returns null until
        // setEnabled(true) runs again, even if this call found no ad.
        setEnabled(false);
        setPending(false);

        SimpleAudioAdInfo item = getAdInfo(curMusicWrapper);
        if (item != null) {
            // The file's MD5 is used for both the file hash and the music hash, and its length is
            // used for the size.
            File adFile = new File(item.getMediaFilesLocalPath());
            KGFile adKGFile = new KGFile();
            adKGFile.setDisplayName(item.getFullTitle());
            adKGFile.setFileHash(Md5Utils.getFileMd5(adFile.getAbsoluteFile()));
            adKGFile.setMusicHash(Md5Utils.getFileMd5(adFile.getAbsoluteFile()));
            adKGFile.setFilePath(adFile.getAbsolutePath());
            adKGFile.setDuration(item.getMediaFilesDuration());
            adKGFile.setFileSize(adFile.length());
            adKGFile.setMusicType(131072);
            adKGFile.setExtName(".mp3");

            Initiator initiator = Initiator.create(1213L, "");
            KGMusicWrapper adWrapper = new KGMusicWrapper(adKGFile, "");
            adWrapper.setInitiator(initiator);

            adWrapper.setAudioAdInfo(item);
            return adWrapper;
        }
        return null;
    }


    /**
     * 上报音频广告播放时长记录
     */
    public void reportPlayTime(KGMusicWrapper curAdWrapper, long playTime) {
        // Nothing is recorded unless config allows audio ads and the wrapper is non-null with no
        // ad info attached, so ad playback itself and a null wrapper are never counted.
        boolean allowAudioAds = AudioAdConfig.isAudioAdEnabled();//是否展示广告
        if(!allowAudioAds) {
            if (DebugLog.DEBUG)
                DebugLog.info("Audio_ad_AudioAdSupportManager", "allowAudioAds false");
            return;
        }

        if (curAdWrapper != null && curAdWrapper.getAudioAdInfo() == null) {
            String curPlayFilePath = curAdWrapper.getFilePath();
            boolean canReportWithNoAD = AudioAdConfig.isAdForSongEnabled();// 是否歌曲上报音频广告

            // Unless song-side reporting is on in config, only network paths count. For example,
            // with the flag off, a local file path returns here, while a network path reaches
            // recordPlayTime.
            if(!canReportWithNoAD && !FileUtils2.isNetPath(curPlayFilePath)) {
                if (DebugLog.DEBUG)
                    DebugLog.info("Audio_ad_AudioAdSupportManager", "is local file path:" + curPlayFilePath);
                return;
            }

            AdInfoManager.getInstance().recordPlayTime(playTime);
        }
    }


}

package com.zaltatro.framework.audioad;

import android.os.Handler;
import android.os.Looper;

import com.zaltatro.framework.audioad.entity.AudioKGMusicWrapper;
import com.zaltatro.framework.audioad.entity.SimpleAudioAdInfo;
import com.zaltatro.framework.audioad.manager.AdInfoManager;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The player page's side of an audio ad: the ad prepared for the next song, the ad shown now,
 * and while it plays a countdown told to the callbacks once a second (whether it may be skipped
 * yet, the time left) until its media ends, when they hear onAdClosed. Ads come from
 * AdInfoManager.
 */
public class AudioAdManager {

    public interface PlayerStateCallback {
        void onCountdownUpdate(boolean canJump, String formatTime);

        void onAdClosed();
    }

    private static final AudioAdManager instance = new AudioAdManager();

    private final List<PlayerStateCallback> callbacks = new ArrayList<PlayerStateCallback>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    private volatile SimpleAudioAdInfo currentInfo;
    private volatile SimpleAudioAdInfo preparedInfo;
    private volatile int playingAdId;
    private volatile boolean playing;
    private long playStart;

    public static AudioAdManager getInstance() {
        return instance;
    }

    /** Whether audio ads are served: only while the ad client is not idle. */
    public static boolean isEnabled() {
        return !AdInfoManager.getInstance().isIdle();
    }

    /** Starts with no ad shown, prepared or playing. */
    public void init() {
        setPlaying(false);
        currentInfo = null;
        preparedInfo = null;
    }

    /** Asks the ad client for the ad of the song after the playing one. */
    public void prepareNext() {
        if (!isEnabled()) {
            preparedInfo = null;
            return;
        }
        preparedInfo = AdInfoManager.getInstance().queryAdInfo(new AudioKGMusicWrapper(
                PlaybackServiceUtil.getCurKGMusicWrapper(), null, PlaybackServiceUtil.getNextKGMusicWrapper()));
    }

    public SimpleAudioAdInfo getPreparedAdInfo() {
        return preparedInfo;
    }

    public SimpleAudioAdInfo getCurrentInfo() {
        return currentInfo;
    }

    public void setCurrentInfo(SimpleAudioAdInfo info) {
        currentInfo = info;
    }

    /** The ad that plays now, or null. */
    public SimpleAudioAdInfo getCurrentAd() {
        SimpleAudioAdInfo info = currentInfo;
        return playing && info != null && info.getAdId() == playingAdId ? info : null;
    }

    /** The ad of that id is the one that plays. */
    public void setPlayMode(int adId) {
        playingAdId = adId;
    }

    public void setPlaying(boolean playing) {
        handler.removeCallbacks(tick);
        this.playing = playing;
        if (playing) {
            playStart = System.currentTimeMillis();
            handler.post(tick);
        }
    }

    /** The listener hears when the playing ad's video ends; AudioAdVideoDelegate keeps it. */
    public void registerListener(AudioAdVideoDelegate.PlayTimeListener listener) {
        AudioAdVideoDelegate.getInstance().registerListener(listener);
    }

    public void addCallback(PlayerStateCallback callback) {
        synchronized (callbacks) {
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void removeCallback(PlayerStateCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /** Whether the playing ad has played past its skip offset. */
    public boolean canJump() {
        SimpleAudioAdInfo info = getCurrentAd();
        return info != null && elapsed() >= info.getMediaFilesSkinOffset();
    }

    /** The time the playing ad has left, as m:ss; empty while none plays. */
    public String getCountdownText() {
        SimpleAudioAdInfo info = getCurrentAd();
        if (info == null) {
            return "";
        }
        long seconds = (remaining(info) + 999) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    private long elapsed() {
        return System.currentTimeMillis() - playStart;
    }

    private long remaining(SimpleAudioAdInfo info) {
        return Math.max(0, info.getMediaFilesDuration() - elapsed());
    }

    private void onTick() {
        SimpleAudioAdInfo info = getCurrentAd();
        if (info == null) {
            return;
        }
        List<PlayerStateCallback> copy;
        synchronized (callbacks) {
            copy = new ArrayList<PlayerStateCallback>(callbacks);
        }
        boolean ended = remaining(info) <= 0;
        for (PlayerStateCallback callback : copy) {
            callback.onCountdownUpdate(canJump(), getCountdownText());
            if (ended) {
                callback.onAdClosed();
            }
        }
        if (ended) {
            playing = false;
        } else {
            handler.postDelayed(tick, 1000);
        }
    }
}

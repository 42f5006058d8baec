package com.zaltatro.framework.service.util;

import android.os.SystemClock;

import com.zaltatro.common.module.dlna.SSDPSearchInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.PlayerManager;

/**
 * PlayerManager's DLNA controller: it searches for renderers, keeps the one the user selects and
 * drives it (load, play, pause, seek, volume, speed) while PlayerManager routes its calls here
 * whenever hasRenderer() is true.
 *
 * The renderer side is a stand-in: no network device answers a search, so hasRenderer() stays
 * false until selectRenderer names one found by a search, and playback stays on the local player.
 * The controller keeps the renderer's play state and position itself.
 */
public class MusicPlayerCore implements DlnaPlayController {
    private static final String TAG = "MusicPlayerCore";

    private final PlayerManager owner;
    private final SSDPSearchInfo searchInfo = new SSDPSearchInfo();

    /** True while the renderer plays the queue's song rather than the local player. */
    public volatile boolean dlnaActive;
    /** True while a song is loaded on the renderer. */
    public volatile boolean active;
    /** A load that waits for the renderer to report ready. */
    public volatile boolean loadPending;

    private boolean enabled;
    private boolean running;
    private String rendererId;
    private String rendererName;
    private String url;
    private boolean prepared;
    private boolean playing;
    private long positionMs;
    private long playStartedAt;
    private int durationMs;
    private int volume = 50;
    private int volumeBalance;
    private float playSpeed = 1.0f;

    private MusicPlayerCore(PlayerManager owner) {
        this.owner = owner;
    }

    public static MusicPlayerCore create(PlayerManager owner) {
        return new MusicPlayerCore(owner);
    }

    /**
     * What is known of a renderer's player once it is selected: the device it runs on and its name;
     * a renderer reports no version here. Null without a device.
     */
    public static com.zaltatro.common.module.dlna.DlnaPlayerInfo getDlnaPlayerInfo(com.zaltatro.common.module.dlna.DlnaDevice device) {
        if (device == null) {
            return null;
        }
        return new com.zaltatro.common.module.dlna.DlnaPlayerInfo(device.getUuid(), device.getName(), null);
    }

    public synchronized boolean setEnabled(boolean on) {
        enabled = on;
        if (!on) {
            stopRenderer();
        }
        return enabled;
    }

    /** Runs one search; the stand-in finds no device, so the list stays empty. */
    public void searchRenderer(boolean force) {
        synchronized (this) {
            if (!enabled && !force) {
                return;
            }
            searchInfo.searching = true;
            searchInfo.searchTime = System.currentTimeMillis();
        }
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "searchRenderer force=" + force);
        }
        synchronized (this) {
            searchInfo.searching = false;
        }
    }

    public synchronized SSDPSearchInfo getSearchInfo() {
        return searchInfo;
    }

    /** Selects a renderer that the last search found; false for an unknown id. */
    public synchronized boolean selectRenderer(String id) {
        int index = searchInfo.rendererIds.indexOf(id);
        if (index < 0) {
            return false;
        }
        rendererId = id;
        rendererName = searchInfo.rendererNames.get(index);
        running = true;
        return true;
    }

    public synchronized boolean hasRenderer() {
        return rendererId != null;
    }

    public synchronized boolean isRendererReady() {
        return hasRenderer() && running;
    }

    public synchronized boolean checkReady() {
        return enabled && isRendererReady();
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized boolean isDeviceReady(String mediaId) {
        return isRendererReady() && mediaId != null && mediaId.equals(rendererId);
    }

    public synchronized boolean buildPlayer(String mediaId) {
        return selectRenderer(mediaId);
    }

    /** The PC client is a renderer whose id this controller marks with a "kgpc" prefix. */
    public synchronized boolean isKgpcRenderer() {
        return rendererId != null && rendererId.startsWith("kgpc");
    }

    public synchronized String getRendererId() {
        return rendererId;
    }

    public synchronized String getRendererName() {
        return rendererName;
    }

    public synchronized String getDeviceName() {
        return rendererName;
    }

    public synchronized void load(String path, boolean autoStart, long startMs) {
        play(path, autoStart, startMs);
    }

    public synchronized void play(String path, boolean autoStart, long startMs) {
        if (!hasRenderer()) {
            return;
        }
        url = path;
        positionMs = Math.max(0L, startMs);
        durationMs = 0;
        prepared = true;
        active = true;
        dlnaActive = true;
        loadPending = false;
        playing = false;
        if (autoStart) {
            resume();
        }
    }

    private void resume() {
        if (!playing) {
            playing = true;
            playStartedAt = SystemClock.elapsedRealtime();
        }
    }

    public synchronized void pause() {
        if (playing) {
            positionMs = currentPosition();
            playing = false;
        }
    }

    public synchronized void stop() {
        pause();
        positionMs = 0L;
        prepared = false;
    }

    /** Stops the renderer's song and hands playback back (dlnaActive off). */
    public synchronized void stopDlna() {
        stop();
        dlnaActive = false;
    }

    public synchronized void stopRenderer() {
        stopDlna();
        active = false;
        url = null;
    }

    public synchronized void disconnect() {
        stopRenderer();
        rendererId = null;
        rendererName = null;
        running = false;
    }

    public synchronized void reset() {
        disconnect();
        searchInfo.rendererIds.clear();
        searchInfo.rendererNames.clear();
    }

    public synchronized void release() {
        reset();
        enabled = false;
    }

    public void restart() {
        String id;
        synchronized (this) {
            id = rendererId;
            disconnect();
        }
        searchRenderer(true);
        if (id != null) {
            selectRenderer(id);
        }
    }

    public synchronized boolean isPrepared() {
        return prepared;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    private long currentPosition() {
        if (!playing) {
            return positionMs;
        }
        long pos = positionMs + (long) ((SystemClock.elapsedRealtime() - playStartedAt) * playSpeed);
        return durationMs > 0 ? Math.min(pos, durationMs) : pos;
    }

    public synchronized int getCurrentPosition() {
        return (int) currentPosition();
    }

    public synchronized int getDuration() {
        return durationMs;
    }

    public synchronized int getBufferedPosition() {
        return prepared ? (durationMs > 0 ? durationMs : getCurrentPosition()) : 0;
    }

    public synchronized void seekTo(int position) {
        positionMs = Math.max(0, position);
        playStartedAt = SystemClock.elapsedRealtime();
    }

    public synchronized void setVolume(int value) {
        volume = Math.max(0, Math.min(100, value));
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized void setVolumeBalance(int percent) {
        volumeBalance = percent;
    }

    public synchronized void setPlaySpeed(float speed) {
        positionMs = currentPosition();
        playStartedAt = SystemClock.elapsedRealtime();
        playSpeed = speed;
    }
}

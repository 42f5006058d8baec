/*
 * Chooses buffer scale parameters for one zone and pushes them to a StrategyListener. The
 * constructor turns six configured tag strings into normal, high and stop parameter sets. Without
 * tags, normalParams stays null and most methods return at once. start(url) records the host,
 * resets the level to maxLevel and starts a HandlerThread that runs checkSpeed every 10 seconds.
 * checkSpeed steps the level down by 2 toward minLevel while the network is good and idle, and
 * jumps back to maxLevel otherwise. pause switches to highParams until resume, and notifyStopped
 * sends stopParams.
 */
package com.zaltatro.fanxing.allinone.base.fastream.buffer.zone;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.fanxing.allinone.base.fastream.service.ServiceProvider;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.allinone.base.fastream.entity.ScaleParams;

import java.lang.ref.WeakReference;

/**
 * 缓冲区调控
 */
public class BufferZoneController implements BufferZoneControl {

    /**
     * Holds the controller weakly. Once the controller is collected, a message is dropped without
     * re-posting, which ends the loop.
     */
    private static class BufferHandler extends Handler {
        private WeakReference<BufferZoneController> owner;

        private BufferHandler(Looper looper, BufferZoneController owner) {
            super(looper);
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            BufferZoneController owner = this.owner.get();
            if (owner == null) {
                return;
            }
            int ev = msg.what;
            if (ev == 1) {
                owner.checkSpeed();
            }

            // Re-posts after every message, so the message posted by start keeps a check running
            // every 10 seconds until the looper quits or the queue is cleared.
            sendEmptyMessageDelayed(1, 10000);
        }
    }

    /**
     * Level last written into normalParams; each step-down is computed from this value.
     */
    private double currentLevel;
    private double maxLevel;
    private double minLevel;

    private ScaleParams normalParams;
    private ScaleParams highParams;
    private ScaleParams stopParams;

    private BufferHandler handler;

    private BufferZoneControl.StrategyListener listener;

    private int zoneId;
    private String host;

    private ServiceProvider settings;

    private StreamDataSource.StatsProvider dataSource;

    /**
     * Set by recordActivity from elapsedRealtime, and zero until then.
     */
    private long lastActiveTime;

    /**
     * While true, notifyNormalParams sends nothing, so highParams stays in effect.
     */
    private boolean paused;

    public BufferZoneController(int zoneId, ServiceProvider settings, BufferZoneControl.StrategyListener listener, StreamDataSource.StatsProvider dataSource) {
        this.settings = settings;
        this.zoneId = zoneId;
        this.listener = listener;
        this.dataSource = dataSource;

        parseConfig();
    }
    
    /**
     * Tag indexes are: 0 crop top, 1 base and max level, 2 degrees, 3 default level, 4 min level,
     * 5 flag equal to "1". A missing or unparsable entry keeps its default, because out-of-range
     * indexes are caught too. Example: tags {"60","10","15","0.4","3","1"} give maxLevel =
     * currentLevel = 10 and minLevel = 3.
     */
    private void parseConfig() {
        String[] srv = settings.getNetworkModule().getNewTags();

        // Returning here leaves normalParams null, which hasSettings reads as no configuration.
        if (srv == null || srv.length == 0) {
            return;
        }

        double defaultLevel = 0.5D;
        try {
            defaultLevel = Double.parseDouble(srv[3]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        double basicLevel = 8D;
        try {
            basicLevel = Double.parseDouble(srv[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        maxLevel = basicLevel;
        currentLevel = basicLevel;

        double minimumLevel = 2D;

        try {
            minimumLevel = Double.parseDouble(srv[4]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        minLevel = minimumLevel;

        int maxDegrees = 20;
        try {
            maxDegrees = Integer.parseInt(srv[2]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int symCropTop = 70;
        try {
            symCropTop = Integer.parseInt(srv[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean b = false;
        try {
            b = Integer.parseInt(srv[5]) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        normalParams = new ScaleParams(defaultLevel, maxLevel, maxDegrees, symCropTop, b);
        // highParams and stopParams reuse the configured default level and flag, but take fixed
        // values in place of the configured ones. stopParams passes 0 where maxLevel goes.
        highParams = new ScaleParams(defaultLevel, maxLevel, 80, 90, b);
        stopParams = new ScaleParams(defaultLevel, 0, 80, 0, b);
    }

    private void startHandler() {
        if (!hasSettings()) {
            return;
        }
        // Quits any earlier check looper before creating a new thread.
        stopHandler();
        HandlerThread thread = new HandlerThread("Buffer Zone Thread" + zoneId);
        thread.start();
        handler = new BufferHandler(thread.getLooper(), this);
    }

    private void stopHandler() {
        if (handler == null) {
            return;
        }
        if (handler.getLooper().getThread().isAlive()) {
            handler.getLooper().quit();
            handler = null;
        }
    }

    private void notifyNormalParams() {
        if (!hasSettings()) {
            return;
        }
        if (paused) {
            return;
        }
        listener.onStrategyChanged(zoneId, normalParams);
    }
    
    /**
     * Synchronized with start and reset, so a restart cannot swap the handler or host mid-check.
     */
    private synchronized void checkSpeed() {
        if (!hasSettings()) {
            return;
        }
        // Ignores a message still running on a looper that a later start or reset has replaced.
        if (handler == null || handler.getLooper() != Looper.myLooper()) {
            return;
        }
        if (host == null) {
            return;
        }
        float[] rtt = dataSource.getRates(host);
        double level = estimateSpeed(rtt);
        // Skips notifying when nothing changes, for example when the level stays at maxLevel while
        // the network stays poor.
        if (level == currentLevel) {
            return;
        }
        updateLevel(level);
        notifyNormalParams();
    }
    
    /**
     * 根据网络状况预估缓冲区大小
     */
    private double estimateSpeed(float[] rtt) {
        double level;
        boolean poor = false;
        boolean active = false;
        // With no rate samples, the level returns straight to maxLevel.
        if (rtt == null || rtt.length <= 0) {
            level = maxLevel;
        } else {
            poor = isPoorNetwork(rtt);
            active = isRecentlyActive();

            level = applyBounds(poor, active);
        }

        return level;
    }

    /**
     * Example with current 8 and min 2 on a good, idle network: successive ticks give 6, 4, 2,
     * then 2 again, which checkSpeed ignores as unchanged. Any poor or active tick jumps back to
     * 8.
     */
    private double applyBounds(boolean poor, boolean active) {
        double level;
        if (poor || active) {
            level = maxLevel;
        } else {
            double maxStart = currentLevel - 2;
            if (maxStart < minLevel) {
                maxStart = minLevel;
            }
            level = maxStart;
        }
        return level;
    }

    private boolean isRecentlyActive() {
        boolean active;
        long nowTime = SystemClock.elapsedRealtime();

        if (nowTime - lastActiveTime > 10000) {
            active = false;
        } else {
            active = true;
        }
        return active;
    }

    /**
     * Checks at most the last five samples, walking back from the end. The network is poor when at
     * least two of them are -1 or at least 300. Example: {100, 350, -1, 120} has two such samples,
     * so it is poor.
     */
    private boolean isPoorNetwork(float[] rtt) {
        boolean poor;
        int counter = 0;
        int criticalCounter = 0;

        for (int i = rtt.length - 1; i >= 0; i--) {
            float r = rtt[i];
            if (r == -1 || r >= 300) {
                criticalCounter++;
            }

            counter++;
            if (counter >= 5) {
                break;
            }
        }

        if (criticalCounter < 2) {
            poor = false;
        } else {
            poor = true;
        }
        return poor;
    }

    private void updateLevel(double level) {
        // With the flag off, the level is pinned to maxLevel whatever the estimate.
        if (!normalParams.isKeepAspect()) {
            currentLevel = maxLevel;
        } else {
            currentLevel = level;
        }

        normalParams.setCurrentScale(currentLevel);
    }
    
    @Override
    public synchronized void start(String url) {
        if (!hasSettings()) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Must run before the handler is used below, since it creates the handler.
        startHandler();

        Uri uri = Uri.parse(url);
        host = uri.getHost();
        dataSource.recordStat(host);
        updateLevel(maxLevel);
        notifyNormalParams();

        // Clears pending checks so the first one runs 10 seconds after this start.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(1, 10000);
    }

    @Override
    public void stop() {
        if (!hasSettings()) {
            return;
        }
        // Stopping is the same as reset here.
        reset();
    }

    @Override
    public void notifyStopped() {
        if (stopParams == null) {
            return;
        }
        // Does nothing before the first start or after reset has cleared the handler.
        if (handler == null) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        listener.onStrategyChanged(zoneId, stopParams);
    }

    @Override
    public synchronized void reset() {
        if (!hasSettings()) {
            return;
        }
        dataSource.clearStat(host);
        updateLevel(maxLevel);
        notifyNormalParams();
        stopHandler();
    }

    @Override
    public void recordActivity() {
        if (!hasSettings()) {
            return;
        }
        lastActiveTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void pause() {
        // highParams is null exactly when normalParams is, so this matches hasSettings.
        if (highParams == null) {
            return;
        }
        // Sent even while no check thread runs. Later level changes are held back until resume.
        paused = true;
        listener.onStrategyChanged(zoneId, highParams);
    }

    @Override
    public void resume() {
        if (!paused) {
            return;
        }
        paused = false;
        // Calls the listener directly, because notifyNormalParams would also work now that paused
        // is false.
        if (normalParams == null) {
            return;
        }
        listener.onStrategyChanged(zoneId, normalParams);
    }
    
    /**
     * normalParams is set only when parseConfig found tags, so this doubles as the enabled flag.
     */
    private boolean hasSettings() {
        return normalParams != null;
    }
}

/*
 * Wires the stream player once per process. It builds four adapters and keeps them in static
 * fields, and it registers those four plus eight newly built adapters as PreloadManager listeners.
 * It then sets the volume, calls release() and starts the live-room audio controller.
 */
package com.zaltatro.fanxing.fxstream;

import android.app.Application;
import android.util.Log;

import com.zaltatro.fanxing.allinone.base.fastream.agent.PreloadManager;
import com.zaltatro.fanxing.allinone.watch.liveroominone.audio.LiveRoomAudioController;
import com.zaltatro.fanxing.fxstream.adapter.AgentAdapter;
import com.zaltatro.fanxing.fxstream.adapter.ConfigDelegate;
import com.zaltatro.fanxing.fxstream.adapter.ConfigValueProvider;
import com.zaltatro.fanxing.fxstream.adapter.DataReportAdapter;
import com.zaltatro.fanxing.fxstream.adapter.PlayerConfigProvider;
import com.zaltatro.fanxing.fxstream.adapter.ProtocolBridge;
import com.zaltatro.fanxing.fxstream.adapter.SocketDataSource;
import com.zaltatro.fanxing.fxstream.adapter.StreamConfigManager;
import com.zaltatro.fanxing.fxstream.adapter.StreamRequestAdapter;
import com.zaltatro.fanxing.fxstream.adapter.StuckCounterManager;
import com.zaltatro.fanxing.fxstream.adapter.TcpConfigAdapter;
import com.zaltatro.fanxing.fxstream.core.FxStreamDelegate;

public class FxStreamInitializer {
    private static PlayerConfigProvider playerConfig;
    private static ConfigDelegate streamSwitch;
    private static StreamConfigManager roomResolver;
    private static FxStreamDelegate sourceProvider;

    /**
     * Public and written only under the class lock; it is the one guard against running setup
     * twice.
     */
    public static boolean initialized = false;

    public static void init(Application application) {
        // The unlocked check is a fast path; the second check inside the lock stops two threads
        // that both passed the first one. The flag is set before any setup runs, so later callers
        // return at once, even while the first caller's setup is still going.
        if (initialized) return;
        synchronized (FxStreamInitializer.class) {
            if (initialized) return;
            initialized = true;
        }

        Log.d("FAStream", Thread.currentThread().getName() + " - FxStreamInitializer init()");

        // These four instances are also passed to the listener calls below, so each one is both
        // kept here and registered.
        playerConfig = new PlayerConfigProvider(application);
        streamSwitch = new ConfigDelegate(application);
        roomResolver = new StreamConfigManager(application);
        sourceProvider = new FxStreamDelegate();

        // The false argument goes to PreloadManager unchanged; its meaning is set by that class.
        PreloadManager.getInstance().init(application, false);

        PreloadManager.getInstance().addPlayerListener(new StreamRequestAdapter(application));
        PreloadManager.getInstance().addStateListener(new TcpConfigAdapter(application));
        PreloadManager.getInstance().addSignalListener(new SocketDataSource(application));
        PreloadManager.getInstance().addBufferListener(roomResolver);
        PreloadManager.getInstance().addQualityListener(playerConfig);
        PreloadManager.getInstance().addProgressListener(streamSwitch);
        PreloadManager.getInstance().addLayoutListener(new DataReportAdapter(application));
        PreloadManager.getInstance().setLayoutListener(new AgentAdapter(application));
        PreloadManager.getInstance().addEventListener(new ProtocolBridge(application));
        PreloadManager.getInstance().addErrorListener(new StuckCounterManager());
        PreloadManager.getInstance().addAudioListener(sourceProvider);
        PreloadManager.getInstance().addRenderListener(new ConfigValueProvider());

        PreloadManager.getInstance().setVolume(2);
        PreloadManager.getInstance().release();

        // The audio controller is started last, after every PreloadManager call above.
        LiveRoomAudioController.getInstance().init();
    }
}

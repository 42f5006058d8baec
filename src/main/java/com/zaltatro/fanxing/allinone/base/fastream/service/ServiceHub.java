/*
 * Creates the shared service hub, whose constructor builds seven modules and sorts each into a
 * typed slot by the first service interface it matches, giving every module a reference back to
 * the hub. start must run before dispatchLevel, getHandler or getLooper: it starts a background
 * HandlerThread, calls init on every slot, then onStart on every slot, in a fixed order.
 * dispatchLevel posts one task to that thread that passes the level to each slot in the same
 * order. The typed getters cast the slots back to their interfaces.
 */
package com.zaltatro.fanxing.allinone.base.fastream.service;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamAddressDataSource;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.allinone.base.fastream.handler.StreamListener;
import com.zaltatro.fanxing.allinone.base.fastream.handler.StreamManager;
import com.zaltatro.fanxing.allinone.base.fastream.player.PlayerApi;
import com.zaltatro.fanxing.allinone.base.fastream.player.PlayerManager;
import com.zaltatro.fanxing.allinone.base.fastream.quality.QualityController;
import com.zaltatro.fanxing.allinone.base.fastream.quality.QualityManager;
import com.zaltatro.fanxing.allinone.base.fastream.render.RenderStreamManager;
import com.zaltatro.fanxing.allinone.base.fastream.playback.roominfo.RoomStreamManager;
import com.zaltatro.fanxing.allinone.base.fastream.playback.roominfo.RoomStreamService;
import com.zaltatro.fanxing.allinone.base.fastream.roomstream.StreamPlayer;

public class ServiceHub implements ServiceProvider {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed hub to
     * other threads.
     */
    private static volatile ServiceProvider instance;
    private ServiceModule audioModule;
    private ServiceModule clockModule;
    private ServiceModule decodeModule;
    private ServiceModule frameModule;
    private Handler handler;
    private ServiceModule logModule;
    private ServiceModule networkModule;
    private HandlerThread moduleThread;
    private ServiceModule renderModule;

    public static ServiceProvider getInstance() {
        if (instance == null) {
            synchronized (ServiceHub.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // creating two hubs.
                if (instance == null) {
                    instance = new ServiceHub();
                }
            }
        }
        return instance;
    }

    public ServiceHub() {
        // All slots are filled during construction, so they are set before start uses them.
        initModules();
    }

    private void initModules() {
        registerModule(new StreamAddressDataSource());
        registerModule(new PlayerManager());
        registerModule(new RoomStreamManager());
        registerModule(new StreamManager());
        registerModule(new RenderStreamManager());
        registerModule(new QualityManager());
        registerModule(new com.zaltatro.fanxing.allinone.base.fastream.roomstream.RoomStreamManager());
    }

    @Override
    public void dispatchLevel(final int level) {
        // handler exists only after start; the caller returns at once and the modules see the
        // level on the hub thread.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                ServiceHub.this.networkModule.onLevelChanged(level);
                ServiceHub.this.renderModule.onLevelChanged(level);
                ServiceHub.this.clockModule.onLevelChanged(level);
                ServiceHub.this.audioModule.onLevelChanged(level);
                ServiceHub.this.decodeModule.onLevelChanged(level);
                ServiceHub.this.frameModule.onLevelChanged(level);
                ServiceHub.this.logModule.onLevelChanged(level);
            }
        });
    }

    @Override
    public void start(Application app, boolean enabled) {
        // Priority -10 on Android's Process scale ranks above the default 0, since lower values
        // run with higher priority.
        this.moduleThread = new HandlerThread("FAStreamServiceHub", -10);
        this.moduleThread.start();
        // getLooper waits until the new thread has prepared its looper, so the Handler is bound to
        // that thread; init and onStart still run on the caller's thread.
        this.handler = new Handler(this.moduleThread.getLooper());
        this.networkModule.init(app, enabled);
        this.renderModule.init(app, enabled);
        this.clockModule.init(app, enabled);
        this.audioModule.init(app, enabled);
        this.decodeModule.init(app, enabled);
        this.frameModule.init(app, enabled);
        this.logModule.init(app, enabled);
        // Every init finishes before any onStart, so a module starting up can rely on every other
        // module's init having run.
        this.networkModule.onStart();
        this.renderModule.onStart();
        this.clockModule.onStart();
        this.audioModule.onStart();
        this.decodeModule.onStart();
        this.frameModule.onStart();
        this.logModule.onStart();
    }

    @Override
    public Handler getHandler() {
        return this.handler;
    }

    @Override
    public Looper getLooper() {
        // Before start, moduleThread is null and this call throws NullPointerException.
        return this.moduleThread.getLooper();
    }

    // Stores the module in the slot matching the service interface it implements
    private void registerModule(BaseServiceModule module) {
        // Branch order decides the slot: a module implementing, say, both StreamDataSource and
        // QualityController goes only into networkModule, and a later module matching the same
        // branch replaces the earlier one.
        if (module instanceof StreamDataSource) {
            this.networkModule = module;
        } else if (module instanceof QualityController) {
            this.frameModule = module;
        } else if (module instanceof PlayerApi) {
            this.audioModule = module;
        } else if (module instanceof RoomStreamService) {
            this.renderModule = module;
        } else if (module instanceof StreamListener) {
            this.decodeModule = module;
        } else if (module instanceof com.zaltatro.fanxing.allinone.base.fastream.render.PlayerApi) {
            this.clockModule = module;
        } else if (module instanceof StreamPlayer) {
            this.logModule = module;
        }
        // Every module gets the hub reference, even one that matched no branch.
        module.setHub(this);
    }

    @Override
    public StreamDataSource getNetworkModule() {
        // Each getter casts its slot back to the interface used to place it, so the cast matches
        // whatever registerModule stored.
        return (StreamDataSource) this.networkModule;
    }

    @Override
    public QualityController getFrameModule() {
        return (QualityController) this.frameModule;
    }

    @Override
    public StreamListener getDecodeModule() {
        return (StreamListener) this.decodeModule;
    }

    @Override
    public RoomStreamService getRenderModule() {
        return (RoomStreamService) this.renderModule;
    }

    @Override
    public com.zaltatro.fanxing.allinone.base.fastream.render.PlayerApi getClockModule() {
        return (com.zaltatro.fanxing.allinone.base.fastream.render.PlayerApi) this.clockModule;
    }

    @Override
    public StreamPlayer getLogModule() {
        return (StreamPlayer) this.logModule;
    }

    @Override
    public PlayerApi getAudioModule() {
        return (PlayerApi) this.audioModule;
    }
}

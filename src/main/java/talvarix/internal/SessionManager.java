package talvarix.internal;

import android.content.Context;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

/**
 * A registry of session instances organized as two slots (one for "main"
 * sessions and one for "proxy" sessions). Each slot is lazily created and
 * started on demand.
 */
@SdkMark(code = 58)
public final class SessionManager {

    /**
     * Each slot holds at most one session, and a slot is only ever filled by startSession. Nothing
     * here clears a slot.
     */
    private static Session mainSession;
    private static Session proxySession;

    /**
     * Once a flag is set it stays true, so each slot is built at most once. Later startSession
     * calls for that slot return early.
     */
    private static boolean mainStarted;
    private static boolean proxyStarted;

    static {
        SdkLoadIndicator_58.trigger();
        proxyStarted = false;
        mainStarted = false;
    }

    /**
     * Returns the currently active session, preferring the main session.
     */
    public static synchronized Session getActiveSession() {
        // The main slot wins whenever it is filled. Returns null if neither slot has been started.
        if (mainSession != null) {
            return mainSession;
        }
        return proxySession;
    }

    /**
     * Returns a session instance, creating one if necessary.
     *
     * @param dispatcher the dispatcher used when creating a new session
     * @param useMain whether to use the main or proxy slot
     */
    public static synchronized Session getSession(BaseDispatcher dispatcher, boolean useMain) {
        // The dispatcher only matters when this call creates the slot. An existing session keeps
        // the dispatcher it was built with.
        Session current = useMain ? getMainSession() : getProxySession();
        if (current == null) {
            startSession(dispatcher, useMain);
            // The slot is re-read after starting. Both methods lock the class, so no other caller
            // can change the slot in between.
            current = useMain ? getMainSession() : getProxySession();
        }
        return current;
    }

    private static synchronized Session getMainSession() {
        return mainSession;
    }

    private static synchronized Session getProxySession() {
        return proxySession;
    }

    /**
     * Starts a new session in the selected slot if not already running.
     *
     * @param dispatcher the dispatcher used to configure the session
     * @param useMain whether to start the main session
     */
    public static synchronized void startSession(BaseDispatcher dispatcher, boolean useMain) {
        if (useMain && mainStarted) {
            return;
        }
        if (!useMain && proxyStarted) {
            return;
        }

        Context context = SharkInstance.appContext;
        boolean proxyMode = !useMain;

        // For example, package "com.example.app" gives "com.example.app_TalvaRix".
        String sharkPkg = SharkInstance.appContext.getPackageName() + "_TalvaRix";
        String instanceName = useMain ? "Main" : "Proxy";

        EnvConfig envConfig = new EnvConfig();
        DeviceInfoReporter infoReporter = new DeviceInfoReporter(sharkPkg, envConfig);
        ComponentFactory factory = new ComponentFactory();
        XxteaCryptor cryptor = new XxteaCryptor();

        SharkManager.Builder builder = SharkManager.builder(context);
        builder.checkEnabled = Logger.getLogger();
        builder.flags = 0;
        builder.sharkPkg = sharkPkg;
        builder.instanceName = instanceName;
        builder.logger = infoReporter;
        builder.netConfig = factory;
        // Only the main slot auto-starts and auto-retries. The proxy slot is forced onto HTTP
        // instead.
        builder.autoStart = useMain;
        builder.autoRetry = useMain;
        builder.forceHttp = proxyMode;
        builder.threadConfig = dispatcher;
        builder.encryptor = cryptor;
        builder.reportEnabled = false;
        builder.priority = 1;
        SharkInstance instance = builder.build();

        SharkEngine core = instance.core;
        // Message 1 is sent for both slots, before the optional auto-start of the main slot.
        core.eventDispatcher.handler.sendEmptyMessage(1);
        if (useMain && core.config.autoStart) {
            core.eventDispatcher.startIfNeeded();
        }

        // The slot and its flag are set only after build() returns. If building throws, the slot
        // stays empty and a later call tries again.
        if (useMain) {
            mainSession = instance;
            mainStarted = true;
            // Pending work is flushed on the task runner, not the caller's thread. If the lookup
            // or submit fails, it is only logged, and the slot stays marked as started.
            try {
                HandlerThread2 worker = ServiceRegistry.get(HandlerThread2.class);
                worker.addTask(new Runnable() {
                    @Override
                    public final void run() {
                        instance.core.flushPending();
                    }
                }, "flushPending");
            } catch (Throwable ignored) {
                Logger.logError();
            }
        } else {
            proxySession = instance;
            proxyStarted = true;
        }
    }
}

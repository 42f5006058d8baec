// Stand-in for the push SDK's agent (com.zaltatro.sdk.external.base.push), which this build can't
// have: the push server can't be reached, so the agent only keeps its set-up and the signed-in
// user, tells the runtime what it does, and never delivers a message.
package com.zaltatro.sdk.external.base.push.agent;

import android.app.Application;
import android.content.Context;

public class KGPushAgent {

    private static final KGPushAgent instance = new KGPushAgent();

    private KGPushRuntime runtime;
    private KGPushConfig config;
    private boolean registered;
    private long userId;

    public static KGPushAgent get() {
        return instance;
    }

    /** The SDK's hook into the application's base context. */
    public static class App {
        private static Context baseContext;

        public static void attachBaseContext(Context context) {
            baseContext = context;
        }
    }

    public synchronized void init(Application application, KGPushRuntime runtime, KGPushConfig config) {
        this.runtime = runtime;
        this.config = config;
        log("init", 0);
    }

    public synchronized void register() {
        registered = runtime != null;
        log("register " + registered, 0);
    }

    public synchronized void login(long userId, String token) {
        this.userId = userId;
        log("login " + userId, 0);
    }

    public synchronized void logout() {
        userId = 0;
        log("logout", 0);
    }

    /** The runtime the app handed to init, or null before init. */
    public synchronized KGPushRuntime getRuntime() {
        return runtime;
    }

    private void log(String text, int code) {
        if (runtime != null) {
            runtime.outPut(text, code);
        }
    }
}

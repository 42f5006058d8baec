/*
 * Brings the short-video plugin into a usable state by one of three routes and reports progress
 * through a PluginLoadCallback. If the framework reports the plugin as loaded, the environment is
 * registered at once. If PluginManager can load it, SvPluginInstaller first registers it in the
 * background. Otherwise SvPluginDownloader fetches it and the installer then registers it.
 * Registration goes through registerSvEnv, which passes host services to the plugin by reflection
 * and then loads native libraries; state prevents overlapping loads, and the static registered
 * flag lets later loads skip registration once it has succeeded.
 */
package com.zaltatro.android.shortvideo;

import android.app.Application;

import com.zaltatro.android.support.plugin.PluginManager;
import com.zaltatro.api.env.IBaseSvEnv;
import com.zaltatro.api.env.ISvEventBus;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.nativelib.NativeLibrary;
import com.zaltatro.common.relinker.PluginSoLinker;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.shortvideo.media.MediaBaseEntry;

import de.greenrobot.event.EventBus;

import java.lang.reflect.InvocationTargetException;

import net.wequick.small.a.f_2;
import net.wequick.small.g_2;
import net.wequick.small.h;

/**
 * 功能：视频模块插件加载工具
 */
public class SvPluginUtil {

    /**
     * Lazily created singleton using double-checked locking on the class.
     */
    private volatile static SvPluginUtil instance;

    public static SvPluginUtil getInstance() {
        if (instance == null) {
            synchronized (SvPluginUtil.class) {
                if (instance == null) {
                    instance = new SvPluginUtil();
                }
            }
        }

        return instance;
    }

    /**
     * A single slot that each accepted loadPlugin replaces. The asynchronous routes read it when
     * they finish, so clearCallback silences a load that is still in progress.
     */
    private PluginLoadCallback callback;
    private static final byte[] lock = new byte[0];
    /**
     * Becomes true only after registerSvEnv succeeds and never goes back to false, so a failed
     * registration is retried by the next load.
     */
    private static boolean registered = false;
    /**
     * 0 before any load, 1 while a load runs, and 2 once its callbacks have been delivered.
     */
    private volatile int state = 0;

    /**
     * Needs both a successful registration in this process and the framework reporting the plugin
     * as loaded.
     */
    public boolean isPluginReady() {
        return registered && f_2.a(KGCommonApplication.getContext()).a(g_2.ANDROIDSV);
    }

    public void loadPlugin(PluginLoadCallback callback) {
        // A call made during a running load returns without storing its callback, so that caller
        // receives nothing.
        if (state == 1) {
            return;
        }
        state = 1;
        this.callback = callback;
        //插件已经存在
        if (f_2.a(KGCommonApplication.getContext()).a(g_2.ANDROIDSV)) {
            // On every route, onPrepared comes before registration, so it means only that the
            // plugin code is available.
            if (this.callback != null) {
                this.callback.onPrepared();
            }
            if (DebugLog.enabled) {
                DebugLog.print("SVPluginUtil", "loadPlugin: isLoaded mRegisterSucceed=" + registered);
            }
            // Already registered earlier, so ready is reported without registering again.
            if (registered) {
                if (this.callback != null) {
                    this.callback.onReady();
                }
                state = 2;
                return;
            }
            // The result is stored, so a failure here leaves registered false and the next load
            // tries again.
            registered = registerSvEnv();

            if (this.callback != null) {
                if (registered) {
                    this.callback.onReady();
                } else {
                    this.callback.onError("loadPlugin: isLoaded  registerSvPlugin failed");
                }
            }
            state = 2;
        } else if (PluginManager.canLoadPlugin(g_2.ANDROIDSV)) {
            // state stays 1 until the installer calls a or b. b reports only onError, without
            // onPrepared.
            SvPluginInstaller.getInstance().registerPluginAsync(new h.a_2() {
                @Override
                public void a() {
                    if (SvPluginUtil.this.callback != null) {
                        SvPluginUtil.this.callback.onPrepared();
                    }
                    if (DebugLog.enabled) {
                        DebugLog.print("SVPluginUtil", "onComplete: canLoadPlugin");
                    }
                    if (registerSvEnv()) {
                        registered = true;
                        if (SvPluginUtil.this.callback != null) {
                            SvPluginUtil.this.callback.onReady();
                        }
                    } else {
                        if (SvPluginUtil.this.callback != null) {
                            SvPluginUtil.this.callback.onError("canLoadPlugin registerSvPlugin failed");
                        }
                    }
                    state = 2;
                }


                @Override
                public void b() {
                    if (SvPluginUtil.this.callback != null) {
                        SvPluginUtil.this.callback.onError("canLoadPlugin load plugin failed");
                    }
                    state = 2;
                }
            });
        } else {
            // Overwrites the downloader's single callback before starting, so any earlier listener
            // there stops receiving results.
            SvPluginDownloader.getInstance().setCallback(new SvPluginDownloader.DownloadCallback() {
                @Override
                public void onSuccess() {
                    // After a successful download, the plugin is registered exactly as in the
                    // canLoadPlugin route.
                    SvPluginInstaller.getInstance().registerPluginAsync(new h.a_2() {
                        @Override
                        public void a() {
                            if (SvPluginUtil.this.callback != null) {
                                SvPluginUtil.this.callback.onPrepared();
                            }
                            if (DebugLog.enabled) {
                                DebugLog.print("SVPluginUtil", "onComplete: Download ");
                            }
                            if (registerSvEnv()) {
                                registered = true;
                                if (SvPluginUtil.this.callback != null) {
                                    SvPluginUtil.this.callback.onReady();
                                }
                            } else {
                                if (SvPluginUtil.this.callback != null) {
                                    SvPluginUtil.this.callback.onError("Download load registerSvPlugin failed");
                                }
                            }
                            state = 2;
                        }

                        @Override
                        public void b() {
                            if (SvPluginUtil.this.callback != null) {
                                SvPluginUtil.this.callback.onError("Download load plugin failed");
                            }
                            state = 2;
                        }
                    });
                }

                @Override
                public void onFailure() {
                    if (SvPluginUtil.this.callback != null) {
                        SvPluginUtil.this.callback.onError("download plugin failed");
                    }
                    state = 2;
                }
            });
            // If a download is already running, this starts nothing, but the callback just set
            // still receives that download's outcome.
            SvPluginDownloader.getInstance().startDownload();
        }
    }

    /**
     * Looks up SvEnvUtil by name at run time, calls its register with host services and its
     * registerEventBus with an EventBus bridge, then loads native libraries. The result is true
     * only if register returned true and the libraries loaded.
     */
    private boolean registerSvEnv() {
        boolean result = false;
        try {
            Class<?> svEnvUtilClass = Class.forName("com.zaltatro.api.env.SvEnvUtil");
            result = (Boolean) svEnvUtilClass.getMethod("register", IBaseSvEnv.class)
                    .invoke(null, new IBaseSvEnv() {
                        @Override
                        public Application getContext() {
                            return (Application) KGCommonApplication.getContext();
                        }

                        @Override
                        public long getUserId() {
                            return UserPrefs.getValidUserId();
                        }

                        @Override
                        public boolean isLogin() {
                            // 是否登录
                            return UserPrefs.hasValidUser();
                        }

                        @Override
                        public boolean needSystemLoadLib() {
                            return false;
                        }
                    });
            // The bridge routes the plugin's register, post, unregister and registration checks to
            // the default greenrobot EventBus, so both sides share one bus.
            svEnvUtilClass.getMethod("registerEventBus", ISvEventBus.class)
                    .invoke(null, new ISvEventBus() {
                        @Override
                        public void eventBusRegister(Object subscriber) {
                            EventBus.getDefault().register(subscriber);
                        }

                        @Override
                        public void eventBusPost(Object event) {
                            EventBus.getDefault().post(event);
                        }

                        @Override
                        public void eventBusUnregister(Object subscriber) {
                            EventBus.getDefault().unregister(subscriber);
                        }

                        @Override
                        public boolean isEventBusRegistered(Object subscriber) {
                            return EventBus.getDefault().isRegistered(subscriber);
                        }
                    });
            // Reached only if both reflective calls returned normally. The method's result then
            // needs both registration and the native libraries to succeed.
            result = loadNativeLibs() && result;
        } catch (IllegalAccessException e) {
            // Each of the four reflective failures is logged and leaves result false, and the
            // native libraries are then not loaded.
            if (DebugLog.enabled) {
                DebugLog.print("SVPluginUtil", "registerSvPlugin: IllegalAccessException " + e);
            }
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            if (DebugLog.enabled) {
                DebugLog.print("SVPluginUtil", "registerSvPlugin: InvocationTargetException " + e);
            }
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            if (DebugLog.enabled) {
                DebugLog.print("SVPluginUtil", "registerSvPlugin: NoSuchMethodException " + e);
            }
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            if (DebugLog.enabled) {
                DebugLog.print("SVPluginUtil", "registerSvPlugin: ClassNotFoundException " + e);
            }
            e.printStackTrace();
        }

        if (DebugLog.enabled) {
            DebugLog.print("SVPluginUtil", "registerSvPlugin: result=" + result);
        }
        return result;
    }

    /**
     * Initialises MediaBaseEntry, then loads three native libraries in this order. Any Throwable,
     * including link errors, stops at that step and returns false, and earlier steps are not
     * undone here.
     */
    public static boolean loadNativeLibs() {
        try {
            MediaBaseEntry.init(KGCommonApplication.getContext());
            PluginSoLinker.loadLibrary(KGCommonApplication.getContext(), NativeLibrary.LIB_MEDIAEFFECT.getLibName());
            PluginSoLinker.loadLibrary(KGCommonApplication.getContext(), NativeLibrary.LIB_MEDIAEFFECTJNI.getLibName());
            PluginSoLinker.loadLibrary(KGCommonApplication.getContext(), NativeLibrary.LIB_SVMEDIA.getLibName());
            if (DebugLog.enabled) {
                DebugLog.print("SVPluginUtil", "PluginSoLinker--\u300bloadSo \u52a0\u8f7d\u6210\u529f");
            }
            return true;
        } catch (Throwable t) {
            if (DebugLog.enabled) {
                DebugLog.logThrowable("SVPluginUtil", t);
                DebugLog.print("SVPluginUtil", "PluginSoLinker--\u300bloadSo \u52a0\u8f7d\u5931\u8d25");
            }
            return false;
        }
    }

    /**
     * Pending results then find no callback, but state still moves to 2 when the load finishes.
     */
    public void clearCallback() {
        this.callback = null;
    }

    /**
     * On the success routes, onPrepared comes before onReady or onError. A failed download or
     * plugin load sends onError alone.
     */
    public interface PluginLoadCallback {
        void onPrepared();

        void onError(String msg);

        void onReady();
    }
}

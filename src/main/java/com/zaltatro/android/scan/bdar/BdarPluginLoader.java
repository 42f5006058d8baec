/*
 * Static entry points that get the AR plugin ready and build the scan delegate from it. When the
 * plugin is installed, ensurePluginLoaded goes straight to installAndLoad. Otherwise it first
 * routes through BdarPluginDownloader: a download success continues into installAndLoad, and a
 * failure is forwarded to the listener's b(). installAndLoad runs ScanModuleInstaller through
 * BackgroundExecutor, then loads the native libraries and reports a() only if every one of them
 * loads. createScanDelegate then builds the delegate class by reflection.
 */
package com.zaltatro.android.scan.bdar;

import android.opengl.GLSurfaceView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.support.plugin.PluginManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.nativelib.NativeLibrary;
import com.zaltatro.common.relinker.PluginSoLinker;
import com.zaltatro.common.utils.DebugLog;

import java.lang.reflect.Constructor;

import net.wequick.small.a.f_2;
import net.wequick.small.g_2;
import net.wequick.small.h;

public class BdarPluginLoader {

    private static boolean sEnabled = true;

    public static boolean isPluginInstalled() {
        return PluginManager.isPluginReady(g_2.ANDROIDBAIDUAR);
    }

    public static boolean canLoadPlugin() {
        return sEnabled && f_2.a(KGCommonApplication.getContext()).a(g_2.ANDROIDBAIDUAR);
    }

    public static void ensurePluginLoaded(final h.a_2 listener) {
        if (isPluginInstalled()) {
            if (DebugLog.isDebug) {
                DebugLog.debug("arlog3", "canLoadPlugin");
            }
            installAndLoad(listener);
        } else {
            // Overwrites the downloader's single callback, so when two callers race, only the last
            // listener set is continued; the downloader also ignores a second startDownload while
            // the first is in flight.
            BdarPluginDownloader.getInstance().setCallback(new h.a_2() {
                @Override
                public void a() {
                    installAndLoad(listener);
                }

                @Override
                public void b() {
                    listener.b();
                }
            });

            BdarPluginDownloader.getInstance().startDownload();
        }
    }

    private static void installAndLoad(final h.a_2 listener) {
        ScanModuleInstaller.getInstance().installAsync(new h.a_2() {
            @Override
            public void a() {
                // A successful install still ends in b() if any library fails to load; sEnabled is
                // set true only on full success.
                if (loadNativeLibraries()) {
                    sEnabled = true;
                    listener.a();
                } else {
                    listener.b();
                }
            }

            @Override
            public void b() {
                listener.b();
            }
        });
    }

    public static IScanDelegate createScanDelegate(DelegateFragment fragment, GLSurfaceView glSurfaceView, BDARCallback callback) {
        if (canLoadPlugin()) {
            try {
                // Loaded by name at run time, so no compile-time reference to the plugin class is
                // needed. The method returns null when canLoadPlugin is false or when finding or
                // invoking the constructor throws, so callers must handle null.
                Class<?> delegateClass = Class.forName("com.baidu.ar.pro.BaiduARScanDelegate");
                Constructor<?> constructor = delegateClass.getDeclaredConstructor(DelegateFragment.class, GLSurfaceView.class, BDARCallback.class);
                constructor.setAccessible(true);
                return (IScanDelegate) constructor.newInstance(fragment, glSurfaceView, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static boolean loadNativeLibraries() {
        try {
            // Libraries load in this fixed order, starting with the shared C++ runtime. The first
            // throw, including UnsatisfiedLinkError, stops the chain and returns false, and
            // libraries loaded before it stay loaded.
            PluginSoLinker.loadLibrary(KGCommonApplication.getContext(), NativeLibrary.LIB_GNUSTL_SHARED.getLibName());
            PluginSoLinker.loadLibrary(KGCommonApplication.getContext(), NativeLibrary.LIB_OPENCV_JAVA3.getLibName());
            PluginSoLinker.loadLibrary(KGCommonApplication.getContext(), NativeLibrary.LIB_AIP_NATIVE_AUTH.getLibName());
            PluginSoLinker.loadLibrary(KGCommonApplication.getContext(), NativeLibrary.LIB_AR2DCLIENT.getLibName());
            PluginSoLinker.loadLibrary(KGCommonApplication.getContext(), NativeLibrary.LIB_ARENGINECPP.getLibName());
            PluginSoLinker.loadLibrary(KGCommonApplication.getContext(), NativeLibrary.LIB_ARSLAMCLIENT.getLibName());
            PluginSoLinker.loadLibrary(KGCommonApplication.getContext(), NativeLibrary.LIB_IMGRECOGNITION.getLibName());
            PluginSoLinker.loadLibrary(KGCommonApplication.getContext(), NativeLibrary.LIB_IMGSEGCLIENT.getLibName());
            if (DebugLog.isDebug) {
                DebugLog.info("arlog", "BDARModule so 加载成功");
            }
            return true;
        } catch (Throwable e) {
            DebugLog.error("arlog", e);
            return false;
        }
    }
}

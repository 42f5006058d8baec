package com.zaltatro.common.app.monitor.hook.loader;

import android.content.Context;

import com.zaltatro.common.app.monitor.MonitorLog;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;

/** Loads a hook from a dex file: its class's static hookBuildIn(Context) puts the hook in place. */
public class HookLoader {
    private final Context context;

    public HookLoader(Context context) {
        this.context = context;
    }

    /** False when the file is missing or the class or its method can't be had or fails. */
    public boolean load(String dexPath, String className) {
        if (dexPath == null || className == null || !new File(dexPath).isFile()) {
            return false;
        }
        try {
            DexClassLoader loader = new DexClassLoader(dexPath, context.getFilesDir().getAbsolutePath(), null,
                    context.getClassLoader());
            Method hook = Class.forName(className, true, loader).getDeclaredMethod("hookBuildIn", Context.class);
            hook.setAccessible(true);
            hook.invoke(null, context);
            return true;
        } catch (Exception e) {
            MonitorLog.log("zlx_monitor", "load hook " + className + " failed: " + e);
            return false;
        }
    }
}

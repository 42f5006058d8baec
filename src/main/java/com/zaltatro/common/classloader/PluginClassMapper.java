/*
 * Ties one plugin to a class-name prefix: the first qualifying lookup under that prefix loads the
 * plugin, and accept claims every name under the prefix whether or not a load happens, which ends
 * a mapper scan there. Subclasses change only which names match.
 */
package com.zaltatro.common.classloader;

import android.os.Build;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.module.CrashReporter;
import com.zaltatro.common.module.ModuleInfo;

import net.wequick.small.a.f_2;
import net.wequick.small.g_2;

public class PluginClassMapper implements ClassMapper {

    protected final boolean isPlugin = true;
    protected final String classPrefix;
    protected final ModuleInfo module;
    protected final g_2 pluginInfo;

    // 应用主入口类名
    protected final String entryClassName;

    // 标记是否已经加载完毕
    private boolean loaded;

    // R 类判定标记
    private boolean rCheckPending = true;


    public PluginClassMapper(g_2 info) {
        this.classPrefix = info.b();
        this.module = null;
        this.pluginInfo = info;
        this.entryClassName = info.d();

        loaded = false;
    }


    protected boolean matchesPrefix(String className) {
        return className.startsWith(classPrefix);
    }


    /**
     * On API 21 and above, the first lookup of exactly the prefix plus ".R" is skipped once
     * without loading, and a lookup of the entry class name never loads; any other prefixed name
     * does.
     */
    protected boolean shouldLoad(String className) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 如果是第一次检查 {packageName}.R , 不加载
            if (rCheckPending && className.equals(classPrefix + ".R")) {
                rCheckPending = false;
                return false;
            }
        }

        // 应用主入口不加载
        return !className.equals(entryClassName);
    }


    @Override
    public boolean accept(String className) {
        if (matchesPrefix(className)) {
            if (!loaded && shouldLoad(className)) {
                loadPlugin();
            }
            return true;
        }

        return false;
    }


    private void loadPlugin() {
        synchronized (this) {
            // Re-checked under the lock so concurrent callers that passed the unlocked test in
            // accept load the plugin only once.
            if (loaded) return;

            if (isPlugin) {

                Log.e("burone-class-map", ">>> start loading plugin = " + classPrefix + ", isFore = " + KGCommonApplication.isForeProcess());

                // loaded takes the load call's result, so a false result lets a later lookup try
                // again.
                loaded = f_2.a(KGCommonApplication.getContext()).b(pluginInfo);

                Log.e("burone-class-map", ">>> end loading plugin. result = " + loaded);
            } else {

                Log.e("burone-class-map", ">>> start loading module = " + classPrefix + ", isFore = " + KGCommonApplication.isForeProcess());

                loaded = CrashReporter.getInstance(KGCommonApplication.getContext()).loadModule(module);

                Log.e("burone-class-map", ">>> end loading module. result = " + loaded);
            }
        }
    }
}

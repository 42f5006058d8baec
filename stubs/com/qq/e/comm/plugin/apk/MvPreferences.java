/* Stand-in for part of the bundled ad SDK (its click-action framework), which is not in the first commit: a plain replacement that lets the SDK's own click handlers run. */
package com.qq.e.comm.plugin.apk;

import android.content.Context;
import android.content.SharedPreferences;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.plugin.apk.state.ItemInfo;

/** The app download tasks, with each link's status, kept in the SDK's preferences. */
public class MvPreferences {
    private static final MvPreferences INSTANCE = new MvPreferences();

    public static MvPreferences getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        Context context = GDTADManager.getInstance().getAppContext();
        return context == null ? null : context.getSharedPreferences("gdt_download_tasks", Context.MODE_PRIVATE);
    }

    public int getStatus(String url) {
        SharedPreferences prefs = prefs();
        return prefs == null || url == null ? ItemInfo.STATUS_NONE : prefs.getInt(url, ItemInfo.STATUS_NONE);
    }

    /** Queues the task: its link becomes pending. */
    public void addTask(primaryColorType task) {
        SharedPreferences prefs = prefs();
        if (prefs != null && task != null && task.getUrl() != null) {
            prefs.edit().putInt(task.getUrl(), ItemInfo.STATUS_PENDING)
                    .putString(task.getUrl() + "#pkg", task.getPackageName()).apply();
        }
    }
}

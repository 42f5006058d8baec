/*
 * Counts and reports performance snapshots per usage scene. A caller picks a scene number, and the
 * dispatcher chosen by Dispatcher.select either records it in this process or forwards it over
 * one-way IPC to the process that hosts the local dispatcher. The local dispatcher keeps a per-day
 * counter for each of scenes 1 to 10, persisted as JSON in SettingPreferences, and drops a scene
 * once it has been recorded 10 times that day. An accepted scene triggers MemoryMonitor.collect,
 * whose callback formats memory and CPU figures for the main and support processes and sends them
 * to StatReporter. CommonStats slots 82 and 83, written by markHalfPlayed and setBackend, feed the
 * scene choice in refreshScene.
 */
package com.zaltatro.common.apm.resource;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.common.apm.report.StatReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.app.monitor.memory.MemoryMonitor;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.environment.CommonStats;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.framework.service.ipc.remote.IpcCallback;
import com.zaltatro.framework.service.ipc.remote.IpcClient;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerfMonitor {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile PerfMonitor sInstance;

    private PerfMonitor() {

    }

    public static PerfMonitor getInstance() {
        if (sInstance == null) {
            synchronized (PerfMonitor.class) {
                if (sInstance == null) {
                    sInstance = new PerfMonitor();
                }
            }
        }
        return sInstance;
    }

    /**
     * Clamps each value to 0..9 and replaces anything outside that range with 0, so 12 becomes 0.
     * The values are stored under the keys that recordScene reads as para1 and para2 when the
     * scene is 5.
     */
    public Bundle buildSceneBundle(int mvPlayerType, int mvQualityType) {
        if (mvPlayerType < 0 || mvPlayerType > 9) {
            mvPlayerType = 0;
        }
        if (mvQualityType < 0 || mvQualityType > 9) {
            mvQualityType = 0;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("mvPlayerType", mvPlayerType);
        bundle.putInt("mvQualityType", mvQualityType);
        return bundle;
    }

    /**
     * Stores 1 or 0 in CommonStats slot 83. While it is 1, refreshScene records scene 10 without
     * looking at foreground or screen state.
     */
    public void setBackend(boolean isBackend) {
        if (DebugLog.isDebug) {
            DebugLog.debug("zlx_opt", "setBackend: " + isBackend);
        }
        CommonStats.getInstance().setInt(83, isBackend ? 1 : 0);
    }

    /** Marks that the playing song got past its half: slot 82, which refreshScene reads. */
    public void markHalfPlayed() {
        CommonStats.getInstance().setInt(82, 1);
    }

    /**
     * Picks the scene from current state. Slot 83 set gives 10. Otherwise the foreground, or the
     * background with the screen off, gives 4. The background with the screen on gives 3 if slot
     * 82 is 1 and 2 if not. For example, backend unset, app in background, screen on and slot 82
     * still 0 gives 2.
     */
    public void refreshScene() {
        int not_support = 4;
        if (CommonStats.getInstance().getInt(83, 0) == 1) {
            not_support = 10;
        } else {
            boolean isBackground = !DisplayUtils.isAppOnForeground(KGCommonApplication.getContext());
            if (isBackground) {
                if (DisplayUtils.isScreenOn(KGCommonApplication.getContext())) {
                    not_support = 3;
                    if (CommonStats.getInstance().getInt(82, 0) != 1) {
                        not_support = 2;
                    }
                }
            }
        }
        recordScene(not_support);
    }

    /**
     * Only works where the local dispatcher is selected; a process that gets the remote dispatcher
     * throws RuntimeException here.
     */
    public MemoryMonitor getProcessMonitor() {
        return Dispatcher.select().getMonitor();
    }

    public void recordScene(int mscene) {
        recordSceneWithArgs(mscene, null);
    }

    /**
     * args may be null. recordScene only reads it when mscene is 5, and then expects the keys set
     * by buildSceneBundle.
     */
    public void recordSceneWithArgs(int mscene, Bundle args) {
        Dispatcher.select().dispatch(mscene, args);
    }

    public static abstract class Dispatcher {

        /**
         * Chosen on every call, not cached: the local dispatcher when IpcClient reports service
         * 1004 as local to this process, else the remote one.
         */
        public static Dispatcher select() {
            return IpcClient.isLocalService(1004) ?
                    LocalDispatcher.INSTANCE : RemoteDispatcher.INSTANCE;
        }

        public abstract void dispatch(int mscene, Bundle args);

        abstract MemoryMonitor getMonitor();

        /**
         * Only LocalDispatcher implements IpcCallback, so calling this on the remote dispatcher
         * throws ClassCastException.
         */
        public IpcCallback asRemote() {
            return (IpcCallback) this;
        }

        /**
         * Forwards scenes without counting them; the daily limit is applied by the receiving
         * process.
         */
        private static class RemoteDispatcher extends Dispatcher {

            static final RemoteDispatcher INSTANCE = new RemoteDispatcher();

            @Override
            public void dispatch(int mscene, Bundle args) {
                // Packs the scene as in0 and the argument bundle as in1, the keys that
                // LocalDispatcher.onRemoteCall unpacks for function code 1. The call is one-way,
                // so no result comes back.
                Bundle bundle = new Bundle();
                bundle.putInt("in0", mscene);
                bundle.putBundle("in1", args);
                IpcClient.callOneWay(1004, 1, bundle);
            }

            @Override
            MemoryMonitor getMonitor() {
                throw new RuntimeException("Not Support Operator");
            }
        }

        /**
         * Owns the scene counters and the memory monitor. It receives forwarded scenes through
         * onRemoteCall and records local ones directly.
         */
        private static class LocalDispatcher extends Dispatcher implements IpcCallback {

            static final LocalDispatcher INSTANCE = new LocalDispatcher();

            /**
             * Guards sceneCounts and lastRecordTime across concurrent recordScene calls.
             */
            private final Object lock = new Object();
            /**
             * Counts for the current day at index scene - 1, always length 10. Persisted together
             * with lastRecordTime by saveConfig.
             */
            private int[] sceneCounts;
            /**
             * Time of the last accepted record. A record on a different day from this one resets
             * all counts.
             */
            private long lastRecordTime;
            private MemoryMonitor monitor;

            /**
             * Runs when INSTANCE is created, so the saved counters are read from
             * SettingPreferences on first use of the class.
             */
            private LocalDispatcher() {
                monitor = new MemoryMonitor();
                loadConfig();
            }

            @Override
            public void onRemoteCall(int remoteFunc, Bundle bundle) {
                if (remoteFunc == 1) {
                    dispatch(bundle.getInt("in0"), bundle.getBundle("in1"));
                }
            }

            @Override
            public void dispatch(int mscene, Bundle args) {
                recordScene(mscene, args);
            }

            @Override
            MemoryMonitor getMonitor() {
                return monitor;
            }

            /**
             * Restores the counters from JSON of the form {time, count[10]}. An empty config gives
             * zero counts stamped now. A missing or wrongly sized count array gives zero counts
             * with the saved time, or now if time is absent. A JSONException resets the time to
             * now and keeps any counts copied before it.
             */
            private void loadConfig() {
                String config = SettingPreferences.getInstance().getAppPerformanceApm();
                sceneCounts = new int[10];
                if (TextUtils.isEmpty(config)) {
                    lastRecordTime = System.currentTimeMillis();
                } else {
                    try {
                        JSONObject json = new JSONObject(config);
                        lastRecordTime = json.optLong("time", System.currentTimeMillis());
                        JSONArray array = json.optJSONArray("count");
                        if (array != null) {
                            int len = array.length();
                            if (len == 10) {
                                for (int i = 0; i < len; i++) {
                                    sceneCounts[i] = array.getInt(i);
                                }
                                return;
                            }
                        }
                        sceneCounts = new int[10];
                    } catch (JSONException e) {
                        lastRecordTime = System.currentTimeMillis();
                    }
                }
            }

            /**
             * Writes the whole state after each accepted record. A JSONException is only logged,
             * so the stored state can lag behind memory.
             */
            private void saveConfig() {
                JSONObject json = new JSONObject();
                try {
                    json.put("time", lastRecordTime);
                    JSONArray array = new JSONArray();
                    for (int count : sceneCounts) {
                        array.put(count);
                    }
                    json.put("count", array);
                    if (DebugLog.isDebug) {
                        DebugLog.debug("zlx_opt", "saveConfig: " + json.toString());
                    }
                    SettingPreferences.getInstance().setAppPerformanceApm(json.toString());
                } catch (JSONException e) {
                    DebugLog.printException(e);
                }
            }

            /**
             * Applies the daily cap under the lock, then starts memory collection outside it.
             */
            private void recordScene(final int scene, final Bundle bundle) {
                synchronized (lock) {
                    int index = scene - 1;
                    // Scenes above 10 are reported as errors and dropped before any counting or
                    // collection.
                    if (index >= 10) {
                        AppUtils.reportError("Index out of bounds");
                        return;
                    }
                    // First record on a new day clears every count, then counts this scene as 1.
                    if (!DateUtils2.isSameDay(System.currentTimeMillis(), lastRecordTime)) {
                        lastRecordTime = System.currentTimeMillis();
                        sceneCounts = new int[10];
                        sceneCounts[index]++;
                        saveConfig();
                    } else if (sceneCounts[index] < 10) {
                        lastRecordTime = System.currentTimeMillis();
                        sceneCounts[index]++;
                        saveConfig();
                    } else {
                        if (DebugLog.isDebug) {
                            DebugLog.debug("zlx_opt", "current scene record more than 10 counts");
                        }
                        return;
                    }
                }
                // The callback builds the report from the collected ProcessInfo, using the
                // captured scene and bundle.
                monitor.collect(new MemoryMonitor.MonitorCallback() {
                    @Override
                    public void onCollected(final MemoryMonitor.ProcessInfo info) {
                        AppUtils.checkThread();
                        Map<String, String> params = new HashMap<>();
                        JSONObject processInfo = new JSONObject();
                        DecimalFormat memoryFormatter = MemoryMonitor.FORMAT;
                        try {
                            // Each process array holds, in order: memory, CPU rate times 100,
                            // memory / 1024 / totalMemory times 100, and cpuTime, all formatted
                            // with MemoryMonitor.FORMAT. For example, memory 204800 with
                            // totalMemory 2000 gives 204800 / 1024 = 200, / 2000 = 0.1, times 100
                            // = 10.
                            JSONArray kugouInfo = new JSONArray();
                            kugouInfo.put(String.valueOf(memoryFormatter.format(info.kugouProcess.memory)));
                            kugouInfo.put(String.valueOf(memoryFormatter.format(info.kugouProcess.cpuRate * 100)));
                            kugouInfo.put(String.valueOf(memoryFormatter.format(info.kugouProcess.memory / 1024F / info.totalMemory * 100)));
                            kugouInfo.put(String.valueOf(memoryFormatter.format(info.cpuTime)));
                            processInfo.put("kugou", kugouInfo);

                            JSONArray supportInfo = new JSONArray();
                            supportInfo.put(String.valueOf(memoryFormatter.format(info.supportProcess.memory)));
                            supportInfo.put(String.valueOf(memoryFormatter.format(info.supportProcess.cpuRate * 100)));
                            supportInfo.put(String.valueOf(memoryFormatter.format(info.supportProcess.memory / 1024F / info.totalMemory * 100)));
                            // cpuTime comes from ProcessInfo itself, so both arrays carry the same
                            // value in this slot.
                            supportInfo.put(String.valueOf(memoryFormatter.format(info.cpuTime)));
                            processInfo.put("support", supportInfo);
                        } catch (JSONException e) {
                            DebugLog.printException(e);
                            AppUtils.reportUnexpected();
                            // A JSON failure cancels the report, although the scene was already
                            // counted for the day.
                            return;
                        }
                        params.put("mscene", String.valueOf(scene));
                        params.put("processinfo", processInfo.toString());
                        params.put("memory", memoryFormatter.format(info.totalMemory));
                        params.put("leavememory", memoryFormatter.format(info.availableMemory));
                        params.put("type", "45005");
                        // Only scene 5 carries extra parameters, read from a bundle shaped by
                        // buildSceneBundle.
                        if (scene == 5) {
                            int mvPlayerType = bundle.getInt("mvPlayerType");
                            int mvQualityType = bundle.getInt("mvQualityType");
                            params.put("para1", String.valueOf(mvPlayerType));
                            params.put("para2", String.valueOf(mvQualityType));
                        }
                        StatReporter.report(13, params, false);
                        if (DebugLog.isDebug) {
                            DebugLog.debug("zlx_opt", "mscene: " + scene + " processInfo: " + processInfo);
                        }
                    }
                });
            }
        }
    }
}

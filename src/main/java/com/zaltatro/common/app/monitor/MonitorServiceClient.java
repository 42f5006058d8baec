/*
 * Connects the app's monitored processes to a monitoring service in another package and forwards
 * collected data to it over Binder. start5 checks that the target package is installed, then
 * initAndConnect posts a one-time setup to the main thread: it starts the IO collector, loads the
 * config, and, if the current process is in the monitored list, binds to the service, checks the
 * saved hook flag and runs process initialization. When the service connects, RemoteConnection
 * fetches the remote service object, wakes any threads waiting on connectLock, registers listeners
 * and a MonitorBinder, and sends the initial app and block info. Most report and save methods do
 * nothing unless isConnected is true, and they log a RemoteException and swallow it. Loading hook
 * dex files starts HookPointPump threads, which move hook events from a shared queue to the remote
 * service.
 */
package com.zaltatro.common.app.monitor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.app.monitor.base.AppInfo;
import com.zaltatro.common.app.monitor.base.MonitorBinder;
import com.zaltatro.common.app.monitor.base.RealInfo;
import com.zaltatro.common.app.monitor.blockcanary.BlockCanaryContext;
import com.zaltatro.common.app.monitor.blockcanary.BlockCanaryManager;
import com.zaltatro.common.app.monitor.blockcanary.BlockCanaryState;
import com.zaltatro.common.app.monitor.blockcanary.internal.BlockConfig;
import com.zaltatro.common.app.monitor.blockcanary.internal.BlockInfo;
import com.zaltatro.common.app.monitor.collector.IoCollector;
import com.zaltatro.common.app.monitor.collector.ViewCollector;
import com.zaltatro.common.app.monitor.component.CompInfo;
import com.zaltatro.common.app.monitor.component.ComponentMonitor;
import com.zaltatro.common.app.monitor.component.metrics.MetricsEntity;
import com.zaltatro.common.app.monitor.component.metrics.MetricsWindowNames;
import com.zaltatro.common.app.monitor.config.ConfigManager;
import com.zaltatro.common.app.monitor.config.MonitorConfig;
import com.zaltatro.common.app.monitor.files.FileCopier;
import com.zaltatro.common.monitor.MonitorHelper;
import com.zaltatro.common.app.monitor.init.ProcessInitializer;
import com.zaltatro.common.app.monitor.thread.MonitorJsonBuilder;
import com.zaltatro.hook.EventsPool;
import com.zaltatro.hook.HookPoint;
import com.zaltatro.hook.ModuleManager;
import com.zaltatro.hook.bitmap.BmpPoint;
import com.zaltatro.hook.io.IOPoint;
import com.zaltatro.hook.provider.ProviderPoint;
import com.zaltatro.hook.view.ViewPoint;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorServiceClient implements MonitorController {

    /**
     * Binder interface received in onServiceConnected; used only to fetch remoteService.
     */
    private RemoteBinder remoteBinder;
    /**
     * Created lazily in initAndConnect and reassigned in onServiceConnected. onServiceDisconnected
     * sets it to null, and disconnect passes it to unbindService.
     */
    private ServiceConnection serviceConnection;
    private String targetPackage;
    private String serviceAction;
    /**
     * Null until bindProcess runs, so getDbPath returns null before any bind attempt. Paths here
     * are built by plain string concatenation, so rootPath must end with a separator: "/data/mon/"
     * gives "/data/mon/db/".
     */
    private String dbPath;
    private String rootPath;
    private String appPackageName;
    private String mainProcessName;
    private String versionName;
    private String gitVersion;

    /**
     * Set by a successful bindService and again on connect, and cleared by disconnect and
     * onServiceDisconnected. Together with a non-null remoteService it forms isConnected.
     */
    private boolean bound;

    private IoCollector ioCollector;

    /**
     * Assigned only in fetchRemoteService and cleared on both disconnect paths. Every forwarded
     * report goes through this object.
     */
    private RemoteMonitorService remoteService;

    /**
     * Feature flags, changed only through the setters; reportRealInfo reads them to decide which
     * parts of a RealInfo to fill.
     */
    private boolean tracingEnabled;
    private boolean memoryEnabled;
    private boolean blockCanaryEnabled;
    private boolean threadEnabled;

    /**
     * Set after the first dex loads successfully. loadedDexNames records each loaded file name, so
     * later loadHookDex calls skip that file.
     */
    private boolean hookLoaded = false;
    private List<String> loadedDexNames = new ArrayList<>();

    /**
     * Reads MonitorManager's config and context, so both must already be set up. The values are
     * copied once, and later config changes are not reflected here; reportAppInfo reads the config
     * again instead.
     */
    MonitorServiceClient() {
        MonitorConfig config = MonitorManager.getInstance().getConfig();
        targetPackage = config.getTargetPackage();
        serviceAction = config.getServiceAction();
        rootPath = config.getRootPath();
        appPackageName = MonitorManager.getInstance().getContext().getPackageName();
        mainProcessName = config.getMainProcessName();
        gitVersion = config.getGitVersion();
        versionName = config.getVersionName();
    }

    /**
     * Makes the setup in initAndConnect run at most once. It is never reset, so calling start5
     * again after disconnect posts nothing new.
     */
    private boolean initStarted = false;
    /**
     * The monitor that pump threads wait on until fetchRemoteService has obtained the service.
     */
    private final Object connectLock = new Object();
    /**
     * Makes bindProcess's check-then-bind atomic with respect to onServiceDisconnected clearing
     * bound.
     */
    private final Object bindLock = new Object();

    private void initAndConnect() {
        MonitorLog.log("initPropertiesAndConnect");
        // The flag is set before posting, so a second call made before the runnable runs returns
        // without posting again.
        if (!initStarted) {
            initStarted = true;
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The IO collector starts even when ConfigManager reports the monitor as
                    // disabled; only binding depends on that flag.
                    ioCollector = new IoCollector();
                    ioCollector.start();
                    ConfigManager.getInstance().init(rootPath);
                    if (!ConfigManager.getInstance().isDisabled()) {
                        if (serviceConnection == null) {
                            serviceConnection = new RemoteConnection();
                        }
                        String[] processNames = MonitorManager.getInstance().getMonitorProcessNames();
                        String processName = MonitorManager.getInstance().getProcessName();
                        // Binds only when the current process name exactly matches an entry in the
                        // monitored list. A null or empty current name never matches. A duplicate
                        // entry would repeat the hook check and initialization, but the bound
                        // guard stops a second bindService.
                        for (String s : processNames) {
                            if (!TextUtils.isEmpty(processName) && s.equals(processName)) {
                                MonitorLog.logTagged("zlx_monitor", "process :" + processName);
                                bindProcess(processName);
                                checkHookState();
                                ProcessInitializer.init();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads the flag written by saveHookEnabled. A missing or empty file means hooks stay off.
     * Malformed JSON is logged and ignored, and an absent key defaults to false.
     */
    private void checkHookState() {
        File file = new File(rootPath, "hook_setting.json");
        String json = FileCopier.readFile(file.getAbsolutePath());
        if (TextUtils.isEmpty(json)) {
            return;
        }
        MonitorLog.log("checkHookState: " + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean enable = jsonObject.optBoolean("hook_enable_key", false);
            if (enable) {
                MonitorLog.logTagged("zlx_monitor", "enable hook");
                loadHookDex();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void saveHookEnabled(boolean enabled) {
        // Overwrites the file with a single key. Nothing is loaded or unloaded now; the value
        // takes effect at the next checkHookState, during a later process setup.
        File file = new File(rootPath, "hook_setting.json");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("hook_enable_key", enabled);
            FileCopier.writeFile(file.getAbsolutePath(), jsonObject.toString().getBytes());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadHookDex() {
        // Looks through the app-private "hookDex" directory. Each not-yet-loaded file is loaded
        // with a DexClassLoader whose parent is the app's class loader, and the HookMain entry is
        // called by reflection with the app context.
        Context context = MonitorManager.getInstance().getContext();
        File[] files = context.getDir("hookDex", 0).listFiles();
        MonitorLog.logTagged("zlx_monitor", "dex file num: " + files.length);
        for (File file : files) {
            String name = file.getName();
            // The suffix test is on the raw name, so "a.dex" matches, and so does any name ending
            // in those letters, such as "myindex".
            if (name.endsWith("dex") && !isDexLoaded(name)) {
                // Optimized output goes to the app's files directory, and no native library path
                // is given.
                DexClassLoader cl = new DexClassLoader(file.getAbsolutePath(), context.getFilesDir().getAbsolutePath(), null, context.getClassLoader());
                try {
                    Class<?> aClass = Class.forName("com.zaltatro.modulehook.HookMain", true, cl);
                    Method hookInApp = aClass.getDeclaredMethod("hookBuildIn", Context.class);
                    hookInApp.setAccessible(true);
                    // The receiver is null, so hookBuildIn must be a static method.
                    hookInApp.invoke(null, context);
                    MonitorLog.logTagged("zlx_monitor", "load dex: " + name);
                    // Each successfully loaded dex starts its own pump. With two dex files, two
                    // threads take from the same EventsPool queue.
                    LinkedBlockingDeque<HookPoint> hookPoints = (LinkedBlockingDeque) EventsPool.getInstance().getQueue();
                    startHookPump(hookPoints);
                    // Reached only when no exception was thrown, so a failed file is not recorded
                    // and is tried again on the next call.
                    loadedDexNames.add(name);
                    hookLoaded = true;
                    ModuleManager.setModuleEnabled(1, true);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    MonitorLog.logTagged("zlx_monitor", "load dex exp: " + Log.getStackTraceString(e));
                }
            }
        }
    }

    private void startHookPump(LinkedBlockingDeque<HookPoint> hookPoints) {
        new HookPointPump(hookPoints).start();
    }

    @Override
    public boolean isDexLoaded(String dexName) {
        // Matches by file name only, not by full path.
        return loadedDexNames.contains(dexName);
    }

    /**
     * The intent is aimed at targetPackage with serviceAction, and its extras carry the process
     * name and paths the remote side needs. If bindService returns false, bound stays false and a
     * later call can retry. Any exception, such as a SecurityException from binding, is logged and
     * swallowed.
     */
    private void bindProcess(String processName) {
        try {
            dbPath = rootPath + "db/";
            Intent intent = new Intent(serviceAction);
            intent.setPackage(targetPackage);
            intent.putExtra("processName", processName);
            intent.putExtra("packageName", appPackageName);
            intent.putExtra("dbPath", dbPath);
            intent.putExtra("rootPath", rootPath);
            intent.putExtra("mainProcessName", mainProcessName);
            intent.putExtra("versionName", versionName);
            intent.putExtra("gitversion", gitVersion);

            synchronized (bindLock) {
                if (!bound) {
                    bound = MonitorManager.getInstance().getContext()
                            .bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
            }
            MonitorLog.logTagged("zlx_monitor", processName + " bind: " + bound);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isConnected() {
        // bound alone becomes true as soon as bindService succeeds, before onServiceConnected
        // runs. Calls gated by this check are therefore dropped during that window.
        return bound && remoteService != null;
    }

    @Override
    public void reportEvent(boolean isCalled, String msg) {
        if (isConnected()) {
            try {
                remoteService.reportEvent(isCalled, msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void start5() {
        // If the target package is missing, only a log line is written; no collector, config or
        // binding is started.
        boolean installed = MonitorLog.isAppInstalled(MonitorManager.getInstance().getContext(), targetPackage);
        if (!installed) {
            MonitorLog.log("target app was not installed");
        } else {
            initAndConnect();
        }
    }

    @Override
    public boolean disconnect() {
        // The fields are cleared before unbinding, so other threads see isConnected as false at
        // once. Android does not call onServiceDisconnected for a client's own unbindService, so
        // the reset done there (ComponentMonitor, ViewCollector listener) does not happen on this
        // path.
        if (isConnected()) {
            try {
                bound = false;
                remoteService = null;
                if (ioCollector != null) ioCollector.stop();
                ConfigManager.getInstance().setDisabled(true);
                MonitorManager.getInstance().getContext().unbindService(serviceConnection);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean isServiceReady() {
        return bound && remoteService != null;
    }

    @Override
    public void recordPoint(Object obj, float gcTriggers, int dogs) {
        // Delegates with live set to false.
        recordPointWithFlag(obj, false, gcTriggers, dogs);
    }

    @Override
    public void recordPointWithFlag(Object obj, boolean live, float gcTriggers, int dogs) {
        if (isConnected()) {
            // The point is recorded in the local ComponentMonitor, and only while connected.
            ComponentMonitor.getInstance().recordPoint(obj, live, dogs);
        }
    }

    @Override
    public String getDbPath() {
        return dbPath;
    }

    @Override
    public boolean isHookLoaded() {
        return hookLoaded;
    }

    @Override
    public void recordComponent(Object component) {
        if (isConnected()) {
            ComponentMonitor.getInstance().recordComponent(component);
        }
    }

    @Override
    public void reportStatus(boolean outHeapDump, boolean keepBin, String userId) {
        if (isConnected()) {
            try {
                remoteService.reportStatus(outHeapDump, keepBin, userId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void reportProcess(String processName) {
        if (isConnected()) {
            try {
                remoteService.reportProcess(processName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Skipped entirely while block canary is on. Example: memory off, tracing on, thread off gives
     * a RealInfo with only the IO records and summary, and no type set. With all three flags off
     * nothing is sent.
     */
    public void reportRealInfo(int type) {
        if (isConnected() && !isBlockCanaryEnabled()) {
            try {
                boolean shouldReport = false;
                RealInfo realInfo = new RealInfo();
                if (isMemoryEnabled()) {
                    realInfo.setType(type);
                    shouldReport = true;
                }
                if (isTracingEnabled()) {
                    // ioCollector is not null here, because initAndConnect creates it before any
                    // bind can happen.
                    realInfo.setIoRecords(ioCollector.getIoRecords());
                    realInfo.setIoSummary(ioCollector.getIoSummary());
                    shouldReport = true;
                }
                if (isThreadEnabled()) {
                    realInfo.setThreadInfo(MonitorJsonBuilder.getThreadInfo());
                    shouldReport = true;
                }

                if (shouldReport) {
                    remoteService.reportRealInfo(realInfo);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stopRemoteMonitor() {
        if (isConnected()) {
            try {
                remoteService.stopMonitor();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void reportAppInfo() {
        if (isConnected()) {
            try {
                AppInfo appInfo = new AppInfo();
                // versionCode keeps its default when no package info is available.
                PackageInfo packageInfo = MonitorLog.getPackageInfo(MonitorManager.getInstance().getContext());
                if (packageInfo != null) {
                    appInfo.setVersionCode(packageInfo.versionCode);
                }
                MonitorConfig config = MonitorManager.getInstance().getConfig();
                int targetSdkVersion = config.getContext().getApplicationInfo().targetSdkVersion;
                appInfo.setAppName(config.getAppName());
                appInfo.setChannel(config.getChannel());
                appInfo.setBuildType(config.getBuildType());
                appInfo.setBuildTime(config.getBuildTime());
                appInfo.setGitVersion(config.getGitVersion());
                appInfo.setVersionName(versionName);
                appInfo.setTargetSdkVersion(String.valueOf(targetSdkVersion));
                // Formats like "MANUFACTURER MODEL" and "RELEASE (SDK_INT)", e.g. "13 (33)".
                appInfo.setDeviceModel(Build.MANUFACTURER + " " + Build.MODEL);
                appInfo.setOsVersion(Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");
                appInfo.setScreenSize(MonitorLog.getScreenSize(config.getContext()));
                appInfo.setDensity(MonitorLog.getDensity(config.getContext()));
                appInfo.setTotalMemory(String.valueOf(MonitorLog.getTotalMemory(config.getContext())));
                appInfo.setUpgradeStatus("暂时未升级");
                remoteService.reportAppInfo(appInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean saveConfig() {
        if (isConnected()) {
            try {
                String configPath = rootPath + "config.json";
                boolean success = FileCopier.writeFile(configPath, MonitorManager.getInstance()
                        .getConfig().toJson().getBytes());
                if (success) {
                    remoteService.loadConfig(configPath);
                    return true;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean moveSharedPreferences() {
        // Empties the target directory, then moves each file from the app's shared_prefs directory
        // (a sibling of the files directory) into it. Both loops stop at the first failure and
        // return false, which can leave some files moved, and the remote side is told only after
        // every move succeeds. A non-empty subdirectory in the target cannot be deleted and makes
        // this return false.
        if (isConnected()) {
            try {
                String targetSpPath = rootPath + "sharedpreferences/";
                Context context = MonitorManager.getInstance().getContext();
                File sp = new File(context.getFilesDir().getParentFile(), "shared_prefs");

                //先清空目标目录
                File[] files = new File(targetSpPath).listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        boolean deleted = file.delete();
                        if (!deleted) {
                            return false;
                        }
                    }
                }

                files = sp.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        String newPath = targetSpPath + file.getName();
                        boolean moveSucc = FileCopier.moveFile(file.getAbsolutePath(),
                                newPath);
                        if (!moveSucc) {
                            return false;
                        }
                    }
                }

                remoteService.loadSharedPreferences(targetSpPath);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean saveThreadInfo() {
        if (isConnected()) {
            try {
                String configPath = rootPath + "thread.json";
                boolean success = FileCopier.writeFile(configPath, MonitorJsonBuilder.buildThreadJson().toString().getBytes());
                if (success) {
                    remoteService.loadJsonFile(configPath);
                    return true;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean saveDetailInfo(int type) {
        if (isConnected()) {
            try {
                String configPath = rootPath + "detail.json";
                boolean success = FileCopier.writeFile(configPath, MonitorJsonBuilder.buildDetailJson(type).toString().getBytes());
                if (success) {
                    remoteService.loadJsonFile(configPath);
                    return true;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean saveMetricsNames() {
        if (isConnected()) {
            try {
                MetricsWindowNames metricsWindowNames = new MetricsWindowNames();
                metricsWindowNames.setNames(ComponentMonitor.getInstance().getWindowNames());
                remoteService.reportMetricsNames(metricsWindowNames);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    @Override
    public void reportMetrics(MetricsEntity metricsEntity) {
        if (isConnected()) {
            try {
                remoteService.reportMetrics(metricsEntity);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Catches every Exception, not only RemoteException, so a failed flush during connect setup
     * cannot interrupt the rest of it.
     */
    public void flushRemote() {
        if (isConnected()) {
            try {
                remoteService.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean sendFileContent(String filePath) {
        try {
            remoteService.sendFileContent(FileCopier.readBytes(filePath));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean deleteFile(String filePath) {
        // The file helpers below work locally and do not need a connection.
        return FileCopier.deleteFile(filePath);
    }

    @Override
    public boolean copyFile(String srcPath, String destPath) {
        return FileCopier.copyFile(srcPath, destPath);
    }

    @Override
    public boolean moveFile(String srcPath, String destPath) {
        return FileCopier.moveFile(srcPath, destPath);
    }

    @Override
    public boolean putSetting(String name, int value) {
        MonitorManager.getInstance().getConfig().putInt(name, value);
        return true;
    }

    @Override
    public boolean reportSnapshot() {
        if (isConnected()) {
            try {
                remoteService.syncSettings(MonitorManager.getInstance().getConfig().getSettings());
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Called once in onServiceConnected with a config built from the current BlockCanaryContext.
     */
    public void reportBlockConfig(BlockConfig config) {
        if (isConnected()) {
            try {
                remoteService.reportBlockConfig(config);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void reportBlockInfo(BlockInfo blockInfo) {
        if (isConnected()) {
            try {
                remoteService.reportBlockInfo(blockInfo);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isTracingEnabled() {
        return tracingEnabled;
    }

    @Override
    public void setTracingEnabled(boolean tracingEnabled) {
        this.tracingEnabled = tracingEnabled;
    }

    public boolean isMemoryEnabled() {
        return memoryEnabled;
    }

    @Override
    public void setMemoryEnabled(boolean memoryEnabled) {
        this.memoryEnabled = memoryEnabled;
    }

    @Override
    public boolean isBlockCanaryEnabled() {
        return blockCanaryEnabled;
    }

    @Override
    public void setBlockCanaryEnabled(boolean blockCanaryEnabled) {
        this.blockCanaryEnabled = blockCanaryEnabled;
        if (blockCanaryEnabled) {
            BlockCanaryManager.getInstance().enable();
            ViewCollector.getInstance().stop();
        } else {
            BlockCanaryManager.getInstance().disable();
            ViewCollector.getInstance().start();
        }
    }

    public boolean isThreadEnabled() {
        return threadEnabled;
    }

    @Override
    public void setThreadEnabled(boolean threadEnabled) {
        this.threadEnabled = threadEnabled;
    }

    /**
     * Handles both the service connection and the binder death notice. remoteInfo is the
     * MonitorBinder registered with the remote side; it is cleared on disconnect, so each
     * connection registers a new one.
     */
    private class RemoteConnection implements ServiceConnection, IBinder.DeathRecipient {

        private MonitorBinder remoteInfo;

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                service.linkToDeath(this, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            remoteBinder = RemoteBinder.Stub.asInterface(service);
            fetchRemoteService();
            if (remoteService != null) {
                bound = true;
                // Restores the reference that onServiceDisconnected cleared, so that after a
                // reconnect disconnect can still unbind.
                serviceConnection = this;
                BlockCanaryManager.getInstance().start();
                reportBlockConfig(BlockCanaryManager.createConfig(BlockCanaryContext.get()));
                registerListeners();
                reportAppInfo();
                MonitorHelper.getInstance().start();
                BlockCanaryState.setConnected(true);
                flushRemote();
                sendInitInfo(remoteInfo);
            }
        }

        private void fetchRemoteService() {
            try {
                // Sends this process's name and pid so the remote side can tell callers apart.
                // notifyAll runs even if null is returned; woken pumps check again and go back to
                // waiting.
                remoteService = remoteBinder.getService(MonitorManager.getInstance()
                        .getProcessName(), android.os.Process.myPid());
                synchronized (connectLock) {
                    connectLock.notifyAll();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process goes away. The cleanup detaches listeners so that
            // collectors stop producing reports.
            synchronized (bindLock) {
                bound = false;
            }
            serviceConnection = null;
            ComponentMonitor.getInstance().reset();
            ViewCollector.getInstance().stop();
            ViewCollector.getInstance().setListener((ViewCollector.ViewCollectorListener) null);
            // Must run before remoteService is cleared two lines below; otherwise its null check
            // would skip the unregister call. With the remote process already gone, the call can
            // throw RemoteException, which is logged.
            pushPendingInfo(remoteInfo);
            BlockCanaryState.setConnected(false);
            remoteInfo = null;
            remoteService = null;

        }

        private void pushPendingInfo(MonitorBinder info) {
            try {
                if (remoteService != null) {
                    remoteService.unregisterBinder(info);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void binderDied() {
            // Only logs; the cleanup happens in onServiceDisconnected.
            MonitorLog.logTagged("zlx_monitor", "binderDied");
        }

        /**
         * A fresh MonitorBinder is registered when none is held, and is kept in remoteInfo.
         */
        private void sendInitInfo(MonitorBinder info) {
            try {
                if (null == info) {
                    info = new MonitorBinder();
                }
                // Stored before registering, so onServiceDisconnected unregisters this same object
                // even if registerBinder throws.
                remoteInfo = info;
                remoteService.registerBinder(info);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        private void registerListeners() {
            // Started on every connect whatever blockCanaryEnabled says. reportRealInfo still
            // drops the updates while block canary is on. The reported width is passed on as the
            // RealInfo type.
            ViewCollector.getInstance().start();
            ViewCollector.getInstance().setListener(new ViewCollector.ViewCollectorListener() {
                @Override
                public void onUpdate(int width, int height) {
                    reportRealInfo(width);
                }
            });

            ComponentMonitor.getInstance().setListener(new ComponentMonitor.ComponentListener() {
                @Override
                public void onComponentTag(String tag) {
                    // Each callback checks isConnected again, because callbacks can arrive after
                    // the connection is lost.
                    if (isConnected()) {
                        try {
                            remoteService.reportComponentTag(tag);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onComponentInfo(CompInfo compInfo) {
                    if (isConnected()) {
                        try {
                            remoteService.reportComponent(compInfo);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Consumer thread. While connected, it blocks on the shared queue and sends each point through
     * the remote method for its runtime type, with unknown types going to reportHookPoint. While
     * disconnected, it waits on connectLock until fetchRemoteService notifies. Interruption ends
     * the thread.
     */
    private class HookPointPump extends Thread {

        private boolean running = true;
        private LinkedBlockingDeque<HookPoint> hookPoints;


        private HookPointPump(LinkedBlockingDeque<HookPoint> hookPoints) {
            this.hookPoints = hookPoints;
        }

        @Override
        public void run() {
            while (true) {
                try {
                    if (isConnected()) {
                        // takeFirst can block past a disconnect. A point taken after the service
                        // is cleared hits a null remoteService; the NullPointerException is caught
                        // and that point is lost.
                        HookPoint hookPoint = hookPoints.takeFirst();
                        if (hookPoint instanceof IOPoint) {
                            remoteService.reportIoPoint((IOPoint) hookPoint);
                        } else if (hookPoint instanceof ViewPoint) {
                            remoteService.reportViewPoint((ViewPoint) hookPoint);
                        } else if (hookPoint instanceof BmpPoint) {
                            remoteService.reportBmpPoint((BmpPoint) hookPoint);
                        } else if (hookPoint instanceof ProviderPoint) {
                            remoteService.reportProviderPoint((ProviderPoint) hookPoint);
                        } else {
                            remoteService.reportHookPoint(hookPoint);
                        }
                    } else {
                        // wait until the remote service has been fetched
                        synchronized (connectLock) {
                            // Waits only while no service is held, and checks under the lock so
                            // that a notifyAll already sent by fetchRemoteService is not waited on
                            // again.
                            if (remoteService == null) {
                                connectLock.wait();
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    //线程被中断以后，都要终止运行
                    break;
                } catch (RemoteException | NullPointerException e) {
                    //ignored
                }
                if (!running) break;
            }
        }
    }
}

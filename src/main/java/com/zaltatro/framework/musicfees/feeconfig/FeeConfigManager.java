/*
 * Loads the fee configuration into one shared in-memory map of FeeConfigKey to FeeConfigValue and
 * answers string, int and boolean lookups from it. On construction it first deletes the stored
 * files after a cover install. It then reads the cache file and, only if that yields no entries,
 * the bundled raw resource; in the foreground process it also asks FeeConfigUpdater for a network
 * update. A network string from setNetConfig is parsed on the io scheduler, swapped in under the
 * instance lock, and announced through EventBus and IpcHelper. The map is always replaced whole
 * and never edited in place.
 */
package com.zaltatro.framework.musicfees.feeconfig;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.crash.common.util.StackTraceUtils;
import com.zaltatro.framework.musicfees.feesmgr.log.FeesLog;
import com.zaltatro.framework.service.ipc.core.IpcHelper;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FeeConfigManager {
    /**
     * getInstance publishes this with double-checked locking. volatile keeps another thread from
     * seeing a partly constructed manager.
     */
    private static volatile FeeConfigManager instance = null;
    private static final int FEE_CONFIG_RES_ID = R.raw.fee_config;
    private File cacheFile = null;
    private File tempFile = null;
    /**
     * resetConfig and the parse paths replace this map as a whole. volatile lets getValue on any
     * thread see the latest map without locking.
     */
    private volatile HashMap<FeeConfigKey, FeeConfigValue> configMap;
    /**
     * Records where the current map came from: -1 nothing loaded yet, 1 bundled resource, 2 cache
     * file, 3 network. The same numbers are passed to parseConfig as the report type for parse
     * errors.
     */
    private volatile int dataSource = -1;
    //检测结果是否上报
    private Boolean canReport = null;
    //是否需要删除，在覆盖安装时进行删除
    private boolean needDeleteOnCover;

    public static FeeConfigManager getInstance() {
        if (instance == null) {
            synchronized (FeeConfigManager.class) {
                if (instance == null) {
                    instance = new FeeConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Deleting before resetConfig keeps a cover install from loading the old cache file.
     * reportCheckData runs last so it reports the source that actually loaded.
     */
    private FeeConfigManager() {
        if (DebugLog.DEBUG) {
            DebugLog.d("FeeConfigMgr", "Constructor:" + Log.getStackTraceString(new RuntimeException()));
        }
        if (shouldDeleteOnCover()) {
            needDeleteOnCover = true;
            DebugLog.d("FeeConfigMgr", "Constructor try to deleteFileWhenCover isforce:" + KGCommonApplication.isForeProcess());
            FeeConfigManager.deleteFileWhenCover();
        }
        resetConfig();
        reportCheckData();
    }

    private synchronized void resetConfig() {
        if (DebugLog.DEBUG) {
            DebugLog.d("FeeConfigMgr", "resetConfigManager");
        }
        // The old map stays readable while loading. An empty map takes its place only if both the
        // cache and the default fail to load, so getValue never hits null.
        HashMap<FeeConfigKey, FeeConfigValue> oldMap = configMap;
        // On the first call there is no old map, so an empty one is installed before loading. This
        // keeps getValue off a null map.
        if (oldMap == null) {
            configMap = new HashMap<>();
        }
        initConfig();
        // For example, if deleteLocalConfigFile removes the cache and the default resource also
        // fails to parse, lookups return "" rather than the deleted file's values.
        if (oldMap != null && configMap == oldMap) {
            configMap = new HashMap<>();
        }
    }

    /**
     * 是否为覆盖安装，需要删除本地配置文件
     */
    private boolean shouldDeleteOnCover() {
        return DisplayUtils.isCoverInstall(KGCommonApplication.getContext()) || SettingPreferences.getInstance().isCover();
    }

    private void initConfig() {
        if (DebugLog.DEBUG) {
            FeesLog.startTiming("FeeConfigMgr");
        }
        // This must run before parseCacheConfig, which reads the cacheFile set here.
        initConfigFiles();
        //从缓存当中加载，缓存没有就先用默认的
        if (!parseCacheConfig()) {
            parseDefaultConfig();
        }
        if (DebugLog.DEBUG) {
            FeesLog.endTiming("FeeConfigMgr", "init MainLooper:" + (Looper.myLooper() == Looper.getMainLooper()) + ",time");
        }
        // This runs on every reset, so refreshConfig and deleteLocalConfigFile also trigger a
        // network request in the foreground process.
        requestUpdateConfig();
    }

    /**
     * Decides once per instance whether to report. The report text is the data source, whether the
     * probe key was loaded, and the cover flag, for example "2,success,false".
     */
    private void reportCheckData() {
        if (!KGCommonApplication.isForeProcess()) {
            return;
        }
        if (canReport == null) {
            int flag = 1;
            if (DisplayUtils.useHighReportRate()) {
                flag = 100;
            }
            // nextInt(10000) gives 0 to 9999, so the chance is flag in 10000: a flag of 1 gives
            // 0.01 percent, and 100 gives 1 percent.
            canReport = flag > new Random().nextInt(10000);
        }
        if (canReport) {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append(dataSource);
                if (configMap.containsKey(FeeConfigKeys.CACHE_EXPIRED_GRAY)) {
                    sb.append(",success,");
                } else {
                    sb.append(",fail,");
                }
                sb.append(needDeleteOnCover);
                if (DebugLog.DEBUG) {
                    DebugLog.f("FeeConfigMgr", "checkDataReport:" + sb.toString());
                }
                ExceptionReporter.getInstance().reportWithType(11500365, 2, sb.toString());
            } catch (Exception e) {
                if (DebugLog.DEBUG) {
                    DebugLog.f("FeeConfigMgr", "checkDataReport:" + Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * 初始化本地文件
     */
    private void initConfigFiles() {
        File file = KGCommonApplication.getContext().getFilesDir();
        if (file == null) {
            // This fallback, and the names "feeconfig" and "feeconfig_temp", must stay identical
            // to those in deleteFileWhenCover. Otherwise deletion misses the files read here.
            file = new File("/data/data/com.zaltatro.android/file");
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        cacheFile = new File(file, "feeconfig");
        tempFile = new File(file, "feeconfig_temp");
    }

    private void requestUpdateConfig() {
        if (KGCommonApplication.isForeProcess()) {
            if (DebugLog.DEBUG) {
                DebugLog.d("FeeConfigMgr", "requestUpdataConfig start updata");
            }
            long delayedTime = 0;
            //如果需要删除文件，则进行延时
            if (shouldDeleteOnCover()) {
                delayedTime = 5;
            }
            FeeConfigUpdater.getInstance().requestUpdate(delayedTime);
        } else {
            if (DebugLog.DEBUG) {
                DebugLog.d("FeeConfigMgr", "requestUpdataConfig isForeProcess false");
            }
        }
    }

    /**
     * Reads the whole raw resource into memory as UTF-8 text. On an empty or unparsable result it
     * reports and returns, leaving configMap and dataSource as they were.
     */
    private void parseDefaultConfig() {
        String data = "";
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            in = KGCommonApplication.getContext().getResources().openRawResource(FEE_CONFIG_RES_ID);
            out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            data = out.toString("UTF-8");
        } catch (Exception e) {
            DebugLog.e(e);
        } finally {
            FileUtils2.closeQuietly(out);
            FileUtils2.closeQuietly(in);
        }
        if (TextUtils.isEmpty(data)) {
            if (DebugLog.DEBUG) {
                DebugLog.d("FeeConfigMgr", "parseDefaultConfig data is null");
            }
            ExceptionReporter.getInstance().report(11206551, "parseDefaultConfig empty");
            return;
        }
        HashMap<FeeConfigKey, FeeConfigValue> configMap = parseConfig(data, 1);
        if (configMap == null || configMap.size() <= 0) {
            ExceptionReporter.getInstance().report(11206551, "parseDefaultConfig fail");
            if (DebugLog.DEBUG) {
                DebugLog.d("FeeConfigMgr", "parseDefaultConfig fail");
            }
            return;
        }
        this.dataSource = 1;
        this.configMap = configMap;
        if (DebugLog.DEBUG) {
            DebugLog.d("FeeConfigMgr", "parseDefaultConfig success");
        }
    }

    /**
     * Returns true only when the cache file gives a parsable config with at least one entry. For
     * empty data this method returns false without reporting, and the caller then falls back to
     * the default resource.
     */
    private boolean parseCacheConfig() {
        String data = FeeConfigUtils.readCacheFile(cacheFile);
        if (TextUtils.isEmpty(data)) {
            if (DebugLog.DEBUG) {
                DebugLog.d("FeeConfigMgr", "parseCacheConfig data is null");
            }
            return false;
        }
        HashMap<FeeConfigKey, FeeConfigValue> configMap = parseConfig(data, 2);
        if (configMap == null || configMap.size() <= 0) {
            ExceptionReporter.getInstance().report(11206551, "parseCacheConfig fail");
            if (DebugLog.DEBUG) {
                DebugLog.d("FeeConfigMgr", "parseCacheConfig fail");
            }
            return false;
        }
        this.dataSource = 2;
        this.configMap = configMap;
        if (DebugLog.DEBUG) {
            DebugLog.d("FeeConfigMgr", "parseCacheConfig success");
        }
        return true;
    }

    /**
     * Expects {"status":1,"data":{...}}. Any other status returns null without a report. Malformed
     * JSON or a missing status or data field is reported with type from and gives null. Each value
     * is read with getString, so a number 5 is stored as "5".
     */
    private HashMap<FeeConfigKey, FeeConfigValue> parseConfig(String data, int from) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        HashMap<FeeConfigKey, FeeConfigValue> configMap = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            int status = jsonObject.getInt("status");
            if (status == 1) {
                jsonObject = jsonObject.getJSONObject("data");
                configMap = new HashMap<>();
                for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                    String configKey = iterator.next();
                    configMap.put(new FeeConfigKey(configKey), new FeeConfigValue(jsonObject.getString(configKey)));
                }
            }
        } catch (Exception e) {
            ExceptionReporter.getInstance().reportWithType(11206551, from, StackTraceUtils.getStackTraceString(e));
            if (DebugLog.DEBUG) {
                DebugLog.d("FeeConfigMgr", "createConfig fail:" + Log.getStackTraceString(e));
            }
        }
        return configMap;
    }

    /**
     * Package-private accessors; initConfigFiles sets both files during construction.
     */
    File getCacheFile() {
        return cacheFile;
    }

    File getTempFile() {
        return tempFile;
    }

    /**
     * Empty input is ignored, and parsing runs on the RxJava io scheduler, so the map changes
     * after this returns. A result with no entries only reports and keeps the current map.
     * Otherwise the swap takes the instance lock so it cannot interleave with resetConfig, and the
     * event is sent after the lock is released. This method does not write the cache file.
     */
    void setNetConfig(String configString) {
        if (TextUtils.isEmpty(configString)) {
            return;
        }
        Observable.just(configString).subscribeOn(Schedulers.io()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                HashMap<FeeConfigKey, FeeConfigValue> configMap = parseConfig(s, 3);
                if (configMap == null || configMap.size() <= 0) {
                    ExceptionReporter.getInstance().report(11206551, "parseNetConfig fail dataFrom:" + dataSource);
                    return;
                }
                synchronized (FeeConfigManager.this) {
                    dataSource = 3;
                    FeeConfigManager.this.configMap = configMap;
                }
                sendConfigChangeEvent();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("FeeConfigMgr", "setData throwable:" + Log.getStackTraceString(throwable));
                }
            }
        });
    }

    /**
     * Reloads from the cache file and the default resource, not from the last network string, then
     * requests an update.
     */
    void refreshConfig() {
        if (DebugLog.DEBUG) {
            DebugLog.d("FeeConfigMgr", "refreshFeeConifg");
        }
        resetConfig();
    }

    private void sendConfigChangeEvent() {
        if (DebugLog.DEBUG) {
            DebugLog.d("FeeConfigMgr", "sendFeeConfigChangeEvent");
        }
        // Listeners in this process get the event first. The foreground process then passes a
        // FeeConfigProxy.refreshConfig call to IpcHelper.runOnceRemoteAttach so the other side
        // reloads too.
        EventBus.getDefault().post(new FeeConfigChangedEvent());
        if (KGCommonApplication.isForeProcess()) {
            if (DebugLog.DEBUG) {
                DebugLog.d("FeeConfigMgr", "sendFeeConfigChangeEvent refreshFeeConifg");
            }
            IpcHelper.runOnceRemoteAttach(new Runnable() {
                @Override
                public void run() {
                    if (DebugLog.DEBUG) {
                        DebugLog.d("FeeConfigMgr", "sendFeeConfigChangeEvent runOnceRemoteAttach");
                    }
                    FeeConfigProxy.getInstance().refreshConfig();
                }
            });
        }
    }

    /**
     * Uses the existing instance without creating one. If there is none, the files are still
     * deleted but no map is reset.
     */
    public static void deleteLocalConfigFile() {
        DebugLog.d("FeeConfigMgr", "deleteLocalConfigFile");
        deleteLocalConfigFileInner(instance);
    }

    private static void deleteLocalConfigFileInner(FeeConfigManager mgr) {
        // Only a deleted "feeconfig" counts as success. Removing just the temp file returns false
        // and skips the reset.
        if (deleteFileWhenCover()) {
            if (mgr != null) {
                DebugLog.d("FeeConfigMgr", "deleteLocalConfigFileInner success");
                //每当本地文件被删掉，重置配置
                mgr.resetConfig();
                //刷新其他进程
                mgr.sendConfigChangeEvent();
            } else {
                DebugLog.d("FeeConfigMgr", "deleteLocalConfigFileInner success and feeConfigMgr is null");
            }
        } else {
            DebugLog.d("FeeConfigMgr", "deleteLocalConfigFileInner fail");
        }
    }

    /**
     * 在覆盖安装时进行删除
     *
     * @return 配置文件是否被删除
     */
    public static boolean deleteFileWhenCover() {
        DebugLog.d("FeeConfigMgr", "deleteFileWhenCover");
        File filesdir = KGCommonApplication.getContext().getFilesDir();
        if (filesdir == null) {
            DebugLog.d("FeeConfigMgr", "deleteFileWhenCover getFilesDir is null");
            filesdir = new File("/data/data/com.zaltatro.android/file");
        }
        boolean result = false;
        if (filesdir.exists()) {
            File tempFile = new File(filesdir, "feeconfig_temp");
            if (tempFile.exists()) {
                boolean isTempDeleted = FileUtils2.deleteFile(tempFile);
                if (!isTempDeleted) {
                    ExceptionReporter.getInstance().report(11206551, "deleteFileWhenCover:" + tempFile.getAbsolutePath());
                }
                // length() is read after deletion, so a successful delete normally logs 0.
                DebugLog.d("FeeConfigMgr", "deleteFileWhenCover length:" + tempFile.length() + ",file:" + tempFile.getAbsolutePath() + ",isDelete:" + isTempDeleted);
            } else {
                DebugLog.d("FeeConfigMgr", "feeconfig_temp is not exist");
            }
            File file = new File(filesdir, "feeconfig");
            if (file.exists()) {
                result = FileUtils2.deleteFile(file);
                if (!result) {
                    ExceptionReporter.getInstance().report(11206551, "deleteFileWhenCover:" + file.getAbsolutePath());
                }
                DebugLog.d("FeeConfigMgr", "deleteFileWhenCover length:" + file.length() + ",file:" + file.getAbsolutePath() + ",isDelete:" + result);
            } else {
                DebugLog.d("FeeConfigMgr", "feeconfig is not exist");
            }
        } else {
            if (!filesdir.mkdirs()) {
                ExceptionReporter.getInstance().report(11206551, "deleteFileWhenCover mkdirs:" + filesdir.getAbsolutePath());
            }
        }
        return result;
    }

    public String getValue(FeeConfigKey key) {
        FeeConfigValue value;
        // A null key or a missing entry gives "", which the numeric and boolean getters treat as
        // absent.
        if (key != null && (value = configMap.get(key)) != null) {
            return value.getValue();
        }
        return "";
    }

    public int getIntValue(FeeConfigKey key) {
        return getIntValueOrDefault(key, 0);
    }

    /**
     * Worked cases: "12" gives 12 and "-3" gives -3. "abc", " 12" and "3000000000" throw inside
     * parseInt and give defaultValue.
     */
    public int getIntValueOrDefault(FeeConfigKey key, int defaultValue) {
        String value;
        try {
            value = getValue(key);
            if (!TextUtils.isEmpty(value)) {
                return Integer.parseInt(value);
            }
        } catch (Exception e) {
            //解析失败时返回默认值
        }
        return defaultValue;
    }

    public boolean getBooleanValue(FeeConfigKey key, boolean defaultValue) {
        String value = getValue(key);
        if (!TextUtils.isEmpty(value)) {
            // A present but unrecognised value such as "yes" or "0" gives false, not defaultValue.
            // Only an empty or missing value gives the default.
            return "true".equalsIgnoreCase(value) || "1".equals(value);
        }
        return defaultValue;
    }
}

/*
 * Supplies stream playback settings through StreamDataSource.SourceInfo2. The constructor picks a
 * config_check directory under the given cache dir or the app files dir, makes sure it exists,
 * then reads the fastreamconfig file on a background thread into configValues as key:value
 * strings. Most getters first forward to delegate when it is set, otherwise look a key up in that
 * map and parse it, falling back to a hardcoded default when the key is absent. Because loading is
 * asynchronous, calls made before the read finishes see only defaults. A few getters ignore the
 * map and use PreferenceUtils, the static buffer defaults or fixed values.
 */
package com.zaltatro.fanxing.fxstream.adapter;

import android.app.Application;
import android.text.TextUtils;

import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.allinone.base.fastream.core.source.StreamDataSource;
import com.zaltatro.fanxing.allinone.base.fastream.util.StreamLog;
import com.zaltatro.fanxing.allinone.base.fastream.entity.BufferConfig;
import com.zaltatro.fanxing.allinone.base.fastream.entity.PreloadConfig;
import com.zaltatro.fanxing.allinone.base.fastream.entity.ProxyConfig;
import com.zaltatro.fanxing.allinone.watch.liveroominone.orientation.LiveFeatureToggle;
import com.zaltatro.fanxing.core.util.PreferenceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

public class StreamConfigManager implements StreamDataSource.SourceInfo2 {

    /**
     * 不为空时优先使用其配置
     */
    private StreamDataSource.SourceInfo2 delegate;
    /**
     * 这些值在第一次调用时才赋默认值
     */
    private static BufferConfig sharedParams;
    /**
     * Static like sharedParams; ensureDefaults writes these same values again when it first
     * creates sharedParams.
     */
    private static boolean throwEnabled = true;
    private static int lagTimeoutMs = 60000;

    private Application application;
    /**
     * fastream配置文件的内容
     */
    private Map<String, Object> configValues;

    private String configFilePath;
    private String configDir;

    public StreamConfigManager(Application application) {
        this(application, null);
    }

    /**
     * With cacheDir "/data/x" the file becomes "/data/x/config_check/fastreamconfig". If cacheDir
     * is null and getFilesDir also returns null, configDir stays null and string concatenation
     * yields the literal path "null/fastreamconfig".
     */
    public StreamConfigManager(Application application, File cacheDir) {
        this.application = application;
        configValues = new HashMap<>();

        if (cacheDir != null) {
            configDir = cacheDir.getAbsolutePath() + File.separator + "config_check";
        } else if (application.getFilesDir() != null) {
            File configDirBase = application.getFilesDir();
            configDir = configDirBase.getAbsolutePath() + File.separator + "config_check";
        }
        configFilePath = configDir + File.separator + "fastreamconfig";

        // Directory setup also starts the background read, so the constructor returns before any
        // file values are available.
        prepareConfigDir();
    }

    private void prepareConfigDir() {
        try {
            File dir = new File(configDir);
            // A plain file occupying the directory's path is deleted so that mkdirs can create the
            // directory in its place.
            if (!dir.isDirectory()) {
                FileUtils2.delete(dir);
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
            // Failures here, including new File(null) when configDir is null, are only printed;
            // the load below is still attempted.
            e.printStackTrace();
        }

        loadConfigFileAsync();
    }

    private void loadConfigFileAsync() {
        if (TextUtils.isEmpty(configFilePath)) {
            return;
        }

        BackgroundExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // Holding the map's lock for the whole read makes getters called meanwhile wait
                // until the file is parsed, so they never see a half-filled map.
                synchronized (configValues) {
                    File file = new File(configFilePath);
                    StreamLog.log(StreamConfigManager.class, "readFromFile " + configFilePath);
                    if (!file.exists()) {
                        return;
                    }

                    BufferedReader br = null;
                    try {
                        br = new BufferedReader(new FileReader(file));
                        String line;

                        while ((line = br.readLine()) != null) {
                            if (TextUtils.isEmpty(line)) {
                                continue;
                            }

                            // "usePreLink: false" splits into "usePreLink" and " false", which are
                            // trimmed and stored. Text after a second colon is dropped, so "k:a:b"
                            // stores "a". Lines with no colon, or "key:" whose empty trailing part
                            // split discards, are skipped.
                            String[] kv = line.split(":");
                            if (kv != null && kv.length >= 2 && !TextUtils.isEmpty(kv[0]) && !TextUtils.isEmpty(kv[1])) {
                                final String k = kv[0].trim();
                                final String v = kv[1].trim();
                                StreamLog.log(StreamConfigManager.class, "readFromFile key=" + k + ",val=" + v);
                                // A key repeated later in the file overwrites the earlier value.
                                configValues.put(k, v);
                            }
                        }
                    } catch (Exception ige) {

                    } finally {
                        if (br != null) {
                            try {
                                br.close();
                            } catch (Exception ige) {

                            }
                        }
                    }
                }
            }
        });
    }

    private String getCachedValue(String name) {
        synchronized (configValues) {
            return (String)configValues.get(name);
        }
    }

    private String getStringOrDefault(String name, String def) {
        String val = getCachedValue(name);
        if (val == null) {
            return def;
        } else {
            return val;
        }
    }

    /**
     * A missing key or a value parseInt rejects, such as "abc" or "12.5", both give def.
     */
    private int getIntOrDefault(String name, int def) {
        String val = getCachedValue(name);
        if (val == null) {
            return def;
        }

        int res = def;
        try {
            res = Integer.parseInt(val);
        } catch (NumberFormatException ignored) {

        }
        return res;
    }

    /**
     * Any stored value other than "true", ignoring case, yields false, even when def is true; def
     * applies only to a missing key.
     */
    private boolean getBooleanOrDefault(String name, boolean def) {
        String val = getCachedValue(name);
        if (val == null) {
            return def;
        }

        return Boolean.parseBoolean(val);
    }

    @Override
    public boolean isBreakEnabled() {
        if (delegate != null) {
            return delegate.isBreakEnabled();
        }

        // Same rule as getBooleanOrDefault with default true, written inline.
        String val = getCachedValue("useH265");
        if (val == null) {
            return true;
        }

        return Boolean.parseBoolean(val);
    }

    @Override
    public String getCatchInfo() {
        if (delegate != null) {
            return delegate.getCatchInfo();
        }
        // The default is used only for a missing key; a present value is returned as is, even when
        // it is blank after trimming.
        String val = getCachedValue("getH265BlackList");
        if (val == null) {
            val = "vivo x30#V1938CT";
        }
        return val;
    }

    @Override
    public String getClassInfo() {
        if (delegate != null) {
            return delegate.getClassInfo();
        }

        String val = getCachedValue("getSmartRateConfig");
        if (val == null) {
            // Returned as an unparsed string; this class never splits or validates it.
            val = "100#100#0.3;0.6;0.2#0.3;0.6;0.2#0.3;0.6;0.2#0.3;0.6;0.2#0.3;0.6;0.2#500#3000;2000;100,100,100#30000,80,50,5000;45000,80,50,5000;60000,80,50,5000#100";
        }

        return val;
    }

    @Override
    public boolean isConstEnabled() {
        // Ignores both delegate and the config file.
        return LiveFeatureToggle.isEnabled();
    }

    @Override
    public boolean isFinalEnabled() {
        if (delegate != null) {
            return delegate.isFinalEnabled();
        }

        return getBooleanOrDefault("usePreLink", true);
    }

    @Override
    public boolean isExtendsEnabled() {
        // Constant, whatever delegate holds.
        return false;
    }

    @Override
    public PreloadConfig[] getPreloadConfigs() {
        if (delegate != null) {
            return delegate.getPreloadConfigs();
        }
        // No config-file key backs this, so without a delegate the result is null.
        return null;
    }

    /**
     * The body runs only while sharedParams is null, so the buffer defaults are set once per
     * process and later calls change nothing.
     */
    private void ensureDefaults() {
        if (sharedParams == null) {
            sharedParams = new BufferConfig();
            try {
                sharedParams.speedThreshold = 0.8f;
                sharedParams.speedRatio = 2.0f;
                throwEnabled = true;
                lagTimeoutMs = 60000;
            } catch (Exception e) {
            }
        }
    }

    @Override
    public BufferConfig getBufferInfo() {
        if (delegate != null) {
            return delegate.getBufferInfo();
        }

        ensureDefaults();
        // The shared instance itself is returned, not a copy.
        return sharedParams;
    }

    @Override
    public boolean isThrowEnabled() {
        if (delegate != null) {
            return delegate.isThrowEnabled();
        }

        ensureDefaults();
        return throwEnabled;
    }

    @Override
    public int getWhileCount() {

        if (delegate != null) {
            return delegate.getWhileCount();
        }
        ensureDefaults();
        // 60000 unless some code changes the static field.
        return lagTimeoutMs;
    }

    /**
     * None of the four preference methods consult delegate. The (int) cast unboxes the stored
     * Object, so a value that is not an Integer throws ClassCastException.
     */
    @Override
    public int indexInfo(String key) {
        return (int) PreferenceUtils.get(application, key, 0);
    }

    @Override
    public void setIntInfo(String key, int value) {
        PreferenceUtils.put(application, key, value);
    }

    @Override
    public void setStringInfo(String key, String value) {
        PreferenceUtils.put(application, key, value);
    }

    @Override
    public String formatInfo(String key, Object defaultValue) {
        // The result is cast to String, so a stored value of another type throws
        // ClassCastException.
        return (String) PreferenceUtils.get(application, key, defaultValue);
    }

    @Override
    public boolean isReady() {
        if (delegate != null) {
            return delegate.isReady();
        }
        String val = getCachedValue("livePlayerView16_9Switch");
        if (val == null) {
            return true;
        }
        return Boolean.parseBoolean(val);
    }

    @Override
    public int getDoubleInfo() {
        if (delegate != null) {
            return delegate.getDoubleInfo();
        }
        // Same as getIntOrDefault with 150 as the default, written inline: missing or non-integer
        // values give 150.
        String val = getCachedValue("getUserAudioStuckDuration");
        if (val == null) {
            return 150;
        }

        int res = 150;
        try {
            res = Integer.parseInt(val);
        } catch (NumberFormatException ignored) {

        }
        return res;
    }

    @Override
    public int getImportCount() {
        if (delegate != null) {
            return delegate.getImportCount();
        }
        // getStringOrDefault guarantees a string to parse; a stored value that is not an integer
        // also ends up as 300.
        String val = getStringOrDefault("getUserVideoStuckDuration", "300");
        int res = 300;
        try {
            res = Integer.parseInt(val);
        } catch (NumberFormatException ignored) {

        }
        return res;
    }

    @Override
    public int[] getNativeIds() {
        if (delegate != null) {
            return delegate.getNativeIds();
        }
        // The default "6#6#6#6#6#6" yields six 6s.
        String val = getStringOrDefault("getLineReconnectPlaySetting", "6#6#6#6#6#6");
        String[] lineString = val.split("#");

        int[] lines = null;
        // Each entry that fails to parse becomes 6, so "3#x#5" gives [3, 6, 5] and a blank value
        // gives [6]. A value made only of '#' splits into an empty array, leaving lines null.
        int length = lineString == null ? 0 : lineString.length;
        if (length > 0) {
            lines = new int[lineString.length];
            for (int i = 0; i < length; ++i) {
                try {
                    lines[i] = Integer.parseInt(lineString[i]);
                } catch (NumberFormatException e) {
                    lines[i] = 6;
                }
            }
        }

        return lines;
    }

    @Override
    public boolean isSwitchEnabled() {
        if (delegate != null) {
            return delegate.isSwitchEnabled();
        }

        return getBooleanOrDefault("isReportStuckInfo", false);
    }

    @Override
    public boolean isThrowsEnabled() {
        if (delegate != null) {
            return delegate.isThrowsEnabled();
        }

        return getBooleanOrDefault("isReportStuckInfo", true);
    }

    @Override
    public long getLongValue() {
        // No config-file key backs this; without a delegate the value is 0.
        return delegate == null ? 0 : delegate.getLongValue();
    }


    @Override
    public boolean isPackageEnabled() {
        if (delegate != null) {
            return delegate.isPackageEnabled();
        }

        return getBooleanOrDefault("needProxyPlay", false);
    }

    @Override
    public int getFloatCount() {
        if (delegate != null) {
            return delegate.getFloatCount();
        }

        return 0;
    }

    @Override
    public ProxyConfig findProxy(String proxyKey) {
        // Without a delegate no proxy is ever found.
        return delegate == null ? null : delegate.findProxy(proxyKey);
    }

    @Override
    public String[] getFinallyTags() {

        if (delegate != null) {
            return delegate.getFinallyTags();
        }

        // The parts are returned as raw strings; the default gives "80", "6", "20", "0.5", "2",
        // "0". Split drops trailing empty fields, so "1#2##" gives only two elements.
        String val = getStringOrDefault("smartBufferParams", "80#6#20#0.5#2#0");
        return val.split("#");
    }

    @Override
    public int getPublicCount() {
        if (delegate != null) {
            return delegate.getPublicCount();
        }
        // Missing or non-integer values give 12000, via getIntOrDefault.
        return getIntOrDefault("getLineRetryTimeoutOfRound", 12000);
    }

    @Override
    public boolean isDefaultEnabled() {
        if (delegate != null) {
            return delegate.isDefaultEnabled();
        }

        return getBooleanOrDefault("isVideoStuckSample", true);
    }

    @Override
    public int getReturnCount() {
        if (delegate != null) {
            return delegate.getReturnCount();
        }

        return getIntOrDefault("getMinLagHold", 4);
    }

    @Override
    public int getStaticCount() {
        if (delegate != null) {
            return delegate.getStaticCount();
        }
        return getIntOrDefault("getUserVideoStuckLagHold", 1);
    }

    @Override
    public int getIfCount() {
        if (delegate != null) {
            return delegate.getIfCount();
        }
        return getIntOrDefault("getUserAudioStuckLagHold", 3);
    }

    @Override
    public int getForCount() {
        if (delegate != null) {
            return delegate.getForCount();
        }
        return getIntOrDefault("getUserStuckCycle", 10);
    }

    @Override
    public int getIntCount() {
        if (delegate != null) {
            return delegate.getIntCount();
        }
        return getIntOrDefault("getUserStuckLagHold", 10);
    }


    @Override
    public int getNewCount() {
        if (delegate != null) {
            return delegate.getNewCount();
        }
        return getIntOrDefault("getFxLiveDelayTime", 10 * 1000);
    }

    @Override
    public int getTryCount() {
        if (delegate != null) {
            return delegate.getTryCount();
        }
        return getIntOrDefault("getLivePullValidTime", 10 * 1000);
    }

    @Override
    public boolean isByteEnabled() {
        if (delegate != null) {
            return delegate.isByteEnabled();
        }

        return getBooleanOrDefault("newStuckRate", true);
    }

    @Override
    public boolean isCaseEnabled() {
        if (delegate != null) {
            return delegate.isCaseEnabled();
        }

        return getBooleanOrDefault("reportStuckOnRoomExit", false);
    }

    @Override
    public boolean isCharEnabled() {

        if (delegate != null) {
            return delegate.isCharEnabled();
        }
        return getBooleanOrDefault("isReportAllLag", false);
    }

    @Override
    public float getRatio() {
        if (delegate != null) {
            return delegate.getRatio();
        }
        // Float.parseFloat accepts decimals, so "12.5" gives 12.5, while an unparsable value
        // leaves 130.
        String val = getStringOrDefault("getStuckPingNetValue", "130");

        float res = 130;
        try {
            res = Float.parseFloat(val);
        } catch (NumberFormatException ignored) {

        }
        return res;
    }

    @Override
    public boolean isGotoEnabled() {
        if (delegate != null) {
            return delegate.isGotoEnabled();
        }
        return getBooleanOrDefault("checkBlockCondition", false);
    }

    @Override
    public boolean isVoidEnabled() {
        if (delegate != null) {
            return delegate.isVoidEnabled();
        }
        return getBooleanOrDefault("preLoadWhenEnterRoom", true);
    }

    @Override
    public int getLongCount() {
        if (delegate != null) {
            return delegate.getLongCount();
        }
        return getIntOrDefault("getStallAndScrollGapThreshold", 500);
    }

    @Override
    public int getThisCount() {
        if (delegate != null) {
            return delegate.getThisCount();
        }
        return getIntOrDefault("kugouLiveSid", 6);
    }
}

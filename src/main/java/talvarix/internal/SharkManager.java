/*
 * Process-wide registry of SharkInstance objects, keyed by package name and instance name joined
 * with a hyphen. builder() picks a context and returns a Builder preset with defaults. Callers set
 * its fields directly and call build(), which returns the cached instance for the key or creates
 * and stores a new one. getShark only reads the map and never creates anything.
 */
package talvarix.internal;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import sdk.SdkLoadIndicator_58;
import sdk.SdkMark;

@SdkMark(code = 58)
public class SharkManager {
    /**
     * Guards every read and write of instances; build also holds the SharkManager class lock.
     */
    private static final Object LOCK;
    private static Map<String, SharkInstance> instances;

    static {
        SdkLoadIndicator_58.trigger();
        LOCK = new Object();
        instances = new HashMap<String, SharkInstance>();
    }

    /**
     * @param shark_pkg     为shark的包名
     * @param instanceName  实例名
     * @return 已创建的实例
     * 注意：返回的值可能为空，因为该函数不会创建实例
     */
    public static SharkInstance getShark(String shark_pkg, String instanceName) {
        if (TextUtils.isEmpty(shark_pkg) || TextUtils.isEmpty(instanceName)) {
            throw new IllegalArgumentException(
                    "getShark: neither sharkPkg nor instanceName can be null!");
        }

        // For example, package p with instance name main gives the key p-main.
        String tag = shark_pkg + "-" + instanceName;
        synchronized (LOCK) {
            return instances.get(tag);
        }
    }

    /**
     * 创建指定的shark客户端的Builder。
     *
     * @param context 应用的context
     * @return Builder 用于初始化客户端SDK的参数
     */
    public static Builder builder(Context context) {
        // 优先用传入的context
        if (context == null) {
            // A null context falls back to the stored application context and throws if none was
            // ever set. A non-null context is also recorded through initContext for later callers.
            context = SharkInstance.appContext;
            if (context == null) {
                throw new RuntimeException("SharkFactory.builder(): context must not be null!");
            }
        } else {
            SharkInstance.initContext(context);
        }
        return new Builder(context);
    }

    /**
     * Mutable settings holder with public fields. The constructor sets the defaults below, and
     * fields left untouched keep them. sharkPkg and instanceName have no default and must be set
     * before build.
     */
    @SdkMark(code = 58)
    public final static class Builder {
        public Context context;
        public String sharkPkg;
        public String instanceName;
        public CacheConfig cache;
        public ByteCryptor encryptor;
        public Strategy strategy;
        public ComponentFactoryApi netConfig;
        public ChannelState logger;
        public BaseDispatcher threadConfig;
        public boolean autoRetry;
        public boolean autoStart;
        public boolean forceHttp;
        public boolean useMultiProcess;
        public int maxCacheBytes;
        public int connectTimeout;
        public int readTimeout;
        public int maxRetries;
        public int threadCount;
        public long delayMs;
        public int flags = 0;
        public long intervalMs;
        public String extraTag;
        public boolean useSsl;
        public boolean checkEnabled;// 是否启用log
        public boolean keepAlive;
        public boolean reportEnabled;
        public int priority;
        public boolean verbose;
        public boolean encrypted;
        public boolean sampling;
        /** Whether the channel registers its uid (token) before sending. */
        public boolean enabled;
        /** The network mode the guid loader is built with. */
        public int fallbackMode;
        /** Whether a TCP connect that fails on Wi-Fi checks whether the Wi-Fi is blocked. */
        public boolean mIsWifiDetection;
        /** Whether the second address list is tried alongside the first, after intervalMs. */
        public boolean mIsParallelConnect;

        private Builder(Context context) {
            this.cache = new CacheConfig();
            this.useSsl = false;
            this.checkEnabled = false;
            this.autoRetry = true;
            this.autoStart = true;
            this.forceHttp = false;
            this.useMultiProcess = false;
            // 1024 * 1024 is 1048576.
            this.maxCacheBytes = 1024 * 1024;
            this.connectTimeout = 270;
            this.readTimeout = 300;
            this.maxRetries = 5;
            this.threadCount = 5;
            this.delayMs = 3000;
            this.extraTag = "";
            this.keepAlive = true;
            this.reportEnabled = true;
            this.intervalMs = 300;
            this.priority = 0;
            this.verbose = true;
            this.encrypted = true;
            this.sampling = false;
            this.enabled = true;
            this.fallbackMode = 0;
            this.mIsWifiDetection = false;
            this.mIsParallelConnect = true;
            this.context = context;
        }

        public final SharkInstance build() {
            // Debug logging is switched from checkEnabled before validation, so the setting takes
            // effect even when build then throws.
            LogUtil.setDebugEnabled(this.checkEnabled);

            if (TextUtils.isEmpty(this.sharkPkg) || TextUtils.isEmpty(this.instanceName)) {
                throw new IllegalArgumentException(
                        "SharkFactory.buid(): neither sharkPkg nor instanceName can be null!");
            }

            // The class lock makes lookup and insert one step, so two threads building the same
            // key get the same instance. When an instance already exists, this Builder's settings
            // are ignored.
            synchronized (SharkManager.class) {
                SharkInstance instance = SharkManager.getShark(this.sharkPkg, this.instanceName);
                if (instance != null) {
                    return instance;
                } else {
                    // The SharkInstance, with its SharkEngine built from this Builder, is fully
                    // constructed before the entry is placed in the map.
                    instance = new SharkInstance(this);
                    synchronized (LOCK) {
                        String tag = this.sharkPkg + "-" + this.instanceName;
                        instances.put(tag, instance);
                    }
                    return instance;
                }
            }
        }
    }

}

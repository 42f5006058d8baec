/*
 * Samples network quality per domain and turns it into weighting results, switching its saved
 * state whenever the network, carrier or area changes. start() reads a '#'-separated config
 * string, randomly enables profiling for a share of callers, and then creates a background worker
 * thread. The worker computes weight results from the limits and per-server samples stored in
 * domainProfiles. Results are kept in two maps that are cleared on each network change, and
 * listeners are told through the main-thread handler. Every public entry point except the key
 * helpers does nothing while profiling is disabled.
 */
package com.zaltatro.fanxing.allinone.base.netprofile;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zaltatro.common.network.netgate.HostEntry;
import com.zaltatro.common.network.netgate.NetGateError;
import com.zaltatro.common.network.netgate.NetGateManager;
import com.zaltatro.common.network.util.HashUtil;
import com.zaltatro.common.network.util.NetworkUtil;
import com.zaltatro.fanxing.allinone.base.common.utils.AppContext;
import com.zaltatro.fanxing.allinone.base.dns.weight.DomainProtocolInfo;
import com.zaltatro.fanxing.allinone.base.dns.weight.RttSample;
import com.zaltatro.fanxing.allinone.base.dns.cache2.CalWeightResult;
import com.zaltatro.fanxing.allinone.base.dns.domain2.DomainWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class NetworkProfiler {
    /**
     * Hash of the current network name, empty until the first handleNetworkChange, so that first
     * call always counts as a change.
     */
    private String networkKey;
    private int areaCode;
    /**
     * Volatile because it is read from caller threads and the worker thread but written only in
     * start().
     */
    private volatile boolean enabled = false;
    private int ispCode;
    private boolean started = false;
    /**
     * Delay in milliseconds between periodic recalculations, replaced by the config's last field.
     */
    private int calcIntervalMillis = 10000;
    private BroadcastReceiver connectivityReceiver;
    private HandlerThread workerThread;
    private DomainWorker domainQueryHandler;
    private Handler mainHandler;
    private String cacheDir;
    /**
     * Keyed by host#port as built by buildKey. It is filled only by tasks posted to the worker
     * thread.
     */
    private HashMap<String, DomainProfile> domainProfiles = new HashMap<>();
    /**
     * Range results from getDomainRecord, kept separately from the member results in calcResults.
     */
    private HashMap<String, CalWeightResult> cachedResults = new HashMap<>();
    private HashMap<String, CalWeightResult> calcResults = new HashMap<>();
    /**
     * Per-network folder under cacheDir, rebuilt on every network change and passed to the worker
     * with each update.
     */
    private String profileDir;
    private List<ProfileListener> listeners = new ArrayList<>();

    public static NetworkProfiler getInstance() {
        return NetworkProfiler.Holder.instance;
    }

    private NetworkProfiler() {
    }

    /**
     * Returns false before the application context exists. On API 23 and above both external
     * storage permissions must be granted (0 is PERMISSION_GRANTED), and below that install-time
     * permissions mean true.
     */
    private boolean checkStoragePermission() {
        Application application = AppContext.getApplication();
        if (application == null) {
            return false;
        }

        boolean granted;
        if (Build.VERSION.SDK_INT >= 23) {
            boolean writePermission = ContextCompat.checkSelfPermission(AppContext.getApplication(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0;
            boolean readPermission = ContextCompat.checkSelfPermission(AppContext.getApplication(), "android.permission.READ_EXTERNAL_STORAGE") == 0;
            granted = writePermission && readPermission;
        } else {
            granted = true;
        }
        return granted;
    }

    /**
     * Expected config layout is
     * rate#rangeTime;rttCriterion;queryInterval;pingCount;pingInterval#domain;domain...#expireDays#pingTimeout#calcInterval.
     * Any parse error or missing part leaves profiling disabled.
     */
    public NetworkProfiler start(String cacheRoot, String configString) {
        boolean permissionOk = this.checkStoragePermission();
        int rangeTime1 = 120 * 1000;
        int rttCriterion1 = 5000;
        int queryInterval = 3;
        int expireDays = 3;
        int pingCount = 5;
        int pingInterval = 5000;
        int pingTimeout = 5;
        int calcInterval = 10 * 1000;
        String[] domains = null;
        boolean enable = false;


        try {
            String[] parts = configString.split("#");

            int rate = Integer.parseInt(parts[0]);
            // Percentage rollout: with rate 30, nextInt(100) yields 0..99, so about 30% of starts
            // are enabled, and only if storage permission was granted.
            enable = new Random().nextInt(100) < rate && permissionOk;

            if (enable) {

                String[] params = parts[1].split(";");
                rangeTime1 = Integer.parseInt(params[0]);
                rttCriterion1 = Integer.parseInt(params[1]);
                queryInterval = Integer.parseInt(params[2]);
                pingCount = Integer.parseInt(params[3]);
                pingInterval = Integer.parseInt(params[4]);
                domains = parts[2].split(";");

                expireDays = Integer.parseInt(parts[3]);
                pingTimeout = Integer.parseInt(parts[4]);
                calcInterval = Integer.parseInt(parts[5]);
            }
        } catch (Throwable t) {
            enable = false;
        }

        // A later call that rolls disabled switches off a previously enabled instance, but it
        // leaves the worker thread and receiver in place.
        if (!enable) {
            this.enabled = false;
        }
        if (enable) {
            // The main handler must exist before initService, because its first
            // handleNetworkChange posts listener callbacks through it. setDomainList needs the
            // worker that initService creates, and configureTimers checks enabled, so it must
            // follow the flag.
            this.mainHandler = new Handler(Looper.getMainLooper());
            this.initService(cacheRoot);
            this.setDomainList(domains);
            this.enabled = true;
            // Expiry is clamped: 0 or negative becomes 3 days, and 45 becomes 30.
            if (expireDays <= 0) {
                expireDays = 3;
            }
            if (expireDays > 30) {
                //max not over 30 days
                expireDays = 30;
            }
            // The cast to long comes first because 30 days is 2,592,000,000 ms, which would
            // overflow int.
            long expireDaysMs = (long) expireDays * 24 * 60 * 60 * 1000;
            this.configureTimers(rangeTime1, rttCriterion1, queryInterval, pingCount, pingInterval, expireDaysMs, pingTimeout, calcInterval);
            // Only the first enabled start registers the connectivity receiver.
            if (this.connectivityReceiver == null) {
                this.connectivityReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        handleNetworkChange();
                    }
                };
                this.registerNetworkReceiver(AppContext.getApplication(), this.connectivityReceiver);
            }
        }

        return this;
    }


    /**
     * Only the first call builds the thread and worker. Later starts keep the original cache
     * directory even if cacheRoot differs.
     */
    private NetworkProfiler initService(String cacheRoot) {
        if (!this.started) {
            // 创建后台线程
            this.workerThread = new HandlerThread("IpAndDomainService", 10);
            this.workerThread.start();
            // 线程消息处理
            this.domainQueryHandler = new DomainWorker(this.workerThread.getLooper(), new DomainWorker.DomainCallback() {
                @Override
                public void onDomainMissing(String domain) {
                    log("========== begin onDomainQueryFinish " + domain);
                    DomainProfile profile =  domainProfiles.get(domain);
                    CalWeightResult rangeResult = null;
                    CalWeightResult memberResult = null;
                    if (profile != null) {
                        if (profile.ispProfiles.size() > 0) {
                            memberResult = domainQueryHandler.getDomainInfo(domain, profile.ispProfiles);
                            storeCalcResult(domain, memberResult);
                        }

                        if (profile.rangeProfiles.size() > 0) {
                            rangeResult = domainQueryHandler.getDomainRecord(domain, profile.rangeProfiles);
                            cacheResult(domain, rangeResult);
                        }
                        log("devlog_cal_++++++++ 计算结果 domainKey:" + domain + ",resultOfData==>"
                                + (memberResult == null ? null : memberResult.describeWeights()));
                    }

                    domainQueryHandler.updateDomainIp(domain, profileDir);
                    log(">>>>>>>>>> end onDomainQueryFinish " + domain);
                    notifyListeners(domain, memberResult, rangeResult);
                }

                @Override
                public void onFinished() {
                    // 定时计算权值
                    log("========== devlog_cal 开始定时计算");
                    Set<String> keys = domainProfiles.keySet();
                    if (keys.size() == 0) {
                        return;
                    }

                    Iterator<String> it = keys.iterator();
                    CalWeightResult memberRet = null;
                    CalWeightResult rangeRet = null;
                    while (it.hasNext()) {
                        String domainKey = it.next();
                        DomainProfile profile = domainProfiles.get(domainKey);
                        if (profile != null) {
                            if (profile.ispProfiles.size() > 0) {
                                memberRet = domainQueryHandler.getDomainInfo(domainKey, profile.ispProfiles);
                                storeCalcResult(domainKey, memberRet);
                            }
                            if (profile.rangeProfiles.size() > 0) {
                                rangeRet = domainQueryHandler.getDomainRecord(domainKey, profile.rangeProfiles);
                                cacheResult(domainKey, rangeRet);
                            }
                            log("devlog_cal_定时计算结果" + "domainKey:" + domainKey + ",resultOfData==>"
                                    + (memberRet == null ? null : memberRet.describeWeights()));
                        }

                        domainQueryHandler.updateDomainIp(domainKey, profileDir);
                    }
                    scheduleCalculation(false);
                }
            });
            // Avoids a doubled separator: "/data/app/" gives "/data/app/netprofile", and
            // "/data/app" also gives "/data/app/netprofile".
            if (cacheRoot.endsWith(File.separator)) {
                this.cacheDir = String.format("%s%s", cacheRoot, "netprofile");
            } else {
                this.cacheDir = String.format("%s%s%s", cacheRoot, File.separator, "netprofile");
            }

            this.registerProtocolListener();
            // Runs before started is set. Because networkKey is still empty, this always records
            // the first network and posts its update to the worker.
            this.handleNetworkChange();
            this.started = true;
        }

        return this;
    }

    /**
     * Iterates from last to first and posts each callback to the main thread. Each listener is
     * captured before posting, so the posted task is unaffected by later list changes.
     */
    private synchronized void notifyListeners(final String domainKey, final CalWeightResult memberRet, final CalWeightResult rangeRet) {
        if (memberRet != null && rangeRet != null) {
            for (int i = listeners.size() - 1; i > -1; --i) {
                final ProfileListener listener = listeners.get(i);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDomainResult(domainKey, rangeRet, memberRet);
                    }
                });
            }
        }
    }

    /**
     * Clears both result maps before telling listeners, so getCalcResult returns null until the
     * worker recomputes on the new network.
     */
    private void notifyNetworkChange() {
        synchronized (this) {
            clearCachedResults();
            clearCalcResults();
            int size = listeners.size();
            NetworkProfiler.log("notifyOuterCallbackWithNetworkChange size=" + size);
            for (int i = size - 1; i > -1; --i) {
                final ProfileListener listener = listeners.get(i);
                this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkChanged();
                    }
                });
            }
        }
    }

    private NetworkProfiler setDomainList(String[] domains) {
        if (domains != null && domains.length > 0) {
            this.domainQueryHandler.pingDomains(domains);
        }

        return this;
    }

    public NetworkProfiler addDomains(String... strings) {
        if (this.enabled && strings != null && strings.length > 0) {
            this.domainQueryHandler.queryDomains(strings);
        }
        return this;
    }

    /**
     * Returns the part before the first '#': "a.com#443" gives "a.com". Input made only of '#'
     * splits to an empty array and is returned unchanged, as are null and "".
     */
    public String extractDomainKey(String key) {
        if (key == null || key.isEmpty()) {
            return key;
        }
        String[] result = key.split("#");
        if (result == null || result.length == 0) {
            return key;
        }
        key = result[0];
        return key;
    }

    /**
     * Host "a.com" with port 443 gives "a.com#443", the same key form used by domainProfiles.
     */
    public String buildKey(DomainProtocolInfo info) {
        if (info == null)
            return null;

        return info.host + "#" + info.port;
    }

    /**
     * Returns null when disabled, when no profile exists for host#port, or when that profile has
     * no per-server samples. Otherwise the worker picks a key from those samples while the map
     * lock is held.
     */
    public String getDomainResult(DomainProtocolInfo info) {
        if (!this.enabled)
            return null;

        String key = buildKey(info);
        if (key == null)
            return null;

        // 查询ISP
        synchronized (domainProfiles) {
            DomainProfile profile = domainProfiles.get(key);
            if (profile == null)
                return null;

            String target = null;
            if (profile.ispProfiles.size() > 0) {
                target = this.domainQueryHandler.getDomainKey(key, profile.ispProfiles);
            }
            return target;
        }
    }

    /**
     * The update is posted to the worker so it runs on the same thread as the calculations. The
     * profile is created on first use, and both limit sets replace range entries 0 and 1.
     */
    public NetworkProfiler putProfileFloats(final String domainKey, final float defaultLimit1RTT, final float defaultLimit1JITTER, final float defaultLimit1LOSS, final float defaultLimit2RTT, final float defaultLimit2JITTER, final float defaultLimit2LOSS) {
        if (this.enabled) {
            this.domainQueryHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (domainProfiles) {
                        DomainProfile profile = domainProfiles.get(domainKey);
                        if (profile == null) {
                            profile = new DomainProfile();
                            domainProfiles.put(domainKey, profile);
                        }
                        profile.domainKey = domainKey;
                        profile.setDefaultProfile(defaultLimit1RTT, defaultLimit1JITTER, defaultLimit1LOSS, defaultLimit2RTT, defaultLimit2JITTER, defaultLimit2LOSS);
                    }
                }
            });
        }

        return this;
    }

    /**
     * Also runs on the worker thread. The per-server samples are merged into any earlier ones
     * rather than replacing the whole set.
     */
    public NetworkProfiler putProfileArrays(final String domainKey, final int[] servids, final float[] rtts, final float[] jitters, final float[] loss) {
        if (this.enabled) {
            this.domainQueryHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (domainProfiles) {
                        DomainProfile profile = domainProfiles.get(domainKey);
                        if (profile == null) {
                            profile = new DomainProfile();
                            domainProfiles.put(domainKey, profile);
                        }
                        profile.domainKey = domainKey;
                        profile.setIspProfiles(servids, rtts, jitters, loss);
                    }
                }
            });
        }

        return this;
    }

    /**
     * Forwarded to the worker only while enabled, and dropped otherwise.
     */
    public NetworkProfiler setDomainFlag(String domainName, int type, boolean success) {
        if (this.enabled) {
            this.domainQueryHandler.postDomainQuery(domainName, type, success);
        }
        return this;
    }

    /**
     * Forwards a ping statistic to the worker only while enabled.
     */
    public NetworkProfiler setDomainOption(String domainName, int type, float min, boolean b2) {
        if (this.enabled) {
            this.domainQueryHandler.postPingStat(domainName, type, min, b2);
        }

        return this;
    }

    /**
     * Listeners added before start() enables profiling, or while it is disabled, are dropped
     * rather than queued.
     */
    public synchronized NetworkProfiler addListener(ProfileListener listener) {
        if (this.enabled) {
            this.listeners.add(listener);
        }
        return this;
    }

    /**
     * In order, the arguments are range time, RTT criterion, query interval, ping count, ping
     * interval, expiry in ms and ping timeout. The calculation interval is kept locally for
     * scheduleCalculation.
     */
    private NetworkProfiler configureTimers(int timeout1, int timeout2, int timeout3, int timeout4, int timeout5, long timeout6, int limitPing, int intervalCalMs) {
        if (this.enabled) {
            this.domainQueryHandler.startService2(timeout1, timeout2, timeout3, timeout4, timeout5, timeout6, limitPing);
            this.calcIntervalMillis = intervalCalMs;
        }
        return this;
    }

    /**
     * Removing any pending message 16 first keeps at most one queued, so repeated triggers restart
     * the countdown instead of stacking up.
     */
    private void scheduleCalculation(boolean now) {
        NetworkProfiler.log("devlog_cal 开始计算权值的定时器");
        domainQueryHandler.removeMessages(16);
        domainQueryHandler.sendEmptyMessageDelayed(16, now ? 0 : calcIntervalMillis);
    }

    public void triggerCalculation() {
        if (this.enabled) {
            scheduleCalculation(true);
        }
    }

    /**
     * A host list update from NetGateManager can change the reported carrier or area, so it reruns
     * the same change check as a connectivity broadcast.
     */
    private void registerProtocolListener() {
        NetGateManager.getInstance().addListener("Protocol", new NetGateManager.NetGateListener() {
            @Override
            public void onHostsUpdated(List<HostEntry> hostEntries) {
                handleNetworkChange();
            }

            @Override
            public void onError(NetGateError error) {
            }
        });
    }

    /**
     * The network name is hashed into a key and compared, together with the carrier and area
     * codes, against the stored values. For example, hash "ab12" with isp 2 and area 7 gives
     * profileDir cacheDir/ab12_2_7. Listeners are notified before the stored fields change.
     */
    private void handleNetworkChange() {
        String netType = NetworkUtil.getNetworkName(AppContext.getApplication());
        if (netType == null)
            netType = "unknown";

        String strName = HashUtil.hash(netType.getBytes());
        // [0] = isp, [1] = area
        int[] arr = NetGateManager.getInstance().getIspAndArea(netType);
        if (TextUtils.isEmpty(networkKey)
                || !networkKey.equals(strName)
                || this.ispCode != arr[0]
                || this.areaCode != arr[1]) {
            notifyNetworkChange();
            networkKey = strName;
            this.ispCode = arr[0];
            this.areaCode = arr[1];
            NetworkProfiler.log("doHandleNetworkChange() network=" + netType + ",isp=" + arr[0] + ",area=" + arr[1] + ",strName=" + strName);
            profileDir = String.format("%s%s%s_%d_%d", this.cacheDir, File.separator, strName, arr[0], arr[1]);
            domainQueryHandler.postDomainUpdate(strName, arr[1], arr[0], profileDir);
        }

    }

    /**
     * Null results are ignored, so a failed calculation keeps the previous value.
     */
    private synchronized void storeCalcResult(String domainKey, CalWeightResult result) {
        if (result != null) {
            this.calcResults.put(domainKey, result);
        }
    }

    private synchronized void clearCachedResults() {
        this.cachedResults.clear();
    }

    /**
     * Returns the member result for a host#port key, or null if none has been computed since the
     * last network change.
     */
    public synchronized CalWeightResult getCalcResult(String k) {
        CalWeightResult rst = calcResults.get(k);
        return rst;
    }

    private synchronized void cacheResult(String key, CalWeightResult result) {
        if (result != null) {
            this.cachedResults.put(key, result);
        }
    }

    private synchronized void clearCalcResults() {
        this.calcResults.clear();
    }

    /**
     * Exceptions from registration are swallowed, so the receiver may stay unregistered without
     * any signal.
     */
    private void registerNetworkReceiver(Context context, BroadcastReceiver receiver) {
        if (context != null && receiver != null) {
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

            try {
                context.registerReceiver(receiver, filter);
            } catch (Exception exception) {
            }

        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * The body is empty, so every message passed here is discarded.
     */
    public static void log(String msg) {
    }

    /**
     * The holder class creates the singleton only when getInstance first loads it, relying on
     * class-initialisation locking.
     */
    private static class Holder {
        private static final NetworkProfiler instance = new NetworkProfiler();
    }

    public static class DomainProfile {
        public String domainKey;
        /**
         * Holds two threshold samples at indices 0 and 1, written by setDefaultProfile.
         */
        public SparseArray<RttSample> rangeProfiles = new SparseArray<>();

        public SparseArray<RttSample> ispProfiles = new SparseArray<>(); // key=serverId value=RttSample

        /**
         * Calling it again overwrites both indices rather than adding more.
         */
        public void setDefaultProfile(float limit1RTT, float limit1JITTER, float limit1LOSS, float limit2RTT, float limit2JITTER, float limit2LOSS) {
            RttSample rs0 = new RttSample();
            rs0.rtt = limit1RTT;
            rs0.jitter = limit1JITTER;
            rs0.loss = limit1LOSS;
            this.rangeProfiles.put(0, rs0);
            RttSample rs1 = new RttSample();
            rs1.rtt = limit2RTT;
            rs1.jitter = limit2JITTER;
            rs1.loss = limit2LOSS;
            this.rangeProfiles.put(1, rs1);
        }

        /**
         * Null arrays or arrays of differing lengths are ignored silently. A repeated server id
         * keeps its last sample, and ids from earlier calls are never removed.
         */
        public void setIspProfiles(int[] servids, float[] rtts, float[] jitters, float[] loss) {
            if (servids == null || rtts == null || jitters == null || loss == null)
                return;
            // check length
            int servidLen = servids.length;
            int rttsLen = rtts.length;
            int jitLen = jitters.length;
            int lossLen = loss.length;
            if (servidLen != rttsLen || rttsLen != jitLen || jitLen != lossLen) {
                return;
            }

            // fill
            for (int i=0; i<servidLen; i++) {
                RttSample rs1 = new RttSample();
                rs1.rtt = rtts[i];
                rs1.jitter = jitters[i];
                rs1.loss = loss[i];
                this.ispProfiles.put(servids[i], rs1);
            }
        }
    }

    /**
     * Both callbacks are delivered on the main thread through mainHandler.
     */
    public interface ProfileListener {

        void onNetworkChanged();


        /**
         * The range result comes before the member result, which is the reverse of the order they
         * are computed in.
         */
        void onDomainResult(String domainKey, CalWeightResult rangeRet, CalWeightResult memberRet);
    }
}

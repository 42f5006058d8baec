/*
 * Runs a process-wide smart line selector that, once configured, ranks the cached IP candidates
 * for a domain by weights that NetworkProfiler computes from probe data. applyConfig must run
 * first: it turns the service on for a random share of calls, loads the stage and per-type
 * weights, registers this object as a profiler listener and starts a SmartNetTracker.
 * cacheCandidates stores secure candidates as primaries and the rest as backups, and registers
 * each primary's profiler key along with its weights. onProbeResult turns probe outcomes into
 * first-packet, failure-rate and timeout-rate values for the profiler. getCandidates then filters
 * by port, sums the profiler weights, sorts ascending and appends the caller's own hosts. The maps
 * are shared across threads and guarded by their own monitors.
 */
package com.zaltatro.fanxing.allinone.base.netprofile;

import android.text.TextUtils;

import com.zaltatro.common.network.netgate.HostEntry;
import com.zaltatro.fanxing.allinone.base.dns.cache2.CalWeightResult;
import com.zaltatro.fanxing.allinone.base.dns.weight.DomainProtocolInfo;
import com.zaltatro.fanxing.allinone.base.dns.weight.DomainStatus;
import com.zaltatro.fanxing.allinone.base.dns.weight.RequestStats;
import com.zaltatro.fanxing.allinone.base.f.c.c.b.callback.DomainProvider;
import com.zaltatro.fanxing.allinone.base.f.c.c.b.tracker.SmartNetTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 【组件】性能探针服务
 */
public class SmartLineManager implements NetworkProfiler.ProfileListener, SmartNetTracker.InfoProvider {
    /**
     * 是否开启智能测速
     */
    private static volatile boolean serviceEnabled = false;

    /**
     * 探测的数据类型
     */
    private static int probeTypes[] = new int[]{1, 2, 3};

    /**
     * 第一阶段探测类型权值
     */
    private static float stageOneWeight0 = 0.5f;
    /**
     * Set from the third '#' field of the config and passed to NetworkProfiler.putProfileFloats
     * for every registered key; if parsing fails they go back to 0.5.
     */
    private static float stageOneWeight1 = 0.5f;
    private static float stageOneWeight2 = 0.5f;

    /**
     * 第二阶段探测类型权值
     */
    private static float stageTwoWeight0 = 0.5f;
    /**
     * Set from the fourth '#' field and passed to putProfileFloats after the three stage-one
     * values.
     */
    private static float stageTwoWeight1 = 0.5f;
    private static float stageTwoWeight2 = 0.5f;

    /**
     * 类型1：首包、类型2：失败率、类型3：超时率 的权重
     */
    private static float probeType1Weight0 = 0.5f;
    /**
     * Fields five to seven of the config, each holding three ';'-separated floats. applyConfig
     * copies Weight0 into probeValuesA, Weight1 into probeValuesB and Weight2 into probeValuesC at
     * the index of the matching probe type.
     */
    private static float probeType1Weight1 = 0.5f;
    private static float probeType1Weight2 = 0.5f;
    private static float probeType2Weight0 = 0.5f;
    private static float probeType2Weight1 = 0.5f;
    private static float probeType2Weight2 = 0.5f;
    private static float probeType3Weight0 = 0.5f;
    private static float probeType3Weight1 = 0.5f;
    private static float probeType3Weight2 = 0.5f;

    /**
     * 候选过滤策略：1 时排除类型 1、2；2 时排除类型 3、0
     */
    private int networkType = 0;

    private final int stageOneTimeout = 10 * 1000;
    private final int stageTwoTimeout = 22 * 1000;
    /**
     * Created and started only when applyConfig enables the service, so it stays null otherwise,
     * and cacheCandidates checks for that.
     */
    SmartNetTracker thread;
    /**
     * The last provider given to dispatchCandidates, stored while the candidatesByDomain lock is
     * held.
     */
    DomainProvider dispatcher;


    /**
     * Parallel arrays indexed like probeTypes and filled once by applyConfig. If the service stays
     * off they keep Java's default zeros, but they are then never sent, because registerDomain is
     * unreachable.
     */
    private static int[] activeProbeTypes = new int[probeTypes.length];
    private static float[] probeValuesA = new float[probeTypes.length];
    private static float[] probeValuesB = new float[probeTypes.length];
    private static float[] probeValuesC = new float[probeTypes.length];

    /**
     * Used as a set of registered profiler keys: it dedupes registerDomain and gates
     * updateDomainData. Lookups are linear scans of the list.
     */
    private final List<String> pendingDomains =
            new ArrayList<String>();

    /**
     * One RequestStats per registered key, created in registerDomain and reset on every network
     * change.
     */
    private final HashMap<String, RequestStats> domainStats =
            new HashMap<String, RequestStats>();

    /**
     * Secure candidates per prefix key. The first non-empty list cached for a key is kept and
     * never replaced. The map also serves as its own lock.
     */
    private final HashMap<String, List<DomainProtocolInfo>> candidatesByDomain =
            new HashMap<String, List<DomainProtocolInfo>>();

    /**
     * Non-secure candidates per prefix key, following the same first-write-wins rule.
     */
    private final HashMap<String, List<DomainProtocolInfo>> backupCandidatesByDomain =
            new HashMap<String, List<DomainProtocolInfo>>();

    /**
     * Serializes the weight mutation and sort in getCandidates. The list copies made there are
     * shallow, so concurrent calls would otherwise write weight on the same DomainProtocolInfo
     * objects.
     */
    private final Object candidateLock = new Object();
    /**
     * Makes applyConfig one-shot: it is set before parsing, so a failed parse is not retried by a
     * later call.
     */
    private boolean initialized = false;


    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * makes that construction happen once.
     */
    private static class InstanceHolder {
        private static final SmartLineManager INSTANCE = new SmartLineManager();
    }

    public static SmartLineManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private SmartLineManager() {
    }

    /**
     * 配置参数
     */
    public void applyConfig(String config) {
        // Only the first call takes effect, even when that call fails to parse.
        if (initialized) {
            return;
        }

        initialized = true;
        int detectCircles = 0;
        try {
            // Expected shape is eight '#' fields, for example
            // "30#1#a;b;c#a;b;c#a;b;c#a;b;c#a;b;c#60000". With "30", nextInt(100) gives 0..99, so
            // the check passes for about 30% of calls, and the profiler must also be enabled.
            String appSwitchs[] = config.split("#");
            Random r = new Random();
            boolean val = r.nextInt(100) < Integer.parseInt(appSwitchs[0]);
            serviceEnabled = val && NetworkProfiler.getInstance().isEnabled();

            // A field with fewer than three ';' parts, a non-number or a missing field throws, and
            // control jumps to the catch block.
            if (serviceEnabled) {
                String networkStatsString[] = appSwitchs[1].split(";");
                String firstDomainStatsString[] = appSwitchs[2].split(";");
                String secondDomainStatsString[] = appSwitchs[3].split(";");
                String problem1StatsString[] = appSwitchs[4].split(";");
                String problem2StatsString[] = appSwitchs[5].split(";");
                String problem3StatsString[] = appSwitchs[6].split(";");
                // Handed unchanged to the SmartNetTracker constructor.
                detectCircles = Integer.parseInt(appSwitchs[7]);

                networkType = Integer.parseInt(networkStatsString[0]);

                stageOneWeight0 = Float.parseFloat(firstDomainStatsString[0]);
                stageOneWeight1 = Float.parseFloat(firstDomainStatsString[1]);
                stageOneWeight2 = Float.parseFloat(firstDomainStatsString[2]);

                stageTwoWeight0 = Float.parseFloat(secondDomainStatsString[0]);
                stageTwoWeight1 = Float.parseFloat(secondDomainStatsString[1]);
                stageTwoWeight2 = Float.parseFloat(secondDomainStatsString[2]);

                probeType1Weight0 = Float.parseFloat(problem1StatsString[0]);
                probeType1Weight1 = Float.parseFloat(problem1StatsString[1]);
                probeType1Weight2 = Float.parseFloat(problem1StatsString[2]);

                probeType2Weight0 = Float.parseFloat(problem2StatsString[0]);
                probeType2Weight1 = Float.parseFloat(problem2StatsString[1]);
                probeType2Weight2 = Float.parseFloat(problem2StatsString[2]);

                probeType3Weight0 = Float.parseFloat(problem3StatsString[0]);
                probeType3Weight1 = Float.parseFloat(problem3StatsString[1]);
                probeType3Weight2 = Float.parseFloat(problem3StatsString[2]);
            }


        } catch (Exception e) {

            // Any exception, including a null config, turns the service off and restores every
            // weight to 0.5. This also overwrites values assigned before the failing field, so a
            // half-parsed config never survives.
            serviceEnabled = false;
            networkType = 0;
            stageOneWeight0 = 0.5f;
            stageOneWeight1 = 0.5f;
            stageOneWeight2 = 0.5f;

            stageTwoWeight0 = 0.5f;
            stageTwoWeight1 = 0.5f;
            stageTwoWeight2 = 0.5f;

            probeType1Weight0 = 0.5f;
            probeType1Weight1 = 0.5f;
            probeType1Weight2 = 0.5f;

            probeType2Weight0 = 0.5f;
            probeType2Weight1 = 0.5f;
            probeType2Weight2 = 0.5f;

            probeType3Weight0 = 0.5f;
            probeType3Weight1 = 0.5f;
            probeType3Weight2 = 0.5f;
            detectCircles = 60 * 1000;
        }

        log("serviceEnable=" + NetworkProfiler.getInstance().isEnabled() + ", OpenSmartLine=" + serviceEnabled);

        if (serviceEnabled) {
            // idx always equals type, so with probeTypes {1,2,3} activeProbeTypes becomes {1,2,3}
            // and probeValuesA becomes {probeType1Weight0, probeType2Weight0, probeType3Weight0}.
            // A type outside 1..3 would keep zero values.
            int idx = 0;
            for (int type = 0; type < probeTypes.length; ++type, idx++) {
                int thisType = probeTypes[type];
                activeProbeTypes[idx] = thisType;
                switch (thisType) {
                    case 1:
                        probeValuesA[idx] = probeType1Weight0;
                        probeValuesB[idx] = probeType1Weight1;
                        probeValuesC[idx] = probeType1Weight2;
                        break;

                    case 2:
                        probeValuesA[idx] = probeType2Weight0;
                        probeValuesB[idx] = probeType2Weight1;
                        probeValuesC[idx] = probeType2Weight2;
                        break;

                    case 3:
                        probeValuesA[idx] = probeType3Weight0;
                        probeValuesB[idx] = probeType3Weight1;
                        probeValuesC[idx] = probeType3Weight2;
                        break;
                }
            }

            // Listener registration comes before the tracker starts, and neither step happens when
            // the service is off.
            NetworkProfiler.getInstance().addListener(this);
            thread = new SmartNetTracker(this, detectCircles);
            thread.start();
        }
    }


    /**
     * 分派域名对应的候选列表
     */
    public void dispatchCandidates(final DomainProvider dispatcher) {
        if (!isEnabled()) {
            return;
        }
        if (dispatcher == null) {
            return;
        }

        // Under the map lock, builds one copied list per requested domain in provider order,
        // skipping domains with no cached candidates. For domains [a,b,c] with only a and c
        // cached, the list has two entries, so positions do not line up with the domain list.
        // setProtocols runs while the lock is still held.
        synchronized (candidatesByDomain) {
            if (candidatesByDomain.size() == 0) {
                return;
            }
            List<String> domains = dispatcher.getDomains();
            if (domains == null || domains.size() == 0) {
                return;
            }
            List<List<DomainProtocolInfo>> dstList =
                    new ArrayList<List<DomainProtocolInfo>>();

            for (String domain : domains) {
                List<DomainProtocolInfo> val = candidatesByDomain.get(domain);
                if (val == null || val.size() == 0) {
                    continue;
                }
                dstList.add(new ArrayList<DomainProtocolInfo>(val));
            }
            this.dispatcher = dispatcher;
            this.dispatcher.setProtocols(dstList);
        }
    }

    /**
     * 判断服务是否开启
     */
    public boolean isEnabled() {
        return serviceEnabled;
    }

    /**
     * 缓存域名和备用ip的候选列表，供后续查找使用
     */
    public void cacheCandidates(String domainPrefixKey,
                                List<DomainProtocolInfo> candidates) {

        if (!isEnabled()) {
            return;
        }
        if (domainPrefixKey == null || domainPrefixKey.length() == 0) {
            return;
        }

        if (candidates == null || candidates.isEmpty()) {
            return;
        }

        List<DomainProtocolInfo> domains = new ArrayList<DomainProtocolInfo>();
        List<DomainProtocolInfo> backupDomains =
                new ArrayList<DomainProtocolInfo>();

        // The secure flag decides the split: secure candidates become primaries and all others
        // become backups.
        for (DomainProtocolInfo candidate : candidates) {
            if (candidate.secure) {
                domains.add(candidate);
            } else {
                backupDomains.add(candidate);
            }
        }

        synchronized (candidatesByDomain) {
            // A key is filled only once. Each primary's profiler key is registered while the lock
            // is held, so the lock order is candidatesByDomain, then pendingDomains, then
            // domainStats.
            if (candidatesByDomain.get(domainPrefixKey) == null) {
                if (domains.size() != 0) {
                    candidatesByDomain.put(domainPrefixKey,
                            new ArrayList<DomainProtocolInfo>(domains));

                    int len = domains.size();
                    for (int u = 0; u < len; ++u) {
                        DomainProtocolInfo candidate = domains.get(u);
                        String key = getDomainKey(candidate);
                        registerDomain(key);

                    }
                }

            }
        }

        synchronized (backupCandidatesByDomain) {
            if (backupCandidatesByDomain.get(domainPrefixKey) == null) {
                if (backupDomains.size() != 0) {
                    backupCandidatesByDomain.put(domainPrefixKey,
                            new ArrayList<DomainProtocolInfo>(backupDomains));
                }
            }
        }

        // Called on every accepted call, even when the key was already cached, so any deduping is
        // left to the tracker.
        if (null != thread) {
            thread.addDomain(domainPrefixKey);
        }
    }

    private String getDomainKey(DomainProtocolInfo candidate) {
        return NetworkProfiler.getInstance().buildKey(candidate);
    }

    /**
     * 独立探测后，更新探测结果
     */
    public void onProbeResult(final DomainProtocolInfo candidate,
                              final DomainStatus result) {
        if (!isEnabled()) {
            return;
        }
        final String key = getDomainKey(candidate);

        if (key == null || key.isEmpty()) {
            return;
        }

        if (result == null) {
            return;
        }
        // A type-1 result records true together with its sslError flag and sends no first-packet
        // value. Any other type first pushes costMs as the probe-type-1 value and then records
        // false with no SSL error.
        int type = result.type;
        if (type == 1) {
            updateDomainState(key, true, result.sslError ? 1 : 0);
        } else {
            updateTypeOneValue(key, result.costMs);
            updateDomainState(key, false, 0);
        }

    }

    /**
     * 根据key获取适配的候选列表
     */
    public List<DomainProtocolInfo> getCandidates(String key,
                                                  List<HostEntry.UrlHostEntity> entities, boolean isPriorityBackUp) {
        if (!isEnabled()) {
            return null;
        }

        if (key == null || key.isEmpty()) {
            return null;
        }

        // A copy, so that filtering and sorting never reorder the cached list itself.
        List<DomainProtocolInfo> candidates = new ArrayList<DomainProtocolInfo>();

        synchronized (candidatesByDomain) {
            List<DomainProtocolInfo> list = candidatesByDomain.get(key);
            if (list != null && !list.isEmpty()) {
                candidates = new ArrayList<DomainProtocolInfo>(list);
            }
        }

        if (candidates.isEmpty()) {
            return null;
        }

        // 候选过滤策略：1 时排除类型 1、2；2 时排除类型 3、0
        List<Integer> useList = new ArrayList<>();
        // The filter compares each candidate's port, not a type. For example, networkType 1 drops
        // ports 1 and 2, networkType 2 drops ports 3 and 0, and any other value keeps every
        // candidate.
        if (networkType == 1) {
            useList.add(1);
            useList.add(2);
        } else if (networkType == 2) {
            useList.add(3);
            useList.add(0);
        }

        List<DomainProtocolInfo> realCandidates = new ArrayList<>();
        for (DomainProtocolInfo candidate : candidates) {
            if (!useList.contains(candidate.port)) {
                realCandidates.add(candidate);
            }
        }

        int len = realCandidates.size();

        //是否是原始结果为空
        boolean isOriginallyEmpty = !(entities != null && !entities.isEmpty());
        String firstIp = null;
        if (!isOriginallyEmpty) {
            HostEntry.UrlHostEntity url = entities.get(0);
            if (url != null && !TextUtils.isEmpty(url.host)) {
                firstIp = url.host;
            }
        }
        synchronized (candidateLock) {
            boolean firstIpContains = false;
            for (int u = 0; u < len; ++u) {
                DomainProtocolInfo candidate = realCandidates.get(u);
                String pdsKey = getDomainKey(candidate);

                CalWeightResult calResult =
                        NetworkProfiler.getInstance().getCalcResult(pdsKey);
                // The weight is replaced by the sum of the three type weights only when the
                // profiler has all three for this key; otherwise the previous weight stays. The
                // latency is then added. Example: 0.2 + 0.3 + 0.1 with latency 40 gives 40.6.
                if (calResult != null && calResult.typeWeights != null) {
                    Double probeType1Weight = calResult.typeWeights.get(1);
                    Double probeType2Weight = calResult.typeWeights.get(2);
                    Double probeType3Weight = calResult.typeWeights.get(3);
                    if (probeType1Weight != null &&
                            probeType2Weight != null && probeType3Weight != null) {
                        candidate.weight = probeType1Weight
                                + probeType2Weight + probeType3Weight;
                    }
                }

                candidate.weight += candidate.latency;
                if (firstIp != null && firstIp.equals(candidate.host)) {
                    firstIpContains = true;
                }
            }

            //原始结果为空或者包含了部分ip，则进行排序
            if (!(isOriginallyEmpty || firstIpContains)) {
                return null;
            }

            // Ascending order: the lowest weight comes first.
            Collections.sort(realCandidates,
                    new Comparator<DomainProtocolInfo>() {

                        @Override
                        public int compare(DomainProtocolInfo lhs,
                                           DomainProtocolInfo rhs) {
                            if (lhs.weight > rhs.weight) {
                                return 1;
                            } else if (lhs.weight == rhs.weight) {
                                return 0;
                            }
                            return -1;
                        }

                    });
        }

        // Appends the caller's hosts after the sorted candidates as non-secure entries with weight
        // 0. The first entity is skipped unless isPriorityBackUp is set, ports excluded by the
        // filter are skipped, and duplicates of candidate hosts are not removed.
        if (!realCandidates.isEmpty() && !isOriginallyEmpty) {
            int backUpLen = entities.size();
            int startIndex = isPriorityBackUp ? 0 : 1;
            for (int index = startIndex; index < backUpLen; index++) {
                HostEntry.UrlHostEntity entity = entities.get(index);
                if (entity == null || TextUtils.isEmpty(entity.host)) {
                    continue;
                }
                String host = entity.host;
                int port = entity.port;

                if (TextUtils.isEmpty(host) || useList.contains(port)) {
                    continue;
                }

                DomainProtocolInfo protocolInfo = new DomainProtocolInfo(host, port, 0.0D, false);
                realCandidates.add(protocolInfo);
            }
        }
        // May be an empty list rather than null when the filter removed every candidate and no
        // entities were given.
        return realCandidates;
    }

    /**
     * 注册一个域名统计信息
     */
    private void registerDomain(String domain) {
        if (domain == null || domain.length() == 0) {
            return;
        }
        // The check and add happen atomically. A repeat key returns before new stats are made, so
        // existing counts are not replaced.
        synchronized (pendingDomains) {
            if (pendingDomains.indexOf(domain) != -1) {
                return;
            }
            pendingDomains.add(domain);
        }

        RequestStats stats = new RequestStats(domain);
        synchronized (domainStats) {
            domainStats.put(domain, stats);
        }

        log("fenwick_cal_addDomainKey:" + domain);

        // Sends the key to the profiler, then a false flag for each active probe type, then the
        // six stage weights, then the per-type arrays built by applyConfig.
        NetworkProfiler.getInstance().addDomains(domain);

        for (int idx = 0; idx < activeProbeTypes.length; ++idx) {
            NetworkProfiler.getInstance().
                    setDomainFlag(domain, activeProbeTypes[idx], false);
        }

        NetworkProfiler.getInstance().
                putProfileFloats(domain, stageOneWeight0,
                        stageOneWeight1, stageOneWeight2, stageTwoWeight0,
                        stageTwoWeight1, stageTwoWeight2);

        NetworkProfiler.getInstance().
                putProfileArrays(domain,
                        activeProbeTypes, probeValuesA, probeValuesB, probeValuesC);

    }

    /**
     * 更新首包时间
     */
    private void updateTypeOneValue(String key, float costMs) {
        if (key == null || key.isEmpty()) {
            return;
        }
        // Stored in probe-type slot 1, the first-packet value.
        updateDomainData(key, 1, costMs);
    }

    /**
     * 更新统计信息
     */
    private void updateDomainState(String key, boolean costVal, int sslError) {
        if (key == null || key.isEmpty()) {
            return;
        }
        float valFailure;
        float valTimeout;
        // The rates are read under the same lock as record, so they reflect this result; the
        // profiler is updated after the lock is released. Keys without stats, meaning unregistered
        // keys, are ignored.
        synchronized (domainStats) {
            RequestStats stats = domainStats.get(key);
            if (stats == null) {
                return;
            }

            stats.record(costVal, sslError == 1);
            valFailure =
                    stats.getFailureRate();
            valTimeout =
                    stats.getTimeoutRate();
        }
        updateDomainData(key, 2, valFailure);
        updateDomainData(key, 3, valTimeout);
    }

    /**
     * 更新数据
     */
    private void updateDomainData(String domain, int type, float newValue) {
        // Only registered keys reach the profiler; this is checked under the same lock
        // registerDomain uses.
        synchronized (pendingDomains) {
            if (pendingDomains.indexOf(domain) == -1) {
                return;
            }
        }
        log("fenwick_cal_check_updateDomainData domainKey= "
                + domain + ", typeOfData=" + type + ",data=" + newValue);

        NetworkProfiler.getInstance().setDomainOption(domain, type, newValue, false);
    }

    /**
     * Resets each key's counters, so failure and timeout rates start over. Cached candidates and
     * registrations are kept.
     */
    public void onNetworkChange() {
        if (!isEnabled()) {
            return;
        }
        log("fenwick_cal_onNetworkChange() 清空缓存数据");
        synchronized (domainStats) {
            for (String key : domainStats.keySet()) {
                domainStats.get(key).reset();
            }
        }
    }


    @Override
    public String getInfo(String domainKey) {
        // Passing null entities means getCandidates always sorts and never returns null for lack
        // of a first host. It also re-runs the weight update, adding latency to the candidates
        // again.
        List<DomainProtocolInfo> candidats = getCandidates(domainKey, null, false);
        if (candidats == null) {
            return "";
        }

        // Each candidate becomes "host,port,weight", with the weight truncated to a long, followed
        // by the profiler result and the success, failure and timeout counts when present. Entries
        // are joined by '#', for example "h1,443,40#h2,80,55".
        int len = candidats.size();
        StringBuilder sb = new StringBuilder();
        for (int candidateIndex = 0; candidateIndex < len; ++candidateIndex) {
            DomainProtocolInfo candidate = candidats.get(candidateIndex);

            if (candidate != null) {
                sb.append(candidate.host);
                sb.append(",");
                sb.append(candidate.port);
                sb.append(",");
                sb.append((long) candidate.weight);

                String statesString =
                        NetworkProfiler.getInstance().getDomainResult(candidate);
                if (statesString != null && !statesString.isEmpty()) {
                    sb.append(",");
                    sb.append(statesString);
                }

                RequestStats stats;
                synchronized (domainStats) {
                    stats = domainStats.get(candidate.host);
                }
                if (stats != null) {
                    sb.append(",");
                    sb.append(stats.successCount);
                    sb.append(",");
                    sb.append(stats.failureCount);
                    sb.append(",");
                    sb.append(stats.timeoutCount);
                }
                sb.append("#");
            }
        }
        // Drops the trailing '#'; an empty list yields "".
        return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
    }


    /**
     * Profiler result callbacks are accepted but ignored here.
     */
    @Override
    public void onDomainResult(String domainKey, CalWeightResult firstCal, CalWeightResult secondCal) {

    }

    /**
     * The body is empty, so messages are built and then discarded.
     */
    public static void log(String msg) {

    }

    /**
     * The profiler's network-change callback goes through the same enabled check and stats reset.
     */
    @Override
    public void onNetworkChanged() {
        onNetworkChange();
    }
}

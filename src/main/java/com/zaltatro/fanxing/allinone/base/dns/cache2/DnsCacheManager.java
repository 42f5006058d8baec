/*
 * Keeps a registry of domains and drives a round-robin cycle of DNS queries and pings over them
 * through an Android Handler. The domains live in a map plus an insertion-ordered key list.
 * queryNextDomain posts message 10 with the current domain, and the success or fail callback moves
 * queryIndex on. pingNextIp pings every IP of the next domain, records the round-trip times on its
 * DomainKeyInfo, then posts message 14 with the domain key. scheduleRefresh posts message 15 after
 * the interval. A Handler must be set first, or the posting methods do nothing. Each domain's
 * state is saved as JSON to rootPath/domainKey/profile.cfg and read back from that same layout.
 */
package com.zaltatro.fanxing.allinone.base.dns.cache2;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.allinone.base.common.utils.AppContext;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.allinone.base.common.utils.PingUtils;
import com.zaltatro.fanxing.allinone.base.netprofile.NetworkProfiler;
import com.zaltatro.fanxing.allinone.base.dns.weight.DomainKeyInfo;
import com.zaltatro.fanxing.allinone.base.dns.weight.RttSample;
import com.zaltatro.fanxing.allinone.base.dns.weight.WeightCalculator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 封装 DNS解析、ping、 权重算法的对外接口
 */
public class DnsCacheManager {

    /**
     * Cursor into domainKeys for DNS queries; it is advanced only by the query callbacks and
     * wrapped on the next query, so it can equal the list size between rounds.
     */
    private int queryIndex = 0;
    /**
     * Cursor into domainKeys for pings, advanced as soon as a domain is picked.
     */
    private int pingIndex = 0;
    private int pingCount = 3;
    private int pingTimeout = 2;
    private int intervalMillis = 5000;
    /**
     * Smallest hitCount reported by a successful query since the last reset; Integer.MAX_VALUE
     * means none yet.
     */
    private int bestWeight = Integer.MAX_VALUE;
    /**
     * getBestWeightResult gives up on a domain once its retryCount exceeds this; with 5, a domain
     * stops getting results from 6 retries on.
     */
    private int weightThreshold = 5;
    private HashMap<String, DomainKeyInfo> domainMap = new HashMap<>();
    private List<String> domainKeys = new ArrayList<>();
    private Handler handler;

    public void configure(int pingCount, int timeout, int intervalMillis, long windowMillis, int weightThreshold) {
        this.pingCount = pingCount;
        this.pingTimeout = timeout;
        this.intervalMillis = intervalMillis;
        // windowMillis is static, so this setting applies to every WeightCalculator user, not just
        // this manager.
        WeightCalculator.windowMillis = windowMillis;
        this.weightThreshold = weightThreshold;
    }

    public void scheduleRefresh() {
        if (handler == null) {
            return;
        }
        // Clearing the pending message first keeps at most one refresh queued, and each call
        // pushes the deadline a full interval forward.
        handler.removeMessages(15);
        handler.sendEmptyMessageDelayed(15, intervalMillis);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean addDomain(String domain) {
        NetworkProfiler.log("+++++begin append() domainKey=" + domain);
        DomainKeyInfo domainInfo = domainMap.get(domain);
        // Only an unknown key is registered and appended to the round-robin list; a repeated
        // domain keeps its existing state, and the method returns false.
        if (domainInfo == null) {
            domainInfo = new DomainKeyInfo(domain);
            domainMap.put(domain, domainInfo);
            domainKeys.add(domain);
            return true;
        }
        return false;
    }

    public void setIpsEnabled(String domain, int[] ipList, boolean enabled) {
        DomainKeyInfo domainKeyInfo = domainMap.get(domain);
        if (domainKeyInfo == null) {
            return;
        }
        for (int i = 0; i < ipList.length; i++) {
            domainKeyInfo.addCustomData(ipList[i], enabled);
        }
    }

    public void setIpEnabled(String domain, int ip, boolean enabled) {
        DomainKeyInfo domainKeyInfo = domainMap.get(domain);
        if (domainKeyInfo == null) {
            return;
        }
        domainKeyInfo.addCustomData(ip, enabled);
    }

    public void updateIpWeight(String domain, int ip, float weight, boolean enabled) {
        DomainKeyInfo domainKeyInfo = domainMap.get(domain);
        if (domainKeyInfo == null) {
            return;
        }
        domainKeyInfo.updateCustomData(ip, weight, enabled);
    }

    public CalWeightResult getBestWeightResult(String domain, SparseArray<RttSample> addr2rttSamples) {
        DomainKeyInfo domainKeyInfo = domainMap.get(domain);
        // A domain that is unknown or has retried too often yields null, and the caller gets no
        // result.
        if (domainKeyInfo == null || domainKeyInfo.retryCount > weightThreshold) {
            return null;
        }
        CalWeightResult result = new CalWeightResult();
        result.domainKey = domain;
        // ipWeight is pinned to Double.MAX_VALUE, and typeWeights is left null, so toString shows
        // an empty weight list for this kind of result.
        result.ipWeight = Double.MAX_VALUE;
        result.ipInfos = domainKeyInfo.sortedIps(addr2rttSamples);
        return result;
    }

    public CalWeightResult getWeightResult(String domain, SparseArray<RttSample> addr2rttSamples) {
        DomainKeyInfo domainKeyInfo = domainMap.get(domain);
        if (domainKeyInfo == null) {
            return null;
        }
        CalWeightResult result = new CalWeightResult();
        result.domainKey = domain;
        // This result carries only the per-type scores; ipInfos stays null, so its toString shows
        // an empty ip.
        result.typeWeights = domainKeyInfo.calcCustomScores(addr2rttSamples);
        return result;
    }

    public String describeWeight(String domain, SparseArray<RttSample> addr2rttSamples) {
        DomainKeyInfo domainKeyInfo = domainMap.get(domain);
        if (domainKeyInfo == null) {
            return null;
        }
        return domainKeyInfo.buildCustomKey(addr2rttSamples);
    }

    /**
     * 判断 dns解析、ping、 权重算法是否完成
     */
    public boolean isQueryComplete() {
        // With no domains there is nothing to query, so the cycle counts as done.
        if (domainKeys.size() == 0) {
            return true;
        }

        // With 3 domains, three callbacks bring queryIndex to 3, so the round is complete; the
        // next queryNextDomain wraps it back to 0.
        return queryIndex >= domainKeys.size();
    }

    /**
     * 获取当前网络状况下，所有域名中 ping 的最小时延
     */
    public int getBestDelay() {
        // 将秒转成毫秒
        return (int) Math.min((long) bestWeight * 1000, Integer.MAX_VALUE);
    }

    /**
     * 重置 ping 的最小时延为最大值
     */
    public void resetBestWeight() {
        bestWeight = Integer.MAX_VALUE;
    }

    /**
     * 触发下一个域名的 HttpDNS 查询
     */
    public void queryNextDomain() {
        if (handler == null) {
            return;
        }
        if (domainKeys.size() == 0) {
            return;
        }
        // The index is wrapped here, not in the callbacks, so isQueryComplete can still see it
        // reach the list size.
        queryIndex %= domainKeys.size();

        DnsQueryMessage dnsQueryMessage = new DnsQueryMessage();
        String domainKey = domainKeys.get(queryIndex);
        DomainKeyInfo domainInfo = domainMap.get(domainKey);
        NetworkProfiler.log("++++++++queryNextHttpDNS(INNER_REQ_IP_RESOLVE) domainSize=" + domainKeys.size() + " queryInd="+queryIndex +
                ", domainKey="+domainKey);
        dnsQueryMessage.domain = domainInfo;
        Message msg = handler.obtainMessage(10, dnsQueryMessage);
        // The query itself runs wherever message 10 is handled; this method only posts it and
        // leaves queryIndex unchanged until a callback fires.
        handler.sendMessage(msg);

    }

    /**
     * DNS 查询成功回调
     */
    public void onDnsQuerySuccess(DomainKeyInfo domainInfo) {
        NetworkProfiler.log("++++++++onDnsQuerySuccess() domainKey="+domainInfo.getDomainKey());
        // Failure and success both advance the cursor, so one failing domain cannot stall the
        // round.
        queryIndex++;
        if (domainInfo.hitCount < bestWeight) {
            bestWeight = domainInfo.hitCount;
        }
    }

    /**
     * DNS 查询失败回调
     */
    public void onDnsQueryFail(DomainKeyInfo domainInfo) {
        NetworkProfiler.log("++++++++onDnsQueryFail() domainKey="+domainInfo.getDomainKey());
        queryIndex++;
    }

    /**
     * 触发 ping 操作，ping 下一个域名的所有 ip
     */
    public void pingNextIp() {
        if (handler == null) {
            return;
        }

        if (domainKeys.size() == 0) {
            scheduleRefresh();
            return;
        }
        // Unlike queryIndex, this cursor is advanced right away, so each call moves to the next
        // domain whether or not its pings succeed.
        pingIndex %= domainKeys.size();
        String domainKey = domainKeys.get(pingIndex++);
        DomainKeyInfo domainInfo = domainMap.get(domainKey);
        if (domainInfo != null) {
            String[] ips = domainInfo.getIps();
            int ipSize = ips.length;
            NetworkProfiler.log("=======begin pingIpOfDNS() domainKey="+domainKey+",ip size="+ipSize);
            for (int i = 0; i < ipSize; i++) {
                // Connectivity is checked before every IP, so a network drop mid-loop skips the
                // remaining IPs and leaves their earlier RTT data as it was.
                if (NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
                    PingUtils.PingResult pingResult = PingUtils.ping(ips[i], this.pingCount, this.pingTimeout);
                    if (pingResult != null) {
                        NetworkProfiler.log("ip=" + ips[i] + " avg=" + pingResult.avgRtt + " mdev=" + pingResult.mdevRtt);
                        domainInfo.updateIpRtt(ips[i], pingResult.avgRtt, pingResult.mdevRtt);
                    } else {
                        NetworkProfiler.log("ip=" + ips[i] + " ping错误或超时");
                        // A failed or timed-out ping is stored as Float.MAX_VALUE for both average
                        // and deviation, which ranks that IP as slowest.
                        domainInfo.updateIpRtt(ips[i], Float.MAX_VALUE, Float.MAX_VALUE);
                    }
                } else {
                    NetworkProfiler.log("无网络不ping, ip=" + ips[i]);
                }
            }
            NetworkProfiler.log(">>>>>>>end pingIpOfDNS()");

        }
        // Message 14 carries the domain key just pinged, so its handler knows which domain was
        // measured.
        Message msg = handler.obtainMessage(14, domainInfo.getDomainKey());
        handler.sendMessage(msg);
    }

    // ==================  读写磁盘文件 ============================

    /**
     * 从本地目录读取各域名的配置
     */
    public static void readFromPersistence(DnsCacheManager manager, String parentPath) {
        try {
            NetworkProfiler.log("=======begin readFromPersistence: "+parentPath);
            File dir = new File(parentPath);
            if (!dir.exists() || !dir.isDirectory()) {
                return;
            }
            File[] filesList = dir.listFiles();
            int len = filesList.length;
            // Each subdirectory is read as one domain whose state is in its profile.cfg, the
            // layout writeDomainFile produces.
            for (int i = 0; i < len; i++) {
                if (filesList[i].isDirectory()) {
                    String folder = filesList[i].getName();
                    String config = String.format("%s%s%s%s%s", parentPath, File.separator, folder, File.separator,
                            "profile.cfg");
                    String jsonConfig = FileUtils2.readText(config);
                    DomainKeyInfo domain = (DomainKeyInfo) JsonUtils.fromJson(jsonConfig, DomainKeyInfo.class);

                    if (domain != null) {
                        // Loaded state is reset before registration, so counters saved in the file
                        // do not carry over into the new session.
                        domain.reset();
                        String domainKey = domain.getDomainKey();
                        if (domainKey != null) {
                            // A key already registered has its map entry replaced and is appended
                            // to domainKeys again.
                            manager.domainMap.put(domainKey, domain);
                            manager.domainKeys.add(domainKey);
                        }
                    }
                }
            }
            NetworkProfiler.log(">>>>>>>end readFromPersistence");
        } catch (Exception e) {
            NetworkProfiler.log(">>>>>>>end readFromPersistence() 读本地文件时出现异常:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 写入本地文件
     */
    public static void writeToPersistence(DnsCacheManager manager, String domainKey, String parentPath) {
        if (manager == null) {
            return;
        }
        DomainKeyInfo domainKeyInfo = manager.domainMap.get(domainKey);
        writeDomainFile(domainKeyInfo, parentPath);
    }


    private static void writeDomainFile(DomainKeyInfo domain, String rootPath) {
        if (domain == null) {
            return;
        }
        try {
            NetworkProfiler.log("=======begin writeToPersistence: " + domain.getDomainKey() + " parentPath="+rootPath);
            File parentDir = new File(rootPath);
            // A plain file sitting at the root path is removed so that the directory can be
            // created in its place.
            if (!parentDir.isDirectory()) {
                FileUtils2.deleteFile(parentDir);
            }
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            String domainPath = String.format("%s%s%s", rootPath, File.separator, domain.getDomainKey());
            String filePath = String.format("%s%s%s", domainPath, File.separator, "profile.cfg");
            File domainFile = new File(domainPath);
            // Deleting the domain folder before recreating it removes anything left from earlier
            // writes, leaving only the fresh profile.cfg.
            FileUtils2.deleteFile(domainFile);
            domainFile.mkdirs();
            String data = JsonUtils.toJson(domain);
            FileUtils2.writeFile(filePath, data);
            NetworkProfiler.log(">>>>>>end writeToPersistence filePath="+filePath);
        } catch (Exception e) {
            NetworkProfiler.log(">>>>>>>end pingIpOfDNS() 写入本地文件时出现异常:" + e.getMessage());
            e.printStackTrace();
        }
    }

}

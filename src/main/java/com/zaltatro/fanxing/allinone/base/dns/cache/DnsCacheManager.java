/*
 * Keeps an in-memory table of domains and their DomainInfo entries, plus an ordered list of domain
 * names that drives round-robin DNS queries and pings. Work is posted to a Handler.
 * queryNextHttpDns posts the current domain in message 10, and onDnsQuerySuccess or onDnsQueryFail
 * then move the query cursor forward. pingNextDomain measures each IP of one domain and posts
 * message 14. scheduleQuery removes any pending message 15 and posts a new one.
 * readFromPersistence can preload entries from per-domain directories on disk.
 */
package com.zaltatro.fanxing.allinone.base.dns.cache;

import static com.zaltatro.fanxing.allinone.base.request.dns.DomainIpManager.logDebug;

import android.os.Handler;
import android.os.Message;

import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.fanxing.allinone.base.common.utils.AppContext;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.fanxing.allinone.base.common.utils.PingUtils;
import com.zaltatro.fanxing.allinone.base.dns.domain.DomainInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 域名DNS解析缓存类
 * 管理域名dns解析缓存
 */
public class DnsCacheManager {

    /**
     * Each subdirectory of persistencePath is read as a profile.cfg JSON file into a DomainInfo,
     * and the entry is registered under the domain stored inside the JSON, not under the directory
     * name. A missing root or a non-directory root returns silently. Any exception, such as
     * listFiles returning null, stops the loop and is only logged. A domain that is already
     * present has its map entry replaced and is appended to the list again.
     */
    public static void readFromPersistence(DnsCacheManager cache, String persistencePath) {
        try {
            logDebug("=======begin readFromPersistence: " + persistencePath);
            File dnsRootFile = new File(persistencePath);
            if (!dnsRootFile.exists() || !dnsRootFile.isDirectory()) return;

            File[] dataFileList = dnsRootFile.listFiles();
            for (int i = 0, mx = dataFileList.length; i < mx; i++) {
                if (!dataFileList[i].isDirectory()) continue;
                String domainName = dataFileList[i].getName();    // 目录名即域名
                // With persistencePath "/data/dns", subdirectory "a.com" and "/" as the separator,
                // this builds "/data/dns/a.com/profile.cfg".
                String dataFile = String.format("%s%s%s%s%s",
                        persistencePath, File.separator, domainName, File.separator, "profile.cfg");

                String content = FileUtils2.readText(dataFile);
                DomainInfo entry = (DomainInfo) JsonUtils.fromJson(content, DomainInfo.class);
                // A file that fails to parse, or an entry with no domain, is skipped, so one bad
                // file does not stop the others from loading.
                if (entry == null) continue;
                entry.resetStats();
                String curDomain = entry.getDomain();
                if (curDomain == null) {
                    continue;
                }
                cache.domainEntries.put(curDomain, entry);
                cache.domains.add(curDomain);
            }
            logDebug(">>>>>>>end readFromPersistence");
        } catch (Exception ex) {
            logDebug(">>>>>>>end readFromPersistence() 读本地文件时出现异常:" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    // 域名/DomainInfo映射
    private HashMap<String, DomainInfo> domainEntries = new HashMap<>();

    // 域名列表
    private List<String> domains = new ArrayList<>();

    // Handler
    private Handler handler;

    // ping域名计数
    private int pingIndex;

    // 最小缓存周期
    private int minTtl;

    // ping次数
    private int pingCount;

    // query下标
    private int queryIndex;

    // 重试间隔(毫秒)
    private int retryIntervalMs;

    // ping超时
    private int pingTimeout;

    /**
     * 重新启动
     */
    public void scheduleQuery() {
        scheduleQueryDelayed(retryIntervalMs);
    }

    /**
     * Removing any pending message 15 first keeps at most one queued. A delay of zero or less
     * sends at once; a positive delay sends after retryIntervalMs.
     */
    private void scheduleQueryDelayed(long delayMillis) {
        if (handler == null) return;
        handler.removeMessages(15);
        if (delayMillis <= 0) {
            handler.sendEmptyMessage(15);
        } else {
            handler.sendEmptyMessageDelayed(15, retryIntervalMs);
        }
    }

    /**
     * 添加域名到DNS缓存管理列表
     * 相同的域名不会重复添加
     */
    public boolean appendDomain(String domain, boolean isFakeDomain) {
        logDebug("+++++begin append() domain=" + domain + ", isFakeDomain=" + isFakeDomain);
        // An existing domain returns false and keeps its current entry, including its fake flag.
        DomainInfo domainInfo = domainEntries.get(domain);
        if (domainInfo != null) {
            return false;
        }
        // 加入临时数据
        domainInfo = new DomainInfo(domain, isFakeDomain);
        domainEntries.put(domain, domainInfo);
        this.domains.add(domain);
        return true;
    }

    /**
     * 无检测 是否存在domain
     */
    public DomainInfo getDomainEntry(String domain) {
        DomainInfo domainInfo = domainEntries.get(domain);
        return domainInfo;
    }

    /**
     * Each type is applied in array order. An unknown domain is ignored; when the domain exists,
     * types must not be null.
     */
    public void addCustomTypes(String domain, int[] types, boolean minus) {
        DomainInfo domainInfo = domainEntries.get(domain);
        if (domainInfo != null) {
            for (int i = 0; i < types.length; i++) {
                domainInfo.addCustomData(types[i], minus);
            }
        }
    }

    public void addCustomType(String domain, int type, boolean minus) {
        DomainInfo domainInfo = domainEntries.get(domain);
        if (domainInfo != null) {
            domainInfo.addCustomData(type, minus);
        }
    }

    /**
     * After the data is updated, fake domains post message 14 with arg1=1 and the domain as obj.
     * pingNextDomain never posts message 14 for fake domains, so this is where they get it.
     */
    public void addCustomData(String domain, int type, float data, boolean isMinus) {
        logDebug("++++++++ addCustomDataForDomain() domain=" + domain
                + ", type=" + type + ",data=" + data + ", isMinus=" + isMinus);

        DomainInfo domainInfo = domainEntries.get(domain);
        if (domainInfo != null) {
            domainInfo.updateCustomData(type, data, isMinus);
            if (domainInfo.isFakeDomain()) {   // 假域名 通知 计算权重
                Message message = handler.obtainMessage(14, 1, 0, domain);
                handler.sendMessage(message);
            }
        }
    }

    /**
     * 判定所有域名是否已经解析完
     */
    public boolean isQueryExhausted() {
        // An empty list counts as exhausted, because queryNextHttpDns sends nothing when there are
        // no domains.
        if (domains.size() == 0){
            return true;
        }
        // Example: with 3 domains, after three success or fail callbacks queryIndex is 3 and this
        // returns true.
        return queryIndex < domains.size() ? false : true;
    }

    /**
     * 获取最小TTL的时间(目标周期)(毫秒)
     */
    public int getMinTtlMillis() {
        // The multiplication is done in long so it cannot overflow. After resetMinTtl, 2147483647
        // × 1000 is clamped to Integer.MAX_VALUE; a minTtl of 300 gives 300000.
        return (int) Math.min((long) minTtl * 1000, Integer.MAX_VALUE);
    }

    /**
     * 重置最小TTL
     */
    public void resetMinTtl() {
        minTtl = Integer.MAX_VALUE;
    }

    /**
     * 查询下一个域名信息
     */
    public void queryNextHttpDns() {
        if (handler == null) return;
        if (domains.size() == 0) return;
        // Wraps the cursor: with 3 domains and queryIndex 3, this restarts at 0.
        queryIndex %= domains.size();
        DnsQueryRequest request = new DnsQueryRequest();
        String domain = domains.get(queryIndex);
        DomainInfo entry = domainEntries.get(domain);
        logDebug("++++++++queryNextHttpDNS(INNER_REQ_IP_RESOLVE) domainSize=" + domains.size()
                + " queryInd=" + queryIndex + ", domain=" + domain);
        request.entry = entry;
        // queryIndex is not advanced here; only the success and fail callbacks move it, so two
        // calls with no callback in between queue the same domain twice.
        Message message = handler.obtainMessage(10, request);
        handler.sendMessage(message);
    }

    /**
     * 解析成功
     */
    public void onDnsQuerySuccess(DomainInfo entry) {
        logDebug("++++++++onDnsQuerySuccess() domain=" + entry.getDomain());
        queryIndex++;
        // Keeps the smallest version: versions 450 and then 225 leave minTtl at 225.
        if (entry.version < minTtl) {
            minTtl = entry.version;
        }
    }

    /***
     * 解析异常
     */
    public void onDnsQueryFail(DomainInfo entry) {
        logDebug("++++++++onDnsQueryFail() domain=" + entry.getDomain());
        queryIndex++;
        // Posts the same arg1=1 message 14 as addCustomData does for fake domains.
        if (entry.isFakeDomain()) { // 假域名 通知 计算权重
            Message message = handler.obtainMessage(14, 1, 0, entry.getDomain());
            handler.sendMessage(message);
        }
    }

    /**
     * ping域名ip
     */
    public void pingNextDomain() {
        if (handler == null) return;
        if (domains.size() == 0) {
            scheduleQuery();
            return;
        }
        // The index is wrapped before the read and then post-incremented. With 2 domains and
        // pingIndex 2, domain 0 is pinged and pingIndex is left at 1.
        pingIndex %= domains.size();
        String domain = domains.get(pingIndex++);
        DomainInfo entry = domainEntries.get(domain);
        if (entry != null && entry.isFakeDomain()) { // 假域名
            // Fake domains are not pinged; message 15 is posted at once (negative delay), and no
            // message 14 is sent.
            scheduleQueryDelayed(-1);
            return;
        }

        if (entry != null) {
            String[] ips = entry.getIps();
            int sz = ips.length;
            logDebug("=======begin pingIpOfDNS() domain=" + domain + ",ip size=" + sz);
            for (int j = 0; j < sz; j++) {
                // Network availability is checked before each IP, so if the connection drops
                // mid-loop the remaining IPs are left without an update.
                if (NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
                    PingUtils.PingResult result = PingUtils.ping(ips[j], pingCount, pingTimeout);
                    if (result != null) {
                        logDebug("ip=" + ips[j] + " avg=" + result.avgRtt + " mdev=" + result.mdevRtt + " lost=" + result.lossPercent);
                        entry.updateIp(ips[j], result.avgRtt, result.mdevRtt, result.lossPercent);
                    } else {
                        logDebug("ip=" + ips[j] + " ping错误或超时");
                        // A null ping result records maximal RTT and loss values in place of
                        // measurements.
                        entry.updateIp(ips[j], Float.MAX_VALUE, Float.MAX_VALUE, Integer.MAX_VALUE);
                    }
                } else {
                    logDebug("无网络不ping" + ", ip=" + ips[j]);
                }
            }
            logDebug(">>>>>>>end pingIpOfDNS()");
        }
        // arg1=0 marks a post made after pinging, unlike the arg1=1 posts made for fake domains.
        Message message = handler.obtainMessage(14, 0, 0, entry.getDomain());
        handler.sendMessage(message);
    }

}

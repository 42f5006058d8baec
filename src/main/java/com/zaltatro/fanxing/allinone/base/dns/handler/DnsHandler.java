/*
 * An Android Handler that runs all DNS bookkeeping on one looper thread: the public methods only
 * pack their arguments into Messages, and handleMessage dispatches on msg.what to the cache
 * manager, the HTTP resolver and the result callback. Querying runs as a loop driven by what 13,
 * which asks the cache manager for the next HTTP DNS query. A result message (11 on success, 12 on
 * failure) updates the domain and posts 13 again, either at once or, when the manager reports that
 * querying is exhausted, after a TTL-based delay. All rescheduling is gated by the running flag.
 */
package com.zaltatro.fanxing.allinone.base.dns.handler;

import android.os.Handler;
import android.os.Message;

import com.zaltatro.fanxing.allinone.base.request.dns.DomainIpManager;
import com.zaltatro.fanxing.allinone.base.dns.cache.DnsCacheManager;
import com.zaltatro.fanxing.allinone.base.dns.cache.DnsDomainConfig;
import com.zaltatro.fanxing.allinone.base.dns.cache.DnsDomainHolder;
import com.zaltatro.fanxing.allinone.base.dns.cache.DnsQueryRequest;
import com.zaltatro.fanxing.allinone.base.dns.domain.DomainInfo;
import com.zaltatro.fanxing.allinone.base.dns.http.DnsResultMessage;
import com.zaltatro.fanxing.allinone.base.dns.http.HttpDnsResolver;

import java.util.Arrays;

/*
 * Dns更新内容处理Handler
 * */
public class DnsHandler extends Handler {
    private ResultCallback callback;
    private DnsCacheManager domainManager;
    private HttpDnsResolver resolver;
    private boolean running;
    /**
     * The upper bound on the idle delay between query rounds; scheduleNextQuery clamps it by the
     * manager's minimum TTL and a 60-second floor.
     */
    private int intervalMs;

    /**
     * Called from handleMessage, so it runs on this handler's looper thread and not on the thread
     * that queued the message.
     */
    public interface ResultCallback {
        void onDomainQueried(String domain, boolean success);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 11:
                // msg.obj must be a DnsResultMessage here; any other object makes the cast throw.
                handleQueryResult((DnsResultMessage) msg.obj, true);
                break;
            case 12:
                handleQueryResult((DnsResultMessage) msg.obj, false);
                break;
            case 10:
                removeDomain((DnsQueryRequest) msg.obj);
                break;
            case 13://查询下一个域名
                flushDomainManager();
                break;
            case 101:
                applyDnsResult((DnsDomainHolder) msg.obj);
                // After persisted data for the domain has been loaded into memory, the query loop
                // restarts immediately.
                scheduleNextQuery(true);
                break;
            case 15:
                domainManager.pingNextDomain();
                break;
            case 14:
                callback.onDomainQueried((String) msg.obj, msg.arg1 == 1);
                // The callback runs before the manager schedules its next query, so the listener
                // sees this result first.
                domainManager.scheduleQuery();
                break;
            case 103://添加自定义类型
                DnsDomainConfig config = (DnsDomainConfig) msg.obj;
                domainManager.addCustomType(config.host, config.ttl, config.fakeDomain);
                break;
            case 104://添加自定义类型
                DnsDomainConfig config1 = (DnsDomainConfig) msg.obj;
                domainManager.addCustomTypes(config1.host, config1.dataTypes, config1.fakeDomain);
                break;
            case 105://更新自定义数据
                DnsDomainConfig config2 = (DnsDomainConfig) msg.obj;
                domainManager.addCustomData(config2.host, config2.ttl, config2.weight, config2.dataMinus);
                break;
            case 100:
                String[] doamins = (String[]) msg.obj;
                boolean fakeDomain = msg.arg1 == 1;
                boolean append = false;
                for (final String domain : doamins) {
                    append = domainManager.appendDomain(domain, fakeDomain);
                    // arg2 set to 1 forces a callback for every domain; otherwise only domains
                    // that appendDomain does not accept get one.
                    if (msg.arg2 == 1 || !append) {
                        callback.onDomainQueried(domain, fakeDomain);
                    }
                }
                DomainIpManager.logDebug("外部请求添加域名 =>" + Arrays.toString(doamins));
                // With an empty array the loop body never runs, append stays false and nothing is
                // scheduled.
                if (append) {
                    scheduleNextQuery(true);
                }
                break;
            case 106:
                //通知已存在的域名
                String[] queriedDomains = (String[]) msg.obj;
                for (String domain : queriedDomains) {
                    DomainInfo domainInfo = domainManager.getDomainEntry(domain);
                    // Domains the cache manager does not know are skipped without any callback.
                    if (domainInfo != null) {
                        callback.onDomainQueried(domain, domainInfo.isFakeDomain());
                    }
                }
                break;
        }
    }

    private void flushDomainManager() {
        domainManager.queryNextHttpDns();
    }

    private void removeDomain(DnsQueryRequest queryRequest) {
        //请求域名
        resolver.requestDns(queryRequest.entry);
    }

    private void handleQueryResult(DnsResultMessage dnsResponse, boolean resolved) {
        // The IP list is replaced only on success with both entry and ips present; an empty ips
        // array still clears the entry's addresses through setIps.
        if (resolved && dnsResponse.entry != null && dnsResponse.ips != null) {
            //更新域名对应的ip列表
            dnsResponse.entry.setIps(dnsResponse.ips);
        }
        if (resolved) {
            domainManager.onDnsQuerySuccess(dnsResponse.entry);
        } else {
            domainManager.onDnsQueryFail(dnsResponse.entry);
        }
        //是否可以进行下一次查询
        if (domainManager.isQueryExhausted()) {
            DomainIpManager.logDebug("所有域名已查询完毕，设置定时下次再执行");
            scheduleNextQuery(false);
        } else {//立刻开始查询下一个域名
            DomainIpManager.logDebug("还有待查询域名，继续立刻查询下一个域名");
            scheduleNextQuery(true);
        }
    }

    /*DomainManager是本地持有的一个实例*/
    private void applyDnsResult(DnsDomainHolder result) {
        //域名对应的数据更新到内存中
        DnsCacheManager.readFromPersistence(domainManager, result.domainName);
    }

    private void scheduleNextQuery(boolean immediately) {
        // While not running, neither an immediate nor a delayed 13 is posted, so the query loop
        // stops after the current step.
        if (!running) {
            return;
        }
        //等价于删除上一个记录
        removeMessages(13);
        if (immediately) {
            //立刻开始新的
            this.sendEmptyMessage(13);
        } else {
            // Example: intervalMs 300000 with a minimum TTL of 30000 gives 30000, which is raised
            // to the 60000 floor; with a minimum TTL of 120000 the delay is 120000.
            int reqInterval = Math.min(intervalMs, domainManager.getMinTtlMillis());
            //对于最小的ttl时间要求为60秒
            reqInterval = Math.max(60000, reqInterval);

            // Called only on the delayed branch, after the minimum TTL has been read for this
            // delay.
            domainManager.resetMinTtl();
            DomainIpManager.logDebug("doTriggerNextRequest reqInterval=" + reqInterval);
            sendEmptyMessageDelayed(13, reqInterval);
        }
    }

    public void queryDomains(boolean fakeDomain, String... domain) {
        //发送到Handler处理
        Message msg = obtainMessage(100, 0, 0, domain);
        msg.arg1 = fakeDomain ? 1 : 0;
        sendMessage(msg);
    }

    /**
     * Only builds and posts the message on the caller's thread; the cache manager is changed later
     * on the handler thread under what 103, with socketAddress passed as the host.
     */
    public void updateDomainIp(String socketAddress, int ttl, boolean fakeDomain) {
        DnsDomainConfig config = new DnsDomainConfig();
        config.host = socketAddress;
        config.ttl = ttl;
        config.fakeDomain = fakeDomain;
        sendMessage(obtainMessage(103, config));
    }

    /**
     * The host, ttl, weight and dataMinus are handed in that order to the manager's addCustomData
     * when what 105 is handled on the handler thread.
     */
    public void updateDomainData(String socketAddress, int ttl, float weight, boolean dataMinus) {
        //发送到Handler处理
        DnsDomainConfig config = new DnsDomainConfig();
        config.host = socketAddress;
        config.ttl = ttl;
        config.weight = weight;
        config.dataMinus = dataMinus;
        sendMessage(obtainMessage(105, config));
    }
}

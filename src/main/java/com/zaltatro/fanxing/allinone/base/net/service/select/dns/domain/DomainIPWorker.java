/*
 * Serialises DNS cache and HTTP DNS work onto one Looper thread. The public post and query methods
 * wrap their arguments in Messages, and handleMessage dispatches each code to a method that works
 * on the DnsCacheManager. The cache manager and the HttpDnsResolver are both given this handler in
 * the constructor. A query round flushes with message 13, takes results through codes 11 and 12,
 * and reschedules 13 at once while domains remain, or after a delay once all are done. Nothing is
 * rescheduled until startService sets started. The getter methods call the cache directly on the
 * caller's thread.
 */
package com.zaltatro.fanxing.allinone.base.net.service.select.dns.domain;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.zaltatro.fanxing.allinone.base.netprofile.NetworkProfiler;
import com.zaltatro.fanxing.allinone.base.dns.weight.RttSample;
import com.zaltatro.fanxing.allinone.base.dns.cache2.DnsCacheManager;
import com.zaltatro.fanxing.allinone.base.dns.cache2.DnsRecord;
import com.zaltatro.fanxing.allinone.base.dns.cache2.DnsQueryMessage;
import com.zaltatro.fanxing.allinone.base.dns.cache2.DnsServerConfig;
import com.zaltatro.fanxing.allinone.base.f.c.c.b.httpdns.DnsMessage;
import com.zaltatro.fanxing.allinone.base.f.c.c.b.httpdns.HttpDnsResolver;

import java.util.Arrays;

/**
 * 利用 Handler类的线程安全特性，在多个线程向这里写数据而又保证数据安全性
 */
public class DomainIPWorker extends Handler {

    private DnsCacheManager domainCache;
    private HttpDnsResolver pinger;
    private DomainCallback callback;
    /**
     * Set once by startService. While it is false, scheduleNextQuery posts nothing.
     */
    private boolean started = false;
    /**
     * Upper bound for the delay between query rounds. It is 120000 ms until startService replaces
     * it.
     */
    private int requestIntervalMs = 120 * 1000;

    public DomainIPWorker(Looper looper, DomainCallback callback) {
        super(looper);
        this.domainCache = new DnsCacheManager();
        // Both collaborators receive this handler, so anything they post to it is handled by
        // handleMessage on the looper thread.
        this.domainCache.setHandler(this);
        this.pinger = new HttpDnsResolver();
        this.pinger.setHandler(this);
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message message) {
        // Each case casts obj to the type it expects. An obj of any other type throws
        // ClassCastException on the looper thread.
        switch (message.what) {
            case 10:
                handleQueryMessage((DnsQueryMessage) message.obj);
                break;
            // 执行一次Ping
            case 15:
                ping();
                break;
            case 11:
                handleDnsResult((DnsMessage)message.obj, true);
                break;
            case 12:
                handleDnsResult((DnsMessage)message.obj, false);
                break;
            case 13:
                flushCache();
                break;
            case 14:
                backUpDns((String) message.obj);
                break;
            case 16:
                onFinished();
                break;
            case 100:
                String[]domains = (String[]) message.obj;
                doExecuteRequestBegin(domains);
                break;
            case 101:
                DnsRecord dnsRecord = (DnsRecord) message.obj;
                doExecuteBackupDns(dnsRecord);
                break;
            case 103:
                doExecuteServerEnabled((DnsServerConfig)message.obj);
                break;
            case 104:
                doExecuteServersEnabled((DnsServerConfig)message.obj);
                break;
            case 105:
                doExecuteUpdateStat((DnsServerConfig)message.obj);
                break;
            default:
                break;
        }
    }

    /**
     * 查询下一个域名
     */
    private void flushCache() {
        domainCache.queryNextDomain();
    }

    private void ping() {
        // 执行Ping操作
        domainCache.pingNextIp();
    }

    private void backUpDns(String hostname) {
        // The callback is told about the hostname before the refresh is scheduled.
        callback.onDomainMissing(hostname);
        domainCache.scheduleRefresh();
    }

    private void onFinished() {
        callback.onFinished();
    }

    /**
     * 向 httpdns 服务器查询该域名
     */
    private void handleQueryMessage(DnsQueryMessage message) {
        pinger.resolve(message.domain);
    }

    /**
     * 处理一次 httpdns 查询结果
     */
    private void handleDnsResult(DnsMessage response, boolean isSuccess) {
        // Success and failure are both recorded against the original request before checking
        // whether the round is done.
        if (isSuccess) {
            domainCache.onDnsQuerySuccess(response.request);
        } else {
            domainCache.onDnsQueryFail(response.request);
        }

        // Either way the next step is message 13, sent now or after a delay.
        if (domainCache.isQueryComplete()) {
            /// 完成，等待下一次定时器
            NetworkProfiler.log("所有域名已查询完毕，设置定时下次再执行");
            scheduleNextQuery(false);
        } else {
            // 否则再调用自己，继续
            NetworkProfiler.log("还有待查询域名，继续立刻查询下一个域名");
            scheduleNextQuery(true);
        }
    }

    private void readPersistedRecord(DnsRecord domainRecord) {
        DnsCacheManager.readFromPersistence(domainCache, domainRecord.hostname);
    }

    private void scheduleNextQuery(boolean now) {
        if (this.started) {
            // Pending 13s are removed first, so at most one flush is queued and repeated results
            // do not start overlapping rounds.
            removeMessages(13);
            if (now) {
                sendEmptyMessage(13);
            } else {
                // The delay is the cache's best delay clamped between 60000 ms and
                // requestIntervalMs. With an interval of 120000, a best delay of 30000 gives
                // 60000, 90000 gives 90000, and 200000 gives 120000.
                int reqInterval = Math.max(60*1000, Math.min(this.requestIntervalMs, domainCache.getBestDelay()));
                // The reset comes after the delay has been read, so the next round starts from a
                // fresh best weight.
                domainCache.resetBestWeight();
                NetworkProfiler.log("doTriggerNextRequest reqInterval=" + reqInterval);
                sendEmptyMessageDelayed(13, reqInterval);
            }
        }
    }

    public static interface DomainCallback {
        /**
         * 对该域名立刻执行一次计算
         *
         * @param hostname 域名Key
         */
        public void onDomainMissing(String hostname);

        /**
         * 收到完成消息时回调
         */
        public void onFinished();
    }

    public void queryDomains(String... domainKeys) {
        // The varargs array is placed in the message as is. doExecuteRequestBegin iterates it
        // later on the looper thread.
        sendMessage(obtainMessage(100, domainKeys));
    }

    public void postDomainUpdate(String ips, int ttl, int status, String domainKey) {
        // status is stored as priority. The 101 handler only reads hostname from this record,
        // through readPersistedRecord.
        DnsRecord record = new DnsRecord();
        record.ip = ips;
        record.priority = status;
        record.ttl = ttl;
        record.hostname = domainKey;

        sendMessage(obtainMessage(101, record));
    }

    public void postDomainQuery(String ip, int type, boolean enabled) {
        // type travels in the port field. The 103 handler passes host, port and enabled to
        // setIpEnabled.
        com.zaltatro.fanxing.allinone.base.dns.cache2.DnsServerConfig data = new com.zaltatro.fanxing.allinone.base.dns.cache2.DnsServerConfig();
        data.host = ip;
        data.port = type;
        data.enabled = enabled;

        sendMessage(obtainMessage(103, data));
    }

    public void postPingStat(String ip, int type, float useTime, boolean timeout) {
        // useTime travels in weight and timeout in useHttps. The 105 handler hands host, port,
        // weight and useHttps to updateIpWeight in that order.
        com.zaltatro.fanxing.allinone.base.dns.cache2.DnsServerConfig data = new com.zaltatro.fanxing.allinone.base.dns.cache2.DnsServerConfig();
        data.host = ip;
        data.port = type;
        data.weight = useTime;
        data.useHttps = timeout;

        sendMessage(obtainMessage(105, data));
    }

    /**
     * 返回该domainKey对应的ip列表及权重
     *
     * @param domainKey 查询的域名
     * @return nullable
     */
    public com.zaltatro.fanxing.allinone.base.dns.cache2.CalWeightResult getDomainInfo(String domainKey, SparseArray<RttSample> sampleArray) {
        // Runs on the caller's thread, not through the message queue, and may return null.
        return domainCache.getWeightResult(domainKey, sampleArray);
    }

    /**
     * 返回该domainKey的描述字符串
     */
    public String getDomainKey(String domainName, SparseArray<RttSample> sampleArray) {
        // Also runs on the caller's thread and returns the cache's weight description for the
        // domain.
        return domainCache.describeWeight(domainName, sampleArray);
    }

    /**
     * 返回该domainKey对应的ip列表及权重
     *
     * @param domainKey 查询的域名
     * @return nullable
     */
    public com.zaltatro.fanxing.allinone.base.dns.cache2.CalWeightResult getDomainRecord(String domainKey, SparseArray<RttSample> sampleMap) {
        // Like getDomainInfo, but asks the cache for its best-weight result. It may return null.
        return domainCache.getBestWeightResult(domainKey, sampleMap);
    }

    /**
     * 保存域名数据
     */
    public void updateDomainIp(String domainToIpListJson, String domainToBestIpJson) {
    	// Both JSON strings go straight to the static persistence writer on the caller's thread.
    	DnsCacheManager.writeToPersistence(domainCache, domainToIpListJson, domainToBestIpJson);
    }

    public void startService(int interval, int httpTimeoutMs,
                             int pingCount, int pingTimeout, int pingIntervalInMillSec,
                             long historyValidDuration, int maxDnsFailOverCount) {
    	NetworkProfiler.log("=======DomainIPWorker startService() interval=" + interval
                + ", pingCount=" + pingCount + ", pingTimeout=" + pingTimeout
                + ", pingIntervalInMillSec=" + pingIntervalInMillSec
                + ", historyValidDuration=" + historyValidDuration
                + ", maxDnsFailOverCount=" + maxDnsFailOverCount);
        // Only the first call applies its settings. Later calls only log.
        if (this.started == false) {
            this.started = true;
            this.requestIntervalMs = interval;
            this.pinger.setTimeoutMs(httpTimeoutMs);
            this.domainCache.configure(pingCount, pingTimeout, pingIntervalInMillSec,
                    	historyValidDuration, maxDnsFailOverCount);
            // Configuration is applied to the cache before the first refresh is scheduled.
            this.domainCache.scheduleRefresh();
        }
    }

    public void pingDomains(String[] domainKeys) {
        // The domain keys are handed to the resolver as its server list.
        this.pinger.setDnsServers(domainKeys);
    }

    private void doExecuteRequestBegin(String[] domains) {
        boolean restart = false;
        for (String domainKey : domains) {
            // restart is set once any domain is added, and then decides
            // whether to flush immediately. When addDomain returns false, the callback is told
            // right away. An empty array only logs.
            boolean added = domainCache.addDomain(domainKey);
            restart |= added;
            if (!added) {
                NetworkProfiler.log("外部已存在域名Key =>" + domainKey + "立刻执行一次计算");
                callback.onDomainMissing(domainKey);
            }
        }
        NetworkProfiler.log("外部请求添加域名Key =>" + Arrays.toString(domains));
        // 检查是否有需要重新发出HttpDns请求的
        if (restart) {
            scheduleNextQuery(true);
        }
    }

    private void doExecuteBackupDns(DnsRecord record) {
        // The persisted data for the record's hostname is loaded before an immediate query round
        // is requested.
        readPersistedRecord(record);
        scheduleNextQuery(true);
    }

    private void doExecuteServerEnabled(DnsServerConfig data) {
        // Enables or disables one IP, using the type carried in port.
        domainCache.setIpEnabled(data.host, data.port, data.enabled);
    }

    private void doExecuteServersEnabled(DnsServerConfig data) {
        domainCache.setIpsEnabled(data.host, data.ipList, data.enabled);
    }

    private void doExecuteUpdateStat(DnsServerConfig data) {
        // Feeds one probe result into the cache's weight statistics for that IP.
        domainCache.updateIpWeight(data.host, data.port, data.weight, data.useHttps);
    }

}

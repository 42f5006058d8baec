/*
 * Builds protocol retry jobs for a host from the entities that NetGateManager holds under
 * pair.second. Each url-host entry with a nonzero port becomes one ProtocolRetryTask. Its url is
 * built from that port, the ip and the host, the entity's headers are copied into it, and it gets
 * the remaining timeout attempts and, when asked, a key signed over its url. A finished task
 * reports its request, statistics and any error through RetryReporter and returns 0.
 */
package com.zaltatro.common.network.retry;

import android.os.SystemClock;
import android.util.Pair;

import com.zaltatro.common.network.RequestConfig;
import com.zaltatro.common.network.d.NetRequest;
import com.zaltatro.common.network.e.SignatureUtils;
import com.zaltatro.common.network.netgate.HostEntry;
import com.zaltatro.common.network.netgate.HostKeyProtocolEntity;
import com.zaltatro.common.network.netgate.HostUrlUtils;
import com.zaltatro.common.network.netgate.NetGateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;

public class ProtocolRetryTask extends RetryTask {

    /**
     * Private, so instances come only from createTasksForEntity.
     */
    private ProtocolRetryTask(RetryRequest request, RetryJob job) {
        super(request, job);
    }

    // Falls back to the extra ack entity for plain http when the primary one yields no tasks.
    static List<RetryJob> createTasks(String host, Pair<String, String> pair, RetryJob job,
                                      boolean signKey,RequestConfig config, int timeoutAttemptsRemaining) {
        HostKeyProtocolEntity ack = NetGateManager.getInstance().getAckProtocolEntity(pair.second);
        List<RetryJob> jobs = null;
        if (ack != null) jobs = createTasksForEntity(ack, host, job, signKey,config,timeoutAttemptsRemaining);
        // A non-http pair whose ack is present but yields no jobs returns an empty list. A missing
        // ack returns null. An http pair returns null when both entities yield nothing.
        if ((jobs == null || jobs.isEmpty()) && "http".equals(pair.first)){
            HostKeyProtocolEntity extra_ack = NetGateManager.getInstance().getExtraAckProtocolEntity(pair.second);
            if (extra_ack != null) jobs = createTasksForEntity(extra_ack, host, job, signKey,config,timeoutAttemptsRemaining);
            if (jobs == null || jobs.isEmpty()) return null;
        }
        return jobs;
    }

    private static List<RetryJob> createTasksForEntity(HostKeyProtocolEntity entity, String host, RetryJob job,
            boolean signKey,RequestConfig config, int timeoutAttemptsRemaining){
        List<RetryJob> jobs = new ArrayList<>();
        if (entity != null && entity.urlHosts != null) {
            for (HostEntry.UrlHostEntity uh : entity.urlHosts) {
                // Entries with port 0 are skipped, so an entity whose ports are all zero yields an
                // empty list.
                if (uh.port == 0) continue;
                String url = HostUrlUtils.buildUrl(uh.port, uh.ip, host);
                RetryRequest req = new RetryRequest();
                // The start time is taken from elapsedRealtime, a clock unaffected by wall-clock
                // changes.
                req.startTime = SystemClock.elapsedRealtime();
                req.url = url;
                req.host = host;
                // Each request gets its own map, so tasks never share header state.
                req.headers = new HashMap<>();
                if (entity.headers != null) {
                    for (HostEntry.HeaderParam h : entity.headers) {
                        // Null headers and headers with a null name or value are dropped. A
                        // repeated name keeps the last value, because put overwrites.
                        if (h == null || h.name == null || h.value == null) continue;
                        req.headers.put(h.name, h.value);
                    }
                }
                ProtocolRetryTask task = new ProtocolRetryTask(req, job);
                task.setPort(uh.port);
                task.setRetryCount(timeoutAttemptsRemaining);
                if (signKey) {
                    // The signature covers the per-entry url, so each task carries a different
                    // key.
                    String key = SignatureUtils.sign(url, config);
                    task.setKey(key);
                }
                jobs.add(task);
            }
        }
        return jobs;
    }

    @Override
    public int getType() {
        return 114;
    }

    @Override
    public int getGroup() {
        return 0;
    }

    @Override
    public String getName() {
        return "HTTP-协议重试";
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public int onSuccess(NetRequest r, HttpResponse resp) {
        // The success path passes a null error. Nothing is reported when the NetRequest is null.
        if (r != null) RetryReporter.report(request, getStatistics(), r, null);
        return 0;
    }

    @Override
    public int onFailure(Exception e, NetRequest r) {
        if (r != null) RetryReporter.report(request, getStatistics(), r, e);
        return 0;
    }
}

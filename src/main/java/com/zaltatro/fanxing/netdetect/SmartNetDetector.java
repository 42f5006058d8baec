/*
 * Probes groups of hosts on a repeating schedule and reports each result to SmartLineManager as
 * latency or failure. The constructor decides by random sampling whether the instance takes part
 * at all. enable() must be called before setProtocols. The first effective setProtocols call
 * builds one task per host group on a background HandlerThread and staggers their start times.
 * Each task pings every host in its group and then posts itself again. The hosts list is only
 * stored and returned for DomainProvider.
 */
package com.zaltatro.fanxing.netdetect;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.fanxing.allinone.base.http.request.RequestBuilder;
import com.zaltatro.fanxing.allinone.base.net.http.HttpResponse;
import com.zaltatro.fanxing.allinone.base.request.HttpCallback;
import com.zaltatro.fanxing.allinone.base.netprofile.SmartLineManager;
import com.zaltatro.fanxing.allinone.base.dns.weight.DomainProtocolInfo;
import com.zaltatro.fanxing.allinone.base.dns.weight.DomainStatus;
import com.zaltatro.fanxing.allinone.base.f.c.c.b.callback.DomainProvider;
import com.zaltatro.fanxing.core.net.http.FanxingHttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SmartNetDetector implements DomainProvider {
    private List<String> hosts;

    private volatile boolean enabled;

    private String suffix;

    private int initialDelay;

    private int stepDelay;

    private volatile boolean started;

    private volatile boolean running;

    private volatile boolean active;

    private HandlerThread workerThread;

    private Handler handler;

    private List<Runnable> pendingTasks;

    public SmartNetDetector(String probeConfig) {
        try {
            // probeConfig is "#"-separated: a percentage, a suffix, an initial delay in ms and a
            // step delay in ms. For example, "30#/p#1000#500" enables an instance when
            // nextInt(100) falls below 30, appends "/p", starts the first group at 1000 ms and
            // each later group 500 ms after the one before.
            String[] parts = probeConfig.split("#");
            this.enabled = new Random().nextInt(100) < Integer.parseInt(parts[0]);
            if (this.enabled) {
                this.suffix = parts[1];
                this.initialDelay = Integer.parseInt(parts[2]);
                this.stepDelay = Integer.parseInt(parts[3]);
            }
        } catch (Exception e) {
            // A null config, a missing part or a non-numeric field disables probing.
            this.enabled = false;
            this.suffix = "";
            this.initialDelay = 0;
            this.stepDelay = 0;
        }
    }

    @Override
    public List<String> getDomains() {
        return this.hosts;
    }

    @Override
    public void setDomains(List<String> hosts) {
        this.hosts = hosts;
    }

    @Override
    public void setProtocols(List<List<DomainProtocolInfo>> hostGroups) {
        if (!this.enabled) return;
        if (hostGroups == null || hostGroups.size() == 0) return;
        synchronized (this) {
            // Scheduling needs enable() first. In the code shown, running is set but never
            // cleared, so any later call returns here.
            if (!this.started || this.running) return;
            this.running = true;
        }
        // The same value is both the first group's start delay and each task's repeat period.
        final int delay = this.initialDelay;
        if (this.pendingTasks == null) {
            this.pendingTasks = new ArrayList<>();
            for (final List<DomainProtocolInfo> group : hostGroups) {
                if (group == null || group.isEmpty()) continue;
                pendingTasks.add(new Runnable() {
                    @Override
                    public void run() {
                        if (!active) {
                            return;
                        }

                        for (DomainProtocolInfo info : group) {
                            pingNode(info);
                        }
                        // The task posts itself again, so while active stays true each group is
                        // pinged every delay ms.
                        handler.postDelayed(this, delay);
                    }
                });
            }
            this.workerThread = new HandlerThread("smart-net-detector",
                    android.os.Process.THREAD_PRIORITY_BACKGROUND);
            this.workerThread.start();
            this.handler = new Handler(this.workerThread.getLooper());
        }
        int offset = 0;
        if (this.handler != null && this.pendingTasks != null && !this.pendingTasks.isEmpty()) {
            for (Runnable task : this.pendingTasks) {
                if (task == null) continue;
                // With delay 1000 and step 500, three groups start at 1000, 1500 and 2000 ms.
                this.handler.postDelayed(task, delay + offset);
                offset += this.stepDelay;
            }
            this.active = true;
        }
    }

    private void pingNode(final DomainProtocolInfo info) {
        if (info == null) {
            return;
        }
        try {
            // The port field chooses the scheme: 0 or 3 means http, and any other value means
            // https. Port 2 also asks for priority 4 when QUIC is supported.
            String scheme = 3 == info.port || 0 == info.port ? "http://" : "https://";
            final String url = scheme + info.host + this.suffix;
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        int priority = FanxingHttpClient.getDefaultPriority();
                        final RequestBuilder builder = FanxingHttpClient.newBuilder()
                                .setUrl(url)
                                .setMethod("GET")
                                .setTimeouts(10000L)
                                .setPriority(info.port == 2 && FanxingHttpClient.isQuicSupported() ? 4 : priority)
                                .setCacheable(false)
                                .setMode(0);
                        // The clock starts just before execute, so the duration covers the whole
                        // request. elapsedRealtime is monotonic and ignores wall-clock changes.
                        final long startTime = SystemClock.elapsedRealtime();
                        builder.execute(new HttpCallback<Object>() {
                            @Override
                            public void onSuccess(HttpResponse<Object> result) {
                                long duration = SystemClock.elapsedRealtime() - startTime;
                                SmartLineManager.getInstance().onProbeResult(info, new DomainStatus(0, (int) duration));
                            }

                            @Override
                            public void onFailure(HttpResponse<Object> result) {
                                // A failure is reported with status 1 and zero latency.
                                SmartLineManager.getInstance().onProbeResult(info, new DomainStatus(1, 0, false));
                            }
                        });
                    } catch (Throwable e) {
                    }
                }
            });
        } catch (Throwable e) {
        }
    }

    public void enable() {
        this.started = true;
    }
}

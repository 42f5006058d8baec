/*
 * Sends one HTTPS GET per domain in the given set, each on the shared background executor, with
 * the suffix appended to the address. Results are discarded, since both callbacks are empty and
 * errors inside a task are dropped. Domains whose text contains "quic" get priority 4 when the
 * client supports QUIC.
 */
package com.zaltatro.fanxing.netdetect;

import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.allinone.base.net.http.HttpResponse;
import com.zaltatro.fanxing.allinone.base.request.HttpCallback;
import com.zaltatro.fanxing.allinone.base.request.KeyConsumer;
import com.zaltatro.fanxing.core.net.http.FanxingHttpClient;

import java.util.Set;

public class DomainPinger implements KeyConsumer {
    @Override
    public void accept(Set<String> domains, String suffix) {
        // A null or empty set sends nothing.
        if (domains == null || domains.isEmpty()) {
            return;
        }
        for (String domain : domains) {
            if (TextUtils.isEmpty(domain)) {
                continue;
            }
            try {
                final String url = (domain.startsWith("https://") ? domain : "https://" + domain) + (TextUtils.isEmpty(suffix) ? "" : suffix);
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int priority = FanxingHttpClient.getDefaultPriority();
                            // Priority 4 is used only when the domain text contains "quic" and the
                            // client reports QUIC support; otherwise the client's default priority
                            // applies. Each request has a 10-second timeout and is not cached.
                            FanxingHttpClient.newBuilder()
                                    .setUrl(url)
                                    .setMethod("GET")
                                    .setTimeouts(10000L)
                                    .setCacheable(false)
                                    .setPriority(domain.contains("quic") && FanxingHttpClient.isQuicSupported() ? 4 : priority)
                                    .setMode(0)
                                    .execute(new HttpCallback<Object>() {
                                        @Override
                                        public void onSuccess(HttpResponse<Object> result) {
                                        }

                                        @Override
                                        public void onFailure(HttpResponse<Object> result) {
                                        }
                                    });
                        } catch (Throwable e) {
                        }
                    }
                });
            } catch (Throwable e) {
                // Only failures while building the address or submitting the task reach here.
                // Exceptions thrown inside the task are caught there instead.
                if (DebugLog.enabled) {
                    DebugLog.log(Log.getStackTraceString(e));
                }
            }
        }
    }
}

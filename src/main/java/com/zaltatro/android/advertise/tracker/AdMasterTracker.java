package com.zaltatro.android.advertise.tracker;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tells the ad monitoring services of an ad's exposures and clicks by requesting the monitoring
 * addresses the ad came with, off the main thread. A report that fails with keep set is kept and
 * sent again by {@link #sendPending()} (when the network is back).
 */
public final class AdMasterTracker {
    private static final AdMasterTracker INSTANCE = new AdMasterTracker();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    private final List<String> pending = new ArrayList<>();

    public static AdMasterTracker getInstance() {
        return INSTANCE;
    }

    private AdMasterTracker() {
    }

    /** An exposure, reported at url; kept to send again when it fails. */
    public void trackExpose(String url) {
        report(url, true);
    }

    /** An exposure reported at url as it is (its macros filled in already); keep: see the class. */
    public void trackExposeUrl(String url, boolean keep) {
        report(url, keep);
    }

    public void trackClick(String url, boolean keep) {
        report(url, keep);
    }

    /** Sends again the reports that failed before. */
    public void sendPending() {
        List<String> urls;
        synchronized (pending) {
            urls = new ArrayList<>(pending);
            pending.clear();
        }
        for (String url : urls) {
            report(url, true);
        }
    }

    private void report(final String url, final boolean keep) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean sent = false;
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    sent = response.isSuccessful();
                } catch (Exception e) {
                    sent = false;
                }
                if (!sent && keep) {
                    synchronized (pending) {
                        pending.add(url);
                    }
                }
            }
        });
    }
}

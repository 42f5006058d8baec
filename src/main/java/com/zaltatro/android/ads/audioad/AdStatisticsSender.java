package com.zaltatro.android.ads.audioad;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Sends the audio ad's reports one after another, off the caller's thread. */
public class AdStatisticsSender {
    private static final AdStatisticsSender INSTANCE = new AdStatisticsSender();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static AdStatisticsSender getInstance() {
        return INSTANCE;
    }

    public void send(final AudioAdStatisticsEntity entity) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AudioAdStatisticsUtils.sendStatistics(entity);
            }
        });
    }
}

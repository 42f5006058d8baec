package com.zaltatro.framework.musicfees.feesmgr;

import android.text.TextUtils;

import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.SongInfo2;
import com.zaltatro.framework.musicfees.FeeListUtils;
import com.zaltatro.framework.musicfees.feesmgr.request.FeesRequest;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asks the fee server again, one song at a time off the caller's thread, about songs the player
 * was refused, and keeps the latest answer per hash. A song asked for while its query waits isn't
 * asked twice.
 */
public class FeesQueryManager {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Map<String, Boolean> PENDING = new ConcurrentHashMap<>();
    private static final Map<String, SongInfo2> ANSWERS = new ConcurrentHashMap<>();

    public static void submit(final FeesRequest request) {
        if (request == null || TextUtils.isEmpty(request.getHash())) {
            return;
        }
        final String key = request.getHash().toLowerCase();
        if (PENDING.put(key, Boolean.TRUE) != null) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FeeResponse response = new FeeListUtils().requestFees(request.toFeeResult(), 0, "play", 0);
                    List<SongInfo2> infos = response == null ? null : response.getSongInfos();
                    if (infos != null && !infos.isEmpty() && infos.get(0) != null) {
                        ANSWERS.put(key, infos.get(0));
                    }
                } finally {
                    PENDING.remove(key);
                }
            }
        });
    }

    /** The fee server's latest answer for the hash, or null. */
    public static SongInfo2 getAnswer(String hash) {
        return TextUtils.isEmpty(hash) ? null : ANSWERS.get(hash.toLowerCase());
    }
}

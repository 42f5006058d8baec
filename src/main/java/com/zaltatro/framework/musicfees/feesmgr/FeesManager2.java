package com.zaltatro.framework.musicfees.feesmgr;

import android.text.TextUtils;

import com.zaltatro.framework.musicfees.feesmgr.check.FeeDataChecker;
import com.zaltatro.framework.musicfees.feesmgr.data.FeeData;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

/** The fee manager that keeps the latest songs' fee data in memory, the oldest going first. */
public class FeesManager2 extends FeesManager {
    private static final int MAX_ENTRIES = 500;

    private final Map<String, FeeData> entries = new LinkedHashMap<String, FeeData>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, FeeData> eldest) {
            return size() > MAX_ENTRIES;
        }
    };

    @Override
    public synchronized void insertData(KGMusicWrapper wrapper) {
        if (wrapper == null) {
            return;
        }
        FeeData data = new FeeData(wrapper);
        if (FeeDataChecker.isInvalid(data) || TextUtils.isEmpty(data.getHash())) {
            return;
        }
        entries.put(data.getHash().toLowerCase(), data);
    }

    @Override
    protected synchronized void putData(FeeData data) {
        if (data == null || TextUtils.isEmpty(data.getHash())) {
            return;
        }
        entries.put(data.getHash().toLowerCase(), data);
    }

    @Override
    public synchronized FeeData getData(String hash) {
        return TextUtils.isEmpty(hash) ? null : entries.get(hash.toLowerCase());
    }

    @Override
    public synchronized void release() {
        entries.clear();
    }
}

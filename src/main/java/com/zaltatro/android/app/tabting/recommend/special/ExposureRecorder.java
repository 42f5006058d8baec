package com.zaltatro.android.app.tabting.recommend.special;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/** The album stories already reported as shown in this run, so each is reported once. */
public class ExposureRecorder {

    private static final ExposureRecorder INSTANCE = new ExposureRecorder();

    private final Set<String> recorded = new HashSet<>();

    public static ExposureRecorder getInstance() {
        return INSTANCE;
    }

    /** True when the id was reported before; else it is recorded now and false is returned. */
    public synchronized boolean hasRecorded(String id) {
        if (TextUtils.isEmpty(id)) {
            return true;
        }
        return !recorded.add(id);
    }
}

package com.zaltatro.framework.statistics.kpi;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * The update KPI: this version, the version of the last start, and whether the app was updated in
 * between (0 on the first start). The version of this start is kept for the next one.
 */
public class KpiUpdateStatistics extends KpiEntityTask {
    private static final String PREFS = "kpi_update";
    private static final String KEY_LAST_VERSION = "last_version";

    public KpiUpdateStatistics(Context context) {
        super(null);
        mContext = context;
        mItem = KpiEvents.UPDATE;
        mType = KpiEvents.UPDATE.getId();
        int version = DisplayUtils.getVersionCode(context);
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int last = prefs.getInt(KEY_LAST_VERSION, 0);
        setCustom("ver", String.valueOf(version));
        setCustom("last_ver", String.valueOf(last));
        setCustom("updated", last != 0 && last != version ? "1" : "0");
        prefs.edit().putInt(KEY_LAST_VERSION, version).apply();
    }
}

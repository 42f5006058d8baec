package com.zaltatro.framework.statistics.kpi;

import android.content.Context;
import android.os.Environment;

import com.zaltatro.common.utils.NetworkUtils;

import java.util.Locale;

/**
 * The environment KPI: the network, whether shared storage is there, and the language.
 */
public class KpiEnvironmentStatistics extends KpiEntityTask {
    public KpiEnvironmentStatistics(Context context) {
        super(null);
        mContext = context;
        mItem = KpiEvents.ENVIRONMENT;
        mType = KpiEvents.ENVIRONMENT.getId();
        setCustom("net", NetworkUtils.getNetType(context));
        setCustom("sdcard", Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? "1" : "0");
        setCustom("lang", Locale.getDefault().toString());
    }
}

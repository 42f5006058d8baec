/*
 * Sends exposure, click and close events for a resource entry to UmsAgent as fx_ting_entry_expo,
 * fx_ting_entry_click and fx_ting_entry_close. Each call first gives the entity a sid if it has
 * none. It then sends the entity as escaped JSON under p1, along with its aid and rid. The sid is
 * stored on the caller's entity, so later reports of the same entity reuse it. The single instance
 * is created lazily through a holder class.
 */
package com.zaltatro.fanxing.stat;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.statistic.FxResourceBiEntity;
import com.zaltatro.fanxing.ums.UmsAgent;

import java.util.HashMap;
import java.util.Map;

/***
 * 资源位入口上报
 */
public class ResourceEntryReporter {

    private ResourceEntryReporter() {
    }

    public static ResourceEntryReporter getInstance() {
        return Holder.INSTANCE;
    }

    static class Holder {
        public static final ResourceEntryReporter INSTANCE = new ResourceEntryReporter();
    }

    /**
     * Only reportClick sets this, so it holds the entity of the latest click, or null before any
     * click.
     */
    public FxResourceBiEntity lastEntry;

    /**
     * Returns the same entity with its sid filled in, or null for null input. Unlike the other two
     * methods, it always needs a non-null activity, since it posts through
     * activity.getApplication().
     */
    public FxResourceBiEntity reportExposure(Activity activity, FxResourceBiEntity entity) {
        if (entity == null)
            return null;

        if (TextUtils.isEmpty(entity.getSid())) {
            entity.setSid(buildSid(activity));
        }
        Map<String, String> params = new HashMap<>();
        params.put("p1", toJsonParam(entity));
        params.put("aid", entity.getAid());
        params.put("rid", entity.getRid());

        UmsAgent.onEventWithMapParams(activity.getApplication(), "fx_ting_entry_expo", null, params);
        return entity;
    }

    /**
     * The entity is stored in lastEntry before the null-sid check, so lastEntry gets the sid too.
     */
    public void reportClick(Activity activity, FxResourceBiEntity entity) {
        if (entity == null)
            return;
        lastEntry = entity;
        if (TextUtils.isEmpty(entity.getSid())) {
            entity.setSid(buildSid(activity));
        }

        Map<String, String> params = new HashMap<>();
        params.put("p1", toJsonParam(entity));
        params.put("aid", entity.getAid());
        params.put("rid", entity.getRid());

        UmsAgent.onEventWithMapParams(KGCommonApplication.getContext(), "fx_ting_entry_click", null, params);
    }

    /**
     * activity is used only when the entity has no sid yet.
     */
    public void reportClose(Activity activity, FxResourceBiEntity entity) {
        if (entity == null)
            return;
        if (TextUtils.isEmpty(entity.getSid())) {
            entity.setSid(buildSid(activity));
        }

        Map<String, String> params = new HashMap<>();
        params.put("p1", toJsonParam(entity));
        params.put("aid", entity.getAid());
        params.put("rid", entity.getRid());

        UmsAgent.onEventWithMapParams(KGCommonApplication.getContext(), "fx_ting_entry_close", null, params);
    }

    private String toJsonParam(Object o) {
        // Every double quote is backslash-escaped, for example {"a":"b"} becomes {\"a\":\"b\"}.
        return new Gson().toJson(o).replace("\"", "\\\"");
    }

    private String buildSid(Activity activity) {
        // Hashes device id, activity class name and milliseconds since boot. Sids from the same
        // screen therefore differ whenever the clock has moved between calls.
        return Md5Utils.md5(DisplayUtils.getDeviceId(KGCommonApplication.getContext()) + activity.getClass().getSimpleName() + SystemClock.elapsedRealtime());
    }

}

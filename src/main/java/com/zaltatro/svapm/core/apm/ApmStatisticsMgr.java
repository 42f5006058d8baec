/*
 * Keeps live ApmData2 beans in a map keyed by ApmData2.buildKey and routes end, state and
 * key-value events to the matching bean. A finished bean becomes a CsccEntity sent through
 * CsccReporter. Beans are created by onSuccess, onAddKeyValue or checkStaticOverAndSend, while end
 * events only update a bean already in the map. When a bean reports, onPushApmStatic removes it
 * from the map, applies sampling, builds the parameter map and sends it. Sampling uses either the
 * bean's own percentage or one process-wide draw made when the singleton is constructed.
 */
package com.zaltatro.svapm.core.apm;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.svapm.init.AppEnvironment;
import com.zaltatro.svapm.common.utils.Encoder;
import com.zaltatro.svapm.common.utils.Logger;
import com.zaltatro.svapm.common.utils.SystemInfo;
import com.zaltatro.svapm.core.clock.RuntimeState;
import com.zaltatro.svapm.core.network.NetworkUtils;
import com.zaltatro.svapm.core.statistics.CsccReporter;
import com.zaltatro.svapm.core.statistics.cscc.entity.CsccEntity;

import java.util.HashMap;

/**
 * 核心管理器
 * 1、管理操作，包括结束、整个过程中的组合等交互逻辑
 * 2、汇报逻辑，包括管理不同种类数据的封装、上报逻辑等。
 */
public class ApmStatisticsMgr implements ApmStatisticsListener {

    private static final Object LOCK = new Object();
    private static ApmStatisticsMgr instance;

    /**
     * Process-wide sampling result, drawn once in the constructor and used for beans whose
     * pickupPercent is negative.
     */
    private static boolean pickedUp = false;
    /**
     * Manager-level parameters added to every APM report after the bean's own, so they win on a
     * shared key.
     */
    public HashMap<String, String> externalParams;

    /**
     * Live beans keyed by ApmData2.buildKey; the synchronized methods here use this object as the
     * lock for the map.
     */
    private final HashMap<String, ApmData2.TaggedApmData> beans;

    static ApmStatisticsMgr getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ApmStatisticsMgr();
                }
            }
        }
        return instance;
    }

    protected ApmStatisticsMgr() {
        this.beans = new HashMap<String, ApmData2.TaggedApmData>();

        // Negative values are taken by magnitude and capped at 100. For example, -30 becomes 30,
        // and 250 becomes 100, which makes every global check pass.
        float percent = Math.min(Math.abs(ApmConfig.PICKUP_PERCENT), 100f);
        Logger.error("vz-ApmStatisticsMgr", "picked percent : " + percent);
        pickedUp = ApmUtils.randomPick(percent);
        Logger.error("vz-ApmStatisticsMgr", "isPickedUp : " + isPickedUp());
    }


    /**
     * 是否被抽中
     */
    public static boolean isPickedUp() {
        // When ApmUtils.isDisabled() returns true, this check, shouldPick and the net-quality
        // filter all return true and nothing is dropped.
        if (ApmUtils.isDisabled()) {
            return true;
        }
        return pickedUp;
    }

    public static boolean shouldPick(float frequency) {
        if (ApmUtils.isDisabled()) {
            return true;
        }
        // Makes a fresh draw on every call, unlike the single draw stored in pickedUp.
        return ApmUtils.randomPick(frequency);
    }


    private static boolean shouldReportNetQuality(NetQualityEntity entity) {
        if (ApmUtils.isDisabled()) {
            return true;
        }
        // Net-quality entries are sent only when the entity reports itself retryable.
        return entity.isRetryable();
    }

    // 根据ID查找或创建新的
    synchronized ApmData2.TaggedApmData getOrCreateBean(ApmData2 bean) {
        String key = ApmData2.buildKey(bean);
        // A null or empty key means the bean cannot be tracked, so null is returned and callers
        // log an error.
        if (!TextUtils.isEmpty(key)) {
            ApmData2.TaggedApmData targetBean = beans.get(key);
            if (targetBean == null) {
                targetBean = ApmData2.createTagged(bean, key);
            }

            // Re-putting an existing entry keeps one bean per key, so repeated calls accumulate on
            // the same bean.
            beans.put(key, targetBean);
            return targetBean;
        }
        return null;
    }

    synchronized ApmData2.TaggedApmData getBean(ApmData2 bean) {
        String key = ApmData2.buildKey(bean);
        if (!TextUtils.isEmpty(key)) {
            ApmData2.TaggedApmData targetBean = beans.get(key);
            return targetBean;
        }
        return null;
    }

    @Override
    public synchronized void onEnd(ApmData2 bean, long currentTime) {
        // Lookup only, so an end event for a bean that was never created or was already reported
        // is logged and dropped. The nested call to the synchronized getBean is allowed because
        // Java monitors are reentrant.
        ApmData2.TaggedApmData targetBean = getBean(bean);
        if (targetBean != null) {
            targetBean.onEnd(currentTime);
        } else {
            Logger.error("vz-ApmStatisticsMgr", "onEnd failed");
        }
    }

    @Override
    public synchronized void onEndRequest(ApmData2 bean, long currentTime) {
        ApmData2.TaggedApmData targetBean = getBean(bean);
        if (targetBean != null) {
            targetBean.onEndRequest(currentTime);
        } else {
            Logger.error("vz-ApmStatisticsMgr", "onEndRequest failed");
        }
    }

    @Override
    public synchronized void onEndLoadViews(ApmData2 bean, long currentTime) {
        ApmData2.TaggedApmData targetBean = getBean(bean);
        if (targetBean != null) {
            targetBean.onEndLoadViews(currentTime);
        } else {
            Logger.error("vz-ApmStatisticsMgr", "onEndLoadViews failed");
        }
    }

    @Override
    public boolean hasBean(ApmData2 bean) {
        return getBean(bean) != null;
    }

    @Override
    public boolean hasStarted(ApmData2 bean) {
        ApmData2.TaggedApmData targetBean = getBean(bean);
        return targetBean != null && targetBean.hasStartTime();
    }

    @Override
    public boolean hasRequestStarted(ApmData2 bean) {
        ApmData2.TaggedApmData targetBean = getBean(bean);
        return targetBean != null && targetBean.hasRequestStartTime();
    }

    @Override
    public synchronized void onSuccess(ApmData2 bean, boolean successed) {
        ApmData2.TaggedApmData targetBean = getOrCreateBean(bean);
        if (targetBean != null) {
            // Sets 1 for success and 0 for failure; ApmBean starts at 1.
            targetBean.state = successed ? 1 : 0;
        } else {
            Logger.error("vz-ApmStatisticsMgr", "successed failed");
        }

    }

    @Override
    public synchronized void onAddKeyValue(ApmData2 bean, String key, String value) {
        // An empty key or a null value is rejected before any bean is created.
        if (!TextUtils.isEmpty(key) && value != null) {
            ApmData2.TaggedApmData targetBean = getOrCreateBean(bean);
            if (targetBean != null) {
                // The map is created lazily, and a repeated key overwrites the earlier value.
                if (targetBean.externalParams == null) {
                    targetBean.externalParams = new HashMap<String, String>();
                }
                targetBean.externalParams.put(key, value);
            } else {
                Logger.error("vz-ApmStatisticsMgr", "onAddKeyValue failed2 key " + key + ",value " + value);
            }
        } else {
            Logger.error("vz-ApmStatisticsMgr", "onAddKeyValue failed1 key " + key + ",value " + value);
        }
    }

    @Override
    public synchronized void checkStaticOverAndSend(ApmData2 bean) {
        // Creates the bean if it is missing. A bean created here has no start time, so it reports
        // with endTime -2 and buildParams leaves out datetime.
        ApmData2.TaggedApmData targetBean = getOrCreateBean(bean);
        if (targetBean != null) {
            targetBean.checkStaticOverAndSend();
        } else {
            Logger.error("vz-ApmStatisticsMgr", "SVApmStatistics checkStaticOverAndSend failed");
        }
    }

    @Override
    public synchronized void removeBean(ApmData2 bean) {
        // Drops the bean without reporting it.
        String key = ApmData2.buildKey(bean);
        if (!TextUtils.isEmpty(key)) {
            ApmData2.TaggedApmData targetBean = beans.remove(key);
        }
    }

    @Override
    public void onNetQuality(NetQualityEntity entity) {
        if (!shouldReportNetQuality(entity)) {
            return;
        }
        Logger.debug("vz-ApmStatisticsMgr", "NetworkQualityStatistics params=" + entity.toMap());
        CsccEntity csccEntity = new CsccEntity(14,
                null, entity.toMap(), true, 1);
        CsccReporter.report(csccEntity, false);
    }


    static void onPushApmStatic(final ApmBean bean) {
        Logger.error("vz-ApmStatisticsMgr", "*********begin************");
        // The cast requires a TaggedApmData and throws ClassCastException otherwise. Removal
        // happens before sampling, so a bean dropped by sampling is gone from the map as well.
        ApmData2.TaggedApmData data = (ApmData2.TaggedApmData) bean;
        //先从缓存中移除
        getInstance().beans.remove(data.getTag());
        //再根据采样规则决定是否上报
        if (data.pickupPercent >= 0) {
            // A pickupPercent of 0 or more replaces the global draw. A value of 0 always drops,
            // 100 always sends, and 5 sends about one bean in twenty.
            if (!ApmStatisticsMgr.shouldPick(data.pickupPercent)) {
                Logger.error("vz-ApmStatisticsMgr", "SVApmStatistics onPushApmStatic 丢弃: " + bean.toString());
                return;
            }
        } else if (!isPickedUp()) {
            return;
        }
        HashMap<String, Object> params = buildParams(AppEnvironment.getApplication(), data);
        // These are merged after buildParams, so they override bean values and standard keys of
        // the same name.
        HashMap<String, String> externalParams = ApmStatisticsMgr.getInstance().externalParams;
        if (externalParams != null) {
            params.putAll(externalParams);
        }
        CsccEntity csccEntity = new CsccEntity(10,
                null, params, true, 1);

        Logger.debug("vz-ApmStatisticsMgr", "SVApmStatistics onPushApmStatic 发送统计: " + bean.toString());
        CsccReporter.report(csccEntity, false);
        Logger.error("vz-ApmStatisticsMgr", "**********end***********");
    }

    private static HashMap<String, Object> buildParams(Context context, ApmData2.TaggedApmData data) {
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("net", String.valueOf(NetworkUtils.getNetworkTypeCode(context)));
        params.put("sdk", Build.VERSION.SDK_INT + "");
        params.put("sys", ApmUtils.urlEncode(SystemInfo.getSystemVersion()));
        String hardwareLevel = AppEnvironment.getHardwareLevel() + "";
        params.put("ver", hardwareLevel);
        params.put("os", "1005");
        params.put("mod", ApmUtils.urlEncode(Build.MODEL));
        params.put("imei", AppEnvironment.getImei());
        params.put("uuid", AppEnvironment.getAndroidId());
        params.put("uid", RuntimeState.getTimestamp());

        params.put("channelid", AppEnvironment.getSdkChannel());
        params.put("gitversion", AppEnvironment.getSdkGitVersion());
        // md5 is the MD5 of a fixed string. Kgsign hashes type, state, hardware level and that
        // digest joined without separators; for example, type 3, state 1 and level 2 give "312"
        // followed by the digest.
        String md5 = Encoder.md5("YOUR_SIGN_SALT");
        params.put("md5", md5);
        String is = Encoder.md5(data.type + "" + data.state + "" + hardwareLevel + md5);
        params.put("Kgsign", is);

        params.put("type", data.type + "");
        params.put("state", data.state + "");
        // Durations still at -2 are omitted. loadtime and delay also need their require flag, so a
        // measured duration whose flag is off is not sent.
        if (ApmBean.isTimeSet(data.endTime)) {
            params.put("datetime", data.endTime + "");
        }
        if (data.requireLoadTime && ApmBean.isTimeSet(data.loadTime)) {
            params.put("loadtime", data.loadTime + "");
        }
        if (data.requireRequestTime && ApmBean.isTimeSet(data.requestTime)) {
            params.put("delay", data.requestTime + "");
        }
        if (data.externalParams != null) {
            // Bean parameters go in last and override any standard key with the same name.
            params.putAll(data.externalParams);
        }
        return params;
    }
}

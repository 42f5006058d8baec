/*
 * Describes one measurement point by numeric type, optional tag and request kind, and forwards its
 * lifecycle calls to the ApmManager singleton. The request kind is fixed in the constructor and
 * decides which end callback runs and whether results are sent automatically; only RATE_TYPE turns
 * automatic sending off. Ending and logging first check isRunning, and end stamps the call with
 * SystemClock.elapsedRealtime. TaggedApmData copies the type and flags into an ApmBean that
 * carries a custom tag.
 */
package com.zaltatro.svapm.core.apm;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.svapm.common.utils.Logger;

public class ApmData2 {

    private int type;
    private String tag = "";
    private RequestType request = RequestType.DATA_TIME;

    private boolean needStaticDelayTime;
    private boolean needStaticLoadTime;
    private boolean autoSendStatic;
    private float pickupPercent = 100.0f;

    /**
     * Package-private; outside the package, the three-argument constructor is the way in, and it
     * passes an empty tag.
     */
    ApmData2(int type, RequestType request, float pickupPercent, String tag) {
        this.type = type;
        this.tag = tag;
        this.request = request;
        needStaticLoadTime = request == RequestType.LOAD_TIME; //是否统计图片加载时间
        needStaticDelayTime = request == RequestType.DELAY_TIME; // 是否统计服务端请求耗时
        // Only RATE_TYPE leaves autoSendStatic false, which makes end call checkStaticOverAndSend
        // itself.
        autoSendStatic = request != RequestType.RATE_TYPE;
        this.pickupPercent = pickupPercent;
    }

    public ApmData2(int type, RequestType request, float pickupPercent) {
        this(type, request, pickupPercent, "");
    }

    public int getType() {
        return type;
    }

    public boolean isNeedStaticDelayTime() {
        return needStaticDelayTime;
    }

    public boolean isNeedStaticLoadTime() {
        return needStaticLoadTime;
    }

    public boolean isAutoSendStatic() {
        return autoSendStatic;
    }

    public float getPickupPercent() {
        return pickupPercent;
    }

    public static TaggedApmData createTagged(ApmData2 apmData, String tag) {
        TaggedApmData taggedApmData = new TaggedApmData(tag, apmData);
        taggedApmData.type = apmData.type;
        taggedApmData.requireRequestTime = apmData.isNeedStaticDelayTime();
        taggedApmData.requireLoadTime = apmData.isNeedStaticLoadTime();
        taggedApmData.autoSend = apmData.isAutoSendStatic();
        taggedApmData.pickupPercent = apmData.getPickupPercent();
        return taggedApmData;
    }

    /**
     * The tag must not be null. An empty tag gives the type alone, and any other tag is joined to
     * the type with an underscore: type 5 with tag "img" gives "5_img", and type 5 with no tag
     * gives "5".
     */
    public static String buildKey(ApmData2 bean) {
        return !bean.tag.equals("") ? bean.getType() + "_" + bean.tag : String.valueOf(bean.getType());
    }

    @Override
    public String toString() {
        return "ApmData{" +
                "mType=" + type +
                ", mTag='" + tag +
                ", mApmRequest=" + request +
                ", mNeedStaticDelayTime=" + needStaticDelayTime +
                ", mNeedStaticLoadTime=" + needStaticLoadTime +
                ", mAutoSendStatic=" + autoSendStatic +
                ", mPickupPercent=" + pickupPercent +
                '}';
    }

    public enum RequestType {
        //速率型
        RATE_TYPE,
        // 后台打点型
        DATA_TIME,
        // 服务端并载图片耗时
        LOAD_TIME,
        //服务端请求耗时
        DELAY_TIME,
        // 成功率+时延
        RATE_TIME,
    }

    public void startRate(boolean success) {
        // Any measurement still running for this instance is removed through cancel before the
        // success result is reported.
        if (isRunning()) {
            cancel();
        }
        switch (request) {
            case RATE_TYPE:
            case RATE_TIME:
                ApmManager.getInstance().onSuccess(this, success);
                break;
            default:
                Logger.error("Apm", "Apm...your reuqest type can not call this <startRate> method");
        }
    }

    public boolean isRunning() {
        boolean isRunning = false;
        // Each kind asks the manager something different: RATE_TYPE asks whether a bean exists,
        // DELAY_TIME whether a request started, and the other kinds whether a measurement started.
        switch (request) {
            case RATE_TYPE:
                isRunning = ApmManager.getInstance().hasBean(this);
                break;
            case DELAY_TIME:
                isRunning = ApmManager.getInstance().hasRequestStarted(this);
                break;
            case DATA_TIME:
            case RATE_TIME:
            case LOAD_TIME:
                isRunning = ApmManager.getInstance().hasStarted(this);
                break;
            default:
                Logger.error("Apm", "Apm...your reuqest type can not call this <isRunning> method");
        }
        return isRunning;
    }

    public void end() {
        // Ending something that is not running does nothing.
        if (!isRunning()) {
            return;
        }
        // One timestamp is taken before dispatch and passed to whichever end callback the kind
        // selects.
        long time = SystemClock.elapsedRealtime();
        switch (request) {
            case DATA_TIME:
            case RATE_TIME:
                ApmManager.getInstance().onEnd(this, time);
                break;
            case LOAD_TIME:
                ApmManager.getInstance().onEndLoadViews(this, time);
                break;
            case DELAY_TIME:
                ApmManager.getInstance().onEndRequest(this, time);
                break;
            default:
                Logger.error("Apm", "Apm...your reuqest type can not call this <end> method");
                break;
        }
        // For RATE_TYPE, whose results are not sent automatically, this explicit check does the
        // sending.
        if (!autoSendStatic) {
            ApmManager.getInstance().checkStaticOverAndSend(this);
        }
    }

    public void cancel() {
        ApmManager.getInstance().removeBean(this);
    }

    /**
     * Key/value pairs are dropped unless a measurement is running.
     */
    public void log(String key, String value) {
        if (isRunning()) {
            ApmManager.getInstance().onAddKeyValue(this, key, value);
        }
    }


    /**
     * An ApmBean copy of an ApmData2's type and send flags with its own tag; the private
     * constructor means createTagged builds it.
     */
    public static class TaggedApmData extends ApmBean {
        private String customTag;
        public ApmData2 apmData;

        private TaggedApmData(String tag, ApmData2 apmData) {
            this.customTag = tag;
            this.apmData = apmData;
        }

        @Override
        protected String describe() {
            return "";
        }

        public String getTag() {
            // A non-empty custom tag comes first. Otherwise a non-negative type is used as text,
            // so type 3 gives "3", and a negative type with no tag gives null.
            if (!TextUtils.isEmpty(customTag)) {
                return customTag;
            } else if (type >= 0) {
                return String.valueOf(type);
            } else {
                return null;
            }
        }

    }
}

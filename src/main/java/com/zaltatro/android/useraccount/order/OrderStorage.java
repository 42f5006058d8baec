/*
 * Keeps one pending order per user as Gson JSON in AudioEffectPreferences, keyed by the valid user
 * id read at each call. save writes the order. load parses it back, or returns null when the slot
 * is empty or cannot be read. deleteCurrent and clearByUserId write an empty string, which load
 * treats as no order. Exceptions in save and load are swallowed, so load gives callers either null
 * or the last saved order.
 */
package com.zaltatro.android.useraccount.order;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.DebugLog;

/**
 * 保存订单信息
 */
public class OrderStorage {

    /**
     * 保存上次的缓存数据
     *
     * @param previousOrder 实体
     */
    public static void save(OrderInfo previousOrder) {
        try {
            // A null order is ignored, so save never clears the slot; clearing goes through
            // clearByUserId.
            if (previousOrder != null) {
                String json = (new Gson()).toJson(previousOrder);
                if (!TextUtils.isEmpty(json)) {
                    // The user id is read at save time, so an order saved for one user is not seen
                    // by load after switching users.
                    AudioEffectPreferences.getInstance().setPreviousOrderRetrieve(json, UserPrefs.getValidUserId());
                }
            }
        } catch (Exception e) { }
    }

    public static void deleteCurrent() {
        clearByUserId(UserPrefs.getValidUserId());
    }

    public static void clearByUserId(long userId) {
        AudioEffectPreferences.getInstance().setPreviousOrderRetrieve("", userId);
        if (DebugLog.enabled){
            DebugLog.log("OrderUtils","删除订单");
        }
    }

    /**
     * 读取已经缓存的数据
     */
    public static OrderInfo load() {
        try {
            String json = AudioEffectPreferences.getInstance().getPreviousOrderRetrieve(UserPrefs.getValidUserId());
            if (!TextUtils.isEmpty(json)) {
                // Gson matches fields by their Java names, so renaming a field in OrderInfo drops
                // that value from orders already stored.
                OrderInfo previousOrder = (new Gson()).fromJson(json, OrderInfo.class);
                return previousOrder;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Serialized by Gson as a whole; the static STATUS constants are not written, and fields
     * missing from stored JSON keep their defaults, such as status STATUS_NONE.
     */
    public static class OrderInfo {

        private String orderNum; //订单号
        /**
         * Milliseconds since the epoch, compared with System.currentTimeMillis for the three-day
         * expiry and the countdown.
         */
        private long orderTime; //订单生成时间
        private int oldType;
        private int vipType; //订单类型（会员类型）
        /**
         * In OrderHelper, renew 1 with vipType 11 selects the countdown dialog, and renew 3 with
         * vipType 11 can make the order invalid.
         */
        private int renew; //购买类型 1为开通，2为续费，3为升级
        private int month; //开通\续费的月份
        /**
         * Only the value 1 selects config label 2 over label 3.
         */
        private int autopay; //自动连续包月标记 1:连续包月
        private float price; //费用
        /**
         * Compared with the user's current VIP flag; any difference makes the order invalid, and
         * the same holds for oldMusic.
         */
        private int oldVip;//下单时的VIP
        private int oldMusic;//下单时音乐会员
        public static int STATUS_NONE = 0;
        public static int STATUS_SHOWN = 1;//已经显示
        /**
         * Set to STATUS_SHOWN and saved once the popup starts showing.
         */
        private int status = STATUS_NONE;

        private int autotype;
        private int sourceId;//source_id
        private String couponId;//优惠券 id
        private String extendData;//运营扩展字段
        /**
         * Kept as text and compared with String.valueOf of the current end time, so "123" matches
         * the long 123, but a null value never matches.
         */
        private String oldVipEndTime; //下单时音乐包过期时间
        private String oldMusicEndTime; //下单时畅听包过期时间
        private String specialId; //相关专辑id

        public String getSpecialId() {
            return specialId;
        }

        public void setSpecialId(String specialId) {
            this.specialId = specialId;
        }

        public String getExtendData() {
            return extendData;
        }

        public void setExtendData(String extendData) {
            this.extendData = extendData;
        }

        public String getOldVipEndTime() {
            return oldVipEndTime;
        }

        public void setOldVipEndTime(String oldVipEndTime) {
            this.oldVipEndTime = oldVipEndTime;
        }

        public String getOldMusicEndTime() {
            return oldMusicEndTime;
        }

        public void setOldMusicEndTime(String oldMusicEndTime) {
            this.oldMusicEndTime = oldMusicEndTime;
        }

        public int getAutotype() {
            return autotype;
        }

        public void setAutotype(int autotype) {
            this.autotype = autotype;
        }

        public String getOrderNum() {
            return orderNum;
        }

        public void setOrderNum(String orderNum) {
            this.orderNum = orderNum;
        }

        public long getOrderTime() {
            return orderTime;
        }

        public void setOrderTime(long orderTime) {
            this.orderTime = orderTime;
        }

        public int getOldType() {
            return oldType;
        }

        public void setOldType(int oldType) {
            this.oldType = oldType;
        }

        public int getVipType() {
            return vipType;
        }

        public void setVipType(int vipType) {
            this.vipType = vipType;
        }

        public int getRenew() {
            return renew;
        }

        public void setRenew(int renew) {
            this.renew = renew;
        }

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public int getAutopay() {
            return autopay;
        }

        public void setAutopay(int autopay) {
            this.autopay = autopay;
        }

        public float getPrice() {
            return price;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public int getOldVip() {
            return oldVip;
        }

        public void setOldVip(int oldVip) {
            this.oldVip = oldVip;
        }

        public int getOldMusic() {
            return oldMusic;
        }

        public void setOldMusic(int oldMusic) {
            this.oldMusic = oldMusic;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getSourceId() {
            return sourceId;
        }

        public void setSourceId(int sourceId) {
            this.sourceId = sourceId;
        }

        public String getCouponId() {
            return couponId;
        }

        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }
    }
}

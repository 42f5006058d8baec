/*
 * Decides whether the current user gets the lost-order popup, and builds it. showOrderPopup checks
 * login and the Key10084 flag, then loads the user's stored order. shouldShow rejects an order
 * already shown and deletes an invalid one: membership changed since ordering, older than three
 * days, or an SVIP upgrade with fewer than seven remaining days. Auto-renew SVIP orders with a
 * remote config get a CountdownDialog; others get a normal OrderDialog whose title depends on
 * renew and vipType. The banner callbacks show the dialog, the stored order is marked shown, and
 * confirming dispatches the order as JSON.
 */
package com.zaltatro.android.useraccount.order;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.google.gson.Gson;
import com.zaltatro.common.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.badge.TimeUtil;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.widget.ProgressHelper;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;
import com.zaltatro.framework.musicfees.label.ContentLabelManager;
import com.zaltatro.framework.musicfees.vip.VipTypeUtils;

import org.json.JSONObject;

public class OrderHelper {

    /**
     * 显示弹窗，展示成功返回true
     *
     * @param context Activity上下文
     */
    public static boolean showOrderPopup(Context context) {
        // Orders are stored per valid user id, so nothing can be loaded without a logged-in user.
        if (!UserPrefs.hasValidUser()) {
            if (DebugLog.enabled) {
                DebugLog.log("OrderUtils", "没有登录");
            }
            return false;
        }
        // While Key10084 is on, Key10092 is set and no popup shows; otherwise Key10092 is cleared
        // before going on.
        if (UserPrefs.isKey10084Enabled()) {
            UserPrefs.setKey10092Enabled(true);
            if (DebugLog.enabled) {
                DebugLog.log("OrderUtils", "有其它弹窗显示");
            }
            return false;
        }

        UserPrefs.setKey10092Enabled(false);

        //读取订单信息
        OrderStorage.OrderInfo orderInfo = OrderStorage.load();
        if (orderInfo == null) {
            if (DebugLog.enabled) {
                DebugLog.log("OrderUtils", "没有订单信息");
            }
            return false;
        }

        //如果已经显示过了或订单无效，不要显示了
        if (!shouldShow(orderInfo)) {
            return false;
        }

        OrderDialog dialog = createOrderDialog(context, orderInfo);

        // createOrderDialog returns null when the order is not an auto-renew SVIP one or has no
        // usable config, so the normal layout with a text title is used.
        if (dialog == null) {
            dialog = new OrderDialog(context, orderInfo, false);
            // 绑定文案
            dialog.bindTip(getOrderTitle(context, orderInfo));
        }
        dialog.setListener(new OrderDialog.OnConfirmListener() {
            @Override
            public void onConfirm(OrderStorage.OrderInfo info) {
                // toJson returns "" if serialization fails, so the dispatcher may get an empty
                // string.
                MusicFeeDispatcher.dispatchOrder(context, toJson(info));
            }
        });

        // The dialog appears from inside loadBanner through setProgress(101), at once in normal
        // mode or after the banner request ends in VIP mode, so true can be returned before it is
        // visible.
        loadBanner(dialog);
        // 把它变成已经显示状态
        markShown(orderInfo);

        if (DebugLog.enabled) {
            DebugLog.log("OrderUtils", "显示订单挽回弹窗");
        }

        return true;
    }

    private static void loadBanner(final OrderDialog dialog) {
        if (!dialog.isVipMode()) {
            // 101 passes the threshold of 100 at which setProgress shows the dialog.
            dialog.setProgress(101.0F);
            ProgressHelper.getInstance().show();

            ProgressHelper.getInstance().hide();
            return;
        }

        // Both callbacks show the dialog, so a failed banner still shows it with the banner
        // hidden; returning false leaves Glide's own handling of the target in place.
        dialog.loadBanner(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onException(Exception e, String s, Target<Bitmap> target, boolean b) {
                dialog.setProgress(101.0F);
                dialog.setBannerVisible(false);

                if (DebugLog.enabled) {
                    DebugLog.log("dev-log-exception", "onException");
                }

                ProgressHelper.getInstance().show();

                ProgressHelper.getInstance().hide();
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                dialog.setProgress(101.0F);
                dialog.setBannerVisible(true);

                if (DebugLog.enabled) {
                    DebugLog.log("dev-log-exception", "onResourceReady");
                }

                ProgressHelper.getInstance().show();

                ProgressHelper.getInstance().hide();

                return false;
            }
        });
    }

    private static OrderDialog createOrderDialog(Context context, OrderStorage.OrderInfo orderInfo) {
        if (isAutoRenewSvip(orderInfo)) {
            //如果属性值合法，展示高品质倒计时弹窗
            String[] config = getConfig(orderInfo.getAutopay() == 1, orderInfo.getMonth());
            if (config != null) {
                CountdownDialog countdownDialog = new CountdownDialog(context, orderInfo);
                // 绑定弹窗信息：标题、价格、标签、确认按钮文案
                countdownDialog.bindVipInfo(config);
                return countdownDialog;
            }
        }
        return null;
    }

    /**
     * 对象转json
     */
    public static String toJson(OrderStorage.OrderInfo orderInfo) {
        try {
            // A null order, or any JSONException such as one from a NaN price, ends in "".
            if (orderInfo != null) {
                JSONObject jsonObject = new JSONObject();
                // Android's JSONObject.put removes the key for a null value, so null string fields
                // are left out instead of written as null.
                jsonObject.put("orderNum", orderInfo.getOrderNum());
                jsonObject.put("orderTime", orderInfo.getOrderTime());
                jsonObject.put("oldType", orderInfo.getOldType());
                jsonObject.put("vipType", orderInfo.getVipType());
                jsonObject.put("renew", orderInfo.getRenew());
                jsonObject.put("month", orderInfo.getMonth());
                jsonObject.put("autopay", orderInfo.getAutopay());
                jsonObject.put("price", orderInfo.getPrice());
                jsonObject.put("autotype", orderInfo.getAutotype());
                jsonObject.put("source_id", orderInfo.getSourceId());
                jsonObject.put("couponid", orderInfo.getCouponId());
                jsonObject.put("extend_data", orderInfo.getExtendData());
                jsonObject.put("specialId", orderInfo.getSpecialId());
                return jsonObject.toString();
            }
        } catch (Exception e) {
        }
        return "";
    }

    private static String[] readConfig(int contentLabelType, int month) {
        //读取配置相关
        String config = ContentLabelManager.getInstance().getContent(contentLabelType);
        // A missing or empty config means no VIP dialog.
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        if (DebugLog.enabled) {
            DebugLog.log("dev-log-order", "config:" + config);
        }

        try {
            String[] values = new String[4];
            JSONObject obj = new JSONObject(config);
            // The config is an object keyed by the month as text; a missing month key, v1 or v2
            // throws and yields null, while a missing v3 or v4 falls back to "" through optString.
            JSONObject item = obj.getJSONObject(String.valueOf(month));
            //标题
            values[0] = item.getString("v1");
            //价格
            values[1] = item.getString("v2");
            //标签
            values[2] = item.optString("v3");
            //按钮文字
            values[3] = item.optString("v4");
            return values;
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * autoPay 自动续费
     * month 周期
     *
     * @return 无效返回null
     */
    public static String[] getConfig(boolean autoPay, int month) {
        if (DebugLog.enabled) {
            DebugLog.log("dev-log-order", "auto:" + autoPay + " month:" + month);
        }
        // Example: getConfig(true, 12) reads content label 2 and takes its "12" entry; autoPay
        // false reads label 3.
        return readConfig(autoPay ? 2 : 3, month);
    }

    public static boolean isAutoRenewSvip(OrderStorage.OrderInfo orderInfo) {
        return orderInfo.getRenew() == 1 && orderInfo.getVipType() == 11;
    }

    public static String getOrderTitle(Context context, OrderStorage.OrderInfo orderInfo) {
        // Any pair of renew and vipType not matched below keeps this default text; each format
        // string gets the same action word twice.
        String title = context.getString(R.string.kg_vip_not_pay_order_default);
        if (orderInfo.getRenew() == 1) {
            if (orderInfo.getVipType() == 31) {//音乐
                //XX畅听会员
                title = context.getString(R.string.kg_vip_not_pay_order_open_music, "开通", "开通");
            } else if (orderInfo.getVipType() == 11) {//VIP
                //XX超级VIP会员
                title = context.getString(R.string.kg_vip_not_pay_order_open_svip, "开通", "开通");
            }
        } else if (orderInfo.getRenew() == 2) {
            if (orderInfo.getVipType() == 31) {//音乐
                //XX畅听会员
                title = context.getString(R.string.kg_vip_not_pay_order_open_music, "续费", "续费");
            } else if (orderInfo.getVipType() == 11) {//VIP
                //XX超级VIP会员
                title = context.getString(R.string.kg_vip_not_pay_order_open_svip, "续费", "续费");
            } else if (orderInfo.getVipType() == 33) {//SMUSIC
                title = context.getString(R.string.kg_vip_not_pay_order_open_smusic, "续费", "续费");
            }
        } else if (orderInfo.getRenew() == 3) {
            //畅听会员升级为XXX
            if (orderInfo.getVipType() == 33) {
                title = context.getString(R.string.kg_vip_not_pay_order_music_update_smusic);
            } else if (orderInfo.getVipType() == 11) {//svip
                // For renew 3 with vipType 11, the text depends on the user's current music flag,
                // not on the order.
                if (VipTypeUtils.isMusicVip(PreferenceManager2.getInstance().getMusicFlag())) {
                    //畅听会员升级为超级VIP
                    title = context.getString(R.string.kg_vip_not_pay_order_music_update_svip);
                } else {
                    //VIP升级为超级VIP
                    title = context.getString(R.string.kg_vip_not_pay_order_vip_update_svip);
                }
            }
        }

        return title;
    }

    /**
     * 获取剩余天数，需要看重置时间和end_time的最小值，如果重置时间大于end_time，取end_time
     */
    private static int getRemainingDays() {
        // Returns -1 unless the earlier of the reset and end times is positive and still in the
        // future.
        long currentTime = System.currentTimeMillis();
        long resetTime = DateUtils2.parseTime(
                PreferenceManager2.getInstance().getString(
                        "user_music_reset_time", "")
        );
        long endTime = DateUtils2.parseTime(
                PreferenceManager2.getInstance().getString(
                        "user_music_end_time", "")
        );
        // The earlier time wins: a reset in 10 days and an end in 4 days count as 4 days.
        if (resetTime > endTime) {
            resetTime = endTime;
        }
        int days;
        if (resetTime > 0 && resetTime - currentTime > 0) {
            days = TimeUtil.daysBetween(currentTime, resetTime);
        } else {
            days = -1;
        }
        return days;
    }

    /**
     * 下单时的身份发生变化
     */
    public static boolean isIdentityChanged(OrderStorage.OrderInfo orderInfo) {
        if (DebugLog.enabled) {
            DebugLog.log("OrderUtils", "Vip=" + PreferenceManager2.getInstance().getVipFlag()
                    + ",music=" + PreferenceManager2.getInstance().getMusicFlag()
                    +",vipend="+PreferenceManager2.getInstance().getVipEndTime()
                    + ",musicend=" + PreferenceManager2.getInstance().getMusicEndTime()
                    + ",oldvip=" + orderInfo.getOldVip()
                    + ",oldmusic=" + orderInfo.getOldMusic()
                    +",oldvipendtime="+orderInfo.getOldVipEndTime()
                    + ",oldmusicendtime=" + orderInfo.getOldMusicEndTime());
        }

        // Flags are compared as numbers and end times as text; the current long end time becomes a
        // string for TextUtils.equals, so a null stored end time always counts as changed.
        return PreferenceManager2.getInstance().getVipFlag() != orderInfo.getOldVip() ||
                PreferenceManager2.getInstance().getMusicFlag() != orderInfo.getOldMusic() ||
                !TextUtils.equals(String.valueOf(PreferenceManager2.getInstance().getMusicEndTime()), orderInfo.getOldMusicEndTime()) ||
                !TextUtils.equals(String.valueOf(PreferenceManager2.getInstance().getVipEndTime()), orderInfo.getOldVipEndTime());
    }

    /**
     * 已经超时了
     */
    public static boolean isExpired(OrderStorage.OrderInfo orderInfo) {
        //判断用户是否在三天内完成相应的购买，没有则弹窗失效
        long now = System.currentTimeMillis();
        // 3L * 24L * 3600000L is 259,200,000 ms: an order placed exactly 72 hours ago still passes
        // and expires one millisecond later; a negative offset (an order time ahead of the clock)
        // also expires.
        long off = now - orderInfo.getOrderTime();
        if (off > 3L * 24L * 3600000L || off < 0) {
            return true;
        }
        return false;
    }


    /**
     * A missing or past time makes getRemainingDays return -1, which is below 7, so such an
     * upgrade order also counts as due.
     */
    public static boolean isSvipRenewDue(OrderStorage.OrderInfo orderInfo) {
        //判断SVIP升级款弹窗，当前用户身份是畅听且期限在7天内
        if (orderInfo.getRenew() == 3 && orderInfo.getVipType() == 11 &&
                VipTypeUtils.isMusicVip(PreferenceManager2.getInstance().getMusicFlag()) &&
                getRemainingDays() < 7) {
            return true;
        }
        return false;
    }

    /**
     * @return 返回false才是valid
     */
    public static boolean isInvalid(OrderStorage.OrderInfo orderInfo) {
        // The checks stop at the first hit, so the debug log names only the first reason found.
        if (orderInfo == null) {
            return true;
        }
        //下单时的身份发生变化
        if (isIdentityChanged(orderInfo)) {
            if (DebugLog.enabled) {
                DebugLog.log("OrderUtils", "下单时的身份发生变化");
            }
            return true;
        }
        if (isExpired(orderInfo)) {
            if (DebugLog.enabled) {
                DebugLog.log("OrderUtils", "订单已经超时");
            }
            return true;
        }

        if (isSvipRenewDue(orderInfo)) {
            if (DebugLog.enabled) {
                DebugLog.log("OrderUtils", "订单判断发生变化");
            }
            return true;
        }

        return false;
    }

    /**
     * @return true才是有效订单
     */
    public static boolean isValidOrder(OrderStorage.OrderInfo orderInfo) {
        // As a side effect, an invalid order is deleted from the current user's storage, so later
        // loads return null.
        if (isInvalid(orderInfo)) {
            clearOrder();
            return false;
        }
        return true;
    }

    public static boolean shouldShow(OrderStorage.OrderInfo orderInfo) {
        if (DebugLog.enabled) {
            DebugLog.log("OrderUtils", "订单：" + new Gson().toJson(orderInfo));
        }

        // A shown order is rejected before validation, so it stays stored with its shown status
        // instead of being deleted here.
        if (orderInfo.getStatus() == OrderStorage.OrderInfo.STATUS_SHOWN) {
            if (DebugLog.enabled) {
                DebugLog.log("OrderUtils", "订单已经显示过了");
            }
            return false;
        }

        if (!isValidOrder(orderInfo)) {
            if (DebugLog.enabled) {
                DebugLog.log("OrderUtils", "无效订单");
            }
            return false;
        }

        return true;
    }

    private static void clearOrder() {
        OrderStorage.deleteCurrent();
    }

    private static void markShown(OrderStorage.OrderInfo orderInfo) {
        // Saving the status persists it, so later shouldShow calls stop at the shown check.
        orderInfo.setStatus(OrderStorage.OrderInfo.STATUS_SHOWN);
        OrderStorage.save(orderInfo);
    }

    public static String getCurrentOrderJson() {
        // A missing order also counts as invalid, so this returns "" and clears the already empty
        // slot.
        OrderStorage.OrderInfo orderInfo = OrderStorage.load();
        if (isValidOrder(orderInfo)) {
            return toJson(orderInfo);
        }
        return "";
    }

}

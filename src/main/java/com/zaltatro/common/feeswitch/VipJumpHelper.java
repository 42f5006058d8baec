/*
 * Opens the listen-book VIP center page through VipJumpUtils, taking the page address from config
 * or a built-in default. Each jump marks its Intent with a boolean extra that
 * isListenBookVipCenter reads back. The funnel fields come either from a KpiEvent or from a plain
 * source id. buildVipJumpEntity prepares the same entity without jumping.
 */
package com.zaltatro.common.feeswitch;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.framework.musicfees.VipJumpUtils;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

/**
 * 听书VIP中心跳转工具类
 */
public class VipJumpHelper {
    public static String getVipActivityUrl() {
        String url = ConfigManager.getInstance().getValue(ConfigKeys.LISTEN_BOOK_VIP_CENTER_URL);
        // A missing or empty config value falls back to the built-in default address.
        if (TextUtils.isEmpty(url)) {
            url = "https://vip.example/apps/vo-activity/index-android.html";
        }

        return url;
    }

    private static Intent buildVipJumpIntent() {
        Intent vipIntent = new Intent();
        vipIntent.putExtra("is_listenbook_vip_center", true);
        return vipIntent;
    }

    public static boolean isListenBookVipCenter(Intent intent) {
        if (intent == null) {
            return false;
        }

        // True only when the extra set by buildVipJumpIntent is present and true; a null Intent
        // gives false.
        return intent.getBooleanExtra("is_listenbook_vip_center", false);
    }

    public static void jumpToVipCenter(KpiEvent kpiEvent) {
        if (kpiEvent == null) {
            // A null event is replaced by an empty KpiEvent so its getters can still feed the
            // funnel fields.
            kpiEvent = new KpiEvent();
        }

        Context context = FragmentLauncher.getCurrentPage().getHostContext();
        // The event's value becomes the funnel hash, its remark the special id and its kind the
        // funnel source id.
        VipJumpUtils.create()
                .setSkipAnimation(true)
                .setFromType(1)
                .setJumpUrl(getVipActivityUrl())
                .setIntent(buildVipJumpIntent())
                .setFunnelHash(kpiEvent.getValue())
                .setSpecialId(kpiEvent.getRemark())
                .setFunnelSourceId(kpiEvent.getKind())
                .setLongAudio(true)
                .jump(context);
    }

    /**
     * 与jumpToVipCenter跳转同一页面，不传入Remark/Value/Kind，改用sourceId
     */
    public static void jumpToVipCenterById(int sourceId) {
        Context context = FragmentLauncher.getCurrentPage().getHostContext();

        VipJumpUtils.create()
                .setSkipAnimation(true)
                .setFromType(1)
                .setJumpUrl(getVipActivityUrl())
                .setIntent(buildVipJumpIntent())
                .setFunnelSourceId(sourceId)
                .setLongAudio(true)
                .jump(context);
    }

    public static VipJumpUtils.VipJumpEntity buildVipJumpEntity() {
        // Returns the entity without jumping and with no funnel fields, leaving those and the jump
        // call to the caller.
        return VipJumpUtils.create()
                .setSkipAnimation(true)
                .setFromType(1)
                .setLongAudio(true)
                .setIntent(buildVipJumpIntent())
                .setJumpUrl(getVipActivityUrl());
    }
}

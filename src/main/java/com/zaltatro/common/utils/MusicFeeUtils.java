/*
 * Maps the fee type strings "1", "5" and "6" to labels, product ids and a VIP flag, and builds a
 * tip-text and code pair for a song's fee state. Comparisons ignore case, and any other value,
 * null included, falls to the default branch. tintBackground recolors a view's background with the
 * current skin widget color.
 */
package com.zaltatro.common.utils;

import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.widget.TextView;

import com.zaltatro.android.audiobook.VipPriceHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.feeswitch.ListenBookVipUtils;
import com.zaltatro.common.musicfees.helper.FeeDisplayHelper;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.framework.musicfees.MusicFeesHelper;
import com.zaltatro.framework.musicfees.bean.FeeSongBean;
import com.zaltatro.framework.musicfees.check.MusicFeesChecker2;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.label.ContentLabelManager;

public class MusicFeeUtils {
    /**
     * With z false this returns getFeeLabel. With z true only type "1" yields text: the VIP price
     * button text, chosen by whether a daily quota exists. Every other type then gives an empty
     * string rather than null.
     */
    public static String getFeeTip(String str, boolean z) {
        if (!z) {
            return getFeeLabel(str);
        }
        return "1".equalsIgnoreCase(str) ? VipPriceHelper.getButtonText(ListenBookVipUtils.hasDailyQuota()) : "";
    }

    /**
     * Type "1" gives the content label with id 11, falling back to the given default text. "5" and
     * "6" give FeeDisplayHelper's button text, and anything else gives null.
     */
    public static String getFeeLabel(String str) {
        if ("1".equalsIgnoreCase(str)) {
            return getVipDesc();
        }
        if (!"6".equalsIgnoreCase(str) && !"5".equalsIgnoreCase(str)) {
            return null;
        }
        return FeeDisplayHelper.getFeeButtonText(str);
    }

    /**
     * Returns 211101 for "5" or "6" and 2090 for every other type, null included.
     */
    public static int getPaidProductId(String str) {
        if ("6".equalsIgnoreCase(str) || "5".equalsIgnoreCase(str)) {
            return 211101;
        }
        return 2090;
    }

    public static boolean isVipType(String str) {
        return "6".equalsIgnoreCase(str) || "5".equalsIgnoreCase(str);
    }

    /**
     * Same split as getPaidProductId, but "5" and "6" map to 211102.
     */
    public static int getPaidProductIdAlt(String str) {
        if ("6".equalsIgnoreCase(str) || "5".equalsIgnoreCase(str)) {
            return 211102;
        }
        return 2090;
    }

    private static String getVipDesc() {
        return ContentLabelManager.getInstance().getContent(11, "开通会员");
    }

    public static Pair<String, String> getFeeTipPair(FeeSongBean bean) {
        if (bean == null) {
            return null;
        }
        return buildFeeTip(bean.status, bean.privilege, bean.payType, bean.failProcess, bean.transParam);
    }

    /**
     * Returns null when the status is free or no purchase is needed. Otherwise a VIP badge pair
     * wins when MusicFeesChecker2 asks for one and one exists. If not, the pair holds tip text
     * first and a membership code second: "3" for super VIP, "4" for an active music VIP, "1" for
     * neither. The text variant comes from the offline-download fail-process flag, or for
     * non-members from the advance music pack check.
     */
    private static Pair<String, String> buildFeeTip(int i, int i2, int i3, int i4, MusicTransParamEnenty musicTransParamEnenty) {
        if (MusicFeesHelper.isFreeStatus(i) || !MusicFeesHelper.needBuy(i2, i3)) {
            return null;
        }
        if (MusicFeesChecker2.useVipBadge(i2, i3)) {
            Pair<String, String> vipBadge = FeeDisplayHelper.getVipBadge();
            if (vipBadge != null) {
                return vipBadge;
            }
        }
        String str;
        String str2;
        if (UserPrefs.isSuperVip()) {
            str = MusicFeesHelper.isOfflineLimitedDownload(i4) ? "您已开通豪华VIP，下载的歌曲会员期内可离线播放" : "您已开通豪华VIP，畅享千万付费歌曲";
            str2 = "3";
        } else if (UserPrefs.isMusicVipActive()) {
            str = MusicFeesHelper.isOfflineLimitedDownload(i4) ? "您已开通音乐包，下载的歌曲会员期内可离线播放" : "您已开通音乐包，畅享千万付费歌曲";
            str2 = "4";
        } else {
            str = com.zaltatro.framework.musicfees.check.MusicFeeUtils.isAdvanceMusicPack(musicTransParamEnenty) ? "开通会员即可畅听歌曲完整版" : "开通会员畅享该歌曲";
            str2 = "1";
        }
        return Pair.create(str, str2);
    }

    public static String getFeeTitle(String str) {
        if ("1".equalsIgnoreCase(str)) {
            return getVipDesc();
        }
        if (!"6".equalsIgnoreCase(str) && !"5".equalsIgnoreCase(str)) {
            return null;
        }
        return FeeDisplayHelper.getFeeButtonText(str);
    }

    public static void tintBackground(TextView textView) {
        Drawable background = textView.getBackground();
        if (background != null) {
            // mutate gives this view its own drawable state, so the color filter does not reach
            // other views sharing the same background resource.
            background.mutate();
            int color = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
            SkinManager2.getInstance();
            background.setColorFilter(SkinManager2.getColorFilter(color));
        }
    }
}

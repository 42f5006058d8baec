/*
 * Styles a TextView as a guard tag, but only when a remote switch is on and a user is logged in.
 * applyGuardTag prefers the big-guard variant over the little one. It sets a background chosen by
 * type, label text from remote config with built-in fallbacks, and gravity from type. It returns
 * whether a tag was applied, and in every false case the view is left untouched.
 */
package com.zaltatro.fanxing.util;

import android.view.Gravity;
import android.widget.TextView;

import com.zaltatro.common.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.SystemConfig;
import com.zaltatro.fanxing.base.global.GlobalUser;

public class GuardTagUtil {

    /**
     * 应用守护标签
     *
     * @param isBigWithG     是否使用大守护
     * @param isLittleWithG  是否使用小守护
     * @param abMainTab      标签view
     * @param type           标签样式类型
     */
    public static boolean applyGuardTag(int isBigWithG, int isLittleWithG, TextView abMainTab, int type) {
        DebugLog.debug("GuardTagUtil", "isWithGuard: " + isBigWithG + ", " + isLittleWithG);

        // This is checked before the view, so with the switch off or a user id of 0 or below it
        // returns false even for a null view.
        if (!isGuardTagEnabled() || GlobalUser.getKugouUserId() <= 0) {
            DebugLog.debug("GuardTagUtil", "isWithGuard: " + "开关未开 或 未登录");
            return false;
        }
        if (abMainTab == null || (isBigWithG == 0 && isLittleWithG == 0)) {
            DebugLog.debug("GuardTagUtil", "isWithGuard: " + "无守护, " + (abMainTab == null));
            return false;
        }
        // Big guard wins when both flags are 1. Flags other than 0 and 1 (for example 2 and 0)
        // pass the earlier check but fall through to the final false branch.
        if (1 == isBigWithG) {
            //大守护
            if (getBigGuardBackground(type) != 0) {
                abMainTab.setBackgroundResource(getBigGuardBackground(type));
            } else {
                abMainTab.setBackgroundResource(R.drawable.fx_live_list_item_live_recent);
            }
            abMainTab.setText(getGuardName());
            setTagGravity(abMainTab, type);
            DebugLog.debug("GuardTagUtil", "isWithGuard: " + "大守护");
            return true;
        } else if (1 == isLittleWithG) {
            //小守护
            if (getLittleGuardBackground(type) != 0) {
                abMainTab.setBackgroundResource(getLittleGuardBackground(type));
            } else {
                abMainTab.setBackgroundResource(R.drawable.fx_live_list_item_live_recent);
            }
            abMainTab.setText(getLittleGuardName());
            setTagGravity(abMainTab, type);
            DebugLog.debug("GuardTagUtil", "isWithGuard: " + "小守护");
            return true;
        } else {
            DebugLog.debug("GuardTagUtil", "isWithGuard: " + "无守护");
            return false;
        }
    }

    /**
     * 设置守护标签 文字位置
     *
     * @param type 0 靠左垂直居中，其他居中
     */
    public static void setTagGravity(TextView abMainTab, int type) {
        if (abMainTab == null) {
            return ;
        }
        // Type 0 aligns the text to the start and centres it vertically. Types 1 and above and
        // negative types centre it both ways.
        if (type == 0) {
            abMainTab.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        } else {
            abMainTab.setGravity(Gravity.CENTER);
        }
    }

    private static boolean isGuardTagEnabled() {
        // The default of 1 keeps the tag shown when the config gives no value. Any stored value
        // other than 1 turns every tag off.
        return 1 == SystemConfig.getInt3("fx_kan_guard_tag_show", 1);
    }

    private static String getGuardName() {
        // The label is remote-configurable, and the literal is only the fallback. The little-guard
        // label below works the same way.
        return SystemConfig.getString2("fx_kan_guard_tag", "守护");
    }

    private static String getLittleGuardName() {
        return SystemConfig.getString2("fx_kan_little_guard_tag", "豆粉");
    }

    /**
     * Returns 0 for unknown types as a sentinel, and applyGuardTag replaces it with the generic
     * background.
     */
    private static int getBigGuardBackground(int type) {
        switch (type) {
            case 0:
                return R.drawable.fx_guard_tag_big_main;
            case 1:
                return R.drawable.fx_guard_tag_big_focus;
            default:
                return 0;
        }
    }

    private static int getLittleGuardBackground(int type) {
        switch (type) {
            case 0:
                return R.drawable.fx_guard_tag_little_main;
            case 1:
                return R.drawable.fx_guard_tag_little_focus;
            default:
                return 0;
        }
    }

}

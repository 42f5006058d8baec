package com.zaltatro.common.useraccount.utils;

import java.util.ArrayList;
import java.util.List;

/** The text of the dialog that asks a user to bind a phone, WeChat or QQ before signing in. */
public class BindTipsBuilder {

    /**
     * Names the offered bind options; with more than one offered (typeCount) the user may pick
     * any of them.
     */
    public static String build(boolean hasMobile, boolean hasWechat, boolean hasQQ, int typeCount) {
        List<String> options = new ArrayList<String>();
        if (hasMobile) {
            options.add("手机号");
        }
        if (hasWechat) {
            options.add("微信");
        }
        if (hasQQ) {
            options.add("QQ");
        }
        StringBuilder sb = new StringBuilder("为了你的帐号安全，请先绑定");
        for (int i = 0; i < options.size(); i++) {
            if (i > 0) {
                sb.append(i == options.size() - 1 ? "或" : "、");
            }
            sb.append(options.get(i));
        }
        if (typeCount > 1) {
            sb.append("中的任一方式");
        }
        sb.append("后再登录");
        return sb.toString();
    }
}

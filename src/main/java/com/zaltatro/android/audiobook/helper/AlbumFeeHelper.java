/*
 * Decides whether an album must be paid for, combining flags from a ProgramAlbumFeeModel with a
 * per-user switch read from remote config. isPayRequired consults isFeeAllowedForUser only when
 * the album is paid, not free to listen and not VIP-supported. isFeeAllowedForUser caches its
 * answer in two static fields keyed by the current valid user id, and re-reads config only when
 * that id changes. isUserInConfigList matches the user id's last digit against a comma-separated
 * list.
 */
package com.zaltatro.android.audiobook.helper;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.audiobook.entity.ProgramAlbumFeeModel;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;

/**
 * 电台收费判断工具。
 * <p>
 * 判定逻辑：
 * <ul>
 *   <li>{@link #isPayRequired(ProgramAlbumFeeModel)}：is_pay>0 且非免费收听，且支持 VIP 或 {@link #isFeeAllowedForUser()} 为 true。</li>
 *   <li>{@link #isFeeAllowedForUser()}：按配置中的用户尾号名单决定，命中名单时返回 false。</li>
 * </ul>
 */
public class AlbumFeeHelper {

    /**
     * Cached result of the last config check; it is valid only while lastCheckedUserId equals the
     * current valid user id.
     */
    private static boolean feeAllowed;
    private static long lastCheckedUserId;

    static {
        // Starting at -1 makes the first call read config, unless the current id is itself -1.
        lastCheckedUserId = -1;
        feeAllowed = true;
    }

    /**
     * 判断电台是否需要付费收听。
     *
     * @param entityData ProgramAlbumFeeModel（可为 null，返回 false）。
     */
    public static boolean isPayRequired(ProgramAlbumFeeModel entityData) {
        if (entityData == null || entityData.getData() == null) {
            return false;
        }
        ProgramAlbumFeeModel.DataBean dataBean = entityData.getData();
        // Short-circuit order matters. For example, is_pay=1, listenFree=false and supportVip=true
        // gives true without reading config, while supportVip=false makes the result equal
        // isFeeAllowedForUser().
        return dataBean.getIs_pay() > 0
                && !dataBean.isListenFree()
                && (dataBean.isSupportVip() || isFeeAllowedForUser());
    }

    /**
     * 当前用户是否不在配置名单中。
     * 首次访问或切换账号时重新读取配置，结果按用户缓存。
     */
    public static boolean isFeeAllowedForUser() {
        // Config is re-read only on a user id change, so a config update for the same user is not
        // seen until the id changes.
        if (lastCheckedUserId != UserPrefs.getValidUserId()) {
            lastCheckedUserId = UserPrefs.getValidUserId();
            String config = ConfigManager.getInstance().getConfig(AppConstants.LBOOK_CONFIG_KEY);
            // A hit in the list means the fee is not allowed.
            feeAllowed = !isUserInConfigList(config);
            if (DebugLog.isDebug && DebugLog.isDebug) {
                DebugLog.log("LBookConfigUtils", "config:" + config);
            }
        }
        return feeAllowed;
    }

    /**
     * 以 userId % 10 与名单逐项匹配；无有效用户时用 -1 匹配。
     *
     * @param str 逗号分隔的名单字符串，形如 "1,3,5"。
     */
    private static boolean isUserInConfigList(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        String[] ss = str.split(",");
        if (!CollectionUtils.isNotEmpty(ss)) {
            return false;
        }
        // For example, user id 12345 gives 5, which matches the list "1,3,5". With no valid user,
        // only a "-1" entry can match.
        long l = UserPrefs.hasValidUser() ? (UserPrefs.getValidUserId() % 10) : -1;
        for (String str1 : ss) {
            // This is an exact string compare with no trimming, so an entry " 5" does not match
            // "5".
            if (!TextUtils.isEmpty(str1) && str1.equals(String.valueOf(l))) {
                return true;
            }
        }
        return false;
    }
}

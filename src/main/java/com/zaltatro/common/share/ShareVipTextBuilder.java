/*
 * Picks the VIP or the normal share wording from string resources, depending on
 * UserPrefs.isSuperVipChecked. Each builder falls back to the normal or the given text when the
 * user is not VIP.
 */
package com.zaltatro.common.share;

import android.text.TextUtils;

import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;

/**
 * 为分享内容构造VIP相关文案的工具类。
 */
public class ShareVipTextBuilder {

    /**
     * 是否使用VIP分享文案。
     */
    private static boolean isVipUser() {
        return UserPrefs.isSuperVipChecked();
    }

    /**
     * 构建普通内容的分享文案。
     *
     * @param baseText    基础文案
     * @return  处理后的文案
     */
    public static String buildVipCommonText(String baseText) {
        // An empty input is returned unchanged, so null stays null.
        if (TextUtils.isEmpty(baseText)) {
            return baseText;
        }
        if (isVipUser()) {
            return KGCommonApplication.getContext().getString(R.string.kg_share_vip_common_text, baseText);
        }
        return baseText;
    }

    /**
     * 构建视频内容的分享文案。
     *
     * @param baseText    基础文案
     * @return  处理后的文案
     */
    public static String buildVipMvText(String baseText) {
        if (TextUtils.isEmpty(baseText)) {
            return baseText;
        }
        // The VIP text for videos is a fixed resource and ignores baseText.
        if (isVipUser()) {
            return KGCommonApplication.getContext().getString(R.string.kg_share_vip_mv_default_text);
        }
        return baseText;
    }

    /**
     * 构建歌单内容的分享文案。
     *
     * @param baseText    基础文案
     * @return  处理后的文案
     */
    public static String buildVipSpecialText(String baseText) {
        // An empty name or a non-VIP user gets the normal resource formatted with baseText, so a
        // resource string is returned even for empty input.
        if (TextUtils.isEmpty(baseText) || !isVipUser()) {
            return KGCommonApplication.getContext().getString(R.string.kg_share_normal_common_text, baseText);
        }

        return KGCommonApplication.getContext().getString(R.string.kg_share_vip_special_text, baseText);
    }

    /**
     * 构建专辑/电台内容的分享文案。
     *
     * @param name        名称
     * @param isLiveradio 是否为电台
     * @return  处理后的文案
     */
    public static String buildVipAlbumText(String name, boolean isLiveradio) {
        if (TextUtils.isEmpty(name) || !isVipUser()) {
            return KGCommonApplication.getContext().getString(R.string.kg_share_normal_common_text, name);
        }

        // VIP users get the radio wording when isLiveradio is set and the album wording otherwise.
        if (isLiveradio) {
            return KGCommonApplication.getContext().getString(R.string.kg_share_vip_album_lbook_text, name);
        } else {
            return KGCommonApplication.getContext().getString(R.string.kg_share_vip_album_text, name);
        }
    }
}

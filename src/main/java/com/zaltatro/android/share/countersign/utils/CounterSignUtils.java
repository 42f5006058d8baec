package com.zaltatro.android.share.countersign.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Helpers for share codes typed into search and for what they resolve to.
 */
public class CounterSignUtils {

    /** Codes are 4 to 16 letters or digits with at least one digit. */
    private static final String CODE_PATTERN = "(?=.*[0-9])[0-9A-Za-z]{4,16}";

    /** The share code the search text holds once spaces are dropped, or null when it holds none. */
    public static String extractCode(String searchText) {
        if (TextUtils.isEmpty(searchText)) {
            return null;
        }
        String code = searchText.replaceAll("\\s+", "");
        return code.matches(CODE_PATTERN) ? code : null;
    }

    /** The cover address with its size placeholder filled for the banner's avatar. */
    public static String formatImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return url.replace("{size}", "150");
    }

    /** The banner's title: a song as "author - name", a cloud list as the author's favourites, else the name with its author. */
    public static String buildTitle(Context context, String name, String authorName, int type) {
        String safeName = name == null ? "" : name;
        if (TextUtils.isEmpty(authorName)) {
            return safeName;
        }
        switch (type) {
            case 1:
                return authorName + " - " + safeName;
            case 4:
                return authorName + "喜欢的音乐";
            default:
                return safeName + " - " + authorName;
        }
    }

    /** The address of the cover picture the share service made for a share-code request. */
    private static final com.zaltatro.common.config.ConfigKey IMAGE_URL =
            new com.zaltatro.common.config.ConfigKey("countersign_image_url");

    /** The key the share service signs this user's share codes with: the user's session token. */
    public static String getSignKey() {
        String token = com.zaltatro.common.environment.UserPrefs.getToken();
        return token == null ? "" : token;
    }

    /** The sentence a share code goes out in; empty without a code. */
    public static String toSignText(String sign) {
        if (TextUtils.isEmpty(sign)) {
            return "";
        }
        return "复制口令「" + sign + "」，打开乐听搜索即可收听";
    }

    /** The address of the cover picture of the share-code request with this id; empty without an id. */
    public static String buildCacheKey(String requestId) {
        if (TextUtils.isEmpty(requestId)) {
            return "";
        }
        return com.zaltatro.common.network.NetworkUtils.getConfigOrDefault(IMAGE_URL, "http://share.example/countersign/img/")
                + requestId + ".jpg";
    }
}

/*
 * Turns a comment avatar path into a url the image loader can open. Values that already start with
 * one of the listed schemes pass through unchanged, other values get one of three prefixes held in
 * static fields, and null or empty input yields an empty string.
 */
package com.zaltatro.android.albumsquare.square.comment;

import android.text.TextUtils;

public class AlbumCommentImageUrls {
    private static volatile String firstPrefix = "";
    private static String firstMatch = "";
    private static String secondPrefix = "";
    private static String secondMatch = "";
    private static String thirdPrefix = "";

    // Relative image paths get a host prefix picked by what the path contains
    public static String resolveImageUrl(String img_url) {
        if (!TextUtils.isEmpty(img_url)) {
            if (!hasLoadableScheme(img_url)) {
                String prefix = img_url.contains(firstMatch) ? firstPrefix : img_url.contains(secondMatch) ? secondPrefix : thirdPrefix;
                if (prefix.endsWith("/")) {
                    prefix = prefix.substring(1);
                }
                if (!img_url.startsWith("/")) {
                    img_url = "" + img_url;
                }
                return prefix + img_url;
            }
            return img_url;
        }
        return "";
    }

    /** Schemes the image loader reads directly; any other url counts as a relative path. */
    private static final String[] LOADABLE_SCHEMES = {
            "http://", "https://", "file://", "content://", "assets://", "drawable://"};

    private static boolean hasLoadableScheme(String url) {
        String lower = url.toLowerCase(java.util.Locale.US);
        for (String scheme : LOADABLE_SCHEMES) {
            if (lower.startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }
}

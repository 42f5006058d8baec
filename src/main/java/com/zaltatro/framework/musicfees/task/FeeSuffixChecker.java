/*
 * Tells whether a hash string ends with the suffix held in StoragePaths.kglaSuffix; a null or
 * empty hash counts as not ending with it.
 */
package com.zaltatro.framework.musicfees.task;

import android.text.TextUtils;

import com.zaltatro.common.constant.StoragePaths;

/**
 * 收费歌曲hash后缀判断.
 */
public class FeeSuffixChecker {

    /**
     * 判断hash是否以收费后缀结尾。
     */
    public static boolean endsWithSuffix(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return false;
        }
        return hash.endsWith(StoragePaths.kglaSuffix);
    }

}

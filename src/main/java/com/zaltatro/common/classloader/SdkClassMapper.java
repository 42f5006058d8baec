/*
 * Turns lookups of names like sdk.SdkLoadIndicator_12 into SdkMark.Box.markLoaded(12) and always
 * declines, so a mapper scan continues past it.
 */
package com.zaltatro.common.classloader;

import android.util.Log;

import sdk.SdkMark;

public class SdkClassMapper implements ClassMapper {

    @Override
    public boolean accept(String className) {
        if (!className.startsWith("sdk.SdkLoadIndicator_")) {
            return false;
        }
        // Splitting on underscores must give exactly two parts; "sdk.SdkLoadIndicator_1_2" gives
        // three and is ignored, and a non-numeric or negative suffix leaves code below zero.
        String[] segments = className.split("_");
        if (segments != null && segments.length == 2) {
            int code = -1;        // 默认值 -1
            try {
                code = Integer.parseInt(segments[1]);
            } catch (Throwable ignore) {
            }
            if (code >= 0) {
                Log.e("JarClassMapper", "jar.code = " + code);

                SdkMark.Box.markLoaded(code);
            }
        }

        return false;
    }

}

/*
 * Maps a server error code to a user-facing message. Four codes resolve to string resources (90010
 * and 90011 share one), two resolve to fixed text, and any other code keeps the generic
 * network-error text.
 */
package com.zaltatro.android.aiRead.util;

import android.content.Context;

import com.zaltatro.android.remix.R;

public class AIErrorMessages {

    public static String getErrorMessage(Context context, int errorCode) {
        // Returned unchanged for every unlisted code, including 0.
        String error = "网络错误";
        switch (errorCode) {
            case 90003:
                error = context.getString(R.string.e9);
                break;
            case 90010:
                error = context.getString(R.string.e_);
                break;
            case 90011:
                error = context.getString(R.string.e_);
                break;
            case 90013:
                error = context.getString(R.string.eb);
                break;
            case 90016:
                error = "电台分类不存在";
                break;
            case 90017:
                error = "电台标题已经存在";
                break;
        }
        return error;
    }
}

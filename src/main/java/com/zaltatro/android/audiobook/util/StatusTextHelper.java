package com.zaltatro.android.audiobook.util;

/**
 * Turns the review state of a user's AI radio into the line its row shows, with the codes the
 * app's other uploads use: 0 and 1 under review, 2 published, 3 rejected.
 */
public class StatusTextHelper {

    public static String getStatusText(int status) {
        switch (status) {
            case 0:
            case 1:
                return "审核中...";
            case 2:
                return "已发布";
            case 3:
                return "审核未通过";
            default:
                return "";
        }
    }
}

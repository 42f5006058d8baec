package com.zaltatro.android.app.player.comment.data;

import android.content.Context;
import android.content.res.Resources;

/** Helpers of the comment pages. */
public class CommentNavigator {

    /**
     * The name of a resource (e.g. "skin_comment_name" for R.color.skin_comment_name), which the
     * skin looks colours up by; null for an id the app doesn't have.
     */
    public static String getResourceKey(Context context, int resId) {
        try {
            return context.getResources().getResourceEntryName(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}

package com.zaltatro.android.app.tabting;

import android.content.Context;

import com.zaltatro.android.remix.R;

/**
 * Helpers of the listening tab that the player uses: the text of the story tip that the long-audio
 * player shows, which leads to the tab's stories.
 */
public class TabTingHelper {

    /** The story tip's text. */
    public static String getTipText(Context context) {
        return context.getString(R.string.tabting_story_tip);
    }
}

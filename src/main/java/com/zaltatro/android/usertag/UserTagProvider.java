package com.zaltatro.android.usertag;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.prefs.PreferenceManager2;

import java.util.ArrayList;
import java.util.List;

/** The signed-in user's tags, as the account data stored them ("user_tags", comma-separated). */
public class UserTagProvider {

    public static List<String> getUserTags(Context context) {
        List<String> tags = new ArrayList<>();
        String stored = PreferenceManager2.getInstance().getString("user_tags", "");
        if (TextUtils.isEmpty(stored)) {
            return tags;
        }
        for (String tag : stored.split(",")) {
            String trimmed = tag.trim();
            if (!trimmed.isEmpty()) {
                tags.add(trimmed);
            }
        }
        return tags;
    }
}

package com.zaltatro.android.musiccircle.bean;

import org.json.JSONObject;

/** A mini program that a dynamic shares: its name, description and icon. */
public class DynamicMiniProTweet {

    private String name;
    private String desc;
    private String icon;

    /** Reads a mini program from its JSON, or gives null when there is none. */
    public static DynamicMiniProTweet parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        DynamicMiniProTweet tweet = new DynamicMiniProTweet();
        tweet.name = json.optString("name");
        tweet.desc = json.optString("desc");
        tweet.icon = json.optString("icon");
        return tweet;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }
}

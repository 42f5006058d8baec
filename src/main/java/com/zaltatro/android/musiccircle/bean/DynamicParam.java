package com.zaltatro.android.musiccircle.bean;

import org.json.JSONObject;

/** The dynamic that a message-center message points to, read from the message's info. */
public class DynamicParam {

    public String dynamicId;
    public String uniq_key;
    public String title;
    public String url;
    public String hash;
    public long commentId;
    public int dynamicType;
    public int listId;
    public long dynamic_userid;
    public long collectTime;
    public String object_pic;
    public String song_pic;
    public String song_name;
    public String singer_name;
    /** The page the message opens, and its title. */
    public String redirecturlandroid;
    public String redirecttitle;

    /** Reads the dynamic from a message's info; the message's tid stands in for a missing id. */
    public static DynamicParam parse(JSONObject info, String tid) {
        if (info == null) {
            return null;
        }
        DynamicParam param = new DynamicParam();
        param.dynamicId = info.optString("dynamic_id", tid);
        param.uniq_key = info.optString("uniq_key");
        param.title = info.optString("title");
        param.url = info.optString("url");
        param.hash = info.optString("hash");
        param.commentId = info.optLong("commentid");
        param.dynamicType = info.optInt("dynamic_type");
        param.listId = info.optInt("listid");
        param.dynamic_userid = info.optLong("dynamic_userid");
        param.collectTime = info.optLong("collect_time");
        param.object_pic = info.optString("object_pic");
        param.song_pic = info.optString("song_pic");
        param.song_name = info.optString("song_name");
        param.singer_name = info.optString("singer_name");
        param.redirecturlandroid = info.optString("redirecturlandroid");
        param.redirecttitle = info.optString("redirecttitle");
        return param;
    }
}

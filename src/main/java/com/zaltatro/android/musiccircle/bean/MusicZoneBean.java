package com.zaltatro.android.musiccircle.bean;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.common.entity.KGMusic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An item of the music zone: a song that a user put into a dynamic or a topic, with who did it,
 * its collect state, and its latest comments.
 */
public class MusicZoneBean {

    public long dynamicID;
    public long topicId;
    public long musicZoneId;
    public long commentId;
    public long collectTime;
    public int dynamicType;
    public int listId;
    public long userid;
    public String dynamicUserName;
    public String dynamicUserPic;
    public int dynamicUserGender;
    public String originMusicHash;
    public KGMusic song;
    /** The item's social flags, as its status gives them. */
    public long socialFlags;
    /** Where the item's song comes from; 2 for a song that the user posted. */
    public int sourceType;
    public MusicZoneVariableBean stat;
    /** The dynamic that the item stands for. */
    public DynamicEntity content;
    public ArrayList<CommentEntity> comments = new ArrayList<>();
    public int commentCount;

    /** Reads the item's ids, its song and its collect state from the item's info. */
    public void parseInfo(JSONObject info) {
        if (info == null) {
            return;
        }
        dynamicID = info.optLong("dynamic_id");
        topicId = info.optLong("topic_id");
        musicZoneId = info.optLong("id");
        originMusicHash = info.optString("origin_hash");
        JSONObject songObj = info.optJSONObject("song");
        if (songObj != null) {
            KGMusic music = new KGMusic();
            music.setHash(songObj.optString("hash"));
            music.setDisplayName(songObj.optString("filename"));
            music.setMixId(songObj.optLong("mixsongid"));
            song = music;
        }
        stat = new MusicZoneVariableBean();
        stat.is_collect = info.optInt("is_collect");
        stat.collect_num = info.optInt("collect_num");
    }

    /**
     * Reads the item's latest comments: either a list, or an object with the list and the total
     * count. Text that isn't JSON leaves the comments as they are.
     */
    public void parseCommentInfo(String commentInfo) {
        if (TextUtils.isEmpty(commentInfo)) {
            return;
        }
        try {
            JSONArray list;
            String text = commentInfo.trim();
            if (text.startsWith("[")) {
                list = new JSONArray(text);
                commentCount = list.length();
            } else {
                JSONObject obj = new JSONObject(text);
                list = obj.optJSONArray("list");
                commentCount = obj.optInt("count", list == null ? 0 : list.length());
            }
            comments.clear();
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                CommentEntity comment = new CommentEntity();
                comment.id = item.optString("id");
                comment.userId = item.optString("user_id");
                comment.userName = item.optString("user_name");
                comment.userPic = item.optString("user_pic");
                comment.content = item.optString("content");
                comment.addTime = item.optString("addtime");
                comments.add(comment);
            }
        } catch (JSONException e) {
            // not JSON: keep what the item had
        }
    }
}

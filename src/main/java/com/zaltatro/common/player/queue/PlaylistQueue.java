/*
 * Queue entity for a playlist with type code 1. It copies playlist identity from a played song
 * wrapper, and stores author id and global collection id as an ext-info JSON string that
 * parseExtInfo reads back.
 */
package com.zaltatro.common.player.queue;

import android.text.TextUtils;

import com.zaltatro.common.player.queue2.QueueInfoEntity;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌单队列
 */
public class PlaylistQueue extends QueueInfoEntity{

    public long authorId;
    public String globalCollectionId;
    public PlaylistQueue(){
        typeName = "歌单";
        typeCode = 1;
    }

    @Override
    public void fillFrom(KGMusicWrapper wrapper){
        super.fillFrom(wrapper);
        // The cast narrows the wrapper id to the int field.
        id = (int) wrapper.getInfo().getId();
        authorId = wrapper.getInfo().getAuthorId();
        author = wrapper.getInfo().getName();
        title = wrapper.getInfo().getTitle();
        imgUrl = wrapper.getInfo().getImgUrl();
        globalCollectionId = wrapper.getInfo().getGlobalCollectionId();
    }

    @Override
    public void parseExtInfo(String extInfo){
        super.parseExtInfo(extInfo);
        try {
            JSONObject subJson = new JSONObject(extInfo);
            // optLong and optString give 0 and an empty string for missing keys. Since getExtInfo
            // drops a null value when putting it, a null collection id comes back as an empty
            // string.
            authorId = subJson.optLong("AUTHOR_ID");
            globalCollectionId = subJson.optString("global_collection_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getExtInfo() {
        String extInfo = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("AUTHOR_ID" , authorId);
            jsonObject.put("global_collection_id", globalCollectionId);
            extInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extInfo;
    }

    @Override
    public boolean equals(Object obj) {
        boolean res = super.equals(obj);
        if (res) {
            PlaylistQueue other = (PlaylistQueue) obj;
            // Beyond the base comparison, both global collection ids must match; TextUtils.equals
            // treats two nulls as equal.
            if (!TextUtils.equals(globalCollectionId, other.globalCollectionId)) {
                return false;
            } else {
                return true;
            }
        }
        return res;
    }
}

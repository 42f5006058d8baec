package com.zaltatro.common.player.queue;

import android.text.TextUtils;

import com.zaltatro.common.player.queue2.QueueInfoEntity;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queue built from an album (music link source 1022): the album's id, name, cover and singer. A
 * queue played from a tag page also names the tag (its id, name and the id of its song list),
 * kept in the queue's ext info.
 */
public class AlbumQueueInfo extends QueueInfoEntity {

    public int songTagId;
    public int tagId;
    public String tagName;

    public AlbumQueueInfo() {
        musicLinkSource = 1022;
    }

    @Override
    public void fillFrom(KGMusicWrapper wrapper) {
        super.fillFrom(wrapper);
        id = (int) wrapper.getAlbumId();
        title = wrapper.getAlbumName();
        imgUrl = wrapper.getCoverUrl();
        author = wrapper.getSingerName();
    }

    @Override
    public String getExtInfo() {
        if (tagId == 0 && songTagId == 0 && TextUtils.isEmpty(tagName)) {
            return "";
        }
        JSONObject ext = new JSONObject();
        try {
            ext.put("song_tag_id", songTagId);
            ext.put("tag_id", tagId);
            ext.put("tag_name", tagName);
        } catch (JSONException e) {
            // only non-finite numbers fail
        }
        return ext.toString();
    }

    @Override
    public void parseExtInfo(String extInfo) {
        try {
            JSONObject ext = new JSONObject(extInfo);
            songTagId = ext.optInt("song_tag_id");
            tagId = ext.optInt("tag_id");
            tagName = ext.optString("tag_name", null);
        } catch (JSONException e) {
            parseFailed = true;
        }
    }
}

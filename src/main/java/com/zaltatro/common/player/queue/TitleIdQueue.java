/*
 * Queue entity for a singer with type code 4. Its title and id come from the wrapper's
 * title-and-id JSON or, failing that, from the singer fields.
 */
package com.zaltatro.common.player.queue;

import android.text.TextUtils;

import com.zaltatro.common.player.queue2.QueueInfoEntity;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class TitleIdQueue extends QueueInfoEntity {

    public TitleIdQueue(){
        typeName = "歌手";
        typeCode = 4;
    }

    @Override
    public void fillFrom(KGMusicWrapper wrapper) {
        super.fillFrom(wrapper);
        if(!TextUtils.isEmpty(wrapper.getTitleAndIdJson())) {
            parseTitleAndId(wrapper.getTitleAndIdJson());
        }
        // Both fields are replaced together: JSON with a title but no id gives id 0 from optInt,
        // so the singer id and name overwrite both.
        if(TextUtils.isEmpty(title) || id == 0) {
            id = (int)wrapper.getInfo().getSingerId();
            title = wrapper.getInfo().getSingerName();
        }
    }

    @Override
    public String getPageCacheKey(){
        // For title A and id 5 the key is {"title":"A","id":5}; a JSON error gives an empty key.
        String title = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("title", this.title);
            jsonObject.put("id", this.id);
            title = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return title;
    }

    /**
     * 解析出名称和id
     */
    private void parseTitleAndId(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            title = jsonObject.optString("title");
            id = jsonObject.optInt("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

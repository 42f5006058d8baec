/*
 * Queue entity that adds a scene playlist to the base JSON under KEY_SCENE_ENITY, restores it when
 * that key is present, and narrows equality by scene playlist id.
 */
package com.zaltatro.common.player.queue;

import com.zaltatro.android.recommend.scene.enity.ScenePlaylist;
import com.zaltatro.common.player.queue2.QueueInfoEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneQueue extends QueueInfoEntity {

    public ScenePlaylist scenePlaylist;

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("KEY_SCENE_ENITY",scenePlaylist.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void fromJson(String json) {
        super.fromJson(json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // JSON without the key leaves scenePlaylist as it was, which is null on a new object.
            if(jsonObject.has("KEY_SCENE_ENITY")){
                scenePlaylist = ScenePlaylist.fromLocalJson(jsonObject.optJSONObject("KEY_SCENE_ENITY"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int hashCode() {
        // The base hash alone: equals lets a queue without a scene playlist match one with it.
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean res = super.equals(obj);
        // When the base comparison matches and both sides have a scene playlist, their ids decide;
        // if either side lacks one, the base result is returned unchanged.
        if(res){
            SceneQueue other = (SceneQueue) obj;
            ScenePlaylist otherlist = other.scenePlaylist;
            ScenePlaylist list = this.scenePlaylist;
            if(otherlist != null && list != null){
                return otherlist.id == list.id;
            }
        }
        return res;
    }
}

package com.zaltatro.common.player.queue;

import com.zaltatro.common.player.queue2.QueueInfoEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queue built from a ranking list (music link source 1018): the rank and the volume of it that
 * plays, which the queue panel uses to open the list again. The rank fields travel in ext info.
 */
public class FmQueueInfo extends QueueInfoEntity {
    public int rankId;
    public String rankName;
    public int rankType;
    public int rankCid;
    public String rankImage;
    public String rankIntro;
    public String rankUpdateTime;
    public String rankVolId;
    public String extraVolId;
    public String volumeId;
    public int rankIsVol;
    public String rankDescriptionIntro;
    public int dependId;
    public int dependType;
    public String description;
    public String webUrl;

    public FmQueueInfo() {
        musicLinkSource = 1018;
    }

    @Override
    public String getExtInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("rank_id", rankId);
            json.put("rank_name", rankName);
            json.put("rank_type", rankType);
            json.put("rank_cid", rankCid);
            json.put("rank_image", rankImage);
            json.put("rank_intro", rankIntro);
            json.put("rank_update_time", rankUpdateTime);
            json.put("rank_vol_id", rankVolId);
            json.put("extra_vol_id", extraVolId);
            json.put("volume_id", volumeId);
            json.put("rank_is_vol", rankIsVol);
            json.put("rank_description_intro", rankDescriptionIntro);
            json.put("depend_id", dependId);
            json.put("depend_type", dependType);
            json.put("description", description);
            json.put("web_url", webUrl);
        } catch (JSONException e) {
            return "";
        }
        return json.toString();
    }

    @Override
    public void parseExtInfo(String extInfo) {
        try {
            JSONObject json = new JSONObject(extInfo);
            rankId = json.optInt("rank_id");
            rankName = json.optString("rank_name", null);
            rankType = json.optInt("rank_type");
            rankCid = json.optInt("rank_cid");
            rankImage = json.optString("rank_image", null);
            rankIntro = json.optString("rank_intro", null);
            rankUpdateTime = json.optString("rank_update_time", null);
            rankVolId = json.optString("rank_vol_id", null);
            extraVolId = json.optString("extra_vol_id", null);
            volumeId = json.optString("volume_id", null);
            rankIsVol = json.optInt("rank_is_vol");
            rankDescriptionIntro = json.optString("rank_description_intro", null);
            dependId = json.optInt("depend_id");
            dependType = json.optInt("depend_type");
            description = json.optString("description", null);
            webUrl = json.optString("web_url", null);
        } catch (JSONException e) {
            parseFailed = true;
        }
        if (title == null || title.isEmpty()) {
            title = rankName;
        }
    }
}

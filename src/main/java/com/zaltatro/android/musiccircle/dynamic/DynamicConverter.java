package com.zaltatro.android.musiccircle.dynamic;

import android.text.TextUtils;

import com.zaltatro.android.musiccircle.bean.DynamicEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The short record of a dynamic that the user posted, as kept by {@link DynamicUploader}: its file
 * id, owner, type, text and time.
 */
public class DynamicConverter {
    public String fileId;
    public String userId;
    public String dynamicType;
    public String content;
    public String addTime;

    /** The record of a dynamic; null for one without a file id (not stored yet). */
    public static DynamicConverter from(DynamicEntity entity) {
        if (entity == null || TextUtils.isEmpty(entity.fileid)) {
            return null;
        }
        DynamicConverter record = new DynamicConverter();
        record.fileId = entity.fileid;
        record.userId = entity.userId;
        record.dynamicType = entity.dynamicType;
        record.content = entity.getContentStr();
        record.addTime = entity.addTime;
        return record;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("fileid", fileId);
        json.put("userid", userId == null ? "" : userId);
        json.put("type", dynamicType == null ? "" : dynamicType);
        json.put("content", content == null ? "" : content);
        json.put("addtime", addTime == null ? "" : addTime);
        return json;
    }

    static DynamicConverter fromJson(JSONObject json) {
        DynamicConverter record = new DynamicConverter();
        record.fileId = json.optString("fileid");
        record.userId = json.optString("userid");
        record.dynamicType = json.optString("type");
        record.content = json.optString("content");
        record.addTime = json.optString("addtime");
        return record;
    }
}

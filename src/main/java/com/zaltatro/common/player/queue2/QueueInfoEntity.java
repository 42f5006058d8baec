/*
 * Describes where a play queue came from (its source code, id, title, cover and owner) and
 * converts it to and from JSON for storage. Subclasses add their own data through the getExtInfo
 * and parseExtInfo hooks, which toJson and fromJson call; the base versions write and read
 * nothing. equals and hashCode identify a queue by source and id, and the user id is compared only
 * when both sides have one.
 */
package com.zaltatro.common.player.queue2;

import android.text.TextUtils;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.specialradio.entity.SpecialRadioEntity;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class QueueInfoEntity implements Serializable {
    /** The kind of queue by name ("歌单", "歌手" ...), as the subclasses set it. */
    public String typeName;
    /** The kind of queue by code (1 a playlist, 4 a singer ...), as the subclasses set it. */
    public int typeCode;
    public int extraCount;
    /** 播放来源 */
    public int musicLinkSource;
    /** 名称 */
    public String title;
    /** 作者 */
    public String author;
    /** id */
    public int id;
    public String extraField;
    /** 图片：封面路径 */
    public String imgUrl;
    /** 标记：结构依据来源而定 */
    public String extInfo;
    /** 专属电台 */
    public SpecialRadioEntity specialRadioEntity;
    /** 页面缓存的key */
    public String queuePageCacheKey;
    /** 解析异常*/
    public boolean parseFailed;
    /** 是否是本地播放队列*/
    public boolean isLocalQueue;
    /** 播放来源用户 id，-1 表示未设置 */
    public long playFromUserId = -1;

    public boolean isLocalQueue() {
        return isLocalQueue;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("music_link_source", musicLinkSource);
            object.put("img_url", imgUrl);
            object.put("author", author);
            object.put("title", title);
            object.put("play_from_user_id", playFromUserId);
            // Refreshes the extInfo field from the subclass as a side effect, so the field and the
            // JSON agree; the base class returns an empty string, so ext_info is then omitted.
            extInfo = getExtInfo();
            if (!TextUtils.isEmpty(extInfo)) {
                object.put("ext_info", extInfo);
            }
            if (specialRadioEntity != null) {
                object.put("special_radio_entity", specialRadioEntity.toJsonObject());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    public void fromJson(String infoJson) {
        try {
            // Keys absent from the JSON become 0 or empty strings through the opt calls, and a
            // missing user id becomes -1. typeName, typeCode and isLocalQueue are not read.
            JSONObject object = new JSONObject(infoJson);
            id = object.optInt("id");
            musicLinkSource = object.optInt("music_link_source");
            imgUrl = object.optString("img_url");
            author = object.optString("author");
            title = object.optString("title");

            extInfo = object.optString("ext_info");

            playFromUserId = object.optLong("play_from_user_id", -1);

            // 解析队列的源数据
            if (!TextUtils.isEmpty(extInfo)) {
                parseExtInfo(extInfo);
            }

            //解析专属电台的数据
            if (object.has("special_radio_entity") && PlaybackServiceUtil.isSpecialRadioEnabled()) {
                specialRadioEntity = new SpecialRadioEntity();
                specialRadioEntity.fromJson(object.getJSONObject("special_radio_entity"));
            }
        } catch (JSONException e) {
            // Fields assigned before the failure keep their new values; a string that does not
            // parse at all sets parseFailed and leaves every field unchanged.
            e.printStackTrace();
            this.parseFailed = true;
        }
    }

    public String getExtInfo() {
        return "";
    }

    public void parseExtInfo(String extInfo){

    }

    /**
     * 自定义页面缓存的key
     */
    public String getPageCacheKey() {
        return "";
    }

    public boolean hasSpecialRadio() {
        return specialRadioEntity != null;
    }

    public void fillFrom(KGMusicWrapper wrapper) {
        musicLinkSource = wrapper.getMusicLinkSource();
        // 本地歌曲需要设置一个用户标识
        if(isLocalQueue()) {
            playFromUserId = UserPrefs.getValidUserId();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        QueueInfoEntity that = (QueueInfoEntity) o;

        // A zero source never matches, so two distinct entities with an unset source are never
        // equal, though an instance still equals itself through the identity check above.
        if (musicLinkSource == 0 || that.musicLinkSource == 0) {
            return false;
        }

        if (musicLinkSource != that.musicLinkSource) {
            return false;
        }

        if (id != that.id) {
            return false;
        }

        // -1 acts as a wildcard: id 5, source 1013, user -1 equals id 5, source 1013, user 42,
        // while users 42 and 43 differ.
        if (playFromUserId != -1
                && that.playFromUserId != -1
                && playFromUserId != that.playFromUserId) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // playFromUserId is left out because equals lets -1 match any user id.
        return Arrays.hashCode(new Object[]{
            id,
            musicLinkSource
        });
    }

    @Override
    public String toString() {
        return "QueueInfoEntity{"
                + "id=" + id
                + ", musicLinkSource=" + musicLinkSource
                + ", title='" + title + '\''
                + ", extInfo='" + extInfo + '\''
                + ", author='" + author + '\''
                + ", imgUrl='" + imgUrl + '\''
                + ", queuePageCacheKey='" + queuePageCacheKey + '\''
                + ", playFromUserId='" + playFromUserId + '\''
                + '}';
    }
}

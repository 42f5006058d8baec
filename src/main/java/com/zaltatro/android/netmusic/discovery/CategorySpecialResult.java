package com.zaltatro.android.netmusic.discovery;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.apm.data.record.ApmRecord;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of playlists (specials) of a category or a recommendation list, as the protocols parse
 * it: the server's status, the playlists, the raw body (kept for the cache), and the request's
 * network record for APM.
 */
public class CategorySpecialResult {

    /** 1 when the server answered the request. */
    public int status;
    /** Why the body was refused (0 while it is valid). */
    public int failState;
    public int total;
    /** 0 when no page follows this one. */
    public int has_next;
    public int sort;
    public int pitch;
    public String rawJsonStr;
    public ArrayList<SpecialItem> specials = new ArrayList<>();
    public ApmRecord netApmData;

    public boolean isSuccess() {
        return status == 1;
    }

    /** A successful answer that holds at least one playlist. */
    public boolean isValid() {
        return isSuccess() && specials != null && !specials.isEmpty();
    }

    public int getTotal() {
        return total;
    }

    public ArrayList<SpecialItem> getList() {
        return specials;
    }

    /** One playlist of the page. */
    public static class SpecialItem implements com.zaltatro.android.exp.content.ExpContentHost.ExpContentHolder {
        public int id;
        public int specialId;
        public String globalCollectionId;
        public String specialName;
        public String name;
        public String title;
        public String imageUrl;
        public String imgUrl;
        public String thumbUrl;
        /** Why the playlist is recommended. */
        public String reason;
        /** The playlist's pay and feature marks, as the server sends them. */
        public String specialTag;
        public String intro;
        public String content;
        public long suid;
        /** The creator's user id, as the special lists name it. */
        public long userId;
        public String userName;
        public String creatorName;
        public long playCount;
        public int collectCount;
        public int songCount;
        public int perCount;
        public boolean isMulti;
        public boolean isGuess;
        /** The recommendation reason shown under the playlist. */
        public String show;
        /** A reason with a %s for the name of a song, and the song's ids, filled in later. */
        public String showFormat;
        public String showFormatGlobal;
        public long showFormatMixId;
        public String showFormatHash;
        public String vipJumpUrl;
        public String key;
        public int listId;
        /** The special id that a module last recorded this item under. */
        public long recordId;
        public int itemType;
        public boolean isGuessYouLike;
        public boolean isGuessSpecial;
        /** What the server asks to be sent back with the item's reports. */
        public String reportInfo;
        public String expContent;
        public String vipJumpInfo;
        public Long commentCount;
        public List<KGSong> songs;
        /** The extra mark (a corner label) shown on the playlist's cover. */
        public String extraTag;
        /** The picture shown for the playlist in place of its cover, when the server sends one. */
        public String picUrl;
        /** The category tags of the playlist; a page names the playlist's type after one of them. */
        public List<com.zaltatro.android.mv.MvCategoryData.CategoryTag> tags;

        public String getSpecial_tag() {
            return specialTag;
        }

        /** The special tag as the number the fee checks read; 0 when the server sent none or no number. */
        public int getSpecialTagValue() {
            try {
                return TextUtils.isEmpty(specialTag) ? 0 : Integer.parseInt(specialTag.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public String getExpContent() {
            return expContent;
        }

        public void setExpContent(String expContent) {
            this.expContent = expContent;
        }

        public void setCommentCount(Long commentCount) {
            this.commentCount = commentCount;
        }

        /** The fields that the exposure log sends for the item. */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("specialid", specialId);
                json.put("global_collection_id", globalCollectionId);
                json.put("name", specialName != null ? specialName : name);
                json.put("report_info", reportInfo);
            } catch (JSONException e) {
                // put fails only on a non-finite number; none is put here.
            }
            return json;
        }

        /** An item read back from what {@link #toJson()} wrote; fields it leaves out stay unset. */
        public static SpecialItem fromJson(JSONObject json) {
            SpecialItem item = new SpecialItem();
            item.specialId = json.optInt("specialid");
            item.globalCollectionId = json.has("global_collection_id") ? json.optString("global_collection_id") : null;
            item.specialName = json.has("name") ? json.optString("name") : null;
            item.reportInfo = json.has("report_info") ? json.optString("report_info") : null;
            return item;
        }

        /** The id that names the playlist: its global collection id, else its special id. */
        public String getVaildID() {
            return !TextUtils.isEmpty(globalCollectionId) ? globalCollectionId : String.valueOf(specialId);
        }

        @Override
        public String toString() {
            return getVaildID() + " " + (specialName != null ? specialName : name);
        }
    }
}

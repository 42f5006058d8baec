/*
 * Models a themed scene playlist that travels three ways. fromServerJson reads the server fields
 * and show-time windows, toJson and fromLocalJson round-trip a local format with different key
 * names, and the Parcelable methods carry it in bundles. Show-time windows are millisecond offsets
 * from midnight, produced by parseShowTime and tested by isInShowTime against the current local
 * time of day. Only some fields cross each path: rank and checked appear in none of them, and
 * showTimes is kept only on the server path.
 */
package com.zaltatro.android.recommend.scene.enity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.android.exp.content.ExpContentHost;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScenePlaylist implements Parcelable, ExpContentHost.ExpContentHolder {
    /**
     * Not carried by toJson or the parcel, so it resets to false after either round trip.
     */
    public boolean checked = false;

    public String titleEn;
    public String titleCn;
    public String subTitle;
    public String coverUrl;
    public String detailCoverUrl;
    public int id;
    public int rank;
    public String type;
    public String titleList;
    public String expContent;

    /**
     * Raw Creator; the typed helper methods do the work and the two overrides only delegate to
     * them.
     */
    public static final Parcelable.Creator<ScenePlaylist> CREATOR = new Parcelable.Creator() {
        public ScenePlaylist readFromParcel(Parcel parcel) {
            return new ScenePlaylist(parcel);
        }

        public ScenePlaylist[] newPlaylistArray(int size) {
            return new ScenePlaylist[size];
        }

        public Object createFromParcel(Parcel parcel) {
            return this.readFromParcel(parcel);
        }

        public Object[] newArray(int size) {
            return this.newPlaylistArray(size);
        }
    };
    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field.
     */
    protected ScenePlaylist(Parcel in) {
        titleEn = in.readString();
        titleCn = in.readString();
        subTitle = in.readString();
        coverUrl = in.readString();
        detailCoverUrl=in.readString();
        id = in.readInt();
        type = in.readString();
        titleList = in.readString();
        expContent = in.readString();
    }

    public ScenePlaylist(){

    }

    public ScenePlaylist(String titleEn, String titleCn, String subTitle, String coverUrl, int id) {
        this.titleEn = titleEn;
        this.titleCn = titleCn;
        this.subTitle = subTitle;
        this.coverUrl = coverUrl;
        this.id = id;
    }
    /**
     * Null when the server sent no show_tm array, in which case isInShowTime is always false.
     */
    public List<Pair<Long, Long>> showTimes;

    public boolean isInShowTime() {
        Calendar cal = Calendar.getInstance();
        // milliseconds elapsed since local midnight
        long currentTimeOfDay = ((cal.get(Calendar.HOUR_OF_DAY) * 3600) + (cal.get(Calendar.MINUTE) * 60) + cal.get(Calendar.SECOND)) * 1000;
        if (showTimes != null) {
            for (int i = 0; i < showTimes.size(); i++) {
                Pair<Long, Long> cur = showTimes.get(i);
                // Windows are half-open. With 08:00-09:00 stored as 28800000 and 32400000,
                // 08:00:00 matches but 09:00:00 does not. A window whose end is before its start
                // never matches.
                if (currentTimeOfDay >= cur.first && currentTimeOfDay < cur.second) {
                    return true;
                }
            }
        }
        return false;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(titleEn);
        parcel.writeString(titleCn);
        parcel.writeString(subTitle);
        parcel.writeString(coverUrl);
        parcel.writeString(detailCoverUrl);
        parcel.writeInt(id);
        parcel.writeString(type);
        parcel.writeString(titleList);
        parcel.writeString(expContent);
    }

    public static ScenePlaylist fromServerJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        ScenePlaylist item = new ScenePlaylist();
        // optString and optInt turn missing fields into empty strings and 0 instead of throwing.
        item.type = obj.optString("type");
        item.id = obj.optInt("id");
        item.coverUrl = obj.optString("pic");
        item.detailCoverUrl = obj.optString("detail_pic");
        item.titleEn = obj.optString("en_title");
        item.titleCn = obj.optString("title");
        item.subTitle = obj.optString("intro");
        item.titleList=obj.optString("theme_list_title");
        JSONArray showTime = obj.optJSONArray("show_tm");
        List<Pair<Long, Long>> showList = null;
        if (showTime != null) {
            showList = new ArrayList<>();
            for (int i = 0; i < showTime.length(); i++) {
                JSONObject cur = showTime.optJSONObject(i);
                String beg = cur.optString("beg");
                String end = cur.optString("end");
                long begL = parseShowTime(beg);
                long endL = parseShowTime(end);
                // Failed parses are stored as -1, so a bad end makes the window never match, while
                // a bad begin makes it start at midnight.
                showList.add(new Pair(begL, endL));
            }
            item.showTimes = showList;
        }
        return item;
    }

    // parses "HH:mm" in GMT, giving milliseconds since midnight, or -1 on failure
    public static long parseShowTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        // GMT keeps the parsed instant equal to the offset from midnight: "09:15" gives 33300000
        // whatever the device zone is.
        sdf.setTimeZone(TimeZone.getTimeZone(("GMT+0")));
        try {
            if (!TextUtils.isEmpty(time)) {
                return sdf.parse(time).getTime();
            }
        } catch (Exception ie) {
            ie.printStackTrace();
        }
        return -1;
    }

    /**
     * Uses its own key names, distinct from the server's, so only JSON written here should be
     * passed to fromLocalJson.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("mainTitleEn", titleEn);
            obj.put("mainTitleCn", titleCn);
            obj.put("subTitle", subTitle);
            obj.put("coverUrl", coverUrl);
            obj.put("detailCoverUrl", detailCoverUrl);
            obj.put("id", id);
            obj.put("type", type);
            obj.put("mainTitleList", titleList);
            obj.put("expContent", expContent);
        } catch (JSONException ie) {
        }
        return obj;
    }

    public static ScenePlaylist fromLocalJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        ScenePlaylist item = new ScenePlaylist();
        item.titleEn = obj.optString("mainTitleEn");
        item.titleCn = obj.optString("mainTitleCn");
        item.subTitle = obj.optString("subTitle");
        item.coverUrl = obj.optString("coverUrl");
        item.detailCoverUrl = obj.optString("detailCoverUrl");
        item.id = obj.optInt("id");
        item.type = obj.optString("type");
        item.titleList=obj.optString("mainTitleList");
        item.expContent=obj.optString("expContent");
        return item;
    }

    /**
     * Exact, case-sensitive match on the server type field.
     */
    public boolean isLanguage() {
        return "language".equals(type);
    }

    @Override
    public void setExpContent(String expContent) {
        this.expContent=expContent;
    }

    @Override
    public String getExpContent(){
        return expContent;
    }
}

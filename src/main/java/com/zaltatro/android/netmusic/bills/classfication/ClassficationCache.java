package com.zaltatro.android.netmusic.bills.classfication;

import com.zaltatro.android.netmusic.bills.classfication.entity.ClassficationItem;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The song-list categories as the server sends them ({"data": {"info": [...]}}, as the category's
 * song lists come). The last answer that held categories is kept, and fills the list when no
 * answer came.
 */
public class ClassficationCache {
    private static byte[] cachedBytes;

    /** Adds the categories of the answer to the list; with save, keeps the answer for later. */
    public static synchronized void fillList(ArrayList<ClassficationItem> list, byte[] rawBytes, boolean save) {
        byte[] bytes = rawBytes != null ? rawBytes : cachedBytes;
        if (list == null || bytes == null) {
            return;
        }
        try {
            JSONArray info = new JSONObject(new String(bytes, "UTF-8")).getJSONObject("data").getJSONArray("info");
            for (int i = 0; i < info.length(); i++) {
                JSONObject object = info.getJSONObject(i);
                ClassficationItem item = new ClassficationItem();
                item.categoryId = object.optInt("categoryid");
                item.categoryName = object.optString("categoryname");
                item.imageUrl = object.optString("imageurl");
                item.bannerUrl = object.optString("bannerurl");
                list.add(item);
            }
            if (save && rawBytes != null && info.length() > 0) {
                cachedBytes = rawBytes;
            }
        } catch (Exception e) {
            DebugLog.e("ClassficationCache", "fillList: " + e);
        }
    }
}

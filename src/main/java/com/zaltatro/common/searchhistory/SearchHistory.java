/*
 * Keeps the five most recent distinct search keywords, newest first, in a static list mirrored as
 * a JSON string array in preferences. saveKeyword loads the list from preferences when it is
 * empty, prepends a new keyword unless it is already present, and writes back the first five.
 * getZtcMark reads the same stored string but parses each element as a JSON object with keyword
 * and ztc_mark fields.
 */
package com.zaltatro.common.searchhistory;

import android.text.TextUtils;

import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistory {

    /**
     * Null until the first save; shared by every caller in the process.
     */
    private static ArrayList<String> keywords;

    public static void saveKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        try {
            // Reloads from preferences whenever the list is null or empty, and skips empty stored
            // elements.
            if (!CollectionUtils.isNotEmpty(keywords)) {
                //关键词列表为空，创建
                //读取已保存的搜索关键字
                keywords = new ArrayList<>();
                String keywordJsonarry = getKeywords();
                if (!TextUtils.isEmpty(keywordJsonarry)) {
                    DebugLog.info("setSearchMainLastKeyValues", "setSearchMainLastKeyValues() last: " + keywordJsonarry);
                    JSONArray oldJsonArray = new JSONArray(keywordJsonarry);
                    for (int i = 0; i < oldJsonArray.length(); i++) {
                        String ZtcName = (String) oldJsonArray.get(i);
                        if (!TextUtils.isEmpty(ZtcName)) {
                            keywords.add(ZtcName);
                        }
                    }
                }
            }
            // An existing keyword returns early without moving to the front, e.g. saving a to [b,
            // a] leaves [b, a].
            if (keywords.contains(keyword)) {
                //存在关键词，不需要在存储
                return;
            }

            //用于记录保存的关键词
            ArrayList<String> saveList = new ArrayList<>();

            keywords.add(0, keyword);
            //只保存五个，刚刚搜索的放在最上面
            JSONArray newJsonArray = new JSONArray();
            // Six entries after the prepend become five: the oldest is dropped from both the
            // stored JSON and the memory list.
            for (int i = 0; i < keywords.size(); i++) {
                //超过5个不再存SP里
                if (i < 5) {
                    newJsonArray.put(keywords.get(i));
                    saveList.add(keywords.get(i));
                }
            }
            AudioEffectPreferences.getInstance().setSearchMainKeyWordLast(newJsonArray.toString());
            keywords = saveList; //只保存五个关键词
            DebugLog.info("setSearchMainLastKeyValues", "setSearchMainLastKeyValues() newJsonArray: " + newJsonArray.toString());
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    public static String getKeywords() {
        return AudioEffectPreferences.getInstance().getSearchMainKeyWordLast();
    }

    /**
     * 获取主动关键词,根据搜索的关键词找到对应的ztcmark
     */
    public static String getZtcMark(String searchKeyword) {
        String savedStr = getKeywords();
        if (TextUtils.isEmpty(savedStr) || TextUtils.isEmpty(searchKeyword)) {
            return null;
        }
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(savedStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                //获取存储数据
                JSONObject itemJson = new JSONObject(jsonArray.get(i).toString());
                String keyword = itemJson.optString("keyword");
                // The first matching entry with a non-empty mark wins; a match with an empty mark
                // is passed over and the search goes on.
                if (!TextUtils.isEmpty(keyword) && keyword.equals(searchKeyword)) {
                    String ztc_mark = itemJson.optString("ztc_mark");
                    if (!TextUtils.isEmpty(ztc_mark)) {
                        return ztc_mark;
                    }
                }
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}

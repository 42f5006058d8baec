/*
 * Fetches the song filter tags, flattens them into CategoryItem lists and keeps the last good
 * reply on disk. getLabels tries the network first and, if the parsed reply is valid, saves the
 * raw JSON to a file under the app's files directory before returning; otherwise
 * getLabelsWithFallback tries that cached file, then a built-in JSON string, and returns null only
 * if all three fail. A list counts as valid when it has at least two entries. FilterSongRequest
 * and FilterSongResponse are the request and callback that fetchFromNet hands to NetworkManager.
 */
package com.zaltatro.android.app.tabting.recommend.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.dialog8.CategoryItem;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class FilterSongProtocol {

    /**
     * Resolved once, when the class loads, so the application context must already be available at
     * that point.
     */
    private static final String cacheDir = KGCommonApplication.getContext().getFilesDir() + File.separator + "newsong";
    private static final String cacheFile = cacheDir + File.separator + "cached_tags";

    /**
     * Returns the raw reply text, or null when it is empty or any exception occurs; apiver is set
     * to 2 on every call.
     */
    public String fetchFromNet() {
        try {
            FilterSongRequest request = new FilterSongRequest();
            Hashtable<String, Object> tParams = new Hashtable<>();
            tParams.put("apiver", 2);
            request.setParams(tParams);
            FilterSongResponse response = new FilterSongResponse();
            NetworkManager.getInstance().request(request, response);

            return response.getResponse();

        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                DebugLog.printException(e);
            }
        }

        return null;
    }

    public List<CategoryItem> getLabels() {

        // A null reply parses to an empty list, which fails validation and falls through to the
        // fallback.
        String jsonStr = fetchFromNet();
        List<CategoryItem> labels = parseLabels(jsonStr);
        if (isValidLabels(labels)) {
            // The raw string rather than the parsed list is cached, so the cache goes back through
            // parseLabels when read.
            saveCache(jsonStr);
            if (DebugLog.DEBUG) {
                DebugLog.debug("FilterSongProtocol", "getLabels from net");
            }
            return labels;
        }

        return  getLabelsWithFallback();
    }

    public List<CategoryItem> getLabelsWithFallback() {

        String jsonStr = readCache();
        List<CategoryItem> labels = parseLabels(jsonStr);
        if (isValidLabels(labels)) {
            if (DebugLog.DEBUG) {
                DebugLog.debug("FilterSongProtocol", "getLabels from cache");
            }
            return labels;
        }

        // The built-in reply has status 1 and two categories with 7 and 11 children, which parse
        // to 2 + 18 = 20 entries and pass the size check.
        jsonStr = "{\"status\":1,\"error\":\"\",\"data\":[{\"children\":[{\"tag_id\":\"1\",\"tag_name\":\"国语\"},{\"tag_id\":\"2\",\"tag_name\":\"粤语\"},{\"tag_id\":\"4\",\"tag_name\":\"英语\"},{\"tag_id\":\"6\",\"tag_name\":\"韩语\"},{\"tag_id\":\"5\",\"tag_name\":\"日语\"},{\"tag_id\":\"24,16,17,23,15,14,13,26,27,28\",\"tag_name\":\"小语种\"},{\"tag_id\":\"25,3,12,29\",\"tag_name\":\"方言\"}],\"tag_name\":\"语言\",\"tag_key\":\"language_ids\"},{\"children\":[{\"tag_id\":\"882\",\"tag_name\":\"流行\"},{\"tag_id\":\"1621\",\"tag_name\":\"国风\"},{\"tag_id\":\"595,560\",\"tag_name\":\"电子\"},{\"tag_id\":\"883,964,981\",\"tag_name\":\"摇滚\"},{\"tag_id\":\"77\",\"tag_name\":\"动漫\"},{\"tag_id\":\"590\",\"tag_name\":\"民谣\"},{\"tag_id\":\"588\",\"tag_name\":\"嘻哈\"},{\"tag_id\":\"28\",\"tag_name\":\"古典\"},{\"tag_id\":\"589\",\"tag_name\":\"乡村\"},{\"tag_id\":\"960,965\",\"tag_name\":\"纯音乐\"},{\"tag_id\":\"591\",\"tag_name\":\"爵士\"}],\"tag_name\":\"风格\",\"tag_key\":\"tag_ids\"}],\"errcode\":0}";

        labels = parseLabels(jsonStr);
        if (isValidLabels(labels)) {
            if (DebugLog.DEBUG) {
                DebugLog.debug("FilterSongProtocol", "getLabels from default");
            }
            return labels;
        }

        if (DebugLog.DEBUG) {
            DebugLog.debug("FilterSongProtocol", "getLabels from fail");
        }

        // Reached only if even the built-in string fails to parse into two or more entries.
        return null;
    }

    /**
     * Needs at least two entries, e.g. one category header followed by one child tag; null fails.
     */
    private static boolean isValidLabels(List<CategoryItem> jsonStr) {
        return jsonStr != null && jsonStr.size() >= 2;
    }

    /**
     * Creates the directory first, then overwrites the file with the reply in the platform default
     * charset; debug builds read the file back and log it.
     */
    private static void saveCache(String jsonStr) {
        if (jsonStr == null) {
            return;
        }
        FileUtils2.createDirs(cacheDir);
        FileUtils2.writeBytes(cacheFile, jsonStr.getBytes());
        if (DebugLog.DEBUG) {
            DebugLog.debug("FilterSongProtocol", "cache file("+cacheFile+"):\n" + readCache());
        }
    }

    private static String readCache() {
        return FileUtils2.readText(cacheFile);
    }

    /**
     * Each data entry becomes a header item built from its tag_name with 0 and an empty key,
     * followed by one item per child carrying the child's tag_name and tag_id and the parent's
     * tag_key. A status other than 1 or an empty data array gives an empty list, and a parse error
     * part-way returns the items added before it.
     */
    private static List<CategoryItem> parseLabels(String jsonStr) {
        List<CategoryItem> categoryItemList = new ArrayList<CategoryItem>();
        if (TextUtils.isEmpty(jsonStr)) {
            return categoryItemList;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);

            int status = jsonObject.getInt("status");
            if (status == 1) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                int len = jsonArray.length();
                if (len == 0)
                    return categoryItemList;

                for (int i = 0; i < len; i++) {
                    JSONObject item = jsonArray.getJSONObject(i);

                    categoryItemList.add(new CategoryItem(
                            item.getString("tag_name"),
                            0, ""));

                    JSONArray list = item.getJSONArray("children");
                    // optString yields an empty string when a category has no tag_key, so its
                    // children still parse.
                    String tag_key = item.optString("tag_key");
                    for (int i2 = 0; i2 < list.length(); i2++) {
                        JSONObject subItem = list.getJSONObject(i2);
                        categoryItemList.add(new CategoryItem(subItem.getString("tag_name"),
                                subItem.getString("tag_id"), tag_key));
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return categoryItemList;
    }

    public class FilterSongRequest extends AbstractNetRequest {

        @Override
        public ConfigKey getConfigKey() {
            return AppConstants.FILTER_SONG_TAGS_URL;
        }

        @Override
        public String getRequestModuleName() {
            return "FilterSong";
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }
    }

    public class FilterSongResponse extends BaseHttpCallback {

        /** The reply is read as text through getResponse, so there is no object to fill here. */
        @Override
        public void getResponseData(Object data) {
        }

        /**
         * Empty reply text maps to null, so callers need check only for null.
         */
        public String getResponse() {
            if (TextUtils.isEmpty(responseText)) {
                return null;
            }

            return responseText;
        }
    }
}

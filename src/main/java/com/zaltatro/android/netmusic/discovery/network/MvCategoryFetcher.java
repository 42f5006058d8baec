package com.zaltatro.android.netmusic.discovery.network;

import android.content.Context;

import com.zaltatro.android.mv.MvCategoryData;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult.SpecialItem;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the playlist and video categories from the server: the groups of tags that the category
 * pages and pickers show, and the tags recommended to the user.
 */
public class MvCategoryFetcher {

    public static final ConfigKey URL = new ConfigKey("listen.discovery.special_category_url");

    private final Context context;

    public MvCategoryFetcher(Context context) {
        this.context = context;
    }

    /** Blocks; null when the request failed or the answer can't be read. */
    public MvCategoryData fetch() {
        try {
            JSONObject json = request();
            return json == null ? null : parse(json);
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }

    static MvCategoryData parse(JSONObject json) {
        MvCategoryData data = new MvCategoryData();
        data.status = json.optInt("status");
        JSONObject body = json.optJSONObject("data");
        if (body == null) {
            return data;
        }
        JSONArray groups = body.optJSONArray("list");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            if (group == null) {
                continue;
            }
            MvCategoryData.MvCategory category = new MvCategoryData.MvCategory();
            category.id = group.optInt("id");
            category.name = group.optString("name");
            category.items = new ArrayList<MvCategoryData.MvCategory.CategoryGroupItem>();
            JSONArray tags = group.optJSONArray("tags");
            for (int j = 0; tags != null && j < tags.length(); j++) {
                JSONObject tag = tags.optJSONObject(j);
                if (tag == null) {
                    continue;
                }
                MvCategoryData.MvCategory.CategoryGroupItem item =
                        new MvCategoryData.MvCategory.CategoryGroupItem(tag.optString("tag_name"), category.name);
                item.tagId = tag.optInt("tag_id");
                category.items.add(item);
            }
            data.categories.add(category);
        }
        JSONArray recommended = body.optJSONArray("recommend");
        if (recommended != null) {
            data.tagList = new ArrayList<MvCategoryData.CategoryTag>();
            for (int i = 0; i < recommended.length(); i++) {
                JSONObject tag = recommended.optJSONObject(i);
                if (tag != null) {
                    MvCategoryData.CategoryTag item = new MvCategoryData.CategoryTag();
                    item.tagId = tag.optInt("tag_id");
                    item.tagName = tag.optString("tag_name");
                    data.tagList.add(item);
                }
            }
        }
        return data;
    }

    private JSONObject request() throws Exception {
        AbstractNetRequest request = new AbstractNetRequest() {
            @Override
            public ConfigKey getConfigKey() {
                return URL;
            }
        };
        final byte[][] content = new byte[1][];
        NetworkManager.getInstance().execute(request, new ResponseHandler<Object>() {
            @Override
            public void setContext(byte[] bytes) {
                content[0] = bytes;
            }

            @Override
            public void getResponseData(Object data) {
            }

            @Override
            public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
            }

            @Override
            public void onContentException(int errorType, String message, int statusCode, byte[] bytes) {
            }
        });
        return content[0] == null ? null : new JSONObject(new String(content[0], StandardCharsets.UTF_8));
    }

    // ---- the playlists of a category, a page at a time, and the pages kept on the device

    /** What a page of a category's playlists is asked with. */
    public static class CategoryRequestParams {
        public int categoryId;
        /** Counts from 1. */
        public int page;
        public int pageSize = 30;
        public int sort;
        /** 1 for the picked playlists only; not sent while 0. */
        public int isSelected;
        public boolean withTag;
        public boolean withSong;
        public int withRecommend;
        /** The signed-in user, for the personal (recommended) category; not sent while 0. */
        public long userId;
        /** 1 for the recommended category, which is personal. */
        public int mode;
        /** Whether the page is the drop-down (recommended) list of the category page. */
        public boolean dropdown;
        /** What the server handed back with the previous page, to be read with this one. */
        public String extraInfo;

        public CategoryRequestParams(int categoryId, int page, int sort) {
            this.categoryId = categoryId;
            this.page = page;
            this.sort = sort;
        }

        public CategoryRequestParams setPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public CategoryRequestParams setDropdown(boolean dropdown) {
            this.dropdown = dropdown;
            this.withRecommend = dropdown ? 1 : 0;
            return this;
        }

        public CategoryRequestParams setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public CategoryRequestParams setUserId(long userId) {
            this.userId = userId;
            return this;
        }
    }

    /** Reads a page of a category's playlists ("data": total, has_next and "info", one object per playlist). */
    public static class CategoryResultParser {

        /**
         * Fills the result from the body. When the server leaves has_next out, a non-empty page is followed
         * by another while fewer playlists than the total have come (page pages of this size).
         * extraInfo is what the request carried from the previous page; an item without report info
         * of its own is reported with it.
         */
        public static void parse(String json, CategorySpecialResult result, int page, String extraInfo) {
            result.rawJsonStr = json;
            try {
                JSONObject body = new JSONObject(json);
                result.status = body.optInt("status");
                if (result.status != 1) {
                    result.failState = body.optInt("error_code");
                    return;
                }
                JSONObject data = body.optJSONObject("data");
                if (data == null) {
                    return;
                }
                result.total = data.optInt("total");
                JSONArray info = data.optJSONArray("info");
                if (info == null) {
                    info = data.optJSONArray("list");
                }
                for (int i = 0; info != null && i < info.length(); i++) {
                    JSONObject obj = info.optJSONObject(i);
                    if (obj != null) {
                        result.specials.add(parseItem(obj, extraInfo));
                    }
                }
                if (data.has("has_next")) {
                    result.has_next = data.optInt("has_next");
                } else {
                    int shown = Math.max(0, page - 1) * Math.max(1, result.specials.size()) + result.specials.size();
                    result.has_next = !result.specials.isEmpty() && shown < result.total ? 1 : 0;
                }
            } catch (Exception e) {
                result.status = 0;
                DebugLog.logException(e);
            }
        }

        static SpecialItem parseItem(JSONObject obj, String extraInfo) {
            SpecialItem item = new SpecialItem();
            item.specialId = obj.optInt("specialid");
            item.id = item.specialId;
            item.globalCollectionId = obj.optString("global_collection_id");
            item.specialName = obj.optString("specialname");
            item.name = item.specialName;
            item.imageUrl = obj.optString("imgurl");
            item.imgUrl = item.imageUrl;
            item.playCount = obj.optLong("play_count");
            item.collectCount = obj.optInt("collect_count");
            item.songCount = obj.optInt("song_count");
            item.suid = obj.optLong("suid");
            item.userId = item.suid;
            item.userName = obj.optString("nickname");
            item.show = obj.optString("show");
            item.reason = obj.optString("reason");
            item.intro = obj.optString("intro");
            item.specialTag = obj.optString("special_tag");
            item.reportInfo = obj.has("report_info") ? obj.optString("report_info") : extraInfo;
            return item;
        }
    }

    private static final String CACHE_NAME = "DiscoveryCategorySpecials";
    /** The page last read or saved, kept in memory under its key. */
    private static String memoryKey;
    private static List<SpecialItem> memoryList;
    /** The key of the page that hasCache was last asked about. */
    private static String askedKey;

    private static String cacheKey(int categoryId, int page, int sort) {
        return categoryId + "_" + sort + "_" + page;
    }

    private static KeyValueStore store() {
        return KeyValueStore.getInstance(KGCommonApplication.getContext(), CACHE_NAME);
    }

    /** Whether the page is kept, in memory or on the device. getCachedList then gives it when it is in memory. */
    public static synchronized boolean hasCache(int categoryId, int page, int sort) {
        askedKey = cacheKey(categoryId, page, sort);
        if (askedKey.equals(memoryKey) && memoryList != null) {
            return true;
        }
        return store().getString(askedKey) != null;
    }

    /** The page that hasCache was last asked about, when it is in memory; null when it must be read (loadCache). */
    public static synchronized List<SpecialItem> getCachedList() {
        return askedKey != null && askedKey.equals(memoryKey) ? memoryList : null;
    }

    /** Keeps the page's playlists (and the category's total) on the device and in memory. */
    public static synchronized void saveCache(int categoryId, int page, int sort, List<SpecialItem> items, int total) {
        if (items == null) {
            return;
        }
        String key = cacheKey(categoryId, page, sort);
        JSONArray array = new JSONArray();
        for (SpecialItem item : items) {
            JSONObject json = item.toJson();
            try {
                json.put("imgurl", item.imageUrl != null ? item.imageUrl : item.imgUrl);
                json.put("play_count", item.playCount);
                json.put("suid", item.suid);
                json.put("nickname", item.userName);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
            array.put(json);
        }
        JSONObject page0 = new JSONObject();
        try {
            page0.put("total", total);
            page0.put("info", array);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        store().put(key, page0.toString());
        memoryKey = key;
        memoryList = new ArrayList<SpecialItem>(items);
    }

    /** Reads a kept page from the device (blocks); null when none is kept. */
    public CategorySpecialResult loadCache(int categoryId, int page, int sort) {
        String key = cacheKey(categoryId, page, sort);
        String text = store().getString(key);
        if (text == null) {
            return null;
        }
        CategorySpecialResult result = new CategorySpecialResult();
        try {
            JSONObject saved = new JSONObject(text);
            result.status = 1;
            result.total = saved.optInt("total");
            JSONArray info = saved.optJSONArray("info");
            for (int i = 0; info != null && i < info.length(); i++) {
                JSONObject obj = info.optJSONObject(i);
                if (obj == null) {
                    continue;
                }
                SpecialItem item = SpecialItem.fromJson(obj);
                item.imageUrl = obj.optString("imgurl");
                item.imgUrl = item.imageUrl;
                item.playCount = obj.optLong("play_count");
                item.suid = obj.optLong("suid");
                item.userName = obj.optString("nickname");
                result.specials.add(item);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
        synchronized (MvCategoryFetcher.class) {
            memoryKey = key;
            memoryList = new ArrayList<SpecialItem>(result.specials);
        }
        return result;
    }
}

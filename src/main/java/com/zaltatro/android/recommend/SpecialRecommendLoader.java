package com.zaltatro.android.recommend;

import android.content.Context;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.personalfm.DailyBillsPreference;
import com.zaltatro.android.netmusic.bills.special.superior.protocol.SpecialRequestBase;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult;
import com.zaltatro.android.netmusic.discovery.network.MvCategoryFetcher;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.KGPlayListDao;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The recommended playlists (specials): requestSpecialRecommend posts a params' body to the
 * recommendation address (SPECIAL_RECOMMEND_URL) and reads the answer as a page of playlists.
 * Also continues browsing a recommended playlist from a push: remembers the playlist id for the
 * fragment showing when the push arrives, which the recommend page reads and clears.
 */
public class SpecialRecommendLoader extends SpecialRequestBase {

    /** The user's own playlists go along with a recommendation request at most once a day. */
    private static final long CLIENT_PLAYLIST_INTERVAL = 24L * 3600 * 1000;

    private static volatile long pendingSpecialId;

    public static void continueBrowse(AbsFrameworkFragment fragment, long specialId) {
        if (fragment == null || specialId <= 0) {
            return;
        }
        pendingSpecialId = specialId;
    }

    /** The playlist id left to continue, or 0; clears it. */
    public static long takePendingSpecialId() {
        long id = pendingSpecialId;
        pendingSpecialId = 0;
        return id;
    }

    /** The headers a recommendation request goes with: client time, machine and device ids, and the JSON body's type. */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = buildExtraParams();
        headers.put("Content-Type", "application/json;charset=UTF-8");
        return headers;
    }

    /**
     * Blocks: posts the params' body and reads the answer. Null params give null; a request that
     * fails gives a result with status 0.
     */
    public CategorySpecialResult requestSpecialRecommend(RecommendParams params) {
        if (params == null) {
            return null;
        }
        signParams();
        final String body = params.buildJsonString();
        final Map<String, String> headers = getHeaders();
        AbstractNetRequest request = new AbstractNetRequest() {
            @Override
            public String getRequestType() {
                return "POST";
            }

            @Override
            public HttpEntity getPostRequestEntity() {
                try {
                    StringEntity entity = new StringEntity(body, "UTF-8");
                    entity.setContentType("application/json");
                    return entity;
                } catch (UnsupportedEncodingException e) {
                    return null;
                }
            }

            @Override
            public ConfigKey getConfigKey() {
                return AppConstants.SPECIAL_RECOMMEND_URL;
            }

            @Override
            public Header[] getHttpHeaders() {
                Header[] list = new Header[headers.size()];
                int i = 0;
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    list[i++] = new org.apache.http.message.BasicHeader(entry.getKey(), entry.getValue());
                }
                return list;
            }
        };
        request.setParams(this.params);
        final byte[][] content = new byte[1][];
        CategorySpecialResult result = new CategorySpecialResult();
        try {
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
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        if (content[0] == null) {
            result.netApmData = createApmRecord("E3", "no answer");
            return result;
        }
        SpecialListConverterFactory.parseSpecialList(new String(content[0], StandardCharsets.UTF_8), result,
                params.page, false, false);
        return result;
    }

    /** Reads a body of recommended playlists into a result. */
    public static class SpecialListConverterFactory {

        /**
         * Fills the result from the body ("data": total, has_next and the playlists); page is the
         * page the body answers. With append the playlists go after those the result holds, else
         * they replace them. A body read back from the device (fromCache) is not kept again as
         * the result's raw body.
         */
        public static void parseSpecialList(String json, CategorySpecialResult result, int page, boolean append,
                                            boolean fromCache) {
            if (result == null) {
                return;
            }
            if (!append) {
                result.specials.clear();
            }
            MvCategoryFetcher.CategoryResultParser.parse(json, result, page, null);
            if (fromCache) {
                result.rawJsonStr = null;
            }
        }
    }

    /** What a recommendation request asks: its module, page and page size, and the flags it carries. */
    public abstract static class RecommendParams {
        protected int module;
        protected int page = 1;
        protected int pageSize = 30;
        protected boolean dropdown;
        /** The global ids of the user's own playlists, when they go along (see attachClientPlaylists). */
        protected JSONArray clientPlaylists;

        /**
         * Puts the user's own playlists into the request when the last report of them is a day
         * old or more; true when they go along this time.
         */
        protected boolean attachClientPlaylists() {
            long last = DailyBillsPreference.getInstance().getPreUploadGuessSpecialTime();
            if (System.currentTimeMillis() - last < CLIENT_PLAYLIST_INTERVAL) {
                clientPlaylists = null;
                return false;
            }
            clientPlaylists = new JSONArray();
            List<Playlist> playlists = KGPlayListDao.getPlaylists(2);
            if (playlists != null) {
                for (Playlist playlist : playlists) {
                    if (playlist != null && playlist.getGlobalId() != null) {
                        clientPlaylists.put(playlist.getGlobalId());
                    }
                }
            }
            return true;
        }

        protected void putCommon(JSONObject json) throws JSONException {
            json.put("module", module);
            json.put("page", page);
            json.put("pagesize", pageSize);
            json.put("dropdown", dropdown ? 1 : 0);
            if (clientPlaylists != null) {
                json.put("client_playlist", clientPlaylists);
            }
        }

        /** The request body. */
        public abstract String buildJsonString();
    }

    /** A request for the playlists of a category, a page at a time. */
    public static class SpecialRecommendParams extends RecommendParams {
        private int categoryId;
        private int sort;
        private int isSelected;
        private int mode;
        private int withRecommend;
        /** The ids of the category's playlists kept on the device, which the answer need not repeat. */
        private JSONArray cachedSpecials;

        public void setCategoryParams(int categoryId, int sort, int isSelected, int mode, int withRecommend) {
            this.categoryId = categoryId;
            this.sort = sort;
            this.isSelected = isSelected;
            this.mode = mode;
            this.withRecommend = withRecommend;
        }

        public void setModuleAndPaging(int module, int page, int pageSize) {
            this.module = module;
            this.page = page;
            this.pageSize = pageSize;
        }

        /** See {@link RecommendParams#attachClientPlaylists()}. */
        public boolean prepareClientPlaylist() {
            return attachClientPlaylists();
        }

        /** Names the playlists kept on the device for this category's page. */
        public void loadCachedSpecials(Context context, int categoryId) {
            CategorySpecialResult cached = new MvCategoryFetcher(context).loadCache(categoryId, page, sort);
            if (cached == null || cached.specials.isEmpty()) {
                cachedSpecials = null;
                return;
            }
            cachedSpecials = new JSONArray();
            for (CategorySpecialResult.SpecialItem item : cached.specials) {
                cachedSpecials.put(item.getVaildID());
            }
        }

        @Override
        public String buildJsonString() {
            JSONObject json = new JSONObject();
            try {
                putCommon(json);
                json.put("categoryid", categoryId);
                json.put("sort", sort);
                json.put("is_selected", isSelected);
                json.put("mode", mode);
                json.put("withrecommend", withRecommend);
                if (cachedSpecials != null) {
                    json.put("cached_specials", cachedSpecials);
                }
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
            return json.toString();
        }
    }

    /** A request for one module's recommended playlists, without a category. */
    public static class SimpleRecommendParams extends RecommendParams {
        private boolean withRecommend;

        public void setupParams(int module, boolean withRecommend) {
            this.module = module;
            this.withRecommend = withRecommend;
        }

        /** See {@link RecommendParams#attachClientPlaylists()}. */
        public boolean prepare() {
            return attachClientPlaylists();
        }

        /** The request is a pull-down reload. */
        public void markDropdown() {
            dropdown = true;
        }

        @Override
        public String buildJsonString() {
            JSONObject json = new JSONObject();
            try {
                putCommon(json);
                json.put("withrecommend", withRecommend ? 1 : 0);
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
            return json.toString();
        }
    }
}

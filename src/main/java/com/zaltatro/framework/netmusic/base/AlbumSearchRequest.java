package com.zaltatro.framework.netmusic.base;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.entity.SingerDetail;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Searches albums by keyword, a page of 20 at a time, at the address the config names
 * (search_album_v2_config). The answer's "data" holds the total and "lists", one object per
 * album (albumid, albumname, singer, img, ...).
 */
public class AlbumSearchRequest {
    private static final int PAGE_SIZE = 20;

    private final Context context;

    public AlbumSearchRequest(Context context) {
        this.context = context;
    }

    /**
     * Blocking: the page of albums for the keyword (page counts from 1). sourcePath is the path of
     * the page that searched, kept for its statistics; it isn't sent. With correction the server may
     * correct the keyword. Never null: a failed request gives a detail that isn't a success.
     */
    public SingerDetail search(String keyword, int page, String sourcePath, boolean correction) {
        return search(keyword, page, sourcePath, correction, 0);
    }

    /** As above, the albums sorted the way the result page's sort tab sortType (0 the default) picks. */
    public SingerDetail search(String keyword, int page, String sourcePath, boolean correction, int sortType) {
        String appid = ConfigManager.getInstance().getString(AppConstants.SEARCH_ALBUM_SWITCH_KEY);
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("keyword", EncodeUtils.encode(keyword == null ? "" : keyword, "UTF-8"));
        params.put("page", page);
        params.put("pagesize", PAGE_SIZE);
        params.put("userid", String.valueOf(UserPrefs.getValidUserId()));
        params.put("platform", "AndroidFilter");
        params.put("iscorrection", correction ? "1" : "0");
        params.put("appid", TextUtils.isEmpty(appid) ? "1005" : appid);
        params.put("category", "2,3");
        if (sortType != 0) {
            params.put("sorttype", sortType);
        }
        SearchRequest request = new SearchRequest();
        request.setParams(params);
        ResultHandler handler = new ResultHandler();
        SingerDetail result = new SingerDetail();
        long start = System.currentTimeMillis();
        try {
            NetworkManager.getInstance().request(request, handler);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        result.setTimestamp(System.currentTimeMillis() - start);
        handler.parse(result);
        ArrayList<SingerAlbum> albums = result.getAlbums();
        result.setEmpty(albums == null || albums.isEmpty());
        return result;
    }

    private static class SearchRequest extends AbstractNetRequest {
        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "SearchAlbumV2";
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConstants.SEARCH_ALBUM_V2_CONFIG;
        }
    }

    private static class ResultHandler implements ResponseHandler<Object> {
        private String body;

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.JSON;
        }

        @Override
        public void setContext(byte[] content) {
            body = content == null ? null : new String(content, StandardCharsets.UTF_8);
        }

        @Override
        public void onContentException(int errorType, String message, int statusCode, byte[] content) {
        }

        @Override
        public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
        }

        @Override
        public void getResponseData(Object data) {
            parse((SingerDetail) data);
        }

        /** Fills the detail from the answer; a missing or broken answer leaves it failed. */
        void parse(SingerDetail detail) {
            detail.setSuccess(false);
            if (TextUtils.isEmpty(body)) {
                return;
            }
            try {
                JSONObject root = new JSONObject(body);
                detail.setPage(root.optInt("error_code"));
                if (root.optInt("status") != 1) {
                    return;
                }
                detail.setSuccess(true);
                JSONObject data = root.optJSONObject("data");
                if (data == null) {
                    return;
                }
                detail.setTotal(data.optInt("total"));
                JSONArray lists = data.optJSONArray("lists");
                ArrayList<SingerAlbum> albums = new ArrayList<SingerAlbum>();
                for (int i = 0; lists != null && i < lists.length(); i++) {
                    JSONObject item = lists.optJSONObject(i);
                    if (item == null || item.isNull("albumid") || item.isNull("albumname")) {
                        continue;
                    }
                    SingerAlbum album = new SingerAlbum();
                    album.setAlbumId(item.optLong("albumid"));
                    album.setAlbumName(StringUtils.toPlainText(item.optString("albumname")));
                    album.setSingerName(StringUtils.toPlainText(item.optString("singer")));
                    album.setCdUrl(item.optString("cd_url"));
                    album.setImgUrl(item.optString("img"));
                    album.setIntro(item.optString("intro"));
                    album.setRemark(item.optString("short_intro"));
                    album.setPublishTime(DateUtils2.formatDate(item.optString("publish_time")));
                    album.setSingerId(item.optInt("singerid"));
                    album.setBuyCount(item.optInt("buyercount"));
                    album.setSongCount(item.optInt("songcount"));
                    album.setCharge(item.optInt("privilege"));
                    albums.add(album);
                }
                detail.setAlbums(albums);
            } catch (Exception e) {
                DebugLog.printException(e);
                detail.setSuccess(false);
            }
        }
    }
}

/*
 * Fetches one page of recommended live rooms with a POST request and parses the JSON reply into a
 * RecommendResponse. fetchRoomList fills the inherited params map through fillRequestParams and
 * hands the built map to a RecommendRequest. ResponseHandler captures the raw body in setContext,
 * and handleResponse then parses it into the response object. Only first-page requests touch the
 * local cache: a non-empty first page is saved, and an empty or failed first page is replaced by
 * the cached reply. Exceptions from the request and from parsing are caught and recorded as
 * errorCode and dataSource on the returned response.
 */
package com.zaltatro.android.app.fanxing.live.hall.request;

import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.BaseRequest;
import com.zaltatro.common.network.protocol.BaseResponseHandler;
import com.zaltatro.common.network.retry.RetryRecord;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.media.request.MediaRequest;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.base.ErrorUtils;
import com.zaltatro.fanxing.pro.imp.classify.RoomItem;
import com.zaltatro.fanxing.util.HostConfig;
import com.zaltatro.fanxing.util.HttpEntityBuilder;
import com.zaltatro.fanxing.util.LocationHelper;
import com.zaltatro.fanxing.util.RequestInfoHelper;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendRoomListLoader extends SignedRequest implements MediaRequest {
    public static int defaultPage = 1;
    public static int initialPage = 0;
    private int category;
    private int sortOrder;

    public RecommendRoomListLoader() {
        enableEncryptParams();
    }

    public void fillRequestParams(RecommendRequest recommendRequest, int from, int roomId, int page, int pageSize) {
        params.put("from", Integer.valueOf(from));
        // A user id of zero or below is sent as 0, so the key is present for every caller.
        params.put("kugouId", Long.valueOf(GlobalUser.getKugouUserId() > 0 ? GlobalUser.getKugouUserId() : 0L));
        params.put("page", Integer.valueOf(page));
        params.put("pageSize", Integer.valueOf(pageSize));
        params.put("appid", ConfigManager.getInstance().getConfigName(ConfigKeys.APP_ID));
        params.put("version", String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext())));
        params.put("platform", 1);
        params.put("device", DisplayUtil.getDeviceId(KGCommonApplication.getContext()));
        params.put("channel", DisplayUtils.getChannelId(KGCommonApplication.getContext()));
        params.put("roomId", Integer.valueOf(roomId));
        String gaodeCode = LocationHelper.getGaodeCode();
        params.put("gaodeCode", gaodeCode);
        double longitude = LocationHelper.getLongitude();
        double latitude = LocationHelper.getLatitude();
        // Unknown coordinates come back as NaN; they are sent as 0 so the formatter below never
        // has to format NaN.
        if (Double.isNaN(longitude)) {
            longitude = 0.0d;
        }
        if (Double.isNaN(latitude)) {
            latitude = 0.0d;
        }
        // Two fixed decimals with a forced '.' separator, so a device locale that uses a comma
        // cannot change the wire format. For example, 116.3975 becomes "116.40", and 0.0 becomes
        // ".00" because the # integer digit drops a lone zero.
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
        params.put("longitude", decimalFormat.format(longitude));
        params.put("latitude", decimalFormat.format(latitude));
        params.put("android_id", PreferenceManager2.getInstance().getAndroidId(KGCommonApplication.getContext()));
        params.put("sysVersion", String.valueOf(Build.VERSION.SDK_INT));
        RequestInfoHelper.putVerificationDataMap(params);
        RequestInfoHelper.putDeviceInfoMap(params);
        // Called last, once the map holds every field above, with the request URL passed through.
        fillBaseParams(recommendRequest.getUrl(), true);
    }

    /**
     * Returns a response object in every case: parsed items from the network, cached items for an
     * empty or failed first page, or only an error code and source. The check page == 1 both lets
     * the handler save the reply to cache and enables the cache fallback below.
     */
    public RecommendResponse fetchRoomList(int from, int roomId, int page, int pageSize) {
        RecommendRequest recommendRequest = new RecommendRequest();
        ResponseHandler responseHandler = new ResponseHandler(page == 1);
        fillRequestParams(recommendRequest, from, roomId, page, pageSize);
        // Replaces the request's empty table with the built map; without this call
        // getPostRequestEntity returns null.
        recommendRequest.setParams(buildParams());
        RecommendResponse recommendResponse = new RecommendResponse();
        try {
            // The handler receives the body through setContext during this call, and
            // getResponseData parses it right after, so handler state is read only once the
            // request has returned.
            NetworkManager.getInstance().request(recommendRequest, responseHandler);
            responseHandler.getResponseData(recommendResponse);
            // On the first page an empty result falls back to the cached list, except for error 1100008
            boolean skipFallback = recommendResponse.errorCode == 1100008;
            // For example, page 1 with an empty list and code 0 loads the cache, while page 2 with
            // an empty list is returned as is. cached is set only when the cache text is
            // non-empty, but fromLocalFallback is set whenever the fallback ran, even if the cache
            // was empty and its parse recorded an error.
            if (page == 1 && (recommendResponse.getRoomItems() == null || recommendResponse.getRoomItems().isEmpty()) && !skipFallback) {
                String cache = loadCache();
                recommendResponse.parseResponse(cache);
                if (!TextUtils.isEmpty(cache)) {
                    recommendResponse.setCached(true);
                }
                recommendResponse.fromLocalFallback = true;
            }
        } catch (Exception e) {
            // The earlier errorCode is passed to ErrorUtils as the default. The raw body and retry
            // records are copied here because handleResponse may not have reached the lines that
            // set them.
            recommendResponse.errorCode = ErrorUtils.getErrorCode(e, recommendResponse.errorCode);
            recommendResponse.dataSource = ErrorUtils.getErrorType(e);
            recommendResponse.sourceInfo = responseHandler.getRawResponse();
            recommendResponse.retryRules = responseHandler.getRetryRecords();
            boolean skipFallback = recommendResponse.errorCode == 1100008;
            // Same first-page fallback as in the try block, so a network exception on page 1 still
            // yields cached rooms when a cache exists.
            if (page == 1 && ((recommendResponse.getRoomItems() == null || recommendResponse.getRoomItems().isEmpty()) && !skipFallback)) {
                String cache = loadCache();
                recommendResponse.parseResponse(cache);
                if (!TextUtils.isEmpty(cache)) {
                    recommendResponse.setCached(true);
                }
                recommendResponse.fromLocalFallback = true;
            }
        }
        return recommendResponse;
    }

    @Override
    protected String getCacheKey() {
        // The key has no page, from or roomId part, so replies for different from or roomId values
        // share one cache key.
        return HostConfig.liveDataDir + "fx_live_recommend4u_list";
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * POST request whose body is built from its params table; the URL is read from config on every
     * getUrl call.
     */
    private static class RecommendRequest extends BaseRequest {
        private Hashtable<String, Object> params;

        public RecommendRequest() {
            this.params = new Hashtable<>();
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            Hashtable<String, Object> hashtable = this.params;
            // An empty or null table yields null instead of an empty entity.
            if (hashtable == null || hashtable.isEmpty()) {
                return null;
            }
            return HttpEntityBuilder.build((Map) this.params);
        }

        @Override
        public String getRequestModuleName() {
            return "kan_follow_tab_recommend";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getUrl() {
            return ConfigManager.getInstance().getConfigValue(AppConstants.RECOMMEND_ROOM_LIST_URL);
        }

        public void setParams(Hashtable<String, Object> params) {
            this.params = params;
        }
    }

    /**
     * Per-request handler. It is created with cacheEnabled true only for page 1, holds the body
     * text between setContext and handleResponse, and writes to the outer loader's cache.
     */
    private class ResponseHandler extends BaseResponseHandler {
        private boolean cacheEnabled;
        private String responseJson;

        private ResponseHandler(boolean cacheEnabled) {
            this.cacheEnabled = cacheEnabled;
        }

        @Override
        public void getResponseData(Object obj) {
            handleResponse((RecommendResponse) obj);
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.JSON;
        }

        /**
         * The raw reply is saved only when caching is on and parsing produced at least one room,
         * so error replies and empty lists never overwrite the cache. A missing body becomes error
         * 200002 with no items.
         */
        public void handleResponse(RecommendResponse recommendResponse) {
            if (!TextUtils.isEmpty(this.responseJson)) {
                recommendResponse.parseResponse(this.responseJson);
                if (this.cacheEnabled && recommendResponse.getRoomItems() != null && !recommendResponse.getRoomItems().isEmpty()) {
                    RecommendRoomListLoader.this.saveCache(this.responseJson);
                }
            } else {
                recommendResponse.errorCode = 200002;
            }
            recommendResponse.sourceInfo = getRawResponse();
            recommendResponse.retryRules = getRetryRecords();
        }

        @Override
        public void onContentException(int type, String message, int statusCode, byte[] bytes) {
        }

        @Override
        public void onHeaderException(int type, String message, int statusCode, Header[] headers) {
        }

        @Override
        public void setContext(byte[] bytes) {
            // Null or empty bodies leave responseJson null, which handleResponse turns into error
            // 200002.
            if (bytes == null || bytes.length <= 0) {
                return;
            }
            try {
                this.responseJson = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                DebugLog.e(e);
            }
        }
    }

    /**
     * Result of one fetch, filled by parseResponse and by fetchRoomList. hasNextPage defaults to 1
     * and dataSource to network until a parse or an exception changes them.
     */
    public static class RecommendResponse {
        private boolean cached;
        private int errorCode;
        private boolean fromLocalFallback;
        private String message;
        private ArrayList<RoomItem> roomItems;
        private ErrorType dataSource = ErrorType.network;
        private int hasNextPage = 1;
        private String sourceInfo;
        private List<RetryRecord> retryRules;

        public int getErrorCode() {
            return this.errorCode;
        }

        public ErrorType getDataSource() {
            return this.dataSource;
        }

        public String getSourceInfo() {
            return this.sourceInfo;
        }

        public List<RetryRecord> getRetryRules() {
            return this.retryRules;
        }

        public int getHasNextPage() {
            return this.hasNextPage;
        }

        public ArrayList<RoomItem> getRoomItems() {
            return this.roomItems;
        }

        public String getMessage() {
            return this.message;
        }

        public void setCached(boolean cached) {
            this.cached = cached;
        }

        public boolean isFromLocalFallback() {
            return this.fromLocalFallback;
        }

        /**
         * Expects a reply shaped like {code, msg, data:{hasNextPage, list:[...]}}. msg is kept
         * even on error, and a non-zero code is stored and stops parsing with roomItems left as
         * before. Any exception is mapped to errorCode and dataSource instead of being thrown.
         */
        private void parseResponse(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("msg")) {
                    this.message = jsonObject.getString("msg");
                }
                // A missing code is treated like 0, and parsing goes on to data.
                if (jsonObject.has("code") && jsonObject.getInt("code") != 0) {
                    this.errorCode = jsonObject.getInt("code");
                    return;
                }
                // getJSONObject throws when data is missing, which lands in the catch below with
                // roomItems unchanged.
                JSONObject data = jsonObject.getJSONObject("data");
                this.hasNextPage = data.optInt("hasNextPage", 1);
                // The list is assigned before the loop, so if one element fails, the items added
                // before it stay in roomItems alongside the error code. For example, if the third
                // element is not an object, the first two remain. hasNextPage falls back to 1 when
                // data lacks the key.
                this.roomItems = new ArrayList<>();
                RoomItemParser roomItemParser = new RoomItemParser();
                JSONArray list = data.optJSONArray("list");
                for (int i = 0; list != null && i < list.length(); i++) {
                    RoomItem item = roomItemParser.parseSimpleRoomItem(list.getJSONObject(i));
                    if (item != null) {
                        this.roomItems.add(item);
                    }
                }
            } catch (Exception e) {
                this.errorCode = ErrorUtils.getErrorCode(e, this.errorCode);
                this.dataSource = ErrorUtils.getErrorType(e);
            }
        }
    }
}

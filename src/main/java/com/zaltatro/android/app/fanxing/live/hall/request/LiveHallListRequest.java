/*
 * Builds, signs and sends the live-hall room list request, then parses the JSON reply into a
 * ListResponse. requestRoomList fills params through fillRequestParams and the inherited
 * fillBaseParams, and turns them into a signed table with buildParams. It passes that table to the
 * network manager together with a ListRequestConfig, which picks GET or POST and the endpoint key.
 * ListResponseHandler keeps the reply body, parses it into the ListResponse and, for page 1,
 * writes a non-empty list to the file cache named by getCacheKey. When page 1 fails, or a GET for
 * page 1 comes back empty, the cached body is parsed instead.
 */
package com.zaltatro.android.app.fanxing.live.hall.request;

import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.live.head.ClassifyAlertManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.BaseResponseHandler;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.network.retry.RetryRecord;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.config.FanxingKeys;
import com.zaltatro.fanxing.media.request.MediaRequest;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.base.ErrorUtils;
import com.zaltatro.fanxing.pro.imp.classify.RoomItem;
import com.zaltatro.fanxing.ums.stats.PushClickReporter;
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
import org.json.JSONException;
import org.json.JSONObject;

public class LiveHallListRequest extends SignedRequest implements MediaRequest {
    /**
     * Read once from config at construction and sent as "appid".
     */
    final int appId;
    String deviceId;
    private boolean autoRefresh;
    private boolean fromCache;
    private boolean showLoading;

    public LiveHallListRequest() {
        this.appId = ConfigManager.getInstance().getInt(ConfigKeys.LIVE_APP_ID);
        this.deviceId = DisplayUtil.getDeviceId(KGCommonApplication.getContext());
        // With this set, buildParams moves the device identifiers into an encrypted protectParams
        // entry before signing.
        enableEncryptParams();
    }
    
    /**
     * Writes every request field into the inherited sorted params map. It must run before
     * buildParams, which signs whatever the map holds at that time.
     */
    private void fillRequestParams(ListRequestConfig cfg, boolean get, boolean hidePk, int page, int pageSize,
            int uiMode, boolean hideTop) {
        String cates = ClassifyAlertManager.getInstance().getTag();

        params.put("pageSize", String.valueOf(pageSize));
        params.put("page", String.valueOf(page));
        params.put("uiMode", uiMode);

        // 应用ID
        params.put("appid", this.appId);
        
        // 高德地域ID
        String code  = LocationHelper.getGaodeCode();

        params.put("gaodeCode", code);

        if (!TextUtils.isEmpty(cates)) {
            // Sent only when ClassifyAlertManager has a non-empty tag.
            params.put("likeCategories", cates);
        }

        // 经度
        double longi = LocationHelper.getLongitude();
        // 纬度
        double lat = LocationHelper.getLatitude();
        // 经纬度修正
        if (Double.isNaN(longi) || longi < 0) {
            // NaN and any value below zero become 0, so they are sent as "0.00".
            longi = 0;
        }
        
        if (Double.isNaN(lat) || lat < 0) {
            lat = 0;
        }
        
        // Two decimals with a forced '.' separator, so a locale that uses a comma still gives a
        // parseable value; for example 113.264 becomes "113.26".
        DecimalFormat df = new DecimalFormat("#.00");
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        dfs.setDecimalSeparator('.');
        df.setDecimalFormatSymbols(dfs);
        
        // Zero skips the formatter and uses the literal "0.00", because the "#.00" pattern would
        // print ".00" for it.
        String sLongi = longi > 0 ? df.format(longi) : "0.00";
        String sLat = lat > 0 ? df.format(lat) : "0.00";
        
        // Re-parses both strings as a check. If either fails, both fall back to "0.00", so the
        // pair stays consistent.
        try {
            Double.valueOf(sLongi).doubleValue();
            Double.valueOf(sLat).doubleValue();
        } catch (Exception e) {
            sLongi = "0.00";
            sLat = "0.00";
        }
        
        params.put("longitude", sLongi);
        
        params.put("latitude", sLat);

        params.put("device", this.deviceId);
        
        // User fields go only with POST and only for a logged-in user (id above 0). A GET, or id
        // 0, sends none of mcl, kugouId and custom_os.
        if (!get) {
            if (GlobalUser.getKugouUserId() > 0) {
                params.put("mcl", String.valueOf(PushClickReporter.getPushChannel()));
                params.put("kugouId", String.valueOf(GlobalUser.getKugouUserId()));
                params.put("custom_os", DisplayUtils.getCustomOs());
            }
        }
        
        if(HostConfig.isPkFilterEnabled()){
            // Set to 1 when hideTop is true and 0 otherwise, and present only when the host config
            // enables the PK filter.
            params.put("noPk", hideTop ? 1 : 0);
        }
        
        params.put("android_id", PreferenceManager2.getInstance().getAndroidId(KGCommonApplication.getContext()));

        params.put("sysVersion", String.valueOf(Build.VERSION.SDK_INT));

        // These helpers add their own keys to the same map, so those keys are covered by the sign
        // as well.
        RequestInfoHelper.putVerificationDataMap(params);

        RequestInfoHelper.putDeviceInfoMap(params);

        // Adds version, platform and the common params for the list URL last, so they can
        // overwrite keys of the same name set above.
        fillBaseParams(cfg.getUrl(), true);
    }
    
    public ListResponse requestRoomList(boolean get, boolean hidePk, int page, int pageSize, int uiMode,
            boolean hideTop) {
        ListRequestConfig cfg = new ListRequestConfig(get, hidePk);
        // Only the first page's reply may be written to the cache.
        ResponseHandler handler = new ListResponseHandler(page == 1);
        
        fillRequestParams(cfg, get, hidePk, page, pageSize, uiMode, hideTop);

        // GET sends a copy of the signed table minus the keys removed by removeUnsignedParams. The
        // sign was computed over the full set before the removal.
        if (get) {
            Hashtable<String, Object> ps = new Hashtable<String, Object>();
            ps.putAll(buildParams());
            removeUnsignedParams(ps);
            cfg.setGetParams(ps);
        } else {
            // POST sends the whole signed table as the form body built by
            // ListRequestConfig.getPostRequestEntity.
            cfg.setParams(buildParams());
        }

        ListResponse m = new ListResponse();

        try {
            NetworkManager.getInstance().request(cfg, handler);
            handler.getResponseData(m);

            // A GET for page 1 with no rooms falls back to the cache. cached is set even when
            // there is no cache, and fromCache only when cache text was found. An empty cache
            // string makes JSONObject throw, so parseResponse only updates the error fields.
            if(get && page == 1){
                if(m.getRooms() == null || m.getRooms().isEmpty()){
                    String strResult = loadCache();
                    m.parseResponse(strResult);
                    if (!TextUtils.isEmpty(strResult)) {
                        m.setFromCache(true);
                    }

                    m.cached = true;
                }

            }

        } catch (Exception e) {
            // Error fields come from the exception. The raw response and retry records are read
            // from the handler, which needs a cast because it is declared as ResponseHandler.
            m.errorCode = ErrorUtils.getErrorCode(e, m.errorCode);
            m.errorType = ErrorUtils.getErrorType(e);
            m.rawResponse = ((ListResponseHandler)handler).getRawResponse();
            m.retryPolicies = ((ListResponseHandler)handler).getRetryRecords();

            // Only page 1 gets the cache fallback; later pages return with just the error fields
            // set.
            if (page == 1) {
                String strResult = loadCache();
                m.parseResponse(strResult);
                if (!TextUtils.isEmpty(strResult)) {
                    m.setFromCache(true);
                }

                m.cached = true;
            }
        }

        return m;
    }

    // GET 请求不携带以下参数
    private void removeUnsignedParams(Hashtable<String,Object> params){
        // Strips the location, device, account and protectParams keys from the GET copy. The POST
        // table keeps all of them.
        params.remove("protectParams");
        params.remove("android_id");
        params.remove("device_model");
        params.remove("device_manufacturer");
        params.remove("device_brand");
        params.remove("sysVersion");
        params.remove("longitude");
        params.remove("latitude");
        params.remove("gaodeCode");
        params.remove("kugouId");
    }
    
    /**
     * Result of one list request, filled by parseResponse and directly by the enclosing request.
     * The error defaults 100000 and network stand until a reply or an exception replaces them.
     */
    public static class ListResponse {
        private ArrayList<RoomItem> rooms;
        private String message;
        private int errorCode = 100000;
        private ErrorType errorType = ErrorType.network;
        private int hasNextPage = 1;
        /**
         * cached means a cache fallback was tried, while fromCache means the cache actually held
         * text.
         */
        private boolean cached;
        private String rawResponse;
        private List<RetryRecord> retryPolicies;
        private String pkTips;
        private boolean fromCache;
        
        /**
         * A non-zero "code" sets a server error and leaves rooms as they were, and a missing
         * "code" counts as success. A missing "data" object throws and lands in the JSONException
         * branch. A missing "list" gives an empty rooms list.
         */
        private void parseResponse(String strResult) {
            JSONObject json;
            try {
                json = new JSONObject(strResult);
                if (json.has("msg")) {
                    message = json.getString("msg");
                }
                if (json.has("code") && json.getInt("code") != 0) {
                    errorCode = json.getInt("code");
                    errorType = ErrorType.server;
                    return;
                }
                JSONObject data = json.getJSONObject("data");

                JSONArray array = data.optJSONArray("list");
                // A missing hasNextPage reads as 1, so isHasNextPage reports true.
                hasNextPage = data.optInt("hasNextPage", 1);
                pkTips = data.optString("pkTips");

                rooms = new ArrayList<>();
                RoomItemParser rp = new RoomItemParser();
                for (int i = 0; array != null && i < array.length(); i++) {
                    RoomItem r = rp.parseRoomItem(array.getJSONObject(i));
                    // Items that parseRoomItem returns as null are dropped; three items with one
                    // null give two rooms.
                    if (r != null) {
                        rooms.add(r);
                    }
                }
            } catch (JSONException e) {
                errorCode = ErrorUtils.getErrorCode(e, errorCode);
                errorType = ErrorUtils.getErrorType(e);
            }
        }

        public boolean isHasNextPage() {
            // Only the value 1 counts as true; 0 or 2 give false.
            return hasNextPage == 1;
        }

        public ArrayList<RoomItem> getRooms() {
            return rooms;
        }

        public boolean isCached() {
            return cached;
        }

        public boolean isRoomListEmpty() {
            return rooms == null || rooms.isEmpty();
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setFromCache (boolean isFromCache) {
            this.fromCache = isFromCache;
        }

        public boolean isFromCache() {
            return fromCache;
        }

        public ErrorType getErrorType() {
            return errorType;
        }

        public String getPkTips() {
            return pkTips;
        }

        public String getRawResponse() {
            return rawResponse;
        }

        public List<RetryRecord> getRetryPolicies() {
            return retryPolicies;
        }

        public String getMessage() {
            return message;
        }
    }
    
    /**
     * Carries the GET/POST choice and the endpoint key. The params table is used only for a POST
     * body.
     */
    private static class ListRequestConfig extends AbstractNetRequest {
        private boolean get;
        private boolean hidePk;
        private Hashtable<String, Object> params = new Hashtable<String, Object>();

        
        public ListRequestConfig(boolean get, boolean hidePk) {
            super();
            this.get = get;
            this.hidePk = hidePk;
        }

        public void setParams(Hashtable<String, Object> paramMap2) {
            params = paramMap2;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // A null or empty table sends no body.
            if (params != null && !params.isEmpty()) {
                return HttpEntityBuilder.build((Map) params);
            }

            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            // GET always uses one endpoint whatever hidePk is; POST chooses between two endpoints
            // by hidePk.
            if (get) {
                return FanxingKeys.LIVE_INDEX_LIST_GET;
            } else {
                return hidePk ? FanxingKeys.LIVE_INDEX_LIST_HIDE_PK : FanxingKeys.LIVE_INDEX_LIST;
            }
        }

        @Override
        public String getRequestType() {
            return get ? "GET" : "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "kan_live";
        }

    }

    @Override
    protected String getCacheKey() {
        // A non-empty key turns on the inherited saveCache and loadCache, since the base class
        // returns "" and that disables them.
        return HostConfig.CACHE_PATH + "fx_live_index_list";
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }


    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }


    private class ListResponseHandler extends BaseResponseHandler {
        private String responseBody;
        private boolean cacheResult;

        private ListResponseHandler(boolean cacheResult) {
            super();
            this.cacheResult = cacheResult;
        }
        
        @Override
        public void setContext(byte[] t) {
            if (t != null && t.length > 0) {
                try {
                    responseBody = new String(t, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    DebugLog.e(e);
                }
            }
        }
        
        @Override
        public void getResponseData(Object out) {
            parseResponse((ListResponse) out);
        }

        public void parseResponse(ListResponse m) {
            if (!TextUtils.isEmpty(responseBody)) {
                m.parseResponse(responseBody);
                // Saves only a page-1 reply with at least one room, so an empty or error reply
                // never replaces a good cache.
                if (cacheResult) {
                    if(m.getRooms() != null && !m.getRooms().isEmpty()){
                        saveCache(responseBody);
                    }
                }
            } else {
                m.errorCode = 200002;
                m.errorType = ErrorType.protocol;
            }

            // The raw response and retry records are attached on every parse, the empty-body case
            // included.
            m.rawResponse = getRawResponse();
            m.retryPolicies = getRetryRecords();
        }
        

        @Override
        public void onHeaderException(int arg0, String arg1, int arg2, Header[] arg3) {
        }
        
        @Override
        public void onContentException(int arg0, String arg1, int arg2, byte[] arg3) {
        }
        
        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            // Asks for raw bytes, which arrive in setContext.
            return NetworkResponseTypes.ResponseType.BYTES;
        }
    }
}

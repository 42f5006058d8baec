/*
 * Fetches one page of the user's follow list over a blocking POST and turns the JSON reply into a
 * FollowLiveDataResult. fetchFollowList builds the parameter table, hands the request and response
 * handler to NetworkManager.execute, then lets the handler fill the result and copies its APM
 * record onto it. Because the call blocks on the network, it has to run off the UI thread. Network
 * or parse failures never throw to the caller; they surface as a result marked finished or with
 * its default errCode.
 */
package com.zaltatro.common.fxdialog.followstar;

import android.text.TextUtils;

import com.zaltatro.common.apm.monitor.ApmResponseHandler;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.fxdialog.dialog.AvatarUrlUtils;
import com.zaltatro.common.fxdialog.model.FollowArtistRoomInfo;
import com.zaltatro.common.fxdialog.model.FollowLiveDataResult;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.utils.UserAccountUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.fanxing.core.common.encrypt.EncryptHelper;
import com.zaltatro.fanxing.util.HttpEntityBuilder;
import com.zaltatro.fanxing.util.RequestInfoHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowListProtocol {
    public static final String TAG = FollowListProtocol.class.getSimpleName();

    /**
     * Assembles every POST field in one table: paging, app and device identity, then fields added
     * by RequestInfoHelper, and the device name, plain or encrypted.
     */
    private Hashtable<String, Object> buildParams(long kugouId, int pageNum, int from, int pageSize) {
        Hashtable<String, Object> requestParams = new Hashtable<>();
        requestParams.put("kugouId", kugouId);
        requestParams.put("pageNum", pageNum);
        // Any pageSize of 0 or below falls back to 8, so pageSize -3 sends 8 while 20 sends 20.
        if (pageSize <= 0) {
            requestParams.put("pageSize", 8);
        } else {
            requestParams.put("pageSize", pageSize);
        }

        requestParams.put("from", from);
        requestParams.put("version", UserAccountUtils.getAppVersion(KGCommonApplication.getContext()));
        requestParams.put("platform", 1);
        requestParams.put("channel", DisplayUtils.getChannelId(KGCommonApplication.getContext()));
        requestParams.put("android_id", PreferenceManager2.getInstance().getAndroidId(KGCommonApplication.getContext()));
        requestParams.put("sysVersion", String.valueOf(android.os.Build.VERSION.SDK_INT));

        // These helpers write their own entries into the same table, so they run after the fixed
        // fields and before the device field is chosen.
        RequestInfoHelper.putDeviceInfoMap(requestParams);
        RequestInfoHelper.putVerificationDataMap(requestParams);
        RequestInfoHelper.putLocationInfoMap(requestParams);

        // With encryption enabled the device name goes only inside the encrypted protectParams
        // JSON and the plain device key is left out; with it disabled, only the plain key is sent.
        if (EncryptHelper.getInstance().isEnabled()) {
            TreeMap<String, Object> protectMap = new TreeMap<>();
            protectMap.put("device", DisplayUtil.getDeviceName(KGCommonApplication.getContext()));
            requestParams.put("protectParams", EncryptHelper.getInstance().encrypt(new org.json.JSONObject(protectMap).toString()));
        } else {
            requestParams.put("device", DisplayUtil.getDeviceName(KGCommonApplication.getContext()));
        }



        if (DebugLog.isDebug()) {
            DebugLog.trace("FollowListProtocol", "" + requestParams);
        }
        return requestParams;
    }

    /**
     * Runs the request synchronously; on any exception the result is marked finished and keeps
     * whatever errCode it had, 1 by default, so isSuccess stays false.
     */
    public FollowLiveDataResult fetchFollowList(long kugouId, int pageNum, int from, int pageSize) {
        FollowLiveDataResult result = new FollowLiveDataResult();
        FollowListRequest request = new FollowListRequest();
        FollowListResponse response = new FollowListResponse();

        request.setParams(buildParams(kugouId, pageNum, from, pageSize));

        NetworkManager manager = NetworkManager.getInstance();
        try {
            manager.execute(request, response);
            // Parsing happens here, after execute returns, so the handler's response text is
            // already filled in.
            response.getResponseData(result);
        } catch (Exception e) {
            DebugLog.printException(e);
            result.markFinished();
        }

        // Set on both success and failure; it stays null if the network layer never called
        // onApmRecord.
        result.setNetApmData(response.getApmData());
        return result;
    }

    /**
     * 获取关注列表
     */
    public FollowLiveDataResult fetchFollowList(long kugouId, int pageNum, int from) {
        // Same as the four-argument call with the page size fixed at 8.
        return this.fetchFollowList(kugouId, pageNum, from, 8);
    }

    /**
     * Response handler that keeps the APM record the network layer reports and parses the string
     * reply into a FollowLiveDataResult.
     */
    private class FollowListResponse extends ApmResponseHandler {
        private ApmRecord apmData;

        /**
         * The Object passed in must be a FollowLiveDataResult, otherwise the cast throws a
         * ClassCastException.
         */
        @Override public void getResponseData(Object data) {
            parseResponse((FollowLiveDataResult) data);
        }

        public ApmRecord getApmData() {
            return apmData;
        }

        public void parseResponse(FollowLiveDataResult data) {
            // An empty downloadLayout or a null target leaves the result untouched, so errCode
            // stays at its default of 1.
            if (!TextUtils.isEmpty(downloadLayout) && data != null) {
                try {

                    JSONObject json = new JSONObject(downloadLayout);
                    // A missing code reads as -1, which isValidCode rejects, so needsRefresh
                    // becomes true.
                    data.errCode = json.optInt("code", -1);
                    data.msg = json.optString("msg");
                    data.time = json.optLong("time");
                    data.total = json.optInt("total");
                    data.followCount = json.optInt("followCount");

                    JSONArray starsArray = json.optJSONArray("data");
                    // Without a data array, the header fields are set but roomInfos stays null.
                    if (starsArray == null) {
                        return;
                    }
                    List<FollowArtistRoomInfo> starList = new ArrayList<>();
                    for (int i = 0; i < starsArray.length(); i++) {
                        FollowArtistRoomInfo star = new FollowArtistRoomInfo();
                        // getJSONObject throws on a non-object entry; the catch below then leaves
                        // roomInfos unset, while the header fields above keep their values.
                        JSONObject starsObj = starsArray.getJSONObject(i);
                        star.kugouId = starsObj.optLong("kugouId", 0);
                        star.userId = starsObj.optLong("userId", 0);
                        star.nickName = starsObj.optString("nickName", "");
                        star.logo = starsObj.optString("logo", "");
                        if (!TextUtils.isEmpty(star.logo)) {
                            // Only non-empty logos are formatted.
                            star.logo = AvatarUrlUtils.formatUrl(star.logo);
                        }
                        if (DebugLog.isDebug()) {
                            DebugLog.debug(TAG, "logo :" + star.logo);
                        }
                        star.songName = starsObj.optString("songName");
                        star.roomId = starsObj.optInt("roomId", 0);
                        star.liveType = starsObj.optInt("liveType", 0);
                        star.sort = starsObj.optInt("sort", 0);
                        // A missing status defaults to 1, which isOnline reads as online.
                        star.status = starsObj.optInt("status", 1);
                        // Only the value 1 counts as an official singer; 0, 2 or a missing field
                        // give false.
                        star.isOfficialSinger = starsObj.optInt("isOfficialSinger", 0) == 1;
                        star.guard = starsObj.optInt("guard", 0);
                        star.littleGuard = starsObj.optInt("littleGuard", 0);
                        starList.add(star);
                    }
                    // Replaces any earlier list with the newly parsed one, keeping the server's
                    // order.
                    data.setRoomInfos(starList);

                } catch (JSONException e) {
                    DebugLog.printException(e);
                }
            }
        }

        /**
         * Asks the network layer for the reply as text, which parseResponse reads through
         * downloadLayout.
         */
        @Override public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.STRING;
        }

        @Override public void onApmRecord(ApmRecord data) {
            apmData = data;
        }

    }

    /**
     * POST request whose body is built from the table set with setParams, sent to the endpoint
     * configured under FX_FOLLOW_LIST.
     */
    private class FollowListRequest extends AbstractNetRequest {
        private Hashtable<String, Object> params = new Hashtable<>();

        public void setParams(Hashtable<String, Object> params) {
            this.params = params;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            // A null or empty table gives no body; buildParams always adds entries, so
            // fetchFollowList always sends one.
            if (params == null || params.isEmpty()) {
                return null;
            }
            return HttpEntityBuilder.build(params);
        }

        @Override
        public ConfigKey getConfigKey() {
            return ConfigKeys.FX_FOLLOW_LIST;
        }

        @Override public String getRequestType() {
            return "POST";
        }

        @Override public String getRequestModuleName() {
            return null;
        }
    }
}

/*
 * Fetches the special-master list with one blocking, signed POST and flattens the reply into
 * tag-group entries, each followed by the master entries filed under it. The response handler
 * stores the raw reply text when setContext receives it and hands that text to the discovery
 * reporter on an IO thread. fetchSpecialMasters then calls getResponseData, which parses the
 * stored text into the caller's list, so parsing depends on setContext having run first. Errors
 * are logged, and whatever was parsed before them is kept.
 */
package com.zaltatro.android.netmusic.discovery.special.master.protocol2;

import android.text.TextUtils;

import com.zaltatro.android.netmusic.discovery.network.DiscoveryReporter;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.MasterListItem;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeMasterItem;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeTagGroup;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.tag.RelativeTagInfo;
import com.zaltatro.android.netmusic.discovery.special.master.model.SpecialMasterInfo;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.netmusic.search.exposure.CountFormatter;
import com.zaltatro.android.userCenter.util.CountTextFormatter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SpecialMasterProtocol {

    public class SpecialMasterRequest extends AbstractNetRequest {

        @Override
        public HttpEntity getPostRequestEntity() {
            String appid = ConfigManager.getInstance().getConfig(AppConstants.KEY_APP_ID);
            String appKey = ConfigManager.getInstance().getConfig(AppConstants.KEY_APP_KEY);
            String clientver = String.valueOf(DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
            String mid = StringUtils.toMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
            // The time is in seconds, and the same value goes into both the body and the key, so
            // the two must stay in step.
            String clienttime = String.valueOf(System.currentTimeMillis() / 1000);
            // request signature over appid, app key, client version and client time
            String key = new Md5Utils().getMd5(appid + appKey + clientver + clienttime);
            try {
                JSONObject jSONRequestHead = new JSONObject();
                jSONRequestHead.put("appid", appid);
                jSONRequestHead.put("clientver", clientver);
                jSONRequestHead.put("mid", mid);
                jSONRequestHead.put("clienttime", clienttime);
                jSONRequestHead.put("key", key);
                jSONRequestHead.put("pagesize", Integer.toString(300));
                jSONRequestHead.put("sort", 3);
                return new StringEntity(jSONRequestHead.toString(), "UTF-8");
            } catch (Exception exception) {
                return null;
            }
        }

        @Override
        public String getRequestModuleName() {
            return "SpecialMasterItem";
        }

        @Override
        public ConfigKey getConfigKey() {
            // The request URL comes from the config entry under this key.
            return AppConstants.KEY_SPECIAL_MASTER_URL;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
    }

    public class SpecialMasterResponse implements ResponseHandler {
        /**
         * Raw reply text, null until setContext receives non-empty data; parseMasterList reads it.
         */
        private String responseText;

        @Override
        public void setContext(byte[] data) {
            if (data != null && data.length > 0) {
                // Decoded with the platform default charset.
                this.responseText = new String(data);
                // The raw text is passed to the reporter on the IO scheduler, apart from the
                // parsing path.
                rx.Single.just(this.responseText).observeOn(Schedulers.io()).subscribe(new Action1() {
                    @Override
                    public void call(Object obj) {
                        reportSource((String) obj);
                    }

                    public void reportSource(String source) {
                        SpecialMasterProtocol.this.reportSource(source);
                    }
                });
            }
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.STRING;
        }

        @Override
        public void getResponseData(Object responseObject) {
            // The argument must be an ArrayList of MasterListItem; it is filled in place from the
            // stored text, and its earlier content plays no part.
            deliverList((ArrayList) responseObject);
        }

        public void deliverList(ArrayList<MasterListItem> masterList) {
            SpecialMasterProtocol.this.parseMasterList(masterList, this.responseText);
        }

        @Override
        public void onContentException(int responseLength, String context, int responseType, byte[] data) {
        }

        @Override
        public void onHeaderException(int statusCode, String statusLine, int contentLength, Header[] headers) {
        }
    }

    /**
     * Blocks the calling thread for the network request. It returns an empty list when the request
     * throws or when the length check in parseMasterList fails, because that check runs before
     * anything is added.
     */
    public ArrayList<MasterListItem> fetchSpecialMasters() {
        ArrayList<MasterListItem> masterList = new ArrayList<>();
        SpecialMasterRequest masterRequest = new SpecialMasterRequest();
        ResponseHandler specialMasterResponse = new SpecialMasterResponse();
        try {
            NetworkManager.getInstance().request(masterRequest, specialMasterResponse);
            // Called after request so that responseText is already set when parsing starts.
            specialMasterResponse.getResponseData(masterList);
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return masterList;
    }

    private void parseMasterList(ArrayList<MasterListItem> masterList, String responseContent) {
        String userAuthInfo;
        try {
            // Expected shape: a status, then data.tag_list and data.talent_list as parallel arrays
            // in which talent_list[i] holds the masters for tag i.
            JSONObject responseJson = new JSONObject(responseContent);
            int status = responseJson.getInt("status");
            if (status == 1) {
                JSONObject dataJson = responseJson.getJSONObject("data");
                JSONArray tagArray = dataJson.getJSONArray("tag_list");
                JSONArray masterArray = dataJson.getJSONArray("talent_list");
                // getJSONArray throws when either array is missing, which ends parsing in the
                // JSONException catch below.
                int tagArrayLength = tagArray == null ? 0 : tagArray.length();
                int masterArrayLength = masterArray == null ? 0 : masterArray.length();
                // The counts must match unless there are no tags; a mismatch throws a
                // RuntimeException past the JSONException catch and up to fetchSpecialMasters.
                if (tagArrayLength != 0 && tagArrayLength != masterArrayLength) {
                    throw new RuntimeException("SpecialMasterProtocol data exception: tagArrayLength:" + tagArrayLength + " masterArrayLength:" + masterArrayLength);
                }
                // A tag and its masters are skipped when its talent entry is not an array, is
                // empty, or the tag name is empty.
                for (int i = 0; i < tagArray.length(); i++) {
                    JSONObject tagObj = tagArray.getJSONObject(i);
                    JSONArray tagMasters = null;
                    try {
                        tagMasters = masterArray.getJSONArray(i);
                    } catch (JSONException e) {
                        if (DebugLog.isDebugEnabled()) {
                            DebugLog.e(e);
                        }
                    }
                    if (tagMasters != null) {
                        int length = tagMasters.length();
                        if (length != 0) {
                            RelativeTagGroup tagGroup = new RelativeTagGroup();
                            RelativeTagInfo tagInfo = new RelativeTagInfo();
                            tagInfo.setTagName(tagObj.optString("tag_name"));
                            if (!TextUtils.isEmpty(tagInfo.getTagName())) {
                                tagInfo.setTagId(tagObj.optInt("tag_id"));
                                // The position is this group entry's index in the list. Example: a
                                // first tag with two masters puts the group at 0 and the masters
                                // at 1 and 2, so the next group gets position 3.
                                tagInfo.setPosition(masterList.size());
                                tagGroup.setTagInfo(tagInfo);
                                masterList.add(tagGroup);
                                for (int j = 0; j < length; j++) {
                                    JSONObject masterObj = tagMasters.getJSONObject(j);
                                    RelativeMasterItem masterItem = new RelativeMasterItem();
                                    SpecialMasterInfo masterInfo = new SpecialMasterInfo();
                                    masterInfo.setUserId(masterObj.optLong("user_id"));
                                    masterInfo.setUserName(masterObj.optString("user_name"));
                                    masterInfo.setUserAvatar(masterObj.optString("user_avatar"));
                                    // The play and collect texts append the units 播放 and 收藏 to the
                                    // formatted counts, and the raw collect count is kept
                                    // alongside.
                                    masterInfo.setPlayCountText(CountFormatter.format(masterObj.optLong("collection_heat_total")) + "播放");
                                    int collector = masterObj.optInt("collection_collect_total");
                                    masterInfo.setCollectCount(collector);
                                    masterInfo.setCollectCountText(CountTextFormatter.formatCount(collector) + "收藏");
                                    masterInfo.setCollectionTotal(masterObj.optInt("collection_total"));
                                    masterInfo.setUserType(masterObj.optInt("user_type"));
                                    String userSignature = masterObj.optString("user_signature");
                                    if (!TextUtils.isEmpty(userSignature)) {
                                        // Removes the two-character sequence backslash-n, not real
                                        // newlines, then trims, so a signature that is only
                                        // whitespace becomes empty.
                                        userSignature = userSignature.replace("\\n", "");
                                        if (TextUtils.isEmpty(userSignature.trim())) {
                                            userSignature = "";
                                        } else {
                                            userSignature = userSignature.trim();
                                        }
                                    }
                                    String userAuthInfo2 = masterObj.optString("user_auth_info");
                                    masterInfo.setUserSignature(userSignature);
                                    masterInfo.setUserAuthInfo(userAuthInfo2);
                                    // the auth info is preferred over the signature as description
                                    if (!TextUtils.isEmpty(userAuthInfo2)) {
                                        userAuthInfo = userAuthInfo2;
                                    } else {
                                        userAuthInfo = userSignature;
                                    }
                                    masterInfo.setDescription(userAuthInfo);
                                    // Each master entry keeps a link to the tag group it was
                                    // listed under.
                                    masterItem.setTagGroup(tagGroup);
                                    masterItem.setMasterInfo(masterInfo);
                                    masterInfo.setApproveStatus(masterObj.optInt("approve_status"));
                                    masterList.add(masterItem);
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e2) {
            // A JSONException stops parsing, and entries added before it stay in the list.
            DebugLog.e(e2);
        }
    }

    private void reportSource(String source) {
        // Null text is ignored; any other text goes to the reporter together with the
        // special-master storage directory.
        if (source == null) {
            return;
        }
        DiscoveryReporter.report(StoragePaths.discoverySpecialMasterDir, source);
    }
}

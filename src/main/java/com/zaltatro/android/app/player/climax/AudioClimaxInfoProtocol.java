/*
 * Fetches the climax start and end times of a batch of audios in one GET request and turns the
 * reply into ClimaxInfo objects. requestClimaxInfo stores the audio ids and hashes in fields that
 * both inner classes read. ClimaxRequest encodes them as a JSON array in the query string, and
 * ClimaxResponseHandler matches each reply entry back to its hash by position. The fields must be
 * set before ClimaxRequest is constructed, because its count is taken from hashes when the object
 * is built.
 */
package com.zaltatro.android.app.player.climax;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.climax.entity.ClimaxInfo;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioClimaxInfoProtocol {
    private ArrayList<String> hashes;
    private ArrayList<Integer> audioIds;

    /**
     * Returns the parsed list, which is empty when the reply is missing, rejected or holds no
     * usable entry. It returns null only if the request or the parsing throws. ids may be null or
     * empty, in which case no audio_id is sent.
     */
    public ArrayList<ClimaxInfo> requestClimaxInfo(ArrayList<Integer> ids, ArrayList<String> hashs) {
        ArrayList<ClimaxInfo> list = new ArrayList<>();
        hashes = hashs;
        audioIds = ids;
        // Created only after the fields are assigned, because its count initializer reads
        // hashes.size() at this point.
        ClimaxRequest climaxRequest = new ClimaxRequest();
        ResponseHandler responseHandler = new ClimaxResponseHandler();
        try {
            NetworkManager.getInstance().request(climaxRequest, responseHandler);
            responseHandler.getResponseData(list);

            return list;
        } catch (Exception e) {
            DebugLog.printException(e);
            if (DebugLog.isDebug()) {
                DebugLog.info("AudioClimaxInfoProtocol", "getAudioClimaxInfo exception: " + e.getMessage());
            }
        }

        return null;
    }

    private class ClimaxResponseHandler extends BaseHttpCallback {

        @Override
        public void getResponseData(Object output) {
            parseResponse((ArrayList<ClimaxInfo>) output);
        }

        public void parseResponse(ArrayList<ClimaxInfo> climaxInfoList) {
            String respStr = responseString;
            if (!TextUtils.isEmpty(respStr)) {
                if (DebugLog.DEBUG) {
                    DebugLog.info("AudioClimaxInfoProtocol", "respStr: " + respStr);
                }
                try {
                    JSONObject jsonObject = new JSONObject(respStr);
                    // Any status other than 1 rejects the reply, and the list stays empty.
                    int errcode = jsonObject.optInt("status");
                    if (errcode != 1)
                        return;
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    // Entries are paired with hashes by index, so a reply whose length differs
                    // from the request count is dropped whole. For example, 3 hashes and 2 entries
                    // give an empty list.
                    if ((jsonArray == null) || (jsonArray.length() <= 0) || (jsonArray.length() != hashes.size())) {
                        return;
                    }
                    if (DebugLog.DEBUG) {
                        DebugLog.info("AudioClimaxInfoProtocol", "jsonArray length: " + jsonArray.length());
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        // Entries that lack either time are skipped but still use up their index,
                        // so later entries stay aligned to their hashes.
                        if ((jsonObject1 != null)
                                && !jsonObject1.isNull("start_time")
                                && !jsonObject1.isNull("end_time")) {
                            ClimaxInfo climaxInfo = new ClimaxInfo();
                            climaxInfo.setAudioId(jsonObject1.optInt("audio_id"));
                            String hash = hashes.get(i);
                            if (!TextUtils.isEmpty(hash)) {
                                // Hashes are stored lower-cased whatever case the caller used. An
                                // empty hash leaves the ClimaxInfo without one.
                                climaxInfo.setHash(hash.toLowerCase());
                            }
                            long startTime = jsonObject1.optLong("start_time");
                            long endTime = jsonObject1.optLong("end_time");
                            climaxInfo.setStartTime(startTime);
                            climaxInfo.setEndTime(endTime);

                            // Keeps only a positive, non-empty range. Start 30000 with end 45000
                            // is added; start 45000 with end 30000, or any start of 0, is not.
                            if ((startTime > 0) && (endTime > 0) && (startTime < endTime))
                                climaxInfoList.add(climaxInfo);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.printException(e);
                }
            }
        }
    }

    private class ClimaxRequest extends AbstractNetRequest {
        /**
         * Fixed when the request object is built, from the hashes stored by requestClimaxInfo.
         */
        private int count = hashes.size();

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "AudioClimaxInfoProtocol" ;
        }

        @Override
        public ConfigKey getUrlConfigKey() {
            return AppConstants.AUDIO_CLIMAX_INFO_URL;
        }

        /**
         * Builds ?appid=…&clientver=…&data=, where data is the URL-encoded JSON array of
         * {audio_id, hash} objects in the same order as hashes, and clientver is the app's version
         * code. If building the JSON throws, the append never runs and an empty string is
         * returned.
         */
        @Override
        public String getGetRequestParams() {
            String appid = ConfigManager.getInstance().getConfig(AppConstants.KEY_APPID);
            String clientver = String.valueOf(DisplayUtils.getVersionCode(KGApplication.getContext()));
            StringBuilder sb = new StringBuilder();
            try {
                JSONArray data = new JSONArray();
                for (int i = 0; i < count; i++) {
                    JSONObject info  = new JSONObject();
                    // audio_id is added to every entry when any ids were given, and to none
                    // otherwise.
                    if ((audioIds != null) && (audioIds.size() > 0)) {
                        info.put("audio_id", audioIds.get(i));
                    }
                    info.put("hash", hashes.get(i));
                    data.put(i, info);
                }
                sb.append("?appid=").append(appid).append("&clientver=").append(clientver).append("&data=")
                        .append(URLEncoder.encode(data.toString(), "UTF-8"));
            } catch (JSONException | UnsupportedEncodingException e) {
                DebugLog.printException(e);
            }
            return sb.toString();
        }

        /**
         * No body, since the request is a GET and carries everything in its query string.
         */
        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        public ClimaxRequest() {
        }
    }

}

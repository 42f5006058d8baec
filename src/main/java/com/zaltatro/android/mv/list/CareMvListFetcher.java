/*
 * Fetches one page of the user's MV list from a configured URL and turns the JSON reply into a
 * SyncResult. fetchCareMvs pairs a CareListRequest with a CareListResponseHandler named after that
 * request's protocol and response method. The request's body is an AES-encrypted JSON object
 * holding the page values. Both go through the shared NetworkManager, and the handler then fills
 * the result. The handler's only state is the decoded reply text stored by setContext, so parsing
 * yields nothing when no text was stored.
 */
package com.zaltatro.android.mv.list;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloudlist.BaseCloudRequest;
import com.zaltatro.framework.mymusic.cloudlist.BaseResponseHandler;
import com.zaltatro.framework.mymusic.cloudlist.protocol.crypto.AesCipher;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class CareMvListFetcher {

    /**
     * The two arguments become the request's page and pagesize fields, in that order. A failure
     * inside execute is only logged and the handler is still asked for data, so with no stored
     * text the SyncResult is returned as constructed.
     */
    public SyncResult fetchCareMvs(int currentCount, int totalCount) {
        SyncResult syncResult = new SyncResult();

        CareListRequest request = new CareListRequest(currentCount, totalCount);
        ResponseHandler handler = new CareListResponseHandler(request.getProtocolName(),
                request.getResponseMethodName());
        NetworkManager networkManager = NetworkManager.getInstance();
        try {
            networkManager.execute(request, handler);
        } catch (Exception e) {
            if (DebugLog.isLogEnabled()) {
                DebugLog.logError(e);
            }
        }
        handler.getResponseData(syncResult);

        return syncResult;
    }

    /**
     * Posts the page values, encrypted with the key and iv fields it inherits from
     * BaseCloudRequest.
     */
    class CareListRequest extends BaseCloudRequest {
        private int page;
        private int pageSize;

        public CareListRequest(int page, int pageSize) {
            super();
            this.page = page;
            this.pageSize = pageSize;
        }

        /**
         * Serializes page and pagesize to JSON, encrypts the text as UTF-8 and wraps the bytes as
         * the POST entity. If building or encrypting throws, the error is logged only when logging
         * is enabled and null is returned.
         */
        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject aJSONObject = new JSONObject();
                aJSONObject.put("page", page);
                aJSONObject.put("pagesize", pageSize);
                String IdToStr = aJSONObject.toString();

                byte[] encryPtedParams = AesCipher.encrypt(IdToStr, "UTF-8", key, iv);
                // The 16 is only a starting capacity; the buffer grows to hold the whole
                // ciphertext, which toByteArray then copies out.
                ByteArrayBuffer buffer = new ByteArrayBuffer(16);
                buffer.append(encryPtedParams, 0, encryPtedParams.length);
                ByteArrayEntity byteEntity = new ByteArrayEntity(buffer.toByteArray());

                return byteEntity;
            } catch (Exception e) {
                if (DebugLog.isLogEnabled()) {
                    DebugLog.logError(e);
                }
            }
            return null;
        }

        @Override
        public String getUrl() {
            // The endpoint is read from configuration on each call rather than fixed here.
            return ConfigManager.getInstance().getConfigValue(AppConstants.CARE_MV_LIST_URL);
        }

        @Override
        public String getRequestModuleName() {
            return "MVlist/Care";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
    }

    class CareListResponseHandler extends BaseResponseHandler {
        /**
         * Stays null until setContext receives a non-empty body that decodes without error.
         */
        private String responseText = null;

        public CareListResponseHandler(String moduleName, String method) {
            super(moduleName, method);
        }

        @Override
        public void getResponseData(Object object) {
            parseCareMvs((SyncResult) object);
        }

        /**
         * Status and error_code are copied first with optInt, so each is 0 when absent. The MV
         * list is read only when data exists and status is 1.
         */
        public void parseCareMvs(SyncResult syncResult) {
            if (null == responseText) {
                return;
            }

            try {
                JSONObject json = new JSONObject(responseText);
                syncResult.setStatus(json.optInt("status"));
                syncResult.setErrorCode(json.optInt("error_code"));

                JSONObject data = json.optJSONObject("data");
                if (data != null && syncResult.getStatus() == 1) {
                    // getInt throws when ver or ctotal is missing or not numeric. The outer catch
                    // then logs it and no MV list is set, though status and error code already
                    // are.
                    syncResult.setVersion(data.getInt("ver"));
                    syncResult.setTotalCount(data.getInt("ctotal"));
                    JSONArray songArray = data.optJSONArray("info");
                    if (null != songArray && songArray.length() > 0) {
                        ArrayList<MV> mvs = new ArrayList<MV>();
                        for (int i = 0; i < songArray.length(); i++) {
                            JSONObject mvObject = songArray.getJSONObject(i);
                            String providerInfo = mvObject.optString("provider");
                            String videoName = mvObject.optString("video_name");
                            // Entries lacking a provider or a video name are skipped instead of
                            // being stored as blank items.
                            if (TextUtils.isEmpty(providerInfo) || TextUtils.isEmpty(videoName)) {
                                continue;
                            }

                            MV mv = new MV("MV/关注列表");
                            // The numeric video_id is kept through setStatus; the sync tasks in
                            // this package build their id lists from getStatus.
                            mv.setStatus(mvObject.optInt("video_id"));
                            mv.setFileSize(mvObject.optLong("user_id"));
                            mv.setBitrateValue(mvObject.optLong("collect_time"));
                            mv.setRemark(mvObject.optString("remark"));
                            mv.setFileName(mvObject.optString("hdpic"));
                            mv.setThumbnail(mvObject.optString("hdpic"));
                            mv.setSingerName(mvObject.optString("mv_hash"));
                            mv.setSongName(providerInfo);
                            // Example: video_name "Song" with remark "Live" becomes "Song(Live)",
                            // while an empty remark leaves just "Song".
                            String extraName = videoName;
                            if (!TextUtils.isEmpty(mv.getRemark())) {
                                extraName = videoName + "(" + mv.getRemark() + ")";
                            }

                            mv.setGenre(extraName);

                            // is_short 0 selects default quality 2 and any other value selects 4.
                            // Because this uses getInt, a missing is_short aborts the whole parse
                            // the same way a missing ver does.
                            mv.setDefaultQuality(mvObject.getInt("is_short") == 0 ? 2 : 4);
                            mv.setAlbum(mvObject.optString("intro"));

                            mv.setHashSq(mvObject.optString("ld_hash"));
                            mv.setSizeSq(mvObject.optInt("ld_filesize"));

                            // 标清
                            mv.setHashSd(mvObject.optString("sd_hash"));
                            mv.setSizeSd(mvObject.optInt("sd_filesize"));

                            // 高清
                            mv.setHashHdLow(mvObject.optString("qhd_hash"));
                            mv.setSizeHd(mvObject.optInt("qhd_filesize"));

                            // 超清
                            mv.setUrlSq(mvObject.optString("hd_hash"));
                            mv.setSizeUrl(mvObject.optInt("hd_filesize"));

                            // 蓝光
                            mv.setHashLqValue(mvObject.optString("fhd_hash"));
                            mv.setSizeLq(mvObject.optInt("fhd_filesize"));

                            mvs.add(mv);
                        }
                        // Reached only for a non-empty info array. If every entry was skipped, an
                        // empty list is still set.
                        syncResult.setMvs(mvs);
                    }
                }
            } catch (Exception e) {
                DebugLog.logError(e);
            }
        }

        @Override
        public void setContext(byte[] data) {
            // Null or empty bodies leave responseText as it was, and a decode failure is logged
            // with the same effect.
            if (null != data && data.length > 0) {
                try {
                    responseText = decode(data);
                } catch (Exception e) {
                    DebugLog.logError(e);
                }
            }
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.TEXT;
        }

        /**
         * Both error callbacks do nothing, so a failed request shows up to the parse only as
         * missing response text.
         */
        @Override
        public void onContentException(int statusCode, String message, int headerSize,
                byte[] entityRaw) {
        }

        @Override
        public void onHeaderException(int httpCode, String statusLine, int headersSize,
                Header[] headers) {
        }
    }
}

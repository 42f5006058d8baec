/*
 * Fetches one page of the album list for a category from the server and turns the JSON reply into
 * a SpecialListResult. fetchSpecialList builds the query parameters and a SpecialListRequest, then
 * hands the request to NetworkManager with a SpecialListParser as the response handler. The parser
 * keeps the raw response bytes and later fills the result from them. Failures are reported through
 * ClassficationStatHelper: a thrown request is sent as NETWORK_ERROR and returns null, and a reply
 * whose status is not "1" is sent as DATA_ERROR but its result is still returned.
 */
package com.zaltatro.android.netmusic.bills.classfication.fetch;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.netmusic.bills.classfication.entity.AlbumSong;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetConfig;
import com.zaltatro.common.statistics.error.ExceptionCodeUtil;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkRequest2;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.tracker.ClassficationStatHelper;
import com.zaltatro.framework.statistics.tracker.ErrorType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务器端获取 获取专辑列表
 */
public class CategorySpecialFetcher {
    /**
     * Used only to build a new ClassficationStatHelper on each fetch.
     */
    private Context context;
    private NetworkRequest2 networkResponse;

    public CategorySpecialFetcher(Context context) {
        this.context = context;
    }

    /**
     * Returns null only when the request itself throws. Otherwise it returns a result object that
     * may still be empty, because a bad or unparseable reply leaves its fields unset. The three
     * values go into the query under the keys categoryid, page and pagesize.
     */
    public SpecialListResult fetchSpecialList(String categoryId, int page, int pageSize) {
        Hashtable<String, Object> param = new Hashtable<String, Object>();
        SpecialListRequest request = new SpecialListRequest();
        SpecialListParser parse = new SpecialListParser();

        param.put("categoryid", categoryId);
        param.put("page", page);
        param.put("pagesize", pageSize);

        request.setParams(param);

        SpecialListResult result = new SpecialListResult();

        // A fresh helper per call, so error type and content from one fetch never carry into the
        // next; its stat info is handed to the manager before the request so the request can be
        // tracked against it.
        ClassficationStatHelper statHelper = new ClassficationStatHelper(context);
        try {
            NetworkManager manager = NetworkManager.getInstance();
            manager.setStatInfo(statHelper.getStatInfo());
            // The code treats this call as finished when it returns, since fillResult below reads
            // the bytes the parser received through setContext during the call.
            manager.request(request, parse);
            if (DebugLog.enabled) {
                DebugLog.debug("jdoe", "手机星河乐库");
            }
            networkResponse = manager.getCurrentRequest();
        } catch (Exception e) {
            statHelper.setErrorType(ErrorType.NETWORK_ERROR);
            JSONObject exceptionObject = new JSONObject();
            try {
                exceptionObject.put("ExpCode", ExceptionCodeUtil.getErrorCode(e));
                exceptionObject.put("ExpContent", e.toString());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            statHelper.setErrorContent(exceptionObject.toString());
            statHelper.setStatInfo(statHelper.getStatInfo().finish(null));
            statHelper.send();
            return null;
        }

        // The boolean from parsing is dropped here, so success is judged only by the separate
        // status check below.
        parse.fillResult(result);

        // isStatusOk compares the status with "1" case-sensitively, while the parser accepts any
        // case. A failed check sends DATA_ERROR with the raw response text, but the method still
        // returns the result.
        if (!parse.isStatusOk()) {
            statHelper.setErrorType(ErrorType.DATA_ERROR);
            statHelper.setErrorContent(parse.getResponseString());
            statHelper.setStatInfo(statHelper.getStatInfo().finish(null));
            statHelper.send();
        }
        return result;
    }

    public class SpecialListRequest extends AbstractNetRequest implements NetConfig.ConfigKeyProvider {

        @Override
        public ConfigKey getConfigKey() {
            return AppConstants.CATEGORY_SPECIAL_LIST;
        }

        @Override
        public String getRequestModuleName() {
            return "ClassficationSpecialList";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }
    }

    /**
     * Acts as both the network response handler and the JSON parser. responseBytes is set by
     * setContext, and responS caches the UTF-8 decode of those bytes so getResponseString and
     * isStatusOk decode them at most once.
     */
    public class SpecialListParser implements ResponseHandler {
        private byte[] responseBytes;
        private String responS;

        @Override
        public void getResponseData(Object object) {
            SpecialListResult result = (SpecialListResult) object;
            fillResult(result);
        }

        /**
         * Decodes lazily and caches the string in responS; an encoding failure returns "" and
         * leaves the cache unset.
         */
        public String getResponseString() {
            try {
                if (responS == null) {
                    responS = new String(responseBytes, "UTF-8");
                }
                return responS;
            } catch (UnsupportedEncodingException e) {
                return "";
            }
        }

        /**
         * Any failure, such as a missing status key or a body that is not JSON, is swallowed and
         * reported as false.
         */
        public boolean isStatusOk() {
            boolean status = false;
            try {
                if (responS == null) {
                    responS = new String(responseBytes, "UTF-8");
                }

                JSONObject jsonObject = new JSONObject(responS);
                status = "1".equals(jsonObject.getString("status"));
            } catch (Exception e) {

            }
            return status;
        }

        @Override
        public void setContext(byte[] bytes) {
            responseBytes = bytes;
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.TEXT;
        }

        /**
         * Reads the bytes already stored by setContext, so it gives a useful result only after the
         * request has delivered its response.
         */
        public void fillResult(SpecialListResult result) {
            parseSpecialList(result, responseBytes);
        }

        /**
         * Returns false and leaves the result untouched when the data is null or empty, when the
         * status is not "1" (in any case), or when the JSON is bad. Returns true only after every
         * item in data.info has parsed.
         */
        private boolean parseSpecialList(SpecialListResult fileSongsResult,
                                         byte[] data) {
            if (data == null || data.length == 0)
                return false;

            String jsonString;
            try {
                jsonString = new String(data, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            }

            if (fileSongsResult != null && !TextUtils.isEmpty(jsonString)) {

                ArrayList<AlbumSong> allAlbumSongs = new ArrayList<AlbumSong>();
                try {
                    JSONObject jsonObj = new JSONObject(jsonString);
                    // org.json's getString throws when the key is missing, so a reply with no
                    // status ends in the catch below and returns false instead of reaching this
                    // return.
                    if (jsonObj.getString("status") == null) {
                        return false;
                    }

                    boolean status = "1".equalsIgnoreCase(jsonObj
                            .getString("status"));
                    if (!status) {
                        return false;
                    }

                    // total, info, and each item's specialid, suid, slid, specialname, singername,
                    // intro, publishtime and imgurl are all required. One missing field throws and
                    // aborts the whole page, not just that item.
                    JSONObject dataObj = jsonObj.getJSONObject("data");
                    int total = dataObj.getInt("total");
                    JSONArray infoArray = dataObj.getJSONArray("info");
                    if (infoArray == null) {
                        return false;
                    }

                    int infoCount = infoArray.length();
                    for (int i = 0; i < infoCount; i++) {
                        AlbumSong albumSong = new AlbumSong();
                        JSONObject infoItem = infoArray.getJSONObject(i);
                        int specialid = infoItem.getInt("specialid");
                        long suid = infoItem.getLong("suid");
                        int slid = infoItem.getInt("slid");
                        String specialname = infoItem
                                .getString("specialname");
                        String singername = infoItem
                                .getString("singername");
                        String intro = infoItem.getString("intro");
                        String publishtime = infoItem
                                .getString("publishtime");
                        String imgurl = infoItem.getString("imgurl");
                        // The only optional item field; optString means a missing key does not
                        // abort the page.
                        String global_collection_id = infoItem.optString("global_collection_id");
                        albumSong.setSpecialId(specialid);
                        albumSong.setSuid(suid);
                        albumSong.setSlid(slid);
                        albumSong.setSpecialName(specialname);
                        albumSong.setSingerName(singername);
                        albumSong.setIntro(intro);
                        albumSong.setPublishTime(publishtime);
                        albumSong.setImgUrl(imgurl);
                        // The same imgurl value serves as both the image URL and the cover URL.
                        albumSong.setCoverUrl(imgurl);
                        albumSong.setGlobalCollectionId(global_collection_id);
                        allAlbumSongs.add(albumSong);
                    }

                    // Total and list are set only after the loop has finished, so a failure on any
                    // item leaves the caller's result unchanged rather than half filled.
                    fileSongsResult.setTotal(total);
                    fileSongsResult.setSpecialList(allAlbumSongs);
                    return true;

                } catch (Exception e) {
                    return false;
                }
            }
            return false;
        }

        @Override
        public void onContentException(int statusCode, String content, int contentLength,
                                       byte[] bytes) {

        }

        @Override
        public void onHeaderException(int statusCode, String content, int contentLength,
                                      Header[] headers) {

        }
    }
}

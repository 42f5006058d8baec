/*
 * Fetches a page of restorable playlists from a URL read from config and maps the JSON reply onto
 * a ResumePlaylistPage. fetch() runs the request through NetworkManager with a handler that stores
 * the decoded text in setContext. It then calls parseResponse on that same handler, so parsing
 * depends on the stored text and not on the value returned by the request. Network, decode and
 * JSON failures are logged and end in a page with error code 0 or only partly filled fields.
 */
package com.zaltatro.android.resumeplaylist.request;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.resumeplaylist.entity.ResumePlaylist;
import com.zaltatro.android.resumeplaylist.entity.ResumePlaylistPage;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.NetworkResponseTypes;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloudlist.BaseCloudRequest;
import com.zaltatro.framework.mymusic.cloudlist.BaseResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResumePlaylistFetcher {
    /**
     * Parsing happens after execute returns, so it relies on execute having delivered the body to
     * setContext by then; if it has not, the page gets error code 0.
     */
    public ResumePlaylistPage fetch() {
        ResumePlaylistPage resumePlaylistPage = new ResumePlaylistPage();
        ResumePlaylistRequest request = new ResumePlaylistRequest();
        // The request's key and iv fields are passed to the handler, which BaseResponseHandler
        // uses when decoding.
        ResumePlaylistResponseHandler handler = new ResumePlaylistResponseHandler(request.key, request.iv);

        try {
            NetworkManager.getInstance().execute(request, (ResponseHandler) handler);
        } catch (Exception e) {
            DebugLog.printException(e);
        }

        handler.parseResponse(resumePlaylistPage);
        return resumePlaylistPage;
    }

    /**
     * A POST whose URL comes from config and whose entity is null, so no body is built here.
     */
    private class ResumePlaylistRequest extends BaseCloudRequest{
        @Override
        public String getUrl() {
            return ConfigManager.getInstance().getString(AppConstants.RESUME_PLAYLIST_URL);
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }

        @Override
        public String getRequestModuleName() {
            return "恢复歌单";
        }

        @Override
        public String getRequestType() {
            return "POST";
        }
    }

    private class ResumePlaylistResponseHandler extends BaseResponseHandler{

        public ResumePlaylistResponseHandler(String htmlbase, String userHtmlBase) {
            super(htmlbase, userHtmlBase);
        }

        @Override
        public void getResponseData(Object response) {
            parseResponse((ResumePlaylistPage) response);
        }


        /**
         * Starts as null and is set only by setContext; parseResponse reads it and never clears
         * it.
         */
        private String responseText;

        @Override
        public void setContext(byte[] data) {
            try {
                // If decodeResponse throws, the exception is logged and responseText keeps its
                // earlier value.
                responseText = this.decodeResponse(data);
                if (DebugLog.isDebug) {
                    DebugLog.debug("dev_list_get_delete", " string : " + responseText);
                }
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }

        public void parseResponse(ResumePlaylistPage page) {

            // No text, whether from a failed request, a decode error or an ignored HTTP error, is
            // reported as error code 0.
            if (TextUtils.isEmpty(responseText)) {
                page.setErrorCode(0);
                return;
            }

            try {

                if (DebugLog.isDebug) {
                    DebugLog.debug("dev_list_resume", "resume playlist： " + responseText);
                }

                JSONObject jsonObject = new JSONObject(responseText);
                // optInt gives 0 when status is missing, so a reply without status falls into the
                // error branch below.
                int status = jsonObject.optInt("status");
                page.setErrorCode(status);
                if (status == 0) {
                    // On status 0 the server's error_code is stored through setPage, and the page
                    // gets no playlists.
                    page.setPage(jsonObject.optInt("error_code"));
                } else {
                    JSONObject data = jsonObject.optJSONObject("data");
                    // Without a data object, the page carries only the status.
                    if (data == null) {
                        return;
                    }
                    JSONArray infoArray = data.optJSONArray("info");

                    int totalVer = data.optInt("total_ver");
                    long userId = data.optLong("userid");
                    int listCount = data.optInt("list_count");


                    // total_ver goes to setTotal, list_count to setPageSize and userid to
                    // setTimestamp; the opt getters give 0 for absent keys.
                    page.setTotal(totalVer);
                    page.setPageSize(listCount);
                    page.setTimestamp(userId);

                    // An absent or empty info array leaves the playlist list unset rather than
                    // setting an empty one.
                    if (null == infoArray || infoArray.length() == 0) {
                        return;
                    }
                    int length = infoArray.length();
                    ArrayList<ResumePlaylist> resumePlaylistArrayList = new ArrayList<ResumePlaylist>(length);
                    JSONObject object;
                    for (int i = 0; i < length; i++) {
                        object = infoArray.optJSONObject(i);
                        ResumePlaylist resumePlaylist = new ResumePlaylist();
                        // The opt getters fill missing numeric fields with 0 and missing strings
                        // with an empty string, so a sparse entry still yields a playlist.
                        long updateTime = object.optLong("ut");
                        resumePlaylist.setUpdateTime(updateTime);

                        int del_type = object.optInt("last_del_type");
                        resumePlaylist.setLastDeleteType(del_type);

                        int type = object.optInt("type");
                        resumePlaylist.setType(type);

                        int list_ver = object.optInt("list_ver");
                        resumePlaylist.setListVersion(list_ver);

                        int listid = object.optInt("listid");
                        resumePlaylist.setListId(listid);

                        int source = object.optInt("source");
                        resumePlaylist.setSource(source);

                        long createUserId = object.optLong("list_create_userid");
                        resumePlaylist.setListCreateUserId(createUserId);

                        int createListId = object.optInt("list_create_listid");
                        resumePlaylist.setCreateListId(createListId);

                        int count = object.optInt("count");
                        resumePlaylist.setCount(count);

                        String name = object.optString("name");
                        resumePlaylist.setName(name);

                        String createUserName = object.optString("list_create_username");
                        resumePlaylist.setCreateUserName(createUserName);

                        String pic = object.optString("pic");
                        resumePlaylist.setPic(pic);

                        resumePlaylistArrayList.add(resumePlaylist);
                    }

                    // The list is set only after every entry has been mapped, so a JSON error
                    // partway through sets no list.
                    page.setPlaylists(resumePlaylistArrayList);
                }
            } catch (JSONException e) {
                DebugLog.printException(e);
            }
        }

        @Override
        public NetworkResponseTypes.ResponseType getResponseType() {
            return NetworkResponseTypes.ResponseType.JSON;
        }

        /**
         * HTTP and content errors are ignored here, so they show up only as empty responseText and
         * error code 0.
         */
        @Override
        public void onHeaderException(int statusCode, String headerInfo, int errorCode, Header[] headers) {

        }

        @Override
        public void onContentException(int errorType, String error, int statusCode, byte[] responseBody) {

        }
    }
}

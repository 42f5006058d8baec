/*
 * Fetches one page of comments with a POST request whose parameters travel in the query string,
 * while the optional read-id lists travel in a JSON body. The loadPage methods set hash, paging,
 * session and extra fields, then call requestPage. requestPage executes CommentListGetRequest,
 * which reads those fields through buildQueryString and getPostRequestEntity, together with a
 * handler from createResponseHandler or a DelegatingResponseHandler. It wraps the parsed result
 * and the handler's content info in a CommentListResponse. Subclasses supply getHash and getModule
 * and may override the protected hooks. Fields are never reset between calls, so a value set once
 * stays in the query for later pages until it is changed.
 */
package com.zaltatro.android.app.common.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.comment.data.CommentErrorReporter;
import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.EncodeUtils;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCommentListRequest {
   protected String hash = "";
   /**
    * Zero means "not set", and buildQueryString only sends mixsongid when the value is above 0.
    */
   protected long mixSongId = 0L;
   protected String tid;
   protected String exCmtId;
   protected String returnServer = "";
   /**
    * null or empty means the POST body leaves out this key, and when both id fields are empty
    * there is no body at all.
    */
   protected String readIds = null;
   protected String readAllIds = null;
   protected String replyReturnServer = "";
   protected String session;
   protected String extData = "";
   /**
    * page defaults to 1 and pageSize to 20; a pageSize of zero or less drops the pagesize
    * parameter.
    */
   protected int page = 1;
   protected int pageSize = 20;
   protected String extraParams;
   protected boolean showWeightList = false;
   protected boolean showReplies = false;

   public void setMixSongId(long mixSongId) {
      this.mixSongId = mixSongId;
   }

   public void setExCmtId(String exCmtId) {
      this.exCmtId = exCmtId;
   }

   public void setReturnServer(String returnServer) {
      this.returnServer = returnServer;
   }

   public void setReadIds(String readIds) {
      this.readIds = readIds;
   }

   public void setReadAllIds(String readAllIds) {
      this.readAllIds = readAllIds;
   }

   public void setReplyReturnServer(String replyReturnServer) {
      this.replyReturnServer = replyReturnServer;
   }

   /**
    * This normalized form, not the raw field, is what goes into the cmtreturnserver parameter.
    */
   public String getEncodedReturnServer() {
      return CommentUtils.normalizeServerUrl(this.returnServer);
   }

   public String getEncodedReplyReturnServer() {
      return CommentUtils.normalizeServerUrl(this.replyReturnServer);
   }

   /**
    * Leaves hash, session and extraParams as they were from earlier calls.
    */
   public CommentListResponse loadPage(String extData, int page, int pageSize) {
      this.extData = extData;
      this.page = page;
      this.pageSize = pageSize;
      return this.requestPage();
   }

   /**
    * Goes through requestPageDefault so a subclass can change how session-based pages are fetched;
    * the base version is plain requestPage.
    */
   public CommentListResponse loadPageWithSession(int page, int pageSize, String session) {
      this.page = page;
      this.pageSize = pageSize;
      this.session = session;
      return this.requestPageDefault();
   }

   public CommentListResponse loadPageByHash(String hash, int page, int pageSize) {
      this.hash = hash;
      this.page = page;
      this.pageSize = pageSize;
      return this.requestPage();
   }

   /**
    * extraParams is stored in a field, so it stays appended for any later loadPageByHash or
    * loadPage calls.
    */
   public CommentListResponse loadPageWithExtra(String hash, int page, int pageSize, String extraParams) {
      this.extraParams = extraParams;
      return this.loadPageByHash(hash, page, pageSize);
   }

   /**
    * Always returns a non-null CommentListResponse; when the network call or parsing throws, the
    * error is reported and the response carries a null result, but content info is still copied
    * from the handler.
    */
   protected CommentListResponse requestPage() {
      CommentListResponse response = new CommentListResponse();
      CommentResult result = new CommentResult();
      BaseCommentListRequest.CommentListGetRequest getRequest = new BaseCommentListRequest.CommentListGetRequest();
      // The default createResponseHandler returns null, so the base class falls back to
      // DelegatingResponseHandler unless a subclass overrides it.
      ResponseHandler handler = this.createResponseHandler();
      if (handler == null) {
         handler = new BaseCommentListRequest.DelegatingResponseHandler();
      }

      CommentResult parsed;

      try {
         NetworkManager.getInstance().execute(getRequest, handler);
         handler.getResponseData(result);
         parsed = result;
      } catch (Exception e) {
         CommentErrorReporter.reportException(11208660, e);
         parsed = null;
      }

      response.setResult(parsed);
      // Content info is copied only for the two handler types defined here; a handler of any other
      // type leaves it unset.
      if (handler instanceof BaseCommentListRequest.DelegatingResponseHandler) {
         response.setContentInfo(((BaseCommentListRequest.DelegatingResponseHandler)handler).getContentInfo());
      } else if (handler instanceof BaseCommentListRequest.CommentListResponseHandler) {
         response.setContentInfo(((BaseCommentListRequest.CommentListResponseHandler)handler).getContentInfo());
      }

      return response;
   }

   protected CommentListResponse requestPageDefault() {
      return this.requestPage();
   }

   /**
    * Stores paging and session without sending anything; they are used by the next request.
    */
   public void setPagingWithSession(int page, int pageSize, String session) {
      this.page = page;
      this.pageSize = pageSize;
      this.session = session;
   }

   public void setShowWeightList(boolean showWeightList) {
      this.showWeightList = showWeightList;
   }

   public void setShowReplies(boolean showReplies) {
      this.showReplies = showReplies;
   }

   /**
    * Each optional parameter is appended only when set and ends with "&", and finishParams
    * produces the final string; for example, page 2 with pageSize 20 and mixSongId 0 adds
    * "p=2&pagesize=20&" and no mixsongid.
    */
   public String buildQueryString() {
      StringBuffer buffer = CommentDataHelper.buildBaseParams("", this.getModule(), this.getHash(), this.hash, "", "", true, this.getOwnerId());
      if (!TextUtils.isEmpty(this.extData)) {
         buffer.append("extdata=");
         buffer.append(this.extData);
         buffer.append("&");
      }

      if (this.needsTid() == 1) {
         buffer.append("tid=");
         buffer.append(this.tid);
         buffer.append("&");
      }

      this.appendVersion(buffer);
      buffer.append("p=");
      buffer.append(this.page);
      buffer.append("&");
      if (this.pageSize > 0) {
         buffer.append("pagesize=");
         buffer.append(this.pageSize);
         buffer.append("&");
      }

      if (this.mixSongId > 0L) {
         buffer.append("mixsongid=");
         buffer.append(this.mixSongId);
         buffer.append("&");
      }

      if (!TextUtils.isEmpty(this.exCmtId)) {
         buffer.append("ex_cmtid");
         buffer.append("=");
         buffer.append(this.exCmtId);
         buffer.append("&");
      }

      if (!TextUtils.isEmpty(this.returnServer)) {
         buffer.append("cmtreturnserver");
         buffer.append("=");
         buffer.append(this.getEncodedReturnServer());
         buffer.append("&");
      }

      if (!TextUtils.isEmpty(this.replyReturnServer)) {
         buffer.append("cmtdreturnserver");
         buffer.append("=");
         buffer.append(this.getEncodedReplyReturnServer());
         buffer.append("&");
      }

      // show_admin_tags=1 is added only when the subclass's getHash returns exactly this fixed
      // value.
      if ("ca53b96fe5a1d9c22d71c8f522ef7c4f".equals(this.getHash())) {
         buffer.append("show_admin_tags");
         buffer.append("=");
         buffer.append("1");
         buffer.append("&");
      }

      // user_id is sent only when getUserId returns non-null, which the base class never does.
      Long userId = this.getUserId();
      if (userId != null) {
         buffer.append("user_id=");
         buffer.append(userId);
         buffer.append("&");
      }

      String godKey = this.getGodKey();
      if (!TextUtils.isEmpty(godKey)) {
         buffer.append("godk=");
         buffer.append(godKey);
         buffer.append("&");
      }

      if (!TextUtils.isEmpty(this.session)) {
         buffer.append("session=");
         // The session token is encoded before it is appended, unlike most other values here.
         buffer.append(EncodeUtils.encode(this.session));
         buffer.append("&");
      }

      if (this.showWeightList) {
         buffer.append("show_weightlist=1&");
      }

      if (this.showReplies) {
         buffer.append("show_replys=1&");
      }

      // Appended exactly as given, with no separator added by this method.
      if (!TextUtils.isEmpty(this.extraParams)) {
         buffer.append(this.extraParams);
      }

      return CommentDataHelper.finishParams(buffer);
   }

   protected abstract String getHash();

   protected abstract String getModule();

   /**
    * Subclasses can override this to change or drop the gitversion parameter; it must return the
    * same buffer so the chain keeps building.
    */
   protected StringBuffer appendVersion(StringBuffer buffer) {
      buffer.append("gitversion=");
      buffer.append(DeviceInfoUtils.getGitVersion());
      buffer.append("&");
      return buffer;
   }

   /**
    * Stamps the result with the subclass's hash, then hands the raw body to CommentDataHelper,
    * forwarding its progress reports to onProgress.
    */
   protected void sendRequest(CommentResult result, String response) {
      result.code = this.getHash();
      CommentDataHelper.requestWithCallback(result, response, this.isOwnerView(), new CommentDataHelper.ProgressCallback() {
         @Override
         public void onProgress(int progress) {
            BaseCommentListRequest.this.onProgress(progress);
         }
      });
   }

   /**
    * Empty hook that subclasses can override to follow progress reported while the response is
    * processed.
    */
   protected void onProgress(int progress) {
   }

   protected ResponseHandler createResponseHandler() {
      return null;
   }

   public Long getOwnerId() {
      return null;
   }

   protected int needsTid() {
      return 0;
   }

   protected boolean isOwnerView() {
      return false;
   }

   public Long getUserId() {
      return null;
   }

   protected String getGodKey() {
      return "";
   }

   /**
    * Parses the list response itself instead of delegating; it is only used when a subclass's
    * createResponseHandler returns one.
    */
   public class CommentListResponseHandler extends BaseCommentCallback {
      @Override
      public void getResponseData(Object data) {
         this.parseResponse((CommentResult)data);
      }

      public void parseResponse(CommentResult result) {
         // Runs before the null and empty-body checks, so the input hint is cleared even when
         // nothing gets parsed.
         CommentUtils.clearInputHint();
         if (result != null && !TextUtils.isEmpty(this.responseBody)) {
            try {
               JSONObject json = new JSONObject(this.responseBody);
               // A missing status throws here, which skips every later field and ends at the error
               // report below.
               result.status = json.getInt("status");
               result.errCode = json.optInt("err_code");
               // count keeps the raw string with a default of "0", while commentsCount below reads
               // the same key as an int that defaults to 0.
               result.count = json.optString("comments_num", "0");
               result.firstShowNum = json.optInt("first_show_num", 5);
               result.is_show_rcmd = json.optInt("is_show_rcmd", 1);
               result.contributionVal = json.optString("contribution_val", "");
               result.addId = json.optString("addid");
               result.message = json.optString("message");
               result.childrenId = json.optString("childrenid");
               result.currentPage = json.optInt("current_page");
               result.title = json.optString("title");
               result.viewCount = json.optInt("view_count");
               result.commentsCount = json.optInt("comments_num");
               result.hasRcmd = json.optBoolean("hasRcmd", false);
               result.encounter = json.optInt("encounter");
               JSONObject godReplyTips = json.optJSONObject("god_reply_tips");
               CommentDataHelper.parseGodReplyTips(godReplyTips);
               result.showOpposeButton = CommentDataHelper.parseOpposeButton(json);
               CommentDataHelper.parseExtraFields(json);
               JSONArray array = json.optJSONArray("list");
               ArrayList list = new ArrayList();
               CommentEntity entity;
               // result.list is replaced only when the array has entries; an empty or missing list
               // leaves whatever the result already held.
               if (array != null && array.length() > 0) {
                  for(int index = 0; index < array.length(); ++index) {
                     entity = CommentDataHelper.createEntity(BaseCommentListRequest.this.isOwnerView());
                     // The oppose-button flag is set on each entity before populateEntity runs.
                     entity.show_oppose_button = result.showOpposeButton;
                     CommentDataHelper.populateEntity(entity, array, list, index);
                  }

                  result.list = list;
               }

               // Replies are parsed only after the main list succeeds; a failure above skips them.
               this.parseReplies(result, json.optJSONArray("replys"));
               return;
            } catch (Exception e) {
               CommentErrorReporter.reportException(11160931, e);
            }
         }

      }

      /**
       * Only a non-empty array replaces result.replies, and a JSONException is reported and stops
       * the parse. Any other exception reaches the catch in parseResponse.
       */
      private void parseReplies(CommentResult result, JSONArray array) {
         if (array != null && array.length() >= 1) {
            try {
               ArrayList list = new ArrayList();
               if (array.length() > 0) {
                  for(int index = 0; index < array.length(); ++index) {
                     CommentEntity entity = CommentDataHelper.createEntity(BaseCommentListRequest.this.isOwnerView());
                     entity.show_oppose_button = result.showOpposeButton;
                     CommentDataHelper.populateEntity(entity, array, list, index);
                  }

                  result.replies = list;
               }
            } catch (JSONException e) {
               CommentErrorReporter.reportException(11160931, e);
               return;
            }
         }

      }
   }

   /**
    * Does no parsing of its own and passes the raw body to the outer sendRequest, so subclasses
    * control parsing through the CommentDataHelper path.
    */
   class DelegatingResponseHandler extends BaseCommentCallback {
      @Override
      public void getResponseData(Object data) {
         this.handleResponse((CommentResult)data);
      }

      public void handleResponse(CommentResult result) {
         BaseCommentListRequest.this.sendRequest(result, this.responseBody);
      }
   }

   class CommentListGetRequest extends AbstractNetRequest {
      @Override
      public String getRequestType() {
         return "POST";
      }

      @Override
      public String getRequestModuleName() {
         return "COMMENT";
      }

      @Override
      public ConfigKey getUrlConfigKey() {
         return AppConstants.COMMENT_URL;
      }

      @Override
      public String getGetRequestParams() {
         // The query string is built when the request is sent, from whatever the fields hold at
         // that moment.
         return BaseCommentListRequest.this.buildQueryString();
      }

      @Override
      public HttpEntity getPostRequestEntity() {
         StringEntity entity = null;

         try {
            // Returns null, meaning no body, unless at least one of the read-id strings is
            // non-empty.
            if (!TextUtils.isEmpty(BaseCommentListRequest.this.readIds) || !TextUtils.isEmpty(BaseCommentListRequest.this.readAllIds)) {
               JSONObject json = new JSONObject();
               if (!TextUtils.isEmpty(BaseCommentListRequest.this.readIds)) {
                  json.put("read_ids", BaseCommentListRequest.this.readIds);
               }

               if (!TextUtils.isEmpty(BaseCommentListRequest.this.readAllIds)) {
                  json.put("read_all_ids", BaseCommentListRequest.this.readAllIds);
               }

               // Encoded as UTF-8 so the id lists are sent byte-for-byte.
               entity = new StringEntity(json.toString(), "UTF-8");
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         return entity;
      }
   }
}

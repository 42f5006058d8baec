/*
 * Sends a single GET request about one comment and parses its status, count, addid and message
 * into a CommentResult. request stores the hash and comment id. CommentGetRequest combines them
 * with addId, mixSongId, tid and returnServer, starting from CommentDataHelper.buildBaseParams and
 * ending with finishParams. CommentResponseHandler parses the captured body once execute returns.
 * Network or parse failures are reported through CommentErrorReporter.
 */
package com.zaltatro.android.app.common.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.comment.data.CommentErrorReporter;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.listener.ResponseAcceptor;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public abstract class BaseCommentRequest {
   protected String hash = "";
   protected String commentId = "";
   protected String mixSongId = "";
   protected String tid;
   private String addId = "";
   protected String returnServer;

   /**
    * Empty strings and "0" are ignored, so an earlier id is kept; for example, setting "123" and
    * then "0" leaves "123".
    */
   public void setMixSongId(String mixSongId) {
      if (!TextUtils.isEmpty(mixSongId) && !"0".equals(mixSongId)) {
         this.mixSongId = mixSongId;
      }

   }

   public void setReturnServer(String returnServer) {
      this.returnServer = returnServer;
   }

   public String getEncodedReturnServer() {
      return CommentUtils.normalizeServerUrl(this.returnServer);
   }

   /**
    * addId can only be set here, and it is passed to buildBaseParams on the next request.
    */
   public void setAddId(String addId) {
      this.addId = addId;
   }

   /**
    * Blocks on the network call; when execute or getResponseData throws, the error is reported and
    * null is returned instead of a result.
    */
   public CommentResult request(String hash, String commentId) {
      this.hash = hash;
      this.commentId = commentId;
      CommentResult result = new CommentResult();
      CommentGetRequest getRequest = new CommentGetRequest();
      ResponseHandler handler = new BaseCommentRequest.CommentResponseHandler();

      CommentResult response;
      try {
         NetworkManager.getInstance().execute(getRequest, handler);
         handler.getResponseData(result);
         response = result;
      } catch (Exception e) {
         CommentErrorReporter.reportException(11208660, e);
         response = null;
      }

      return response;
   }

   protected abstract String getHash();

   protected abstract String getModule();

   /**
    * Only the value 1 adds the tid parameter to the query.
    */
   protected int needsTid() {
      return 0;
   }

   class CommentResponseHandler extends BaseHttpCallback implements ResponseAcceptor {
      private int progress;

      public void setProgress(int progress) {
         this.progress = progress;
      }

      @Override
      public void getResponseData(Object data) {
         this.parseResponse((CommentResult)data);
      }

      public void parseResponse(CommentResult result) {
         // A null result or an empty body leaves the result unchanged.
         if (result != null && !TextUtils.isEmpty(this.responseBody)) {
            try {
               JSONObject json = new JSONObject(this.responseBody);
               // getInt throws when status is absent, so the fields after it stay unset and the
               // error is reported.
               result.status = json.getInt("status");
               result.errCode = json.optInt("err_code");
               result.count = json.optString("count");
               result.addId = json.optString("addid");
               result.message = json.optString("message");
            } catch (Exception e) {
               CommentErrorReporter.reportException(11160931, e);
               return;
            }
         }

      }

      @Override
      public boolean acceptContent(String content) {
         return true;
      }

      @Override
      public boolean acceptHeaders(Header[] headers) {
         return true;
      }

      @Override
      public boolean acceptProgress(int progress) {
         this.setProgress(progress);
         return true;
      }
   }

   class CommentGetRequest extends AbstractNetRequest {
      @Override
      public String getRequestType() {
         return "GET";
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
         // The base params take the module, the subclass hash, the requested hash, addId and
         // mixSongId; the owner id is always null for this request.
         StringBuffer buffer = CommentDataHelper.buildBaseParams("", BaseCommentRequest.this.getModule(), BaseCommentRequest.this.getHash(), BaseCommentRequest.this.hash, BaseCommentRequest.this.addId, BaseCommentRequest.this.mixSongId, true, null);
         buffer.append("cid=");
         buffer.append(BaseCommentRequest.this.commentId);
         buffer.append("&");
         if (BaseCommentRequest.this.needsTid() == 1) {
            buffer.append("tid=");
            buffer.append(BaseCommentRequest.this.tid);
            buffer.append("&");
         }

         // The normalized return server is sent only when a non-empty value was set.
         if (!TextUtils.isEmpty(BaseCommentRequest.this.returnServer)) {
            buffer.append("cmtdreturnserver");
            buffer.append("=");
            buffer.append(BaseCommentRequest.this.getEncodedReturnServer());
            buffer.append("&");
         }

         return CommentDataHelper.finishParams(buffer);
      }

      @Override
      public HttpEntity getPostRequestEntity() {
         return null;
      }
   }
}

/*
 * Sends a signed GET request about one object to the comment-like URL and parses its status, like
 * flag and messages. requestByObjectId stores the object id, and requestWithChildrenId stores the
 * children id first. SignedCommentGetRequest reads those fields and the subclass hooks to build
 * the query, adding an MD5 "assign" signature and an MD5 "key". LikeResponseHandler then fills the
 * CommentResult. childrenId, mixSongId and returnServer are never cleared, so each one applies to
 * every later request on the same instance.
 */
package com.zaltatro.android.app.common.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.comment.data.CommentErrorReporter;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.listener.ResponseAcceptor;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public abstract class SignedCommentRequest {
   protected String mixSongId = "";
   protected String objectId = "";
   protected String tid;
   protected String childrenId;
   protected String returnServer;

   /**
    * Stores any value, including empty or "0"; those two are filtered out only when the query is
    * built.
    */
   public void setMixSongId(String mixSongId) {
      this.mixSongId = mixSongId;
   }

   public void setReturnServer(String returnServer) {
      this.returnServer = returnServer;
   }

   public String getEncodedReturnServer() {
      return CommentUtils.normalizeServerUrl(this.returnServer);
   }

   /**
    * Returns null after reporting the error when execute or getResponseData throws; otherwise it
    * returns the filled result.
    */
   public CommentResult requestByObjectId(String objectId) {
      this.objectId = objectId;
      CommentResult result = new CommentResult();
      SignedCommentRequest.SignedCommentGetRequest getRequest = new SignedCommentRequest.SignedCommentGetRequest();
      ResponseHandler handler = new SignedCommentRequest.LikeResponseHandler();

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

   /**
    * The children id stays set after this call, so a later requestByObjectId still sends it.
    */
   public CommentResult requestWithChildrenId(String objectId, String childrenId) {
      this.childrenId = childrenId;
      return this.requestByObjectId(objectId);
   }

   protected abstract String getModuleCode();

   /**
    * Subclass parameters are inserted after the standard optional ones and before the signature
    * and identity parameters; the returned buffer is not used by the caller.
    */
   protected StringBuffer appendParams(StringBuffer buffer) {
      return buffer;
   }

   protected int needsTid() {
      return 0;
   }

   /**
    * A non-null return is appended to the end of the signature source, and null leaves the
    * signature unchanged.
    */
   protected String getSignatureExtra() {
      return null;
   }

   class SignedCommentGetRequest extends AbstractNetRequest {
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
         return AppConstants.COMMENT_LIKE_URL;
      }

      @Override
      public String getGetRequestParams() {
         long appId = DisplayUtils.getAppId();
         String from = "1";
         // timestamp and clientTime each read the clock in seconds on their own, so the two values
         // can differ by one second across a boundary.
         int timestamp = (int)(System.currentTimeMillis() / 1000L);
         String appKey = ConfigManager.getInstance().getString(AppConstants.APP_KEY);
         int clientVersion = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
         long clientTime = System.currentTimeMillis() / 1000L;
         // The logged-in user's id and token are read at build time and sent as plain parameters.
         UserInfo2 userInfo = UserPrefs.getLoginUserInfo();
         String mid = StringUtils.formatMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
         String keySource = DisplayUtils.buildKeySource(appId, appKey, clientVersion, clientTime);
         String key = new Md5Utils().getMd5(keySource);
         StringBuffer buffer = new StringBuffer();
         buffer.append("modulecode=");
         buffer.append(SignedCommentRequest.this.getModuleCode());
         buffer.append("&");
         buffer.append("timestamp=");
         buffer.append(timestamp);
         buffer.append("&");
         buffer.append("object=");
         buffer.append(SignedCommentRequest.this.objectId);
         buffer.append("&");
         // tid needs both the hook returning 1 and a non-empty value.
         if (SignedCommentRequest.this.needsTid() == 1 && !TextUtils.isEmpty(SignedCommentRequest.this.tid)) {
            buffer.append("tid=");
            buffer.append(SignedCommentRequest.this.tid);
            buffer.append("&");
         }

         if (!TextUtils.isEmpty(SignedCommentRequest.this.childrenId)) {
            buffer.append("childrenid=");
            buffer.append(SignedCommentRequest.this.childrenId);
            buffer.append("&");
         }

         // An empty id or the string "0" is treated as unset and left out.
         if (!TextUtils.isEmpty(SignedCommentRequest.this.mixSongId) && !"0".equals(SignedCommentRequest.this.mixSongId)) {
            buffer.append("mixsongid=");
            buffer.append(SignedCommentRequest.this.mixSongId);
            buffer.append("&");
         }

         if (!TextUtils.isEmpty(SignedCommentRequest.this.returnServer)) {
            buffer.append("cmtdreturnserver");
            buffer.append("=");
            buffer.append(SignedCommentRequest.this.getEncodedReturnServer());
            buffer.append("&");
         }

         SignedCommentRequest.this.appendParams(buffer);

         // The signature source joins module code, the same timestamp sent above, a fixed string
         // and the device mid with no separators.
         String assignSource = SignedCommentRequest.this.getModuleCode() + timestamp + "COMMENT_SIGN_SECRET_PLACEHOLDER" + mid;
         // getSignatureExtra is called twice, so an override should return the same value on each
         // call.
         String signSource = SignedCommentRequest.this.getSignatureExtra() != null ? assignSource + SignedCommentRequest.this.getSignatureExtra() : assignSource;

         // The signature is the lower-cased MD5 hex string of the source.
         String assign = (new Md5Utils()).getMd5(signSource).toLowerCase();
         buffer.append("assign=");
         buffer.append(assign);
         buffer.append("&");
         buffer.append("kugouid=");
         buffer.append(userInfo.userId);
         buffer.append("&");
         buffer.append("from=");
         buffer.append(from);
         buffer.append("&");
         buffer.append("clienttoken=");
         buffer.append(userInfo.token);
         buffer.append("&");
         buffer.append("appid=");
         buffer.append(appId);
         buffer.append("&");
         buffer.append("clientver=");
         buffer.append(clientVersion);
         buffer.append("&");
         buffer.append("mid=");
         buffer.append(mid);
         buffer.append("&");
         buffer.append("clienttime=");
         buffer.append(clientTime);
         buffer.append("&");
         buffer.append("key=");
         buffer.append(key);
         buffer.append("&");
         buffer.append("ver=");
         buffer.append("6");
         // The separator is part of this literal, and dfid ends the query with no trailing "&".
         buffer.append("&dfid=");
         buffer.append(PreferenceManager2.getInstance().getDfid());
         return buffer.toString();
      }

      @Override
      public HttpEntity getPostRequestEntity() {
         return null;
      }
   }

   /**
    * Captures the response body and lets all content, headers and progress through, recording the
    * latest progress value.
    */
   class LikeResponseHandler extends BaseHttpCallback implements ResponseAcceptor {
      private int progress;

      public void setProgress(int progress) {
         this.progress = progress;
      }

      @Override
      public void getResponseData(Object data) {
         this.parseResponse((CommentResult)data);
      }

      public void parseResponse(CommentResult result) {
         if (result != null && !TextUtils.isEmpty(this.responseBody)) {
            try {
               JSONObject json = new JSONObject(this.responseBody);
               // A missing status throws and skips the remaining fields; islike defaults to 0 when
               // absent.
               result.status = json.getInt("status");
               result.errCode = json.optInt("err_code");
               result.message = json.optString("message");
               result.isLike = json.optInt("islike");
               result.msg = json.optString("msg");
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
}

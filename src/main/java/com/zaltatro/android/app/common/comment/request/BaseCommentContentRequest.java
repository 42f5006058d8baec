/*
 * Sends one comment-content GET request and parses the short JSON status reply into a
 * CommentResult. request stores its three arguments in instance fields. CommentContentGetRequest
 * reads those fields, plus the subclass hooks getBaseUrl, getModuleCode and needsTid, to build the
 * query string when the network manager executes it. CommentContentResponseHandler then fills the
 * result from the body it captured. Because the arguments reach the request only through shared
 * fields, one instance should not run two requests at the same time.
 */
package com.zaltatro.android.app.common.comment.request;

import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.listener.ResponseAcceptor;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public abstract class BaseCommentContentRequest {
   /**
    * Set by every call to request and read later when the query string is built; tid is only read
    * when needsTid returns 1.
    */
   protected String childrenId = "";
   protected String commentId = "";
   protected String content = "";
   protected String tid;

   /**
    * Blocks on the network call, then parses into a fresh CommentResult; returns null only if
    * execute or getResponseData throws, and a body that fails to parse still yields a non-null
    * result with default fields.
    */
   public CommentResult request(String childrenId, String commentId, String content) {
      this.childrenId = childrenId;
      this.commentId = commentId;
      this.content = content;
      CommentResult result = new CommentResult();
      BaseCommentContentRequest.CommentContentGetRequest getRequest = new BaseCommentContentRequest.CommentContentGetRequest();
      ResponseHandler handler = new BaseCommentContentRequest.CommentContentResponseHandler();

      CommentResult response;
      try {
         // The handler must receive the response body before getResponseData runs, so the parse
         // step has to follow execute.
         NetworkManager.getInstance().execute(getRequest, handler);
         handler.getResponseData(result);
         response = result;
      } catch (Exception e) {
         response = null;
      }

      return response;
   }

   protected abstract String getModuleCode();

   protected abstract String getBaseUrl();

   /**
    * Only the value 1 adds the tid parameter; any other return value leaves it out.
    */
   protected int needsTid() {
      return 0;
   }

   /**
    * Captures the response body through BaseHttpCallback, and its accept methods let every
    * content, header set and progress update through.
    */
   class CommentContentResponseHandler extends BaseHttpCallback implements ResponseAcceptor {
      private int progress;

      public void setProgress(int progress) {
         this.progress = progress;
      }

      @Override
      public void getResponseData(Object data) {
         this.parseResponse((CommentResult)data);
      }

      public void parseResponse(CommentResult result) {
         // A null result or an empty body leaves the result exactly as it came in.
         if (result != null && !TextUtils.isEmpty(this.responseBody)) {
            try {
               JSONObject json = new JSONObject(this.responseBody);
               // getInt throws when status is missing, which skips every field below; the opt
               // calls fall back to 0 or an empty string instead.
               result.status = json.getInt("status");
               result.errCode = json.optInt("err_code");
               result.count = json.optString("count");
               result.addId = json.optString("addid");
               result.message = json.optString("message");
            } catch (Exception e) {
               // Parse errors are swallowed here, so the caller cannot tell a malformed body from
               // an empty one.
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

   class CommentContentGetRequest extends AbstractNetRequest {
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
         // The signing key is the MD5 of a source built from the app id, app key, client version
         // and the current time in seconds; the same values are sent in clear so they can be
         // checked against it.
         long appId = DisplayUtils.getAppId();
         String appKey = ConfigManager.getInstance().getString(AppConstants.APP_KEY);
         int clientVersion = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
         long clientTime = System.currentTimeMillis() / 1000L;
         // The logged-in user's id and token are read at build time and sent as plain parameters.
         UserInfo2 userInfo = UserPrefs.getLoginUserInfo();
         String mid = StringUtils.formatMid(DisplayUtils.getDeviceId(KGCommonApplication.getContext()));
         String keySource = DisplayUtils.buildKeySource(appId, appKey, clientVersion, clientTime);
         String key = new Md5Utils().getMd5(keySource);
         StringBuffer buffer = new StringBuffer();
         // The base URL is written directly in front of "code=" with no separator added, so
         // getBaseUrl must return text that a parameter can follow.
         buffer.append(BaseCommentContentRequest.this.getBaseUrl());
         buffer.append("code=");
         buffer.append(BaseCommentContentRequest.this.getModuleCode());
         buffer.append("&");
         buffer.append("childrenid=");
         buffer.append(BaseCommentContentRequest.this.childrenId);
         buffer.append("&");
         buffer.append("cid=");
         buffer.append(BaseCommentContentRequest.this.commentId);
         buffer.append("&");
         if (BaseCommentContentRequest.this.needsTid() == 1) {
            buffer.append("tid=");
            buffer.append(BaseCommentContentRequest.this.tid);
            buffer.append("&");
         }

         buffer.append("kugouid=");
         buffer.append(userInfo.userId);
         buffer.append("&");
         buffer.append("content=");
         // Only the comment text is encoded, because it is free user input; every other value is
         // appended as it is.
         buffer.append(EncodeUtils.encode(BaseCommentContentRequest.this.content));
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
         // key is the last parameter and gets no trailing "&".
         buffer.append(key);
         return buffer.toString();
      }

      @Override
      public HttpEntity getPostRequestEntity() {
         return null;
      }
   }
}

/*
 * Asks the server for the current version numbers of the user's follow and friend lists.
 * getSyncVersions sends a SyncVersionRequest through NetworkManager. It then has a
 * SyncVersionResponseParser read the held reply into a SyncVersionResult. The request body carries
 * the user id, any extra parameters and an encrypted p with client time and user id. The result
 * gets status 1 only when the reply has status 1 and both version fields can be read.
 */
package com.zaltatro.common.userCenter.request;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userCenter.SyncVersionResult;
import com.zaltatro.common.utils.DebugLog;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class SyncVersionProtocol
{
  public SyncVersionResult getSyncVersions()
  {
    SyncVersionResult result = new SyncVersionResult();
    SyncVersionRequest req = new SyncVersionRequest();

    ResponseHandler response = new SyncVersionResponseParser();
    try
    {
      NetworkManager.getInstance().execute(req, response);
      // Parsing reads the responseJson that execute left in the parser, so it must follow the
      // call.
      response.getResponseData(result);
    } catch (Exception e) {
      DebugLog.logException(e);
    }
    // A failure is only logged; the returned result then keeps its default status and versions.
    return result;
  }

  class SyncVersionRequest extends BaseUserInfoRequest
  {
    SyncVersionRequest()
    {
    }

    public HttpEntity getPostRequestEntity()
    {
      try
      {
        // The user id comes from the base request and is sent twice, in plain form and inside p.
        long userId = getUserId();

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("userid", userId);

        // Extra parameters come after userid, so an entry with the key "userid" would replace it.
        for (Map.Entry entry : this.dragIcon.entrySet()) {
          jsonObject.put((String)entry.getKey(), entry.getValue());
        }
        JSONObject pObject = new JSONObject();
        pObject.put("clienttime", this.clientTime);
        pObject.put("userid", userId);

        // p holds clienttime and userid, encrypted with the key from the USER_CENTER_PARAM_KEY
        // config entry.
        jsonObject.put("p", ParamEncryptor.encrypt(pObject.toString(), ConfigManager.getInstance().getConfig(ConfigKeys.USER_CENTER_PARAM_KEY)));

        String json = jsonObject.toString();

        return new StringEntity(json);
      }
      catch (Exception e) {
        if (DebugLog.isDebug())
          DebugLog.logException(e);
      }
      // Null means the body could not be built because a step above threw.
      return null;
    }

    public String getRequestType()
    {
      return "POST";
    }

    public ConfigKey getConfigKey() {
      return ConfigKeys.USER_SYNC_VERSION;
    }

    public String getRequestModuleName() {
      return "User";
    }
  }

  class SyncVersionResponseParser extends BaseHttpCallback
  {
    SyncVersionResponseParser()
    {
    }

    public void getResponseData(Object obj)
    {
      parseSyncVersions((SyncVersionResult)obj);
    }

    /**
     * Does nothing when no response text was received.
     */
    public void parseSyncVersions(SyncVersionResult result)
    {
      if (this.responseJson != null) {
        try {
          JSONObject root = new JSONObject(this.responseJson);

          int status = root.getInt("status");
          if (status == 1) {
            JSONObject jsonObject = root.getJSONObject("data");
            // Both versions use getInt, so if either is missing the parse stops before status is
            // set. Status 1 therefore means both values were stored.
            result.setFollowVersion(jsonObject.getInt("follow_ver"));
            result.setFriendsVersion(jsonObject.getInt("friends_ver"));
            result.setStatus(1);
          }
        } catch (Exception e) {
          if (DebugLog.isDebug())
            DebugLog.logException(e);
        }
      }
    }
  }
}

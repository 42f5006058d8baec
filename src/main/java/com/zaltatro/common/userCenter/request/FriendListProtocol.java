/*
 * Fetches the current user's friend list and turns the JSON reply into a FriendListResult.
 * getFriendList sends a FriendListRequest through NetworkManager with a FriendListResponseParser.
 * It then calls getResponseData, which parses the held responseJson into the result. The request
 * maps the caller's type 1 and 2 to the server's 2 and 1, and adds device and platform fields plus
 * an encrypted token. A reply with status 0 records its error code; code 20018 also posts a
 * LoginRequiredEvent on the default EventBus.
 */
package com.zaltatro.common.userCenter.request;

import com.zaltatro.android.common.dynamicentry.BaseHttpCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.entity.LoginRequiredEvent;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountCleaner;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SongNameSplitter;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class FriendListProtocol
{
  /**
   * Returns a result in every case; its status is 1 only when a status-1 reply was fully parsed.
   */
  public FriendListResult getFriendList(int type, int newFlag)
  {
    FriendListResult result = new FriendListResult();
    FriendListRequest req = new FriendListRequest(type, newFlag);

    ResponseHandler response = new FriendListResponseParser();

    try
    {
      NetworkManager.getInstance().execute(req, response);
      // Parsing goes through the ResponseHandler interface and reads the responseJson left by
      // execute, so it must follow the call.
      response.getResponseData(result);
    } catch (Exception e) {
      DebugLog.logException(e);
    }
    return result;
  }

  class FriendListRequest extends BaseUserInfoRequest
  {
    /**
     * Sent as new_friend only when it equals 1; any other value leaves the field out.
     */
    private int newFriendFlag;
    private int type = 0;

    public FriendListRequest(int type, int newFlag)
    {
      this.type = type;
      this.newFriendFlag = newFlag;
    }

    /**
     * Builds the JSON body. For example, type 1 with newFlag 0 gives userid, type 2, dfid, plat 1,
     * the extra params and p. Returns null if any step throws.
     */
    public HttpEntity getPostRequestEntity() {
      try {
        UserInfo2 userInfo = UserPrefs.getUserInfo();

        long userId = userInfo.userId;
        String token = userInfo.token;

        JSONObject jsonObject = new JSONObject();

        jsonObject.put("userid", userId);
        // the server's type values are swapped relative to the caller's
        if (this.type == 1) {
          jsonObject.put("type", 2);
        }
        else if (this.type == 2) {
          jsonObject.put("type", 1);
        }

        if (this.newFriendFlag == 1) {
          jsonObject.put("new_friend", this.newFriendFlag);
        }

        jsonObject.put("dfid", PreferenceManager2.getInstance().getDfid());
        jsonObject.put("plat", 1);

        // Extra parameters are written last, so a key that matches one already set replaces its
        // value.
        for (Map.Entry entry : this.dragIcon.entrySet()) {
          jsonObject.put((String)entry.getKey(), entry.getValue());
        }
        JSONObject pObject = new JSONObject();
        pObject.put("clienttime", this.clientTime);
        // The token goes only inside the encrypted p, not as a plain field.
        pObject.put("token", token);

        jsonObject.put("p", ParamEncryptor.encrypt(pObject.toString(), ConfigManager.getInstance().getConfig(ConfigKeys.USER_CENTER_PARAM_KEY)));

        String json = jsonObject.toString();

        return new StringEntity(json);
      }
      catch (Exception e) {
        if (DebugLog.isDebug())
          DebugLog.logException(e);
      }
      return null;
    }

    public String getRequestType() {
      return "POST";
    }

    public ConfigKey getConfigKey() {
      return ConfigKeys.USER_FRIEND_LIST;
    }

    public String getRequestModuleName() {
      return "User";
    }
  }

  class FriendListResponseParser extends BaseHttpCallback
  {
    FriendListResponseParser()
    {
    }

    public void getResponseData(Object obj)
    {
      parseFriendList((FriendListResult)obj);
    }

    /**
     * Parses the held responseJson into the result. It does nothing when no response text exists.
     */
    public void parseFriendList(FriendListResult result)
    {
      if (this.responseJson != null)
        try {
          JSONObject jsonObject = new JSONObject(this.responseJson);
          int status = jsonObject.getInt("status");
          if (status == 1) {
            jsonObject = jsonObject.getJSONObject("data");
            DebugLog.logDebug("FriendProtocol", jsonObject.toString());
            // Unlike the follow list, the count here is always the server's total, not the number
            // of entries parsed.
            result.setCount(jsonObject.getInt("total"));
            // list_ver is required here; if it is missing the parse stops before any user is
            // added.
            result.setListVersion(jsonObject.getInt("list_ver"));
            JSONArray array = jsonObject.optJSONArray("lists");

            if ((array != null) && (array.length() > 0)) {
              int length = array.length();
              for (int i = 0; i < length; i++) {
                RoomUser entity = new RoomUser();
                JSONObject jobject = array.getJSONObject(i);
                entity.setUserIdNum(jobject.optLong("userid"));
                entity.setNickName(jobject.getString("nickname"));
                entity.setRemark(jobject.optString("remark"));
                String[] nicks = SongNameSplitter.split(entity.getRemarkName());
                entity.setPinyin(nicks[0]);
                entity.setPinyinInitials(nicks[1]);
                // The letter field, or an empty string, becomes the sort key.
                entity.setSortKey(jobject.optString("letter"));
                entity.setAvatarUrl(jobject.getString("pic"));
                entity.setLevel(jobject.getInt("source"));
                entity.setCount(jobject.optInt("gender", 2));
                entity.setFlags(jobject.optInt("kq_talent"));
                // grade is optional here, unlike is_star below, which must be present.
                if (jobject.has("grade")) {
                  entity.setGender(jobject.getInt("grade"));
                }
                entity.setRoomRole(jobject.getInt("is_star"));
                entity.setGuardLevel(jobject.optInt("m_type", -1));
                entity.setMessageType(jobject.optInt("y_type", -1));
                entity.setUnreadCount(jobject.optInt("vip_type", -1));
                UserAccountCleaner.fillExtraInfo(entity, jobject);
                result.addUser(entity);
              }
            }

            result.setStatus(1);
          }
          else if (status == 0) {
            // error_code must be present for a status-0 reply; if it is missing the exception is
            // caught and no code is set.
            int error_code = jsonObject.getInt("error_code");

            result.setErrorCode(error_code);

            // Only this code posts a LoginRequiredEvent, tagged with "friend_page"; other codes
            // are just stored.
            if (error_code == 20018) {
              EventBus.getDefault().post(new LoginRequiredEvent("friend_page"));
            }
          }
        }
        catch (Exception e)
        {
          if (DebugLog.isDebug()) {
            DebugLog.logException(e);
          }
        }
    }
  }
}

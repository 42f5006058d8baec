/*
 * Fetches the current user's follow list and turns the JSON reply into a FriendListResult.
 * getFollowList builds a FollowRequest and hands it, with a FollowResponseParser as handler, to
 * NetworkManager. It then sets the parser's page size and parses, because the page size decides
 * how the result count is chosen. The request body carries userid, type, an optional id_type,
 * optional paging and an encrypted "p" field holding client time and token. The parser skips
 * singer entries and turns the rest into RoomUser objects. The parser's ApmRecord is attached to
 * the result whether or not parsing succeeded.
 */
package com.zaltatro.common.userCenter.request;

import android.text.TextUtils;

import com.zaltatro.common.apm.monitor.ApmResponseHandler;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.useraccount.utils.UserAccountCleaner;
import com.zaltatro.common.userCenter.FriendListResult;
import com.zaltatro.common.userCenter.RoomUser;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SongNameSplitter;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONObject;

public class FollowListProtocol {
  /**
   * Source defaults to 0, so id_type 0 is still sent in the body.
   */
  public FriendListResult getFollowList(int type) {
    return getFollowList(type, 0);
  }

  /**
   * An empty referer means no Referer header, since getHttpHeaders tests it with
   * TextUtils.isEmpty.
   */
  public FriendListResult getFollowList(int type, int source) {
    return getFollowList(type, source, "");
  }

  /**
   * Page size 0 keeps page fields out of the body and makes the count equal the number of users
   * kept.
   */
  public FriendListResult getFollowList(int type, int source, String referer) {
    return getFollowList(type, source, referer, 0, 0);
  }

  /**
   * Always returns a result object; on failure it is left partly filled and its status is not set
   * to 1.
   */
  public FriendListResult getFollowList(int type, int source, String referer, int paging,
      int pagesize) {
    FriendListResult result = new FriendListResult();
    FollowRequest req = new FollowRequest(type, source, referer, paging, pagesize);

    FollowResponseParser response = new FollowResponseParser();


    try {
      // parseFollowList reads the downloadLayout text the parser holds, so parsing has to come
      // after this call.
      NetworkManager.getInstance().execute(req, (ResponseHandler) response);
      // The page size has to be in place before parseFollowList, which reads it to pick between a
      // counted and a server-given total.
      response.setPageSize(pagesize);
      response.parseFollowList(result);
    } catch (Exception e) {
      // Any failure, network or parse, is only logged; the caller sees it through the status it
      // reads from the result.
      DebugLog.logException(e);
    }
    // Copied after the try block so the record reaches the caller even when the request or parse
    // threw.
    result.setApmRecord(response.result);
    return result;
  }

  /**
   * Describes the follow-list call: a POST to the USER_FOLLOW_LIST endpoint with a JSON body and
   * the common query parameters.
   */
  class FollowRequest extends BaseUserInfoRequest
  {
    private int type = 0;
    /**
     * Set from the caller's source; a negative value keeps id_type out of the body.
     */
    private int idType;
    private int page;
    private int pageSize;
    private String jsonBody;
    private String referer;

    public FollowRequest(int type, int source, String referer, int paging, int pagesize) {
      this.type = type;
      this.idType = source;
      this.referer = referer;
      page = paging;
      pageSize = pagesize;
    }

    /**
     * When a referer is given, only the Referer header is returned and the base class headers are
     * not added.
     */
    public Header[] getHttpHeaders() {
      if (!TextUtils.isEmpty(referer)) {
        Header[] headers = { new BasicHeader("Referer", referer) };
        return headers;
      }
      return super.getHttpHeaders();
    }

    /**
     * Builds the JSON body. For example, type 1, source 0 and page size 0 give userid, type 1,
     * id_type 0 and p, with no page fields. Returns null if any step throws.
     */
    protected String getExtraSignKey() {
      try {
        UserInfo2 userInfo = UserPrefs.getUserInfo();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userid", getUserId());
        jsonObject.put("type", this.type);
        // A source of 0 still passes this test; only negative values leave id_type out.
        if (this.idType >= 0) {
          jsonObject.put("id_type", this.idType);
        }

        // paging is only sent when a page size is given
        if (this.pageSize > 0) {
          jsonObject.put("page", this.page);
          jsonObject.put("pagesize", this.pageSize);
        }

        JSONObject pObject = new JSONObject();
        // clientTime comes from the base request, and the same value is encrypted into p.
        pObject.put("clienttime", this.clientTime);
        pObject.put("token", userInfo.token);

        // p is the client time and token as JSON, encrypted with the key read from the
        // USER_CENTER_PARAM_KEY config entry.
        jsonObject.put("p", ParamEncryptor.encrypt(pObject.toString(), ConfigManager.getInstance().getConfig(ConfigKeys.USER_CENTER_PARAM_KEY)));

        String json = jsonObject.toString();
        return json;
      } catch (Exception e) {
        if (DebugLog.isDebug()) {
          DebugLog.logException(e);
        }
      }
      return null;
    }

    public HttpEntity getPostRequestEntity() {
      try {
        // A non-empty jsonBody is sent as is; otherwise the body is built fresh by
        // getExtraSignKey.
        if (!TextUtils.isEmpty(this.jsonBody)) {
          return new StringEntity(this.jsonBody);
        }
        return new StringEntity(getExtraSignKey());
      }
      catch (Exception e) {
        if (DebugLog.isDebug()) {
          DebugLog.logException(e);
        }
      }

      // Null means no entity could be built, either from an encoding failure or from a null body.
      return null;
    }

    public String getRequestType()
    {
      return "POST";
    }

    public ConfigKey getConfigKey() {
      return ConfigKeys.USER_FOLLOW_LIST;
    }

    public String getRequestModuleName() {
      return "User";
    }

    /**
     * The query string comes from the base class, in addition to the POST body.
     */
    public String getGetRequestParams() {
      return buildCommonParams();
    }
  }

  class FollowResponseParser extends ApmResponseHandler
  {
    /**
     * Public so getFollowList can copy it to the result; parseFollowList refers to it as
     * this.result because its parameter has the same name.
     */
    public ApmRecord result;
    private int pageSize;

    FollowResponseParser()
    {
    }

    /**
     * The argument must be a FriendListResult, or the cast throws.
     */
    public void getResponseData(Object obj)
    {
      parseFollowList((FriendListResult)obj);
    }

    public void setPageSize(int size)
    {
      pageSize = size;
    }

    public void setApmRecord(ApmRecord record)
    {
      result = record;
    }

    /**
     * Fills the given result from the held response text. Nothing is done when no text was
     * downloaded.
     */
    public void parseFollowList(FriendListResult result)
    {
      if (downloadLayout != null)
        try {
          JSONObject jsonObject = new JSONObject(downloadLayout);

          // Only status 1 is parsed as success; every other value takes the error branch below.
          int status = jsonObject.getInt("status");
          if (status == 1) {
            jsonObject = jsonObject.getJSONObject("data");
            DebugLog.logDebug("FollowProtocol", jsonObject.toString());
            // total is read with getInt, so if it is missing the whole parse stops and status
            // stays unset.
            result.setTotal(jsonObject.getInt("total"));
            result.setListVersion(jsonObject.optInt("list_ver"));
            JSONArray array = jsonObject.optJSONArray("lists");

            // A missing or empty lists array leaves the count untouched but still marks the result
            // successful.
            if ((array != null) && (array.length() > 0)) {
              int length = array.length();

              for (int i = 0; i < length; i++) {
                JSONObject jobject = array.getJSONObject(i);
                // singer entries are skipped
                if (jobject.has("singerid")) continue;

                RoomUser entity = new RoomUser();
                entity.setUserIdNum(jobject.optLong("userid"));
                entity.setNickName(jobject.getString("nickname"));
                entity.setRemark(jobject.optString("remark"));
                // The remark name is split into two parts; the first is stored as pinyin and the
                // second as initials.
                String[] nicks = SongNameSplitter.split(entity.getRemarkName());
                entity.setPinyin(nicks[0]);
                entity.setPinyinInitials(nicks[1]);
                entity.setAvatarUrl(jobject.getString("pic"));
                entity.setLevel(jobject.getInt("source"));
                entity.setLastActiveTime(jobject.getLong("addtime"));
                entity.setCount(jobject.optInt("gender", 2));
                entity.setFollowStatus(jobject.getInt("is_friend"));
                entity.setRoomRole(jobject.getInt("is_star"));
                entity.setKStar(jobject.optInt("k_star"));
                // The four live fields are read only for entries whose star flag is 1; any one of
                // them missing throws and ends the parse.
                if (entity.getStarFlag() == 1) {
                  entity.setGender(jobject.getInt("grade"));
                  entity.setSignature(jobject.getString("live_addr"));
                  entity.setFollowerCount(jobject.getInt("live_notice"));
                  entity.setSongCount(jobject.getInt("live_status"));
                }
                // -1 marks a type that the reply did not include.
                entity.setGuardLevel(jobject.optInt("m_type", -1));
                entity.setMessageType(jobject.optInt("y_type", -1));
                entity.setUnreadCount(jobject.optInt("vip_type", -1));
                entity.setFlags(jobject.optInt("kq_talent", 0));

                entity.setSingerSource(jobject.optInt("singer_source", 0));

                // Copies further fields from the same JSON entry onto the user before it is added.
                UserAccountCleaner.fillExtraInfo(entity, jobject);
                result.addUser(entity);
              }
              // Without paging the count is the number of users kept, so 5 entries with 2 singers
              // give 3. With paging it is the server's total.
              if (pageSize <= 0) {
                result.setCount(result.getUsers().size());
              } else {
                result.setCount(jsonObject.optInt("total"));
              }
            }

            // Set only after the list is fully read, so status 1 means no entry threw.
            result.setStatus(1);
          } else {
            // Marks the APM record for a reply that arrived but reported failure: code "200" with
            // error type "E2".
            this.result.setStatusCode("200");
            this.result.setErrorType("E2");
          }
        }
        catch (Exception e) {
          if (DebugLog.isDebug())
            DebugLog.logException(e);
        }
    }
  }
}

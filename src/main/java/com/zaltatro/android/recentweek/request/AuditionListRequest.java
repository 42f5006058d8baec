/*
 * Requests the audition list for a user and turns the JSON reply into an AuditionListResult. The
 * body carries the user id and area code, plus the type only when it is 1. The reply's status
 * decides whether totals and users are filled or an error code is recorded, and unreadable JSON is
 * recorded as error 10000.
 */
package com.zaltatro.android.recentweek.request;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.recentweek.model.AuditionListResult;
import com.zaltatro.android.recentweek.model.RecentWeekUser;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditionListRequest extends RecentWeekRequest<AuditionListResult> {
    private long userId;
    private int type;

    public AuditionListRequest(long userId,int type) {
        super();
        this.userId = userId;
        this.type = type;
    }

    @Override
    public void appendFields(JSONObject json) {
        try {
            json.put("userid", userId);
            json.put("area_code", UserPrefs.getKey80Value());
            // Any type other than 1 leaves the key out of the body rather than sending it.
            if(type == 1){
                json.put("type", type);
            }
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
    }

    @Override
    public void onResponse(AuditionListResult resut, String respJson) {
        // An empty reply returns at once and leaves the result's status untouched.
        if (TextUtils.isEmpty(respJson)) {
            return;
        }
        if (DebugLog.enabled) {
            DebugLog.log("RecentWeek", "AuditionListDetail: " + respJson);
        }

        try {
            JSONObject response = new JSONObject(respJson);
            int status = response.optInt("status");
            if (status == 1) { //返回成功
                resut.setStatus(1);
                JSONObject data = response.optJSONObject("data");
                // Status 1 with no data object still counts as success, with total, server time
                // and users left unset.
                if (data != null) {
                    resut.setTotal(data.optInt("total"));
                    resut.setServerTime(data.optInt("servertime"));

                    JSONArray users = data.optJSONArray("lists");
                    // A missing or empty lists array leaves users unset instead of setting an
                    // empty list.
                    if (users != null && users.length() > 0) {
                        ArrayList<RecentWeekUser> userlist = new ArrayList<RecentWeekUser>();

                        for (int i = 0; i < users.length(); i++) {
                            JSONObject item = users.optJSONObject(i);
                            // Array entries that are not objects are skipped, so the list can be
                            // shorter than the array.
                            if (item != null) {
                                RecentWeekUser user = new RecentWeekUser();

                                user.setUserId(item.optLong("userid"));
                                user.setNickname(item.optString("nickname"));
                                user.setPic(item.optString("pic"));
                                user.setGender(item.optInt("gender"));
                                user.setAccessTime(item.optInt("access_time"));

                                userlist.add(user);
                            }
                        }

                        resut.setUsers(userlist);
                    }
                }

            }else{
                resut.setStatus(0);
                resut.setErrorCode(response.optInt("error_code"));
            }
        } catch (JSONException e) {
            DebugLog.logException(e);
            resut.setStatus(0);
            // 10000 is the code every request in this package records when the reply cannot be
            // parsed as JSON.
            resut.setErrorCode(10000);
        }
    }

    @Override
    public String getJsonUrl() {
        return ConfigManager.getInstance().getConfigValue(AppConstants.recentWeekAuditionListUrl);
    }

    @Override
    public String getParamUrl() {
        // With no parameter URL, this request has an address only in the default JSON-body mode.
        return null;
    }

}

/*
 * Keeps the local record of accounts that have signed in on this device, plus the current session
 * token. Three SharedPreferences files back it. One maps each user name to its last sign-in time,
 * with the login type packed into the last digit. One holds each name's token, user id and avatar
 * URL under the name plus a suffix. One holds test-account passwords. The current token and user
 * name live as JSON strings in LoginTokenSetting, and getUserInfo caches the parsed token in a
 * volatile field that saveLoginToken and clearLoginCache reset.
 */
package com.zaltatro.common.userinfo.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.support.dexfail.DeviceInfoUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.StatisticsManager;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.task.StatisticsTask;
import com.zaltatro.common.useraccount.entity.AccountStatKey;
import com.zaltatro.common.useraccount.store.AccountStore;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.setting.comment.LoginTokenSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHelper {
    private static volatile LoginHelper instance = null;
    private final String loginTag = "LoginHelper";

    /**
     * Maps each remembered user name to a long whose last decimal digit is the login type;
     * saveLoginUser builds it and filterByType and getUserType read it back.
     */
    private final String userListPrefName = "LOGINUSERS";
    /**
     * Holds each user's token under the bare name, the user id under name + "uid" and the avatar
     * URL under name + "img".
     */
    private final String userInfoPrefName = "LOGINUSERSINFO";

    private final String tokenUidKey = "token_uid";
    private final String uidKey = "uid";
    private final String imgKey = "img";
    private final String kgOpenKey = "kgopen";
    private final String tokenUidLowerKey = "tokenuid";

    private final String testAccountPrefName = "testaccountpassword";

    private SharedPreferences loginUsersPrefs;
    private SharedPreferences loginInfoPrefs;
    /**
     * Created once in the constructor and shared by every writer here, including the background
     * runnables and callers of getLoginUsersEditor.
     */
    private SharedPreferences.Editor loginUsersEditor;
    private SharedPreferences.Editor loginInfoEditor;
    private SharedPreferences testAccountPrefs;
    /**
     * Cached parse of the token JSON; null means the next getUserInfo reads LoginTokenSetting
     * again.
     */
    private volatile UserInfo2 userInfo;

    /** One-tap sign-in through the carrier is offered on the sign-in screens (setting quick_login_enabled). */
    public boolean isQuickLoginEnabled() {
        // Defaults to true when the config holds no value for this key.
        return com.zaltatro.common.config.ConfigManager.getInstance()
                .getBoolean(new com.zaltatro.common.config.ConfigKey("quick_login_enabled"), true);
    }

    public static synchronized LoginHelper getInstance() {
        if (instance == null) {
            instance = new LoginHelper();
        }
        return instance;
    }

    /**
     * All three files are opened from the application context, so no Activity is held by the
     * singleton.
     */
    private LoginHelper() {
        loginUsersPrefs = KGCommonApplication.getContext().getSharedPreferences(userListPrefName, Context.MODE_PRIVATE);
        loginInfoPrefs = KGCommonApplication.getContext().getSharedPreferences(userInfoPrefName, Context.MODE_PRIVATE);
        loginUsersEditor = loginUsersPrefs.edit();
        loginInfoEditor = loginInfoPrefs.edit();
        testAccountPrefs = KGCommonApplication.getContext().getSharedPreferences(testAccountPrefName, Context.MODE_PRIVATE);
    }

    public void clearLoginState() {
        // Name and id are read before the user data is cleared below, so the token erase at the
        // end still targets the account that was signed in.
        String userName = PreferenceManager2.getInstance().getLoginUserName();
        long userId = UserPrefs.getValidUserId();

        UserPrefs.setPushSwitchEnabled(false);
        UserPrefs.clearUserData();
        DisplayUtils.clearState();

        if (DebugLog.enabled) {
            DebugLog.debug(loginTag, "---clearLoginState---userName:" + userName + "|userid:" + userId);
        }

        // An empty token with a null image blanks the stored token but leaves the uid and avatar
        // entries in place, and saveLoginUserInfo then calls reportTokenNull.
        saveLoginUserInfo(userName, "", userId, null);//清掉token
    }

    public void saveLoginUser(String userName, int type) {
        // Packs the type into the last decimal digit: millis 2000000000000 with type 3 gives
        // 20000000000003, read back with % 10. The type must lie in 0–9 for one digit to hold it.
        // A larger value still means a later sign-in, so sorting by value orders by time.
        long time = System.currentTimeMillis() * 10 + type;
        loginUsersEditor.putLong(userName, time);
        // commit writes synchronously, so hasLoginUsers and getSortedUserNames see the name as
        // soon as this returns.
        loginUsersEditor.commit();
        if (DebugLog.enabled) {
            DebugLog.debug(loginTag, "---saveLoginUserWithUserName---userName:" + userName);
        }
    }

    public boolean hasLoginUsers() {
        Map<String, ?> map = loginUsersPrefs.getAll();
        return map != null && !map.isEmpty();
    }

    public List<String> getRecentUserNames() {

        // Both branches ask for type 0 only, which also covers untyped records; the switch changes
        // only the cap, 200 or 10.
        if (PreferenceStore.isInsertLoginAccountsEnabled()) {
            return getSortedUserNames(200, 0);
        } else {
            return getSortedUserNames(10, 0);
        }
    }

    /**
     * 获取名称
     *
     * @param count 个数
     * @param type  -1 获取全部, 其他值只保留该登录类型的账号
     */
    public List<String> getSortedUserNames(int count, int type) {
        // For -1 every entry is kept; for any other type, entries of other types are dropped
        // before sorting.
        Map<String, Long> entrys = filterByType((Map<String, Long>) loginUsersPrefs.getAll(), type);
        List<Map.Entry<String, Long>> list = new ArrayList<Map.Entry<String, Long>>(entrys.entrySet());

        // Sorts by stored value, highest first, so the latest sign-in leads. The type digit adds
        // less than 10 to a value scaled by 10, so it never reorders sign-ins a millisecond or
        // more apart. Raw untyped millis are about ten times smaller than encoded values, so they
        // sort after every encoded one.
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Map.Entry m1 = (Map.Entry) o1;
                Map.Entry m2 = (Map.Entry) o2;
                try {
                    // Long.signum turns the long difference into -1, 0 or 1 instead of narrowing
                    // it to int, which could flip the sign. A non-Long value throws
                    // ClassCastException and compares as equal.
                    return Long.signum(((Long) m2.getValue()) - ((Long) m1.getValue()));
                } catch (ClassCastException cce) {
                }
                return 0;
            }
        });

        List<String> names = new ArrayList<String>();
        int size = list.size();
        // Caps the count at the list size; a count of 0 or less gives an empty list.
        if (size < count) {
            count = size;
        }

        for (int i = 0; i < count; i++) {
            Map.Entry m = list.get(i);
            names.add((String) m.getKey());
            if (DebugLog.enabled) {
                DebugLog.debug(loginTag, "---getLoginUserList---name" + i + ":" + (String) m.getKey());
            }
        }
        return names;
    }

    /**
     * 对名称列表, 根据类型进行过滤
     *
     * @param type -1 获取全部, 其他值只保留该登录类型的账号
     */
    private Map<String, Long> filterByType(Map<String, Long> data, int type) {
        if (type == -1) {
            return data;
        }

        // Removing through the values iterator removes the whole name entry from the map.
        Iterator<Long> values = data.values().iterator();
        while (values.hasNext()) {
            long lastLogin = values.next();
            // Example: 20000000000003 is above 10^13 and 20000000000003 % 10 = 3, so it stays only
            // when type is 3. A raw value such as 1500000000000 is below the bound and stays only
            // when type is 0.
            if (lastLogin > 10000000000000L) {
                if (type != lastLogin % 10L)// 不是指定的类型
                    values.remove();
            } else {
                if (type != 0)// 未带类型的记录按类型0处理
                    values.remove();
            }
        }
        return data;
    }

    /**
     * A missing name and an untyped record both return 0, the same as an explicit type 0.
     */
    public int getUserType(String userName) {
        Map<String, ?> map = loginUsersPrefs.getAll();
        if (map.containsKey(userName)) {
            long lastLogin = (Long) map.get(userName);
            if (lastLogin > 10000000000000L) {
                return (int) (lastLogin % 10);
            }
        }
        return 0;
    }

    /**
     * Drops the name from the sign-in list, together with its token, uid and avatar entries; an
     * empty name changes nothing. Both files use commit, so the removal is on disk when this
     * returns.
     */
    public void removeUserByName2(final String name) {
        Log.d("LoginHelper", "removeUserByName() called with: " + "name = [" + name + "]");
        if (TextUtils.isEmpty(name)) {
            return;
        }
        loginUsersEditor.remove(name);
        loginUsersEditor.commit();
        loginInfoEditor.remove(name);
        loginInfoEditor.remove(name + uidKey);
        loginInfoEditor.remove(name + imgKey);
        loginInfoEditor.commit();
        if (DebugLog.enabled) {
            DebugLog.debug(loginTag, "---removeUserByName---name:" + name);
        }
    }

    /**
     * Token, uid and avatar are written on the background executor, so a read right after this
     * call can still return the old values. The avatar is overwritten only when imgUrl is
     * non-empty. An empty userName returns before anything is written or reported.
     */
    public void saveLoginUserInfo(final String userName, final String token, final long userId, final String imgUrl) {
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loginInfoEditor.putString(userName, token);
                loginInfoEditor.putLong(userName + uidKey, userId);
                if (!TextUtils.isEmpty(imgUrl)) {
                    loginInfoEditor.putString(userName + imgKey, imgUrl);
                }
                loginInfoEditor.commit();
                if (DebugLog.enabled) {
                    DebugLog.debug(loginTag, "---saveLoginUserInfo---name:" + userName + "|pwd:" + (TextUtils.isEmpty(token) ? "" : "***") + "|uid:" + userId + "|img:" + imgUrl);
                }
            }
        });

        // The empty-token report runs on the calling thread, whether or not the background write
        // has finished.
        if (TextUtils.isEmpty(token)) {
            LoginHelper.getInstance().reportTokenNull();
        }
    }

    public void setUserImg(String imgurl) {

        // Stored against the signed-in user name; nothing is written when that name or the URL is
        // empty.
        String userName = PreferenceManager2.getInstance().getLoginUserName();

        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(imgurl))
            return;
        loginInfoEditor.putString(userName + imgKey, imgurl);
        loginInfoEditor.commit();

    }

    public long getUserIdByName(String userName) {

        if (TextUtils.isEmpty(userName)) {
            return 0;
        }

        long uid = 0;
        Map<String, ?> map = loginInfoPrefs.getAll();
        // Accepts an Integer as well as a Long; any other type, or a missing key, gives 0.
        if (map != null && map.containsKey(userName + uidKey)) {
            Object obj = map.get(userName + uidKey);
            if (obj instanceof Integer) {
                uid = (Integer) obj;
            } else if (obj instanceof Long) {
                uid = (Long) obj;
            }
        }
        if (DebugLog.enabled) {
            DebugLog.debug(loginTag, "---getUserIdByName---name:" + userName + "|uid:" + uid);
        }
        return uid;
    }

    public String getUserTokenByName(String userName) {
        if (TextUtils.isEmpty(userName)) {
            return "";
        }

        // The token sits under the bare user name; "" when none is stored.
        String pwd = loginInfoPrefs.getString(userName, "");
        if (DebugLog.enabled) {
            DebugLog.debug(loginTag, "---getUserTokenByName---name:" + userName + "|token:" + (TextUtils.isEmpty(pwd) ? "" : "***"));
        }
        return pwd;
    }


    public void removeUserTokenByName(String userName) {
        // Only the token key is removed, and the uid and avatar stay. apply writes to disk
        // asynchronously.
        loginInfoEditor.remove(userName);
        loginInfoEditor.apply();
        if (DebugLog.enabled) {
            DebugLog.debug(loginTag, "---removeUserTokenByName---name:" + userName);
        }
    }

    public String getUserImgByName(String userName) {

        if (TextUtils.isEmpty(userName)) {
            return "";
        }

        String img = loginInfoPrefs.getString(userName + imgKey, "");
        if (DebugLog.enabled) {
            DebugLog.debug(loginTag, "---getUserImgByName---name:" + userName + "|img:" + img);
        }
        return img;
    }

    //保存用户的token和userid
    public void saveLoginToken(String token, long userId) {
        // Stored shape, for example {"token":"abc","userId":123}; getUserInfoFromToken reads the
        // same two keys.
        JSONObject json = new JSONObject();
        try {
            json.put("token", token);
            json.put("userId", userId);

            LoginTokenSetting.getInstance().setTokenJson(json.toString());
            LoginTokenSetting.getInstance().setLoggedIn(true);
            // Dropping the cached UserInfo2 makes the next getUserInfo parse this new JSON.
            userInfo = null;
            UserPrefs.saveFanxingToken(false);
        } catch (JSONException e) {
            DebugLog.error(e);
        }

        // An empty token is still saved and marked logged in before it is reported.
        if (TextUtils.isEmpty(token)) {
            LoginHelper.getInstance().reportTokenNull();
        }
    }

    /**
     * Stored with the user id so getTokenUsername can check that the name belongs to the current
     * user.
     */
    public void saveLoginUsername(long userId, String username) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("userId", userId);

            LoginTokenSetting.getInstance().setUsernameJson(json.toString());
        } catch (JSONException e) {
            DebugLog.error(e);
        }

    }

    /**
     * Returns the saved name only if every check passes: logged in, JSON present, its userId
     * positive and equal to UserPrefs.getValidUserId, and the name non-empty. Each failed check is
     * reported under the same code with a short reason and gives "". Example: a saved userId of 5
     * while the valid id is 7 gives "".
     */
    public String getTokenUsername() {
        String username = "";
        if (LoginTokenSetting.getInstance().isLoggedIn()) {
            String json = LoginTokenSetting.getInstance().getUsernameJson();
            if (TextUtils.isEmpty(json)) {
                ExceptionReporter.getInstance().report(11922699, DeviceInfoUtils.getGitVersion() + ", uid:" + UserPrefs.getValidUserId() + "，json is null");
                return username;
            }
            try {
                JSONObject obj = new JSONObject(json);
                long userId = obj.optLong("userId", 0);
                if (userId <= 0 || userId != UserPrefs.getValidUserId()) {
                    ExceptionReporter.getInstance().report(11922699, DeviceInfoUtils.getGitVersion() + ", uid:" + UserPrefs.getValidUserId() + "，uid < 0 or uid:" + userId);
                    return username;
                }
                username = obj.optString("username");
                if (TextUtils.isEmpty(username)) {
                    ExceptionReporter.getInstance().report(11922699, DeviceInfoUtils.getGitVersion() + ", uid:" + UserPrefs.getValidUserId() + ", name is null");
                    return username;
                }
            } catch (JSONException e) {
                ExceptionReporter.getInstance().report(11922699, DeviceInfoUtils.getGitVersion() + ", uid:" + UserPrefs.getValidUserId() + "，json exception:" + json);
                DebugLog.error(e);
            }

        } else {
            ExceptionReporter.getInstance().report(11922699, DeviceInfoUtils.getGitVersion() + ", uid:" + UserPrefs.getValidUserId()
                    + "，isAuto is false");
        }
        return username;
    }

    public void clearLoginCache() {
        // Runs on the background executor, so isLoggedIn and the cached user can keep their old
        // values for a short time after this returns.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LoginTokenSetting.getInstance().removeKey("key_token_uid");//清除缓存的token
                LoginTokenSetting.getInstance().removeKey("key_username");
                LoginTokenSetting.getInstance().setLoggedIn(false);
                // Cleared after setLoggedIn(false), so a later getUserInfo that parses again gets
                // an empty UserInfo2.
                userInfo = null;

                clearFanxingPrefs();

                LoginHelper.getInstance().reportTokenNull();
            }
        });

    }

    /**
     * The signed-in user, read once from the cached token; UserPrefs fills in the missing id and
     * account on this same object. A new token or a cleared login reads it again.
     */
    public UserInfo2 getUserInfo() {
        // Reads the volatile field once into a local. Two threads arriving together may both
        // parse, and the last assignment wins.
        UserInfo2 user = userInfo;
        if (user == null) {
            user = getUserInfoFromToken();
            userInfo = user;
        }
        return user;
    }

    //从本地缓存中获取token和userid
    public UserInfo2 getUserInfoFromToken() {
        // Never returns null. When not logged in, when the JSON string is empty or when parsing
        // fails, the UserInfo2 comes back with its fields as constructed. A parse failure is also
        // reported with the raw JSON. Missing keys fall back to an empty token and id 0.
        UserInfo2 userInfo = new UserInfo2();
        if (LoginTokenSetting.getInstance().isLoggedIn()) {
            String json = LoginTokenSetting.getInstance().getTokenJson();
            if (TextUtils.isEmpty(json)) {
                return userInfo;
            }
            try {
                JSONObject obj = new JSONObject(json);
                userInfo.token = obj.optString("token", "");
                userInfo.userId = obj.optLong("userId", 0);
            } catch (JSONException e) {
                DebugLog.error(e);//解析缓存的token时 发生了异常
                reportTokenParseError(json);
            }
        }
        return userInfo;
    }

    /**
     * Empties the whole "fanxing" preferences file with apply and blanks the token held by
     * AccountStore.
     */
    private void clearFanxingPrefs() {

        KGCommonApplication.getContext().getSharedPreferences("fanxing", Context.MODE_PRIVATE)
                .edit().clear().apply();
        AccountStore.setToken("");
    }

    public SharedPreferences getTestAccountPrefs() {
        return testAccountPrefs;
    }

    public String getTestAccountPassword(String testAccountName) {
        return testAccountPrefs.getString(testAccountName, "");
    }

    /**
     * Hands out the shared editor, so anything put through it is written by the next commit or
     * apply made on it.
     */
    public SharedPreferences.Editor getLoginUsersEditor() {
        return loginUsersEditor;
    }

    /**
     * The stack trace comes from a new Throwable, so the event records the call path that met the
     * bad JSON rather than any thrown exception.
     */
    public void reportTokenParseError(String tokenuid) {
        StatisticsEvent event = new StatisticsEvent(0, 1202001);
        event.setMessage("DataJsonException---tokenuid:" + tokenuid + "---StackTrace:" + Log.getStackTraceString(new Throwable()));
        StatisticsManager.submit(new StatisticsTask(KGCommonApplication.getContext(), event) {
            @Override
            protected boolean shouldRetry() {
                return false;
            }
        });
    }

    /**
     * Uses the same event id as reportTokenParseError and is told apart by its message prefix.
     */
    public void reportTokenDiff(long uidCache, long uidTemp, String tokenCache, String tokenTemp) {
        StatisticsEvent event = new StatisticsEvent(0, 1202001);
        event.setMessage("DataHasDiff---oldUserId:" + uidCache + "---newUserId:" + uidTemp + "---oldToken:" + tokenCache + "---newToken:" + tokenTemp + "---StackTrace:" + Log.getStackTraceString(new Throwable()));
        StatisticsManager.submit(new StatisticsTask(KGCommonApplication.getContext(), event) {
            @Override
            protected boolean shouldRetry() {
                return false;
            }
        });
    }

    /**
     * Called from every path here that saves or clears an empty token; the message carries the
     * current valid user id and the caller's stack.
     */
    public void reportTokenNull() {
        StatisticsEvent event = new StatisticsEvent(AccountStatKey.TOKEN_NULL);
        event.setMessage("SetTokenNull---UserId-" + UserPrefs.getValidUserId() + "---StackTrace-" + Log.getStackTraceString(new Throwable()));
        StatisticsManager.submit(new StatisticsTask(KGCommonApplication.getContext(), event) {
            @Override
            protected boolean shouldRetry() {
                return false;
            }
        });
    }
}

/*
 * Runs a login through LoginTask and turns its outcome into statistics, stored state and events.
 * On success it records the login time, posts a UserStateEvent, reports registration for new
 * users, stores the user id for sync and may fetch third-party profile data. On failure it clears
 * the sync time and maps the error code to a seal, stop-service or ban event, or to a toast. In
 * both paths the optional ResultCallback hears the outcome last.
 */
package com.zaltatro.fanxing.user;

import android.content.Context;

import com.zaltatro.common.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.base.entity.BanAccountEvent;
import com.zaltatro.fanxing.base.entity.SealUserEvent;
import com.zaltatro.fanxing.base.entity.StopServiceEvent;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.base.global.UserInfoSyncManager;
import com.zaltatro.fanxing.pro.beans.SLogin;
import com.zaltatro.fanxing.pro.imp.LoginTask;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.stat.EventNames;
import com.zaltatro.fanxing.support.FxEventBus;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.user.event.UserStateEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * desc: 用户登录相关
 */
public class UserManager {

    /**
     * Static text that is sent only in the registration report for source type 5; whatever value
     * was last assigned is the one sent.
     */
    public static String lastLoginMessage;

    public interface ResultCallback{
        /**
         * 登录结果返回
         * @param isSuccess true 成功 false 失败
         */
        void onResult(boolean isSuccess);
    }

    public void login(final Context context, int sourceType, String token, final long kuguo_id, int cardId, int cardType, String platformToken, JSONObject jSONObject,final ResultCallback c) {
        LoginTask mLoginCommand = new LoginTask(context);
        // Copied into final locals so the anonymous callback can read them after login returns.
        final int source = sourceType;
        final JSONObject extra = jSONObject;
        mLoginCommand.login(token, kuguo_id, cardId, cardType, platformToken, new LoginTask.LoginCallback() {
            @Override
            public void success(Object result) {
                //用户登陆成功
                handleLoginSuccess((SLogin) result);
            }

            /**
             * 结果成功 设置用户id
             */
            public void handleLoginSuccess(SLogin sLogin) {
                //记录登陆时间
                PreferenceManager2.getInstance().setLoginTime(System.currentTimeMillis());

                if (DebugLog.isDebug) {
                    DebugLog.info("UserManager", "用户登陆成功");
                }
                UmsAgent.onEventWithLabel(context, EventNames.login, String.valueOf(kuguo_id));
				// The event flag is true for a returning user, that is, whenever isNew is anything
				// other than 1.
				FxEventBus.post( new UserStateEvent(sLogin.isNew != 1));
                if (sLogin.getIsNew() == 1) {
                    UmsAgent.onEventWithId(context, EventNames.active);
                    reportRegisterSuccess(source, extra);
                }
                UserPrefs.setLastSyncTime(sLogin.getUserId());
                UserInfoSyncManager.getInstance().setUserId(sLogin.getUserId());
                int platformId = PreferenceManager2.getInstance().getPlatformId();
                if (DebugLog.isDebug) {
                    DebugLog.info("UserManager", "login->success->platformId:" + platformId + ";getIsNew:" + sLogin.getIsNew());
                }
                // Third-party profile data is fetched only for a new user on platform 1 or 3; the
                // callback c is handed to that call and also receives onResult(true) below.
                if (platformId == 1 || platformId == 3) {
                    if (sLogin.getIsNew() == 1) {
                        GlobalUser.updateThirdPlatformUserInfo(context, c);
                    }
                }
                if (c != null) {
                    c.onResult(true);
                }

            }

            /**
             *  登录失败 按错误码处理
             * @param errCode 错误码
             * @param msg 错误信息
             * @param type 类型
             */
            @Override
            public void fail(int errCode, String msg, ErrorType type) {
                UmsAgent.onEventWithId(context, "fx_login_error");
                if (DebugLog.isDebug) {
                    DebugLog.debug("GlobalUser", "msg:" + msg + ",type:" + type.name() + ";code:" + errCode);
                }
                // The last sync time is reset on every failure, before the code is examined.
                UserPrefs.setLastSyncTime(0L);
                switch (errCode) {
                    // Codes 1, 7, 13 and 1111016 are handled silently, with no event and no toast,
                    // and only the callback below runs.
                    case 1:
                    case 7:
                    case 13:
                        break;
                    // Code 10010 and codes 1100107 to 1100110 all post a SealUserEvent that
                    // carries the server message.
                    case 10010:
                        EventBus.getDefault().post(new SealUserEvent(msg));
                        break;
                    case 1100008:
                        EventBus.getDefault().post(new StopServiceEvent());
                        break;
                    case 1111016:
                        break;
                    case 2001005:
                        EventBus.getDefault().post(new BanAccountEvent());
                        break;
                    case 1100107:
                    case 1100108:
                    case 1100109:
                    case 1100110:
                        EventBus.getDefault().post(new SealUserEvent(msg));
                        break;

                    default:
                        if (DebugLog.isDebug) {
                            DebugLog.debug("GlobalUser", "用户登陆失败  code:" + errCode);
                        }

                        // Unknown codes show a generic toast except for sources 9, 3 and 4; for
                        // example, source 2 with code 500 shows the toast.
                        if (!(9 == source || 3 == source || 4 == source)) {
                            ToastUtils.showToast(context, context.getResources().getString(R.string.fx_no_userinfo));
                        }
                        break;


                }

                // Every failure, whatever its code, ends with onResult(false).
                if (c != null) {
                    c.onResult(false);
                }
            }
        });

    }

    /**
     * 退出登陆 清空用户
     */
    public static void logout() {
        // Logout is handed entirely to GlobalUser.clearUserInfo; apart from lastLoginMessage this
        // class holds no user state of its own.
        GlobalUser.clearUserInfo();
    }


    private void reportRegisterSuccess(int sourceType, JSONObject extra) {
        // room_source defaults to 0 when extra is null or lacks the key; extra {"room_source":12}
        // yields "12".
        String room_source = String.valueOf(extra != null ? extra.optInt("room_source", 0) : 0);
        // Each source type from 1 to 6 maps to one event name, and only type 5 adds
        // lastLoginMessage; any other value reports nothing.
        if (sourceType == 5) {
            UmsAgent.onEventWithTwoParams(null,
                    "fx_register_h5_success", null, room_source, lastLoginMessage
            );
            return;
        }
        if (sourceType == 1) {
            UmsAgent.onEventWithTwoParams(null,
                    "fx_register_liveroom_success", null, room_source, null
            );
            return;
        }
        if (sourceType == 2) {
            UmsAgent.onEventWithTwoParams(
                    null,
                    "fx_register_livetab_profile_success", null, room_source, null
            );
            return;
        }
        if (sourceType == 3) {
            UmsAgent.onEventWithTwoParams(
                    null,
                    "fx_register_sv_play_success", null, room_source, null
            );
            return;
        }
        if (sourceType == 4) {
            UmsAgent.onEventWithTwoParams(
                    null,
                    "fx_register_sv_topicdetail_success", null, room_source, null
            );
            return;
        }
        if (sourceType == 6) {
            UmsAgent.onEventWithTwoParams(
                    null,
                    "fx_register_music_profile_mv_success", null, room_source, null
            );
            return;
        }
    }

}

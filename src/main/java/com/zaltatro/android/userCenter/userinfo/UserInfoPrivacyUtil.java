/*
 * Entry points that start privacy reads and updates and report the outcome.
 * updateInfoDetailsPrivacy and updateFollowAndFansPrivacy run the blocking PrivacyUpdater calls on
 * BackgroundExecutor and only log the result. updateInfoAndStudentPrivacy enqueues the call from
 * buildPrivacyCall and checks the reply itself. getPrivacySettings calls the fetcher on the
 * caller's thread. updateSocialPrivacy reports through a PagingEvent on the EventBus instead of
 * returning anything.
 */
package com.zaltatro.android.userCenter.userinfo;

import c.Call;
import c.Callback;
import c.Response;

import com.zaltatro.android.userCenter.event.PagingEvent;
import com.zaltatro.android.userCenter.privacy.SocialPrivacyProtocol;
import com.zaltatro.common.useraccount.entity.LoginRequiredEvent;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;

import okhttp3.ResponseBody;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UserInfoPrivacyUtil {
    /**
     * Returns at once. The result is only logged, so the caller never learns whether the change
     * was accepted.
     */
    public static void updateInfoDetailsPrivacy(final int i) {
        if (DebugLog.enabled) {
            DebugLog.logDebug("torahlog UserInfoPrivacyUtil", "updateUserInfoDetailsPrivacy --- infoVisible:" + i);
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PrivacySettings updateInfoPrivacy = PrivacyUpdater.updateInfoPrivacy(i);
                if (DebugLog.enabled) {
                    DebugLog.logDebug("torahlog UserInfoPrivacyUtil", "run --- 设置结果:" + updateInfoPrivacy.isSuccess());
                }
            }
        });
    }

    public static void updateInfoAndStudentPrivacy(final int i, final int i2) {
        if (DebugLog.enabled) {
            DebugLog.logDebug("torahlog UserInfoPrivacyUtil", "updateUserInfoDetailsPrivacy --- infoVisible:" + i + " --- studentVisible:" + i2);
        }
        // buildPrivacyCall runs on the calling thread, including reading login info and encrypting
        // p, before enqueue hands the call off.
        PrivacyUpdater.buildPrivacyCall(i, i2).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> apiResponse) {
                try {
                    // A null body throws here and is routed to onFailure, which only logs. The
                    // bytes are decoded with the default charset.
                    String str = new String(apiResponse.body().bytes());
                    JSONObject jSONObject = new JSONObject(str);
                    // Same login check as PrivacyUpdateResponseHandler. A missing status counts as
                    // 0, and a status-0 reply without error_code throws into onFailure; any other
                    // reply is ignored.
                    if (jSONObject.optInt("status") == 0 && jSONObject.getInt("error_code") == 20018) {
                        EventBus.getDefault().post(new LoginRequiredEvent("self_user_center"));
                    }
                } catch (Exception e2) {
                    onFailure(call, e2);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable th) {
                if (DebugLog.enabled) {
                    DebugLog.logDebug("torahlog UserInfoPrivacyUtil", "run --- 设置结果失败 throwable = " + th);
                }
            }
        });
    }

    /**
     * Same pattern as updateInfoDetailsPrivacy, but through updateFollowPrivacy, which also sends
     * info_visible i.
     */
    public static void updateFollowAndFansPrivacy(final int i, final int i2) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                PrivacySettings updateFollowPrivacy = PrivacyUpdater.updateFollowPrivacy(i, i2);
                if (DebugLog.enabled) {
                    DebugLog.logDebug("updateUserFollowAndFansListInfoPrivacy", "run --- 设置结果:" + updateFollowPrivacy.isSuccess());
                }
            }
        });
    }

    /**
     * Blocks for the whole request. On failure all four flags are reset to -1 while status and
     * errorCode stay as received. For example, a reply with status 1 and error_code 5 fails
     * isSuccess, so any flags it carried are dropped.
     */
    public static PrivacySettings getPrivacySettings() {
        PrivacySettings fetchPrivacySettings = PrivacyInfoFetcher.fetchPrivacySettings();
        if (!fetchPrivacySettings.isSuccess()) {
            fetchPrivacySettings.commentVisible = -1;
            fetchPrivacySettings.studentVisible = -1;
            fetchPrivacySettings.infoVisible = -1;
            fetchPrivacySettings.followVisible = -1;
        }
        return fetchPrivacySettings;
    }

    /**
     * Subscribes on the io scheduler. It posts a PagingEvent with 0 on success or 1 on error,
     * passing i3 through unchanged, and never inspects the SetDataResult. j, i and i2 go straight
     * to updateRecommendSwitch.
     */
    public static void updateSocialPrivacy(long j, int i, int i2, final int i3) {
        new SocialPrivacyProtocol().updateRecommendSwitch(j, i, i2).subscribeOn(Schedulers.io()).subscribe(new Action1<SocialPrivacyProtocol.SetDataResult>() {
            public void call(SocialPrivacyProtocol.SetDataResult setDataResult) {
                EventBus.getDefault().post(new PagingEvent(0, i3));
            }
        }, new Action1<Throwable>() {
            public void call(Throwable th) {
                th.printStackTrace();
                EventBus.getDefault().post(new PagingEvent(1, i3));
            }
        });
    }
}

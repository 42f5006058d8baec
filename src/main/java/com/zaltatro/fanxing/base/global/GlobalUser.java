/*
 * Keeps the app-wide session state for a user who signs in with a Kugou account and must also hold
 * a Fanxing account. Ids, token and profile are read from UserEnvironment; this class itself keeps
 * only a profile-dirty flag, a login-in-progress guard and the phone-bind state. login turns a
 * Kugou session into a Fanxing one through UserManager. On success it refreshes the coin balance,
 * starts UserInfoSyncManager and checks phone binding, then posts a success or fail event.
 * requireLogin is the gate callers use before account actions. updateThirdPlatformUserInfo pushes
 * a locally built nickname and a re-uploaded avatar to the server for third-party logins.
 */
package com.zaltatro.fanxing.base.global;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.entity.FxUserInfoEntity;
import com.zaltatro.common.environment.UserEnvironment;
import com.zaltatro.common.preferences.UserPreferences;
import com.zaltatro.common.useraccount.api.PhoneBindChecker;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.base.entity.LoginFailEvent;
import com.zaltatro.fanxing.base.entity.LoginSuccessEvent;
import com.zaltatro.fanxing.base.entity.LoginUserInfo;
import com.zaltatro.fanxing.coin.CoinManager;
import com.zaltatro.fanxing.event.GetPhoneBindEvent;
import com.zaltatro.fanxing.pro.imp.FeedContract;
import com.zaltatro.fanxing.pro.imp.picture.FxPictureUploadEntity;
import com.zaltatro.fanxing.pro.imp.picture.FxPictureUploader;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.net.ResponseListener;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.user.UserManager;
import com.zaltatro.fanxing.util.FsStatUtil;
import com.zaltatro.framework.service.ipc.core.broadcast.IpcBroadcaster;

import de.greenrobot.event.EventBus;

import java.util.regex.Pattern;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GlobalUser {

    private static boolean profileDirty;  //个人信息是否已被修改

    /**
     * Set just before UserManager.login starts and cleared in its callback; while it is true,
     * further login calls return at once without running their onDone.
     */
    private static boolean loginInProgress;

    private static volatile int phoneBindState = -1;  //手机绑定状态  (-1 = not set, 0 = 未绑定，1 = 已绑定)

    public static void setPhoneBindState(int state) {
        // Values above 1 are clamped to 1, so any positive flag reads as bound; 0 and negative
        // values are stored as given.
        GlobalUser.phoneBindState = (state > 1) ? 1 : state;
    }

    public static boolean isLogin() {
        // Both ids must be positive; a Kugou session alone, with no Fanxing account yet, counts as
        // not logged in.
        return getKugouUserId() > 0 && getFanxingUserId() > 0;
    }

    public static long getKugouUserId() {
        return UserEnvironment.getKugouId();
    }

    public static long getFanxingUserId() {
        long userId = UserEnvironment.getFanxingId();
        // Zero and negative ids from the environment all come back as -1, so callers only need to
        // test > 0.
        return userId > 0 ? userId : -1;
    }

    public static void setCoinBalance(double coinValue) {
        UserEnvironment.setCoin(coinValue);
    }

    public static String getToken() {
        String token = UserEnvironment.getToken();
        // Never returns null; a missing token becomes an empty string, which login treats as an
        // expired Kugou session.
        return (token != null) ? token : "";
    }

    public static FxUserInfoEntity getUserInfo() {
        FxUserInfoEntity userInfo = UserEnvironment.getFxUserInfo();
        // Never returns null; with no stored profile a fresh empty entity is returned, and it is
        // not stored back into UserEnvironment here.
        return (userInfo != null) ? userInfo: FxUserInfoEntity.newEmptyInstance();
    }

    public static void setProfileDirty(boolean dirty) {
        profileDirty = dirty;
    }

    public static int getVipLevel() {
        FxUserInfoEntity userInfo = getUserInfo();
        return userInfo != null ? userInfo.getVipLevel() : 0;
    }

    public static void clearUserInfo() {
        // Drops only the Fanxing side of the session and leaves the Kugou id and token untouched,
        // so a later login can rebuild it.
        setProfileDirty(false);
        UserEnvironment.setFanxingId(0);
        UserEnvironment.setFxUserInfo((FxUserInfoEntity) null);
        setCoinBalance(0);
        // Other processes learn through an IPC broadcast, keyed by this class's canonical name,
        // that the user info changed.
        IpcBroadcaster.broadcast(GlobalUser.class.getCanonicalName(), "notifyUserInfoChanged");

        // Resetting the sync manager's user id makes in-flight profile responses for the old user
        // be discarded.
        UserInfoSyncManager.getInstance().clear();
        // Back to -1, the not-yet-checked state, so only the next successful login's
        // checkPhoneBinding sets it again.
        phoneBindState = -1;
    }

    /**
     * @see #login(Context)
     */
    @Deprecated
    public static void tryLogin(Context ctx) {
        login(ctx);
    }

    /**
     * @see #login(Context, int, JSONObject, Runnable)
     */
    @Deprecated
    public static void tryLogin(Context ctx, Runnable onDone) {
        login(ctx, 0, null, onDone);
    }

    /**
     * 更新第三方平台登录用户的昵称和头像
     */
    public static void updateThirdPlatformUserInfo(final Context context, final UserManager.ResultCallback callback) {
        // The nickname is looked up for the stored user id, while the fallback further down uses
        // the account-wide nickname.
        String nickName = UserPreferences.getInstance().getNicknameOf(String.valueOf(UserPreferences.getInstance().getUserId()));
        //  处理头像异常的问题
        String url = getKugouHeadImgUrl(UserPreferences.getInstance().getLoginType());
        //获取用户ID
        long fxUserId = GlobalUser.getFanxingUserId();

        // Kugou sex codes other than 0 and 1 are folded to 2 before being stored and sent.
        int sex = getSexFromKugou(UserPreferences.getInstance().getSex());

        LoginUserInfo userInfo = LoginUserInfo.createThirdPartUser(nickName, url, sex);
        // The local profile takes the third-party name, avatar and sex before the server is asked
        // to accept them.
        UserEnvironment.setFxUserInfo(new FxUserInfoEntity(userInfo));
        if (!TextUtils.isEmpty(nickName)) {
            try {
                int length = nickName.length();
                // Weighted length: characters below 0x80 count 1 and all others count 2, so 15 is
                // reached by, for example, 7 CJK characters plus one ASCII character.
                int number = length(nickName);
                // 过长的昵称只截断，不追加随机后缀
                boolean lenthEnough = false;
                // Overlong names are cut from the end one character at a time until the weight
                // drops below 15, never below four characters. Example: 8 CJK characters weigh 16,
                // substring(0, 7) weighs 14, and the loop breaks.
                if (number >= 15) {
                    lenthEnough = true;
                    for (int i = length - 1; i > 3; i--) {
                        nickName = nickName.substring(0, i);
                        number = length(nickName);
                        if (number < 15) {
                            break;
                        }
                    }
                }
                if (!lenthEnough) {
                    number = length(nickName);
                    // Names of weight 10 to 14 get 14 - weight random characters, e.g. weight 12
                    // gets 2; names of weight 1 to 9 get 5.
                    if (number < 15 && number > 9) {
                        nickName = nickName + FsStatUtil.randomString(14 - number);
                    } else if (number > 0) {
                        nickName = nickName + FsStatUtil.randomString(5);
                    }
                }

            } catch (Exception e) {
                DebugLog.printException(e);
            }
            //如果有不正常的昵称则重新取昵称
            if (!Pattern.matches("^[\\u4e00-\\u9fa5_\\-A-Za-z0-9]{3,15}$", nickName)) {
                nickName = UserPreferences.getInstance().getNickname();
            }
        }
        if (!TextUtils.isEmpty(nickName)) {
            // Only nickname and sex are sent here; the avatar goes in a separate modifyUserInfo
            // call once its upload finishes. Both outcomes are only logged.
            new FeedContract(context).modifyUserInfo(fxUserId, nickName, "", sex, "", 2, new FeedContract.FeedPresenterContract() {

                @Override
                public void success(Boolean t) {
                    if (DebugLog.isDebug) {
                        DebugLog.info("GlobalUser", "updateThirdPlatformUserInfo->修改昵称结果...:" + t);
                    }
                }

                @Override
                public void fail(int code, String message, ErrorType errorType) {
                    if (DebugLog.isDebug) {
                        DebugLog.info("GlobalUser", "updateThirdPlatformUserInfo->修改昵称失败...code:" + code + ";msg:" + message);
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(url)) {
            //下载返回的头像，上传到云存储并更新照片路径
            Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {

                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (resource != null) {
                        if (DebugLog.isDebug) {
                            DebugLog.info("GlobalUser", "updateThirdPlatformUserInfo->下载第三方头像成功...");
                        }
                        uploadHeadImage(resource, context, callback);
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                }
            });
        }

    }

    /**
     * 获取头像地址
     */
    private static String getKugouHeadImgUrl(int type) {
        // Login type 0 reads the general avatar URL; any other type reads the one stored for the
        // current user id.
        String url = type == 0 ? UserPreferences.getInstance().getAvatarUrl() : UserPreferences.getInstance().getAvatarUrlOf(String.valueOf(UserPreferences.getInstance().getUserId()));
        if (illeagalUrl(url)) {
            url = "";
        } else if (URLUtil.isHttpUrl(url) && url.contains("x.example")) {
            url = url.substring(url.indexOf("x.example") + 9);
        }
        return url;
    }

    /**
     * 不能使用的头像地址，使用此方法判断
     */
    private static boolean illeagalUrl(String url) {
        // Malformed values fail isValidUrl and count as unusable, so the caller ends up with an
        // empty URL and skips the avatar download.
        if (!URLUtil.isValidUrl(url)) {
            return true;
        }
        // Two fixed avatar addresses are also rejected: one by case-insensitive exact match and
        // one by substring.
        if (url.equalsIgnoreCase("http://imge.x.example/usericon/100/20100101/20100101144839177870.jpg")) {
            return true;
        }
        if (url.contains("/usericon/100/http://i/http://imge.x.example/usericon")) {
            return true;
        }
        return false;
    }

    private static void uploadHeadImage(Bitmap resource, final Context context, final UserManager.ResultCallback callback) {
        // Null or recycled bitmaps are skipped because their pixels can no longer be read; upload
        // failures are ignored.
        if (resource != null && !resource.isRecycled()) {
            new FxPictureUploader(context, "fxuserlogo").upload(resource, new ResponseListener<FxPictureUploadEntity>() {

                @Override
                public void success(FxPictureUploadEntity object) {
                    onUploaded(object);
                }

                public void onUploaded(final FxPictureUploadEntity object) {
                    if (object != null) {
                        if (DebugLog.isDebug) {
                            DebugLog.info("GlobalUser", "上传头像到云存储uploadBmp->object.filename:" + object.filename + "; object.offset:" + object.offset);
                        }
                        // Only the uploaded file name is forwarded; it becomes the new avatar path
                        // on the server.
                        updateUserInfo(context, object.filename, callback);
                    }
                }

                @Override
                public void fail(int errorCode, String errorMsg, ErrorType errorType) {
                }
            });
        }
    }

    private static void updateUserInfo(final Context context, String headpixPath, final UserManager.ResultCallback callback) {
        String nickname = UserPreferences.getInstance().getNickname();
        if (!TextUtils.isEmpty(nickname)) {
            nickname = nickname + FsStatUtil.randomString(5);
            //如果有不正常的昵称则用原昵称(头像修改不修改昵称)
            if (!Pattern.matches("^[\\u4e00-\\u9fa5_\\-A-Za-z0-9]{3,15}$", nickname)) {
                nickname = UserPreferences.getInstance().getNickname();
            }
        }
        long fxUserId = GlobalUser.getFanxingUserId();
        int sex = getSexFromKugou(UserPreferences.getInstance().getSex());
        if (DebugLog.isDebug) {
            DebugLog.debug("GlobalUser", "updateUserInfo->nickname:" + nickname + ";headpixPath:" + headpixPath + ";fxId:" + fxUserId + ";sex:" + sex);
        }
        // Sends the uploaded avatar path and sex with an empty nickname; the outcome is ignored.
        new FeedContract(context).modifyUserInfo(fxUserId, "", headpixPath, sex, "", 1, new FeedContract.FeedPresenterContract() {

            @Override
            public void success(Boolean t) {
            }

            @Override
            public void fail(int code, String message, ErrorType errorType) {
            }
        });
    }

    /**
     * Each char counts 1, plus 1 more when isLetter is false. Example: "ab中" gives 1 + 1 + 2 = 4;
     * null gives 0.
     */
    public static int length(String value) {
        if (value == null) return 0;
        int length = 0;
        char[] array = value.toCharArray();
        for (int i = 0; i < array.length; i++) {
            length++;
            if (!isLetter(array[i])) {
                length++;
            }
        }
        return length;
    }

    public static boolean isLetter(char c) {
        int k = 0x80;
        // True only for chars below 0x80: 'A' (65) / 128 is 0, while '中' (20013) / 128 is 156.
        return c / k == 0;
    }

    /**
     * @return if has logined
     */
    public static boolean requireLogin(boolean goLoginIfNot, final Runnable onLoggedIn) {
        Context ctx = KGCommonApplication.getContext();
        // Returns true only when both ids exist. With a Kugou id but no Fanxing account it starts
        // login and returns false; onLoggedIn runs later, on completion, only if a Fanxing id was
        // obtained.
        if (GlobalUser.getKugouUserId() > 0) {
            if (GlobalUser.getFanxingUserId() <= 0) {
                //未注册的情况
                //检测是否有网络
                if (NetworkUtils.isNetworkAvailable(ctx)) {
                    //有网络的情况,继续操作 执行注册登录
                    GlobalUser.tryLogin(ctx, new Runnable() {

                        @Override
                        public void run() {
                            // login also runs onDone after a failed attempt, so the Fanxing id is
                            // checked again before continuing.
                            if (GlobalUser.getFanxingUserId() > 0) {
                                onLoggedIn.run();
                            }
                        }
                    });

                } else {
                    //没有网络的情况,提示没法操作
                    ToastUtils.show(ctx, "似乎没有网络哦");
                }
                // False even when a login was started; the caller's action continues only through
                // onLoggedIn.
                return false;
            }
            return true;
        } else {
            // With no Kugou session, goLoginIfNot decides whether the Kugou login screen opens;
            // either way the result is false.
            if (ctx != null && goLoginIfNot) {
                Intent intent = new Intent(ctx, KgUserLoginAndRegActivity.class);
                // ctx is the application context, and starting an activity from a non-activity
                // context requires FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);
            }
            return false;
        }
    }

    public static void login(Context context) {
        login(context, 0);
    }

    public static void login(Context context, int from) {
        login(context, from, null);
    }

    public static void login(Context context, int from, JSONObject jsonObject) {
        login(context, from, jsonObject, null);
    }

    public static void login(final Context ctx, int from, JSONObject jsonObject, final Runnable onDone) {
        // Already fully logged in: returns without running onDone.
        if (isLogin()) {
            return;
        }
        final long kugouId = GlobalUser.getKugouUserId();
        // No Kugou session, so there is nothing to convert and onDone runs at once.
        if (kugouId <= 0) {
            //检测到未登录，提示登录
            UmsAgent.onEventWithId(ctx, "fx_kugou_logout");
            if (onDone != null) {
                onDone.run();
            }
            return;
        }
        final String token = getToken();
        // An empty token means the Kugou session is no longer usable: a user-logout broadcast is
        // sent and push is stopped before onDone runs.
        if (TextUtils.isEmpty(token)) {
            UmsAgent.onEventWithId(ctx, "fx_kugou_login_token_empty");
            //token为空的错误，通知用户中心TOKEN已经失效
            com.zaltatro.common.broadcast.BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.user_logout"));
            com.zaltatro.common.service.message.MessageUtil.stopPush();
            if (onDone != null) {
                onDone.run();
            }
            return;
        }
        // A login already running absorbs this call; its onDone is neither run nor queued.
        if (loginInProgress) {
            return;
        }
        loginInProgress = true;
        final String userAccount = UserPreferences.getInstance().getAccount();
        final int loginType = UserPreferences.getInstance().getLoginType();
        // The Fanxing app id comes from config and is sent along with the account, Kugou id, login
        // type and token.
        int appId = ConfigManager.getInstance().getInt(ConfigKeys.FANXING_APP_ID);
        final UserManager mgr = new UserManager();
        mgr.login(ctx, from, userAccount, kugouId, loginType, appId, token, jsonObject, new UserManager.ResultCallback() {

            @Override
            public void onResult(boolean success) {
                // Cleared first, so code triggered by the events or onDone below may call login
                // again.
                loginInProgress = false;
                if (success) {
                    //成功回来后，重新取一下余额
                    CoinManager.getInstance().refreshBalance();
                    UserInfoSyncManager.getInstance().refresh();
                    com.zaltatro.common.environment.CommonSettings.getInstance().putBoolean(20001, true);
                    checkPhoneBinding();
                }
                if (success) {
                    EventBus.getDefault().post(new LoginSuccessEvent());
                } else {
                    EventBus.getDefault().post(new LoginFailEvent());
                }
                // onDone runs after both success and failure.
                if (onDone != null) {
                    onDone.run();
                }
            }
        });
    }

    public static void checkPhoneBinding() {
        // The PhoneBindChecker call runs on an io thread and the result is handled on the main
        // thread; the just(null) item only triggers the map.
        Observable.just((Object) null).map(new Func1() {

            @Override
            public Boolean call(Object obj) {
                return new PhoneBindChecker().check(KGCommonApplication.getContext()).bound;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {

            @Override
            public void call(Object obj) {
                Boolean o = (Boolean) obj;
                // A null result leaves the state unchanged and posts no event; otherwise the state
                // becomes 1 or 0 before GetPhoneBindEvent is posted.
                if (o != null) {
                    setPhoneBindState(o ? 1 : 0);
                    EventBus.getDefault().post(new GetPhoneBindEvent(o));
                }
            }
        });
    }

    private static int getSexFromKugou(int sex) {
        // 0 and 1 pass through; any other value, e.g. -1 or 3, becomes 2.
        if (sex == 0 || sex == 1) {
            return sex;
        }
        return 2;
    }

}

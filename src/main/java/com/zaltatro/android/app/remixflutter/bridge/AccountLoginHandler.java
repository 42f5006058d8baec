/*
 * Answers Flutter method-channel calls for phone login, sending verification codes, looking up
 * several accounts and unbinding an account. Each call is answered through the supplied
 * MethodChannel.Result, with either serialized protobuf bytes or a map built by
 * MusicProtoConverter. Both login methods follow one pattern: they show the fragment's loading
 * view, attach a LoginCallback that turns each outcome into a PhoneMsgLoginResponse, and then
 * start a UserLoginManager request. After a successful login, a second step loads the user's
 * private profile on an IO thread; if that step throws, the reply is built from cached preference
 * values. Network work runs on Schedulers.io(), and most replies are sent after switching back to
 * the main thread or the page's main-looper handler.
 */
package com.zaltatro.android.app.remixflutter.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.remixflutter.bridge2.MusicProtoConverter;
import com.zaltatro.android.app.remixflutter.channel.proto.Login;
import com.zaltatro.android.app.remixflutter.channel.proto.base.Base;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.api.AccountUnbindRequest;
import com.zaltatro.common.useraccount.api.LoginCallback;
import com.zaltatro.common.useraccount.api.UserInfoLoader2;
import com.zaltatro.common.useraccount.api.UserLoginManager;
import com.zaltatro.common.useraccount.api.VerifyCodeRequest;
import com.zaltatro.common.useraccount.entity.AccountCheckResult;
import com.zaltatro.common.useraccount.entity.AccountItem;
import com.zaltatro.common.useraccount.entity.LoginByCodeParam;
import com.zaltatro.common.useraccount.entity.LoginResultHolder;
import com.zaltatro.common.useraccount.entity.SecurityParam;
import com.zaltatro.common.useraccount.entity.ServerResponse;
import com.zaltatro.common.useraccount.entity.UserData;
import com.zaltatro.common.useraccount.entity.UserPrivateInfoResultInfo;
import com.zaltatro.common.useraccount.utils.AccountQueryTask;
import com.zaltatro.common.userinfo.entity.UserInfo2;
import com.zaltatro.common.utils.NumberParser;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.ktv.framework.common.sign.CommonUtil;

import okhttp3.ResponseBody;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Bound to one FlutterContainerFragment through the base class's weak reference, so the helpers it
 * inherits go quiet once that fragment is gone.
 */
public class AccountLoginHandler extends FlutterPageBase {
    public AccountLoginHandler(FlutterContainerFragment fragment) {
        super(fragment);
    }

    /**
     * Logs in with a phone number and SMS code, and the reply comes from the callback. A network
     * error answers with base -1, a login error answers with the server's errorCode and
     * errorMessage, and success answers with a filled MyInfo. Cancelling only hides the loading
     * view and sends no reply.
     */
    public void loginByPhoneCode(final String captcha, String phone, final MethodChannel.Result result) {

        // A fresh manager and callback are created on every call, so each attempt's callbacks stay
        // tied to that attempt's result object.
        UserLoginManager loginManager = new UserLoginManager("手动登录");

        loginManager.setStatsEnabled(false);
        loginManager.setForceLogin(true);

        // Shows the loading view on the main looper; the network-error, error, cancel and success
        // paths each post dismissProgress to hide it again.
        getMainHandler().post(this::reloadFragment);

        loginManager.setLoginCallback(new LoginCallback() {
            // Also called from onLoginSuccess with a null loadInfo when the returned user data is
            // incomplete. The toast, the -1 reply and hiding the loading view all happen inside
            // one runnable posted to the main handler.
            @Override
            public void onNetworkError(LoadInfo loadInfo) {
                super.onNetworkError(loadInfo);
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        ToastUtils.showToast(getContext6(), false, "网络异常，请稍后重试");
                        Login.PhoneMsgLoginResponse.Builder builder = Login.PhoneMsgLoginResponse.newBuilder();
                        builder.setBase(MusicProtoConverter.buildResponseBase(-1, "网络错误，请稍后重试"));
                        result.success(builder.build().toByteArray());
                    }
                });
            }


            private void hideProgress() {
                dismissProgress();
            }

            // errorCode and errorMessage are not declared here; they are fields inherited from
            // LoginCallback. A reply is sent only when errorCode is non-empty, and its text is
            // parsed as the base code, so "20021" becomes code 20021 with errorMessage as the
            // text.
            @Override
            public void onLoginError(final UserData data, LoadInfo loadInfo) {
                getMainHandler().post(this::hideProgress);

                if (errorCode != null && !"".equals(errorCode)) {

                    Login.PhoneMsgLoginResponse.Builder builder = Login.PhoneMsgLoginResponse.newBuilder();
                    builder.setBase(MusicProtoConverter.buildResponseBase(Integer.parseInt(errorCode), errorMessage));
                    result.success(builder.build().toByteArray());
                }

                // Completes the load info with no follow-up action; this is skipped when the
                // manager passes null.
                if (loadInfo != null) {
                    loadInfo.completeWith((Runnable) null);
                }
            }

            // No reply is sent on result for a cancel; only the loading view is hidden.
            @Override
            public void onLoginCancelled(LoadInfo loadInfo) {
                super.onLoginCancelled(loadInfo);
                getMainHandler().post(this::hideProgressOnCancel);
            }

            private void hideProgressOnCancel() {
                dismissProgress();
            }

            @Override
            public void onLoginSuccess(final UserData data, int userCategory) {
                super.onLoginSuccess(data, userCategory);

                getMainHandler().post(this::hideProgressOnSuccess);

                // A usable session needs a non-zero user id, a token and a login key. If any one
                // is missing, the outcome is handled as a network error, so Flutter still receives
                // a -1 reply.
                if (data == null
                        || data.getUserId() == 0
                        || TextUtils.isEmpty(data.getToken())
                        || TextUtils.isEmpty(data.getLoginKey())) {

                    onNetworkError(null);

                    return;
                }

                // Announces that login finished, with result_login set to true, before the profile
                // fetch starts.
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.finish_login").putExtra("result_login", true));

                // The 0 only starts the chain and fetchPrivateInfo ignores it. subscribeOn runs
                // the fetch on an IO thread, and observeOn delivers both subscriber callbacks on
                // the main thread.
                Observable.just(0)
                        .map(integer -> fetchPrivateInfo(integer))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<UserPrivateInfoResultInfo>() {
                            // Builds MyInfo from the freshly loaded private profile. The user id
                            // and the new-register flag come from the login's UserData; the flag
                            // is true only when registerState equals 1.
                            @Override
                            public void call(UserPrivateInfoResultInfo userPrivateInfoResultInfo) {

                                ToastUtils.showToast(KGApplication.getContext(), true, "登录成功");
                                //组装返回值然后返回
                                Login.PhoneMsgLoginResponse.Builder builder = Login.PhoneMsgLoginResponse.newBuilder();
                                builder.setBase(MusicProtoConverter.buildDefaultResponseBase());
                                String userId = String.valueOf(UserPrefs.getValidUserId());
                                Login.MyInfo.Builder infoBuilder = Login.MyInfo.newBuilder();
                                infoBuilder.setUserId(data.getUserId());
                                infoBuilder.setNickName(userPrivateInfoResultInfo.getNickName());
                                infoBuilder.setDesc(userPrivateInfoResultInfo.getDesc());
                                infoBuilder.setBirthday(userPrivateInfoResultInfo.getBirthday());
                                infoBuilder.setAvatarIcon(UserPrefs.getBoundPhone());
                                infoBuilder.setSex(userPrivateInfoResultInfo.getSex());
                                infoBuilder.setIsNewRegister(data.getRegisterState() == 1);
                                infoBuilder.setLoginWay(Login.LoginWay.phoneCode);
                                builder.setMyInfo(infoBuilder.build());
                                result.success(builder.build().toByteArray());
                            }
                        }, new Action1<Throwable>() {
                            // Fallback used when the profile chain throws. The nickname comes from
                            // UserData; description, birthday and sex come from
                            // PreferenceManager2, with the description looked up by the current
                            // valid user id. The reply still carries the default base, not an
                            // error code.
                            @Override
                            public void call(Throwable e) {
                                //组装返回值返回
                                Login.PhoneMsgLoginResponse.Builder builder = Login.PhoneMsgLoginResponse.newBuilder();
                                builder.setBase(MusicProtoConverter.buildDefaultResponseBase());
                                String userId = String.valueOf(UserPrefs.getValidUserId());
                                Login.MyInfo.Builder infoBuilder = Login.MyInfo.newBuilder();
                                infoBuilder.setUserId(data.getUserId());
                                infoBuilder.setNickName(data.getNickname());
                                infoBuilder.setDesc(PreferenceManager2.getInstance().getDescription(userId));
                                infoBuilder.setBirthday(PreferenceManager2.getInstance().getBirthday());
                                infoBuilder.setAvatarIcon(UserPrefs.getBoundPhone());
                                infoBuilder.setSex(PreferenceManager2.getInstance().getSex());
                                infoBuilder.setIsNewRegister(data.getRegisterState() == 1);
                                infoBuilder.setLoginWay(Login.LoginWay.phoneCode);
                                builder.setMyInfo(infoBuilder.build());
                                result.success(builder.build().toByteArray());
                            }
                        });


                // Registers a cloud playlist sync listener whose three callbacks all have empty
                // bodies.
                CloudPlaylistHelper.registerSyncListener(new CloudPlaylistHelper.CloudPlaylistSync() {
                    @Override
                    public void onSyncStart() {

                    }

                    @Override
                    public void onSyncFinish(boolean success, String errMsg) {

                    }

                    @Override
                    public void onSyncError() {

                    }
                });
            }

            private void hideProgressOnSuccess() {
                dismissProgress();
            }

            // Runs on the IO thread inside the chain above. It reads the logged-in user's id and
            // token from UserPrefs and loads the private profile. On success it stores the
            // description with its extra, the birthday and the sex in PreferenceManager2, which is
            // where the error branch reads them, and returns the profile; otherwise it returns
            // null.
            private UserPrivateInfoResultInfo fetchPrivateInfo(Integer input) {
                UserPrivateInfoResultInfo resultInfo = null;

                UserInfo2 userInfo = UserPrefs.getLoginUserInfo();
                resultInfo = new UserInfoLoader2().loadPrivateInfo(getContext6(),
                        userInfo.userId, userInfo.token);

                if (resultInfo != null && resultInfo.isSuccess()) {
                    PreferenceManager2.getInstance().saveDescription(resultInfo.getDesc(), resultInfo.getExtra());
                    PreferenceManager2.getInstance().setBirthday(resultInfo.getBirthday());
                    PreferenceManager2.getInstance().setSex(resultInfo.getSex());
                    return resultInfo;
                } else {
                    return null;
                }
            }

            // Returns false, so the manager is told not to show errors itself; the outcomes above
            // reach Flutter through result instead.
            @Override
            public boolean shouldShowError() {
                return false;
            }

        });

        // The captcha reaches the manager twice: as a SecurityParam token set here before login
        // starts, and as an argument to login below. An empty or null captcha skips only the
        // token.
        if (captcha != null && !captcha.isEmpty()) {
            SecurityParam mSecurityParam = new SecurityParam();
            mSecurityParam.setToken(captcha);
            loginManager.setAccountInfo(mSecurityParam);
        }

        // Starts the request; every outcome arrives through the callback set above rather than
        // through a return value.
        loginManager.login(false, 1, captcha, "", phone, KGApplication.getContext());
    }


    /**
     * Logs in through loginWithPasswordSource with fnPhone and qPwd, using the same callback shape
     * as loginByPhoneCode. Only error handling differs: code 34175 hands the call to
     * fetchAccountList, which answers result with an account list. Codes 20020, 20021, 34182 and
     * all others are answered with fixed messages in place of the server's errorMessage.
     */
    public void loginByPhoneCodeWithCall(final String fnPhone, final String qPwd, String captcha, MethodCall methodCall, final MethodChannel.Result result) {

        UserLoginManager loginManager = new UserLoginManager("手动登录");

        loginManager.setStatsEnabled(false);
        loginManager.setForceLogin(true);

        getMainHandler().post(this::reloadFragment);

        loginManager.setLoginCallback(new LoginCallback() {
            @Override
            public void onNetworkError(LoadInfo loadInfo) {
                super.onNetworkError(loadInfo);
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        ToastUtils.showToast(getContext6(), false, "网络异常，请稍后重试");
                        Login.PhoneMsgLoginResponse.Builder builder = Login.PhoneMsgLoginResponse.newBuilder();
                        builder.setBase(MusicProtoConverter.buildResponseBase(-1, "网络错误，请稍后重试"));
                        result.success(builder.build().toByteArray());
                    }
                });
            }


            private void hideProgress() {
                dismissProgress();
            }

            @Override
            public void onLoginError(final UserData data, LoadInfo loadInfo) {

                getMainHandler().post(this::hideProgress);

                if (errorCode != null && !"".equals(errorCode)) {

                    String message;
                    // Example: "20020" gives base code 20020 with its fixed message. A code not
                    // listed, such as "10001", falls to default and still keeps its own number as
                    // the base code.
                    switch (errorCode) {
                        // 错误号 34175 多账号，查询账号列表
                        case "34175":
                            // Returns before the reply below and before loadInfo is completed, so
                            // on this path fetchAccountList is the only thing that answers
                            // Flutter.
                            fetchAccountList(fnPhone,qPwd,methodCall,result);
                            return;

                        case "20020": // 验证码失效
                            message = "验证码失效";
                            break;
                        case "20021": // 验证码错误
                            message = "验证码错误";
                            break;

                        // Gives the same message as default; it is listed separately only as a
                        // case label.
                        case "34182":
                            message = "登录失败";
                            break;
                        default:
                            message = "登录失败";
                            break;
                    }

                    Login.PhoneMsgLoginResponse.Builder builder = Login.PhoneMsgLoginResponse.newBuilder();
                    builder.setBase(MusicProtoConverter.buildResponseBase(Integer.parseInt(errorCode), message));
                    result.success(builder.build().toByteArray());
                }

                if (loadInfo != null) {
                    loadInfo.completeWith((Runnable) null);
                }
            }

            @Override
            public void onLoginCancelled(LoadInfo loadInfo) {
                super.onLoginCancelled(loadInfo);
                getMainHandler().post(this::hideProgressOnCancel);
            }

            private void hideProgressOnCancel() {
                dismissProgress();
            }

            @Override
            public void onLoginSuccess(final UserData data, int userCategory) {
                super.onLoginSuccess(data, userCategory);

                getMainHandler().post(this::hideProgressOnSuccess);

                // The session check, broadcast, profile fetch and replies here match
                // loginByPhoneCode step for step.
                if (data == null
                        || data.getUserId() == 0
                        || TextUtils.isEmpty(data.getToken())
                        || TextUtils.isEmpty(data.getLoginKey())) {

                    onNetworkError(null);
                    return;
                }

                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.finish_login").putExtra("result_login", true));

                Observable.just(0)
                        .map(integer -> fetchPrivateInfo(integer))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<UserPrivateInfoResultInfo>() {
                            @Override
                            public void call(UserPrivateInfoResultInfo userPrivateInfoResultInfo) {

                                ToastUtils.showToast(KGApplication.getContext(), true, "登录成功");
                                //组装返回值然后返回
                                Login.PhoneMsgLoginResponse.Builder builder = Login.PhoneMsgLoginResponse.newBuilder();
                                builder.setBase(MusicProtoConverter.buildDefaultResponseBase());
                                String userId = String.valueOf(UserPrefs.getValidUserId());
                                Login.MyInfo.Builder infoBuilder = Login.MyInfo.newBuilder();
                                infoBuilder.setUserId(data.getUserId());
                                infoBuilder.setNickName(userPrivateInfoResultInfo.getNickName());
                                infoBuilder.setDesc(userPrivateInfoResultInfo.getDesc());
                                infoBuilder.setBirthday(userPrivateInfoResultInfo.getBirthday());
                                infoBuilder.setAvatarIcon(UserPrefs.getBoundPhone());
                                infoBuilder.setSex(userPrivateInfoResultInfo.getSex());
                                infoBuilder.setIsNewRegister(data.getRegisterState() == 1);
                                infoBuilder.setLoginWay(Login.LoginWay.phoneCode);
                                builder.setMyInfo(infoBuilder.build());
                                result.success(builder.build().toByteArray());
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                //组装返回值返回
                                Login.PhoneMsgLoginResponse.Builder builder = Login.PhoneMsgLoginResponse.newBuilder();
                                builder.setBase(MusicProtoConverter.buildDefaultResponseBase());
                                String userId = String.valueOf(UserPrefs.getValidUserId());
                                Login.MyInfo.Builder infoBuilder = Login.MyInfo.newBuilder();
                                infoBuilder.setUserId(data.getUserId());
                                infoBuilder.setNickName(data.getNickname());
                                infoBuilder.setDesc(PreferenceManager2.getInstance().getDescription(userId));
                                infoBuilder.setBirthday(PreferenceManager2.getInstance().getBirthday());
                                infoBuilder.setAvatarIcon(UserPrefs.getBoundPhone());
                                infoBuilder.setSex(PreferenceManager2.getInstance().getSex());
                                infoBuilder.setIsNewRegister(data.getRegisterState() == 1);
                                infoBuilder.setLoginWay(Login.LoginWay.phoneCode);
                                builder.setMyInfo(infoBuilder.build());
                                result.success(builder.build().toByteArray());
                            }
                        });

                CloudPlaylistHelper.registerSyncListener(new CloudPlaylistHelper.CloudPlaylistSync() {
                    @Override
                    public void onSyncStart() {

                    }

                    @Override
                    public void onSyncFinish(boolean success, String errMsg) {

                    }

                    @Override
                    public void onSyncError() {

                    }
                });
            }

            private void hideProgressOnSuccess() {
                dismissProgress();
            }

            private UserPrivateInfoResultInfo fetchPrivateInfo(Integer input) {
                UserPrivateInfoResultInfo resultInfo = null;

                UserInfo2 userInfo = UserPrefs.getLoginUserInfo();
                resultInfo = new UserInfoLoader2().loadPrivateInfo(getContext6(),
                        userInfo.userId, userInfo.token);

                if (resultInfo != null && resultInfo.isSuccess()) {
                    PreferenceManager2.getInstance().saveDescription(resultInfo.getDesc(), resultInfo.getExtra());
                    PreferenceManager2.getInstance().setBirthday(resultInfo.getBirthday());
                    PreferenceManager2.getInstance().setSex(resultInfo.getSex());
                    return resultInfo;
                } else {
                    return null;
                }
            }

            @Override
            public boolean shouldShowError() {
                return false;
            }

        });

        if (captcha != null && !captcha.isEmpty()) {
            SecurityParam mSecurityParam = new SecurityParam();
            mSecurityParam.setToken(captcha);
            loginManager.setAccountInfo(mSecurityParam);
        }

        // Starts the password-source login. Unlike loginByPhoneCode, the captcha reaches the
        // manager only as the SecurityParam token set above.
        loginManager.loginWithPasswordSource(fnPhone, qPwd, KGApplication.getContext(), "");
    }



    /**
     * Asks the server to send a verification SMS to phone and replies with MusicProtoConverter
     * maps, not protobuf bytes. Status 1 answers buildStatusOne. Status 0 answers with the
     * server's error code and the text from ServerResponse.getErrorMessage. A null response or any
     * other status answers with code "0" and a generic failure text.
     */
    public void sendVerifyCode(String phone,MethodCall methodCall, final MethodChannel.Result result) {
        // subscribeOn places both the source and the map on an IO thread, so the blocking request
        // in fetchAccountInfo stays off the caller's thread; observeOn brings the reply back to
        // the main thread.
        Observable.just(new LoginByCodeParam(phone))
                .subscribeOn(Schedulers.io())
                .map(input -> fetchAccountInfo(input))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LoginResultHolder>() {
                    @Override
                    public void call(LoginResultHolder loginResultHolder) {
                        ServerResponse response = loginResultHolder.response;
                        if (response != null && response.getStatus() == 1) {
                            if (response.getStatus() == 1) {
                                result.success(MusicProtoConverter.buildStatusOne());
                            }
                        } else if (response != null && response.getStatus() == 0) {
                            String errorMessage = ServerResponse.getErrorMessage(KGApplication.getContext(),
                                    response.getErrorCode(), response.getErrorMsg());

                            result.success(MusicProtoConverter.buildErrorMap(String.valueOf(response.getErrorCode()), errorMessage));
                        } else {
                            result.success(MusicProtoConverter.buildErrorMap("0", "发送验证码失败，请稍后再试"));
                        }
                    }
                });
    }

    /**
     * Sends the request on the calling IO thread and blocks until it returns; the second argument
     * to send is passed as 5 unchanged. The response is wrapped with flag true, and the subscriber
     * above checks it for null.
     */
    private static LoginResultHolder fetchAccountInfo(LoginByCodeParam input){
        VerifyCodeRequest request = new VerifyCodeRequest();
        ServerResponse response = request.send(input.mobile,5);
        return new LoginResultHolder(response, true);
    }


    /**
     * Looks up the accounts tied to fnPhone and qPwd and answers result with an AccountList or an
     * error base. It is called from Flutter directly or from the 34175 branch of
     * loginByPhoneCodeWithCall.
     */
    public void fetchAccountList(String fnPhone,String qPwd,MethodCall methodCall, final MethodChannel.Result result){

        // Shared by the onError path and the failure branch of onResult; the success branch builds
        // its own listBuilder.
        final Login.PhoneMsgLoginResponse.Builder builder = Login.PhoneMsgLoginResponse.newBuilder();

        AccountQueryTask accountQueryTask = new AccountQueryTask();
        accountQueryTask.query(fnPhone, qPwd, new AccountQueryTask.QueryCallback() {
            @Override
            public void onError(Throwable e) {
                builder.setBase(MusicProtoConverter.buildResponseBase(-1,"网络错误，请稍后重试"));
                result.success(builder.build().toByteArray());
            }

            @Override
            public void onResult(AccountCheckResult resultItem) {
                // Only a successful result holding at least one account produces a list. Each
                // AccountItem becomes one AccountEntity with avatar, user id, nickname, user name
                // and duration, in the order received.
                if (resultItem != null
                        && resultItem.isSuccess()
                        && resultItem.accounts != null
                        && !resultItem.accounts.isEmpty()) {

                    List<AccountItem> resultItem1 = resultItem.accounts;
                    Login.PhoneMsgLoginResponse.Builder listBuilder = Login.PhoneMsgLoginResponse.newBuilder();
                    listBuilder.setBase(MusicProtoConverter.buildDefaultResponseBase());
                    Login.PhoneMsgLoginResponse.AccountList.Builder listBuilder2 = Login.PhoneMsgLoginResponse.AccountList.newBuilder();
                    for (AccountItem resultInfo:resultItem1){
                        Login.AccountEntity.Builder builder2 = Login.AccountEntity.newBuilder();
                        builder2.setAvatarIcon(resultInfo.getAvatarIcon());
                        builder2.setUserId(resultInfo.getUserId());
                        builder2.setNickName(resultInfo.getNickName());
                        builder2.setUserName(resultInfo.getUserName());
                        builder2.setDuration(resultInfo.getDuration());
                        listBuilder2.addAccountEntities(builder2.build());
                    }
                    listBuilder.setAccountList(listBuilder2.build());
                    result.success(listBuilder.build().toByteArray());
                } else {
                    String errorMessage;
                    int errorCode;
                    // A result that reports failure passes on its own code and message. A null
                    // result, or a successful one with no accounts, falls back to -1 and the
                    // network error text; for example, success with an empty account list answers
                    // base -1.
                    if (resultItem != null && !resultItem.isSuccess()) {
                        errorCode = resultItem.errorCode;
                        errorMessage = resultItem.errorMessage;
                    } else {
                        errorMessage = "网络错误，请稍后重试";
                        errorCode = -1;
                    }
                    builder.setBase(MusicProtoConverter.buildResponseBase(errorCode,errorMessage));
                    result.success(builder.build().toByteArray());
                }
            }
        });

    }

    /**
     * Unbinds a linked account of the given type and category, sending token and oauthToken
     * (parsed to a long by NumberParser), and answers with a SimpleResponse. The loading view is
     * shown directly on the calling thread, not posted as in the login methods, and every outcome
     * hides it again.
     */
    public void unbindAccount(final String type, final String token, final int category, final String oauthToken, MethodCall methodCall, final MethodChannel.Result result) {
        reloadFragment();
        final Base.SimpleResponse.Builder builder = Base.SimpleResponse.newBuilder();
        // The null item only triggers the chain; observeOn moves the map below onto an IO thread.
        Observable.just(null)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, String>() {
                    @Override
                    public String call(Object input) {
                        return requestUnbind(input);
                    }


                    public String requestUnbind(Object object) {

                        // Stays null when no response came back or reading the body threw; the
                        // main-thread step turns that into the fixed failure reply.
                        String result = null;
                        ResponseBody response = new AccountUnbindRequest().unbind(category, type, token, NumberParser.parseLong(oauthToken));
                        if (response != null) {
                            try {
                                result = response.string();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return result;
                    }

                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {

                    @Override
                    public void call(String input) {
                        handleUnbindResult(input);
                    }

                    // Parses the body as JSON. Status 1 answers the default base. Any other
                    // status, including a missing one that optInt reads as 0, answers -1 with the
                    // data field as text, or with the fixed failure text when data is empty. For
                    // example, {"status":0,"data":"x"} answers base -1 with text x.
                    private void handleUnbindResult(String responseText) {
                        dismissProgress();
                        if (TextUtils.isEmpty(responseText)) {
                            builder.setBase(MusicProtoConverter.buildResponseBase(-1,"解绑失败"));
                            result.success(builder.build().toByteArray());
                            return;
                        }
                        try {
                            JSONObject tmp = new JSONObject(responseText);
                            int status = tmp.optInt("status");
                            if (status == 1) {//成功
                                builder.setBase(MusicProtoConverter.buildDefaultResponseBase());
                                result.success(builder.build().toByteArray());
                            } else {
                                String errorMsg = tmp.optString("data");
                                if (!CommonUtil.isNullOrEmptyText(errorMsg)) {
                                    builder.setBase(MusicProtoConverter.buildResponseBase(-1,errorMsg));
                                } else {
                                    builder.setBase(MusicProtoConverter.buildResponseBase(-1,"解绑失败"));
                                }
                                result.success(builder.build().toByteArray());
                            }
                        } catch (JSONException e) {
                            // Text that does not parse as JSON gets the same -1 failure reply as
                            // an empty body.
                            e.printStackTrace();
                            builder.setBase(MusicProtoConverter.buildResponseBase(-1,"解绑失败"));
                            result.success(builder.build().toByteArray());
                        }
                    }
                }, new Action1<Throwable>() {
                    // An exception thrown anywhere in the chain ends here: it answers the fixed -1
                    // failure and then hides the loading view.
                    @Override
                    public void call(Throwable e) {
                        e.printStackTrace();
                        builder.setBase(MusicProtoConverter.buildResponseBase(-1,"解绑失败"));
                        result.success(builder.build().toByteArray());
                        dismissProgress();
                    }
                });

    }

    /**
     * These lifecycle hooks and showProgress have empty bodies; the loading state is driven by
     * reloadFragment and dismissProgress instead.
     */
    @Override
    public void onAttach(Activity activity) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onRestoreState(Bundle savedInstanceState) {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }
}

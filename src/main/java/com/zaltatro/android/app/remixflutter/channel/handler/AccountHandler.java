/*
 * Dispatches account-related Flutter method-channel calls by method name and answers each one
 * through the MethodChannel.Result it is given. handleCall returns true when a branch matched,
 * even if that branch never replies, and false when no branch matched. Calls that need a screen
 * look up the FlutterContainerFragment registered under the request's uniqueId, register a new
 * bridge handler on it as a plugin hook, and leave the reply to that handler; when no fragment
 * matches, nothing is sent back. Profile updates and young-mode requests do their work on an
 * RxJava io thread and reply on the main thread. Depending on the method, the reply is raw
 * protobuf bytes, a JSON string or a plain value.
 */
package com.zaltatro.android.app.remixflutter.channel.handler;

import android.content.Intent;
import android.text.TextUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.remixflutter.bridge.AccountLoginHandler;
import com.zaltatro.android.app.remixflutter.bridge.AvatarUploadHandler;
import com.zaltatro.android.app.remixflutter.bridge.ThirdLoginHandler;
import com.zaltatro.android.app.remixflutter.bridge2.MusicProtoConverter;
import com.zaltatro.android.app.remixflutter.channel.proto.Login;
import com.zaltatro.android.app.remixflutter.channel.proto.base.Base;
import com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment;
import com.zaltatro.android.app.setting.ParentalModeChangeEvent;
import com.zaltatro.android.userCenter.UserLogoutHelper;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.youngmode.YoungModePrefs;
import com.zaltatro.common.youngmode.YoungModeRepository;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.useraccount.api.UserUpdateProtocol;
import com.zaltatro.common.useraccount.entity.UpdateUserInfo;
import com.zaltatro.common.userinfo.session.LoginHelper;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.youngmode.EditYoungModeResponse;
import com.zaltatro.common.youngmode.GetYoungModeResponse;

import de.greenrobot.event.EventBus;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AccountHandler {

    /**
     * Branches read their input in one of two ways: as a map-style argument through call.argument,
     * or as a protobuf message parsed from call.arguments cast to byte[]. The Dart side must send
     * and decode the matching shape for each method name.
     */
    public static boolean handleCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("getMessageCode")) {
            //获取验证码
            String phone = "";
            // A missing mobile or uniqueId argument becomes an empty string and is passed on
            // unchanged, so the fragment lookup decides whether anything happens.
            if (call.hasArgument("mobile")) {
                phone = (String) call.argument("mobile");
            }
            String uniqueId = "";
            if (call.hasArgument("uniqueId")) {
                uniqueId = (String) call.argument("uniqueId");
            }
            startGetMessageCode(uniqueId, phone, call, result);
            return true;
        } else if (call.method.equals("postToLogin")) {
            try {
                // mergeFrom on a fresh builder parses the byte[] payload. A malformed payload goes
                // to the catch block, which still replies, so the Dart future completes.
                Login.PhoneMsgLoginRequest request = Login.PhoneMsgLoginRequest.newBuilder().mergeFrom((byte[]) call.arguments).build();
                String userId = request.getUserId();
                String phone = request.getPhone();
                String code = request.getVCode();
                startPhoneLogin(request.getBase().getUniqueId(), phone, userId, code, call, result);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                Login.PhoneMsgLoginResponse.Builder builder = Login.PhoneMsgLoginResponse.newBuilder();
                // The failure reply carries status -1 and the parser's message in a
                // PhoneMsgLoginResponse.
                builder.setBase(MusicProtoConverter.buildResponseBase(-1,e.getLocalizedMessage()));
                result.success(builder.build().toByteArray());
            }
            return true;
        } else if (call.method.equals("accountToLogin")) {
            try {
                Login.AccountLoginRequest request = Login.AccountLoginRequest.newBuilder().mergeFrom((byte[]) call.arguments).build();
                String userId = request.getUserId();
                String pwd = request.getPassword();
                startAccountLogin(request.getBase().getUniqueId(), userId, pwd, call, result);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                // accountToLogin failures are also encoded as PhoneMsgLoginResponse, so both login
                // methods report a parse failure in the same message shape.
                Login.PhoneMsgLoginResponse.Builder builder = Login.PhoneMsgLoginResponse.newBuilder();
                builder.setBase(MusicProtoConverter.buildResponseBase(-1,e.getLocalizedMessage()));
                result.success(builder.build().toByteArray());
            }
            return true;
        } else if (call.method.equals("qqLogin")) {
            //qq登录
            if (call.hasArgument("uniqueId")) {
                String uniqueId = (String) call.argument("uniqueId");
                startQqLogin(uniqueId, call, result);
            }
            return true;
        } else if (call.method.equals("weChatLogin")) {
            //微信登录
            if (call.hasArgument("uniqueId")) {
                String uniqueId = (String) call.argument("uniqueId");
                startWeChatLogin(uniqueId, call, result);
            }
            return true;
        } else if (call.method.equals("getUserInfo")) {
            // The map is built only from locally cached preferences. buildDataMap wraps it, and
            // the result is sent as a JSON string rather than protobuf.
            HashMap<String, Object> userInfoMap = getUserInfoMap();
            result.success(new JSONObject(MusicProtoConverter.buildDataMap(userInfoMap)).toString());

            return true;
        } else if (call.method.equals("logout")) {
            // The login state is cleared before logoutAndClearData runs. Once both calls return,
            // the reply is always true.
            LoginHelper.getInstance().clearLoginState();
            UserLogoutHelper.logoutAndClearData();
            result.success(true);
            return true;
        } else if (call.method.equals("changeUserIcon")) {
            //修改用户头像
            if (call.hasArgument("uniqueId")) {
                String uniqueId = (String) call.argument("uniqueId");
                startChangeUserIcon(uniqueId, call, result);
            }
            return true;
        } else if (call.method.equals("updateMyInfo")) {
            // Only the arguments that are present are copied into UpdateUserInfo.
            // onUpdateUserInfoResult later writes back locally only the non-empty text fields and
            // a sex of 0 or more, so the fields that were left out keep their cached values.
            UserUpdateProtocol updateProtocol = new UserUpdateProtocol();
            UpdateUserInfo updateUserInfo = new UpdateUserInfo();
            if (call.hasArgument("signature")) {
                updateUserInfo.setSignature((String) call.argument("signature"));
            }
            if (call.hasArgument("nickname")) {
                updateUserInfo.setNickname((String) call.argument("nickname"));
            }
            if (call.hasArgument("birthday")) {
                updateUserInfo.setBirthday((String) call.argument("birthday"));
            }
            if (call.hasArgument("sex")) {
                // The cast unboxes the argument, so sex must arrive from Dart as an integer.
                updateUserInfo.setSex((int) call.argument("sex"));
            }
            // Observable.just carries the same UpdateUserInfo into map, where the blocking network
            // update runs on the io scheduler. Success and error are then delivered on the main
            // thread, which updates prefs, shows a toast and replies.
            rx.Observable.just(updateUserInfo)
                    .map(info -> updateUserInfo(updateProtocol, updateUserInfo, info))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(updateResult -> onUpdateUserInfoResult(updateUserInfo, result, updateResult), ex -> onUpdateUserInfoError(result, ex));

            return true;
        } else if (call.method.equals("isLogin")) {
            // Replies with a plain boolean, not a protobuf message.
            boolean isLogged = UserPrefs.hasValidUser();
            result.success(isLogged);
            return true;
        } else if (call.method.equals("unbindPhone")) {
            //修改绑定手机
            try {
                // Unlike the login branches, a parse failure here is only logged, so the Dart call
                // receives no reply.
                Login.UnbindPhoneRequest request = Login.UnbindPhoneRequest.parseFrom((byte[]) call.arguments);
                String phone = request.getPhone();
                String code = request.getVCode();
                String userId = request.getUserId();
                int businessId = request.getBusinessId();
                startUnbindPhone(request.getBase().getUniqueId(), phone, code, userId, businessId, call, result);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return true;
        } else if (call.method.equals("toRealAuth")) {
            //实名认证
            try {
                // A web page opens only while a fragment is registered for the request's uniqueId.
                // This branch never calls result on any path.
                Base.SimpleRequest request = Base.SimpleRequest.parseFrom((byte[]) call.arguments);
                String uniqueId = request.getBase().getUniqueId();
                if (FlutterContainerFragment.findByRoute(uniqueId) != null) {
                    FlutterContainerFragment.findByRoute(uniqueId).getContext();
                    String title = "实名认证";
                    String url = "https://h5.app.example/apps/accountmanager/dist/index.html?type=idcard&from=mixes";
                    KugouWebUtils.openWebPage(title, url, false, false);
                }
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
            return true;
        } else if (call.method.equals("getChildrenModeStatus")) {
            // A new repository is created on each call, and status is requested for the current
            // user id as an int.
            YoungModeRepository repository = new YoungModeRepository();
            int kugouID = UserPrefs.getUserIdAsInt();
            repository.getYoungMode(kugouID).
                    subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Action1<GetYoungModeResponse>() {
                @Override
                public void call(GetYoungModeResponse getYoungModeResponse) {
                    Login.ChildrenModeStatusResponse.Builder builder = Login.ChildrenModeStatusResponse.newBuilder();
                    // Status 1 is the success case: the reply carries the mode status, the
                    // password when it is non-null, the expiry time and is_user_dev. Any other
                    // status forwards the response's error code with an empty message.
                    if (getYoungModeResponse.getStatus() == 1) {
                        builder.setBase(MusicProtoConverter.buildDefaultResponseBase());
                        builder.setStatus(getYoungModeResponse.getData().getStatus());
                        if (getYoungModeResponse.getData().getPwd() != null) {
                            builder.addPwdList(getYoungModeResponse.getData().getPwd());
                        }
                        builder.setExpiredTime(getYoungModeResponse.getData().getExpired_at());
                        builder.setIsUserDev(getYoungModeResponse.getData().getIs_user_dev());
                    } else {
                        builder.setBase(MusicProtoConverter.buildResponseBase(getYoungModeResponse.getError_code(), ""));
                    }
                    result.success(builder.build().toByteArray());
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Login.ChildrenModeStatusResponse.Builder builder = Login.ChildrenModeStatusResponse.newBuilder();
                    // A thrown error still gets a reply, with status -1 and the throwable's
                    // message.
                    builder.setBase(MusicProtoConverter.buildResponseBase(-1, throwable.getMessage()));
                    result.success(builder.build().toByteArray());
                }
            });
            return true;
        } else if (call.method.equals("ableChildrenMode")
                || call.method.equals("disableChildrenMode")) {
            // Both method names share this branch. actionName, add or delete, selects both the
            // server action and which local state is updated on success.
            String pwd;
            final String actionName;
            if (call.method.equals("ableChildrenMode")) {
                //开通
                actionName = "add";
            } else { //关闭清除 密码
                actionName = "delete";
            }
            // The password is MD5-hashed before it is sent. The same hash is stored locally when
            // the mode is enabled.
            pwd = (String) call.argument("password");
            Md5Utils md5 = new Md5Utils();
            String newMd5 = md5.md5(pwd);
            String finalPwd = newMd5;
            YoungModeRepository repository = new YoungModeRepository();
            repository.editYoungMode(UserPrefs.getValidUserId(), newMd5, actionName, -1).
                    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Action1<EditYoungModeResponse>() {
                        @Override
                        public void call(EditYoungModeResponse editYoungModeResponse) {
                            Base.SimpleResponse.Builder builder = Base.SimpleResponse.newBuilder();
                            Base.ResponseBase.Builder bb = Base.ResponseBase.newBuilder();

                            // The server's status, error code and data field (as errorMsg) are
                            // copied into the reply, which is sent before any local prefs change.
                            bb.setStatus(editYoungModeResponse.getStatus());
                            bb.setErrorMsg(editYoungModeResponse.getData());
                            bb.setErrorCode(editYoungModeResponse.getError_code());
                            builder.setBase(bb.build());
                            result.success(builder.build().toByteArray());

                            // Local state changes only when the server returns status 1. Enabling
                            // stores the hash through setKey181Value and as the cloud parental
                            // password, sets the overdue set time to now with a remaining time of
                            // -1f, and posts ParentalModeChangeEvent on the default EventBus.
                            if (actionName.equals("add") && editYoungModeResponse.getStatus() == 1) {
                                UserPrefs.setKey181Value(finalPwd);
                                YoungModePrefs.getInstance().setParentalPatternPwdCloud(finalPwd);
                                YoungModePrefs.getInstance().setCloudPasswordOverdueRemainTime(-1f);
                                YoungModePrefs.getInstance().setCloudPasswordOverdueSetTime(System.currentTimeMillis());
                                EventBus.getDefault().post(new ParentalModeChangeEvent());
                            } else if (actionName.equals("delete") && editYoungModeResponse.getStatus() == 1) {
                                // Disabling blanks every stored copy of the password and writes
                                // the negative counter and time values shown. No event is posted
                                // on this path.
                                PreferenceManager2.getInstance().setYoungModePwd("");
                                UserPrefs.setKey113Value("");
                                PreferenceManager2.getInstance().setYoungModePwdCloud("");
                                PreferenceManager2.getInstance().setYoungModeFailCount(-2);
                                PreferenceManager2.getInstance().setYoungModeSetTime(-1);
                                UserPrefs.setKey181Value("");
                                YoungModePrefs.getInstance().setParentalPatternPwdCloud("");
                                YoungModePrefs.getInstance().setCloudPasswordOverdueRemainTime(-2f);
                                YoungModePrefs.getInstance().setCloudPasswordOverdueSetTime(-1);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                            Base.SimpleResponse.Builder builder = Base.SimpleResponse.newBuilder();
                            builder.setBase(MusicProtoConverter.buildResponseBase(-1, throwable.getMessage()));
                            result.success(builder.build().toByteArray());
                        }
                    });
            return true;
        } else if (call.method.equals("getChildrenConfigValue")) {
            // The raw config value is returned as ConfigManager gives it, with no wrapping.
            result.success(ConfigManager.getInstance().getConfig(AppConstants.CHILDREN_CONFIG_KEY));
            return true;
        }

        // No method name matched.
        return false;
    }

    /**
     * info and updateUserInfo are the same object passed through Observable.just. It is sent under
     * the current valid user id, converted to a string, and the call blocks the io thread until
     * UpdateResult returns.
     */
    private static UserUpdateProtocol.UpdateResult updateUserInfo(UserUpdateProtocol updateProtocol, UpdateUserInfo updateUserInfo, UpdateUserInfo info) {
        return updateProtocol.update(String.valueOf(UserPrefs.getValidUserId()), updateUserInfo);
    }

    /**
     * On success, only the fields that were sent are mirrored into the local cache, a success
     * toast is shown, and the reply is the status-one map encoded as JSON.
     */
    private static void onUpdateUserInfoResult(UpdateUserInfo updateUserInfo, MethodChannel.Result result, UserUpdateProtocol.UpdateResult updateResult) {
        if (updateResult.isSuccess()) {
            if (!TextUtils.isEmpty(updateUserInfo.getNickname())) {
                UserPrefs.setNickname(updateUserInfo.getNickname());
            }
            // A sex below 0 was not part of the update.
            if (updateUserInfo.getSex() >= 0) {
                PreferenceManager2.getInstance().setSex(updateUserInfo.getSex());
            }
            if (!TextUtils.isEmpty(updateUserInfo.getBirthday())) {
                PreferenceManager2.getInstance().setBirthday(updateUserInfo.getBirthday());
            }
            if (!TextUtils.isEmpty(updateUserInfo.getSignature())) {
                PreferenceManager2.getInstance().setSignature(updateUserInfo.getSignature());
            }
            ToastUtils.show(KGApplication.getContext(), true, "修改成功");
            result.success(new JSONObject(MusicProtoConverter.buildStatusOne()).toString());
        } else {
            HashMap<String, Object> retMap = MusicProtoConverter.buildStatusZero();
            // Error codes 20017 and 20018 get a generic failure message and also broadcast the
            // token_illegal action. Other failures forward the server's message unless it is null
            // or the literal text "null".
            if (updateResult.errorCode == 20017 || updateResult.errorCode == 20018) {
                retMap.put("errMsg", "修改失败");
                BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.token_illegal"));
            } else {
                if (updateResult.errorMessage != null && !"null".equals(updateResult.errorMessage)) {
                    retMap.put("errMsg", updateResult.errorMessage);
                } else {
                    retMap.put("errMsg", "修改失败");
                }
            }
            // Failure replies go through toJsonString while success builds a JSONObject directly.
            // Both send a JSON string.
            result.success(MusicProtoConverter.toJsonString(retMap));
        }
    }

    private static void onUpdateUserInfoError(MethodChannel.Result result, Throwable ex) {
        HashMap<String, Object> retMap = MusicProtoConverter.buildStatusZero();
        // Exceptions thrown during the update reply with status zero and the exception message,
        // which may be null.
        retMap.put("errMsg", ex.getMessage());
        result.success(MusicProtoConverter.toJsonString(retMap));
    }

    /**
     * The new ThirdLoginHandler holds both call and result and answers the Dart side itself. It is
     * removed and then added as a plugin hook before login starts, so it is attached when the
     * fragment invokes its hooks. With no fragment for uniqueId, no reply is sent.
     */
    private static void startQqLogin(String uniqueId, MethodCall call, MethodChannel.Result result) {
        FlutterContainerFragment flutterContainerFragment = FlutterContainerFragment.findByRoute(uniqueId);
        if (flutterContainerFragment != null) {
            ThirdLoginHandler thirdLoginHandler = new ThirdLoginHandler(flutterContainerFragment, call, result);
            flutterContainerFragment.removePluginHook(thirdLoginHandler);
            flutterContainerFragment.addPluginHook(thirdLoginHandler);
            thirdLoginHandler.startLogin();
        }
    }

    /**
     * Same wiring as the qqLogin path, except that the handler's startPhoneLogin is invoked.
     */
    private static void startWeChatLogin(String uniqueId, MethodCall call, MethodChannel.Result result) {
        FlutterContainerFragment flutterContainerFragment = FlutterContainerFragment.findByRoute(uniqueId);
        if (flutterContainerFragment != null) {
            ThirdLoginHandler thirdLoginHandler = new ThirdLoginHandler(flutterContainerFragment, call, result);
            flutterContainerFragment.removePluginHook(thirdLoginHandler);
            flutterContainerFragment.addPluginHook(thirdLoginHandler);
            thirdLoginHandler.startPhoneLogin();
        }
    }

    /**
     * AvatarUploadHandler receives call and result, so any reply after the image pick comes from
     * it. The hook is registered before pickImage runs.
     */
    private static void startChangeUserIcon(String uniqueId, MethodCall call, MethodChannel.Result result) {
        FlutterContainerFragment flutterContainerFragment = FlutterContainerFragment.findByRoute(uniqueId);
        if (flutterContainerFragment != null) {
            AvatarUploadHandler avatarUploadHandler = new AvatarUploadHandler(flutterContainerFragment, call, result);
            flutterContainerFragment.removePluginHook(avatarUploadHandler);
            flutterContainerFragment.addPluginHook(avatarUploadHandler);
            avatarUploadHandler.pickImage();
        }
    }

    /**
     * Every value is read from local preferences. desc is looked up by the user id string, icon
     * holds the bound phone, and token holds the login account name.
     */
    public static HashMap<String, Object> getUserInfoMap() {
        HashMap<String, Object> dataMap = new HashMap<>();
        String userID = String.valueOf(UserPrefs.getValidUserId());
        dataMap.put("userId", userID);
        String nickName = UserPrefs.getNickname();
        dataMap.put("nickName", nickName);
        String desc = PreferenceManager2.getInstance().getDesc(userID);
        dataMap.put("desc", desc);
        PreferenceManager2 preferenceManager2 = PreferenceManager2.getInstance();
        String birthday = preferenceManager2.getBirthday();
        dataMap.put("birthday", birthday);
        int sex = preferenceManager2.getSex();
        dataMap.put("sex", sex);
        dataMap.put("icon", UserPrefs.getBoundPhone());
        dataMap.put("token", UserPrefs.getLoginAccountName());
        return dataMap;
    }

    /**
     * AccountLoginHandler is built from the fragment alone, and here loginByPhoneCode receives the
     * result but not the MethodCall.
     */
    private static void startAccountLogin(String uniqueId, String pwd, String phone, MethodCall call, MethodChannel.Result result) {
        FlutterContainerFragment flutterContainerFragment = FlutterContainerFragment.findByRoute(uniqueId);
        if (flutterContainerFragment != null) {
            AccountLoginHandler accountLoginHandler = new AccountLoginHandler(flutterContainerFragment);
            flutterContainerFragment.removePluginHook(accountLoginHandler);
            flutterContainerFragment.addPluginHook(accountLoginHandler);
            accountLoginHandler.loginByPhoneCode(pwd, phone, result);
        }
    }

    /**
     * Unlike the account path, loginByPhoneCodeWithCall receives the MethodCall as well as the
     * result, and replies through them.
     */
    private static void startPhoneLogin(String uniqueId, String phone, String pwd, String code, MethodCall call, MethodChannel.Result result) {
        FlutterContainerFragment flutterContainerFragment = FlutterContainerFragment.findByRoute(uniqueId);
        if (flutterContainerFragment != null) {
            AccountLoginHandler accountLoginHandler = new AccountLoginHandler(flutterContainerFragment);
            flutterContainerFragment.removePluginHook(accountLoginHandler);
            flutterContainerFragment.addPluginHook(accountLoginHandler);
            accountLoginHandler.loginByPhoneCodeWithCall(phone, code, pwd, call, result);
        }
    }

    /**
     * sendVerifyCode is responsible for replying. If no fragment is registered under uniqueId,
     * which may be empty, the Dart call gets no answer.
     */
    private static void startGetMessageCode(String uniqueId, String phone, MethodCall call, MethodChannel.Result result) {
        FlutterContainerFragment flutterContainerFragment = FlutterContainerFragment.findByRoute(uniqueId);
        if (flutterContainerFragment != null) {
            AccountLoginHandler accountLoginHandler = new AccountLoginHandler(flutterContainerFragment);
            flutterContainerFragment.removePluginHook(accountLoginHandler);
            flutterContainerFragment.addPluginHook(accountLoginHandler);
            accountLoginHandler.sendVerifyCode(phone, call, result);
        }
    }

    /**
     * unbindAccount takes businessId before the user id, which is the reverse of the order this
     * method receives them in.
     */
    private static void startUnbindPhone(String uniqueId, String phone, String code, String userID, int businessId, MethodCall call, MethodChannel.Result result) {
        FlutterContainerFragment flutterContainerFragment = FlutterContainerFragment.findByRoute(uniqueId);
        if (flutterContainerFragment != null) {
            AccountLoginHandler accountLoginHandler = new AccountLoginHandler(flutterContainerFragment);
            flutterContainerFragment.removePluginHook(accountLoginHandler);
            flutterContainerFragment.addPluginHook(accountLoginHandler);
            accountLoginHandler.unbindAccount(phone, code, businessId, userID, call, result);
        }
    }
}

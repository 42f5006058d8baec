package com.zaltatro.android.app.flexowebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import com.zaltatro.android.app.common.comment.event.CommentActionEvent;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.entity.StringHolder;
import com.zaltatro.android.app.flexowebview.entity.StringIntHolder;
import com.zaltatro.android.app.flexowebview.upload.CustomMultiPartEntity;
import com.zaltatro.android.app.flexowebview.util.H5CommandHandler;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.GameChatFragment;
import com.zaltatro.android.app.minigame.home.tab.msglist.entity.MsgEntity;
import com.zaltatro.android.app.miniapp.MiniAppLauncher;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.common.activity.AbsBaseFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.Utils.DynamicActivityNetworker;
import com.zaltatro.android.musiccircle.Utils.DynamicCircleRepository;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.bean.DynamicActivityEntity;
import com.zaltatro.android.musiczone.util.MusicZoneTagUtils;
import com.zaltatro.android.musiczone.edit.UserInfoInterestTagsEditActivity;
import com.zaltatro.android.musiczone.edit.UserSignatureEditActivity;
import com.zaltatro.android.mymusic.playlist.MineMiniAppUtils;
import com.zaltatro.android.qrcodescan.QRCodeScanFragment;
import com.zaltatro.android.qrcodescan.red.RedRecognizeUtils;
import com.zaltatro.android.useraccount.ModifyUserJobActivity;
import com.zaltatro.android.useraccount.helper.UserInfoHelper;
import com.zaltatro.android.useraccount.manager.AccountManager;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.AccountEvent;
import com.zaltatro.common.useraccount.app.h5.OpenPlatformAuthHelper;
import com.zaltatro.common.useraccount.app.onekey.OneClickBasePresenter;
import com.zaltatro.common.useraccount.app.onekey.OneClickLoginManager;
import com.zaltatro.common.useraccount.entity.CarrierInfo;
import com.zaltatro.common.useraccount.entity.SecurityParam;
import com.zaltatro.common.userinfo.UnbindMobileSucceedActivity;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.web.BaseWebLogic;
import com.zaltatro.common.web.WebCallbackListener;
import com.zaltatro.common.websegue.WebSegueListener;
import com.zaltatro.fanxing.event.FxBindMobileSuccessEvent;
import com.zaltatro.framework.netmusic.SearchHistoryCache;
import com.zaltatro.framework.netmusic.loader.RadioSongLoader;
import com.zaltatro.framework.service.helper.ServiceHelper;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KugouTingWebLogic extends BaseWebLogic implements CustomMultiPartEntity.ProgressListener, WebSegueListener
        , WebCallbackListener, RadioSongLoader.RadioSongLoadListener {
    private static final String TAG = KugouTingWebLogic.class.getSimpleName();

    private OpenPlatformAuthHelper accountListener;
    private WebLogicHelper webLogicHelper;
    private ServiceHelper serviceHelper;
    int authCode;
    OneClickLoginManager accountCallback;
    AccountManager accountManager;
    public boolean enabled = false;
    boolean authorized = false;
    boolean timedOut = false;
    public String accessToken;
    private Activity activity;
    private DelegateFragment mDelegateFragment;
    private Context mContext;
    private DelegateCallback delegateCallback;

    /**
     * 请求文件的回调接口
     */
    private interface FileCallback {

        /**
         * 文件请求完了之后的回调
         *
         * @param file 文件
         */
        void onFileReady(File file);

    }

    public String getSearchHistory() {
        SearchHistoryCache.load();
        JSONArray jsonArray = new JSONArray(SearchHistoryCache.history);
        if (DebugLog.DEBUG) {
            DebugLog.d("yyt", "search_history_read" + jsonArray.toString());
        }
        return jsonArray.toString();
    }

    private void handleJumpAction(String paramStr) {
        try {
            JSONObject paramJso = new JSONObject(paramStr);
            String actionUrl = paramJso.optString("actionUrl");
            String decodeStr = H5CommandHandler.base64Decode(actionUrl);
            if (DebugLog.DEBUG) {
                DebugLog.i("zzm-log", "jump str:" + decodeStr);
            }
            JSONObject actionJso = new JSONObject(decodeStr);
            if (!actionJso.has("android")) {
                return;
            }
            JSONObject androidJso = actionJso.getJSONObject("android");
            if (androidJso.has("cmd")) {
                int cmd = androidJso.optInt("cmd");
                if (androidJso.has("param")) {
                    superCall(cmd, androidJso.optString("param"));
                } else {
                    superCall(cmd);
                }
            } else {
                H5CommandHandler.handleCommand(androidJso.toString(), mDelegateFragment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 接收H5上报的页面加载数据
     */
    public void reportLoadTiming(String parm) {
        JSONObject requestObj;
        try {
            requestObj = new JSONObject(parm);
            int status = requestObj.optInt("status");//是否成功
            int rtype = 0;
            int successPvflag = 0;
            int totalTimeMillis = 0;
            JSONObject paramsJSO = requestObj.optJSONObject("params");//webview上传数据集合
            if (paramsJSO != null) {
                rtype = paramsJSO.optInt("loadType");
                successPvflag = paramsJSO.optInt("isTimeOut", 0);
                totalTimeMillis = paramsJSO.optInt("totalTime", 0);
            }
            LoadReporter.getInstance().reportLoadResultWithUrl(status == 1,
                    UserInfoHelper.getLoadType(mDelegateFragment),
                    UserInfoHelper.getUserId(mDelegateFragment, accessToken),
                    rtype, successPvflag == 1,
                    totalTimeMillis, false, 0, 0, 0, "",
                    0, "", "", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 跳转游戏聊天页面
     */
    private void openQuickGameChat(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            long kugouId = jsonObject.optLong("kugouid");
            int gender = jsonObject.optInt("gender");
            String nickname = jsonObject.optString("nickname");
            int age = jsonObject.optInt("age");
            String img = jsonObject.optString("headimg");
            MsgEntity msgEntity = new MsgEntity();
            msgEntity.settUid(kugouId);
            msgEntity.settSex(gender);
            msgEntity.settUserName(nickname);
            msgEntity.settAvatarUrl(img);
            Bundle bundle = new Bundle();
            bundle.putParcelable("msg_entity", msgEntity);
            bundle.putBoolean("msg_quick_game", true);
            FragmentLauncher.launch(GameChatFragment.class, bundle, true, false, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * H5页面关闭上报
     */
    private void postCloseSourceEvent(String json) {
        String closeSource = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            closeSource = jsonObject.optString("closeSource");
        } catch (JSONException e) {
        }
        if (!TextUtils.isEmpty(closeSource)) {
            EventBus.getDefault().post(new StringHolder(closeSource));
        }
    }

    /**
     * 是否需要下载（downloadDK为1）
     */
    private boolean isDownloadEnabled(String json) {
        boolean flag = false;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int show = jsonObject.optInt("downloadDK", 0);
            if (show == 1) {
                flag = true;
            }
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * 下载管理显示已下载数目
     */
    private void postDownloadCountEvent(String json) {
        String downloadCount = "";
        int source = 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            downloadCount = jsonObject.optString("downloadCount", "");
            source = jsonObject.optInt("source");
        } catch (Exception e) {
        }
        EventBus.getDefault().post(new StringIntHolder(downloadCount, source));
    }

    /**
     * 绑定/解绑手机号结果，格式：{"status":1,"new_phone":"..."}
     */
    private void handleBindMobileResult(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("status");
            String newPhone = jsonObject.optString("new_phone");
            if (status == 1) {
                if (TextUtils.isEmpty(newPhone)) {
                    activity.startActivity(new Intent(activity, UnbindMobileSucceedActivity.class));
                }
                SettingPreferences.getInstance().setUserIdentityUploadedUid(UserPrefs.getValidUserId(), -1L);
                AccountEvent event = new AccountEvent(103);
                event.phone = newPhone;
                EventBus.getDefault().post(event);
                EventBus.getDefault().post(new FxBindMobileSuccessEvent());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过运营商预取本机号码
     */
    private void startCarrierAuth() {
        accountCallback = new OneClickLoginManager(mDelegateFragment, "其他");
        accountCallback.checkOperatorAndLogin(new OneClickBasePresenter.OneClickCallback() {
            @Override
            public void onTimeout() {
                if (!authorized) {
                    timedOut = true;
                }
            }

            @Override
            public void onPhoneReady(CarrierInfo carrierInfo) {
                if (timedOut) {
                    int operatorType = OneClickBasePresenter.mapOperatorType(carrierInfo.getOperatorType());
                    callPhoneNumberCallback("", operatorType);
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.ONE_KEY_PRE_AUTH)
                            .setSvar1(getCarrierName(carrierInfo.getOperatorType()))
                            .setSvar2("客户端手动超时"));
                } else {
                    authorized = true;
                    authCode = carrierInfo.getOperatorType();
                    int operatorType = OneClickBasePresenter.mapOperatorType(carrierInfo.getOperatorType());
                    callPhoneNumberCallback(carrierInfo.getPhone(), operatorType);
                }
            }

            @Override
            public void onOperatorUnsupported(int arg1) {
                if (!authorized && arg1 != 0) {
                    StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.ONE_KEY_PRE_AUTH)
                            .setSvar1(String.valueOf(arg1))
                            .setSvar2("预授权失败"));
                }
                int operatorType = OneClickBasePresenter.mapOperatorType(arg1);
                callPhoneNumberCallback("", operatorType);
            }

            @Override
            public void onLoginRequired(String appId, SecurityParam.TeleSecurityParam teleSecurityParams, String appKey, int operatorType, String authCode) {
            }
        });
    }

    /**
     * phone 用户本机号码
     * comm_oper 运营商类型
     */
    private void callPhoneNumberCallback(String phone, int operatorType) {
        JSONObject json = new JSONObject();
        try {
            json.put("phone", phone);
            json.put("comm_oper", operatorType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mWebCallback.loadUrl("javascript:KgWebMobileCall.commGetPhoneNumberCallback("
                + json.toString() + ")");
    }

    private void dismissPhoneAuth() {
        if (accountCallback != null) {
            accountCallback.authorizeForWebView(mWebCallback);
        }
    }

    /**
     * H5页面是否可以滑动关闭
     * {"canSwipe":true}
     */
    private void setSwipeEnabled(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean enabled = jsonObject.optBoolean("canSwipe");
            EventBus.getDefault().postSticky(new BooleanFlag(enabled));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送账号注销
     */
    private void sendCancellationBroadcast(String body) {
        if (!TextUtils.isEmpty(body)) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                long id = jsonObject.optLong("kugouid", 0);
                int status = jsonObject.optInt("status", 0);
                String fr = jsonObject.optString("fr");
                Intent intent = new Intent("com.zaltatro.android.cancellation_account");
                intent.putExtra("kugouid", id);
                intent.putExtra("status", status);
                intent.putExtra("fr", fr);
                BroadcastHelper.sendBroadcast(intent);
            } catch (Exception e) {

            }

        }
    }

    /**
     * 打开二维码扫描页面
     */
    private void openQrCodeScan(String body) {
        Bundle args = null;
        boolean open = false;
        boolean redMode = !TextUtils.isEmpty(body);
        if (redMode) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                open = jsonObject.optInt("new_view", 0) == 1;
                args = RedRecognizeUtils.buildRedArgs(jsonObject);
            } catch (Exception e) {
                //ignore
            }
        }
        if (args == null) {
            args = new Bundle();
        }
        if (open) {
            mDelegateFragment.startFragment(QRCodeScanFragment.class, args);
        } else {
            mDelegateFragment.replaceFragment(QRCodeScanFragment.class, args);
        }

    }

    /**
     * 申请权限
     */
    private void requestCameraPermission() {
        KGPermission.with(mContext)
                .runtime()
                .permission("android.permission.CAMERA")
                .rationale(new KGCommonRational.Builder(activity)
                        .setTitleResId(com.zaltatro.android.remix.R.string.n2)
                        .setContentResId(com.zaltatro.common.R.string.comm_rational_camera_content_authentication)
                        .setLocationResId(com.zaltatro.android.remix.R.string.no)
                        .setCancelRequestListener(new KGCommonRational.OnPermissionListener() {
                            @Override
                            public void callback() {
                                showCameraPermissionDenied();
                            }
                        }).build())
                .onDenied(permissions -> onCameraPermissionDenied(permissions))
                .onGranted((permission, permissions) -> onCameraPermissionGranted(permission, permissions))
                .start();
    }

    private void onCameraPermissionGranted(String permission, List permissions) {
        reportSysAccess(1);
    }

    private void onCameraPermissionDenied(List permissions) {
        showCameraPermissionDenied();
    }

    private void showCameraPermissionDenied() {
        PermissionHandler.showCameraPermissionDialog(activity, mContext.getString(com.zaltatro.common.R.string.permission_denied_camera_realface));
        reportSysAccess(0);
    }

    /**
     * 系统权限
     *
     * @param status 权限状态
     */
    private void reportSysAccess(int status) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mWebCallback.loadUrl("javascript:KgWebMobileCall.haveSysAccess(" + json.toString() + ")");
    }

    /**
     * 打开第三方app或intent。
     *
     * @param conent json  type appID(type 为1时有效)  data(type为2时有效)
     * @return json  status 打开状态：  1表示成功打开 0表示打开失败
     */
    private String openAppOrIntent(String conent) {
        int status = 0;
        try {
            JSONObject jsonObject = new JSONObject(conent);
            int type = jsonObject.optInt("type");
            if (type == 1) {
                String appID = jsonObject.optString("appid");
                if (!TextUtils.isEmpty(appID)) {
                    if (MineMiniAppUtils.getInstance().canSearchShow()) {
                        MineMiniAppUtils.getInstance().removeRecentAndRefresh(appID);
                        status = 1;
                    } else {
                        status = 0;
                    }

                }

            } else if (type == 2) {
                String data = jsonObject.optString("data");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if (canResolveIntent(intent)) {
                    mDelegateFragment.startActivity(intent);
                    status = 1;
                } else {
                    status = 0;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 判断当前系统是否有可用的应用
     */
    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo = mDelegateFragment.getContext().getPackageManager().
                queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }

    /**
     * 打开播放器字体菜单
     */
    private void openPlayerFontMenu() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_auto_show_font_menu", true);
        FragmentLauncher.launch(PlayerFragment.class, bundle);
    }

    /**
     * 针对KgWebMobileCall.startVoiceRecord
     * 动态权限
     */
    private void checkVoiceRecordPermission(final String json) {
        if (DisplayUtils.requestRecordPermission(activity, new Runnable() {
            @Override
            public void run() {
                doRecordVoice(json);
            }
        }, new Runnable() {
            @Override
            public void run() {
                callJsMethod("KgWebMobileCall.onVoiceRecord", -1, "没有权限");
            }
        })) {
            doRecordVoice(json);
        }
    }

    public void openDynamicPage(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Bundle bundle = new Bundle();
            if (jsonObject.optInt("close_h5") == 1) {
                bundle.putBoolean("replace_web_page", true);
            }
            MusicCircleHelper.openCircleDynamic(DynamicCircleRepository.parseCircleOrNull(jsonObject), bundle);
        } catch (Exception e) {
            DebugLog.e(e);
        }

    }

    public void openMusicPage(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Bundle bundle = new Bundle();
            if (jsonObject.optInt("close_h5") == 1) {
                bundle.putBoolean("replace_web_page", true);
            }
            MusicCircleHelper.openCircleActivityFromJson(jsonObject, bundle);
        } catch (Exception e) {
            DebugLog.e(e);
        }

    }

    public void openDynamicActivity(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            DynamicActivityEntity activity = new DynamicActivityEntity();
            DynamicActivityNetworker.fillActivity(jsonObject, activity);
            Bundle bundle = new Bundle();
            if (jsonObject.optInt("close_h5") == 1) {
                bundle.putBoolean("replace_web_page", true);
            }
            MusicCircleHelper.openActivityDynamic(activity, bundle);
        } catch (JSONException e) {
            DebugLog.e(e);
        }

    }

    public void openMusicCircleView(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Bundle bundle = new Bundle();
            if (jsonObject.optInt("close_h5") == 1) {
                bundle.putBoolean("replace_web_page", true);
            }
            MusicCircleHelper.openUserDynamicFromJson(jsonObject, bundle);
        } catch (JSONException e) {
            DebugLog.e(e);
        }


    }

    public void openMusicCircleDetail(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            Bundle bundle = new Bundle();
            if (jsonObject.optInt("close_h5") == 1) {
                bundle.putBoolean("replace_web_page", true);
            }
            MusicCircleHelper.openDynamicFromMessage(json, bundle);
        } catch (JSONException e) {
            DebugLog.e(e);
        }
    }

    /**
     * 转发页面的评论操作事件
     */
    private void postCommentAction(String json) {
        if (DebugLog.DEBUG) {
            DebugLog.d("log.test.h5.cmd", "787 : " + json);
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            int type = jsonObject.optInt("action");
            EventBus.getDefault().post(new CommentActionEvent(type));
        } catch (JSONException e) {

        }
    }

    private int parseTypeField(String json) {
        int type;
        try {
            JSONObject jsonObject = new JSONObject(json);
            type = jsonObject.optInt("type", 1);
        } catch (Exception e) {
            type = 1;
        }
        return type;
    }

    /**
     * 打开H5小游戏
     * {"id":"105","param":""}
     */
    public static void openMiniApp(AbsFrameworkFragment fragment, String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String id = jsonObject.optString("id");
            JSONObject params = jsonObject.optJSONObject("param");
            MiniAppLauncher.openFromUrl((AbsBaseFragment) fragment, id, "4");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openUserInfoPage(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        if (DebugLog.DEBUG) {
            DebugLog.i(TAG, "openUserInfo(" + json + ")");
        }

        try {
            JSONObject obj = new JSONObject(json);
            String type = obj.optString("type");
            String uid = obj.optString("uid");
            String data = obj.optString("data");

            switch (type) {
                case "sign":
                    // 个性签名
                    openSignatureEditor(uid, data);
                    break;
                case "hobby":
                    // 兴趣爱好
                    openHobbyEditor(uid, data);
                    break;
                case "profession":
                    // 职业
                    openProfessionEditor(uid, data);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {

        }
    }

    private void openSignatureEditor(String uid, String data) {
        if (DebugLog.DEBUG) {
            DebugLog.i(TAG, "openUserSignaturePage uid:" + uid + ",data:" + data);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("clickType", 0);
        bundle.putString("uid", uid);
        bundle.putString("data", data);
        Intent intent = new Intent(mContext, UserSignatureEditActivity.class);
        intent.putExtras(bundle);
        mDelegateFragment.startActivityForResult(intent, 4002);
    }

    private void openHobbyEditor(String uid, String data) {
        if (DebugLog.DEBUG) {
            DebugLog.i(TAG, "openUserHobbyPage uid:" + uid + ",data:" + data);
        }
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        ArrayList<String> tags = MusicZoneTagUtils.parseTags(data);
        bundle.putStringArrayList("tags", tags);
        Intent intent = new Intent(mContext, UserInfoInterestTagsEditActivity.class);
        intent.putExtras(bundle);
        mDelegateFragment.startActivityForResult(intent, 4004);
    }

    private void openProfessionEditor(String uid, String data) {
        if (DebugLog.DEBUG) {
            DebugLog.i(TAG, "openUserProfessionPage uid:" + uid + ",data:" + data);
        }
        Intent intent = new Intent(mContext, ModifyUserJobActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("uid", uid);
        mDelegateFragment.startActivityForResult(intent, 4003);
    }

    private String getInsertConfigStatus() {
        JSONObject json = new JSONObject();
        String value = ConfigManager.getInstance().getString(AppConstants.THIRD_PARTY_INSERT_CONFIG);
        try {
            if (TextUtils.isEmpty(value)) {
                json.put("status", 0);
            } else {
                json.put("status", 1);
                String[] strings = value.split(",");
                if (strings.length != 3) {
                    json.put("status", 0);
                } else {
                    int wyyCan = Integer.parseInt(strings[0]);
                    int qqCan = Integer.parseInt(strings[1]);
                    int kwCan = Integer.parseInt(strings[2]);
                    if (wyyCan == 0 && qqCan == 0 && kwCan == 0) {
                        json.put("status", 0);
                    } else {
                        JSONObject object = new JSONObject();
                        object.put("wyyisCanInsert", wyyCan);
                        object.put("qqyyisCanInsert", qqCan);
                        object.put("kwisCanInsert", kwCan);
                        json.put("data", object);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (DebugLog.DEBUG) {
            DebugLog.d("zhpu_ii", "json " + json.toString());
        }
        return json.toString();
    }
}

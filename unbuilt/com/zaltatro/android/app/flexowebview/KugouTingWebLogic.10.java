package com.zaltatro.android.app.flexowebview;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.upload.CustomMultiPartEntity;
import com.zaltatro.android.app.flexowebview.uploadvideo.UploadVideoController;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.kuqun.KuqunCommonNavUtil;
import com.zaltatro.android.netmusic.bills.utils.CountFormatter;
import com.zaltatro.android.netmusic.discovery.special.master.model.SpecialMasterInfo;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.setting.activity.PrivacySettingActivity;
import com.zaltatro.android.userCenter.UserInfosMainFragment;
import com.zaltatro.android.userCenter.invite.addfriend.AddFriendFragment;
import com.zaltatro.android.userCenter.newest.UserCenterAbilityFragment;
import com.zaltatro.android.userCenter.newest.protocol.TalentInfoProtocol;
import com.zaltatro.android.useraccount.ModifyUserInfoActivity;
import com.zaltatro.android.useraccount.UserAccountSettingActivity;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.CommonEnvironment;
import com.zaltatro.common.websegue.WebSegueListener;
import com.zaltatro.common.useraccount.MobileEncryptor;
import com.zaltatro.common.useraccount.app.RetrieveByMobileVerdifyActivity;
import com.zaltatro.common.userinfo.ModifyOrSetBindEmailActivity;
import com.zaltatro.common.userinfo.ModifyPasswordActivity;
import com.zaltatro.common.userinfo.SetOrBindPhoneActivity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.Md5Utils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.web.BaseWebLogic;
import com.zaltatro.common.web.WebLogicCallback;
import com.zaltatro.framework.musicfees.ui.BuyDialogEvent;
import com.zaltatro.framework.netmusic.radio.RadioSongLoader;
import com.zaltatro.framework.service.util.ServiceHelper;
import com.zaltatro.framework.setting.comment.SettingPreferences;

import d.ab;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class KugouTingWebLogic extends BaseWebLogic implements CustomMultiPartEntity.ProgressListener,
        WebSegueListener, WebLogicCallback, RadioSongLoader.RadioSongLoadListener {

    public boolean enabled = false;
    boolean authorized = false;
    private DelegateFragment mDelegateFragment;
    private Context mContext;
    /** 处理返回键 */
    private BackClickHandler backClickHandler;
    private com.zaltatro.android.common.delegate.TitleDelegate.OnBackClickListener delegateCallback;
    private UploadVideoController uploadVideoHelper;
    private static final String TAG = KugouTingWebLogic.class.getSimpleName();
    private ServiceHelper serviceHelper;
    private boolean stateFlag;
    /** 是否来自搜索 */
    private boolean fromSearchBanner = false;

    /**
     * 跳转到帐号相关页面
     */
    private void jumpToAccountRelateActivity(String data) {
        // 类型：1.首次绑定手机2.修改密码3.绑定邮箱4.手机合并帐号5.申诉6.设置个人信息7.修改个人信息8.用户信息设置
        // 页 9.添加微信好友 10.添加通讯录好友
        int type_int = -1;
        try {
            JSONObject obj = new JSONObject(data);
            type_int = obj.optInt("type", -1);
        } catch (JSONException e) {
            DebugLog.printException(e);
        }

        if (type_int == -1) {
            return;
        } else if (type_int == 1) {// 1.绑定手机
            Intent intent = new Intent(mDelegateFragment.getContext(),
                    SetOrBindPhoneActivity.class);
            intent.putExtra("is_jump_once", true);
            intent.putExtra("show_bind_mobile_intro", false);
            mDelegateFragment.getActivity().startActivity(intent);
        } else if (type_int == 2) {// 2.修改密码
            Intent intent = new Intent(mContext, ModifyPasswordActivity.class);
            mDelegateFragment.getActivity().startActivity(intent);
        } else if (type_int == 3) {// 3绑定邮箱
            Intent intent = new Intent(mContext, ModifyOrSetBindEmailActivity.class);
            intent.putExtra("is_jump_once", true);
            mDelegateFragment.getActivity().startActivity(intent);
        } else if (type_int == 4) {// 4手机合并帐号
            MobileEncryptor.startMergeAccount(mDelegateFragment.getActivity(), null);
        } else if (type_int == 5) {// 5申诉
            if (!checkNetWorkAvalid()) {
                return;
            }
            KugouWebUtils.startAppealWebActivity(mDelegateFragment.getActivity(),
                    mContext.getResources().getString(R.string.da), RetrieveByMobileVerdifyActivity.APPEAL_URL);

        } else if (type_int == 6) {// 6.设置个人信息
            DelegateFragment fragment = mDelegateFragment;
            Bundle mArgs = new Bundle();
            mArgs.putInt(UserInfosMainFragment.KEY_PAGE_TYPE, 1);
            FragmentLauncher.startFragment(UserInfosMainFragment.class, mArgs, false, false, true);
        } else if (type_int == 7) {// 7.修改个人信息
            if (!checkNetWorkAvalid()) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(mContext, ModifyUserInfoActivity.class);
            mDelegateFragment.getActivity().startActivity(intent);
        } else if (type_int == 8) {// 8.用户信息设置页
            if (!checkNetWorkAvalid()) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(mContext, UserAccountSettingActivity.class);
            mDelegateFragment.getActivity().startActivity(intent);
        } else if (type_int == 9) {// 9.添加微信好友，不做处理
            return;
        } else if (type_int == 10) {// 10.通过讯录添加好友
            FragmentLauncher.startFragment(AddFriendFragment.class, null, false, false, true);
        }
    }

    /**
     * 网络检测可用
     *
     * @return false不可用，true可用
     */
    private boolean checkNetWorkAvalid() {
        if (!DisplayUtils.isNetworkAvailable(mDelegateFragment.getActivity())) {
            mDelegateFragment.showToast(R.string.c2a);
            return false;
        }

        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineDialog(mDelegateFragment.getActivity());
            return false;
        }

        return true;
    }

    /**
     * 网络可用加入酷群
     *
     * @return 1加入酷群 0不能直接加入酷群
     */
    private String joinKuqunIfOnline() {
        if (!DisplayUtils.isNetworkAvailable(mDelegateFragment.getActivity())) {
            mDelegateFragment.showToast(R.string.c2a);
            return buildStatusJson(0);
        }

        if (!EnvManager.isOnline()) {
            DisplayUtils.showOfflineDialog(mDelegateFragment.getActivity());
            return buildStatusJson(0);
        }

        KuqunCommonNavUtil.openAutoApplyGroup(getSourcePath());
        return buildStatusJson(1);
    }

    /**
     * 组装加入酷群状态Json
     *
     * @param status 1:可以直接加入酷群
     */
    private String buildStatusJson(int status) {
        String result = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("status", status);
            result = obj.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 跳转到隐私设置页
     */
    private void jumpToPrivacySetting() {
        Intent intent = new Intent(mContext, PrivacySettingActivity.class);
        intent.putExtra("ENTER_TYPE", "privacy_setting");
        mDelegateFragment.startActivity(intent);
    }

    /**
     * 跳转到酷群相关页面 1.酷群列表 2.酷群详情
     *
     * @param data 包含type\id
     */
    private void jumpToKuqunFragment(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }

        if (!DisplayUtils.isNetworkAvailable(mDelegateFragment.getActivity())) {
            mDelegateFragment.showToast(R.string.c2a);
            return;
        }

        try {
            JSONObject obj = new JSONObject(data);
            int type = obj.optInt("type");
            if (type == 1) {
                // 1.酷群列表
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineDialog(mDelegateFragment.getActivity());
                    return;
                }

                KuqunCommonNavUtil.openMainPage(getSourcePath());

            } else if (type == 2) {
                // 2.酷群详情
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineDialogByType(mDelegateFragment.getActivity(), 3);
                    return;
                }

                final int id = obj.optInt("id");
                if (id > 0) {
                    new LoginGate().check(mContext, new LoginGate.LoginGateListener() {
                        @Override
                        public void onPass() {
                            String sourcePath = fromSearchBanner ? "/Tunebox搜索" : getSourcePath();
                            KuqunCommonNavUtil.openFragmentWithIndex(mDelegateFragment, id, sourcePath, 102);
                        }
                    });

                }

            } else if (type == 3) {
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showOfflineDialog(mDelegateFragment.getActivity());
                    return;
                }

                KuqunCommonNavUtil.openDiscoverTab(1, getSourcePath());
            }
        } catch (JSONException e) {
            DebugLog.printException(e);
        }

    }

    /**
     * 组装来源路径：自定义标识 + "/H5" + 页面标识
     */
    private String getSourcePath() {
        Bundle arguments = mDelegateFragment.getArguments();
        String customIdentifier;
        if (arguments == null) {
            customIdentifier = "";
        } else {
            customIdentifier = arguments.getString("key_custom_identifier", "");
        }
        String path = (!TextUtils.isEmpty(customIdentifier)
                ? customIdentifier + (!customIdentifier.endsWith("/") ? "/" : "") : "/") + "H5";
        String identifier = mDelegateFragment.getIdentifier();
        return !TextUtils.isEmpty(identifier) ? path + "/" + identifier : path;
    }

    /**
     * 1-显示加载;2-隐藏加载
     *
     * @param data
     */
    public void loadingStatus(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            final int statusCode = obj.optInt("status");
            final String desc = obj.optString("desc");
            mDelegateFragment.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (statusCode == 1) {
                        mDelegateFragment.showProgressDialog(false, desc);
                    } else if (statusCode == 2) {
                        mDelegateFragment.dismissProgressDialog();
                    }
                }
            });

        } catch (JSONException e) {
            DebugLog.printException(e);
        }

    }

    /**
     * H5设置购买弹框类型
     *
     * @param data
     */
    public void dialogType(String data) {

        try {
            JSONObject obj = new JSONObject(data);
            String dialogTitle = obj.optString("dialogTitle");
            String dialogDesc = obj.optString("dialogDesc");
            String dialogBtnText = obj.optString("dialogBtnText");
            int id = obj.optInt("id");
            EventBus.getDefault().post(new BuyDialogEvent(id, dialogTitle, dialogDesc, dialogBtnText));

        } catch (JSONException e) {
            DebugLog.printException(e);
        }
    }

    /**
     * 改变标题 {"title": ""}
     *
     * @param data
     */
    public void changeTitle(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            final String title = obj.optString("title");
            if (!TextUtils.isEmpty(title)) {
                mDelegateFragment.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mDelegateFragment.getTitleDelegate().setTitle(title);
                    }
                });

            }
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
    }

    /**
     * 获取签名
     *
     * @param data json字符串
     */
    public String getSigns(String data) {
        String returnJson = "";
        if (DebugLog.isDebug) {
            DebugLog.logTag("devlog", data);
        }
        try {
            JSONObject obj = new JSONObject(data);
            int type = obj.optInt("type");
            String returnSign = "";
            String appId = ConfigManager.getInstance().getConfig(AppConstants.APP_ID);
            if (TextUtils.isEmpty(appId)) {
                appId = "1005"; // 默认appid
            }
            String appSecret = ConfigManager.getInstance().getConfig(AppConstants.APP_KEY);
            String clientVer = String.valueOf(DisplayUtils.getVersionCode(mContext));
            String mid = DisplayUtils.getMid(mContext);
            String clientTime = String.valueOf(System.currentTimeMillis() / 1000);

            if (type == 2) {
                String toSignStr = appId + appSecret + clientVer + clientTime;
                returnSign = Md5Utils.getMd5(toSignStr);

            } else if (type == 1) {
                // 对key进行升序排序
                List<String> keys = new ArrayList<>();
                keys.add("appid");
                keys.add("clientver");
                keys.add("mid");
                keys.add("clienttime");
                Iterator<String> it = obj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    if (key.equals("type")) {
                        continue;
                    }
                    keys.add(key);
                }
                Collections.sort(keys);
                StringBuilder sb = new StringBuilder();
                for (String key : keys) {
                    String value = "";
                    if (key.equals("appid")) {
                        value = appId;
                    } else if (key.equals("clientver")) {
                        value = clientVer;
                    } else if (key.equals("mid")) {
                        value = mid;
                    } else if (key.equals("clienttime")) {
                        value = clientTime;
                    } else {
                        value = obj.optString(key);
                    }

                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }
                    sb.append(key);
                    sb.append("=");
                    sb.append(value);
                    sb.append("&");
                }
                if (sb.charAt(sb.length() - 1) == '&') {
                    sb.deleteCharAt(sb.length() - 1);
                }
                if (DebugLog.isDebug) {
                    DebugLog.logTag("devlog", "type 1: " + sb);
                }
                returnSign = Md5Utils.getMd5(sb.toString() + appSecret);
            } else if (type == 3) {
                // 对key进行升序排序
                List<String> keys = new ArrayList<>();
                JSONObject dataObj = obj.optJSONObject("data");
                Iterator<String> it = dataObj.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    keys.add(key);
                }
                Collections.sort(keys);
                StringBuilder sb = new StringBuilder();
                for (String key : keys) {
                    String value = dataObj.optString(key);
                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }
                    sb.append(key);
                    sb.append("=");
                    sb.append(value);
                    sb.append("&");
                }
                if (sb.charAt(sb.length() - 1) == '&') {
                    sb.deleteCharAt(sb.length() - 1);
                }
                if (DebugLog.isDebug) {
                    DebugLog.logTag("devlog", "type 1: " + sb);
                }
                returnSign = Md5Utils.getMd5(sb.toString() + appSecret);
            }

            JSONObject jSONObject = new JSONObject();
            jSONObject.put("sign", returnSign);
            jSONObject.put("appid", appId);
            jSONObject.put("clientver", clientVer);
            jSONObject.put("mid", mid);
            jSONObject.put("clienttime", clientTime);
            returnJson = jSONObject.toString();

        } catch (Exception e) {
            DebugLog.printException(e);
        }
        if (DebugLog.isDebug) {
            DebugLog.logTag("devlog", "resultStr: " + returnJson);
        }
        return returnJson;
    }

    private void swipeBackForH5(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            int hasBannerOriginal = obj.optInt("hasBanner");
            double height = obj.optDouble("height", 0D);
            boolean canSwipe = obj.optBoolean("canSwipe");
            int hasBanner = 0;
            if (canSwipe) { // 是否有可滑动的图片
                hasBanner = 1 == hasBannerOriginal ? 1 : 2;
            }

            EventBus.getDefault().postSticky(new SwipeBackEvent(hasBanner, height));
        } catch (JSONException e) {
            DebugLog.printException(e);
        }

    }

    /**
     * 设置快捷方式icon
     */
    private void setShortcutIcon(String data) {
        try {
            JSONObject json = new JSONObject(data);
            json.optString("iconTargetH5PageUrl");
            String iconName = json.optString("iconName");
            String iconImgUrl = json.optString("iconImgSrc");

            Glide.with(mDelegateFragment)
                    .load(iconImgUrl)
                    .j()
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target,
                                boolean isFirstResource) {
                            mDelegateFragment
                                    .showToastText(mDelegateFragment.getContext()
                                            .getString(com.zaltatro.common.R.string.h5_area_shortcut_fail));
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                                boolean isFromMemoryCache, boolean isFirstResource) {
                            if (resource == null || resource.isRecycled()) {

                                return true;
                            }
                            Context mContext = mDelegateFragment.getContext();

                            return true;
                        }
                    })
                    .c(Integer.MIN_VALUE, Integer.MIN_VALUE);
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
    }

    private String handleSettingAction(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            JSONObject dataObj = obj.getJSONObject("data");
            if (dataObj == null) {
                return "";
            }
            int action = obj.optInt("action");
            String name = dataObj.optString("name");
            String encryName = Md5Utils.encodeKey(name);
            if (action == 1) {
                SettingPreferences.getInstance().putCancelState(encryName, dataObj.optInt("isCancel"));
            } else if (action == 2) {
                return buildSettingTypeJson(encryName);
            }
        } catch (JSONException e) {
            DebugLog.printException(e);
        }

        return "";
    }

    private String buildSettingTypeJson(String name) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("status", 1);
            JSONObject dataObj = new JSONObject();
            int type = SettingPreferences.getInstance().getCancelState(name);
            dataObj.put("type", type);
            obj.put("data", dataObj);
            return obj.toString();
        } catch (Exception e) {
            DebugLog.printException(e);
            return "";
        }
    }

    /**
     * 返回前 H5 需要缓存记录路由
     */
    public void savePreReturnPage(String tempData) {
        try {
            JSONObject data = new JSONObject(tempData);
            int isSave = data.optInt("isSave", 1);
            String linkUrl = data.optString("linkUrl");
            String title = data.optString("title");
            int typeOfBackAction = data.optInt("type", 0);
            if (isSave == 1 && !StringUtils.isEmpty(linkUrl)) {
                getGoBackStack().push(linkUrl);
                if (DebugLog.isDebug) {
                    DebugLog.logMsg("trace log 分类加入网址：" + linkUrl);
                }
            }
            if (!TextUtils.isEmpty(title)) {
                mDelegateFragment.getTitleDelegate().setTitle(title);
            }
            if (typeOfBackAction == 2) {
                backClickHandler.setMessage(data.optString("msg"));
            }

            if (typeOfBackAction == 3) {
                backClickHandler.setCallback(data.optString("cb"));
                delegateCallback = mDelegateFragment.getTitleDelegate().getOnBackClickListener();
            } else {
                delegateCallback = null;
            }
            backClickHandler.setType(typeOfBackAction);
            mDelegateFragment.getTitleDelegate().setOnBackClickListener(backClickHandler);

        } catch (JSONException e) {
            backClickHandler.setType(1);
            mDelegateFragment.getTitleDelegate().setOnBackClickListener(backClickHandler);
        }
    }

    public String getCachedTalentInfo(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            long userId = obj.optLong("userid");
            if (UserCenterAbilityFragment.talentInfoCache != null
                    && UserCenterAbilityFragment.talentInfoCache.containsKey(userId)) {
                return UserCenterAbilityFragment.talentInfoCache.get(userId);
            }
            requestUserTalentInfo(userId);

        } catch (Exception e) {

        }
        return "";
    }

    private void requestUserTalentInfo(final long userId) {
        if (!DisplayUtils.isNetworkAvailable(mDelegateFragment.getApplicationContext())) {
            return;
        }

        if (!CommonEnvironment.isLogin()) {
            return;
        }
        mDelegateFragment.enableRxLifeDelegate();
        Observable.just(userId)
                .b(Schedulers.io())
                .d(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return fetchTalentJson((Long) o);
                    }

                    public String fetchTalentJson(Long userId) {
                        try {
                            c.s<ab> response =
                                    TalentInfoProtocol.request(userId).a();
                            String talentInfoJson = new String(response.d().h());
                            JSONObject obj = new JSONObject(talentInfoJson);
                            if (obj.getInt("status") == 1) {
                                JSONObject object = new JSONObject();
                                object.put("status", 1);
                                object.put("json", talentInfoJson);
                                object.put("canJumpSoundEffect", true);
                                DebugLog.logTag("dev-talent-info", "getUserTalentInfo onSuccess talentInfoJson = " + object.toString());
                                return object.toString();
                            }
                        } catch (Exception e) {

                        }
                        return "";
                    }
                })
                .a(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        loadSkillData((String) o);
                    }

                    public void loadSkillData(String json) {
                        if (!TextUtils.isEmpty(json)) {
                            mWebCallback.loadUrl("javascript:KgWebMobileCall.getSkillDataStatus(" + json
                                    + ")");
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onError((Throwable) o);
                    }

                    public void onError(Throwable throwable) {

                    }
                });
    }

    public void subscribeAudiobook(String data) {
        try {
            JSONObject jo = new JSONObject(data);
            int id = jo.optInt("id");
            String jsonCallbackFunction = jo.optString("name", "");
            AudioBookNavigator.subscribe(mDelegateFragment, jsonCallbackFunction, id);
        } catch (Exception e) {

        }

    }

    public void unsubscribeAudiobook(String data) {
        try {
            JSONObject jo = new JSONObject(data);
            int id = jo.optInt("id");
            String jsonCallbackFunction = jo.optString("name", "");
            AudioBookNavigator.unsubscribe(mDelegateFragment, jsonCallbackFunction, id);
        } catch (Exception e) {

        }
    }

    public void openMasterCollectPage(String data) {
        try {
            JSONObject jo = new JSONObject(data);
            long userId = jo.optLong("userid");
            int collectTotal = jo.optInt("collect_total");
            String username = jo.optString("username", "");
            String photo = jo.optString("photo", "");
            String labelId = jo.optString("auth_info", "");
            SpecialMasterInfo info = new SpecialMasterInfo();
            info.setPhoto(photo);
            info.setUserId(userId);
            info.setUserName(username);
            info.setAuthInfo(labelId);
            String userSignature = jo.optString("user_signature");
            if (!TextUtils.isEmpty(userSignature)) {
                userSignature = userSignature.replace("\\n", "");
                if (!TextUtils.isEmpty(userSignature.trim())) {
                    userSignature = userSignature.trim();
                } else {
                    userSignature = "";
                }
            }
            info.setSignature(userSignature);
            info.setCollectTotal(collectTotal);
            info.setCollectDesc(CountFormatter.format(collectTotal) + "收藏");
            NavigationUtils.openSpecialMasterPlaylist(mDelegateFragment, info,
                    mDelegateFragment != null && mDelegateFragment.getArguments() != null ? mDelegateFragment.getArguments().getInt("extra_from_source", 0) : 0);
        } catch (Exception e) {

        }
    }

}

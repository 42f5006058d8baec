package com.zaltatro.android.app.flexowebview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.ads.feev4.fragment.FeeV4PlayVideoFragment;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.entity.CommentConfigEntity;
import com.zaltatro.android.app.common.comment.helper.CommentConfigPrefs;
import com.zaltatro.android.app.event.PairChangeEvent;
import com.zaltatro.android.app.flexowebview.download.WebviewDownloadManager;
import com.zaltatro.android.app.flexowebview.upload.CustomMultiPartEntity;
import com.zaltatro.android.app.flexowebview.uploadvideo.UploadVideoController;
import com.zaltatro.android.app.minigame.utils.GameDownloadCache;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.event.BackupRecoveryEvent;
import com.zaltatro.android.netmusic.bills.singer.follow.SingerBillsRequest;
import com.zaltatro.android.netmusic.bills.singer.main.event.SingerEvent;
import com.zaltatro.android.netmusic.bills.singer.main.display.SingerPageNavigator;
import com.zaltatro.android.netmusic.bills.singer.main.request.SingerDataRequest;
import com.zaltatro.android.resumeplaylist.ui.ResumeMainAcitivity;
import com.zaltatro.android.setting.activity.ClearCachedFileActivity;
import com.zaltatro.android.share.dynamic.delegate.DynamicShareDelegate;
import com.zaltatro.android.share.dynamic.entity.DynamicShareList;
import com.zaltatro.android.userCenter.UserCenterUpdateEvent;
import com.zaltatro.android.userCenter.event.UserFollowChangeEvent;
import com.zaltatro.android.useraccount.vippage.VipPageHelper;
import com.zaltatro.android.useraccount.vipred.VipRedManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.useraccount.app.bind.listener.LoginResultListener;
import com.zaltatro.common.useraccount.app.h5.SecondVerifyHelper;
import com.zaltatro.common.useraccount.app.h5.ThirdLoginHelper;
import com.zaltatro.common.useraccount.app.login.LoginController;
import com.zaltatro.common.userCenter.UserRelationEvent;
import com.zaltatro.common.utils.AppInstallChecker;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.websegue.WebSegueListener;
import com.zaltatro.common.web.WebBaseLogic;
import com.zaltatro.common.web.WebViewCallback;
import com.zaltatro.fanxing.util.ShortVideoUtil;
import com.zaltatro.framework.database.SingerShareDao;
import com.zaltatro.framework.database.SingerStatusDao;
import com.zaltatro.framework.netmusic.loader.RadioSongLoader;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.helper.ServiceHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;
import rx.functions.Action1;

public class KugouTingWebLogic extends WebBaseLogic implements CustomMultiPartEntity.ProgressListener, WebSegueListener, WebViewCallback, RadioSongLoader.RadioSongLoadListener {
    private WebViewFavDelegate jsonBridge;
    private static final String TAG = KugouTingWebLogic.class.getSimpleName();
    public boolean enabled = false;

    boolean authorized = false;
    private UploadVideoController uploadVideoHelper;
    private long lastClickTime;
    private Context mContext;
    private Activity activity;
    private String cachedId;
    private String action;
    private BroadcastReceiver receiver;
    private String appName;
    private String callback;

    LoginController loginController;

    private DelegateFragment mDelegateFragment;
    private BackClickHandler backClickHandler;
    private ServiceHelper serviceHelper;
    private boolean stateFlag, statusFlag;

    private boolean loginFlag;

	
	private String getUploadStatus() {
        if (null != uploadVideoHelper) {
            return uploadVideoHelper.a();
        }
        return "";
    }

    private void startUpload(String params) {
        if (null != uploadVideoHelper) {
            uploadVideoHelper.a(params);
        }
    }

    private String closeVipPage() {
        if (null != uploadVideoHelper) {
            uploadVideoHelper.b();
        }
        return VipPageHelper.buildResult(false);
    }

    private String checkInstall(String params) {
        WebviewDownloadManager.getInstance().setHasShowTip(false);
        String result = "";
        try {
            JSONObject object = new JSONObject(params);
            String pkgName = object.optString("pkgName");
            JSONObject jsonObject = new JSONObject();
            if (AppInstallChecker.isInstalled(mDelegateFragment.getActivity(), pkgName)) {
                jsonObject.put("status", 1);
            } else {
                jsonObject.put("status", 0);
            }
            result = jsonObject.toString();
            if (DebugLog.debugEnabled) {
                DebugLog.logDebug("FeeInterceptWebFragment", "checkInstall:" + result);
            }
        } catch (Exception e) {
            if (DebugLog.debugEnabled) {
                DebugLog.logError(e);
            }
        }
        return result;
    }

    /**
     * js传送的json解释
     */
    private void parseKsJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            int type = o.optInt("type");
            String img_url = o.optString("img_url");
            String extra = o.optString("extra");
            if (DebugLog.debugEnabled) {
                DebugLog.logDebug(TAG, "parseKSJson:type=" + type + ",img_url=" + img_url + ",extra=" + extra);
            }

            requestKsToken(type, img_url, extra);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放收费mv
     */
    private void playFeeVideo(String params) {
        try {
            PlaybackServiceUtil.pause();
            JSONObject o = new JSONObject(params);
            String taskId = o.optString("taskId");
            int type = o.optInt("type");
            if (type == 1) {
                FeeV4PlayVideoFragment.startWithCoupon(mDelegateFragment.getContext(), true);
            } else {
                FeeV4PlayVideoFragment.startWithTaskId(mDelegateFragment, taskId);
            }
        } catch (Exception e) {
            DebugLog.logError(e);
        }

    }

    private String copyToClipboard(String params) {
        String success = buildStatusJson(true);
        String fail = buildStatusJson(false);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String value = jsonObject.optString("value");
            ClipboardManager manager = (ClipboardManager) mDelegateFragment.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (manager != null) {
                manager.setPrimaryClip(ClipData.newPlainText(null, value));
            } else {
                return fail;
            }
        } catch (Exception e) {
            DebugLog.logError(e);
            return fail;
        }
        return success;
    }

    private static boolean isCallbackName(String name) {
        return name != null && name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    }

    private String buildStatusJson(boolean used) {
        JSONObject status = new JSONObject();
        try {
            status.put("status", used ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status.toString();
    }

    private String queryVipRed(String params) {
        /*
        * 异步接口，结果通过单独的 js 回调返回
        * */
        try {
            JSONObject jsonObject = new JSONObject(params);
            int type = jsonObject.optInt("type");
            if (type == 1) {
                VipRedManager.query(new VipRedManager.VipRedListener() {
                    @Override
                    public void onResult(boolean use) {
                        JSONObject status = new JSONObject();
                        try {
                            status.put("status", use ? "1" : "0");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        mWebCallback.loadUrl("javascript:KgWebMobileCall.vipRed(" + status.toString() + ")");
                    }
                });
            } else if (type == 2) {
                VipRedManager.reset();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    private ThirdLoginHelper accountHelper2;
	private SecondVerifyHelper accountHelper;
    /**
     * 打开登录页
     */
    private void handleAccountPage(String params) {
        try {
            JSONObject o = new JSONObject(params);
            int type = o.optInt("type");
            int isClose = o.optInt("isClose");
            accountHelper2 = new ThirdLoginHelper(activity, mWebCallback, new LoginResultListener() {
                @Override
                public void onFinish() {
                    finishActivitySafely();
                }
            }, isClose);
            switch (type) {
                case 1:
                    accountHelper2.showLoginOptions();
                    break;
                case 2:
                    accountHelper2.startOtherLogin();
                    break;
                case 3:
                    accountHelper2.startThirdPartyLogin();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handlePhoneLogin(String params) {
        try {
            JSONObject o = new JSONObject(params);
            int type = o.optInt("type");
            String userid = o.optString("userid", "");
            String phone = o.optString("phone", "");
            int isClose = o.optInt("isClose");
            accountHelper = new SecondVerifyHelper(mDelegateFragment, mWebCallback, loginFlag, new LoginResultListener() {
                @Override
                public void onFinish() {
                    finishActivitySafely();
                }
            }, isClose);

            if (TextUtils.isEmpty(userid)) {
                ToastUtils.show(KGCommonApplication.getContext(), "参数异常");
                return;
            }
            switch (type) {
                case 1:
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtils.show(KGCommonApplication.getContext(), "参数异常");
                        return;
                    }
                    accountHelper.startSecondVerify(phone, userid);
                    break;
                case 2:
                    accountHelper.startOtherLogin(userid);
                    break;
                case 3:
                    accountHelper.startThirdPartyLogin(userid);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void notifyUserChanged() {
        PreferenceManager2.getInstance().setCachedUserId(UserPrefs.getValidUserId(),false);
        EventBus.getDefault().post(new PairChangeEvent());
    }

    private void openSchema(String schema) {
        // 防止短时间内重复打开
        if (Math.abs(System.currentTimeMillis() - lastClickTime) > 1000) {
            lastClickTime = System.currentTimeMillis();
            PlaybackServiceUtil.pause(29);
            try {
                JSONObject object = new JSONObject(schema);
                String schemeUrl = object.getString("schema");

                ShortVideoUtil.openAppWithUrl(mDelegateFragment.getContext(), schemeUrl);
            } catch (Exception e) {

            }
        }
    }

    private void registerInstallReceiver(String params) {
        try {
            JSONObject object = new JSONObject(params);
            String url = object.optString("path");
            callback = object.optString("cb");
            cachedId = object.optString("source");
            action = object.optString("action");
            appName = object.optString("appName");
            object.optString("pkgName");
            if (FileUtils2.exists(url)) {
                synchronized (KugouTingWebLogic.class) {
                    if (receiver == null) {
                        receiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                                    if (intent.getData() != null) {
                                        if (DebugLog.debugEnabled) {
                                            DebugLog.logDebug("FeeInterceptWebFragment", "install complete name:" + intent.getData().getSchemeSpecificPart());
                                        }
                                        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.PACKAGE_INSTALL).setSvar1(appName).setSvar2(intent.getData().getSchemeSpecificPart()));
                                        if (isCallbackName(callback)) {
                                            try {
                                                mWebCallback.loadUrl("javascript:" + callback + "(" + new JSONObject().put("source", cachedId).put("action", action).put("status", 1).put("pkgName", intent.getData().getSchemeSpecificPart()) + ")");
                                            } catch (Exception e) {
                                                if (DebugLog.debugEnabled) {
                                                    DebugLog.logError(e);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        };
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                        filter.addDataScheme("package");
                        BroadcastHelper.register(receiver, filter);
                    }
                }
                if (!GameDownloadCache.isDoubleClick()) {
                    DisplayUtils.installApk(activity, url);
                }
            }
        } catch (Exception e) {
            if (DebugLog.debugEnabled) {
                DebugLog.logError(e);
            }
        }
    }




    private void showToast(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            final String msg = jsonObject.optString("msg");
            int type = jsonObject.optInt("type");
            final boolean isLong = type == 1;
            if (StringUtils.isEmpty(msg)) {
                return;
            }
            if (mDelegateFragment != null) {
                mDelegateFragment.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (isLong) {
                            mDelegateFragment.showToastLong(msg);
                        } else {
                            mDelegateFragment.showToastShort(msg);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void querySingerStatus(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            int singerId = jsonObject.optInt("singer_id");
            String singerName = jsonObject.optString("singerName");
            String callback = jsonObject.optString("callback");
            if (singerId <= 0 || StringUtils.isEmpty(callback)) {
                return;
            }
            int type = jsonObject.optInt("type");
            switch (type) {
                case 2:
                    boolean exists = SingerShareDao.existsSince(type, DateUtils2.now(), singerId);
                    sendCallbackResult(callback, exists, type);
                    break;
                case 3:
                    boolean exist = SingerStatusDao.queryBySinger(DateUtils2.now(), singerId, singerName);
                    sendCallbackResult(callback, exist, type);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendCallbackResult(String callback, boolean exists, int type) throws JSONException {
        if (!isCallbackName(callback)) {
            return;
        }
        JSONObject result = new JSONObject();
        result.put("status", exists ? 1 : 0);
        result.put("type", type);
        mWebCallback.loadUrl("javascript:" + callback + "(" + result.toString() + ")");
        DebugLog.logInfo("callback " + callback);
    }

    private void postSingerEvent(String params) {
        try {
            JSONObject object = new JSONObject(params);
            int singer_id = object.optInt("singerid");
            long userid = object.optLong("kgid");
            int flag = object.optInt("powers");
            String singer_name = object.optString("singer_name");
            String singer_avatar = object.optString("singer_avatar");
            SingerEvent event = new SingerEvent(singer_id, userid, flag, singer_name, singer_avatar);
            EventBus.getDefault().post(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openSingerPage(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            long singerId = jsonObject.optLong("singerid");
            SingerPageNavigator.openDiscoverySinger(mDelegateFragment, singerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateCopyAuth(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            int copyAuth = jsonObject.optInt("auth");
            CommentConfigEntity.DataBean.CopyBean copyConfig = CommentConfigPrefs.getInstance().getCopyConfig();
            if (copyConfig != null) {
                copyConfig.setCanCopy(copyAuth);
            }
            String json = new Gson().toJson(copyConfig);
            CommentConfigPrefs.getInstance().setCopyJson(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestWithParams(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            String url = jsonObject.optString("url");
            String callback = jsonObject.optString("callback");
            JSONObject jsonData = jsonObject.optJSONObject("data");
            Iterator<String> keys = jsonData.keys();
            Map<String, String> requestParams = new HashMap<>();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonData.getString(key);
                requestParams.put(key, value);
                if (DebugLog.debugEnabled) {
                    DebugLog.logInfo(TAG, "key: " + key + ",value:" + value);
                }
            }
            SingerDataRequest.request(url, requestParams, new Action1() {
                @Override
                public void call(Object o) {
                    runCallback((String) o);

                }

                public void runCallback(String data) {
                    if (isCallbackName(callback)) {
                        mWebCallback.loadUrl("javascript:" + callback + "(" + data + ")");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareSong(String params) {
        if (TextUtils.isEmpty(params)) return;
        try {
            JSONObject data = new JSONObject(params);
            ShareSong song;
            KGMusicWrapper curKGMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
            if (curKGMusicWrapper != null) {
                if (curKGMusicWrapper.hasKGFile()) {
                    song = ShareSong.fromKGFile(curKGMusicWrapper.getKGFile(true));
                } else {
                    song = ShareSong.fromKGMusic(curKGMusicWrapper.getKGMusic());
                }
                song.lastModified = PlaybackServiceUtil.getCurrentPosition();
            } else if (data.has("songInfo")) {
                JSONObject songInfo = data.getJSONObject("songInfo");
                song = new ShareSong();
                song.hashValue = songInfo.getString("hash");
                song.fileName = songInfo.getString("filename");
                song.duration = songInfo.getLong("duration");
                song.albumId = songInfo.getString("album_id");
            } else {
                return;
            }
            if (TextUtils.isEmpty(song.hashValue) ||
                    TextUtils.isEmpty(song.fileName) ||
                    song.duration == 0) return;
            song.songType = data.optInt("sourceId", -1);
            int dynamicId = data.optInt("dynamicId", -1);
            DynamicShareList currentList = DynamicShareDelegate.getInstance().getCurrentList();
            if (currentList != null && currentList.isAvailable()) {
                int i = currentList.indexOf(dynamicId);
                if (i == -1) {
                    dynamicId = currentList.getItem(0).getId();
                }
                NavigationUtils.startShareActivity(mDelegateFragment.getContext(), song,
                        Initiator.create("KgMobileCall_openDynamicPage".hashCode()), dynamicId);
            }
        } catch (Exception e) {
            if (DebugLog.debugEnabled) {
                e.printStackTrace();
            }
        }
    }

    private void reportBiEvent(String params) {
        if (TextUtils.isEmpty(params)) return;
        try {
            JSONObject data = new JSONObject(params);
            HashMap<String, Object> map = jsonToMap(data);
            Set<String> keys = map.keySet();
            String a = "", r = "", b = "", ft = "";
            for (String key : keys) {
                if (key.equals("a")) {
                    a = (String) map.get(key);
                } else if (key.equals("r")) {
                    r = (String) map.get(key);
                } else if (key.equals("b")) {
                    b = (String) map.get(key);
                } else if (key.equals("ft")) {
                    ft = (String) map.get(key);
                }
            }
            if (map.containsKey("a")) map.remove("a");
            if (map.containsKey("r")) map.remove("r");
            if (map.containsKey("b")) map.remove("b");
            if (map.containsKey("ft")) map.remove("ft");
            DebugLog.logInfo(" wjb ", "  " + a);
            if (TextUtils.isEmpty(a) || TextUtils.isEmpty(r) || TextUtils.isEmpty(b) || TextUtils.isEmpty(ft))
                return;
            StatisticsKeys statisticsKeys = new StatisticsKeys(Integer.parseInt(a), r, b, ft);
            EasyTraceTask event = new EasyTraceTask(mContext, statisticsKeys); // 事件监控上报
            if (!map.isEmpty()) event.setCustomParamMap(map);
            //BIH5的消息来源
            Bundle bundle = mDelegateFragment.getArguments();
            if (bundle != null && bundle.containsKey("web_bi_msg_id"))
                event.setSvar1(bundle.getString("web_bi_msg_id"));

            TaskDispatcher.dispatch(event);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void followSinger(String params) {
        long userId = UserPrefs.getValidUserId();
        if (userId <= 0) return;
        try {
            JSONObject data = new JSONObject(params);

            int singerId = data.optInt("singer_id");
            boolean follow = data.optInt("is_follow") == 1;
            long singerIdLong = singerId;

            EventBus.getDefault().post(new UserFollowChangeEvent(singerIdLong, userId, follow));

            SingerBillsRequest billsRequest = new SingerBillsRequest(true);
            billsRequest.setSingerId(singerIdLong);
            billsRequest.setFollow(follow);
            billsRequest.setRefresh(false);
            EventBus.getDefault().post(billsRequest);
            UserRelationEvent.postFollowEvent(userId, singerIdLong, true);

            UserCenterUpdateEvent userCenterEvent = new UserCenterUpdateEvent(true);
            userCenterEvent.setRefresh(false);
            EventBus.getDefault().post(userCenterEvent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openResumePage() {
        Intent intent = new Intent(mDelegateFragment.getContext(), ResumeMainAcitivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("fo", "帮助与反馈");
        intent.putExtras(bundle);
        mDelegateFragment.startActivity(intent);
        KugouWebCallBackUtil.removeCallback();
        EventBus.getDefault().post(new BackupRecoveryEvent(mDelegateFragment.getSourcePath(), 0));
    }

    private void openClearCache() {
        Intent intent = new Intent(mDelegateFragment.getActivity(), ClearCachedFileActivity.class);
        mDelegateFragment.startActivity(intent);
    }

    private void updateUpload(String params) {
        if (null != uploadVideoHelper) {
            uploadVideoHelper.c(params);
        }
    }



    private interface FileCallback {
        void onFileReady(File file);
    }
}

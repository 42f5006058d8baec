package com.zaltatro.android.app.flexowebview;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import com.zaltatro.android.albumsquare.AlbumDraftManager;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.asset.AssetDataChangeEvent;
import com.zaltatro.android.app.eq.comment.protocol.UploadProtocol;
import com.zaltatro.android.app.flexowebview.download.WebviewDownloadManager;
import com.zaltatro.android.app.flexowebview.entity.FlexoEvent;
import com.zaltatro.android.app.flexowebview.upload.FileUploader;
import com.zaltatro.android.app.flexowebview.uploadaudio.UploadAudioUtils;
import com.zaltatro.android.app.flexowebview.uploadvideo.WebViewSelectVideoActivity;
import com.zaltatro.android.app.flexowebview.util.TitleTabBar;
import com.zaltatro.android.app.miniapp.ad.MiniAppAdManager;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.userfeedback.FeedBackFragment;
import com.zaltatro.android.audiobook.detail.AudioBookBuyWebActivity;
import com.zaltatro.android.audiobook.detail.InterceptWebPageCallback;
import com.zaltatro.android.audiobook.helper.H5JumpHandler;
import com.zaltatro.android.audiobook.vip.LBookVipInfoRefresher;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.ksplugin.PluginUtil;
import com.zaltatro.android.face.entity.FaceInfo;
import com.zaltatro.android.face.FaceInfoFetcher;
import com.zaltatro.android.netmusic.discovery.post.PostListPostedFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.SecretAccess;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.device.DeviceCapability;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.websegue.WebSegueListener;
import com.zaltatro.framework.lifecycle.event.FragmentLifecycleEvent;
import com.zaltatro.framework.musicfees.ui.BuyDialogEvent;
import com.zaltatro.framework.musicfees.ui.MusicBuyWebActivity;
import com.zaltatro.framework.musicfees.callback.MusicFeesCallback;
import com.zaltatro.framework.musicfees.vip.VipPageCloseEvent;
import com.zaltatro.framework.netmusic.loader.RadioSongLoader;
import com.zaltatro.framework.service.connection.ServiceConnector;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.tasksys.TaskSysJsBridge;
import com.zaltatro.moduleks.service.KSModuleDelegate;

import de.greenrobot.event.EventBus;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class KugouTingWebLogic extends com.zaltatro.common.web.WebLogicBase implements
        com.zaltatro.android.app.flexowebview.upload.CustomMultiPartEntity.ProgressListener,
        WebSegueListener,
        com.zaltatro.common.web.WebLogicCallbacks,
        RadioSongLoader.RadioSongLoadListener {

    private static final String TAG = KugouTingWebLogic.class.getSimpleName();

    private BackClickHandler backClickHandler;

    private DelegateFragment mDelegateFragment;

    private Context mContext;

    public boolean enabled = false;

    private TitleTabBar webViewHelper;

    private long lastClickTime;

    private void finishFragment(DelegateFragment delegateFragment) {
        // When drafts are loaded, only a KGFelxoWebFragment host is finished. Otherwise the
        // gallery picker is opened for the fragment passed in, not for mDelegateFragment.
        if (AlbumDraftManager.getInstance().isLoaded()) {
            if (mDelegateFragment instanceof KGFelxoWebFragment) {
                ((KGFelxoWebFragment) mDelegateFragment).finish();
            }
        } else {
            NavigationUtils.openGalleryPicker(delegateFragment);
        }
    }

    private void uploadAudio(String url) {
        UploadAudioUtils.startUpload(mDelegateFragment.getActivity(), String.valueOf(mDelegateFragment.getContainerId()), url);
    }

    private String prepareAudioUpload(String params) {

        // prepare and startUpload both use the container id as a string, so the two steps refer to
        // the same host.
        UploadAudioUtils.prepare(params, String.valueOf(mDelegateFragment.getContainerId()));
        return UploadAudioUtils.getResult();
    }

    private void showAudioBook(String url) {
        H5JumpHandler.openCategoryPage(mDelegateFragment, url);

    }

    private void handleVipOpen(String json) {
        // With no valid user, nothing happens.
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        // Empty json refreshes the account, the same as type 1. A parse failure also leaves type
        // at 1. Types other than 1 and 2 are ignored.
        if (TextUtils.isEmpty(json)) {
            loadUserAccount();
            return;
        }
        int type = 1;
        try {
            JSONObject object = new JSONObject(json);
            type = object.optInt("type", 1);
        } catch (JSONException e) {
            if (DebugLog.isDebug) {
                DebugLog.logInfo("xyz-log", "error:" + e.toString());
            }
            e.printStackTrace();
        }
        if (type == 2) {
            // 刷听书会员
            LBookVipInfoRefresher.refreshLBookVipInfoAsync(true);
        } else if (type == 1) {
            loadUserAccount();
        }
    }

    private String callbackId;

    public void loadCachedPage(String params) {
        boolean isUseCache = false;
        JSONObject jo = null;
        try {
            jo = new JSONObject(params);
            String cb = jo.optString("cb");
            // Only isReShow == 1 selects the cached value. A missing or any other value loads
            // fresh.
            if (jo.optInt("isReShow") == 1) {
                isUseCache = true;
            }
            if (DebugLog.isDebug) {
                DebugLog.logInfo("xyz-log", "cb:" + cb + " isUseCache:" + true);
            }
            TaskSysJsBridge.loadTaskValue(mWebCallback, cb, isUseCache);
        } catch (JSONException e) {
            if (DebugLog.isDebug) {
                DebugLog.logInfo("xyz-log", "error:" + e.toString());
            }
            e.printStackTrace();
        }
    }

    private String getV3Info() {
        return getStatus("v3");
    }

    private String getDefaultIdentificationStatus() {
        int type = 0;
        if (DeviceCapability.isRestricted() || Build.VERSION.SDK_INT < 18) {
            type = 0;
        } else {
            type = 1;
        }
        return getIdentificationStatus(type);
    }

    private void requestKsToken(final int ksType, final String token, final String id) {
        // This is the same condition getDefaultIdentificationStatus uses to report type 0. Keep
        // the two in step, or the page will be offered a check that never starts.
        if (DeviceCapability.isRestricted() || Build.VERSION.SDK_INT < 18) {
            return;
        }
        // The token fetch runs off the UI thread. handleKsTokenResult moves the result back onto
        // the UI thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FaceInfoFetcher fetcher = new FaceInfoFetcher();
                FaceInfo faceInfo = fetcher.fetchFaceInfo(ksType, token, id);
                handleKsTokenResult(faceInfo, ksType, token, id);
            }
        });
    }

    private boolean faceModelLoaded = false;

    private void handleKsTokenResult(final FaceInfo faceInfo, final int ksType, final String token,
                                     final String id) {
        mDelegateFragment.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The model file is copied on the io scheduler and handled on the main thread. If
                // the copy returns null, a toast is shown and faceModelLoaded stays false.
                if (faceInfo.status == 1 && !TextUtils.isEmpty(faceInfo.token)) {
                    if (DebugLog.isDebug) {
                        DebugLog.logInfo("KS", "requestKSFaceInfo");
                    }
                    rx.e_2.a(0)
                            .d(new rx.b.e_2() {
                                @Override
                                public Object call(Object integer) {
                                    KSModuleDelegate detector = new KSModuleDelegate();
                                    PluginUtil.setDetector(new KSModuleDelegate());
                                    return detector.copyRawResource(KGCommonApplication.getContext(),
                                            "faceidmodel.bin");
                                }
                            })
                            .b(Schedulers.io())
                            .a(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .a(new rx.b.b_2<Object>() {
                                @Override
                                public void call(Object o) {
                                    if (o != null) {
                                        faceModelLoaded = true;
                                        PluginUtil.setFragmentShow(true);
                                        PluginUtil.prepareDetect(mDelegateFragment.getActivity(),
                                                faceInfo.token, ksType, token, id);
                                    } else {
                                        ToastUtils.show(KGCommonApplication.getContext(), "加载失败");
                                    }
                                }
                            }, new rx.b.b_2<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            });
                } else if (faceInfo.errorCode == 34198) {
                    int ksStatus = ksType == 0 ? 0 : 3;
                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.ksmodule.status")
                            .putExtra("KS_STATUS", ksStatus)
                            .putExtra("KS_TYPE", ksType));
                } else {
                    if (DebugLog.isDebug) {
                        DebugLog.logWarn("KS请求token失败", "status:" + faceInfo.status);
                    }
                    ToastUtils.showError(mDelegateFragment.getActivity(), "网络请求异常");
                    // Any other failure shows a toast and reports status 0 when ksType is 0,
                    // otherwise 2.
                    int ksStatus = ksType == 0 ? 0 : 2;
                    BroadcastHelper.sendBroadcast(new Intent("com.zaltatro.android.action.ksmodule.status")
                            .putExtra("KS_STATUS", ksStatus)
                            .putExtra("KS_TYPE", ksType));
                }

            }
        });

    }

    /**
     * 打开视频选择页面
     */
    private String openVideoSelect(String params) {
        // Reset before parsing, so a parse failure leaves an empty id and the default path below
        // returns without opening anything. Parse errors are swallowed and every field keeps its
        // default.
        callbackId = "";
        int type = 0;
        String url = "";
        String songName = "";
        int selectCount = 0;
        int minDuration = 0;
        try {
            JSONObject jo = new JSONObject(params);
            callbackId = jo.optString("cb");
            url = jo.optString("url");
            type = jo.optInt("type");
            songName = jo.optString("songName");
            minDuration = jo.optInt("minDuration");
            selectCount = jo.optInt("selectCount");
        } catch (Exception e) {
        }
        // Calls within 1000 ms of the last accepted call return "" and do nothing, except type 2,
        // which skips the check. Math.abs also rejects calls when the clock has moved back by less
        // than a second.
        if (type != 2 && Math.abs(System.currentTimeMillis() - lastClickTime) < 1000) {
            return "";
        }
        // Type 2 calls also reach this line, so a type 2 call starts a new one-second window for
        // the calls after it.
        lastClickTime = System.currentTimeMillis();
        if (type == 1) {
            if (TextUtils.isEmpty(url)) {
                return "";
            }
            Intent intent = new Intent();
            intent.putExtra("jump_new_page", true);
            intent.putExtra("jump_new_page_url", url);
            intent.putExtra("songName", songName);
            intent.putExtra("minDuration", minDuration);
            intent.putExtra("selectCount", selectCount);
            intent.setClass(mDelegateFragment.getContext(), WebViewSelectVideoActivity.class);
            mDelegateFragment.getActivity().startActivity(intent);
            return "";
        }
        if (type == 2) {
            // The video list is sent at most once per instance. Later type 2 calls return ""
            // without sending it again.
            if (!videoListSent) {
                videoListSent = true;
                String arguments = mDelegateFragment.getArguments().getString("data_video");
                sendVideoListStatus(arguments);
            }
            return "";
        }
        // Type 0 and any type other than 1 or 2 end up here. They need a callback id and open the
        // selector for a result.
        if (TextUtils.isEmpty(callbackId)) {
            return "";
        }
        Intent intent = new Intent();
        intent.setClass(mDelegateFragment.getContext(), WebViewSelectVideoActivity.class);
        intent.putExtra("songName", songName);
        intent.putExtra("minDuration", minDuration);
        intent.putExtra("selectCount", selectCount);
        // Request code 9 identifies this selection when the result returns to the activity.
        mDelegateFragment.getActivity().startActivityForResult(intent, 9);
        return "";
    }

    private void openPostList() {
        mDelegateFragment.startFragment(PostListPostedFragment.class, null);
    }

    private boolean videoListSent;
    private ServiceConnector serviceConnector;
    private HashMap<Integer, Integer> statusMap = new HashMap<>();

    /**
     * 获取反馈信息
     */
    private String getFeedbackInfo() {
        String jsonStr = "";
        try {
            JSONObject json = new JSONObject(FeedBackFragment.getFeedbackParams());
            jsonStr = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (DebugLog.isDebug) {
            DebugLog.logDebug(TAG, "getFeedbackInfo: " + jsonStr);
        }

        return jsonStr;
    }

    private String getSuccessStatus() {
        String ret = "";
        try {
            // Always produces {"status":1}.
            JSONObject object = new JSONObject();
            object.put("status", 1);
            ret = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * @param json {isShareToFriend:0或1 是否跳转到分享歌曲 animated:0或1 是否需要执行动画}
     */
    private void closeWithShare(final String json) {
        mDelegateFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no json, animated stays true. With json that lacks "animated", optInt gives
                // 0 and animated becomes false.
                boolean gotoShareSong = false;
                boolean animated = true;
                int isShareToFriend = 0;
                Bundle bundle = new Bundle();
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject object = new JSONObject(json);
                        int iAnimated = object.optInt("animated");
                        isShareToFriend = object.optInt("isShareToFriend", 0);
                        gotoShareSong = isShareToFriend == 1;
                        // goto_share_song is put in the bundle only when the json parses.
                        bundle.putBoolean("goto_share_song", gotoShareSong);
                        animated = iAnimated == 1 ? true : false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A share request made while an ad is playing only shows a toast. Nothing is
                // closed.
                if (isShareToFriend == 1) {
                    if (PlaybackServiceUtil.isAdPlaying()) {
                        mDelegateFragment.showToast("广告时间，暂不支持本次操作");
                        return;
                    }
                }
                // The player is shown in place when a delegate exists. Otherwise the activity is
                // finished and the player fragment is launched. With no activity, nothing happens.
                ViewPagerFrameworkDelegate delegate = mDelegateFragment.getDelegate();
                if (delegate != null) {
                    delegate.showPlayerWithArgs(animated, bundle);
                } else if (mDelegateFragment.getActivity() != null) {
                    mDelegateFragment.getActivity().finish();
                    FragmentLauncher.startFragment(PlayerFragment.class, bundle, animated);
                }
            }
        });
    }

    private String getPageInfo() {
        return getPlayStatus3();
    }

    protected String getSelectedText() {
        String strToJs = "";
        // Returns "" unless the host is a KGFelxoWebFragment with non-empty text. Example:
        // {"text":"abc"}.
        if (mDelegateFragment instanceof KGFelxoWebFragment) {
            KGFelxoWebFragment fragment = (KGFelxoWebFragment) mDelegateFragment;
            String selectedText = fragment.getEmptyText();
            if (!TextUtils.isEmpty(selectedText)) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("text", selectedText);
                    strToJs = data.toString();
                } catch (Exception e) {
                }

            }
        }
        return strToJs;
    }

    private String getPageInitData() {
        // Returns "" when there are no arguments or the key is missing.
        if (mDelegateFragment.getArguments() != null
                && mDelegateFragment.getArguments().containsKey("page_init_data")) {
            return mDelegateFragment.getArguments().getString("page_init_data");
        }
        return "";
    }

    private String getInstalledShoppingApps() {
        List<PackageInfo> infos = SecretAccess.getInstalledPackages(8256);
        final String TMALL_ID = "com.tmall.wireless";
        final String TAOBAO_ID = "com.taobao.taobao";
        final String JD_ID = "com.jingdong.app.mall";
        final String PDD_ID = "com.xunmeng.pinduoduo";

        // All four keys start at 0 so the page always receives every key, even when the package
        // list is null. Example: {"tmall":1,"taobao":0,"jd":0,"pdd":0}.
        JSONObject obj = new JSONObject();
        try {
            obj.put("tmall", 0);
            obj.put("taobao", 0);
            obj.put("jd", 0);
            obj.put("pdd", 0);

            if (infos != null) {
                for (PackageInfo info : infos) {
                    if (TMALL_ID.equals(info.packageName)) {
                        obj.put("tmall", 1);
                    } else if (TAOBAO_ID.equals(info.packageName)) {
                        obj.put("taobao", 1);
                    } else if (JD_ID.equals(info.packageName)) {
                        obj.put("jd", 1);
                    } else if (PDD_ID.equals(info.packageName)) {
                        obj.put("pdd", 1);
                    }
                }
            }

        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        return obj.toString();
    }

    private void postWebEvent() {
        EventBus eventBus = EventBus.getDefault();
        FlexoEvent webEvent = new FlexoEvent();
        eventBus.post(webEvent);
    }

    private void notifyCallbackReady() {
        // Only a WebCallback can be told it is ready, and the notice is posted to the UI thread.
        if (mWebCallback instanceof WebCallback) {
            final WebCallback callback = (WebCallback) mWebCallback;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    callback.notifyReady();
                }
            };
            mDelegateFragment.runOnUiThread(r);
        }
    }

    private String getStatusBarJson() {
        String height = "";
        try {
            JSONObject object = new JSONObject();
            object.put("status", 1);
            int statusBarHeight = 0;
            int titleHeight = 0;
            // Below KITKAT both heights stay 0, and so do their dp values.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                statusBarHeight = DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
                titleHeight = mContext.getResources()
                        .getDimensionPixelOffset(com.zaltatro.android.remix.R.dimen.oh);
            }
            object.put("statusBarHeight", statusBarHeight);
            object.put("titleBarHeight", titleHeight);
            object.put("dpStatusBarHeight", DisplayUtils.px2dp(KGCommonApplication.getContext(),
                    (float) statusBarHeight));
            object.put("dpTitleBarHeight", DisplayUtils.px2dp(KGCommonApplication.getContext(),
                    (float) titleHeight));
            Resources res = KGCommonApplication.getContext().getResources();
            // "dp" is the display density, sent next to the pixel values.
            object.put("dp", res.getDisplayMetrics().density);
            height = object.toString();

        } catch (Exception e) {
        }

        return height;
    }

    private void postRefreshEvent() {
        EventBus eventBus = EventBus.getDefault();
        AssetDataChangeEvent assetDataChangeEvent = new AssetDataChangeEvent(true);
        eventBus.post(assetDataChangeEvent);
    }

    private void uploadRecording() {
        // This is enabled before bindUntilEvent is used further down the chain.
        mDelegateFragment.enableRxLifeDelegate();
        rx.e_2
                .a(new File(StoragePaths.mixesHaoImageDir, "temp.mp4"))
                .b(Schedulers.io())
                .d(new rx.b.e_2() {
                    @Override
                    public Object call(Object file) {
                        UploadProtocol.UploadResult a = null;
                        try {
                            FileUploader client = new FileUploader();
                            // An upload exception is logged and turns into a null result.
                            a = client.upload((File) file, "mobileprotected");
                        } catch (Exception e) {

                            DebugLog.printException(e);
                        }
                        return a;
                    }
                })
                .a(AndroidSchedulers.mainThread())
                .a(mDelegateFragment.bindUntilEvent(FragmentLifecycleEvent.STOP))
                .a(new rx.f_2() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        callbackWithStatus("KgWebMobileCall.kgUploadREC", "0", "");
                    }

                    @Override
                    public void onNext(Object o) {
                        UploadProtocol.UploadResult result = (UploadProtocol.UploadResult) o;
                        // Status is sent as the string "1" or "0", not as a number.
                        callbackWithStatus("KgWebMobileCall.kgUploadREC", result.isSuccess() ? "1" : "0", result.url);
                    }
                });
    }

    /**
     * 封装通用结果返回方法
     */
    private void callbackWithStatus(String CallbackName, String status, String url) {
        JSONObject object = new JSONObject();
        try {
            object.put("status", status);
            object.put("url", url);
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
        // Example: javascript:KgWebMobileCall.kgUploadREC({"status":"1","url":"..."}).
        // CallbackName must be a JS function path, because it is inserted into the script
        // unchanged.
        mWebCallback.loadUrl("javascript:" + CallbackName + "(" + object.toString() + ")");
    }

    public void closeDialog() {
        EventBus.getDefault().post(new BuyDialogEvent(100, "", "", ""));
    }

    /**
     * H5传回购买成功的结果
     */
    public void onBuySuccess(String params) {
        FragmentActivity activity = mDelegateFragment.getActivity();
        // The purchase activities handle success themselves. Any other host gets a broadcast and
        // an asset refresh event instead.
        if (activity != null && activity instanceof MusicBuyWebActivity) {
            ((MusicBuyWebActivity) activity).notifyBuySuccess();
        } else if (activity != null && activity instanceof AudioBookBuyWebActivity) {
            ((AudioBookBuyWebActivity) activity).handleBuySuccess();
        } else {
            BroadcastHelper.sendBroadcast(
                    new Intent("com.zaltatro.android.action.buy_music_success"));
            EventBus.getDefault().post(new AssetDataChangeEvent());
        }
        // The host activity is finished whenever it exists, before params are read. An empty
        // params therefore still closes the page.
        if (activity != null) {
            if (activity instanceof MusicFeesCallback) {
                ((MusicFeesCallback) activity).recordCloseSource("from-h5-cmd->165");
            }
            activity.finish();
        }
        if (TextUtils.isEmpty(params)) {
            return;
        }
        int type = 0;
        try {
            JSONObject json = new JSONObject(params);
            type = json.optInt("type", 0);
            if (DebugLog.isDebug) {
                DebugLog.logInfo("xyz-log", "json:" + params + "type:" + type);
            }
            // Only type 1 posts the close event, and the event carries the activity's hashCode.
            if (type == 1) {
                EventBus.getDefault().post(new VipPageCloseEvent(4, mDelegateFragment.getActivity().hashCode()));
            }
        } catch (JSONException e) {
            DebugLog.printException(e);
        }
    }

    private WebviewDownloadManager.UrlLoadListener urlLoader = new WebviewDownloadManager.UrlLoadListener() {
        @Override
        public void onLoadUrl(String url) {
            // The web callback may not be set yet, so a URL that arrives earlier is dropped.
            if (mWebCallback != null) {
                mWebCallback.loadUrl(url);
            }
        }
    };
    private MediaMetadataRetriever metadataRetriever;
    private boolean handled;

    private void finishFeedbackFragment() {
        if (mDelegateFragment != null && mDelegateFragment.isAlive()) {
            mDelegateFragment.getActivity().finish();
        }
    }

    private void finishActivitySafely() {
        if (mDelegateFragment == null) {
            return;
        }
        // The whole activity is finished only when it is not a MediaActivity and either the main
        // activity is alive or this is not a mini-app activity. Otherwise only this fragment is
        // removed, without animation.
        if (!(mDelegateFragment.getActivity() instanceof MediaActivity) && (FragmentLauncher.isMainActivityAlive()
                || !MiniAppAdManager.isMiniAppActivity(mDelegateFragment.getActivity()))) {
            mDelegateFragment.getActivity().finish();
        } else {
            mDelegateFragment.finishWithoutAnimation();
        }
    }

    private void handleCloseCommand(String params) {
        int type = 0;
        int isError = 0;
        boolean isStack = false;
        try {
            JSONObject object = new JSONObject(params);
            type = object.optInt("type");
            isError = object.optInt("isError", 0);
            isStack = object.optBoolean("isStack");
        } catch (JSONException e) {

        }
        // The page callback is notified before any closing happens. If parsing fails, it receives
        // type 0 and isError 0.
        if (mDelegateFragment instanceof InterceptWebPageCallback) {
            ((InterceptWebPageCallback) mDelegateFragment).onClosePage(type, isError);
        }
        // isStack takes priority over type.
        if (isStack) {
            mDelegateFragment.finishWithAnimation();
            return;
        }
        // Type 1 closes the fragment only. Types 2 and 5 go through finishActivitySafely. Every
        // other type, including 0 and a failed parse, finishes the activity only while the
        // fragment is alive.
        if (type == 1) {
            mDelegateFragment.finishWithoutAnimation();
        } else if (type == 2) {
            finishActivitySafely();
        } else if (type == 5) {
            finishActivitySafely();
        } else {
            finishFeedbackFragment();
        }
    }

    boolean authorized = false;

}

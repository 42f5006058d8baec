package com.zaltatro.android.app.flexowebview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.additionalui.queuepanel.queuelist.QueueListPanel;
import com.zaltatro.android.app.flexowebview.download.WebviewDownloadManager;
import com.zaltatro.android.app.flexowebview.music.CloudMusicWatcher;
import com.zaltatro.android.app.flexowebview.screenshot.ScreenshotShare;
import com.zaltatro.android.app.flexowebview.upload.CustomMultiPartEntity;
import com.zaltatro.android.app.flexowebview.uploadvideo.UploadVideoController;
import com.zaltatro.android.app.flexowebview.util.TitleTabBar;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.mymusic.meetbyaccident.MeetByAccidentLogic;
import com.zaltatro.android.netmusic.ablumstore.AlbumGiveDelegate;
import com.zaltatro.android.netmusic.search.SearchMainFragment;
import com.zaltatro.android.ugc.wusing.WusingHelper;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.flexoweb.impl.PartnerLoginHelper;
import com.zaltatro.common.player.base.PlayerEventAdapter;
import com.zaltatro.common.useraccount.app.RegBaseFragment;
import com.zaltatro.common.useraccount.app.h5.LoginSessionHelper;
import com.zaltatro.common.useraccount.app.h5.OpenPlatformAuthHelper;
import com.zaltatro.common.useraccount.app.h5.SecondVerifyHelper;
import com.zaltatro.common.useraccount.app.h5.ThirdLoginStatusHelper;
import com.zaltatro.common.useraccount.app.onekey.OneClickLoginManager;
import com.zaltatro.common.useraccount.support.UserAccountUtil;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.web.WebBaseLogic;
import com.zaltatro.common.web.WebStatusListener;
import com.zaltatro.common.web.WebViewBridge;
import com.zaltatro.common.websegue.WebSegueListener;
import com.zaltatro.framework.musicfees.ui.feeintercept.FeeInterceptPaySuccessEvent;
import com.zaltatro.framework.netmusic.radio.RadioSongLoader;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;
import java.util.HashMap;
import java.util.Stack;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class KugouTingWebLogic extends WebBaseLogic implements CustomMultiPartEntity.ProgressListener, WebSegueListener, WebStatusListener, RadioSongLoader.RadioSongLoadListener {
    private static Stack<String> mGoBackStack;
    private static final String TAG = KugouTingWebLogic.class.getSimpleName();
    public static String MV_CACHE_PATH_KEY = "mv_cache_path";
    public static String MV_PLAY_TIME_KEY = "mv_play_time";
    private QueueListPanel queueListPanel;
    private String callback;
    private BroadcastReceiver receiver;
    private boolean flagG;
    private TitleTabBar webViewHelper;
    private String downloadedFilePath;
    private OpenPlatformAuthHelper accountListener;
    private StatusBarStyleHelper callbackHolder;
    private ThirdLoginStatusHelper accountManager;
    private CloudMusicWatcher flexoWebHelper;
    private String cachedJson;
    private AlbumGiveDelegate ablumStoreHelper;
    private com.zaltatro.framework.service.helper.ServiceHelper serviceHelper;
    private PlayerEventAdapter mPlayerManager;
    private AlbumContentEntity albumContent;
    private boolean flagF;

    int authCode;
    OneClickLoginManager accountCallback;
    private com.zaltatro.common.flexoweb.DownloadEventHelper downloadHelper;

    private ScreenshotShare eqHelper;
    private boolean feeInterceptEnabled;
    private String cachedId;
    private String mPhotoPath;
    private long mPicSize;
    private int mSwingAccuracy;
    private MeetByAccidentLogic mMusicHelper;
    com.zaltatro.android.useraccount.helper.UserAccountHelper accountManager2;

    private TitleDelegate.OnBackClickListener delegateCallback;

    private MediaMetadataRetriever metadataRetriever;

    private boolean isPaySubscribed;

    private boolean loginFlag;
    private String action;
    private boolean feeInterceptDone;
    private SecondVerifyHelper accountHelper;
    private String appName;
    private LoginSessionHelper accountHelper2;
    private String callbackId;
    private long lastClickTime;

    public int currentType = -1;

    public boolean enabled = false;

    protected boolean isEqOpen = false;
    private boolean recorded = false;

    protected int mode = -3;
    private String mPhotoFlag = "";
    private boolean fromSearchBanner = false;
    private boolean faceModelLoaded = false;

    private WusingHelper mWusingHelper = null;
    private SnapChatBridge bridgeCallback = null;
    private TitleDelegate.OnBackClickListener mOnBackClickCallback = new TitleDelegate.OnBackClickListener() {

        @Override
        public void onBackClick(View view) {
            Stack<String> goBackStack = getGoBackStack();
            // Each back click reloads the most recently stored URL. The page closes only when no
            // URL remains.
            if (goBackStack != null && goBackStack.size() > 0) {
                String url = goBackStack.pop();
                mWebCallback.loadUrl(url);
                if (DebugLog.isDebug) {
                    DebugLog.log("webtrace log \u5206\u7c7b\u8bfb\u53d6\u7f51\u5740\uff1a" + url);
                }
            } else {
                FragmentActivity activity = mDelegateFragment.getActivity();
                // Inside MediaActivity only the fragment is finished, leaving the host activity
                // running; in any other host the whole activity finishes.
                if (activity instanceof MediaActivity) {
                    mDelegateFragment.finish();
                } else {
                    activity.finish();
                }
            }
        }
    };

    private WebviewDownloadManager.UrlLoadListener urlLoader = new WebviewDownloadManager.UrlLoadListener() {
        @Override
        public void onLoadUrl(String url) {
            // Download-manager callbacks that arrive with no web callback are dropped.
            if (mWebCallback != null) {
                mWebCallback.loadUrl(url);
            }
        }
    };

    boolean authorized = false;
    boolean ifFlag = false;
    private HashMap<Integer, Integer> mFaceCodeMap = new HashMap<>();
    private String wxPrepayIds = "";
    private boolean classFlag = false;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String jsonStr = null;
            String action = intent.getAction();

            if ("com.zaltatro.android.user_login_success".equals(action)) {
                String userId = getLoginStatus(1);
                String reqToken = intent.getStringExtra("key_real_name_verity_token");
                mWebCallback.loadUrl("javascript:KgWebMobileCall.userStatus(201," + userId + ")");
                mWebCallback.loadUrl("javascript:KgWebMobileCall.loginHandlerStatus(1," + toJsArgument(reqToken) + ")");
                if (isPendingUpload()) {
                    uploadVideo(true);
                }
            } else if ("com.zaltatro.android.login_faild".equals(action)) {
                String resToken = intent.getStringExtra("key_real_name_verity_token");
                // A missing count reads as 0, so the page is only closed when the sender supplies
                // the count.
                int logoutTime = intent.getIntExtra("key_real_name_verity_num", 0);
                mWebCallback.loadUrl("javascript:KgWebMobileCall.loginHandlerStatus(0," + toJsArgument(resToken) + ")");
                // After 10 or more attempts the page closes and real-name verification is
                // cancelled by broadcast. The page is still told about this failure first.
                if (logoutTime >= 10) {
                    finishActivitySafely();
                    ToastUtils.show(mContext, "\u8bf7\u6c42\u6b21\u6570\u8fc7\u591a\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                    BroadcastHelper.sendBroadcast(new Intent("real_name_verify_cancel"));
                }
            } else if ("com.zaltatro.android.user_logout".equals(action)) {
                String userId = getLoginStatus(0);
                mWebCallback.loadUrl("javascript:KgWebMobileCall.userStatus(201," + userId + ")");
            } else if ("com.zaltatro.android.net_mode_changed_action".equals(action)) {
                mWebCallback.getNetStatusByWeb();
            } else if (RegBaseFragment.LOGIN_RESULT_ACTION.equals(action)) {
                String userId = getLoginStatus(1);
                mWebCallback.loadUrl("javascript:KgWebMobileCall.userStatus(201," + userId + ")");
            } else if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
                String playState = getPlayStatus3();
                if (DebugLog.isDebug)
                    DebugLog.logWithTag("playtrace-log", "javascript:KgWebMobileCall.playStatus(" + playState + ")");

                mWebCallback.loadUrl("javascript:KgWebMobileCall.playStatus(" + playState + ")");
            } else if ("com.zaltatro.android.action.wxpay.result".equals(action)) {
                // A missing resultCode defaults to 1. That takes the failure branch with no toast
                // and is reported as status "0".
                int val = intent.getIntExtra("resultCode", 1);
                String desc = intent.getStringExtra("prepayId");
                // only handle the result of the payment this page started
                if (TextUtils.isEmpty(desc) || TextUtils.isEmpty(KugouTingWebLogic.this.wxPrepayIds)) {
                    return;
                }
                if (!desc.equals(KugouTingWebLogic.this.wxPrepayIds)) {
                    return;
                }
                Log.e("paytrace", val + " " + desc);
                // 0 is success. The fee-intercept event is posted only while feeInterceptEnabled
                // is set and feeInterceptDone is not; the page is told success either way.
                if (val == 0) {
                    if (feeInterceptEnabled && !feeInterceptDone)
                        EventBus.getDefault().post(new FeeInterceptPaySuccessEvent());
                    notifyPayStatus("1", "0");
                } else if (val == -2) {
                    notifyPayStatus("2", "100010");
                } else {
                    // Only -1, -3, -4 and -5 show a toast. Other failing codes reach the status
                    // report silently.
                    switch (val) {
                        case -1:
                            showPayFailToast(null);
                            break;
                        case -3:
                            showPayFailToast("\u542f\u52a8\u5fae\u4fe1\u5ba2\u6237\u7aef\u5931\u8d25");
                            break;
                        case -4:
                            showPayFailToast("\u8bf7\u5b89\u88c5\u5fae\u4fe1\u540e\u4f7f\u7528");
                            break;
                        case -5:
                            showPayFailToast("\u8bf7\u5347\u7ea7\u5fae\u4fe1\u540e\u4f7f\u7528");
                    }
                    // Every failing code except -6 reports status "0" with the code mapped by
                    // getPayErrorCode; -6 sends the page nothing.
                    if (val != -6) {
                        notifyPayStatus("0", UserAccountUtil.getPayErrorCode(val));
                    }
                }
            } else {

                // The checks run in priority order: playing beats buffering, buffering beats exit,
                // and exit beats uninitialized. Anything left is reported as paused ("2").
                if ("new_song_select_exit_fragment".equals(action)) {
                    String str = null;
                    if (PlaybackServiceUtil.isPlaying()) {
                        str = getPlayStatus("1");   //播放
                    } else if (PlaybackServiceUtil.isBuffering()) {
                        str = getPlayStatus("4");   //缓冲
                    } else if (EnvManager.isExit()) {
                        str = getPlayStatus("3");   //停止
                    } else if (!PlaybackServiceUtil.isInitialized()) {
                        str = getPlayStatus("5");   //空
                    } else {                         //默认状态为暂停
                        str = getPlayStatus("2");
                    }
                    mWebCallback.loadUrl("javascript:KgWebMobileCall.historyPlayStatus(" + str + ")");
                    if (DebugLog.isDebug) {
                        DebugLog.log("webtrace log \u56de\u8c03\u5185\u5d4c\u9875:" + str);
                    }
                } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                    // flagF is one-shot. The lyric page opens on the first track change after it
                    // is set, and the flag is cleared before opening.
                    if (flagF) {
                        flagF = false;
                        openLyricMakePage();
                    }
                } else if ("com.zaltatro.android.music.playerror".equals(action)) {
                    // A play error clears the pending request, so a later track change does not
                    // open the lyric page.
                    flagF = false;
                } else if ("com.zaltatro.android.action.ksmodule.status".equals(action)) {
                    // Missing extras read as -1. A KS_TYPE other than 0, 1 or 101 sends nothing to
                    // the page, and only the debug log runs.
                    int onBoardCode = intent.getIntExtra("KS_STATUS", -1);
                    int type = intent.getIntExtra("KS_TYPE", -1);
                    int code = intent.getIntExtra("KS_ERR_CODE", -1);
                    String message = intent.getStringExtra("KS_ERR_MSG");
                    String faceInfo = intent.getStringExtra("KS_DATA");
                    String sign = intent.getStringExtra("KS_TOKEN");
                    if (type == 0) {
                        jsonStr = getIdentificationStatus(onBoardCode);
                        mWebCallback.loadUrl("javascript:KgWebMobileCall.faceIdentificationStatus(" + jsonStr + ")");
                        // Only type 0 stores the status, keyed by the current valid user id as a
                        // string.
                        KeyValueStore.getInstance(mContext).put(String.valueOf(UserPrefs.getValidUserId()), Integer.valueOf(onBoardCode));
                    } else if (type == 1) {
                        jsonStr = getIdentificationStatus(onBoardCode);
                        mWebCallback.loadUrl("javascript:KgWebMobileCall.meetFaceIdentificationStatus(" + jsonStr + ")");
                    } else if (type == 101) {
                        jsonStr = getFaceVerifyResult(onBoardCode, code, message, faceInfo, sign);
                        mWebCallback.loadUrl("javascript:KgWebMobileCall.megviiFaceCallback(" + jsonStr + ")");
                    }
                    if (DebugLog.isDebug) {
                        DebugLog.logWithTag(KugouTingWebLogic.TAG, "jsonStr=" + jsonStr);
                    }
                } else if ("com.zaltatro.android.action.wx_card_callback_status".equals(action)) {
                    int status = intent.getIntExtra("wx_card_status", 0);
                    // If put fails, the page still receives an object, just without "status".
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("status", status);
                    } catch (JSONException e) {
                        DebugLog.logException(e);
                    }
                    mWebCallback.loadUrl("javascript:KgWebMobileCall.addCardToWXCardPackageStatus(" + obj.toString() + ")");
                }
            }
        }
    };

    private com.zaltatro.android.ugc.wusing.WusingResponser responser = new com.zaltatro.android.ugc.wusing.WusingResponser();
    public String accessToken;
    private Activity activity;
    private int historyFlag;
    private DelegateFragment mDelegateFragment;
    private Context mContext;
    private com.zaltatro.common.flexoweb.FlexoWebEvent mIKGFlexoWebEvent;
    private BackClickHandler backClickHandler;
    private UploadVideoController uploadVideoHelper;
    private WebViewFavDelegate jsonBridge;

    public KugouTingWebLogic(int pageType, String token, Activity activity, WebViewBridge bridge, DelegateFragment fragment) {
        super(bridge);
        this.accessToken = token;
        this.activity = activity;
        this.historyFlag = pageType;
        this.mDelegateFragment = fragment;
        // Keeps the application context, not the fragment's activity, for broadcast handling and
        // helpers.
        this.mContext = fragment.getApplicationContext();
        this.mIKGFlexoWebEvent = new PartnerLoginHelper(this.mContext);
        this.backClickHandler = new BackClickHandler(this.mWebCallback, this.mDelegateFragment);

        // Pages hosted in SearchMainFragment are marked as opened from the search banner.
        if (this.mDelegateFragment instanceof SearchMainFragment) {
            fromSearchBanner = true;
        }

        ensureMusicHelper();

        // The bridge is built only for AbsFlexoLogicFragment hosts or page type 1. Only page type
        // 1 hands it the WebViewBridge.
        if (this.bridgeCallback == null && ((this.mDelegateFragment instanceof AbsFlexoLogicFragment) || pageType == 1)) {
            this.bridgeCallback = new SnapChatBridge(this.mDelegateFragment, pageType == 1, pageType == 1 ? bridge : null);
        }

        this.uploadVideoHelper = new UploadVideoController(this.mWebCallback, this.mDelegateFragment);
        // Registers with the shared download manager, so URL loads it requests are routed into
        // this page.
        WebviewDownloadManager.getInstance().addListener(this.urlLoader);
        this.jsonBridge = new WebViewFavDelegate(this.mWebCallback, this.mDelegateFragment);
    }

    public void setFlexoCallback(StatusBarStyleHelper callback) {
        this.callbackHolder = callback;
    }

    public void setFullScreen(boolean fullScreen) {
        this.enabled = fullScreen;
    }

    public void setNeedRefresh(boolean flag) {
        loginFlag = flag;
    }

    public TitleDelegate.OnBackClickListener getBackClickListener() {
        return delegateCallback;
    }

    public void setBackClickListener(TitleDelegate.OnBackClickListener listener) {
        this.delegateCallback = listener;
    }

    private String getWebUrl() {
        return mWebCallback == null ? null : mWebCallback.getPageUrl();
    }

    /**
     * Turns a value into a JavaScript literal to paste into a "javascript:" URL. A complete JSON
     * object or array is re-serialized, a number or boolean stays bare, null becomes null, and
     * anything else becomes a quoted string. For example " 12 " gives 12, "{\"a\":1}" gives
     * {"a":1}, and abc gives "abc".
     */
    private static String toJsArgument(String value) {
        if (value == null) {
            return "null";
        }
        String trimmed = value.trim();
        try {
            JSONTokener tokener = new JSONTokener(trimmed);
            Object parsed = tokener.nextValue();
            // Only when the tokener has consumed the whole input. "{\"a\":1} x" has trailing text,
            // so it falls through and is quoted as one string.
            if (!tokener.more()) {
                if (parsed instanceof JSONObject || parsed instanceof JSONArray) {
                    return parsed.toString();
                }
                if (parsed instanceof Number) {
                    // Returns the trimmed text rather than the parsed object, so the number keeps
                    // the form it was written in, e.g. "1e3" stays 1e3.
                    return trimmed;
                }
                // JSONObject.NULL covers the input "null", which is passed on as the bare literal
                // null.
                if (parsed instanceof Boolean || parsed == JSONObject.NULL) {
                    return String.valueOf(parsed);
                }
            }
        } catch (JSONException e) {
            // not a JSON value, passed on as a string
        }
        // Quotes the untrimmed value, so surrounding spaces are kept inside the string. A value
        // that was itself a JSON string, quotes included, is quoted again, and its quotes become
        // part of the text.
        return JSONObject.quote(value);
    }

}

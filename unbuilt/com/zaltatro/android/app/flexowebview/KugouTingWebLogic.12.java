package com.zaltatro.android.app.flexowebview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import com.zaltatro.android.ads.feev4.fragment.FeeV4PlayVideoFragment;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.NavigationMoreUtils;
import com.zaltatro.android.app.child.ChildModeCloseEvent;
import com.zaltatro.android.app.child.ChildModeEvent;
import com.zaltatro.android.app.child.ChildModeManager;
import com.zaltatro.android.app.child.ChildModeSwitchEvent;
import com.zaltatro.android.app.flexowebview.bridge.UrlBridge;
import com.zaltatro.android.app.flexowebview.upload.CustomMultiPartEntity;
import com.zaltatro.android.app.flexowebview.uploadaudio.UploadAudioUtils;
import com.zaltatro.android.app.flexowebview.uploadvideo.UploadVideoController;
import com.zaltatro.android.app.miniapp.ad.MiniAppAdManager;
import com.zaltatro.android.app.miniapp.main.page.h5pkg.H5PkgEvent;
import com.zaltatro.android.app.miniapp.utils.MiniAppLinkHandler;
import com.zaltatro.android.app.minigame.gift.event.GiftUpdateEvent;
import com.zaltatro.android.app.minigame.post.PostEventFragment;
import com.zaltatro.android.audioidentify.NewAudioIdentifyFragment;
import com.zaltatro.android.ksplugin.PluginUtil;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.musiczone.location.LocationFetcher;
import com.zaltatro.android.musiczone.location.LocationModel;
import com.zaltatro.android.mymusic.meetbyaccident.MeetByAccidentLogic;
import com.zaltatro.android.mymusic.playlist.MineMiniAppUtils;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.mymusic.playlist.postguide.PlaylistPostGuideMainFragment;
import com.zaltatro.android.mymusic.playlist.postrecord.util.PostRecordHelper;
import com.zaltatro.android.netmusic.ablumstore.AlbumGiveDelegate;
import com.zaltatro.android.netmusic.ablumstore.entity.StoreAlbum;
import com.zaltatro.android.splash.commission.CommissionHelper;
import com.zaltatro.android.ugc.auth.ui.AuthMainActivity;
import com.zaltatro.android.ugc.wusing.WusingHelper;
import com.zaltatro.android.useraccount.AccountUtils;
import com.zaltatro.android.useraccount.event.BackToHomeEvent;
import com.zaltatro.android.userCenter.newest.tuhao.TuHaoNavigator;
import com.zaltatro.android.userCenter.newest.tuhao.event.TuHaoEvent;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.config.ConfigKeys;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadInfoManager;
import com.zaltatro.common.location.CellParams;
import com.zaltatro.common.location.LocationUtils;
import com.zaltatro.common.network.NetworkSync;
import com.zaltatro.common.permission.Action;
import com.zaltatro.common.player.kugouplayer.Lencryption;
import com.zaltatro.common.useraccount.app.h5.SecondVerifyHelper;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.ChildModeUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.device.DeviceCapability;
import com.zaltatro.common.web.BaseWebLogic;
import com.zaltatro.common.web.WebInterface;
import com.zaltatro.common.websegue.WebSegueListener;
import com.zaltatro.framework.netmusic.radio.RadioSongLoader;
import com.zaltatro.framework.service.helper.ServiceHelper;
import com.zaltatro.ktv.android.common.helper.FragmentStartHelper;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web-page logic for the app's H5 pages. It answers numeric commands from page JavaScript
 * through superCall and pushes results back as javascript: URLs through mWebCallback.
 */
public class KugouTingWebLogic extends BaseWebLogic implements CustomMultiPartEntity.ProgressListener ,
        WebSegueListener, WebInterface, RadioSongLoader.RadioSongLoadListener {
    private static final String TAG = KugouTingWebLogic.class.getSimpleName();

    private String pendingParam;
    private BroadcastReceiver receiver;
    private boolean receiverRegistered;
    private WebPageCallback pageCallback;
    private AlbumGiveDelegate ablumStoreHelper;
    private ServiceHelper serviceHelper;
    private boolean loadFinished;
    private MeetByAccidentLogic mMusicHelper;
    private TitleDelegate.OnMenuClickListener titleMenuListener;
    private MediaMetadataRetriever metadataRetriever;
    private SecondVerifyHelper accountHelper;
    private long lastClickTime;
    public boolean enabled = false;
    private boolean fromSearchBanner = false;
    private WusingHelper mWusingHelper = null;
    private SnapChatBridge bridgeCallback = null;
    /**
     * Forwards bridge URL requests to the page. A request that arrives while no web callback is
     * set is dropped.
     */
    private UrlBridge.UrlLoadListener loadUrlListener = new UrlBridge.UrlLoadListener() {
        @Override
        public void onLoadUrl(String url) {
            if (mWebCallback != null) {
                mWebCallback.loadUrl(url);
            }
        }
    };
    boolean handled = false;
    private HashMap<Integer, Integer> requestCodeMap = new HashMap<>();
    public String accessToken;
    private Activity activity;
    private int historyFlag;
    private DelegateFragment mDelegateFragment;
    private UploadVideoController uploadVideoHelper;

    public void showHideFun(String fun) {
        try {
            JSONObject jsonObject = new JSONObject(fun);
            int history = jsonObject.optInt("history", 0);
            int link = jsonObject.optInt("link", 1);
            int browser = jsonObject.optInt("browser", 1);
            int refresh = jsonObject.optInt("refresh", 1);
            // The four flags are joined as binary digits: history, link, browser, refresh, most
            // significant first. For example history 0, link 1, browser 1, refresh 1 gives "0111",
            // which is 7. Each flag must be 0 or 1. A value of 2 or more is not a binary digit, so
            // parseInt throws, the exception is only logged, and nothing is stored or rebuilt.
            int selectVal = Integer.parseInt(history + "" + link + browser + refresh, 2);
            // A value of 0 means every flag was off, so the whole title bar is hidden, not just
            // the menu.
            if (selectVal == 0) {
                mDelegateFragment.getTitleDelegate().setTitleVisible(false);
            }

            String key = "kg_immersion_web_fragment_show_hide_fun";
            // The presence of "history" selects which preference key stores the mask.
            // setupTitleMenu must then be rebuilt from that same key, so key and storage have to
            // stay in step.
            if (jsonObject.has("history")) {
                PreferenceUtils.putInt(mDelegateFragment.getActivity(),
                        "kg_immersion_web_fragment_show_hide_fun", selectVal);
            } else {
                key = "kg_felxo_web_fragment_show_hide_fun";
                PreferenceUtils.putInt(mDelegateFragment.getActivity(), key, selectVal);
            }

            setupTitleMenu(key);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    protected void setupTitleMenu(String key) {
        List<WebMenuHelper.MenuItem> menuItems = new ArrayList<>();
        int showHideFun = PreferenceUtils.getInt(mDelegateFragment.getActivity(), key, 7);
        // Bit 1 is the refresh flag, bit 2 the browser flag, bit 4 the link (copy URL) flag and
        // bit 8 the history flag, matching the digit order built in showHideFun. The default of 7
        // shows refresh, open-in-browser and copy-link but not history.
        if ((showHideFun & 1) == 1) {
            menuItems.add(new WebMenuHelper.MenuItem(0, com.zaltatro.common.R.string.web_menu_refresh,
                    com.zaltatro.common.R.drawable.svg_kg_common_menu_ic_refresh_playlist));
        }
        if ((showHideFun & 2) == 2) {
            menuItems.add(new WebMenuHelper.MenuItem(1, com.zaltatro.common.R.string.web_menu_out_open_url,
                    com.zaltatro.common.R.drawable.svg_kg_common_ic_menu_bowser));
        }
        if ((showHideFun & 4) == 4) {
            menuItems.add(new WebMenuHelper.MenuItem(2, com.zaltatro.common.R.string.web_menu_copy_url,
                    com.zaltatro.common.R.drawable.svg_kg_common_ic_copy_link));
        }
        if ((showHideFun & 8) == 8) {
            menuItems.add(new WebMenuHelper.MenuItem(3, com.zaltatro.common.R.string.web_menu_history,
                    com.zaltatro.android.remix.R.drawable.ic_web_menu_history));
        }
        // The share entry ignores the key passed in and always reads the flexo share preference.
        // Any non-empty stored string shows it.
        if (!StringUtils.isEmpty(PreferenceUtils.getString(mDelegateFragment.getActivity(), "kg_felxo_web_fragment_show_hide_share", ""))) {
            menuItems.add(new WebMenuHelper.MenuItem(4, com.zaltatro.common.R.string.web_menu_share,
                    com.zaltatro.common.R.drawable.svg_kg_common_ic_share));
        }

        // 如果是sales测试账号，页面右上角添加手动输url的入口
        if (UserPrefs.hasValidUser()) {
            if ("salestester".equalsIgnoreCase(UserPrefs.getUserName())) {
                menuItems.add(new WebMenuHelper.MenuItem(5, com.zaltatro.common.R.string.web_menu_input_url,
                        com.zaltatro.common.R.drawable.svg_kg_common_ic_menu_bowser));
            }
        }
        mDelegateFragment.getTitleDelegate().setMenu(new WebMenuHelper().buildMenu(mDelegateFragment, mWebCallback, menuItems));
    }

    private void locateWithDefaults() {
        // With an empty string, the JSON parse in checkPermissionAndLocate fails and the
        // permission request flag stays false. Without permission this path reports "unavailable"
        // to the page and never prompts.
        checkPermissionAndLocate("");
    }

    /**
     * The page receives exactly one KgWebMobileCall.location call per attempt: data when a fix
     * arrives, the null form when permission is missing or denied, or when the fetch fails.
     */
    private void checkPermissionAndLocate(final String str) {
        if (LocationUtils.hasLocationPermission(mDelegateFragment.getApplicationContext())) {
            getLocationInfo(str);
        } else {
            boolean isRequestPermission = false;
            try {
                JSONObject jsonObject = new JSONObject(str);
                isRequestPermission = jsonObject.optInt("is_request_permissions", 0) == 1;
            } catch (Exception e) {
                DebugLog.logException(e);
            }
            if (!isRequestPermission) {
                notifyLocationUnavailable();
                return;
            }
            LocationUtils.requestLocationPermission(mDelegateFragment.getContext(),
                    new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            getLocationInfo(str);
                        }
                    }, new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            notifyLocationUnavailable();
                        }
                    }, TAG);
        }
    }

    public void getLocationInfo(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            String address = jsonObject.optString("address");
            // A location is only fetched when the page supplies no address. If an address is
            // given, nothing is sent back at all.
            if (TextUtils.isEmpty(address)) {
                fetchLocation();
            }
        } catch (Exception e) {
            DebugLog.logException(e);
            fetchLocation();
        }
    }

    private void fetchLocation() {
        // Permission is checked again because getLocationInfo is public and can be reached without
        // going through checkPermissionAndLocate.
        if (!LocationUtils.hasLocationPermission(mDelegateFragment.getApplicationContext())) {
            notifyLocationUnavailable();
            return;
        }
        final LocationFetcher locationFetcher = new LocationFetcher();
        locationFetcher.setCallback(new LocationModel.LocationCallback() {
            @Override
            public void onLocationResult(LocationModel.LocationData data, int source) {
                if (DebugLog.enabled) {
                    DebugLog.logInfo("alexdev", getLocationJsonStr(data));
                }
                mWebCallback.loadUrl("javascript:KgWebMobileCall.location(" +
                        getLocationJsonStr(data) + ")");
            }

            @Override
            public void onLocationError(int errorCode) {
                notifyLocationUnavailable();
            }
        });
        locationFetcher.start(CellParams.createParams(TAG));
    }

    private void notifyLocationUnavailable() {
        mWebCallback.loadUrl("javascript:KgWebMobileCall.location(" +
                getLocationJsonStr(null) + ")");
    }

    private String getLocationJsonStr(LocationModel.LocationData data) {
        String str = "";
        try {
            JSONObject jsonObject = new JSONObject();
            // With no data, status is 0 and every field, the string ones included, is the number
            // 0. The page should test status rather than the field types.
            jsonObject.put("status", data == null ? 0 : 1);
            jsonObject.put("latitude", data == null ? 0 : data.latitude);
            jsonObject.put("longitude", data == null ? 0 : data.longitude);
            jsonObject.put("address", data == null ? 0 : data.address);
            jsonObject.put("city", data == null ? 0 : data.city);
            jsonObject.put("province", data == null ? 0 : data.province);
            jsonObject.put("district", data == null ? 0 : data.district);
            jsonObject.put("cityCode", data == null ? 0 : data.cityCode);
            jsonObject.put("country", data == null ? 0 : data.country);
            jsonObject.put("adCode", data == null ? 0 : data.adCode);
            // If building the JSON fails, this returns "", and the page receives location() with
            // no argument.
            str = jsonObject.toString();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
        return str;
    }

    private void openUrl(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            int ptype = jsonObject.optInt("browser", 0);
            String url = jsonObject.optString("url");

            // A mini-app link takes priority over every browser type, so the "browser" value is
            // ignored for such URLs.
            if (MiniAppLinkHandler.openMiniAppLink(mDelegateFragment, url)) {
                return;
            }

            if (ptype == 1) {
                mWebCallback.openUrlByOuter(str);
            } else if (ptype == 2) {
                mWebCallback.openExternalPage(str);
            } else if (ptype == 3) {
                mWebCallback.openDialogPage(str);
            } else if (ptype == 4) {
                mWebCallback.openFullscreenPage(str);
            } else if (ptype == 5) {
                mWebCallback.openNativePage(str);
            } else if (ptype == 6) {
                openInnerPage(str);
            } else if (ptype == 12) {
                UploadAudioUtils.openUploadAudio(mDelegateFragment, str);
            } else {
                openInnerPage(str);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    private void openInnerPage(String str) {
        // The extra flag is only added when true. If re-parsing fails, the unmodified string is
        // still opened.
        if (fromSearchBanner) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                jsonObject.put("fromsearchbanner", fromSearchBanner);
                str = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mWebCallback.openUrlByInner(str);
    }

    @Override
    public String superCall(int cmd) {
        if (DebugLog.enabled) {
            DebugLog.logDebug("samdev", "KugouTingWebLogic-->superCall,cmd=" + cmd);
        }
        String result = "";
        switch (cmd) {
            case 101:
                return getLoginInfo(accessToken);
            case 102:
                callLogin(null);
                break;
            case 103:
                popRegFragment();
                break;
            case 118:
                generateMvCover();
                break;
            case 122:
                return mWebCallback.getKugouInfo();
            case 124:
                return mWebCallback.getSystemInfo();
            case 129:
                return mWebCallback.getAccelerometerInfo();
            case 130:
                return mWebCallback.getGyroscopInfo();
            case 137:
                return woFreeInfo();
            case 139:
                return getWalletBalanceInfo();
            case 144:
                refreshVipInfo();
                break;
            case 145:
                openHistory();
                // no break: falls through to 151
            case 151:
                return chianNetFreeInfo();
            case 157:
                return getSearchKey();
            case 158:
                finishFeedbackFragment();
                break;
            case 165:
                onBuySuccess(null);
                break;
            case 172: {
                Intent intent = new Intent(mDelegateFragment.getContext(), AuthMainActivity.class);
                mDelegateFragment.startActivity(intent);
                break;
            }
            case 176:
                closeDialog();
                break;
            case 180:
                locateWithDefaults();
                // no break: falls through to 196
            case 196:
                resetPageState();
                break;
            case 189:
                return getPlayerStatus();
            case 191:
                return mWebCallback.getOverseas();
            case 199:
                uploadRecording();
                break;
            case 211:
                notifyCallbackReady();
                break;
            case 229:
                uploadVoice();
                break;
            case 231:
                return getStatusBarJson();
            case 240:
                return getAppInfo();
            case 250:
                return getWebFragmentsInfo();
            case 254:
                chooseImage(5);
                break;
            case 259:
                return getPageInitData();
            case 260:
                return getAudioBookBuyUrl();
            case 261:
                postWebEvent();
                break;
            case 262:
                return getEmptyValue();
            case 264: {
                Intent intent = new Intent(mDelegateFragment.getContext(), MediaActivity.class);
                // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so an existing MediaActivity is
                // brought back and the activities above it are closed, rather than a second one
                // being stacked.
                intent.setFlags(67108864);
                mDelegateFragment.startActivity(intent);
                break;
            }
            case 266:
                handleMeetByAccidentCode(cmd);
                break;
            case 267:
                // This is a fixed error message returned as the result of this command, not a
                // value derived from any input.
                return "wrong params\uff08\u53c2\u6570\u9519\u8bef\uff09";
            case 272:
                // The hosting activity is finished only when it is not MediaActivity and either
                // launching is allowed or the mini-app ad is off. Otherwise only this fragment
                // closes. BackToHomeEvent is posted in both cases.
                if (!(mDelegateFragment.getActivity() instanceof MediaActivity) && (FragmentLauncher.isLaunchAllowed()
                        || !MiniAppAdManager.isAdEnabled(mDelegateFragment.getActivity()))) {
                    mDelegateFragment.getActivity().finish();
                } else {
                    mDelegateFragment.finish();
                }
                EventBus.getDefault().post(new BackToHomeEvent());
                break;
            case 273:
                openAccountPage();
                break;
            case 281:
                handlePendingRequest("");
                break;
            case 287:
                return notifyPendantChanged("");
            case 291:
                openClearCache();
                break;
            case 292:
                openResumePage();
                break;
            case 717:
                return getSelectedText();
            case 729:
                return getPageInfo();
            case 735:
                if (bridgeCallback != null) {
                    bridgeCallback.dispatch();
                }
                break;
            case 740:
                return getInstalledShoppingApps();
            case 742:
                PluginUtil.setFragmentShow(true);
                requestKsToken(0, "", "");
                break;
            case 748:
                return getUploadStatus();
            case 749:
                return closeVipPage();
            case 756:
                FeeV4PlayVideoFragment.startFragment(mDelegateFragment);
                break;
            case 759:
                openVipPage();
                break;
            case 760:
                refreshUserInfo();
                // no break: falls through to 788
            case 788:
                return getFeedbackInfo();
            case 761:
                return getVipStatus();
            case 779:
                return getDeviceInfo();
            case 798:
                EventBus.getDefault().post(new H5PkgEvent());
                break;
            case 800:
            case 809:
            case 810:
                // initWusing may leave the helper null. In that case these three commands return
                // "".
                initWusing();
                if (mWusingHelper != null) {
                    return mWusingHelper.handleAction(cmd);
                }
                break;
            case 802:
                return getLocalSongList();
            case 807:
                return getUserToken();
            case 815:
                return getMiniAppInfo();
            case 818:
                uploadVideo(false);
                break;
            case 819: {
                // The library load runs in the background and is not waited for before the KTV
                // page starts. DeviceCapability.init runs on the calling thread.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        Lencryption.loadLibs();
                    }
                });
                DeviceCapability.init();
                Bundle data = new Bundle();
                data.putInt("page_source", 1);
                FragmentStartHelper.startKtvPage(activity, data);
                break;
            }
            case 820:
                return String.valueOf(NetworkSync.getInstance().getFlags());
            case 824:
                loadUserAccount();
                break;
            case 829:
                PostEventFragment.start3(mDelegateFragment);
                break;
            case 831:
                startCarrierAuth();
                break;
            case 832:
                dismissPhoneAuth();
                break;
            case 833:
                try {
                    // This always answers {"isSupport":1}. It is "" only if building the JSON
                    // fails.
                    result = new JSONObject().put("isSupport", 1).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            case 835: {
                Bundle data = new Bundle();
                data.putInt("key_entrance_source", 3);
                PlaylistActions.openEntrance(mDelegateFragment, data);
                PlaylistActions.reportEntrance("h5");
                break;
            }
            case 844:
                // A one-second debounce. lastClickTime is shared with 845, so either command
                // suppresses the other within that second. Math.abs keeps a backwards clock change
                // from blocking taps indefinitely.
                if (Math.abs(System.currentTimeMillis() - lastClickTime) > 1000L) {
                    lastClickTime = System.currentTimeMillis();
                    // The timestamp is updated even when child mode is already on, so a repeat tap
                    // is still debounced.
                    if (!ChildModeUtils.isChildMode()) {
                        ChildModeManager.openChildMode(mDelegateFragment.getContext(), null);
                    }
                }
                break;
            case 845:
                if (Math.abs(System.currentTimeMillis() - lastClickTime) > 1000L) {
                    lastClickTime = System.currentTimeMillis();
                    EventBus.getDefault().post(new ChildModeSwitchEvent(1));
                }
                break;
            case 847:
                EventBus.getDefault().post(new ChildModeCloseEvent());
                break;
            case 857:
                EventBus.getDefault().post(new ChildModeEvent());
                break;
            case 863:
                EventBus.getDefault().post(new GiftUpdateEvent());
                break;
            case 866:
                PostRecordHelper.openRecord(null, mDelegateFragment, "命令号跳转");
                break;
            case 867: {
                Bundle data = new Bundle();
                data.putString("ENTRANCE_SOURCE", "FROM_H5");
                mDelegateFragment.startFragment(PlaylistPostGuideMainFragment.class, data);
                break;
            }
            case 871:
                handleJumpCommand();
                break;
            case 873:
                openSongRecognition();
                break;
            case 881:
                return CommissionHelper.getCommissionJson();
            case 885:
                openCommissionPage();
                break;
            case 900:
                if (mMusicHelper != null) {
                    mMusicHelper.onRequestCode(cmd);
                }
                // This replies {"status":1} whether or not a helper exists to act on the code,
                // unlike 904, which returns "".
                try {
                    result = new JSONObject().put("status", 1).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            case 904:
                if (mMusicHelper != null) {
                    mMusicHelper.onRequestCode(cmd);
                }
                break;
            case 908:
                postFloatEvent();
                break;
            case 910: {
                String historyJson = MineMiniAppUtils.getInstance().getHistoryJson();
                // The history is pushed to the page only when historyFlag is 1 and a callback
                // exists. It is returned to the caller either way.
                if (historyFlag == 1 && mWebCallback != null) {
                    mWebCallback.loadUrl("javascript:KgWebMobileCall.getHistoryMp(" + historyJson + ")");
                }
                return historyJson;
            }
            case 925:
                openImportPage();
                break;
            case 927:
                // The concatenation turns whatever getValue returns into a string.
                return "" + LoadInfoManager.getInstance().getValue(null);
            case 935:
                return buildStatusJson2(ConfigManager.getInstance().getInt(ConfigKeys.KEY_H5_FEATURE_SWITCH, 1));
            case 1001:
                return getSearchHistory();
            default:
                break;
        }
        return "";
    }

    /**
     * Returns {"status":n}, or "" if the JSON cannot be built.
     */
    private String buildStatusJson2(int status) {
        String status1;
        try {
            status1 = new JSONObject().put("status", status).toString();
        } catch (JSONException e1) {
            e1.printStackTrace();
            status1 = "";
        }
        return status1;
    }

    /**
     * The dialog is shown only if the JSON parses. Missing fields fall back to 0 or "" through the
     * opt getters.
     */
    private void handleTopicRecharge(String json) {
        StoreAlbum storeAlbum;
        try {
            JSONObject jsonObject = new JSONObject(json);
            storeAlbum = new StoreAlbum();
            storeAlbum.topic_id = jsonObject.optInt("topic_id");
            storeAlbum.albumname = jsonObject.optString("name");
            storeAlbum.singername = jsonObject.optString("singer_name_list_str");
            storeAlbum.img = jsonObject.optString("pic");
        } catch (Exception e) {
            e.printStackTrace();
            storeAlbum = null;
        }

        if (storeAlbum != null) {
            // The delegate and its listener are created once and reused on later calls. Progress
            // statuses are forwarded to the page as rechargeTopicRed calls.
            if (ablumStoreHelper == null) {
                ablumStoreHelper = new AlbumGiveDelegate();
                ablumStoreHelper.setShowProgress(true);
                ablumStoreHelper.setListener(new AlbumGiveDelegate.GiveStateListener() {
                    @Override
                    public void onProgress(int i) {
                        JSONObject object = new JSONObject();
                        String value;
                        try {
                            object.put("status", i);
                            value = object.toString();
                        } catch (JSONException e) {
                            DebugLog.logException(e);
                            value = "";
                        }
                        mWebCallback.loadUrl("javascript:KgWebMobileCall.rechargeTopicRed(" + value + ")");
                    }

                    @Override
                    public void onLoaded() {

                    }
                });
            }
            ablumStoreHelper.showGiveDialog(mDelegateFragment, storeAlbum);
        }
    }

    private void showTuhaoPage(String json) {
        int inType;
        try {
            // A missing "type" gives 0, and unparseable input gives -1. The asset page is opened
            // in both cases.
            inType = new JSONObject(json).optInt("type");
        } catch (Exception e) {
            e.printStackTrace();
            inType = -1;
        }
        TuHaoNavigator.openMyAssetMain(mDelegateFragment, inType);
    }

    private void postFloatEvent() {
        EventBus.getDefault().post(new TuHaoEvent());
    }

    private void openSongRecognition() {
        // The static lastFromType is reset before opening, so an earlier value does not carry over
        // into this entry.
        NewAudioIdentifyFragment.lastFromType = 0;
        Bundle data = new Bundle();
        data.putString("from_source", "/功能入口/听歌识曲");
        data.putBoolean("show_float_ball_tips", true);
        NavigationMoreUtils.openEntry(mDelegateFragment, data);
    }

    private void loadUserAccount() {
        // Without a logged-in user there is nothing to refresh. The refresh runs off the calling
        // thread.
        if (!UserPrefs.hasValidUser()) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AccountUtils.refreshAccount(true, new ArrayList<>());
            }
        });
    }
}

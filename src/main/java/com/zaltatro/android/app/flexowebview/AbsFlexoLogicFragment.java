/*
 * Implements the native side of the calls a hosted web page makes into this fragment: it answers
 * with JSON strings about app, network and sensor state, and it routes navigation requests that
 * arrive as JSON payloads. Sensor readings come in through the listener that onResume registers
 * and onPause removes, and they are cached in fields for the getters to report. The payment and
 * login broadcasts are registered in onCreate and unregistered in onDestroy, and the payment ones
 * push a recharge-status script back into the page. Every page or script load goes through
 * execLoadUrl, which may hand the URL to the mini-app handler, updates the page id, tells the page
 * controller about http pages and then loads on the UI thread. The page controller exists only
 * after initPageController has been called, and each use of it is null-checked.
 */
package com.zaltatro.android.app.flexowebview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.zaltatro.android.adjump.AdUnifiedJumper;
import com.zaltatro.android.app.NavigationMoreUtils;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.PageLauncher;
import com.zaltatro.android.app.audiobookroute.AudioBookRouter;
import com.zaltatro.android.app.deeplink.DeepLinkManager;
import com.zaltatro.android.app.fanxing.live.KanLiveFragmentOut;
import com.zaltatro.android.app.flexowebview.entitiy.FeedBackKugouInfo;
import com.zaltatro.android.app.flexowebview.music.H5SongHelper;
import com.zaltatro.android.app.flexowebview.sensor.SensorOperater;
import com.zaltatro.android.app.miniapp.utils.MiniAppLinkHandler;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.H5JumpHandler;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.meetbyaccident.MeetByAccidentHelper;
import com.zaltatro.android.netmusic.discovery.special.master.fragment.DiscoverySpecialFragment;
import com.zaltatro.android.netmusic.discovery.ui.DiscoveryMainFragment;
import com.zaltatro.android.scan.activity.ScanTypeFragment;
import com.zaltatro.android.support.hotfix.BuildInfo;
import com.zaltatro.android.useraccount.IdentityAuthFragment;
import com.zaltatro.android.useraccount.event.RealNameVerifiedEvent;
import com.zaltatro.android.useraccount.info.SystemInfoHelper;
import com.zaltatro.android.userCenter.wallet.WalletDialog;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.page.PageRegistry;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees2.MusicFeesListener;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.useraccount.utils.UserAccountCleaner;
import com.zaltatro.common.userinfo.SetOrBindPhoneActivity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.common.web.client.BaseWebChromeClient;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;
import com.zaltatro.framework.musicfees.check.FeeGate;
import com.zaltatro.framework.musicfees.ui.entity.FeeInfo;
import com.zaltatro.framework.tasksys.CouponTaskManager;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装web项目要用到的一些通用JavaScriptService接口的实现
 */
public abstract class AbsFlexoLogicFragment extends AbsBaseFlexoWebFragment
        implements SensorEventListener, FeeInfo {
    /**
     * Used only as the tag of the debug log in the wallet dialog callback.
     */
    private String logTag = "AbsFlexoLogicFragment";
    /**
     * Last accelerometer values, written by onSensorChanged and read by getAccelerometerInfo; they
     * stay 0 until the first event arrives.
     */
    private float mGravityX;
    private float mGravityY;
    private float mGravityZ;
    
    /**
     * Gyroscope event values 0, 1 and 2 are stored here under these names and reported by
     * getGyroscopInfo.
     */
    private float mGamma;
    private float mBeta;
    private float mAlpha;
    /**
     * Reset on every onResume from whether registering the listener succeeded; the getters report
     * status and isSupport from these flags.
     */
    private boolean isSupportGyorscope;
    private boolean isSupportAccelerometer;
    /**
     * Created in onCreate and unregistered in onDestroy, so its life follows the fragment's
     * create/destroy pair.
     */
    private PayLoginReceiver mReceiver;

    /**
     * Set to true only by a login broadcast that carries a non-empty verify token; nothing in this
     * class sets it back to false.
     */
    private boolean realNameVerified;
    /**
     * Stays null until initPageController runs; every use checks for null, so before that call
     * openNewWebPage, pausePage, onPageLeave and onErrorPageShown do nothing.
     */
    private FeedContract pageController = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initBroadcastReceiver();
    }

    private void initBroadcastReceiver() {
        // The filter takes the two payment actions and the login action; PayLoginReceiver tells
        // them apart again by action string.
        mReceiver = new PayLoginReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.action.buy_vip_success");
        intentFilter.addAction("com.zaltatro.android.action.user_pay_finished");
        intentFilter.addAction("com.zaltatro.android.user_login_success");
        BroadcastHelper.registerReceiver(mReceiver, intentFilter);
    }

    class PayLoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A successful VIP purchase calls notifyRechargeStatus(false), which sends
            // rechargeType 1; a finished payment passes true and sends rechargeType 2.
            if ("com.zaltatro.android.action.buy_vip_success".equals(action)) {
                notifyRechargeStatus(false);
            } else if ("com.zaltatro.android.action.user_pay_finished".equals(action)) {
                notifyRechargeStatus(true);
            } else if ("com.zaltatro.android.user_login_success".equals(action)) {
                // A login without the token leaves the flag unchanged rather than clearing it.
                if (!TextUtils.isEmpty(intent.getStringExtra("key_real_name_verity_token"))) {
                    realNameVerified = true;
                }
            }
        }
    }

    @Override
    public String getKugouInfo() {
        // Sends status 1, the app version code, the patch id, the literal platform "android", the
        // fee toggle as 1 or 0, the source path and a function_module object of feature flags.
        FeedBackKugouInfo info = new FeedBackKugouInfo();
        info.setStatus(1);
        info.setVersion(String.valueOf(DisplayUtils.getVersionCode(getContext())));
        info.setPlatform(DisplayUtils.getPlatformName(getContext()));
        String ret = "";
        // Any exception while building leaves ret as the empty string, so the page gets "" instead
        // of partial JSON.
        try {
            JSONObject object = new JSONObject();
            object.put("status", info.getStatus());
            object.put("version", info.getVersion());
            object.put("p_version", BuildInfo.getPatchId());
            object.put("platform", "android");
            object.put("musicPkgFeeV2Toggle", FeeGate.isMusicPkgFeeV2On() ? 1 : 0);
            object.put("fo", getSourcePath());

            //功能模块
            JSONObject functionModule = new JSONObject();
            functionModule.put("is_support_hide_titlebar", 1);
            functionModule.put("is_support_lbook_vip", 1);
            functionModule.put("set_pic_version", 1);
            functionModule.put("is_overseas", 2);
            functionModule.put("is_unionpay", 1);
            functionModule.put("is_openTask", CouponTaskManager.getInstance().isGrayShow() ? 1 : 0);
            functionModule.put("fun_version", 2);
            functionModule.put("open_growth_icon", UserAccountCleaner.isGrowthIconOpen()? 1 : 0);
            functionModule.put("task_ver", CouponTaskManager.getInstance().getTaskType());
            // The helper adds its own keys to the same object; commissionmake is put afterwards,
            // so its value of 1 is the one sent even if the helper used that key.
            SystemInfoHelper.putFunctionInfo(functionModule);
            functionModule.put("commissionmake",1);

            object.put("function_module", functionModule);
            ret = object.toString();
        } catch (Exception e) {
        }
        return ret;
    }

    @Override
    public String getOverseas(){
        // The stored preference string is parsed and nested under "overseas"; if parsing throws
        // JSONException, it is logged and "{}" is returned.
        JSONObject object = new JSONObject();
        try {
            object.put("overseas", new JSONObject(UserPrefs.getKey65Value()));
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
        return object.toString();
    }

    @Override
    public String getSystemInfo(){
        return SystemInfoHelper.getSystemInfo(getContext());
    }

    /**
     * 页面类型跳转
     */

    @Override
    public void openInnerTab(String info) {
        try {
            if (TextUtils.isEmpty(info)){
                return;
            }

            JSONObject obj = new JSONObject(info);
            // getString returns a JSON number as text as well, so both "tab":"15" and "tab":15
            // parse to 15.
            int tabIndex = Integer.parseInt(obj.getString("tab"));
            boolean isBackReload = obj.optBoolean("isBackReload", true);
            // This is null when "params" is absent; tabs 23, 58 and 59 read it.
            JSONObject jsonObject = obj.optJSONObject("params");
            switch (tabIndex) {
                case 15: //可以查月流量的流量商城
                    NavigationMoreUtils.startMonthlyTrafficActivity(getContext());
                    break;
                case 16: //我的卡券
                    NavigationMoreUtils.startMyCouponFragment(this);
                    break;
                case 17: //扫一扫
                    startActivity(new Intent(getContext(), ScanTypeFragment.class));
                    break;
                case 19://动态设备管理界面
                    NavigationMoreUtils.startDeviceManageFragment(this, "H5", getSourcePath());
                    break;
                case 20: //交互模式
                    NavigationMoreUtils.startInteractModeFragment(this, 3);
                    break;
                case 21: //MV页
                    NavigationMoreUtils.startMvHomeFragment(getContext());
                    break;
                case 22:
                    NavigationUtils.startCategoryFragment(this, obj.optString("categoryName"));
                    break;
                case 23:
                    // If "params" is missing, toString on null throws, the outer catch logs the
                    // exception and no page opens.
                    startH5Page(jsonObject.toString());
                    break;
                case 25: //我的酷狗号
                    NavigationMoreUtils.startMyRoomFragment(this);
                    break;
                case 26: //老版MV页
                    NavigationMoreUtils.startMvHomeFragment(getContext());
                    break;
                case 27:
                    PageLauncher.open(getContext());
                    break;
                case 28:
                    NavigationUtils.startWishSongsFragment(this);
                    break;
                case 29: //热门页面
                    NavigationMoreUtils.startHotFragment(getContext());
                    break;
                case 30: //充值页面
                    MusicFeeDispatcher.openPayPage(getActivity(), 1, 2);
                    break;
                case 31:
                    NavigationUtils.createKuqunRoom("/H5");
                    break;
                case 32: //用户皮肤设置
                    NavigationUtils.startSkinFragmentWithIds(this, null, -1);
                    break;
                case 33:
                    WebViewUtils.startWithProgress(getActivity(), new WebViewUtils.ProgressHandler(progressCallback));
                    break;
                case 35: //超级震铃设置
                    //进入超级震铃的手机绑定界面
                    Intent intentSetOrBind = new Intent(getContext(), SetOrBindPhoneActivity.class);
                    intentSetOrBind.putExtra("is_jump_once", true);
                    // Lets the binding page decide from the page's isBackReload whether to send an
                    // event when it finishes.
                    intentSetOrBind.putExtra("extra_key_finish_send_event", isBackReload);
                    intentSetOrBind.putExtra("is_from", "is_from_supercall");
                    startActivity(intentSetOrBind);
                    break;
                case 36: //我的收入
                    WalletDialog realNameDiologFragment = new WalletDialog(getContext(), new WalletDialog.ResultCallback() {
                        @Override
                        public void onResult(int partnerid, String nickName) {
                            if (DebugLog.isDebug) {
                                DebugLog.debug(logTag, "partnerid:" + partnerid + ",nickName" + nickName);
                            }
                            // isBackReload is captured from the payload, so the verified event is
                            // posted only when the page asked for a reload, which is the default.
                            if (isBackReload) {
                                EventBus.getDefault().post(new RealNameVerifiedEvent());
                            }
                        }
                    });
                    realNameDiologFragment.start();
                    break;
                case 37: //实名认证
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("extra_key_load_auth_info", false);
                    bundle.putBoolean("extra_key_finish_send_event", isBackReload);
                    FragmentLauncher.startFragment(IdentityAuthFragment.class, bundle);
                    break;
                case 38: //用户华为点歌
                    NavigationUtils.startHwIncomePage(getContext());
                    break;
                case 39:
                    // serviceId defaults to "1" and maps 1/2/3 to "cmm"/"unc"/"ctm"; any other id
                    // leaves serviceType null. An absent or empty number sends null for both. For
                    // example, number "x" with serviceId "2" calls openRingtoneDiyPage("unc",
                    // "x").
                    String number = null;
                    String serviceType = null;
                    if (obj.has("number")) {
                        number = obj.getString("number");
                        if (!TextUtils.isEmpty(number)) {
                            String serviceId = "1";
                            if (obj.has("serviceId")) {
                                serviceId = obj.optString("serviceId", "1");
                            }
                            if ("1".equals(serviceId)) {
                                serviceType = "cmm";//移动
                            } else if ("2".equals(serviceId)) {
                                serviceType = "unc";//联通
                            } else if ("3".equals(serviceId)) {
                                serviceType = "ctm";//电信
                            }
                        }
                    }
                    NavigationUtils.openRingtoneDiyPage(serviceType, number);
                    break;
                case 40: //铃声设置
                    NavigationUtils.openRingtoneHtml5Page();
                    break;
                case 41:
                    AudioBookRouter.openAudioBookHome();
                    break;
                case 42:
                    DiscoveryMainFragment.openWithTab(this,0);
                    break;
                case 43:
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            NavigationUtils.openPersonalFm(AbsFlexoLogicFragment.this,"h5", false);
                        }
                    });
                    break;
                case 44:
                    NavigationUtils.openDailyBillFromScheme(this,false);
                    break;
                case 45:
                    MeetByAccidentHelper.startMeetByAccident(this,"","login_from_meet_by_accident_by_home_page", 2);
                    break;
                case 46:
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            AdUnifiedJumper.jumpToMainTab(AbsFlexoLogicFragment.this, 3);
                        }
                    });
                    break;
                case 47:
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            AdUnifiedJumper.jumpToMainTab(AbsFlexoLogicFragment.this, 1);
                        }
                    });
                    break;
                case 48:
                    DiscoveryMainFragment.open(this);
                    break;
                case 49:
                    startFragment(DiscoverySpecialFragment.class, null);
                    break;
                case 50:
                    Bundle bundles = new Bundle();
                    bundles.putBoolean("flag_new_instance", true);
                    FragmentLauncher.showFragment(KanLiveFragmentOut.class, bundles);
                    break;
                case 51: //随机游玩
                    RoomEnterUtil.enterRoomWithSource(getContext(), Source.FX_SYS_TASK_RANDOM_ENTRY_ROOM);
                    break;
                case 53: //电台主页
                    // Casting null picks the DelegateFragment overload, so the radio home opens
                    // without a source fragment.
                    AudioBookNavigator.openRadioMain( (DelegateFragment)null);
                    break;
                case 54: //电台主页-全屏
                    H5JumpHandler.openRadioMain(true,this);
                    break;
                case 55:
                    NavigationUtils.startHistoryMainFragment((AbsFrameworkFragment) this);
                    break;
                case 56:
                    // Without a valid user, nothing opens and nothing is reported back.
                    if (UserPrefs.hasValidUser()) {
                        NavigationUtils.startFavMain((AbsFrameworkFragment) this);
                    }
                    break;
                case 57:
                    NavigationUtils.startLocalAudios(this);
                    break;
                case 58:
                    H5SongHelper.openVideoList(this, jsonObject);
                    break;
                case 59:
                    H5SongHelper.openFanxingLive(this, jsonObject);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * 获取网络状态
     *
     * @return 返回网络信息
     */

    @Override
    public String getNetStatusByWeb() {
        // Replies {"status":"<code>"} using the mapping in getNetStatus; a JSONException is logged
        // and the reply is "".
        JSONObject object = new JSONObject();
        String ret = "";
        try {
            object.put("status", getNetStatus());
            ret = object.toString();
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
        return ret;
    }

    /**
     * Maps the platform network type to the page's codes: 0 becomes "4", 2 becomes "1", 3 stays
     * "3", 4 becomes "2", and any other value, 1 included, becomes "0".
     */
    private String getNetStatus() {
        int netType = DisplayUtils.getNetworkType(getContext());
        switch (netType) {
            case 0:
                return "4";
            case 2:
                return "1";
            case 3:
                return "3";
            case 4:
                return "2";
            default:
                return "0";
        }
    }

    /**
     * 站内打开url
     */

    @Override
    public void openUrlByInner(String info) {
        WebViewUtils.openUrlByInner(this, info);
    }

    /**
     * web分享
     */

    @Override
    public void shareWeb(String info) {
        WebViewUtils.shareWeb(getActivity(), info);
    }

    /**
     * 打开站外
     */

    @Override
    public void openUrlByOuter(String info) {
        WebViewUtils.openUrlByOuter(getContext(), info);
    }


    /**
     * 设置标题
     */

    @Override
    public void setWebTitle(String info) {
        WebViewUtils.setWebTitle(getContext(), info);
    }

    @Override
    public void openUrlWithContext(String url) {
        WebViewUtils.openUrlWithContext(getContext(), url);
    }

    /**
     * 新开web页面方案
     *
     * @param url 新页面的url
     */

    @Override
    public void openNewWebPage(String url) {
        // Before initPageController this request is dropped silently.
        if (pageController != null) {
            pageController.openNewPage(url);
        }
    }

    @Override
    public void openUrlWithActivity(String url) {
        WebViewUtils.openUrlWithActivity(getActivity(), url);
    }

    @Override
    public String getAccelerometerInfo() {
        JSONObject object = new JSONObject();
        String ret = "";
        try {
            // status and isSupport both mirror the registration result; x, y and z are sent even
            // when unsupported and then hold their last values or 0.
            if (isSupportAccelerometer) {
                object.put("status", 1);
                object.put("isSupport", 1);
            } else {
                object.put("status", 0);
                object.put("isSupport", 0);
            }
            object.put("x", mGravityX);
            object.put("y", mGravityY);
            object.put("z", mGravityZ);
            ret = object.toString();
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
        return ret;
    }

    @Override
    public String getGyroscopInfo() {
        JSONObject object = new JSONObject();
        String ret = "";
        try {
            if (isSupportGyorscope) {
                object.put("status", 1);
                object.put("isSupport", 1);
            } else {
                object.put("status", 0);
                object.put("isSupport", 0);
            }
            object.put("gamma", mGamma);
            object.put("beta", mBeta);
            object.put("alpha", mAlpha);

            ret = object.toString();
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
        return ret;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Events of any other sensor type are ignored, and each event overwrites the cached
        // triple, so the getters only ever see the most recent reading.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
            mGamma = sensorEvent.values[0];
            mBeta = sensorEvent.values[1];
            mAlpha = sensorEvent.values[2];

        } else if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
        {
            mGravityX = sensorEvent.values[0];
            mGravityY = sensorEvent.values[1];
            mGravityZ = sensorEvent.values[2];

        }

    }

    public String inOrQuitTheWebView(int isIn) {//isIn：0,退出该页面 1,进入该页面
        return WebViewUtils.inOrQuitTheWebView(isIn);
    }

    /**
     * 设置web title
     */

    @Override
    public void setPageTitle(String title) {
        WebViewUtils.setPageTitle(getActivity(), false, title);
    }

    /**
     * 设置web的referrer
     */

    @Override
    public void setReferrer(String referrer) {
        WebViewUtils.setReferrer(getActivity(), false, referrer);
    }

    @Override
    public void openWebWithInitiator(AbsBaseActivity activity, String url1, Initiator initiator, String referrerH5, MusicFeesListener callback) {
        WebViewUtils.openWebWithInitiator(activity, url1, initiator, referrerH5, callback, this);
    }

    /**
     * 打开二级页面
     */

    @Override
    public void openFragmentUrl(DelegateFragment fragment, String url) {
        WebViewUtils.openFragmentUrl(fragment, null, url);
    }


    /**
     * 重新加载当前的二级页面url
     */

    @Override
    public void reloadFragmentUrl(DelegateFragment delegateFragment, String url) {
        WebViewUtils.reloadFragmentUrl(delegateFragment, null, url);
    }

    /**
     * 分享二级页面
     */

    @Override
    public void shareFragmentUrl(DelegateFragment fragment, String info) {
        WebViewUtils.shareFragmentUrl(fragment, null, info);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause unregisters the listener, so it is registered again here and the support flags
        // are refreshed from the return values.
        isSupportGyorscope = SensorOperater.getInstance().registerListener(this, Sensor.TYPE_GYROSCOPE);
        isSupportAccelerometer = SensorOperater.getInstance().registerListener(this, Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops sensor updates while the fragment is not resumed, then pauses the page controller.
        SensorOperater.getInstance().unregisterListener(this);
        pausePage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Before the receiver is released, this tells the page it is being left by running
        // pageStatus(204, inOrQuitTheWebView(0)). The script goes through loadUrl, so the
        // execLoadUrl checks apply to it too.
        loadUrl(
                wrapJavascript(
                        (new StringBuilder()).append("javascript:").append(
                                "KgWebMobileCall.")
                                .append("pageStatus").append(
                                "(").append(204).append(",")
                                .append(inOrQuitTheWebView(0))
                                .append(")").toString()
                )
        );
        BroadcastHelper.unregisterReceiver(mReceiver);
    }

    @Override
    public void loadUrl(final String url) {
        // Every load, javascript: scripts included, gets the mini-app link check.
        execLoadUrl(url, true);
    }

    /**
     * An empty url or a missing webView makes this a no-op. With checkSchema true, a URL the
     * mini-app handler accepts is not loaded here. Otherwise the page id is updated when the
     * registry knows the url, the controller hears about http pages, and the load itself runs on
     * the UI thread.
     */
    public void execLoadUrl(final String url, boolean checkSchema) {
        DebugLog.info("h5_pkg", "execLoadUrl" + url);
        if (!TextUtils.isEmpty(url) && webView != null) {
            if (checkSchema && MiniAppLinkHandler.openMiniAppLink(this, url, true)) {
                return;
            }
            // The id is updated only when the registry returns a non-null id for this url.
            Integer helpId = PageRegistry.getInstance().getPageId(url);
            if (helpId != null) {
                updatePageId(helpId);
            }
            notifyHttpPageLoad(url);
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    BaseWebChromeClient.removeJavascriptInterface(webView);
                    try {
                        if (DebugLog.isDebug) {
                            DebugLog.trace("FeeInterceptWebFragment", url);
                        }
                        // URLs containing this host get a helper attached to the WebView before
                        // they load.
                        if (url.contains("ida.webank.com")) {
                            WebankHelper.getInstance().attach(webView, getApplicationContext());
                        }
                        webView.loadUrl(url);
                    } catch (NullPointerException e) {
                        if (DebugLog.isDebug) {
                            DebugLog.infoMessage(Log.getStackTraceString(e));
                        }
                    }
                }
            });
        }
    }

    protected boolean hasRealNameVerified() {
        return realNameVerified;
    }

    /**
     * true sends rechargeType 2 and false sends 1, with status and renewType always 1. For
     * example, true produces rechargeStatus({"status":1,"renewType":1,"rechargeType":2}). If
     * building the JSON fails, resultStr stays "" and the script is still sent with an empty
     * argument.
     */
    protected void notifyRechargeStatus(boolean before231) {
        String resultStr = "";
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("status", 1);
            jSONObject.put("renewType", 1);
            if (before231) {
                jSONObject.put("rechargeType", 2);
            } else {
                jSONObject.put("rechargeType", 1);
            }
            resultStr = jSONObject.toString();
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
        loadUrl(wrapJavascript("javascript:KgWebMobileCall.rechargeStatus(" + resultStr + ")"));
        if (DebugLog.isDebug) {
            DebugLog.trace("AbsFlexoLogicFragment", "AbsFlexoLogicFragment callRechargeSuccessed!, resultStr@" + resultStr);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled in order: exit full screen first, swallow the key while the page is not
        // visible, return to a deep-link source, then delegate to the title bar's back listener.
        // Each of these steps consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (chromeClient != null && chromeClient.isFullScreen()) {
                chromeClient.exitFullScreen();
                return true;
            }
            if (!isPageVisible()) {
                return true;
            }
            if (DeepLinkManager.isActive() && DeepLinkManager.getInstance().isSourcePage(this)) {
                DeepLinkManager.getInstance().backToSource(getActivity());
                return true;
            }
            try {
                getTitleDelegate().getOnBackClickListener().onBackClick(getView());//执行onbackclick
                return true;
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getCode() {
        return 0;
    }

    @Override
    public String getDesc() {
        return null;
    }

    /**
     * Passed to the page controller with each http page load; subclasses can override it to send
     * another flag.
     */
    public int getNativeFlag() {
        return 0;
    }

    protected void startH5Page(String info) {
        // A null or empty payload opens nothing.
        if (info != null && !TextUtils.isEmpty(info)) {
            NavigationMoreUtils.openH5Page(getContext(), "H5页面",info);
        }
    }

    protected void notifyHttpPageLoad(String url) {
        if (TextUtils.isEmpty(url)) return;
        // The prefix test also admits https URLs, while javascript: scripts from loadUrl never
        // reach the controller.
        if (!url.startsWith("http")) return;
        if (pageController != null) {
            pageController.onHttpPageLoad(this,url,getNativeFlag());
        }
    }

    @Override
    public void onPageLeave(int nativeFlag) {
        if (pageController != null) {
            pageController.pause();
        }
    }

    @Override
    protected void onErrorPageShown() {
        if (pageController != null) {
            pageController.onErrorPage();
        }
    }

    public void initPageController(){
        pageController = new FeedContract();
    }

    protected void pausePage(){
        if (pageController != null) {
            pageController.pause();
        }
    }

    /**
     * Connects the WebViewUtils progress callback to this fragment's progress dialog methods; tab
     * 33 passes it to startWithProgress.
     */
    protected WebViewUtils.ProgressCallback progressCallback = new WebViewUtils.ProgressCallback() {
        @Override
        public boolean isShowing() {
            return isProgressDialogShowing();
        }

        @Override
        public void show() {
            showProgressDialog();
        }

        @Override
        public void dismiss() {
            dismissProgressDialog();
        }
    };
}

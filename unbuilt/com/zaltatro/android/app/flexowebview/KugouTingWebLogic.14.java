package com.zaltatro.android.app.flexowebview;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.flexowebview.entitiy.FeedBackChianNetFreeInfo;
import com.zaltatro.android.app.flexowebview.entitiy.FeedBackWoFreeInfo;
import com.zaltatro.android.app.flexowebview.upload.CustomMultiPartEntity;
import com.zaltatro.android.app.flexowebview.uploadvideo.UploadVideoController;
import com.zaltatro.android.app.flexowebview.util.TitleTabBar;
import com.zaltatro.android.app.msgchat.ChatFragment;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.newsongselect.NewSongSelectHistoryListFragment;
import com.zaltatro.android.remix.wxapi.WXPayEntryActivity;
import com.zaltatro.android.useraccount.pay.AccountPayHelper;
import com.zaltatro.common.alipay.AlipayHelper;
import com.zaltatro.common.business.chinanet.entity.TelecomFreeEntity;
import com.zaltatro.common.business.chinanet.flow.TelecomFlowUpdater;
import com.zaltatro.common.business.chinanet.flow.TelecomSimInfo;
import com.zaltatro.common.business.kingcard.KingCardFlowUpdater;
import com.zaltatro.common.business.kingcard.KingCardInfo;
import com.zaltatro.common.business.unicom.UnicomFlowHelper;
import com.zaltatro.common.business.unicom.UnicomFlowManager;
import com.zaltatro.common.business.unicom.UnicomSimInfo;
import com.zaltatro.common.business.unicom.entity.UnicomFreeEntity;
import com.zaltatro.common.business.unicom.util.FreeInfoStore;
import com.zaltatro.common.business.unicom.util.TimeWindowUtils;
import com.zaltatro.common.business.unicom.util.UnicomSimState;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.flexoweb.FlexoWebHelper;
import com.zaltatro.common.flexoweb.IKGFlexoWebEvent;
import com.zaltatro.common.msgcenter.commonui.MsgChatDependInfo;
import com.zaltatro.common.websegue.WebSegueListener;
import com.zaltatro.common.thirdpart.relay.ThirdPartShareProxy;
import com.zaltatro.common.useraccount.app.CloudRegisterFragment;
import com.zaltatro.common.useraccount.helper.UserAccountUtil;
import com.zaltatro.common.useraccount.utils.UserAccountUrlUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.AppInstallChecker;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.common.wallet.protocol.balance.GetWalletBalanceProtocol;
import com.zaltatro.common.web.BaseWebLogic;
import com.zaltatro.common.web.WebEventListener;
import com.zaltatro.sim.ImsiInfo;
import com.zaltatro.fanxing.plugin.dynamic.entrance.thirdpart.ThirdPartPay;
import com.zaltatro.framework.common.utils.dialog.DialogUtils;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.musicfees.ui.feeintercept.FeeInterceptPaySuccessEvent;
import com.zaltatro.framework.netmusic.radio.RadioSongLoader;
import com.zaltatro.framework.service.client.ServiceConnector;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;
import java.io.File;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

public class KugouTingWebLogic extends BaseWebLogic implements CustomMultiPartEntity.ProgressListener,
        WebSegueListener, WebEventListener, RadioSongLoader.RadioSongLoadListener {
    private static final String TAG = KugouTingWebLogic.class.getSimpleName();
    private static final Pattern JS_CALLBACK_NAME =
            Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");
    private ServiceConnector serviceConnector;
    private boolean statusFlag;
    private FlexoWebHelper flexoWebHelper;
    private boolean feeInterceptEnabled;
    private boolean isPaySubscribed;
    private boolean listenByH5;
    private String str;
    public boolean enabled = false;
    boolean started = false;
    private DelegateFragment mDelegateFragment;
    private Context mContext;
    private IKGFlexoWebEvent mIKGFlexoWebEvent;
    private DelegateCallback delegateCallback;
    private UploadVideoController uploadVideoHelper;

        /**
         * 获取搜索Key
         */
        private String getSearchKey() {
            // Returns "" when there are no arguments or JSON fails; a missing number is written as
            // 0, the Bundle default.
            Bundle arguments = this.mDelegateFragment.getArguments();
            JSONObject jSONObject = new JSONObject();
            if (arguments != null) {
                try {
                    jSONObject.put("keyName", arguments.getString("keyName"));
                    jSONObject.put("searchNumber", arguments.getInt("searchNumber"));
                    return jSONObject.toString();
                } catch (JSONException e) {
                    DebugLog.printException(e);
                    return "";
                }
            }
            return "";
        }

        /**
         * 打开历史列表
         */
        private void openHistory() {
            // The title flag is turned off in this fragment's arguments before the history list is
            // opened.
            this.mDelegateFragment.getArguments().putBoolean("key_identifier_append_title", false);
            this.mDelegateFragment.startFragment(NewSongSelectHistoryListFragment.class, null);
        }

        private String getWalletBalanceInfo() {
            JSONObject json = new JSONObject();
            try {
                //首先判断用户是否已经登录
                boolean hasUser = UserPrefs.isLogin();
                //已登录时请求钱包余额
                if (hasUser) {
                    GetWalletBalanceProtocol getWalletBalanceProtocol = new GetWalletBalanceProtocol();
                    getWalletBalanceProtocol.request(mContext);
                }
                json.put("status", hasUser ? 1 : -1);
                json.put("coin", hasUser ? UserPrefs.getCoin() : 0);
                json.put("error", "");
            } catch (Exception e) {
                DebugLog.printException(e);
                // Any failure returns "" instead of JSON.
                return "";
            }
            return json.toString();
        }


        /**
         * 打开聊天窗口
         */
        private void openChatWithUser(String json) {
            try {
                JSONObject jObj = new JSONObject(json);
                final long userId = jObj.optLong("user_id", 0);
                final String userPic = jObj.optString("user_pic", "");

                // A missing or non-positive user id opens nothing.
                if (userId > 0) {
                    // The login gate is used only when the user is not logged in and the count
                    // query returns 0 or less; otherwise the chat opens at once.
                    if (!UserPrefs.isLogin() && PlaylistSongDao.getCount(-1) <= 0) {
                        new LoginGate().check(mContext, new LoginGate.LoginGateListener() {

                            @Override
                            public void onPass() {
                                openChat(userId, userPic);
                            }
                        });
                    } else {
                        openChat(userId, userPic);
                    }
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }

        }

        private void openChat(long userId, String userPic) {

            MsgChatDependInfo info = new MsgChatDependInfo(null, userPic, userId, 14);
            Bundle bundle = new Bundle();
            bundle.putSerializable("chat_depend_info", info);
            mDelegateFragment.startFragment(ChatFragment.class, bundle);
        }

        /**
         * Feed返回联通优质资费状态
         */
        public String woFreeInfo() {
            FeedBackWoFreeInfo info = new FeedBackWoFreeInfo();
            String iccid = UnicomSimInfo.getInstance().getCurrentIccid();
            // When a different SIM was saved before, its token is cleared and the current ICCID
            // stored before anything is read, so the page never gets the old SIM's token. An empty
            // saved ICCID skips this step.
            if (!TextUtils.isEmpty(UnicomSimInfo.getInstance().getSavedIccid())
                    && !iccid.equals(UnicomSimInfo.getInstance().getSavedIccid())) {
                UnicomSimInfo.getInstance().setToken("");
                UnicomSimInfo.getInstance().setIccid(iccid);
            }
            UnicomSimInfo sim = UnicomSimInfo.getInstance();
            UnicomFlowManager flow = UnicomFlowManager.getInstance();
            long now = flow.getCurrentTime();
            // Sim mode above 2 refreshes the flow, but only with Unicom permission; otherwise the
            // stored flow is reset. The time is updated in both cases before day and month are
            // read.
            if (DisplayUtils.getSimMode(mContext) > 2) {
                if (UnicomFlowHelper.hasUnicomPermission()) {
                    flow.refreshFlow(now, sim);
                }
            } else {
                flow.resetFlow(sim);
            }
            sim.updateTime(now);
            long day = sim.getDayFlow();
            long month = sim.getMonthFlow();

            info.phoneNum = UnicomSimInfo.getInstance().getPhoneNum();
            info.simno = iccid;
            info.token = UnicomSimInfo.getInstance().getToken();
            info.status = UnicomSimInfo.getInstance().getStatus();
            info.day = day;
            info.month = month;

            info.unitry3days = ConfigManager.getInstance().getConfig(AppConstants.UNICOM_TRY_3_DAYS);
            info.oldunitry3days = ConfigManager.getInstance().getConfig(AppConstants.OLD_UNICOM_TRY_3_DAYS);

            // King card fields are filled only for king card users; for others they keep the
            // defaults of FeedBackWoFreeInfo.
            if (UserPrefs.isKingCardUser()) {
                KingCardInfo msim = KingCardInfo.getInstance();
                KingCardFlowUpdater msi = new KingCardFlowUpdater();
                if (DisplayUtils.getSimMode(mContext) > 2) {
                    msi.refreshFlow(now, msim);
                } else {
                    msi.resetFlow(msim);
                }
                msim.updateTime(now);
                info.kingDay = msim.getDayFlow();
                info.kingMonth = msim.getMonthFlow();
                info.productId = msim.getProductId();
                info.stateTag = msim.getStateTag();
                info.kingState = msim.isKingState() ? 1 : 0;
            }

            String jsonString = info.toJSONString();
            if (DebugLog.DEBUG) DebugLog.info("kingcard_log", "h5：" + jsonString);

            return jsonString;
        }

        /**
         * 点击开通优质资费返回信息
         */
        public String openWoFree(String json) {
            if (DebugLog.DEBUG) DebugLog.info("kingcard_log", "收到回调jsonString:" + json);

            if (DebugLog.DEBUG)
                DebugLog.debug("dev-unicom-dialog", "收到回调jsonString:" + json);
            FeedBackWoFreeInfo info = FeedBackWoFreeInfo.fromJsonString(json);
            UnicomSimInfo.getInstance().setToken(info.token);

            UnicomFreeEntity entity = new UnicomFreeEntity();
            entity.setCode("000000");
            entity.setStatus(info.status);
            entity.setPhoneNum(info.phoneNum);
            // Product id and state tag are stored only for status 8; the code is always "000000".
            if (info.status == 8) {
                entity.setProductId(info.productId);
                entity.setStateTag(info.stateTag);
            }
            UnicomFlowHelper.saveFreeInfo(UnicomSimInfo.getInstance().getCurrentIccid(), entity);

            if (!TextUtils.isEmpty(info.from)) {
                // Traced only when the page reports it came from the dialog and status is 1.
                if ("from_dialog".equals(info.from)) {
                    if (info.status == 1) {
                        BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.OPEN_WO_FREE_FROM_DIALOG));
                    }
                }
            }
            // The page always gets null back from this call.
            return null;

        }


        public String openChinaNetFree(String json) {

            FeedBackChianNetFreeInfo info = FeedBackChianNetFreeInfo.fromJsonString(json);

            TelecomFreeEntity freeEntity = new TelecomFreeEntity();
            freeEntity.setCode("1");
            freeEntity.setStatus(info.status);
            freeEntity.setPhoneNum(info.phoneNum);

            // Saved under the simno sent by the page, not the SIM read on the device.
            FreeInfoStore.save(info.simno, freeEntity, true);
            return null;

        }

        /**
         * 获取双卡信息
         */
        public String getDualSimInfo() {
            JSONObject json = new JSONObject();
            try {
                // Any failure is swallowed and the JSON built so far is returned, e.g. "{}" when
                // the IMSI info cannot be read.
                ImsiInfo imsiInfo = UnicomSimState.getInstance(KGApplication.getContext()).getImsiInfo();
                json.put("imsi0", getOperatorType(imsiInfo.getImsi0()));
                json.put("imsi1", getOperatorType(imsiInfo.getImsi1()));
                json.put("curActive", getOperatorType(TimeWindowUtils.getActiveImsi(imsiInfo)));
                if (DebugLog.DEBUG) DebugLog.info("dev-log", "getDualSimInfo:imsi" + imsiInfo.toString());
            } catch (Exception e) {
            }
            return json.toString();
        }


        /**
         * 保存图片
         */
        private void saveImageFromBase64(String json) {
            boolean status = false;
            String callBack = null;
            try {
                JSONObject rootJson = new JSONObject(json);
                String data = rootJson.optString("imageData");
                callBack = rootJson.optString("callback");
                int index = data.indexOf(";base64,");
                if (index >= 0) {
                    //data:image/jpeg;base64,  需要去掉
                    data = data.substring(index + 8, data.length());
                }
                //Base64 解码
                byte[] bs = UserAccountUrlUtils.decodeBase64(data);
                //指定图片地址
                String webKuGouRootPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/kugou/";
                // The name uses the current time in milliseconds, so each save gets its own file.
                String path = webKuGouRootPath + "web_" + System.currentTimeMillis() + ".jpg";
                //写入
                boolean b = FileUtils2.writeBytes(bs, path);
                File file = new File(path);
                if (b && file.exists()) {
                    // The media scan broadcast makes the new file show up in galleries; it is sent
                    // only when the write succeeded and the file exists.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(file);
                    intent.setData(uri);
                    KGApplication.getContext().sendBroadcast(intent);
                    status = true;
                }

            } catch (Exception e) {
                DebugLog.printException(e);
            }
            JSONObject callJson = new JSONObject();
            try {
                callJson.put("status", status ? 1 : 0);
            } catch (JSONException e) {
                DebugLog.printException(e);
            }

            // Runs even when parsing or writing failed, so the page gets status 0; if the JSON
            // itself could not be parsed, callBack is still null and nothing is called.
            callJsCallback(callBack, callJson.toString());

        }

        private void callJsCallback(String callback, String callJson) {
            // Only plain or dotted identifiers such as "cb" or "app.onSaved" pass, so the name is
            // spliced into "javascript:" unchanged; a null, empty or any other value (parentheses,
            // quotes, spaces) means no script is run at all.
            if (callback == null || !JS_CALLBACK_NAME.matcher(callback).matches()) {
                return;
            }
            mWebCallback.loadUrl("javascript:" + callback + "(" + callJson + ")");
        }

        /**
         * 根据某个卡，判断当前是移动卡还是联通卡还是电信卡
         */
        public String getOperatorType(String imsi) {
            // Checked in this order and the first match wins: mobile "1", telecom "3", Unicom "2",
            // none "0".
            if (TimeWindowUtils.isChinaMobile(imsi)) {
                return "1";
            } else if (TimeWindowUtils.isChinaTelecom(imsi)) {
                return "3";
            } else if (TimeWindowUtils.isChinaUnicom(imsi)) {
                //联通卡
                return "2";
            }
            return "0";
        }

        public String chianNetFreeInfo() {
            // Builds the telecom status for the page, using the same refresh-or-reset rule as
            // woFreeInfo but gated on telecom permission.
            FeedBackChianNetFreeInfo info = new FeedBackChianNetFreeInfo();
            TelecomSimInfo sim = TelecomSimInfo.getInstance();
            UnicomFlowManager flow = UnicomFlowManager.getInstance();
            TelecomFlowUpdater tripleSimModule = new TelecomFlowUpdater();
            long now = flow.getCurrentTime();
            if (DisplayUtils.getSimMode(mContext) > 2) {
                if (UnicomFlowHelper.hasTelecomPermission()) {
                    tripleSimModule.refreshFlow(now, sim);
                }
            } else {
                tripleSimModule.resetFlow(sim);
            }
            sim.updateTime(now);

            long remainDay = sim.getDayFlow();
            long remainMonth = sim.getMonthFlow();
            long usedDay = sim.getUsedDayFlow();
            long oldMonth = sim.getUsedMonthFlow();


            String remainDateDay = sim.getDayDate();
            String nowDateDay = sim.getCurrentDayDate();
            // Within the same day the used amount is taken off the stored remainder, e.g. 500
            // remaining and 120 used gives 380; on a new day the stored remainder is reported
            // unchanged.
            long day = TimeWindowUtils.isSameDay(remainDateDay, nowDateDay) ? remainDay - usedDay : remainDay;

            String remainMonthDay = sim.getMonthDate();
            String nowMonthDay = sim.getCurrentMonthDate();
            // Same rule per month: 3000 remaining and 1000 used in the same month gives 2000,
            // otherwise the stored remainder.
            long month = TimeWindowUtils.isSameMonth(remainMonthDay, nowMonthDay) ? remainMonth - oldMonth : remainMonth;


            sim.updateTime(now);

            info.phoneNum = sim.getPhoneNum();
            info.simno = sim.getSimNo();
            info.status = sim.getStatus();
            info.day = day;
            info.month = month;
            return info.toJSONString();
        }

        public AccountPayHelper getUserAccountHelper() {
            // Created on first use and kept for later calls.
            if(accountManager2==null){
                accountManager2 = new AccountPayHelper();
            }
            return accountManager2;
        }

        AccountPayHelper accountManager2;

        public void goToPay(String json) {

            if (!TextUtils.isEmpty(json)) {
                Log.d("devpay", json);
                try {
                    JSONObject jSONObject = new JSONObject(json);
                    String type = jSONObject.optString("type", "");
                    String key = jSONObject.optString("key", "");
                    int alipayType = jSONObject.optInt("alipayType", 1);//支付类型，1 代表普通支付；2 代表签约支付
                    int updateVipInfo = jSONObject.optInt("updateVipInfo", 0);
                    if (updateVipInfo == 1) {
                        // These flags are only ever set to true in this class, so once a page asks
                        // for a VIP update it stays set for later results.
                        this.feeInterceptEnabled = true;
                    }
                    int updateVipinfo2 = jSONObject.optInt("updateVipInfo2", 0);
                    if (updateVipinfo2 == 1){
                        this.isPaySubscribed = true;
                    }
                    int payType = jSONObject.optInt("payType", 1);
                    // Pay type 2 starts the account pay flow with the raw type string before the
                    // type-specific payment below; any other value clears the remembered type.
                    if (payType == 2) {
                        this.listenByH5 = true;
                        this.str = type;
                        getUserAccountHelper().startPayFlow(mDelegateFragment, this.str);
                    }else{
                        this.listenByH5 = false;
                        this.str = "";
                    }
                    boolean auto = jSONObject.optInt("autopay", 0) == 1;
                    // An unknown type, or an empty type or key, starts no payment, though the
                    // flags above have already been updated.
                    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(key)) {
                        if (type.equals("1")) {
                            // 支付宝支付
                            payByAlipay(key, alipayType, auto, new PayResultHandler(this));
                        } else if (type.equals("2")) {
                            ThirdPartShareProxy
                                    .startPay(mDelegateFragment.getActivity(), null, null, key, "00",
                                            new ThirdPartPay.ResultCallback() {
                                                @Override
                                                public void onResult(boolean success) {
                                                    // Only failure is reported here; success is expected
                                                    // to come back through another path.
                                                    if (!success) {
                                                        notifyPayResult("0", "0");
                                                    }
                                                }
                                            });
                        } else if (type.equals("3")) {
                            // 微信支付
                            payByWeChat(key, auto);
                        }
                    }
                } catch (Exception e) {
                    if (DebugLog.DEBUG) {
                        e.printStackTrace();
                    }
                    // Any failure while parsing or dispatching is reported rather than thrown back
                    // to the page.
                    ExceptionReporter.getInstance().report(11568640, e);
                }
            }
        }

        /**
         * 通过支付宝支付
         *
         * @param json 支付宝支付内容
         */
        protected void payByAlipay(final String json, final int alipayType, final boolean auto, final PayResultHandler handler) {
            // Three paths: auto with type 2 signs an agreement, auto with any other type opens the
            // Alipay app by link, and non-auto pays through AlipayHelper with the given handler.
            // All dialog and SDK calls go through the UI thread.
            if (auto) {
                if (alipayType == 2) {
                    this.mDelegateFragment.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlipayHelper().signAgreement(mDelegateFragment.getActivity(), new AlipayHelper.SignCallback() {
                                @Override
                                public void onResult(int requestCode, String msg, Bundle bundle) {
                                    if (requestCode == 9000) {
                                        String source = bundle.getString("alipay_user_agreement_page_sign_response");
                                        try {
                                            JSONObject jsonObject = new JSONObject(source);
                                            int result = jsonObject.getInt("code");
                                            if (result == 10000) {
                                                // The fee intercept event is posted before the page
                                                // is told of success, and only if an earlier goToPay
                                                // asked for a VIP update.
                                                if (feeInterceptEnabled) {
                                                    EventBus.getDefault().post(new FeeInterceptPaySuccessEvent());
                                                }
                                                notifyPayResult("1", "0");
                                            } else if (result == 60001) {
                                                notifyPayResult("2", "100009");
                                            } else {
                                                notifyPayResult("0", "" + UserAccountUtil.getErrorCode(result));
                                            }
                                        } catch (Exception e) {
                                            notifyPayResult("0", "100013");
                                        }
                                    } else if (requestCode == 4001) {
                                        MessageDialog mgDialog = new MessageDialog(mDelegateFragment.getActivity());
                                        mgDialog.setTitleVisible(false);
                                        mgDialog.setButtonMode(0);
                                        mgDialog.setNegativeHint("我知道了");
                                        mgDialog.setMessage("你暂未安装支付宝客户端，无法使用支付宝支付");
                                        mgDialog.show();
                                    } else if (requestCode == 6001) {
                                        notifyPayResult("2", "100009");
                                    } else {
                                        notifyPayResult("0", "" + UserAccountUtil.getErrorCode(requestCode));
                                    }
                                }
                            }, json);
                        }
                    });

                } else {
                    if (AppInstallChecker.isInstalled(mDelegateFragment.getActivity(),
                            "com.eg.android.AlipayGphone")) {
                        Uri uri;
                        String content = "";
                        String appid = "";
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            appid = jsonObject.getString("appid");
                            content = jsonObject.getString("url");
                        } catch (Exception e) {
                            DebugLog.printException(e);
                        }
                        // Without an app id and URL in the JSON, nothing is opened and the page
                        // gets no result.
                        if (!TextUtils.isEmpty(content)) {
                            // The URL is encoded because it is placed as a query value inside the
                            // Alipay link.
                            String link = "alipays://platformapi/startapp?appId=" + appid
                                    + "&url=" + EncodeUtils.urlEncode(content);
                            uri = Uri.parse(link);
                            Intent alipayIntent = new Intent(Intent.ACTION_VIEW, uri);
                            mDelegateFragment.getActivity().startActivity(alipayIntent);
                        }
                    } else {
                        this.mDelegateFragment.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageDialog mgDialog = new MessageDialog(mDelegateFragment.getActivity());
                                mgDialog.setTitleVisible(false);
                                mgDialog.setButtonMode(0);
                                mgDialog.setNegativeHint("我知道了");
                                mgDialog.setMessage("你暂未安装支付宝客户端，无法使用支付宝支付");
                                mgDialog.show();
                            }
                        });

                    }
                }
            } else {
                this.mDelegateFragment.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        new AlipayHelper().pay(mDelegateFragment.getActivity(), handler, 1, json);
                    }
                });
            }

        }

        /**
         * 通过微信支付
         *
         * @param json    微信支付内容
         */
        public void payByWeChat(String json, boolean setAuto) {
            // Only the auto path checks that WeChat is installed; the normal path starts the pay
            // activity directly.
            if (setAuto) {
                if (AppInstallChecker.isInstalled(mDelegateFragment.getActivity(),
                        "com.tencent.mm")) {
                    Intent intent = new Intent(mDelegateFragment.getActivity(), WXPayEntryActivity.class);
                    intent.putExtra("pay_app_type", "player2");
                    intent.putExtra("pay_req_json_str", json);
                    intent.putExtra("pay_auto", json);
                    mDelegateFragment.getActivity().startActivity(intent);
                } else {
                    this.mDelegateFragment.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            DialogUtils.showMessage(mDelegateFragment.getActivity(),
                                    mDelegateFragment.getString(com.zaltatro.common.R.string.dialog_save_title), "请安装微信后使用");
                        }
                    });
                }
            } else {
                Intent intent = new Intent(mDelegateFragment.getActivity(), WXPayEntryActivity.class);
                intent.putExtra("pay_app_type", "player2");
                intent.putExtra("pay_req_json_str", json);
                mDelegateFragment.getActivity().startActivity(intent);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The prepay id is recorded after the activity is started; JSON without it
                    // keeps the previous value.
                    if (jsonObject.has("prepayid")) {
                        this.wxPrepayIds = jsonObject.optString("prepayid", "");
                    }
                } catch (JSONException e) {
                    DebugLog.printException(e);
                }
            }
        }

        private String wxPrepayIds = "";

        private TitleTabBar webViewHelper;

        public void setWebViewHelperFlag(boolean fla) {
            // The tab bar is created once on first use and reused afterwards.
            if (webViewHelper == null) {
                webViewHelper = new TitleTabBar(
                        mDelegateFragment, mWebCallback);
            }
            webViewHelper.setTabVisible(fla);
        }

        /**
         * tab切换
         */
        public void setWebViewTab(final int index,
                                  final boolean isFromJavaSelf) {
            // Does nothing until setWebViewHelperFlag has created the tab bar.
            if (webViewHelper != null) {
                this.webViewHelper.selectTab(index, isFromJavaSelf);
            }
        }

        private void switchTabFromJson(final String jsonStr) {
            try {
                final JSONObject rootJson = new JSONObject(jsonStr);
                final int type = rootJson.optInt("type");
                final int current = rootJson.optInt("tab", -1);
                // Only load_url 1 marks the switch as coming from Java itself; a missing key
                // counts as false.
                final boolean isScrollFromH5 = rootJson.optInt("load_url", -1) == 1 ? true
                        : false;
                // JSON is parsed on the calling thread and only the view changes run on the UI
                // thread.
                this.mDelegateFragment.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Type 1 shows the tabs and any other type hides them; a tab is selected
                        // only for type 1 with a tab index of 0 or more.
                        setWebViewHelperFlag(type == 1);
                        if (type == 1 ) {
                            if(current >= 0){
                                setWebViewTab(current, isScrollFromH5);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }

        // 内嵌页点击注册
        public void popRegFragment() {

            // The network is checked first and shows a toast; online state second and shows the
            // offline dialog.
            if (DisplayUtils.isNetworkAvailable(mContext)) {
                if (EnvManager.isOnline()) {
                    if (DebugLog.DEBUG) {
                        DebugLog.debug("devreg", "内嵌页点击注册");
                    }
                    // The title is recorded before registration opens so the page can come back to
                    // it.
                    mIKGFlexoWebEvent.recordTitle(mDelegateFragment.getTitleDelegate().getTitle());
                    Intent intent = new Intent(mContext, CloudRegisterFragment.class);
                    intent.putExtra("activity_index_key", 18);
                    intent.putExtra("from_flexoweb_key", true);
                    intent.putExtra("title_from_flexoweb_key", mDelegateFragment.getTitleDelegate().getTitle());
                    intent.putExtra("title_key", mContext.getString(com.zaltatro.common.R.string.user_register));
                    mDelegateFragment.startActivity(intent);
                } else {
                    DisplayUtils.showOfflineDialog(mContext);
                }
            } else {
                mDelegateFragment.showToast(com.zaltatro.android.remix.R.string.c2a);
            }
        }

    }

/*
 * Hosts the single-song purchase web page and reports its outcome to the rest of the app.
 * parseIntent either takes a ready URL from the intent or builds one from song extras. When
 * MusicFeesConfig is enabled, the first matching loadUrl is held back 4 s and the wallet parameter
 * is added at load time. EventBus events change back-key behaviour (BuyDialogEvent), force a
 * reload (ReloadEvent) or close the page (VipPageCloseEvent, RechargeEvent). hasCharged and
 * keepOpen together decide whether onDestroy sends a not-recharged broadcast, and canReload lets
 * at most one load through the delayed path or reloadUrl.
 */
package com.zaltatro.framework.musicfees.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.asset.AssetDataChangeEvent;
import com.zaltatro.android.app.flexowebview.KGFlexoWebActivity;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.useraccount.utils.UrlBuilder;
import com.zaltatro.android.useraccount.vippage.VipPageConfig;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter2;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.musicfees2.core.config.MusicFeesConfig;
import com.zaltatro.common.musicfees2.core.event.ReloadEvent;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EncodeUtils;
import com.zaltatro.crash.CrashReporter;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.musicfees.callback.PayCallback;
import com.zaltatro.framework.musicfees.config.FeesConfigUtils;
import com.zaltatro.framework.musicfees.limitedfree.KubiBuyRecordManager;
import com.zaltatro.framework.musicfees.utils.SingleBuyLabelV2Util;
import com.zaltatro.framework.musicfees.vip.RechargeEvent;
import com.zaltatro.framework.musicfees.vip.VipPageCloseEvent;
import com.zaltatro.framework.service.ipc.core.util.SongNameParser;

import de.greenrobot.event.EventBus;

public class MusicBuyWebActivity extends KGFlexoWebActivity implements PayCallback  {
    /**
     * Compared with the from_type extra. When the two are equal and jump_url is set, the intent
     * URL is used unchanged, and a back press may post a page-close event. The field is public and
     * non-final, so other code can change which value counts as default.
     */
    public static int defaultFromType = 1;
    private String hash;
    private long startTime;

    private String dialogText;
    BuyDialogEvent pendingEvent;
    /**
     * Set when a purchase is treated as done (pay callback, dialog negative button, type-3 event);
     * it suppresses the not-recharged broadcast in onDestroy.
     */
    private boolean hasCharged = false;
    /**
     * Overwritten by every non-null BuyDialogEvent, so only a type 3 in the latest event counts.
     */
    private boolean needCloseOtherPage = false;//是否关闭其他html 页面
    /**
     * Cleared when a close or recharge event finishes the page, so onDestroy does not send the
     * not-recharged broadcast.
     */
    private boolean keepOpen = true;
    MessageDialog dialog;

    /**
     * 4000 ms when this page built its own URL with MusicFeesConfig enabled, otherwise 0. A
     * positive value routes matching loadUrl calls through the delayed runnable.
     */
    protected int delayMillis;
    /**
     * Cleared by the first delayed load or by reloadUrl; after that, both paths ignore further
     * requests.
     */
    private boolean canReload = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before parseIntent and super.onCreate, so events are received from the start;
        // it is unregistered at the end of onDestroy.
        EventBus.getDefault().register(this);
        mtitle = "单曲购买";
        // Runs before super.onCreate, so mUrl, mtitle and delayMillis are already set when the
        // base class's onCreate runs.
        parseIntent();
        super.onCreate(savedInstanceState);
        getStartFragment().setFragmentFirstStartInvoked();
        // Only the built-URL path sets startTime. With no delay, parseIntent already tried to
        // start the fragment, possibly before it existed; the fragmentStarted flag makes this
        // retry a no-op if that first try succeeded.
        if (startTime > 0 && delayMillis == 0) {
            notifyFragmentStart();
        }
        dialog = new MessageDialog(this);
        dialog.setButtonMode(2);
        dialog.setNegativeHint("退出");
        dialog.setPositiveHint("返回");
        // The positive button only closes the dialog and stays on the page. The negative button
        // treats the purchase as done, broadcasts success and leaves.
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                dialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                hasCharged = true;
                notifyBuySuccess();
                finish();
            }

            @Override
            public void onOptionClick(DialogOption option) {
            }
        });
    }

    @Override
    public String getDialogText() {
        return dialogText;
    }

    /**
     * Type 100 closes an open dialog. Any other positive type is kept for the next back press, and
     * swipe-back is disabled so leaving goes through onKeyDown and handleBackPress.
     */
    public void onEventMainThread(BuyDialogEvent event) {
        if (event != null) {
            needCloseOtherPage = event.type == 3;
        }
        if (event != null && event.type == 100) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if (event != null && event.type > 0) {
            getStartFragment().getTitleDelegate().setLeftIcon(R.drawable.ks);
            setSwipeBackEnabled(false);
            pendingEvent = event;
        }
    }


    private MusicBuyInnerFragment innerFragment;
    /**
     * Type 1 adds the wallet parameter if it is missing, starts the fragment and reloads.
     * reloadUrl also cancels any pending delayed load and does nothing once a load has gone
     * through that path.
     */
    public void onEventMainThread(ReloadEvent event) {
        if (event != null && event.getType() == 1) {
            if (!TextUtils.isEmpty(mUrl)) {
                mUrl = appendWalletParam(mUrl);
                notifyFragmentStart();
                if (DebugLog.enabled) {
                    DebugLog.log("zzm-log", "reload event mUrl:"+mUrl);
                }
                reloadUrl(mUrl);
            }
        }
    }

    /**
     * Guards notifyFragmentStart so onUrlPrepared is delivered at most once.
     */
    private boolean fragmentStarted = false;
    private void parseIntent() {
        Intent intent = getIntent();
        if(intent != null) {
            mUrl = getIntent().getStringExtra("jump_url");
            dialogText = getIntent().getStringExtra("dialog_text");
            mtitle = getIntent().getStringExtra("h5_title");
            fromType = getIntent().getIntExtra("from_type", 0);
            // A jump_url with the default from_type is used as is: no wallet parameter, no delay,
            // and startTime stays 0, so no APM timing is reported.
            if (!TextUtils.isEmpty(mUrl) && isDefaultFromType()) {
                return;
            }
            // Builds the purchase URL from the song extras instead, replacing any h5_title.
            mtitle = "单曲购买";
            int goodId = intent.getIntExtra("good_id", -1);
            hash = intent.getStringExtra("hash");
            int funnelSourceId = intent.getIntExtra("funnel_source_id", -1);
            String songName = intent.getStringExtra("song_name");
            int coinPrice = intent.getIntExtra("coin_price", -1);
            String albumId = intent.getStringExtra("album_id");
            boolean canShowMusic = intent.getBooleanExtra("can_show_music", true);
            // Index 0 is used as the singer name and index 1 as the song name below.
            String songArtist[] = SongNameParser.parse(songName);
            long mixSongId = intent.getLongExtra("mix_song_id", 0);
            boolean canSupportCouponDownload = intent.getBooleanExtra("can_support_coupon_download", false);
            if(DebugLog.enabled){
                DebugLog.log("zzm-log-download", "canSupportCouponDownload:" + canSupportCouponDownload);
            }

            if (VipPageConfig.isVipPage) {
                baseUrl = ConfigManager.getInstance().getString(AppConstants.SINGLE_BUY_URL_VIP);
            } else {
                baseUrl = ConfigManager.getInstance().getString(AppConstants.SINGLE_BUY_URL);
            }
            StringBuilder sui = new StringBuilder(baseUrl);
            String singerName = songArtist[0];
            sui.append("?hash=");
            sui.append(hash);
            sui.append("&id=");
            sui.append(goodId);
            sui.append("&album_id=");
            sui.append(albumId);
            sui.append("&songName=");
            sui.append(EncodeUtils.encode(songArtist[1]));
            sui.append("&singerName=");
            sui.append(EncodeUtils.encode(singerName));
            sui.append("&price=");
            // The coin price is in hundredths, so 150 becomes 1.5; a missing extra gives -1 and
            // thus -0.01.
            sui.append((float)coinPrice / 100f);
            sui.append("&isHideMusic=");
            // isHideMusic is 0 only when the single-buy config flag, the label visibility check
            // for this singer and can_show_music all allow it; otherwise it is 1.
            sui.append(isSingleBuyEnabled(singerName) && canShowMusic ? 0 : 1);
            sui.append("&supportCouponDownload=");
            sui.append(canSupportCouponDownload ? 1 : 0);
            // Optional parameters are appended only when their extras arrived with non-default
            // values.
            if (funnelSourceId != -1) {
                sui.append("&source_id=");
                sui.append(funnelSourceId);
            }
            if (mixSongId != 0) {
                sui.append("&mixSongId=");
                sui.append(mixSongId);
            }
            mUrl = UrlBuilder.buildUrl(sui.toString());
            // With MusicFeesConfig enabled, the wallet parameter and the fragment start are
            // deferred to the delayed load in loadUrl; otherwise both happen right away.
            delayMillis = MusicFeesConfig.enabled ? 4000 : 0;
            if (!MusicFeesConfig.enabled) {
                mUrl = appendWalletParam(mUrl);
                notifyFragmentStart();
            }
            // Start point for the APM page-load timing, reported once in onPageLoadResult.
            startTime = SystemClock.elapsedRealtime();
            if(DebugLog.enabled){
                DebugLog.log("MusicBuyWebActivity", mUrl);
            }
        }
    }

    private void notifyFragmentStart() {
        // getStartFragment may still be null early in onCreate; the flag then stays false and a
        // later call retries.
        if (!fragmentStarted && getStartFragment() != null) {
            getStartFragment().onUrlPrepared();
            fragmentStarted = true;
        }
    }

    /**
     * 是否显示单曲购买H5页面按钮
     */
    private boolean isSingleBuyEnabled(String singerName) {
        return FeesConfigUtils.getConfigBool(AppConstants.SINGLE_BUY_CONFIG_KEY, true) && SingleBuyLabelV2Util.isSingleBuyVisible(SingleBuyLabelV2Util.SINGLE_BUY_TYPE_5, singerName);
    }

    public String appendWalletParam(String url)
    {
        // The contains check makes repeated calls harmless, for example when a ReloadEvent and the
        // delayed load both pass the same URL: "...?hash=h&id=5" becomes
        // "...?hash=h&id=5&wallet=<id>" once and then stays unchanged.
        if(!TextUtils.isEmpty(url) && !url.contains("&wallet="))
        {
            url = url.concat("&wallet=").concat(PreferenceManager2.getInstance().getWalletId());
            // Keeps the inner fragment's URL in step with the one actually loaded, since its
            // getUrl returns this value.
            if(innerFragment != null) {
                innerFragment.setUrl(url);
            }
        }
        return url;
    }

    private String baseUrl = "";
    private int fromType = 0;

    private boolean isDefaultFromType() {
        return fromType == defaultFromType;
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        // Any progress dialog is closed when the page goes to the background.
        dismissProgressDialog();
    }

    @Override
    public void onPayFinished(String result)
    {
        // Only marks the purchase as done. No success broadcast is sent here, but onDestroy then
        // skips the not-recharged broadcast.
        hasCharged = true;
    }

    /**
     * The outcome depends on the last BuyDialogEvent. Type 2 shows the dialog with the event's
     * title, message and positive text and stays on the page. Type 3 treats the purchase as
     * successful before leaving. Any other type, or no event at all, just finishes.
     */
    private void handleBackPress() {
        if (pendingEvent != null) {
            if (pendingEvent.type == 2) {
                dialog.setTitle(pendingEvent.title);
                dialog.setMessage(pendingEvent.message);
                dialog.setPositiveHint(pendingEvent.positiveHint);
                dialog.show();
            } else if (pendingEvent.type == 3) {
                hasCharged = true;
                notifyBuySuccess();
                finish();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onPageLoadResult(boolean success, int errorCode) {
        // startTime is non-zero only for a built URL and is reset below, so only the first load
        // result is reported. On failure, the error code is turned into an ApmRecord whose fields
        // are attached.
        if (startTime > 0) {
            ApmReporter2.getInstance().recordTimePoint(ApmDataEnum.APM_COIN_BUY_PAGE_ERROR, startTime);
            if (!success) {
                ApmRecord record = com.zaltatro.common.useraccount.utils.UserAccountUtil.createApmRecord(errorCode + "");
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_COIN_BUY_PAGE_ERROR, "te", record.getTe());
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_COIN_BUY_PAGE_ERROR, "position", record.getPosition() + "");
                ApmReporter2.getInstance().putString(ApmDataEnum.APM_COIN_BUY_PAGE_ERROR, "fs", record.getFs());
            }
            ApmReporter2.getInstance().putFlag(ApmDataEnum.APM_COIN_BUY_PAGE_ERROR,success);
            ApmReporter2.getInstance().recordDuration(ApmDataEnum.APM_COIN_BUY_PAGE_ERROR, -2L);
            startTime = 0;
        }
    }

    @Override
    protected boolean isMenuVisible() {
        return false;
    }

    @Override
    protected boolean isProgressVisible() {
        return true;
    }

    @Override
    protected boolean isTitleBarVisible() {
        return true;
    }

    @Override
    protected boolean isBackKeyHandled() {
        return true;
    }

    /**
     * The fragment is kept so appendWalletParam can push updated URLs to it.
     */
    @Override
    protected KGFlexoWebActivity.KGFelxoWebFragment2 createFragment(){
        innerFragment = new MusicBuyInnerFragment();
        return innerFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every back key press is consumed here; super only sees other keys.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            handleBackPress();
            if (DebugLog.enabled) {
                DebugLog.log("zzm-log", "mType:" + fromType +
                        "needCloseOtherWebPage:" + needCloseOtherPage + "hasCharge:" + hasCharged);
            }
            // Also closes other web pages when the last BuyDialogEvent was type 3 and from_type is
            // the default. This activity is registered too, so its own handler receives the type-4
            // event, clears keepOpen and finishes.
            if (isDefaultFromType() &&
                    needCloseOtherPage) {
                EventBus.getDefault().post(new VipPageCloseEvent(4, -1));
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onEventMainThread(final VipPageCloseEvent event) {

        // Types 4 and 1 close this page. keepOpen is cleared so onDestroy does not add a
        // not-recharged broadcast.
        if (event.getType() == 4 ||
                event.getType() == 1) {
            keepOpen = false;
            getActivity().finish();

        }
    }

    public void onEvent(RechargeEvent event) {
        // On status 1, the broadcast carries hasrecharge false together with use_coupon_download
        // true, the song and the download trace. Clearing keepOpen stops onDestroy from sending a
        // second broadcast.
        if (1 == event.getStatus()) {
            keepOpen = false;
            Intent intent = new Intent("action_has_recharge");
            intent.putExtra("hasrecharge", false);
            intent.putExtra("immediate_finish", !TextUtils.isEmpty(getDialogText()));
            intent.putExtra("use_coupon_download", true);
            intent.putExtra("kgmusic", (Parcelable) event.getKgMusic());
            intent.putExtra("download_trace_model", event.getDownloadTrace());
            BroadcastHelper.sendBroadcast(intent);
            //关闭页面
            getActivity().finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Sent only when the page closes with no purchase and no close or recharge event;
        // immediate_finish is true when a dialog_text extra was given.
        if (!hasCharged && keepOpen) {
            Intent intent = new Intent("action_has_recharge");
            intent.putExtra("hasrecharge", hasCharged);
            intent.putExtra("immediate_finish", !TextUtils.isEmpty(getDialogText()));
            BroadcastHelper.sendBroadcast(intent);
        }
        // Drops any delayed load still waiting, so it cannot run after the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private Handler handler;
    /**
     * Delays only URLs containing baseUrl, and only when this page built its own URL with
     * MusicFeesConfig enabled; every other URL loads at once through super.
     */
    @Override
    public void loadUrl(final String url) {

        // 购买页延迟加载，加载时补上 wallet 参数
        if (delayMillis > 0 && !TextUtils.isEmpty(mUrl) &&
                url.contains(baseUrl)) {
            if(DebugLog.enabled){
                DebugLog.log("zzm-log", "KGFelxoWebFragment2 load url-- :" + url);
            }
            if (!canReload) {
                return;
            }
            // A thread without a Looper is reported to the crash reporter and logged, but
            // execution continues.
            if (Looper.myLooper() == null) {
                CrashReporter.report(new NullPointerException("Looper is null in current thread"));
                Log.e("MusicBuyWeb", "looper is null !!!");
            }
            // All calls share one handler so onDestroy and reloadUrl can drop every pending
            // runnable; canReload lets only the first one load.
            if (handler == null) {
                handler = new SafeHandler();
            }
            // For example, with delayMillis 4000 the page loads 4 s after the request; if a
            // ReloadEvent arrives first, reloadUrl removes this runnable and loads at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (DebugLog.enabled) {
                        DebugLog.log("zzm-log", "KGFelxoWebFragment2 load url :" + delayMillis +
                                "url:" + url);
                    }
                    // Checked again at run time because reloadUrl or an earlier runnable may have
                    // loaded in the meantime.
                    if (canReload) {
                        // MusicBuyWebActivity.super calls the base loadUrl and bypasses this
                        // override, so the call is not delayed a second time.
                        MusicBuyWebActivity.super.loadUrl(appendWalletParam(url));
                        notifyFragmentStart();
                        canReload = false;
                    }
                }
            }, delayMillis);

        } else {
            super.loadUrl(url);
        }
    }

    /**
     * Cancels pending delayed loads first, so nothing stays queued even when canReload is already
     * false. It then loads once and blocks any further delayed or reload loads.
     */
    public void reloadUrl(String url) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (DebugLog.enabled) {
            DebugLog.log("zzm-log", "reLoadUrl -- canReload:" + canReload);
        }
        if (!canReload) {
            return;
        }
        canReload = false;
        super.loadUrl(url);
    }

    /**
     * Records the hash as current in KubiBuyRecordManager, broadcasts the success with song_hash
     * and posts an AssetDataChangeEvent. hash is null when the intent URL was used as is.
     */
    public void notifyBuySuccess() {
        KubiBuyRecordManager.getInstance().setCurrentHash(hash);
        Intent intent = new Intent("com.zaltatro.android.action.buy_music_success");
        intent.putExtra("song_hash", hash);
        BroadcastHelper.sendBroadcast(intent);
        EventBus.getDefault().post(new AssetDataChangeEvent());
    }
}

/*
 * Base host for the music-fee dialogs. It keeps references to the purchase, VIP, wallet, coupon,
 * package and progress dialogs that subclasses create, and reacts to app-wide broadcasts about
 * login, logout, VIP or package state, payment and recharge by dismissing, refreshing or
 * re-enabling buying. onCreate registers one nested receiver for a fixed set of actions, and that
 * receiver routes each action to a protected onReceive hook that subclasses can override. Flags
 * such as loginJustSucceeded, walletShown and state are written in one place and read in another.
 * onDestroy releases the controller, unregisters the receivers and closes open dialogs, while
 * saveState hides them through HideDialogUtils together with taskList.
 */
package com.zaltatro.framework.musicfees.ui.dialog2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.widget.bottom.BottomDialog;
import com.zaltatro.android.common.widget.wheel.WheelDialog;
import com.zaltatro.android.audiobook.detail.widget.AlbumPayDialog;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.mymusic.playlist.copyright.CopyrightDialog;
import com.zaltatro.android.netmusic.search.recommend.ui.ReplaceForbiddenMusicDialog;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.feeswitch.HideDialogUtils;
import com.zaltatro.common.musicfees.dispatch.FeeTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.KGProgressDialog;
import com.zaltatro.framework.musicfees.MusicPackageAdInfo;
import com.zaltatro.framework.musicfees.check.CouponAdTaskManager;
import com.zaltatro.framework.musicfees.check.MusicFeesChecker;
import com.zaltatro.framework.musicfees.download.DownloadDialog;
import com.zaltatro.framework.musicfees.FeeMusicUtil;
import com.zaltatro.framework.musicfees.ui.BuyDialog;
import com.zaltatro.framework.musicfees.ui.DialogUtils;
import com.zaltatro.framework.musicfees.ui.PurchaseDialog;
import com.zaltatro.framework.musicfees.ui.VipGuideDialog;
import com.zaltatro.framework.musicfees.ui.VipPopupDialog;
import com.zaltatro.framework.musicfees.ui.dialog2.base.receiver.ReceiverHelper;
import com.zaltatro.framework.musicfees.ui.dialog.FeeDialogController;
import com.zaltatro.framework.musicfees.ui.dialog.VipDialog;
import com.zaltatro.framework.musicfees.ui.dialog3.FeeBuyDialog;
import com.zaltatro.framework.musicfees.ui.dialog3.FeeOptionDialog;
import com.zaltatro.framework.musicfees.ui.dialog3.WalletDialog;
import com.zaltatro.framework.musicfees.vip.VipPayEvent;
import com.zaltatro.framework.musicfees.packagead.PackageDialog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * Subclasses supply shouldShowAlbumDialog and may override the default hooks and policies further
 * down.
 */
public abstract class MusicFeesDialogHost extends BuyListDelegate {
    protected static final String TAG = MusicFeesDialogHost.class.getSimpleName();

    protected WheelDialog wheelDialog;
    protected BottomDialog bottomDialog;
    protected KGProgressDialog waitingDialog;
    protected FeeOptionDialog downloadDialog;
    protected BaseDialog progressDialog;
    protected MessageDialog confirmDialog;
    protected MessageDialog tipDialog;
    protected MessageDialog payTipDialog;
    protected VipPopupDialog vipDialog;
    protected VipGuideDialog vipGuideDialog;
    protected PackageDialog packageDialog;
    protected DownloadDialog musicFeeDialog;
    protected FeeBuyDialog couponDialog;
    protected WalletDialog walletDialog;
    protected BuyDialog buyDialog;
    protected MessageDialog alertDialog;
    protected PurchaseDialog purchaseDialog;
    protected AlbumPayDialog audioBookDialog;
    protected VipDialog albumBuyHelper;
    protected FeeDialogController albumChecker;
    protected MessageDialog noticeDialog;
    protected ReplaceForbiddenMusicDialog recommendDialog;
    protected CopyrightDialog copyrightDialog;

    /**
     * Only stored by setDiscount in this class; the pay-finished check reads
     * DialogUtils.getDiscount() instead.
     */
    protected float discount;
    /**
     * Read by isCurrentAlbumBuy together with the wheel dialog; it is not set in this class.
     */
    protected boolean walletShown = false;
    protected boolean hasPendingDialog = false;
    protected boolean isCheckedPending = false;
    protected boolean hasPendingAction = false;
    protected boolean isPlaybackLocked = false;
    /**
     * Read by onReceivePayFinished as a percentage. It is divided by 100.0F, so a state of 80
     * becomes 0.8.
     */
    protected int state = 0;
    protected String lastAction;
    /**
     * Set by onReceiveLoginSuccess. While true, onReceivePayStatusChange only dismisses a showing
     * VIP dialog whose type is still buyable.
     */
    protected boolean loginJustSucceeded = false;
    protected boolean isInitialized = false;
    protected int lastDialogIndex = -1;
    protected int pendingCount;
    /**
     * The MusicFeesReceiver registered in onCreate and unregistered in onDestroy; onRestoreState
     * also hands it to receiverHelper.
     */
    private BroadcastReceiver loginReceiver;
    /**
     * Created lazily by getReceiverHelper, which only the receiver calls, so it stays null until
     * the first broadcast that passes the task check.
     */
    private ReceiverHelper receiverHelper;

    public MusicFeesDialogHost(FeeTask controller) {
        super(controller);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceivers();
        lastAction = null;
        // When a user is already logged in at creation, the flag is false, so a later pay-status
        // broadcast dismisses a showing VIP dialog without the buyable-type check.
        if (UserPrefs.hasValidUser()){
            loginJustSucceeded = false;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        getController().release();
        if(this.loginReceiver != null) {
            BroadcastHelper.unregister(this.loginReceiver);
        }

        if(this.wheelDialog != null && this.wheelDialog.isShowing()) {
            this.wheelDialog.dismiss();
        }

        if(this.waitingDialog != null && this.waitingDialog.isShowing()) {
            this.waitingDialog.dismiss();
        }

        if(this.payTipDialog != null && this.payTipDialog.isShowing()) {
            this.payTipDialog.dismiss();
        }

        // These two go through DialogUtils.dismissDialog instead of the inline null-and-showing
        // check used for the others.
        DialogUtils.dismissDialog(this.audioBookDialog);
        DialogUtils.dismissDialog(this.progressDialog);
        if(this.vipDialog != null && this.vipDialog.isShowing()) {
            this.vipDialog.dismiss();
        }

        if(this.purchaseDialog != null && this.purchaseDialog.isShowing()) {
            this.purchaseDialog.dismiss();
        }

        dismissProgressDialog(this.downloadDialog);
        if(this.buyDialog != null && this.buyDialog.isShowing()) {
            this.buyDialog.dismiss();
        }

        if(this.packageDialog != null && this.packageDialog.isShowing()) {
            this.packageDialog.dismiss();
        }

        if(this.noticeDialog != null && this.noticeDialog.isShowing()) {
            this.noticeDialog.dismiss();
        }

        if(this.vipGuideDialog != null && this.vipGuideDialog.isShowing()) {
            this.vipGuideDialog.dismiss();
        }

        if(this.musicFeeDialog != null && this.musicFeeDialog.isShowing()) {
            this.musicFeeDialog.dismiss();
        }

        if(this.couponDialog != null && this.couponDialog.isShowing()) {
            this.couponDialog.dismiss();
        }

        if(this.walletDialog != null && this.walletDialog.isShowing()) {
            this.walletDialog.dismiss();
        }

        if(this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
        }

        if(this.recommendDialog != null && this.recommendDialog.isShowing()) {
            this.recommendDialog.dismiss();
        }
        // CouponAdTaskManager is a process-wide singleton, so this clears its config for every
        // user of it, not only this host.
        CouponAdTaskManager.getInstance().clearConfigData();


        // Null unless a broadcast reached getReceiverHelper through the receiver's task check.
        if (receiverHelper != null) {
            receiverHelper.unregisterAll();
        }
    }

    /**
     * Closes a dialog only when it exists and is showing. Used for downloadDialog both here and
     * after a finished payment.
     */
    private void dismissProgressDialog(BaseDialog dialog) {
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    @Override
    public int getState() {
        return this.state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void setDiscount(float discount) {
        this.discount = discount;
    }


    @Override
    public boolean isCurrentAlbumBuy() {
        boolean isShowing = DialogUtils.isDialogShowing(this.wheelDialog) || this.walletShown;
        if(DebugLog.enabled){
            DebugLog.log(this.tag, "isCurrentAlbumBuy/isShownWalletDialog=" + this.walletShown + "; buyAlbumDialog.isShowing()=" + DialogUtils.isDialogShowing(this.wheelDialog));
        }

        return isShowing;
    }

    @Override
    public void updatePackageAd(MusicPackageAdInfo adInfo) {
        if(this.packageDialog != null && this.packageDialog.isShowing()){
            this.packageDialog.setPackageAd(adInfo);
        }
    }

    protected boolean isLoadingShowing(){
        // && binds tighter than ||, so this is true when either the wheel dialog or the waiting
        // dialog exists and is showing.
        if (this.wheelDialog != null && this.wheelDialog.isShowing()
                || this.waitingDialog != null && this.waitingDialog.isShowing()) {
            return true;
        }

        return false ;
    }

    //region broadcast

    private void registerReceivers(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.user_login_success");
        intentFilter.addAction("com.zaltatro.android.user_logout");
        intentFilter.addAction("com.zaltatro.android.action.vip_state_change");
        intentFilter.addAction("com.zaltatro.android.action.music_package_state_change");
        intentFilter.addAction("com.zaltatro.android.action.lbook.vip_state_change");
        intentFilter.addAction("com.zaltatro.android.action.user_pay_finished");
        intentFilter.addAction("action_has_recharge");
        intentFilter.addAction("action_login_activity_finish");
        intentFilter.addAction("com.zaltatro.android.add_net_fav_success");
        intentFilter.addAction("android.intent.action.cloudmusic.success");
        intentFilter.addAction("com.zaltatro.android.action.start_coin_pay");
        intentFilter.addAction("com.zaltatro.android.action.buy_music_success");
        intentFilter.addAction("com.zaltatro.android.action.action_send_destory_mgs");
        // The receiver gets the activity, which it holds weakly, and this host, which it holds
        // strongly.
        this.loginReceiver = new MusicFeesReceiver(this.activity, this);
        BroadcastHelper.register(this.loginReceiver, intentFilter);
    }

    private ReceiverHelper getReceiverHelper() {
        // Tagged with the runtime subclass name, so each concrete host gets a differently named
        // helper.
        if (receiverHelper == null) {
            receiverHelper = new ReceiverHelper(getClass().getSimpleName());
        }
        return receiverHelper;
    }


    @Override
    public void onRestoreState(Object state) {
        super.onRestoreState(state);
        if (this.receiverHelper != null){
            this.receiverHelper.registerWith(this.loginReceiver);
        }
    }

    protected void onReceiveLogout(Context context, Intent intent) {
        // On logout only the VIP dialog is closed; other open dialogs stay as they are.
        if (DebugLog.enabled){
            DebugLog.log(this.tag, "onReceiveLogout");
        }
        if (this.vipDialog != null && this.vipDialog.isShowing()){
            this.vipDialog.dismiss();
        }

    }

    protected void onReceiveLoginSuccess(Context context, Intent intent) {
        // After a login, the host either refreshes the bottom dialog or closes the wheel dialog
        // and, for users without an active music VIP, closes one blocking dialog and re-enables
        // buying after a delay.
        if (DebugLog.enabled){
            DebugLog.log(this.tag, "onReceiveLoginSucess");
        }

        this.loginJustSucceeded = true;
        // A bottom dialog showing with an empty pending buy list is refreshed in place, and the
        // method returns without touching the wheel dialog or the buy-enable timer.
        if(this.bottomDialog != null && this.bottomDialog.isShowing() && getPendingBuyList().size() == 0){
            bottomDialog.refresh(true);
            return;
        }

        if (this.wheelDialog != null && this.wheelDialog.isShowing()){
            this.wheelDialog.dismiss();
        }

        // When music VIP is active after login, the method stops after closing the wheel dialog
        // and leaves buying as it was.
        if (!UserPrefs.isMusicVipActive()) {
            // The else-if chain closes only the first showing dialog in this order, for example
            // payTipDialog when both it and couponDialog are open.
            if (this.payTipDialog != null && this.payTipDialog.isShowing()){
                this.payTipDialog.dismiss();
            } else if (bottomDialog != null && bottomDialog.isShowing()) {
                bottomDialog.dismissToBottom();
            } else if (couponDialog != null && couponDialog.isShowing()) {
                this.couponDialog.dismiss();
            } else if (walletDialog != null && walletDialog.isShowing()) {
                this.walletDialog.dismiss();
            } else if (alertDialog != null && alertDialog.isShowing()) {
                this.alertDialog.dismiss();
            }
            // Buying is re-enabled and the listener is delayed by the same 800 ms, so both wait on
            // the same interval.
            this.setBuyEnabledWithTime(true, 800L);
            listener.delay(800L);
        }
    }

    protected void onReceiveLoginActivityFinish(Context context, Intent intent) {
        // Runs when the login screen closes: if the user is still not logged in and none of the
        // listed purchase dialogs is showing, the next queued dialog is shown instead.
        if (DebugLog.enabled) {
            DebugLog.log(this.tag, "onReceiveLoginActivityFinish/isLogin=" + UserPrefs.hasValidUser());
        }
        if (!UserPrefs.hasValidUser()
                && !DialogUtils.isDialogShowing(this.purchaseDialog)
                && !DialogUtils.isDialogShowing(this.vipDialog)
                && !DialogUtils.isDialogShowing(this.musicFeeDialog)
                && !DialogUtils.isDialogShowing(this.couponDialog)
                && !DialogUtils.isDialogShowing(this.walletDialog)
                && !DialogUtils.isDialogShowing(this.alertDialog)
                && !DialogUtils.isDialogShowing(this.buyDialog)
                && !DialogUtils.isDialogShowing(this.downloadDialog)
                && (albumBuyHelper == null || !albumBuyHelper.isShowing())
                && (albumChecker == null || !albumChecker.isDialogShowing())) {
            showNextDialog();
        }
    }

    protected void onReceivePayStatusChange(Context context, Intent intent){
        // Handles VIP, package and buy-success broadcasts: it closes at most one showing dialog,
        // picked by the order of the chain below, then always re-enables buying and tells the
        // listener.
        if (DebugLog.enabled) {
            DebugLog.log(this.tag, "onReceivePayStatusChange");
        }

        if(payTipDialog != null && payTipDialog.isShowing()){
            payTipDialog.dismiss();
        } else if (bottomDialog != null && bottomDialog.isShowing()) {
            bottomDialog.dismissToBottom();
        } else if (wheelDialog != null && wheelDialog.isShowing()) {
            wheelDialog.dismiss();
        } else if (purchaseDialog != null && purchaseDialog.isShowing()) {
            this.purchaseDialog.dismiss();
        } else if (downloadDialog != null && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        } else if (buyDialog != null && buyDialog.isShowing()) {
            this.buyDialog.dismiss();
        } else if( packageDialog != null && packageDialog.isShowing()){
            packageDialog.dismiss();
        } else if (vipDialog != null && vipDialog.isShowing()){
            // Right after a login the VIP dialog closes only if its type is buyable for the
            // current buy type: isListenBuyable for "Listen", isOtherBuyable for any other type.
            // Otherwise it stays open.
            if (loginJustSucceeded) {
                int type = vipDialog.getType();
                if (getBuyStatus().getType().equals("Listen")) {
                    if (MusicFeesChecker.isListenBuyable(type)) {
                        vipDialog.dismiss();
                    }
                } else if (MusicFeesChecker.isOtherBuyable(type)) {
                    vipDialog.dismiss();
                }
            } else {
                vipDialog.dismiss();
            }

        } else if(vipGuideDialog != null && vipGuideDialog.isShowing()){
            this.vipGuideDialog.dismiss();
        } else if (couponDialog != null && couponDialog.isShowing()) {
            couponDialog.dismiss();
        } else if (this.buyDialog != null && this.buyDialog.isShowing()){
            this.buyDialog.dismiss();
        } else if (this.walletDialog != null && this.walletDialog.isShowing()){
            this.walletDialog.dismiss();
        } else if (alertDialog != null && alertDialog.isShowing()){
            this.alertDialog.dismiss();
        }

        // Runs whichever branch was taken, even when no dialog was showing.
        setBuyEnabled(true);
        listener.onPayStatusChanged();
    }


    protected void onReceivePayFinished(Context context, Intent intent) {
        // Shared by pay-finished and coin-pay-start broadcasts. The listener is notified before
        // the purchase, buy and download dialogs are closed.
        if (DebugLog.enabled){
            DebugLog.log(this.tag, "onReceivePayFinished/onReceiveStartCoinPay");
        }
        listener.onPayFinished();

        if(purchaseDialog != null && purchaseDialog.isShowing()){
            purchaseDialog.dismiss();
        }

        if(buyDialog != null && buyDialog.isShowing()){
            this.buyDialog.dismiss();
        }

        dismissProgressDialog(downloadDialog);

        // Buying is disabled only if the controller was not cancelled and the discount is at least
        // state/100. With state 80 (0.8), a discount of 0.9 disables buying, but 0.5 leaves it
        // unchanged.
        if (!this.getController().isCancelled()
                && !(DialogUtils.getDiscount() < this.getState() / 100.0F)) {
            this.setBuyEnabledWithTime(false, null);
        }
    }

    @Override
    public void saveState(Object state) {
        super.saveState(state);
        HideDialogUtils.hideDialogs(this.taskList, bottomDialog, wheelDialog, confirmDialog,
                tipDialog, payTipDialog, purchaseDialog, vipDialog, packageDialog, noticeDialog, audioBookDialog,
                progressDialog, buyDialog, musicFeeDialog, couponDialog, walletDialog, alertDialog, vipGuideDialog, downloadDialog);

        if (albumBuyHelper != null) {
            HideDialogUtils.hideDialogs(this.taskList, this.albumBuyHelper.getDialog());
        }

        if (albumChecker != null) {
            HideDialogUtils.hideDialogs(this.taskList, this.albumChecker.getDialog());
        }
    }

    /**
     * Returns true as soon as any of the listed dialogs or either album helper is showing.
     * waitingDialog is not part of this check.
     */
    public boolean isAnyDialogShowing() {
        if (!DialogUtils.isDialogShowing(bottomDialog) &&
                !DialogUtils.isDialogShowing(wheelDialog) &&
                !DialogUtils.isDialogShowing(confirmDialog) &&
                !DialogUtils.isDialogShowing(tipDialog) &&
                !DialogUtils.isDialogShowing(payTipDialog) &&
                !DialogUtils.isDialogShowing(purchaseDialog) &&
                !DialogUtils.isDialogShowing(vipDialog) &&
                !DialogUtils.isDialogShowing(packageDialog) &&
                !DialogUtils.isDialogShowing(noticeDialog) &&
                !DialogUtils.isDialogShowing(this.audioBookDialog) &&
                !DialogUtils.isDialogShowing(this.progressDialog) &&
                !DialogUtils.isDialogShowing(this.buyDialog) &&
                !DialogUtils.isDialogShowing(this.musicFeeDialog) &&
                !DialogUtils.isDialogShowing(this.couponDialog) &&
                !DialogUtils.isDialogShowing(this.walletDialog) &&
                !DialogUtils.isDialogShowing(this.alertDialog) &&
                !DialogUtils.isDialogShowing(this.downloadDialog) &&
                (albumBuyHelper == null || !albumBuyHelper.isShowing()) &&
                (albumChecker == null || !albumChecker.isDialogShowing()) &&
                !DialogUtils.isDialogShowing(vipGuideDialog)) {
            return false;
        }
        return true;
    }

    protected void onReceiveHasRecharge(Context context, Intent intent) {
        // Handles the recharge broadcast. All three extras default to false when absent, so an
        // intent without extras takes the last branch whenever the activity is resumed and not
        // finishing.
        boolean useCouponDownload;
        boolean immediateFinish;
        boolean hasRecharge = intent.getBooleanExtra("hasrecharge", false);
        immediateFinish = intent.getBooleanExtra("immediate_finish", false);
        useCouponDownload = intent.getBooleanExtra("use_coupon_download", false);
        if(DebugLog.enabled) {
            DebugLog.log(this.tag, "onReceiveHasRecharge[hasRecharge=" + hasRecharge + "/immediateFinish=" + immediateFinish + "]");
        }

        if(DebugLog.enabled) {
            DebugLog.log(this.tag, "onReceiveHasRecharge[isActivityResumed:" + this.activity.isResumed());
        }

        // A coupon-backed download takes priority: the intent's music is matched against the
        // pending buy list, the listener is hidden, and a VipPayEvent carrying the music and trace
        // model is posted on the default EventBus.
        if (useCouponDownload) {
            DownloadTraceModel downloadTraceModel = intent.getParcelableExtra("download_trace_model");
            KGMusic music = intent.getParcelableExtra("kgmusic");
            music = FeeMusicUtil.matchMusic(this.getPendingBuyList(), music);
            listener.hide();
            EventBus.getDefault().post(new VipPayEvent(music, downloadTraceModel, (short) 2));
        } else if (hasRecharge || this.activity.isFinishing() || !this.activity.isResumed()) {
            if (!hasRecharge && !this.activity.isFinishing() && !this.isAnyDialogShowing() && immediateFinish) {
                this.listener.hide();
            }
        } else if (!this.isAnyDialogShowing()) {
            if (!this.shouldShowAlbumDialog() && !this.shouldSkipPurchase() && !immediateFinish) {
                this.resetBuyState();
            } else {
                this.listener.hide();
            }
        }

    }

    /**
     * By default this hook and the three below only log. The receiver still routes their actions
     * here so that subclasses can override them.
     */
    protected void onReceiveAddNetFavSuccess(Context context, Intent intent) {
        if (DebugLog.enabled) {
            DebugLog.log(this.tag, "onReceiveAddNetFavSucess");
        }
    }

    protected void onReceiveCloudMusicSuccess(Context context, Intent intent) {
        if (DebugLog.enabled) {
            DebugLog.log(this.tag, "onReceiveCloudMusicSucess");
        }
    }

    /**
     * Called for the action_send_destory_mgs broadcast.
     */
    protected void onReceiveAlbumExit(Context context, Intent intent) {
        if (DebugLog.enabled) {
            DebugLog.log(this.tag, "onReceiveAlbumExit");
        }
    }

    protected void onReceiveLBookVipChanged(Context context, Intent intent) {
        if (DebugLog.enabled) {
            DebugLog.log(this.tag, "onReceiveLBookVipChanged");
        }
    }

    /**
     * Consulted only by onReceiveHasRecharge; returning true makes a recharge-free broadcast hide
     * the listener instead of resetting the buy state.
     */
    protected abstract boolean shouldShowAlbumDialog();

    @Override
    public boolean shouldSkipLoginCheck() {
        return false;
    }

    /**
     * Default policy; returning true makes onReceiveHasRecharge hide the listener instead of
     * calling resetBuyState.
     */
    protected boolean shouldSkipPurchase() {
        return false;
    }


    /**
     * Default is a no-op; subclasses override it to react to buy-state changes.
     */
    @Override
    public void onBuyStateChanged(int buyState) {
    }



    /**
     * Static nested receiver, so it carries no implicit outer reference. It keeps the activity in
     * a WeakReference and the presenter as a plain field.
     */
    private static class MusicFeesReceiver extends BroadcastReceiver {
        private WeakReference<AbsFrameworkActivity> activityRef;
        private MusicFeesDialogHost presenter;


        public MusicFeesReceiver(AbsFrameworkActivity activity, MusicFeesDialogHost presenter){
            this.activityRef = new WeakReference<AbsFrameworkActivity>(activity);
            this.presenter = presenter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            AbsFrameworkActivity activity = activityRef.get();
            // Broadcasts are dropped once the activity has been collected or is finishing, so no
            // handler runs against a dead screen.
            if(activity == null || activity.isFinishing()){
                return;
            }
            // While the presenter has tasks, an intent that ReceiverHelper.shouldIgnore flags is
            // offered to the helper, and this call creates the helper on first use. If
            // handleReceive returns false, normal dispatch continues below.
            if (this.presenter.hasTasks() && ReceiverHelper.shouldIgnore(presenter, intent)){
                if (presenter.getReceiverHelper().handleReceive(context, intent)){
                    return;
                }
            }
            String action = intent.getAction();
            if (DebugLog.enabled) {
                DebugLog.log(this.presenter.tag, "onReceive:action=" + action);
            }

            if("com.zaltatro.android.user_logout".equals(action)){
                presenter.onReceiveLogout(context, intent);
            } else if("com.zaltatro.android.user_login_success".equals(action)){
                presenter.onReceiveLoginSuccess(context, intent);
            } else if ("action_login_activity_finish".equals(action)) {
                presenter.onReceiveLoginActivityFinish(context, intent);
            } else if ("com.zaltatro.android.action.music_package_state_change".equals(action)  || "com.zaltatro.android.action.vip_state_change".equals(action)  || "com.zaltatro.android.action.buy_music_success".equals(action)) {
                presenter.onReceivePayStatusChange(context, intent);
            } else if("com.zaltatro.android.action.user_pay_finished".equals(action) || "com.zaltatro.android.action.start_coin_pay".equals(action)){
                presenter.onReceivePayFinished(context, intent);
            } else if( "action_has_recharge".equals(action)){
                presenter.onReceiveHasRecharge(context, intent);
            } else if("com.zaltatro.android.add_net_fav_success".equals(action)){
                presenter.onReceiveAddNetFavSuccess(context, intent);
            } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                presenter.onReceiveCloudMusicSuccess(context, intent);
            } else if ("com.zaltatro.android.action.action_send_destory_mgs".equals(action)) {
                presenter.onReceiveAlbumExit(context, intent);
            } else if ("com.zaltatro.android.action.lbook.vip_state_change".equals(action)) {
                presenter.onReceiveLBookVipChanged(context, intent);
            }

        }
    }

    //endregion

}

/*
 * Runs the VIP upsell for the daily list. Entry clicks check isNotVip: a non-VIP user gets a
 * broadcast receiver and the member dialog, while a VIP user just triggers the refresh callback.
 * The dialog's positive button opens the purchase screen for a signed-in user, or else records
 * pendingLoginAction 2 and starts login. On login success the receiver either tears down and
 * refreshes if the user is now VIP, or opens the purchase screen and resumes the dialog click
 * index. Purchase and VIP-state broadcasts tear down only once the user is VIP. Callers pair
 * registerReceiver with unregisterReceiver, which also dismisses the dialog.
 */
package com.zaltatro.android.netmusic.discovery.dailybills;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.musicfees.MusicFeeDispatcher;
import com.zaltatro.framework.musicfees.ui.DialogUtils;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.framework.musicfees.ui.dialog3.GravityTextBuilder;
import com.zaltatro.framework.musicfees.ui.dialog3.MemberDialogListener;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;

public class DailyBillsPurchaseGuide {
    /**
     * Replaced by showMemberDialog only when no dialog is currently showing.
     */
    private GravityTextBuilder memberDialog;
    private int sourceType;
    private DelegateFragment fragment;
    /**
     * Stays null while not registered, which lets registerReceiver and unregisterReceiver be
     * called more than once.
     */
    private PurchaseStateReceiver stateReceiver = null;
    private KpiEvent kpiEvent = null;
    /**
     * Starts at 0, is set to 2 when the positive button needs a login first, and is reset to -1
     * once the receiver has resumed after login.
     */
    private int pendingLoginAction = 0;
    /**
     * notifyRefresh calls this without a null check, so the constructor must receive a non-null
     * callback.
     */
    private RefreshCallback refreshCallback = null;

    public interface RefreshCallback {
        void onRefresh();
    }

    public DailyBillsPurchaseGuide(DelegateFragment delegateFragment, RefreshCallback refreshCallback, int sourceType) {
        this.fragment = delegateFragment;
        this.refreshCallback = refreshCallback;
        this.sourceType = sourceType;
        initKpiEvent();
    }

    public void registerReceiver() {
        // Registering again while a receiver exists does nothing.
        if (this.stateReceiver == null) {
            this.stateReceiver = new PurchaseStateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.zaltatro.android.action.music_package_state_change");
            intentFilter.addAction("com.zaltatro.android.action.vip_state_change");
            intentFilter.addAction("com.zaltatro.android.action.buy_music_success");
            intentFilter.addAction("com.zaltatro.android.user_login_success");
            intentFilter.addAction("com.zaltatro.android.action.music_package_state_change");
            intentFilter.addAction("com.zaltatro.android.action.buy_music_package_success");
            BroadcastHelper.registerReceiver(this.stateReceiver, intentFilter);
        }
    }

    public void unregisterReceiver() {
        // Dismisses the dialog even if no receiver was registered.
        if (this.stateReceiver != null) {
            BroadcastHelper.unregisterReceiver(this.stateReceiver);
            this.stateReceiver = null;
        }
        dismissDialog();
    }

    private class PurchaseStateReceiver extends BroadcastReceiver {
        private PurchaseStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (DailyBillsPurchaseGuide.this.fragment == null) {
                return;
            }
            String action = intent.getAction();
            if ("com.zaltatro.android.user_login_success".equals(action)) {
                // If the user who just signed in is already VIP, no purchase is needed.
                if (!DailyBillsPurchaseGuide.isNotVip()) {
                    DailyBillsPurchaseGuide.this.unregisterReceiver();
                    DailyBillsPurchaseGuide.this.dismissDialog();
                    DailyBillsPurchaseGuide.this.notifyRefresh();
                } else {
                    // A non-VIP login goes straight on to purchase; the receiver stays registered
                    // so it can catch the later purchase broadcast.
                    DailyBillsPurchaseGuide.this.openPurchase();
                    if (DailyBillsPurchaseGuide.this.memberDialog != null) {
                        // resume the action that was interrupted by the login prompt
                        if (DailyBillsPurchaseGuide.this.pendingLoginAction == 2) {
                            DailyBillsPurchaseGuide.this.memberDialog.setClickIndex(4000);
                        } else if (DailyBillsPurchaseGuide.this.pendingLoginAction == 7) {
                            DailyBillsPurchaseGuide.this.memberDialog.setClickIndex(4004);
                        }
                        // Reset so that a later login does not replay the click index.
                        DailyBillsPurchaseGuide.this.pendingLoginAction = -1;
                    }
                }
            } else if (("com.zaltatro.android.action.buy_music_package_success".equals(action) || "com.zaltatro.android.action.music_package_state_change".equals(action) || "com.zaltatro.android.action.buy_music_success".equals(action) || "com.zaltatro.android.action.vip_state_change".equals(action) || "com.zaltatro.android.action.music_package_state_change".equals(action)) && !DailyBillsPurchaseGuide.isNotVip()) {
                DailyBillsPurchaseGuide.this.unregisterReceiver();
                DailyBillsPurchaseGuide.this.dismissDialog();
                DailyBillsPurchaseGuide.this.notifyRefresh();
            }
        }
    }

    public void initKpiEvent() {
        this.kpiEvent = new KpiEvent();
        // Source types 1 and 2 share level 3057 and index 4000 and differ only in kind; any other
        // type leaves the KpiEvent with its defaults.
        switch (this.sourceType) {
            case 1:
                this.kpiEvent.setLevel(3057);
                this.kpiEvent.setKind(2085);
                this.kpiEvent.setIndex(4000);
                return;
            case 2:
                this.kpiEvent.setLevel(3057);
                this.kpiEvent.setKind(208501);
                this.kpiEvent.setIndex(4000);
                return;
            default:
                return;
        }
    }

    public void onVipEntryClick(int viewId) {
        // The view id R.id.fdz picks the button-click key; any other id uses the entry-click key.
        StatisticsEvent statisticsEvent = new StatisticsEvent(this.fragment.getContext(), viewId == R.id.fdz ? EasyTraceKeys.DAILY_BILLS_VIP_BUTTON_CLICK : EasyTraceKeys.DAILY_BILLS_VIP_ENTRY_CLICK);
        if (isNotVip()) {
            registerReceiver();
            showMemberDialog(this.fragment.getActivity());
            // Records membership as the text "非VIP" or "VIP".
            statisticsEvent.setVt("非VIP");
        } else {
            notifyRefresh();
            statisticsEvent.setVt("VIP");
        }
        BackgroundServiceUtil.trace(statisticsEvent);
    }

    /**
     * Runs the same flow as the overload above but always logs DAILY_BILLS_VIP_GUIDE_CLICK.
     */
    public void onVipEntryClick() {
        StatisticsEvent statisticsEvent = new StatisticsEvent(this.fragment.getContext(), StatisticsKeys.DAILY_BILLS_VIP_GUIDE_CLICK);
        if (isNotVip()) {
            registerReceiver();
            showMemberDialog(this.fragment.getActivity());
            statisticsEvent.setVt("非VIP");
        } else {
            notifyRefresh();
            statisticsEvent.setVt("VIP");
        }
        BackgroundServiceUtil.trace(statisticsEvent);
    }

    private void notifyRefresh() {
        this.refreshCallback.onRefresh();
    }

    /**
     * Source types 1 and 2 get their own text; any other type gets empty text and an empty button
     * label.
     */
    private GravityTextBuilder createMemberDialog(Context context) {
        String buttonText = "开通会员";
        String dialogSpaceContent = "";
        String dialogTitle = "";
        String dialogDesc = "";
        switch (this.sourceType) {
            case 1:
                dialogSpaceContent = "会员尊享多听30首歌曲的特权，开通会员畅享VIP歌曲";
                dialogTitle = "VIP尊享";
                dialogDesc = "多听30首歌";
                break;
            case 2:
                dialogSpaceContent = "会员可查看近5天的历史推荐记录，开通会员即可畅享特权";
                dialogTitle = "VIP尊享查看";
                dialogDesc = "历史推荐记录";
                break;
            default:
                buttonText = "";
                break;
        }
        return (GravityTextBuilder) new GravityTextBuilder(context).setText(dialogSpaceContent).setCloseable(false).setPositiveButton(buttonText, null, null).setTitleText(dialogTitle).setIconLabel(dialogDesc, R.drawable.exn).setKpiEvent(this.kpiEvent);
    }

    public void showMemberDialog(Context context) {
        // When a dialog is already showing, the call does nothing, so repeated clicks do not stack
        // dialogs.
        if (this.memberDialog == null || !this.memberDialog.isShowing()) {
            this.memberDialog = createMemberDialog(context);
            this.memberDialog.setMemberDialogAction(new MemberDialogListener.MemberDialogAction() {
                @Override
                public void onPositiveClick() {
                    if (UserPrefs.hasValidUser()) {
                        DailyBillsPurchaseGuide.this.openPurchase();
                        // 4000 is the same index the receiver restores when resuming
                        // pendingLoginAction 2 after login.
                        DailyBillsPurchaseGuide.this.memberDialog.setClickIndex(4000);
                        return;
                    }
                    // Remembered so the receiver can resume the purchase once the login broadcast
                    // arrives.
                    DailyBillsPurchaseGuide.this.pendingLoginAction = 2;
                    DailyBillsPurchaseGuide.this.requestLogin();
                }

                @Override
                public void onNegativeClick() {
                }

                @Override
                public void onNeutralClick() {
                }

                @Override
                public void onCloseClick() {
                    // unregisterReceiver already dismisses a showing dialog, so the dismiss that
                    // follows is a second call on the same dialog.
                    DailyBillsPurchaseGuide.this.unregisterReceiver();
                    DailyBillsPurchaseGuide.this.memberDialog.dismiss();
                }
            });
            this.memberDialog.show();
        }
    }

    private void openPurchase() {
        // Kind, category and remark come from the KpiEvent; initKpiEvent sets only the kind, so
        // category and remark keep their default values.
        MusicFeeDispatcher.startPurchase(this.fragment.getActivity(), 0, 0, "", this.kpiEvent.getKind(), this.kpiEvent.getCategory(), this.kpiEvent.getRemark());
    }

    private void dismissDialog() {
        // Dismisses only a dialog that exists and is showing.
        if (this.memberDialog != null && this.memberDialog.isShowing()) {
            this.memberDialog.dismiss();
        }
    }

    private void requestLogin() {
        // Does nothing without a fragment.
        if (this.fragment != null) {
            KGSystemUtil.startLoginForResult(this.fragment.getActivity(), "付费");
        }
    }

    // VIP types 1..6 or an active music package count as VIP
    public static boolean isNotVip() {
        // For example, vipType 3 counts as VIP; vipType 0 with music VIP type 0 does not; vipType
        // 7 with music VIP type 1 counts through the package.
        return (UserPrefs.getVipType() <= 0 || UserPrefs.getVipType() > 6) && UserPrefs.getMusicVipType() <= 0;
    }
}

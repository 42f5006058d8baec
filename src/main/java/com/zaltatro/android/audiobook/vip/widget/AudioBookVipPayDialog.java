/*
 * A purchase dialog for audiobook VIP access. The constructor finds the child views, sets the
 * recharge text from the daily-quota status, and routes every clickable view to one shared
 * listener. Showing the dialog goes show() → showDialog() → super.show(). Along the way it reports
 * an exposure funnel event and then notifies DataCollector. The pay button and the recharge text
 * behave the same way. They hand off to the callback's offline handler only when a callback is set
 * and there is no valid user; otherwise they open the VIP center and report buy-click statistics.
 */
package com.zaltatro.android.audiobook.vip.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.audiobook.vip.VipTextUtils;
import com.zaltatro.android.common.widget.KGScaleImageView;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.support.dexfail.DexFailHandler2;
import com.zaltatro.common.feeswitch.HideDialogUtils;
import com.zaltatro.common.feeswitch.ListenBookVipUtils;
import com.zaltatro.common.feeswitch.VipJumpHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.musicfees.ui.BaseFeeDialog;
import com.zaltatro.framework.musicfees.ui.FeesDialogInfo;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;
import com.zaltatro.framework.statistics.kpi.playsource.FunnelParamsBuilder;
import com.zaltatro.framework.statistics.kpi.playsource.FunnelReporter;

public class AudioBookVipPayDialog extends BaseFeeDialog {
    private KGScaleImageView payButton;
    private TextView tipText, rechargeText, refundText;
    private View contentView, closeView;
    protected FeesDialogInfo payCallback;
    private KpiEvent kpiEntity;
    private String sourceTag;
    /**
     * Used as the KPI event kind. No setter is shown, so every event built here gets 10007.
     */
    private int kpiId = 10007;
    private int fromSource;
    private int payType;

    public AudioBookVipPayDialog(Context context) {
        super(context, R.style.ew);
        setCanceledOnTouchOutside(true);
        DexFailHandler2.handle(this);
        payButton = (KGScaleImageView) findViewById(R.id.bep);
        tipText = (TextView) findViewById(com.zaltatro.common.R.id.kg_music_dialog_tip);
        rechargeText = (TextView) findViewById(R.id.bex);
        refundText = (TextView) findViewById(R.id.bew);
        contentView = findViewById(R.id.ber);
        closeView = findViewById(R.id.beq);
        // Must run after rechargeText is looked up above, because it writes into that view.
        updateTipText();
        bindClickListeners();
    }

    public void setSourceTag(String source) {
        this.sourceTag = source;
    }

    /**
     * Built once and cached, so sourceTag is captured at the first call. A setSourceTag after the
     * first exposure or click does not change the event that gets reported.
     */
    private KpiEvent getKpiEntity() {
        if (this.kpiEntity == null) {
            this.kpiEntity = new KpiEvent();
            kpiEntity.setLevel(20004);
            this.kpiEntity.setKind(kpiId);
            this.kpiEntity.setValue(sourceTag);
        }
        return this.kpiEntity;
    }

    private void reportExposure() {
        KpiEvent event = getKpiEntity();
        // The same cached event is later passed to trackBuyClick, which calls withUnsent(false)
        // and setIndex(30001) on it.
        event.withUnsent(true);
        FunnelReporter.report(new FunnelParamsBuilder(event));
    }

    protected void updateTipText() {
        boolean hasVip = ListenBookVipUtils.hasDailyQuota();
        rechargeText.setText(VipTextUtils.getVipStatusText(hasVip));
    }

    public void setFromSource(int source) {
        this.fromSource = source;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    private void bindClickListeners() {
        rechargeText.setOnClickListener(clickListener);
        refundText.setOnClickListener(clickListener);
        closeView.setOnClickListener(clickListener);
        payButton.setOnClickListener(clickListener);
        findViewById(R.id.bet).setOnClickListener(clickListener);
    }

    public void showDialog() {
        // Exposure is reported only when the decor view is not gone, but the dialog is shown in
        // both cases.
        if (!HideDialogUtils.isDecorViewGone(this)) {
            reportExposure();
        }
        super.show();
    }

    @Override
    protected boolean handleEvent(int arg1, int arg2) {
        return super.handleEvent(arg1, arg2);
    }

    private void onSecondaryClick() {
        if (this.payCallback != null) {
            this.payCallback.onSecondaryClick();
        }
    }

    /**
     * One listener serves all five clickable views. Any Throwable from DataCollector is swallowed,
     * so a tracking failure never stops onViewClick from running.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().onClick(v);
            } catch (Throwable e) {
            }
            onViewClick(v);
        }

        public void onViewClick(View v) {
            switch (v.getId()) {
                // bep pays, beq and bet close, bew forwards to the callback's secondary handler if
                // a callback is set, and bex recharges. Other ids do nothing.
                case R.id.bep:
                    onPayClick();
                    break;
                case R.id.beq:
                case R.id.bet:
                    // dismiss runs before the hook, so an onButtonClicked override sees the dialog
                    // already dismissed.
                    dismiss();
                    onButtonClicked(v);
                    break;
                case R.id.bew:
                    onSecondaryClick();
                    break;
                case R.id.bex:
                    onRechargeClick();
                    break;
                default:
                    break;
            }
        }
    };

    private void trackBuyClick() {
        //上报开通点击
        VipJumpHelper.jumpToVipCenter(this.getKpiEntity());
        StatisticsReporter.report(EasyTraceKeys.AUDIOBOOK_VIP_DIALOG_BUY_CLICK);
        FunnelReporter.report(new FunnelParamsBuilder(this.getKpiEntity().withUnsent(false).setIndex(30001)));
    }

    /**
     * The offline handler is reached only with a callback set and no valid user. With a null
     * callback, trackBuyClick runs even when offline.
     */
    private void onPayClick() {
        if (this.payCallback != null) {
            if (isOffline()) {
                this.payCallback.onOfflineClick();
            } else {
                trackBuyClick();
            }
        } else {
            trackBuyClick();
        }
    }

    /**
     * Same decision as onPayClick, for the recharge text.
     */
    private void onRechargeClick() {
        if (this.payCallback != null) {
            if (isOffline()) {
                this.payCallback.onOfflineClick();
            }else {
                trackBuyClick();
            }
        }else {
            trackBuyClick();
        }
    }

    public boolean isOffline() {
        return !UserPrefs.hasValidUser();
    }

    public void setPayCallback(FeesDialogInfo callback) {
        this.payCallback = callback;
    }

    /**
     * Empty hook for subclasses, called only after dismiss for the beq and bet views.
     */
    protected void onButtonClicked(View button) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.b48;
    }

    @Override
    public void show() {
        // Calling showDialog directly shows the dialog but skips the DataCollector onShow
        // notification below.
        showDialog();
        try {
            DataCollector.getInstance().onShow(this);
        } catch (Throwable e) {
        }
    }

}

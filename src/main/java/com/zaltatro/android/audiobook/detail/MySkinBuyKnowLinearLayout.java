/*
 * Second purchase-notice bar whose layout comes from getLayoutResId, so a subclass can swap it. A
 * click records tracking, then either calls the listener from setOnBiClickListener in place of the
 * statistics report, or reports an event for type 1, 3 or 4. In both cases it then opens a
 * PurchaseNoticeDialog over the activity from setFragment.
 */
package com.zaltatro.android.audiobook.detail;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.widget.SkinDrawableTextViewBtn;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class MySkinBuyKnowLinearLayout extends LinearLayout implements View.OnClickListener {
    private LinearLayout contentLayout;
    private SkinDrawableTextViewBtn buyButton;
    private Activity activity;
    private int type = 0;
    /**
     * When set, this takes the place of the type-based statistics report on every click.
     */
    private OnClickListener biClickListener;

    public void setOnBiClickListener(OnClickListener biClickListener) {
        this.biClickListener = biClickListener;
    }

    public MySkinBuyKnowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // getLayoutResId is called from the constructor, so an override runs before the subclass's
        // own fields are set and must not depend on them.
        LayoutInflater.from(getContext()).inflate(getLayoutResId(), this);
        contentLayout = (LinearLayout) findViewById(R.id.gp1);
        buyButton = (SkinDrawableTextViewBtn) findViewById(R.id.gp2);
        buyButton.setOnClickListener(this);

    }

    public void setFragment(Activity activity) {
        this.activity = activity;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void showBuyDialog(View view) {
        if (biClickListener != null) {
            // Passed a null view, so the listener cannot use its view argument.
            biClickListener.onClick(null);
        } else {
            // Unlike the other bar, type 2 reports nothing here; only 1, 3 and 4 map to keys.
            switch (type) {
                case 1:
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                            EasyTraceKeys.BUY_NOTICE_CLICK_TYPE_1));
                    break;
                case 3:
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                            EasyTraceKeys.BUY_NOTICE_CLICK_TYPE_3));
                    break;
                case 4:
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                            EasyTraceKeys.BUY_NOTICE_CLICK_TYPE_4));
                    break;
                default:
                    break;

            }
        }

        // The dialog opens whether or not the listener was called, and a new one is built on every
        // click.
        PurchaseNoticeDialog mPurchaseNoticeDialog = new PurchaseNoticeDialog(activity);
        mPurchaseNoticeDialog.show();
    }

    protected int getLayoutResId() {
        return R.layout.a5p;
    }

    @Override
    public void onClick(View v) {
        try {
            // Tracking is wrapped so that any failure in it never stops the dialog from opening.
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
            // Nothing
        }
        showBuyDialog(v);
    }
}

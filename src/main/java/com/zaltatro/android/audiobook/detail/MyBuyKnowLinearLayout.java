/*
 * Purchase-notice bar that inflates its layout into itself. A click on its button records the
 * click, reports a statistics event chosen by type, and opens a PurchaseNoticeDialog. The dialog
 * is built over the activity passed to setFragment, so setFragment must be called before any
 * click.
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

public class MyBuyKnowLinearLayout extends LinearLayout implements View.OnClickListener {
    private LinearLayout contentLayout;
    private SkinDrawableTextViewBtn buyButton;
    private Activity activity;
    /**
     * Picks the statistics key: 1 and 2 each report an event, and the default 0 or any other value
     * reports nothing.
     */
    private int type = 0;

    public MyBuyKnowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.a5o, this);
        contentLayout = (LinearLayout) findViewById(R.id.gp1);
        buyButton = (SkinDrawableTextViewBtn) findViewById(R.id.gp2);
        buyButton.setOnClickListener(this);

    }

    public void setFragment(Activity activity) {
        this.activity = activity;
    }

    public void setType(int type){
        this.type = type;
    }

    public void showBuyDialog(View view) {
        // Example: with type 2 the TYPE_2 key is reported, then the dialog opens. With type 0 only
        // the dialog opens.
        switch (type){

            case 1:
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                        EasyTraceKeys.BUY_NOTICE_CLICK_TYPE_1));
                break;
            case 2:
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                        EasyTraceKeys.BUY_NOTICE_CLICK_TYPE_2));
                break;
            default:
                break;

        }

        // A new dialog is built on every click, using the activity from setFragment.
        PurchaseNoticeDialog mPurchaseNoticeDialog = new PurchaseNoticeDialog(activity);
        mPurchaseNoticeDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Tracking is wrapped so that any failure in it never stops the dialog from opening.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {
            // Nothing
        }
        showBuyDialog(v);
    }
}

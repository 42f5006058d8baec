/*
 * Dialog for choosing a payment method. It has no standard buttons and inflates its own body and
 * title. TicketPayOptionsView starts from the given pay method and is bound to the body in
 * onCreate. Every way of closing goes through the overridden dismiss: the throttled close button,
 * an option click, or a direct call. That dismiss tracks the event and then calls
 * confirmAndDismiss, which reports the current pay mode to the callback and saves it to
 * LongAudioPreference.
 */
package com.zaltatro.android.audiobook.detail.pay.purchase;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.android.audiobook.ticket.TicketPayOptionsView;
import com.zaltatro.android.mymusic.program.LongAudioPreference;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.framework.rx.RxViewUtil;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * 选择支付方式 弹窗
 */
public class TicketDialog extends BaseFragmentDialog {
    protected TicketPayOptionsView ticketCounter;
    private View titleContentView;
    private View contentView;
    private ResultCallback resultListener;//弹窗结果回调

    private ImageView closeButton;//关闭按钮

    public TicketDialog(Context context, ResultCallback resultListener, int payMethod) {
        super(context);
        this.resultListener = resultListener;
        setButtonMode(MODE_NONE); // the body brings its own buttons
        setTitleDividerVisible(false);
        // The body view is inflated against the body view for its layout params but not attached
        // there; addBodyView adds it.
        contentView = LayoutInflater.from(context).inflate(R.layout.a6h, (ViewGroup) getBodyView(), false);
        addBodyView(contentView);
        // This must run before startCloseTimer, which subscribes to clicks on closeButton.
        initCloseButton(contentView);
        startCloseTimer();
        // The options view is created here but bound to contentView only in onCreate.
        ticketCounter = new TicketPayOptionsView(payMethod);
        ticketCounter.setExternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {

                }
                // Closing from an option click still reports the pay mode, because dismiss leads
                // to confirmAndDismiss.
                dismissFromClick(v);
            }

            public void dismissFromClick(View v) {
                TicketDialog.this.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ticketCounter.bind(contentView);
    }

    @Override
    protected View createTitleView() {
        titleContentView = LayoutInflater.from(getContext()).inflate(R.layout.a6j, getTitleArea(), false);
        return titleContentView;
    }

    /**
     * super.dismiss bypasses the override, so there is no recursion and no second dismiss
     * tracking. The callback gets the pay mode before it is saved as the last choice.
     */
    public void confirmAndDismiss() {
        super.dismiss();
        if (resultListener != null) {
            resultListener.onResult(ticketCounter.getPayMode());//回调传回支付方式
        }
        LongAudioPreference.getInstance().setLastPurchasedPaymethodSel(ticketCounter.getPayMode());
    }

    private void initCloseButton(View contentView) {
        closeButton = (ImageView) findViewById(R.id.kf);
    }

    private void startCloseTimer() {
        // throttleFirst lets the first tap in each 500 ms window through and ignores the rest.
        RxViewUtil.clicks(closeButton).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                onCloseTimer(aVoid);
            }

            public void onCloseTimer(Void aVoid) {
                closeDialog();
            }
        });
    }

    private void closeDialog() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // A tracking failure is swallowed so the result is still reported.
        try {
            DataCollector.getInstance().trackDismiss(this);
        } catch (Throwable throwable) {
        }
        confirmAndDismiss();
    }
}

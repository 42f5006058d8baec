/*
 * Runs a VIP-mode order dialog with a live countdown to three days after the order time. show goes
 * through showCountdown, which opens the window through the parent's show chain and then starts an
 * RxJava interval. The interval redraws hours, minutes, seconds and tenths every 50 ms on the main
 * thread. dismiss unregisters from DataCollector, closes the window through the parent and
 * unsubscribes the timer. The countdown also dismisses the dialog itself when it reaches zero.
 */
package com.zaltatro.android.useraccount.order;

import android.content.Context;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Subscription;

/**
 * 支持倒计时的高品质弹窗
 */
public class CountdownDialog extends OrderDialog {

    public CountdownDialog(Context context, OrderStorage.OrderInfo orderInfo) {
        // Passing true puts the parent in VIP mode, so bindVipInfo takes effect and the title,
        // price, tag and banner views are looked up.
        super(context, orderInfo, true);

        hoursView = (TextView) findViewById(R.id.kg_discount_hours);
        minutesView = (TextView) findViewById(R.id.kg_discount_minutes);
        secondsView = (TextView) findViewById(R.id.kg_discount_seconds);
        millisecondsView = (TextView) findViewById(R.id.kg_discount_milliseconds);
    }

    public void showCountdown() {
        super.show();
        startCountdown();
    }

    public void hideCountdown() {
        super.dismiss();
        stopCountdown();
    }

    private TextView hoursView;
    private TextView minutesView;
    private TextView secondsView;
    private TextView millisecondsView;
    private Subscription subscription;

    private void startCountdown() {
        // Three days is 259,200,000 ms, the same span after which OrderHelper.isExpired rejects
        // the order.
        long countdownTime = TimeUnit.DAYS.toMillis(3);
        long endTime = orderInfo.getOrderTime() + countdownTime;
        long endInMillis = endTime - System.currentTimeMillis();

        // If the deadline has already passed, the window just opened by showCountdown is closed at
        // once and no timer starts.
        if (endInMillis > 0) {
            // onBackpressureDrop discards ticks the main thread has not taken yet, and observeOn
            // moves the TextView updates onto the main thread.
            subscription = Observable
                    .interval(50L, TimeUnit.MILLISECONDS)
                    .onBackpressureDrop()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new rx.functions.Action1() {
                        @Override
                        public void call(Object tick) {
                            updateCountdown((Long) tick);
                        }

                        public void updateCountdown(Long aLong) {
                            // Recomputed from the clock on every tick, so dropped or late ticks
                            // never make the display drift.
                            long delta = endTime - System.currentTimeMillis();//还剩多少毫秒
                            if (delta <= 0) {
                                dismiss();
                                return;
                            }
                            // Example: delta 3,723,450 ms gives hours 1, minutes 2 (123,450 ms
                            // into the hour), seconds 3 and tenths 4, shown as 01 02 03 4; hours
                            // do not wrap at 24, so they can read up to 72.
                            long hours = delta / 1000 / 60 / 60;
                            long minutes = delta % (60 * 60 * 1000) / 1000 / 60;
                            long seconds = delta % (60 * 1000) / 1000;
                            long milliseconds = delta % 1000 / 100;
                            hoursView.setText(String.format(Locale.CHINA, "%02d", hours));
                            minutesView.setText(String.format(Locale.CHINA, "%02d", minutes));
                            secondsView.setText(String.format(Locale.CHINA, "%02d", seconds));
                            millisecondsView.setText(String.format(Locale.CHINA, "%d", milliseconds));
                        }
                    });
        } else {
            dismiss();
        }
    }

    private void stopCountdown() {
        RxUtils.unsubscribeAll(subscription);
    }

    @Override
    public void dismiss() {
        try {
            DataCollector.getInstance().unregisterDialog(this);
        } catch (Throwable e) {
        }
        // hideCountdown calls OrderDialog.dismiss, which unregisters again, closes the window and
        // recycles the drawables, and then stops the timer.
        hideCountdown();
    }

    @Override
    protected int getLayoutId() {
        return com.zaltatro.android.remix.R.layout.bjq;
    }

    @Override
    public void show() {
        showCountdown();
        try {
            DataCollector.getInstance().registerDialog(this);
        } catch (Throwable e) {
        }
    }
}

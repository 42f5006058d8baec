package com.zaltatro.android.app.player.runmode.history;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.netmusic.radio.RunModePreference;
import com.zaltatro.android.netmusic.radio.history.RunHistoryProtocol;
import com.zaltatro.android.netmusic.radio.protocol.RunHistoryOveriew;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;

import java.util.Locale;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The run history page the running page opens: the distance of all the user's runs, in km, shown
 * from the last known total and refreshed from the run log service's overview.
 */
public class RunHistoryActivity extends KGSwipeBackActivity {

    private TextView distanceText;
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        distanceText = new TextView(this);
        distanceText.setGravity(Gravity.CENTER);
        setContentView(distanceText);
        showDistance(RunModePreference.getInstance().getRunDistance());
        subscription = new RunHistoryProtocol().fetchOverview()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<RunHistoryOveriew>() {
                    @Override
                    public void call(RunHistoryOveriew overview) {
                        if (overview != null && overview.getStatus() == 1 && overview.getData() != null) {
                            showDistance(overview.getData().getAll_distance());
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    private void showDistance(int metres) {
        distanceText.setText(String.format(Locale.US, "%.2f km", metres / 1000.0f));
    }

    @Override
    protected void onDestroy() {
        RxUtils.unsubscribe(subscription);
        super.onDestroy();
    }
}

/*
 * Hosts the recharge H5 page. onCreate sets the layout and subscribes to EventBus. It then adds a
 * RechargeStartPage built from an argument bundle and listens for the wxpay result broadcast,
 * which brings this activity back to the front. A PayFinishEvent closes the activity. onDestroy
 * removes the receiver, sends mini-app message 70101, posts RechargeExitEvent and unsubscribes, in
 * that order.
 */
package com.zaltatro.android.app.minigame.gift.h5pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.event.MiniAppMessageSender;
import com.zaltatro.android.app.miniapp.main.page.h5pkg.H5MainPage;
import com.zaltatro.android.app.miniapp.main.page.h5pkg.H5StartPage;
import com.zaltatro.android.app.minigame.gift.event.PayFinishEvent;
import com.zaltatro.android.app.minigame.gift.event.RechargeExitEvent;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageTitle;

import de.greenrobot.event.EventBus;

@FragmentId(412119251)
public class RechargePayActivity extends DelegateActivity {

    private H5StartPage startPage;

    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT moves an existing instance of this activity to the top of its
     * task instead of stacking a new one. That returns the user to the recharge page once the
     * payment result arrives.
     */
    private BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.zaltatro.android.action.wxpay.result".equals(intent.getAction())) {
                Intent intent2 = new Intent(context, RechargePayActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent2);
            }
        }
    };

    /**
     * Delivered on the main thread; any non-null PayFinishEvent ends the activity.
     */
    public void onEventMainThread(PayFinishEvent event) {
        if (event != null) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zaltatro.android.remix.R.layout.c04);
        // Subscribing before the fragment is added means a PayFinishEvent posted while the page
        // starts is still received.
        EventBus.getDefault().register(this);
        initFragment();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.action.wxpay.result");
        BroadcastHelper.registerReceiver(wxPayReceiver, filter);
    }

    private void initFragment() {


        startPage = new RechargeStartPage();
        startPage.setInvokeFragmentFirstStartBySelf();
        Bundle args = new Bundle();

        args.putBoolean("no_enter_exit_animation", false);
        args.putBoolean("canSwipe", false);
        args.putString("pid", "92");
        args.putBoolean("is_hide_titlebar", true);
        args.putBoolean("normal_no_border_page", false);
        args.putBoolean("is_show_title_back_arrow", false);
        args.putBoolean("kg_felxo_web_fragment_hide_progressbar", true);
        args.putBoolean("felxo_fragment_has_title_menu", false);
        args.putBoolean("web_activity", true);

        if (getIntent().getExtras() != null) {
            // With source "gift" the path becomes "%2Frecharge.html?source=gift". If extras exist
            // but hold no source, getString returns null and the path ends in "source=null".
            args.putString("path", "%2Frecharge.html?source=" + getIntent().getExtras().getString("source"));
        } else {
            args.putString("path", "%2Frecharge.html");
        }
        args.putBoolean("web_activity", true);
        args.putBoolean("felxo_fragment_has_menu", false);
        args.putBoolean("skin_change", false);
        args.putBoolean("kg_felxo_web_fragment_hide_progressbar", true);


        startPage.setArguments(args);
        // On KitKat and later this makes the status bar translucent and clears translucent
        // navigation.
        setFullScreen(true);
        // commitAllowingStateLoss does not throw if the state was already saved. In that case the
        // added page may be lost when the activity is restored.
        getSupportFragmentManager().beginTransaction().add(com.zaltatro.common.R.id.fragment_container, startPage).commitAllowingStateLoss();
        // Marks the start page visible right away, since it is added directly rather than through
        // a pager.
        startPage.setUserVisibleHint(true);
    }

    public void setFullScreen(boolean isFullScreen) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Closes any progress dialog when the activity pauses, so none stays up while it is in the
        // background.
        dismissProgressDialog();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the registration in onCreate; the receiver must not outlive the activity.
        BroadcastHelper.unregisterReceiver(wxPayReceiver);
        MiniAppMessageSender.send(MessageBuilder.create(70101).build());
        EventBus.getDefault().post(new RechargeExitEvent());
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources turn off the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public int getStatusBarActionType() {
        return 2;
    }

    @PageTitle("充值页")
    @FragmentId(412119251)
    public static class RechargeStartPage extends H5StartPage {

        /**
         * Created once per start page, so every createWebFragment call returns this same fragment
         * instance.
         */
        private H5MainPage page = new RechargeKGFelxoWebFragment();

        @Override
        protected H5MainPage createWebFragment() {
            return page;
        }
    }
}

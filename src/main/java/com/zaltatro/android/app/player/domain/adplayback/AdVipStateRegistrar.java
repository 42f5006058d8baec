/*
 * Relays VIP-related broadcasts to a listener, at most once per registration. start stores the
 * listener, calls onRegistered and only then registers a receiver for three actions. Whichever of
 * those actions arrives first triggers its matching callback, and the receiver then unregisters
 * itself, so later broadcasts are not delivered.
 */
package com.zaltatro.android.app.player.domain.adplayback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.feeswitch.ListenBookVipUtils;

public class AdVipStateRegistrar {

    private VipStateListener listener;
    private VipStateReceiver vipStateReceiver;

    /**
     * Creates a new receiver on each call and overwrites the field, so the receiver's
     * self-unregistration only reaches the one registered last.
     */
    private void registerReceiver() {
        vipStateReceiver = new VipStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.action.buy_vip_success_exit");
        intentFilter.addAction("com.zaltatro.android.action.lbook.vip_state_change");
        intentFilter.addAction("action_has_recharge");
        BroadcastHelper.registerReceiver(vipStateReceiver, intentFilter);
    }

    /**
     * onRegistered runs before the receiver is registered, so a broadcast sent from inside that
     * callback is not received here.
     */
    public void start(VipStateListener listener) {
        this.listener = listener;
        listener.onRegistered();
        registerReceiver();
    }

    public interface VipStateListener {
        void onVipBought();
        void onRecharge();
        void onVipStateChanged();
        void onRegistered();
    }

    private class VipStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.action.buy_vip_success_exit".equals(action)) {
                if (listener != null) {
                    listener.onVipBought();
                }
                BroadcastHelper.unregisterReceiver(vipStateReceiver);
            } else if ("com.zaltatro.android.action.lbook.vip_state_change".equals(action)) {
                // The callback fires only if the user is a listen-book VIP, but the receiver
                // unregisters in either case.
                if (listener != null && ListenBookVipUtils.isListenBookVip()) {
                    listener.onVipStateChanged();
                }
                BroadcastHelper.unregisterReceiver(vipStateReceiver);
            } else if ("action_has_recharge".equals(action)) {
                if (listener != null) {
                    listener.onRecharge();
                }
                BroadcastHelper.unregisterReceiver(vipStateReceiver);
            }
        }
    }
}

/*
 * Tells a caller when an MV or VIP purchase finishes by listening for two broadcast actions. start
 * stores the callback and refuses with a toast on SDK levels below 21; otherwise it calls
 * onPrepare and registers the receiver. stop unregisters it. The MV action fires onMvBuySuccess at
 * most once and then unregisters the receiver. The VIP action fires onVipBuySuccess on each
 * broadcast and keeps it registered.
 */
package com.zaltatro.framework.musicfees.mvfee;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;

/**
 * MV购买成功的回调
 */
public class BuyMvCallBackDelegate {

	public interface BuyMvCallback {
		void onPrepare();
		void onMvBuySuccess();
		void onVipBuySuccess();
	}

	private BuyMvCallback callback;
	private void registerReceiver() {
		// This guard keeps a repeated start from registering a duplicate receiver.
		if (buyReceiver == null) {
			buyReceiver = new BuyMvReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.zaltatro.android.action.buy_mv_success_exit");
			filter.addAction("com.zaltatro.android.action.buy_vip_success_exit");
			BroadcastHelper.registerReceiver(buyReceiver, filter);
		}
	}

	public void start(BuyMvCallback buyMvCallback) {
		this.callback = buyMvCallback;

		// On this path the callback is still stored, but onPrepare is never called and no receiver
		// is registered.
		if (DisplayUtils.getSdkVersion() < 21) {
			ToastUtils.show(KGApplication.getContext(), "手机系统版本太低，请升级手机系统");
			DebugLog.log("BuyMvCallBackDelegate",
					"sdk below android 9，do not preload gdt res");
			return;
		}
		buyMvCallback.onPrepare();
		registerReceiver();
	}

	public void stop() {
		if (buyReceiver != null) {
			BroadcastHelper.unregisterReceiver(buyReceiver);
		}
	}


	private BuyMvReceiver buyReceiver;

	private class BuyMvReceiver extends BroadcastReceiver {
		boolean handled = false;
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if ("com.zaltatro.android.action.buy_mv_success_exit".equals(action)) {
				// Ignores any further MV broadcast this receiver gets after the first.
				if (handled) return;
				if (callback != null) {
					callback.onMvBuySuccess();
				}
				BroadcastHelper.unregisterReceiver(buyReceiver);
				// Nulled so stop does not unregister it again and a later start registers a fresh
				// receiver.
				buyReceiver = null;
				handled = true;
			}

			if ("com.zaltatro.android.action.buy_vip_success_exit".equals(action)) {
				if (callback != null) {
					callback.onVipBuySuccess();
				}
			}
		}
	}
}

package com.zaltatro.framework.musicfees.mvfee;

import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.musicfees.vip.VipPageCloseEvent;

import de.greenrobot.event.EventBus;

/**
 * Follows the user through the MV's VIP step: a user with the music VIP goes on at once; anyone
 * else is sent to pay, and when the VIP or pay page closes the step succeeds only if the music VIP
 * is now active (the billing service's answer), else it is cancelled.
 */
public class MvFeeChecker2 {

    /**
     * The outcomes of the VIP step. Every method has a default, and the names the screens use for
     * one outcome lead to each other: success (onSuccess, onPaySuccess, a), cancel (onCancel,
     * onPayCancel, b) and going to pay (onPay, onPayStart, c).
     */
    public interface MvFeeCallback {
        default void onSuccess() {
            onPaySuccess();
        }

        default void onPaySuccess() {
            a();
        }

        default void a() {
        }

        default void onCancel() {
            onPayCancel();
        }

        default void onPayCancel() {
            b();
        }

        default void b() {
        }

        default void onPay() {
            onPayStart();
        }

        default void onPayStart() {
            c();
        }

        default void c() {
        }
    }

    private MvFeeCallback callback;

    /** The VIP step: success at once with the music VIP, else to pay and wait for the page to close. */
    public void start(MvFeeCallback callback) {
        if (UserPrefs.isMusicVipActive()) {
            unregister();
            callback.onSuccess();
            return;
        }
        register(callback);
    }

    public void a(MvFeeCallback callback) {
        start(callback);
    }

    /** Sends the user to pay and waits for the pay page to close. */
    public void register(MvFeeCallback callback) {
        this.callback = callback;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        callback.onPay();
    }

    public void unregister() {
        callback = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventMainThread(VipPageCloseEvent event) {
        MvFeeCallback current = callback;
        unregister();
        if (current == null) {
            return;
        }
        if (UserPrefs.isMusicVipActive()) {
            current.onSuccess();
        } else {
            current.onCancel();
        }
    }
}

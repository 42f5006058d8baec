package com.zaltatro.framework.musicfees.ui.dialog2.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.ui.dialog2.MusicFeesDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the account and payment broadcasts that reach a fee delegate while its dialogs are hidden
 * (its page is off the screen), and hands them to the delegate's receiver when the dialogs are
 * shown again, so that no hidden dialog is closed or refreshed unseen.
 */
public class ReceiverHelper {
    private final String name;
    private final List<Intent> held = new ArrayList<Intent>();
    private final List<Context> contexts = new ArrayList<Context>();

    public ReceiverHelper(String name) {
        this.name = name;
    }

    /** Whether the broadcast changes the delegate's dialogs: these wait while the dialogs are hidden. */
    public static boolean shouldIgnore(MusicFeesDelegate delegate, Intent intent) {
        if (delegate == null || intent == null || intent.getAction() == null) {
            return false;
        }
        switch (intent.getAction()) {
            case "com.zaltatro.android.user_login_success":
            case "com.zaltatro.android.user_logout":
            case "com.zaltatro.android.action.vip_state_change":
            case "com.zaltatro.android.action.music_package_state_change":
            case "com.zaltatro.android.action.buy_music_success":
            case "com.zaltatro.android.action.user_pay_finished":
            case "com.zaltatro.android.action.start_coin_pay":
            case "action_has_recharge":
            case "action_login_activity_finish":
                return true;
            default:
                return false;
        }
    }

    /** Holds the broadcast until the dialogs show again; true: the receiver leaves it for now. */
    public boolean handleReceive(Context context, Intent intent) {
        held.add(intent);
        contexts.add(context);
        if (DebugLog.enabled) {
            DebugLog.log(name, "hold:" + intent.getAction() + "/" + held.size());
        }
        return true;
    }

    /** The dialogs show again: the held broadcasts reach the receiver, in the order they came. */
    public void registerWith(BroadcastReceiver receiver) {
        List<Intent> intents = new ArrayList<Intent>(held);
        List<Context> from = new ArrayList<Context>(contexts);
        held.clear();
        contexts.clear();
        if (receiver == null) {
            return;
        }
        for (int i = 0; i < intents.size(); i++) {
            receiver.onReceive(from.get(i), intents.get(i));
        }
    }

    /** The delegate is gone: the held broadcasts are dropped. */
    public void unregisterAll() {
        held.clear();
        contexts.clear();
    }
}

package com.zaltatro.android.audiobook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.broadcast.BroadcastHelper;

/**
 * Base page of the long-audio album screens (album detail and the pages built on it): it hears
 * the user signing in and out and the purchases that may change what the album lets them hear.
 */
public abstract class AbsAlbumFrameworkFragment extends DelegateFragment {

    private static final String ACTION_LOGIN = "com.zaltatro.android.user_login_success";
    private static final String ACTION_LOGOUT = "com.zaltatro.android.user_logout";
    private static final String ACTION_BUY_MUSIC = "com.zaltatro.android.action.buy_music_success";
    private static final String ACTION_MUSIC_FEES_BUY = "action_music_fees_buy_success";

    /** The activity the page is attached to; null before it is attached. */
    protected Context hostContext;

    private final BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_LOGIN.equals(action)) {
                onLogin();
            } else if (ACTION_LOGOUT.equals(action)) {
                onLogout();
            } else if (ACTION_BUY_MUSIC.equals(action)) {
                onUserBuyMusicSuccess(intent);
            } else if (ACTION_MUSIC_FEES_BUY.equals(action)) {
                onMusicFeesBuySuccess(intent);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_LOGIN);
        filter.addAction(ACTION_LOGOUT);
        filter.addAction(ACTION_BUY_MUSIC);
        filter.addAction(ACTION_MUSIC_FEES_BUY);
        BroadcastHelper.registerReceiver(accountReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastHelper.unregisterReceiver(accountReceiver);
    }

    /** The user signed in. */
    protected void onLogin() {
    }

    /** The user signed out. */
    protected void onLogout() {
    }

    /** Songs or chapters were bought; the intent names what. */
    protected void onUserBuyMusicSuccess(Intent received) {
    }

    /** A purchase through the fee dialogs went through; the intent names what. */
    protected void onMusicFeesBuySuccess(Intent received) {
    }
}

package com.zaltatro.framework.specialradio.playback;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.android.mymusic.localmusic.staticclass.StaticBroadcastReceiver;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.framework.service.player.radio.MusicRadioManager;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * 跳过监听
 */
public class SpecialRadioJumpMonitor {

    private StaticBroadcastReceiver receiver;
    private Subscription subscription;
    /**
     * Null means unknown since the last track change, so the first check after it always
     * broadcasts.
     */
    private Boolean lastJumpState;
    private StaticBroadcastReceiver.Listener stateListener = new StaticBroadcastReceiver.Listener() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
                refreshJumpStatus();
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                cancelSubscription();
                // A new track stops checking and forgets the state. Checking resumes on the next
                // play state change.
                lastJumpState = null;
            }
        }
    };

    public void register() {
        // The receiver is registered once, but the status refresh runs on every call.
        if (receiver == null) {
            receiver = new StaticBroadcastReceiver(stateListener);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.zaltatro.android.music.playstatechanged");
            filter.addAction("com.zaltatro.android.music.metachanged");
            BroadcastHelper.register(receiver, filter);
        }
        refreshJumpStatus();
    }

    public void unregister() {
        if (receiver != null) {
            BroadcastHelper.unregister(receiver);
            receiver = null;
        }
    }

    private void refreshJumpStatus() {
        // Checks run only while the service is ready, no ad is playing and playback is active.
        if (PlaybackServiceUtil.isServiceReady() && !PlaybackServiceUtil.isAdPlaying()) {
            if (PlaybackServiceUtil.isPlaying()) {
                scheduleJumpCheck();
            } else {
                cancelSubscription();
            }
        } else {
            cancelSubscription();
        }
    }

    private void cancelSubscription() {
        SubscriptionUtils.unsubscribe(subscription);
    }

    private void scheduleJumpCheck() {
        cancelSubscription();
        subscription = Observable.interval(500L, TimeUnit.MILLISECONDS).subscribe(new Action1<Long>() {
            @Override
            public void call(Long tick) {
                boolean jumping = MusicRadioManager.getInstance().canSwitchToNext();
                // Broadcasts only when the state changes. Once switching to the next song is
                // possible the timer stops, and the state is kept until the next track change.
                if (lastJumpState == null || jumping != lastJumpState) {
                    lastJumpState = jumping;
                    BroadcastHelper.send(new Intent("com.zaltatro.android.music.special_radio_jump_status_changed"));
                    if (jumping) {
                        cancelSubscription();
                    }
                }
            }
        });
    }
}

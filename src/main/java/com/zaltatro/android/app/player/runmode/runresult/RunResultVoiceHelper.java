/*
 * Forwards voice-playback start and end events to a listener held only weakly, always on the main
 * thread. release() unsubscribes the composite subscription if it is still active, then
 * unregisters the voice callback from the playback service.
 */
package com.zaltatro.android.app.player.runmode.runresult;

import android.os.RemoteException;

import com.zaltatro.android.kuqun.player.KuqunPlayerCallback;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.lang.ref.WeakReference;

import rx.android.schedulers.AndroidSchedulers;

public class RunResultVoiceHelper {
    private WeakVoiceCallback voiceCallback;
    private rx.subscriptions.CompositeSubscription subscription;

    /**
     * Keeps its listener through a weak reference, so the player callback does not keep a
     * discarded listener alive.
     */
    static class WeakVoiceCallback extends KuqunPlayerCallback {
        WeakReference<RunResultVoiceController.VoiceStateListener> helperRef;

        @Override
        public void onVoicePlayStart(String qid, boolean isloadStart) throws RemoteException {
            // Once the listener has been garbage-collected, the event is dropped without doing
            // anything.
            RunResultVoiceController.VoiceStateListener voiceHelper = helperRef.get();
            if (voiceHelper == null) {
                return;
            }
            // A start event is reported as true and an end event as false.
            notifyVoiceState(true, voiceHelper);
        }

        @Override
        public void onVoicePlayEnd(String qid, int resultCode, boolean isPlaying,
                      int duration) throws RemoteException {
            RunResultVoiceController.VoiceStateListener voiceHelper = helperRef.get();
            if (voiceHelper == null) {
                return;
            }
            notifyVoiceState(false, voiceHelper);
        }

        // Delivers the voice state to the listener on the main thread
        public void notifyVoiceState(boolean isLoading, RunResultVoiceController.VoiceStateListener listener) {
            // The single null item only triggers the delivery and its value is ignored; observeOn
            // moves the call off whichever thread the player callback arrived on.
            rx.Observable.just((Object) null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new rx.functions.Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            listener.onVoiceStateChanged(isLoading);
                        }
                    });
        }

        protected WeakVoiceCallback() {
            super(0);
        }
    }

    public void release() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            // Setting the field to null means a second release() skips this block.
            subscription = null;
        }

        PlaybackServiceUtil.unregistVoicePlayCallback(voiceCallback);
    }
}

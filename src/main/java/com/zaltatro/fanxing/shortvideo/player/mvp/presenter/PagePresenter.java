/*
 * Base presenter for a player page that turns signals into PlayerEvent objects and fans them out
 * to EventListener instances. Every send method builds an event and passes it through
 * dispatchEvent. That method treats code 300 as a back request to the host activity and forwards
 * every other code to the listeners.
 */
package com.zaltatro.fanxing.shortvideo.player.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.zaltatro.fanxing.shortvideo.player.mvp.core.PlayerEvent;
import com.zaltatro.fanxing.shortvideo.player.mvp.host.ActivityProvider;
import com.zaltatro.fanxing.shortvideo.player.mvp.presenter.listener.EventListener;

public class PagePresenter extends PresenterRegistry {

    protected ActivityProvider activityProvider;
    protected SparseArray<EventListener> listeners;

    /**
     * Code 300 stops here and never reaches listeners; nothing happens for it when no provider is
     * set.
     */
    public void dispatchEvent(PlayerEvent event) {
        // handle backpressed
        if (event.code == 300) {
            if (getActivityProvider() != null) {
                getActivityProvider().getActivity().onBackPressed();
            }
            return;
        }

        // forward events
        for (int i = 0; i < listeners.size(); i++) {
            EventListener listener = listeners.valueAt(i);
            if (listener != null) {
                listener.onEvent(event);
            }
        }
    }

    public void sendEvent(int code) {
        PlayerEvent event = new PlayerEvent();
        event.code = code;
        dispatchEvent(event);
    }

    protected void sendEventWithData(int code, int arg1, int arg2, Object data) {
        PlayerEvent event = new PlayerEvent();
        event.code = code;
        event.arg1 = arg1;
        event.arg2 = arg2;
        event.data = data;
        dispatchEvent(event);
    }

    public ActivityProvider getActivityProvider() {
        return activityProvider;
    }

    public void handleEventCode(int eventCode) {

    }

    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        // Packs the request code into arg1, the result code into arg2 and the Intent into data,
        // all under code 103.
        sendEventWithData(103, requestCode, resultCode, data);

    }

    public void notifyShown() {
        sendEvent(105);
    }

    public void notifyHidden() {
        sendEvent(106);
    }

    public void restoreState(Bundle argument) {
    }

    public void onReleased() {
    }
}

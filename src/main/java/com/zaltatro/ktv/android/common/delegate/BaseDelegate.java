package com.zaltatro.ktv.android.common.delegate;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * A part of a karaoke page that works for its fragment: it holds the fragment and its context, is
 * told when the page's views exist and when the page goes, and by default hears the EventBus
 * while it lives (a delegate without onEvent methods is simply not registered).
 */
public class BaseDelegate {
    private final KtvBaseFragment fragment;
    /** The page's activity (null before the fragment is attached). */
    protected Activity context;
    /** True from the delegate's creation until its page goes (onDestroy). */
    protected boolean alive = true;
    private boolean registered;

    public BaseDelegate(KtvBaseFragment fragment) {
        this.fragment = fragment;
        this.context = fragment != null ? fragment.getActivity() : null;
        if (isAutoRegisterEventBus()) {
            try {
                EventBus.getDefault().register(this);
                registered = true;
            } catch (EventBusException e) {
                registered = false;
            }
        }
    }

    /** The page's activity, as the delegate holds it (null before the fragment is attached). */
    public Context getContext() {
        return context;
    }

    public KtvBaseFragment getFragment() {
        return fragment;
    }

    /** The page's main-thread handler (KtvBaseFragment.getHandler); null without a page. */
    public Handler getHandler() {
        return fragment != null ? fragment.getHandler() : null;
    }

    /** Runs r on the page's handler after delayMillis; false when there is no page or it has gone. */
    public boolean postDelayed(Runnable r, long delayMillis) {
        Handler handler = getHandler();
        return alive && handler != null && handler.postDelayed(r, delayMillis);
    }

    /** Whether the delegate hears the EventBus from its creation until onDestroy. */
    protected boolean isAutoRegisterEventBus() {
        return true;
    }

    /** The page's views exist. */
    public void onViewCreated(View view) {
        if (context == null && fragment != null) {
            context = fragment.getActivity();
        }
    }

    /** The page goes: the delegate stops hearing the EventBus. */
    public void onDestroy() {
        alive = false;
        if (registered) {
            EventBus.getDefault().unregister(this);
            registered = false;
        }
    }
}

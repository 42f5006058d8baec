package com.zaltatro.android.app.player.shortvideo.delegate2;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zaltatro.android.app.player.shortvideo.fragment.ShortVideoBaseFragment;

/**
 * A part of a short video page (its playing view, its panel over the video, its gestures): the page
 * registers it (addCallback) and hands it its lifecycle, the user's login, phone calls and skin
 * changes. A part overrides the hooks it needs; all do nothing by default.
 */
public abstract class BaseTouchHelper {
    private final ShortVideoBaseFragment fragment;
    /** The page's context when the part was made; getContext falls back to the page's later one. */
    protected Context context;
    /** The root view the part was attached to, once it was. */
    protected View rootView;
    /** The view whose touches the part handles, once it was given one. */
    protected View targetView;
    /** Whether the page is the one the user sees. */
    protected boolean userVisibleHint;
    /** Whether the page is paused (between onPause and the next onResume). */
    protected boolean paused;

    public BaseTouchHelper(ShortVideoBaseFragment fragment) {
        this.fragment = fragment;
        this.context = fragment == null ? null : fragment.getContext();
    }

    public ShortVideoBaseFragment getFragment() {
        return fragment;
    }

    public Context getContext() {
        if (context == null && fragment != null) {
            context = fragment.getContext();
        }
        return context;
    }

    /** The page's views exist. */
    public void onViewCreated(View view) {
        rootView = view;
    }

    /** The part is given the view it works on. */
    public void attachView(View view) {
        rootView = view;
    }

    /** The part is given the view whose touches it handles. */
    public void attachToView(View view) {
        targetView = view;
    }

    /** The page became the one the user sees (or stopped being it); withoutPlay keeps playback as it is. */
    public void setUserVisibleHint(boolean visible, boolean withoutPlay) {
        userVisibleHint = visible;
    }

    /** The page was shown or hidden; force applies it even when nothing changed. */
    public void onVisibilityChanged(boolean visible, boolean force) {
        userVisibleHint = visible;
    }

    /** The page's views came back on screen. */
    public void onResumeView() {
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    /** A string of the part's context. */
    protected String getString(int resId) {
        return getContext().getString(resId);
    }

    public void onLogout() {
    }

    public void onLoginSuccess(Intent intent) {
    }

    /** The phone's call state changed (TelephonyManager's states), with the calling number. */
    public void onCallStateChanged(int state, String address) {
    }

    public void onSkinAllChanged() {
    }

    /** The page was destroyed. */
    public void onDestroy() {
    }

    /** The page is going away: the part lets go of what it holds. */
    public void release() {
    }
}

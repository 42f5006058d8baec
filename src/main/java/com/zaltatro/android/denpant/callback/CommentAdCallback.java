package com.zaltatro.android.denpant.callback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Plays the avatar pendants of one page with the page's life: the pendant views it was given play
 * while the page is resumed, its fragment shown and no dialog covers it, and pause otherwise; they
 * are released with the page. The pages call the same steps under several names.
 */
public class CommentAdCallback {
    /** Weak, so that a view thrown away by its list can go. */
    private final List<WeakReference<PendantViewCallback>> views = new ArrayList<>();
    private boolean resumed = false;
    private boolean fragmentShown = true;
    private boolean dialogShown = false;

    private boolean hasFocus() {
        return resumed && fragmentShown && !dialogShown;
    }

    /** Takes the view in (once) and lets it play or pause as the page does. */
    public void attachPendantView(PendantViewCallback view) {
        if (view == null) {
            return;
        }
        boolean known = false;
        for (Iterator<WeakReference<PendantViewCallback>> it = views.iterator(); it.hasNext(); ) {
            PendantViewCallback v = it.next().get();
            if (v == null) {
                it.remove();
            } else if (v == view) {
                known = true;
            }
        }
        if (!known) {
            views.add(new WeakReference<>(view));
        }
        view.setFocusOn(hasFocus());
    }

    public void onViewLoaded(PendantViewCallback view) {
        attachPendantView(view);
    }

    public void bindPendantView(PendantViewCallback view) {
        attachPendantView(view);
    }

    public void bindView(PendantViewCallback view) {
        attachPendantView(view);
    }

    public void attach(PendantViewCallback view) {
        attachPendantView(view);
    }

    public void attachView(PendantViewCallback view) {
        attachPendantView(view);
    }

    public void onGifShown(PendantViewCallback view) {
        attachPendantView(view);
    }

    /** A view that no longer shows its picture stops and is let go. */
    public void onGifHidden(PendantViewCallback view) {
        if (view == null) {
            return;
        }
        view.setFocusOn(false);
        for (Iterator<WeakReference<PendantViewCallback>> it = views.iterator(); it.hasNext(); ) {
            PendantViewCallback v = it.next().get();
            if (v == null || v == view) {
                it.remove();
            }
        }
    }

    private void applyFocus() {
        boolean focus = hasFocus();
        for (Iterator<WeakReference<PendantViewCallback>> it = views.iterator(); it.hasNext(); ) {
            PendantViewCallback v = it.next().get();
            if (v == null) {
                it.remove();
            } else {
                v.setFocusOn(focus);
            }
        }
    }

    public void onResume() {
        resumed = true;
        applyFocus();
    }

    /** shown: whether the page is shown to the user now. */
    public void onResume(boolean shown) {
        fragmentShown = shown;
        onResume();
    }

    public void resume() {
        onResume();
    }

    public void resume(boolean shown) {
        onResume(shown);
    }

    public void start(boolean shown) {
        onResume(shown);
    }

    public void onPause() {
        resumed = false;
        applyFocus();
    }

    public void pause() {
        onPause();
    }

    public void stop() {
        onPause();
    }

    public void onFragmentResume() {
        fragmentShown = true;
        applyFocus();
    }

    public void onFragmentResume(boolean shown) {
        fragmentShown = shown;
        applyFocus();
    }

    public void onFragmentPause() {
        fragmentShown = false;
        applyFocus();
    }

    public void onDialogShow() {
        dialogShown = true;
        applyFocus();
    }

    public void onDialogDismiss() {
        dialogShown = false;
        applyFocus();
    }

    /** When a list stops scrolling, the views it scrolled away are released and let go. */
    public void onScrollIdle() {
        for (Iterator<WeakReference<PendantViewCallback>> it = views.iterator(); it.hasNext(); ) {
            PendantViewCallback v = it.next().get();
            if (v == null) {
                it.remove();
            } else if (v.isScrollRemove()) {
                v.release();
                it.remove();
            }
        }
    }

    public void release() {
        resumed = false;
        for (WeakReference<PendantViewCallback> ref : views) {
            PendantViewCallback v = ref.get();
            if (v != null) {
                v.release();
            }
        }
        views.clear();
    }

    public void onDestroy() {
        release();
    }
}

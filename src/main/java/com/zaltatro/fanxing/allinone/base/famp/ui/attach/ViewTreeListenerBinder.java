/*
 * Keeps one ViewTreeObserver listener registered on a view only while that view is attached to a
 * window. bind records the view and the listener. It registers the listener at once when the view
 * is already attached, or without any check below API 19. It then adds an attach-state listener
 * whose callbacks call addListener on attach and removeListener on detach, each with the view's
 * current observer. The registered flag is the shared state that turns a repeated add or remove
 * into a no-op. The listener's kind is found by an instanceof chain, where the first matching
 * interface picks the observer method.
 */
package com.zaltatro.fanxing.allinone.base.famp.ui.attach;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class ViewTreeListenerBinder {
    /**
     * The view from the first successful bind; once it is set, bind refuses any later call.
     */
    private View attachedView;
    private View.OnAttachStateChangeListener attachListener;
    /**
     * Typed as Object because it may implement any of the ViewTreeObserver listener interfaces
     * that addListener and removeListener test for.
     */
    private Object listener;
    // Whether the listener is currently added to a ViewTreeObserver
    private boolean registered = false;

    /**
     * Returns false and changes nothing when the view is null or this binder already holds a view,
     * so each instance binds at most once. On success the listener is registered now if the view
     * is attached, and the attach-state listener keeps it in step after that.
     */
    public boolean bind(View view, Object targetListener) {
        if (this.attachedView != null || view == null) {
            return false;
        }
        this.attachedView = view;
        this.listener = targetListener;
        // View.isAttachedToWindow only exists from API 19, so older releases cannot check
        // attachment and register straight away.
        if (Build.VERSION.SDK_INT >= 19) {
            if (view.isAttachedToWindow()) {
                addListener(view.getViewTreeObserver());
            }
        } else {
            addListener(view.getViewTreeObserver());
        }
        // The observer is fetched from the view on each callback rather than cached, because a
        // view's ViewTreeObserver can change when it is attached to a window.
        this.attachListener = new View.OnAttachStateChangeListener() {
            @Override // android.view.View.OnAttachStateChangeListener
            public void onViewAttachedToWindow(View v) {
                ViewTreeListenerBinder.this.addListener(v.getViewTreeObserver());
            }

            @Override // android.view.View.OnAttachStateChangeListener
            public void onViewDetachedFromWindow(View v) {
                ViewTreeListenerBinder.this.removeListener(v.getViewTreeObserver());
            }
        };
        // Added after the first registration. If an attach callback then arrives for a view that
        // was already attached, the registered flag makes it a no-op.
        view.addOnAttachStateChangeListener(this.attachListener);
        return true;
    }

    /**
     * Checks the five interfaces that need no version check first, in a fixed order, so a listener
     * implementing several is added only once. For example, a listener that is both a
     * global-layout and a pre-draw listener is added only as a global-layout listener.
     */
    private void addListener(ViewTreeObserver observer) {
        if (this.registered) {
            return;
        }
        if (this.listener instanceof ViewTreeObserver.OnGlobalFocusChangeListener) {
            observer.addOnGlobalFocusChangeListener((ViewTreeObserver.OnGlobalFocusChangeListener) this.listener);
        } else if (this.listener instanceof ViewTreeObserver.OnGlobalLayoutListener) {
            observer.addOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) this.listener);
        } else if (this.listener instanceof ViewTreeObserver.OnPreDrawListener) {
            observer.addOnPreDrawListener((ViewTreeObserver.OnPreDrawListener) this.listener);
        } else if (this.listener instanceof ViewTreeObserver.OnTouchModeChangeListener) {
            observer.addOnTouchModeChangeListener((ViewTreeObserver.OnTouchModeChangeListener) this.listener);
        } else if (this.listener instanceof ViewTreeObserver.OnScrollChangedListener) {
            observer.addOnScrollChangedListener((ViewTreeObserver.OnScrollChangedListener) this.listener);
        } else if (Build.VERSION.SDK_INT >= 18) {
            if (this.listener instanceof ViewTreeObserver.OnWindowAttachListener) {
                observer.addOnWindowAttachListener((ViewTreeObserver.OnWindowAttachListener) this.listener);
            } else if (this.listener instanceof ViewTreeObserver.OnWindowFocusChangeListener) {
                observer.addOnWindowFocusChangeListener((ViewTreeObserver.OnWindowFocusChangeListener) this.listener);
            } else if (this.listener instanceof ViewTreeObserver.OnDrawListener) {
                observer.addOnDrawListener((ViewTreeObserver.OnDrawListener) this.listener);
            }
        } else if (Build.VERSION.SDK_INT >= 16) {
            if (this.listener instanceof ViewTreeObserver.OnDrawListener) {
                observer.addOnDrawListener((ViewTreeObserver.OnDrawListener) this.listener);
            }
        } else {
            // Below API 16, a listener matching none of the first five interfaces throws here, and
            // registered stays false.
            throw new RuntimeException("Should only observe ViewTreeObserver listeners!");
        }
        // Reached only when no exception was thrown.
        this.registered = true;
    }

    /**
     * Mirrors addListener with the same match order, so a listener is removed through the same
     * kind of observer method it was added with. Does nothing when registered is false.
     */
    private void removeListener(ViewTreeObserver observer) {
        if (!this.registered) {
            return;
        }
        if (this.listener instanceof ViewTreeObserver.OnGlobalFocusChangeListener) {
            observer.removeOnGlobalFocusChangeListener((ViewTreeObserver.OnGlobalFocusChangeListener) this.listener);
        } else if (this.listener instanceof ViewTreeObserver.OnGlobalLayoutListener) {
            // removeGlobalOnLayoutListener is the name before API 16; removeOnGlobalLayoutListener
            // was added in API 16.
            if (Build.VERSION.SDK_INT < 16) {
                observer.removeGlobalOnLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) this.listener);
            } else {
                observer.removeOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) this.listener);
            }
        } else if (this.listener instanceof ViewTreeObserver.OnPreDrawListener) {
            observer.removeOnPreDrawListener((ViewTreeObserver.OnPreDrawListener) this.listener);
        } else if (this.listener instanceof ViewTreeObserver.OnTouchModeChangeListener) {
            observer.removeOnTouchModeChangeListener((ViewTreeObserver.OnTouchModeChangeListener) this.listener);
        } else if (this.listener instanceof ViewTreeObserver.OnScrollChangedListener) {
            observer.removeOnScrollChangedListener((ViewTreeObserver.OnScrollChangedListener) this.listener);
        } else if (Build.VERSION.SDK_INT >= 18) {
            if (this.listener instanceof ViewTreeObserver.OnWindowAttachListener) {
                observer.removeOnWindowAttachListener((ViewTreeObserver.OnWindowAttachListener) this.listener);
            } else if (this.listener instanceof ViewTreeObserver.OnWindowFocusChangeListener) {
                observer.removeOnWindowFocusChangeListener((ViewTreeObserver.OnWindowFocusChangeListener) this.listener);
            } else if (this.listener instanceof ViewTreeObserver.OnDrawListener) {
                observer.removeOnDrawListener((ViewTreeObserver.OnDrawListener) this.listener);
            }
        } else if (Build.VERSION.SDK_INT >= 16) {
            if (this.listener instanceof ViewTreeObserver.OnDrawListener) {
                observer.removeOnDrawListener((ViewTreeObserver.OnDrawListener) this.listener);
            }
        } else {
            // Same version rule as in addListener: below API 16 an unmatched listener throws, and
            // registered stays true.
            throw new RuntimeException("Should only observe ViewTreeObserver listeners!");
        }
        this.registered = false;
    }
}

package com.zaltatro.common.tips;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a short tip (such as "n new items" after a refresh) in a text view that is hidden
 * otherwise: the view shows the message, then hides again after a moment. A newer message
 * replaces the one shown and starts the moment anew.
 */
public class EmptyViewHelper {
    /** How long a tip stays, in milliseconds. */
    private static final long SHOW_DURATION = 2000L;

    private final TextView tipView;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public EmptyViewHelper(TextView tipView) {
        this.tipView = tipView;
    }

    /** Shows the message for a moment; an empty one shows nothing. */
    public void show(String message) {
        if (tipView == null || TextUtils.isEmpty(message)) {
            return;
        }
        tipView.removeCallbacks(hideRunnable);
        tipView.setText(message);
        tipView.setVisibility(View.VISIBLE);
        tipView.postDelayed(hideRunnable, SHOW_DURATION);
    }

    public void showTip(String message) {
        show(message);
    }

    public void showMessage(String message) {
        show(message);
    }

    public void setMessage(String message) {
        show(message);
    }

    /** A failure's tip: shown like any other. */
    public void showErrorTip(String message) {
        show(message);
    }

    /** Hides the tip at once. */
    public void hide() {
        if (tipView != null) {
            tipView.removeCallbacks(hideRunnable);
            tipView.setVisibility(View.GONE);
        }
    }
}

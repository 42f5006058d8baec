package com.zaltatro.common.accessibility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.prefs.PreferenceManager2;

/**
 * Helps the users of a screen reader: the main screen registers to follow whether touch
 * exploration is on, and while it is, a guide to the app's spoken mode shows once.
 */
public class AccessibilityHelper {

    private static final String KEY_GUIDE_SHOWN = "accessibility_guide_shown";
    private static final AccessibilityHelper instance = new AccessibilityHelper();

    private volatile boolean touchExploration;

    private final AccessibilityManager.TouchExplorationStateChangeListener touchListener =
            new AccessibilityManager.TouchExplorationStateChangeListener() {
                @Override
                public void onTouchExplorationStateChanged(boolean enabled) {
                    touchExploration = enabled;
                }
            };

    public static AccessibilityHelper getInstance() {
        return instance;
    }

    public void register(Activity activity) {
        AccessibilityManager manager = (AccessibilityManager) activity.getApplicationContext()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (manager == null) {
            return;
        }
        touchExploration = manager.isTouchExplorationEnabled();
        manager.removeTouchExplorationStateChangeListener(touchListener);
        manager.addTouchExplorationStateChangeListener(touchListener);
    }

    public boolean shouldShowGuide(Activity activity) {
        return touchExploration && activity != null && !activity.isFinishing()
                && !PreferenceManager2.getInstance().getBoolean(KEY_GUIDE_SHOWN, false);
    }

    public void showGuide(Activity activity) {
        PreferenceManager2.getInstance().putBoolean(KEY_GUIDE_SHOWN, true);
        new AlertDialog.Builder(activity)
                .setMessage(R.string.accessibility_guide_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}

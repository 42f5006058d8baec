package com.zaltatro.common.utils.immersive;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Immersive pages: the page draws under a transparent status bar, and its title bar makes room
 * for the bar itself (DisplayUtils.adjustTitleBar, getImmersiveOffset).
 */
public final class ImmersiveHelper {

    private static final ImmersiveHelper INSTANCE = new ImmersiveHelper();

    private ImmersiveHelper() {
    }

    public static ImmersiveHelper getInstance() {
        return INSTANCE;
    }

    /** Whether pages draw under the status bar: the system can colour the bar from Android 5 on. */
    public boolean isImmersionEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Lays the window's content out under a transparent status bar, where immersion is on. */
    public static void apply(Window window) {
        if (window == null || !getInstance().isImmersionEnabled()) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}

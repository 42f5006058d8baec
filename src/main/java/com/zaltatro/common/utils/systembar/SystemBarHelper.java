package com.zaltatro.common.utils.systembar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.android.app.AppContextHolder;

/**
 * The system bars of the screen in front, for a view laid over the whole screen (the one-shot
 * splash): the screen draws the bars' backgrounds itself, and the status bar is made clear so the
 * view shows under it.
 */
public class SystemBarHelper {

    private static final SystemBarHelper INSTANCE = new SystemBarHelper();

    public static SystemBarHelper getInstance() {
        return INSTANCE;
    }

    public void prepareSystemBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Activity activity = AppContextHolder.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}

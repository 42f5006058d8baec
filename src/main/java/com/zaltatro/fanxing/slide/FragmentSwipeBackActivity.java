/*
 * Hosts one fragment named by the EXTRA_CLASS intent extra. Before the base onCreate it can switch
 * to a full-screen layout. It then sets the container layout, enables swipe-back only when the
 * extra allows it and the screen is not full, and adds the fragment on a fresh start. Back presses
 * go to the fragment when it implements BackPressHandler.
 */
package com.zaltatro.fanxing.slide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;

import com.zaltatro.common.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

/**
 * Fragment 容器Activity
 *
 */
public class FragmentSwipeBackActivity extends SwipeBackActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /*
         * 当传参为EXTRA_FLAG_FULLSCREEN时使用全屏布局，系统版本高于等于5.0时同时去掉标题栏.
         */
        Intent intent = getIntent();
        boolean fullScreen = intent.getBooleanExtra("EXTRA_FLAG_FULLSCREEN", false);
        if (fullScreen) {
            if (DisplayUtils.getSdkInt() >= 21) {
                // Window features must be requested before content is set, which is why this runs
                // ahead of super.onCreate.
                this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            ContainerLayout cl = new ContainerLayout(this);
            cl.attachToActivity(this);
            // Lets the ContainerLayout fitSystemWindows override receive the insets.
            cl.setFitsSystemWindows(true);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fx_fragment_activity_layout);
        String clz = getIntent().getStringExtra("EXTRA_CLASS");
        setSwipeEnabled(getIntent().getBooleanExtra("EXTRA_CAN_SWIPE_BACK", true) && !fullScreen);
        // After recreation the fragment manager restores the fragment itself, so adding it only
        // when savedInstanceState is null avoids a second copy.
        if (savedInstanceState == null && isClassAvailable(clz)) {
            try {
                Class<?> cls = Class.forName(clz);
                // Needs a public no-argument constructor. Any failure here is logged and no
                // fragment is added.
                Fragment frag = (Fragment) cls.newInstance();
                Bundle b = getIntent().getExtras();
                if (b == null) b = new Bundle();
                // The fragment gets the intent's extras plus this flag, or only the flag when the
                // intent has no extras.
                b.putBoolean("EXTRA_FROM_ACTIVITY", true);
                frag.setArguments(b);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fx_fragment_container, frag).commit();
            } catch (Exception e) {
                DebugLog.e(e);
            }
        }
    }

    /**
     * Also returns false when the extra is missing, because Class.forName throws on null and the
     * exception is caught.
     */
    private boolean isClassAvailable(String clz) {
        try {
            Class.forName(clz);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public interface BackPressHandler {
        void handleBackPress();
    }

    @Override
    public void onBackPressed() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.fx_fragment_container);
        // A handling fragment fully takes over the press, and the activity finishes only if the
        // fragment does that itself.
        if (f instanceof BackPressHandler) {
            ((BackPressHandler)f).handleBackPress();
        } else {
            super.onBackPressed();
        }
    }
}

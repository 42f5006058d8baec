package com.zaltatro.android.resumeplaylist.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.widget.FragmentWidgets;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.swipeback.SwipeBackLayout;
import com.zaltatro.common.utils.DebugLog;

/**
 * Swipe-back activity that hosts a single content fragment supplied by the subclass. It also owns
 * the edit-mode button bar, which is created on first use.
 */
public abstract class ResumeBaseActivity extends KGSwipeBackActivity {
    private static final String TAG = ResumeBaseActivity.class.getName();
    private FragmentWidgets loadingHelper;

    public FragmentWidgets getLoadingHelper() {
        if (loadingHelper == null) {
            loadingHelper = new FragmentWidgets(this);
        }
        return loadingHelper;
    }

    protected FragmentManager fragmentManager;
    private AbsFrameworkFragment contentFragment;
    private int containerId = R.id.bkz;
    private SwipeListener swipeListener = new SwipeListener();

    /**
     * Listens to the swipe-back drag. The bar at the bottom follows the screen as it slides, so
     * the listener has nothing to do; it is kept so the activity can detach it in finish().
     */
    private class SwipeListener implements SwipeBackLayout.SwipeListener {
        @Override
        public void onScrollStateChange(int state, float scrollRatio) {
        }

        @Override
        public void onEdgeTouch(int edgeFlag) {
        }

        @Override
        public void onScrollOverThreshold(float scrollPercent) {
        }

        @Override
        public void onScrollToClose() {
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a1b);

        attachFragment();
    }

    /**
     * Runs from onCreate after setContentView, so the container exists. Subclass state that
     * createContentFragment needs must be set before calling super.onCreate.
     */
    private void attachFragment() {
        contentFragment = createContentFragment();
        getSwipeBackLayout().setSwipeListener(swipeListener);

        fragmentManager = getSupportFragmentManager();
        try {
            // A failing commit is logged and swallowed, which leaves the container empty.
            fragmentManager.beginTransaction().replace(containerId, contentFragment).commit();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * 创建主体界面
     */
    protected abstract AbsFrameworkFragment createContentFragment();


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Detaches the listener before finishing so a finishing activity gets no more swipe
        // callbacks.
        if (swipeListener != null) {
            getSwipeBackLayout().removeSwipeListener(swipeListener);
        }
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes the activity. Returning false leaves every key, back included,
        // unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    private boolean loadingShown = false;

    /**
     * Shows the edit-mode bar with the buttons named by status (one bit a button, see
     * FragmentWidgets.setStatus). Repeated calls while the bar is shown keep the first buttons.
     */
    public void showLoading(int status) {
        if (!loadingShown) {
            getLoadingHelper().setStatus(status);
            getLoadingHelper().show();
        }
        loadingShown = true;
    }

    /**
     * Dismisses only what showLoading showed. Calling it when nothing is shown just leaves the
     * flag false.
     */
    public void hideLoading() {
        if (loadingShown) {
            getLoadingHelper().dismiss();
        }
        loadingShown = false;
    }
}

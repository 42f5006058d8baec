package com.zaltatro.common.useraccount.app;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * The activity that an account screen (a sign-in, registration or phone-check fragment) runs in:
 * the subclass makes the fragment (createFragment), which fills the whole window.
 */
public abstract class CommonBaseAccountActivity extends AbsFrameworkActivity {
    private static final String KEY_CONTAINER_ID = "account_activity_container_id";

    private AbsFrameworkFragment currentFragment;
    private int containerId;

    protected abstract AbsFrameworkFragment createFragment();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTAINER_ID, containerId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        containerId = savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTAINER_ID)
                ? savedInstanceState.getInt(KEY_CONTAINER_ID) : View.generateViewId();
        container.setId(containerId);
        setContentView(container);
        currentFragment = createFragment();
        getSupportFragmentManager().beginTransaction().replace(container.getId(), currentFragment).commit();
    }

    public AbsFrameworkFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * The page shown above the account page, which a page hides while it is out of view
     * (RegBaseFragment.setUserVisibleHint); these activities show the one page alone, so there is none.
     */
    public <T extends AbsFrameworkFragment> T getHeaderFragment() {
        return null;
    }
}

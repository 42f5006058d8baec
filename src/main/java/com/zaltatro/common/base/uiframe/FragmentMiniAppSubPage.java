package com.zaltatro.common.base.uiframe;

import android.content.Context;

/**
 * The view of a page opened inside a mini app. When the mini app's main page leaves with an exit
 * animation, this page slides away with it instead of being removed at once.
 */
public class FragmentMiniAppSubPage extends FragmentViewNormal {

    private boolean mainPageExitAnim;

    public FragmentMiniAppSubPage(Context context) {
        super(context);
    }

    public void setMainPageExitAnim(boolean animate) {
        mainPageExitAnim = animate;
    }

    @Override
    protected void onSwitchTo(FragmentViewBase destination) {
        super.onSwitchTo(destination);
        if (mainPageExitAnim) {
            mainPageExitAnim = false;
            animate().translationX(getWidth()).setDuration(250).start();
        }
    }
}

/*
 * Base for sub-page fragments hosted inside a parent page. The parent hands itself over through
 * attach. Each fragment repaints the view with id gfe to match the current skin when its view is
 * created and on every skin change, unless shouldUpdateBackground returns false. It also wraps a
 * lazily created NetworkChecker for subclasses.
 */
package com.zaltatro.android.aiRead.usercenter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.zaltatro.android.aiRead.BaseDataDelegateFragment;
import com.zaltatro.android.audiobook.PageCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.widget.scrollayout.KGScrollableHelper;

public abstract class AbsMineSubFragment extends BaseDataDelegateFragment implements PageCallback, KGScrollableHelper.ScrollableContainer {

    private NetworkChecker checkHelper;

    public AbsMineSubFragment() {
        // Field initializers run before the constructor body, so tag ends up as the simple class
        // name, e.g. "MineFavFragment", not "AbsMineSubFragment".
        tag = getClass().getSimpleName();
    }

    @Override
    public View getScrollableView() {
        return null;
    }

    protected String tag = "AbsMineSubFragment";
    protected DelegateFragment parentFragment;
    protected ParentFragmentInfo parentInfo;

    @Override
    public void onTabChanged(int index) {

    }

    /**
     * Must be called before anything uses parentFragment, such as subclasses forwarding
     * waitForFirstStart to it.
     */
    public void attach(ParentFragmentInfo parent) {
        this.parentFragment = parent.getFragment();
        parentInfo = parent;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateBackground();
    }

    @Override
    public void onSkinAllChanged() {
        super.onSkinAllChanged();
        updateBackground();
    }

    private void updateBackground() {
        if (!shouldUpdateBackground()) {
            return;
        }
        // Default and white skins get a light grey, dark skin a dark grey, and any other skin a
        // transparent color 0 so the skin shows through.
        if (SkinUtils.isDefaultTheme() || SkinUtils.isWhiteTheme()) {
            $(R.id.gfe).setBackgroundColor(Color.parseColor("#f8f8f8"));
        } else if (SkinUtils.isDarkTheme()) {
            $(R.id.gfe).setBackgroundColor(Color.parseColor("#202228"));
        } else {
            $(R.id.gfe).setBackgroundColor(0);
        }
    }

    /**
     * Override to return false to leave the background untouched.
     */
    public boolean shouldUpdateBackground() {
        return true;
    }

    @Override
    public void onTabSelected() {

    }

    /**
     * Despite the name, this returns the result of a network check, passing showTip through; the
     * checker is created on first use.
     */
    public boolean checkLogin(boolean showTip) {
        if (checkHelper == null) {
            checkHelper = new NetworkChecker();
        }
        return checkHelper.checkNetwork(this.getContext(), showTip);
    }

}

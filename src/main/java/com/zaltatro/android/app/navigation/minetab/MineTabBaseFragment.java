/*
 * Base for tab pages hosted inside a NavigationFragment: each subclass names its tab type, and the
 * parent's tab helper turns that into the tab's index and name. The parent's tab events store the
 * current index in selectedTab, and isSelected compares it with this page's index to drive
 * scrolling to the top and the exposed flag. onActivityCreated links a layout manager to the
 * parent's shared scroll layout, whose current and maximum Y this class also reads.
 * exposeIfVisible checks the view's place on screen before reportExpose sends a statistics event.
 */
package com.zaltatro.android.app.navigation.minetab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.android.app.NavigationFragment;
import com.zaltatro.android.app.tabting.x.view.ScrollableLinearLayoutManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

public abstract class MineTabBaseFragment extends DelegateFragment implements ScrollableHelper.ScrollableContainer {
    /**
     * Last tab index passed in by the parent; it starts at 0, so it matches a page whose index is
     * 0 before any tab event.
     */
    protected int selectedTab;
    /**
     * Only written by setOffsets; nothing in this class reads them.
     */
    protected int offsetTop;
    protected int offsetBottom;

    /**
     * All three flags start true. active is cleared in onPause and set again only through
     * setActive. resumed follows onResume and onPause. exposed is recomputed on tab selection and
     * fragment resume.
     */
    protected boolean active = true;
    protected boolean resumed =true;
    protected boolean exposed =true;

    /**
     * Stays null until onActivityCreated, so getLayoutManager2 returns null before that.
     */
    private ScrollableLinearLayoutManager layoutManager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built whether or not there is a parent, but linked to a scroll layout only when the
        // parent is a NavigationFragment with a delegate.
        layoutManager = new ScrollableLinearLayoutManager(getContext());
        if (getParentFragment() instanceof NavigationFragment) {
            NavigationFragment fragment = (NavigationFragment) getParentFragment();
            MineTabScrollHelper mineTabDelegate = fragment.getMineTabDelegate();
            if (mineTabDelegate != null) {
                layoutManager.setKtvScrollableLayout(mineTabDelegate.getScrollLayout());
            }
        }
    }

    protected RecyclerView.LayoutManager getLayoutManager2() {
        return layoutManager;
    }

    /**
     * Key passed to the parent's tab helper by getTabIndex and getTabName.
     */
    abstract protected int getTabType();

    /** The position of the list's last item; -1 while there is no list or it is empty. */
    protected int getLastItemPosition() {
        RecyclerView list = getRecyclerView();
        // An adapter with 5 items gives 4, and an empty adapter also gives -1 (0 - 1).
        return list != null && list.getAdapter() != null ? list.getAdapter().getItemCount() - 1 : -1;
    }

    /** The position of the last item on screen; -1 while none shows or the list isn't linear. */
    protected int getLastVisibleItemPosition() {
        RecyclerView list = getRecyclerView();
        if (list != null && list.getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition();
        }
        return -1;
    }

    public void onTabSelected(int index, boolean selected) {
        selectedTab = index;
        // Scrolls only when the selection lands on this page. A linear list jumps straight to
        // position 0; any other case falls back to the scrollToTop hook.
        if (selected && selectedTab == getTabIndex()) {
            if (getRecyclerView() != null && getRecyclerView().getLayoutManager() instanceof LinearLayoutManager){
                LinearLayoutManager layoutManager = (LinearLayoutManager) getRecyclerView().getLayoutManager();
                layoutManager.scrollToPosition(0);
            }else {
                scrollToTop();
            }
        }

        // exposed ends up equal to shouldExpose(), whatever the branch above did.
        if (shouldExpose()){
            exposed = true;
        }else {
            exposed = false;
        }
    }

    /**
     * Only records the index; unlike onTabSelected, it neither scrolls nor touches exposed.
     */
    public void onTabChanged(int index) {
        selectedTab = index;
    }

    /**
     * Returns 0 when the parent, its delegate or its scroll layout is missing, which makes
     * exposeIfVisible report nothing for any pos of 0 or more.
     */
    protected int getMaxScrollY() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof NavigationFragment){
            NavigationFragment navigationFragment = (NavigationFragment) parentFragment;
            MineTabScrollHelper mineTabDelegate = navigationFragment.getMineTabDelegate();
            if (mineTabDelegate != null) {
                KtvScrollableLayout scrollLayout = mineTabDelegate.getScrollLayout();
                if (scrollLayout != null) {
                    return scrollLayout.getMaxY();
                }
            }
        }
        return 0;
    }

    protected int getCurrentScrollY() {
        // Unlike getMaxScrollY this does no checks, so it needs a NavigationFragment parent with a
        // non-null delegate and scroll layout.
        NavigationFragment navigationFragment = (NavigationFragment) getParentFragment();
        MineTabScrollHelper mineTabDelegate = navigationFragment.getMineTabDelegate();
        KtvScrollableLayout scrollLayout = mineTabDelegate.getScrollLayout();
        return scrollLayout.getCurY();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume does not set active back to true; only setActive does.
        active=false;
        resumed =false;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed =true;
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        exposed =false;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // On fragment resume exposed follows isSelected alone, without the parent checks that
        // shouldExpose adds.
        if (isSelected()){
            exposed = true;
        }else {
            exposed = false;
        }
    }

    public void setOffsets(int offsetTop, int offsetBottom) {
        this.offsetTop = offsetTop;
        this.offsetBottom = offsetBottom;
    }

    /**
     * Empty hook for subclasses, as is onScrollChanged below.
     */
    public void onTouchScroll(MotionEvent event, int threshold, int scrolledY, int distance) {

    }

    public void onScrollChanged(int threshold, int index, int offsetY) {

    }

    public boolean shouldExpose() {
        // True only when the parent is a NavigationFragment whose getSelectedTab() is 2 and whose
        // getTabCount() is 0.
        boolean singer = getParentFragment() instanceof NavigationFragment &&
                ((NavigationFragment) getParentFragment()).getSelectedTab() == 2 &&
                ((NavigationFragment) getParentFragment()).getTabCount() == 0;
        return singer && isSelected();
    }

    protected boolean isSelected() {
       return selectedTab == getTabIndex();
    }

    protected int getTabIndex() {
        // Each missing link gives index 0, so such a page counts as selected while selectedTab is
        // 0.
        if (getParentFragment() == null) return 0;
        if (!(getParentFragment() instanceof NavigationFragment)) return 0;
        if (((NavigationFragment)getParentFragment()).getMineTabHelper() == null) return 0;
        return ((NavigationFragment)getParentFragment()).getMineTabHelper().indexOfTabId(getTabType());
    }

    public void onAutoLoginChanged(boolean isAutoLogin, Intent broadcastIntent) {
        if (DebugLog.DEBUG) {
            DebugLog.verbose("MineTabBaseFragment", "isAutoLogin: " + isAutoLogin);
        }
    }

    public void onTabRefresh() {

    }

    public void onSkinChanged() {


    }

    // 视图底部加上三倍播放栏高度仍在屏幕内时上报曝光
    public void exposeIfVisible(int pos,int offset,View view) {
        // Runs only when the parent's maximum scroll Y is above pos. With a maximum of 600, pos
        // 200 goes on to the screen check and pos 600 does not.
        if (getMaxScrollY()>pos){
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int playingBarHeight = DeviceUtil.getPlayingBarHeight();
            int screenHeight = DisplayUtils.getScreenHeight(KGCommonApplication.getContext());
            if (DebugLog.isDebugMode()){
                DebugLog.info("wwhExpose","in mine tab location1:" + location[1] + " ** playingBarHeight:" +playingBarHeight +" ** screenHeight:"+ screenHeight +" ** measureHeight :" +
                        view.getMeasuredHeight() + " ** totalHeight :" + (location[1] + view.getMeasuredHeight() + playingBarHeight * 3));
            }
            // Example: top 1500, measured height 300 and bar height 100 give 1500 + 300 + 300 =
            // 2100, which is below a 2200 screen height, so the view counts as shown.
            boolean isShow = (location[1] + view.getMeasuredHeight() + playingBarHeight * 3 < screenHeight);
            if (isShow){
                reportExpose();
            }
        }
    }

    protected String getTabName(){
        // Any missing link gives an empty name, and reportExpose sends nothing for an empty name.
        if (getParentFragment() == null) return  "";
        if (!(getParentFragment() instanceof NavigationFragment)) return  "";
        if (((NavigationFragment)getParentFragment()).getMineTabHelper() == null) return  "";
        return ((NavigationFragment)getParentFragment()).getMineTabHelper().nameOfTab(getTabType());
    }

    public void reportExpose(){
        String tabName = getTabName();
        // shouldExpose is checked again here, so callers such as exposeIfVisible need no gate of
        // their own.
        if(shouldExpose() && !TextUtils.isEmpty(tabName)){
            EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.MINE_TAB_EXPOSE);
            task.setFt(tabName);
            StatisticsReporter.report(task);
        }
    }

    /**
     * 子类需要在这里返回RecyclerView
     */
    protected RecyclerView getRecyclerView(){
        // With this default, the two position getters return -1 and onTabSelected always falls
        // back to scrollToTop.
        return null;
    }

    /**
     * Empty by default; subclasses that do not return a list override it to scroll their own view.
     */
    protected void scrollToTop() {

    }
}

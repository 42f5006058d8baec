/*
 * Hosts three child pages, a TingMainFragment, a DiscoveryMvMainFragment and a
 * DiscoveryRadioMainFragment, in a swipe pager under a tab strip, all inside a scrollable layout
 * with a collapsible header. onAttach fills the last tag, and onViewCreated then builds or
 * restores the children before setupTabsAndPager hands them and the tags to the adapter and tab
 * view, so that order matters. Pager and tab-tap callbacks both end in onPageSelectedImpl, which
 * pauses the old child, resumes the new one, toggles the AI mini bar and posts TabChangedEvent.
 * EventBus events, key presses, skin changes, visibility and scroll queries are forwarded to the
 * current child or to every live child.
 */
package com.zaltatro.android.app.tabting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.tabting.recommend.SwipeXTingTabView;
import com.zaltatro.android.app.tabting.recommend.TabSwitchEvent;
import com.zaltatro.android.audiobook.mainv2.DiscoveryRadioMainFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.netmusic.mv.DiscoveryMvMainFragment;
import com.zaltatro.android.netmusic.search.event.SearchKeywordChangedEvent;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.base.MainFragmentViewPage;
import com.zaltatro.common.base.TabPositionListener;
import com.zaltatro.common.base.TabRequestEvent;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.event.TabChangedEvent;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

@com.zaltatro.common.base.FragmentId(id = 661004247)
public class XTingMainFragment extends DelegateFragment implements TabPositionListener, SwipeViewPage.ParentPageCallback, com.zaltatro.ktv.android.common.widget.KtvScrollableLayout.OnCustomListener, com.zaltatro.ktv.android.common.widget.KtvScrollableLayout.OnInterceptCallback, com.zaltatro.ktv.android.common.widget.ScrollableHelper.ScrollableContainer {
    /**
     * Index of the page shown, from 0 to 2. It changes only in onPageSelectedImpl, so it keeps the
     * old value until the pager reports the new selection.
     */
    int mCurrentPosition = 0;
    /**
     * One slot per page, in the same order as mFragmentTags. A slot stays null if creating or
     * restoring that child threw.
     */
    DelegateFragment[] mFragments = new DelegateFragment[3];
    /**
     * Fragment tags, which are also passed to the tab view as its tab array. Entry 2 is
     * overwritten in onAttach, before the tabs are built.
     */
    String[] mFragmentTags = {"", "", ""};
    private String[] mDefaultTags = {"", "", ""};
    private FragmentManager mChildFragmentManager;
    private KtvScrollableLayout mScrollableLayout;
    SwipeDelegate.PageManager mSwipeAdapter;
    SwipeXTingTabView mTabView;
    private XTingMainLayout mLayout;

    private MainFragmentViewPage mViewPager;
    /** The pager's scroll state, as its listener last heard it (idle, dragging or settling). */
    private int pageScrollState = android.support.v4.view.ViewPager.SCROLL_STATE_IDLE;
    /**
     * Last value given to onTabPositionChanged. The starting value 99 is the one case that skips
     * the reset of pages there.
     */
    public static int sSelectedTab = 99;
    /**
     * True between onResume and onPause of this fragment.
     */
    public static boolean sResumed = false;
    public static String sPendingTag = "";
    /**
     * Set by onFragmentResume and cleared by onFragmentPause.
     */
    public static boolean sFragmentVisible = false;

    /**
     * Implemented by child pages that want to hear about tab taps. On every tap, each live
     * implementer gets true only when the tapped tab was already the current one.
     */
    public interface TabSelectionListener {
        void onTabSelectedChanged(boolean isSelected);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = new XTingMainLayout(getContext());
        return mLayout.getRootView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This runs before onViewCreated, so the tag is ready when setupTabsAndPager copies the
        // tags into the tab view and adapter.
        initDiscoveryTag();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setFromXTingMainFragment();
        registerEventBus();
        // The children must exist before setupTabsAndPager, because it copies mFragments into the
        // adapter. A saved state means the child manager may already hold them under their tags.
        initFragments(savedInstanceState != null);
        refreshSearchBarTitle();
        setupTabsAndPager();
    }

    private void initDiscoveryTag() {
        mFragmentTags[2] = DiscoveryTagHelper.showIncomeTag(getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with registerEventBus in onViewCreated, so events stop reaching this fragment
        // once its views are gone.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        if (mLayout != null) {
            mLayout.release();
        }
    }

    private void registerEventBus() {
        // Any exception here, such as one from registering the same object twice, is printed and
        // then ignored.
        try {
            de.greenrobot.event.EventBus.getDefault().register((Object) this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only tab index 2 is handled. The pager jumps there without animation and the adapter's
     * selected position is kept in step.
     */
    public void onEventMainThread(TabSwitchEvent event) {
        if (event == null) return;
        if (event.tabIndex == 2) {
            mViewPager.setCurrentPage(event.tabIndex, false);
            mSwipeAdapter.setSelectedPosition(event.tabIndex);
        }
    }

    private void initFragments(boolean isRestore) {
        mChildFragmentManager = getChildFragmentManager();
        int fragmentsCount = mFragments.length;
        for (int i = 0; i < fragmentsCount; i++) {
            try {
                // On restore, the existing child is looked up by tag. If none is found, the slot
                // stays null and a new child is created below.
                if (isRestore) mFragments[i] = (DelegateFragment) mChildFragmentManager.findFragmentByTag(mFragmentTags[i]);
                if (mFragments[i] == null) mFragments[i] = createFragment(i, false);
            } catch (Exception e) {
                DebugLog.logException("", e);
            }
        }
    }

    private void setupTabsAndPager() {
        mViewPager = mLayout.getMainFragmentViewPage();
        if (getParentFragment() instanceof MainFragmentContainer) {
            mViewPager.setIgnoredViews(((MainFragmentContainer) getParentFragment()).getIgnoredViews());
        }
        // With three tags the limit is 2, so all pages stay attached while off screen.
        mViewPager.setOffscreenPageLimit(mFragmentTags.length - 1);
        mViewPager.setPageStateListener(new MainFragmentViewPage.OnPageStateListener() {
            @Override
            public boolean canScrollBackward() {
                // This and canScrollForward stop swiping past the ends. At position 0 backward is
                // refused, and at position 2 forward is refused.
                return mCurrentPosition > 0;
            }

            @Override
            public boolean canScrollForward() {
                return mCurrentPosition < mFragmentTags.length - 1;
            }

            @Override
            public void onPageStateChanged() {
            }
        });
        mTabView = mLayout.getTabView();
        List<String> mTabTags = new ArrayList<>();
        mTabTags.add(mFragmentTags[0]);
        mTabTags.add(mFragmentTags[1]);
        mTabTags.add(mFragmentTags[2]);
        mTabView.setTabArray(mTabTags);
        mTabView.setAutoSetBg(true);
        // The adapter keeps its fragments and creates their content lazily. It starts on
        // mCurrentPosition, which is still 0 at this point.
        mSwipeAdapter = new SwipeDelegate.PageManager(getActivity(), mChildFragmentManager);
        mSwipeAdapter.setRetainFragments(true);
        mSwipeAdapter.setLazyInit(true);
        mSwipeAdapter.setFragments(new java.util.ArrayList<AbsFrameworkFragment>(Arrays.asList(mFragments)), new java.util.ArrayList<String>(Arrays.asList(mFragmentTags)), mCurrentPosition);
        mViewPager.setAdapter(mSwipeAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.PageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int swipeOffset) {
                pageScrollState = swipeOffset;
            }

            @Override
            public void onPageScrolled(int swipePosition, float swipeProgress, int swipePosOffset) {
                mTabView.onPageScrolled(swipePosition, swipeProgress, swipePosOffset);
            }

            public void onPageSelectedImpl(final int position, boolean b) {
                // Page 2 is cast to DiscoveryRadioMainFragment. When it is alive, its data is
                // refreshed and the AI mini bar is shown in AI mode. Any other page turns AI mode
                // off and hides the bar, which matches hasAIMiniBar.
                if (position == 2 && mFragments[2].isAlive()) {
                    DiscoveryRadioMainFragment oneShotFragment = (DiscoveryRadioMainFragment) mFragments[2];
                    oneShotFragment.refreshData();
                    getDelegate().showAIMiniBar();
                    if (getDelegate().getAiMiniBar() != null) getDelegate().getAiMiniBar().setAIMode(true);
                } else {
                    if (getDelegate().getAiMiniBar() != null) getDelegate().getAiMiniBar().setAIMode(false);
                    getDelegate().hideAIMiniBar();
                }
                // The page being left gets onFragmentPause before mCurrentPosition moves, and the
                // new page gets onFragmentResume after. Swapping these steps would pause and
                // resume the same child.
                if ((mFragments != null && mFragments.length > mCurrentPosition - 1) && (mFragments[mCurrentPosition] != null && mFragments[mCurrentPosition].isAlive()))
                    mFragments[mCurrentPosition].onFragmentPause();
                mCurrentPosition = position;
                if ((mFragments != null && mFragments.length > mCurrentPosition - 1) && (mFragments[mCurrentPosition] != null && mFragments[mCurrentPosition].isAlive()))
                    mFragments[mCurrentPosition].onFragmentResume();
                mTabView.setCurrentItem(position);
                getDelegate().refreshMiniBar();
                de.greenrobot.event.EventBus.getDefault().post(new TabChangedEvent(position));
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    public void run() {
                    }
                });
            }

            @Override
            public void onPageSelecting(int position) {
                mSwipeAdapter.setSelectedPosition(position);
            }

            @Override
            public void onPageSelected(int position, boolean positionOffset) {
                try {
                    // Data collection is wrapped in a catch of any Throwable, so a failure there
                    // never stops the selection work that follows.
                    com.zaltatro.common.datacollect.DataCollector.getInstance().collect(this);
                } catch (Throwable ignored) {
                }
                onPageSelectedImpl(position, positionOffset);
            }
        });
        mTabView.setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // This is worked out before the page changes. It is true when the user taps the
                // tab already shown, which is then passed unchanged to every listener.
                boolean isCurrentTab = position == mCurrentPosition;
                if (position != mCurrentPosition) {
                    // The tag is set only when the tap moves to another tab.
                    mTabView.setTag("isSelectedByUser");
                }
                mSwipeAdapter.setSelectedPosition(position);
                mViewPager.setCurrentPage(position, false);
                if (mFragments == null) return;
                for (DelegateFragment fragment : mFragments) {
                    if (fragment != null && fragment.isAlive() && fragment instanceof TabSelectionListener) {
                        ((TabSelectionListener) fragment).onTabSelectedChanged(isCurrentTab);
                    }
                }
            }
        });
        StatisticsReporter.report((new EasyTraceTask(EasyTraceEvent.XTING_MAIN_SHOW)).setSvar1(mFragmentTags[0]));
        // The pager opens on page 2 only when the launching intent carries extra_key_have_oneshot
        // and OneShotController holds an ad entity whose isRadioBanner is true. Otherwise it opens
        // on page 0.
        int defaultPosition = shouldShowOneshot() ? 2 : 0;
        if (defaultPosition == 2) mSwipeAdapter.setSelectedPosition(2);
        selectTab(defaultPosition, false);
        mScrollableLayout = mLayout.getScrollableLayout();
        // This fragment itself is the scrollable container, and getScrollableView passes each
        // request on to whichever child is current.
        mScrollableLayout.getHelper().setCurrentScrollableContainer(this);
        mScrollableLayout.setOnCustomListener(this);
        mScrollableLayout.setOnInterceptCallback(this);
        mLayout.setTingMainLayoutListener(new XTingMainLayout.TingMainLayoutListener() {
            @Override
            public void onSearchClicked() {
                // The request carries the current page as a tab type through mapTabIndex. For
                // example, page 2 is sent as tab type 3.
                de.greenrobot.event.EventBus.getDefault().post(new TabRequestEvent(0).setTabType(mapTabIndex(mCurrentPosition)));
            }

            @Override
            public void onEntryClicked() {
                // Opens QRCodeScanFragment, records the scan-entry trace, and resets the play
                // source and the cross-platform history.
                startFragment(com.zaltatro.android.qrcodescan.QRCodeScanFragment.class, null, true);
                BackgroundServiceUtil.trace(new EasyTraceTask(com.zaltatro.common.app.KGCommonApplication.getContext(), EasyTraceEvent.SCAN_ENTRY_CLICK));
                com.zaltatro.android.app.crossplatform.PlaySourceTracker.setSource("");
                com.zaltatro.android.app.crossplatform.history.CrossPlatformHistory.getInstance().reset();
            }
        });
    }

    /** The pages are being dragged or are settling after a drag. */
    public boolean isSwiping() {
        return pageScrollState != android.support.v4.view.ViewPager.SCROLL_STATE_IDLE;
    }

    /**
     * getActivity must not be null here. It is called from setupTabsAndPager during onViewCreated,
     * while the fragment is attached.
     */
    private boolean shouldShowOneshot() {
        Intent intent = getActivity().getIntent();
        if (!intent.getBooleanExtra("extra_key_have_oneshot", false)) return false;
        com.zaltatro.android.app.tabting.xrec.data.item.OneShotAdEntity oneShotAdEntity = com.zaltatro.android.splash.oneshot.OneShotController.getInstance().getAdEntity();
        return oneShotAdEntity != null && oneShotAdEntity.isRadioBanner();
    }

    /**
     * Does nothing before onCreateView has built the layout.
     */
    public void setScrollDisabled(boolean disabled) {
        if (mLayout != null) {
            mLayout.setDisableScroll(disabled);
        }
    }

    private void refreshSearchBarTitle() {
        // The keyword work runs on the io scheduler, so preference reads and writes stay off the
        // main thread. It copies the stored search-bar keyword into the search-main keyword, and
        // any error is only logged.
        rx.Observable.just("").observeOn(Schedulers.io()).subscribe(new Action1() {
            public void updateSearchKeyword(String result) {
                String keyword = AudioEffectPreferences.getInstance().getSearchBarKeyWord();
                AudioEffectPreferences.getInstance().setSearchMainKeyWord(keyword);
            }

            @Override
            public void call(Object o) {
                updateSearchKeyword((String) o);
            }
        }, new Action1() {
            public void logSearchError(Throwable throwable) {
                DebugLog.logError("XTingMainFragment-initSearchBarTitle", throwable != null ? throwable.getMessage() : "null");
            }

            @Override
            public void call(Object o) {
                logSearchError((Throwable) o);
            }
        });
    }

    public void scrollToTop() {
        // Scrolls only when dispatch is enabled and the layout is not yet at its maximum Y.
        if (canScrollToTop()) mScrollableLayout.scrollTop();
    }

    public boolean canScrollToTop() {
        return mScrollableLayout != null && mScrollableLayout.isDispatchEventEnable() && mScrollableLayout.mCurY < mScrollableLayout.getMaxY();
    }

    @Override
    public boolean canIntercept() {
        // Intercepting is allowed only on page 0, and only when that child is a TingMainFragment
        // that agrees through canInterceptTouch.
        return mCurrentPosition == 0 && mFragments[mCurrentPosition] instanceof TingMainFragment && ((TingMainFragment) mFragments[mCurrentPosition]).canInterceptTouch();
    }

    @Override
    public void onRealStop(final int actionType, final int currentY) {
        // When scrolling stops, the layout snaps according to the action type that ended it.
        if (mLayout != null && mLayout.getScrollableLayout() != null) mLayout.snapScroll(actionType);
    }

    @Override
    public boolean canExceedMinY(final int actionType, final int currentY, final int dy, final float[] consumed) {
        // Returning false means scrolling is never allowed past the minimum Y.
        return false;
    }

    @Override
    public void onScrollStateChanged(final int actionType) {
    }

    @Override
    public void onScrollChanged(final float x, final float y, final float rawX, final float rawY, final int state, final float maxY) {
    }

    @Override
    public View getScrollableView() {
        // Returns null when the current child does not implement ScrollableContainer, so the
        // layout then has no inner view to follow.
        if (mCurrentPosition >= 0 && mCurrentPosition < mFragments.length && mFragments[mCurrentPosition] instanceof ScrollableHelper.ScrollableContainer)
            return ((ScrollableHelper.ScrollableContainer) mFragments[mCurrentPosition]).getScrollableView();
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A live current child handles the key itself, and its result is returned in place of the
        // default handling.
        if ((mFragments != null && mCurrentPosition < mFragments.length) && (mFragments[mCurrentPosition] != null && mFragments[mCurrentPosition].isAlive()))
            return mFragments[mCurrentPosition].onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    private DelegateFragment createFragment(int position, boolean isReset) {
        if (position < 0 || position >= mFragments.length) return null;
        // Each child gets its own copy of this fragment's arguments, or an empty bundle. Changes a
        // child makes to its bundle do not leak back.
        Bundle bundle = getArguments() != null ? new Bundle(getArguments()) : new Bundle();
        switch (position) {
            case 0:
                if (mFragments[0] == null || isReset) mFragments[0] = new TingMainFragment();
                break;
            case 1:
                // The navigation flag and custom identifier are added only when a new MV page is
                // made. A kept instance gets the copied arguments without these extras.
                if (mFragments[1] == null || isReset) {
                    mFragments[1] = new DiscoveryMvMainFragment();
                    bundle.putBoolean("is_frome_navigation", true);
                    bundle.putString("key_custom_identifier", "");
                }
                break;
            case 2:
                if (mFragments[2] == null || isReset) mFragments[2] = new DiscoveryRadioMainFragment();
                ((DiscoveryRadioMainFragment) mFragments[2]).setMainTab(false);
                break;
        }
        // The steps from here run for every valid position, whether a new child was made or an
        // existing one kept. The existing one gets fresh arguments too.
        mFragments[position].setArguments(bundle);
        mFragments[position].setActivity((AbsFrameworkActivity) getActivity());
        mFragments[position].onFragmentFirstStart();
        mFragments[position].setFromXTingMainFragment();
        return mFragments[position];
    }

    void selectTab(int tabIndex, boolean immediately) {
        // The tab indicator is set first, then the pager. The pager animates only when immediately
        // is false.
        mTabView.setCurrentItem(tabIndex);
        mViewPager.setCurrentPage(tabIndex, immediately);
    }

    public void onEventMainThread(SearchKeywordChangedEvent event) {
        refreshSearchBarTitle();
    }

    @Override
    public void onTabPositionChanged(int selectedTab) {
        // Children that are TabPositionListeners get the value directly. A
        // DiscoveryRadioMainFragment that is not one gets dispatchMainStatus instead.
        sSelectedTab = selectedTab;
        for (DelegateFragment fragment : mFragments)
            if (fragment != null && fragment instanceof TabPositionListener)
                ((TabPositionListener) fragment).onTabPositionChanged(selectedTab);
            else if (fragment != null && fragment instanceof DiscoveryRadioMainFragment) {
                ((DiscoveryRadioMainFragment) fragment).dispatchMainStatus(selectedTab);
            }
        // For any value other than the starting 99, the pager snaps back to page 0 and the tab
        // strip is set to position 0 with no offset.
        if (sSelectedTab != 99) {
            if (mViewPager != null && mViewPager.getCurrentItem() != 0) {
                mViewPager.setCurrentItem(0);
                if (mTabView != null)
                    mTabView.onPageScrolled(0, 0.0F, 0);
            }
            // Recreate every non-first page that the adapter already holds
            for (int i = 0; i < mFragments.length; i++)
                if (i != 0 && mFragments[i] != null && mSwipeAdapter.hasFragment(i)) {
                    // Each page the adapter already holds is rebuilt with isReset set to true and
                    // swapped into the adapter under its same tag. Pages never loaded are left as
                    // they are.
                    mFragments[i] = createFragment(i, true);
                    mSwipeAdapter.replaceFragment(i, mFragments[i], mFragmentTags[i]);
                }
        }
    }

    @Override
    public void requestParentDisableScroll(int viewHeight, boolean disableScroll) {
        super.requestParentDisableScroll(viewHeight, disableScroll);
        // A height of 0 always turns scrolling back on. For example, (0, true) enables scrolling,
        // while (120, true) disables it.
        if (viewHeight == 0) {
            setScrollDisabled(false);
        } else if (disableScroll) {
            setScrollDisabled(true);
        } else {
            setScrollDisabled(false);
        }
    }

    @Override
    public void onPagerTouchStart() {
        // Stops the parent view from taking the touch while a pager swipe starts.
        if (mViewPager != null && mViewPager.getParent() != null)
            mViewPager.getParent().requestDisallowInterceptTouchEvent(true);
    }

    @Override
    public void resetToFirstPage() {
        if (mViewPager != null && mSwipeAdapter != null) {
            mViewPager.setCurrentPage(0, false);
            mSwipeAdapter.setSelectedPosition(0);
        }
    }

    public void resetScrollPosition() {
        // Moves the layout back to 0,0 only while dispatch is enabled. mScrollableLayout must
        // already be set by setupTabsAndPager.
        if (mScrollableLayout.isDispatchEventEnable()) {
            mScrollableLayout.scrollTo(0, 0);
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        sFragmentVisible = false;
        // Only the visible child is paused, which mirrors onFragmentResume below. Hidden pages are
        // paused and resumed as they are swiped in onPageSelectedImpl.
        if ((mFragments != null && mCurrentPosition < mFragments.length) && (mFragments[mCurrentPosition] != null && mFragments[mCurrentPosition].isAlive()))
            mFragments[mCurrentPosition].onFragmentPause();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        sFragmentVisible = true;
        if ((mFragments != null && mCurrentPosition < mFragments.length) && (mFragments[mCurrentPosition] != null && mFragments[mCurrentPosition].isAlive()))
            mFragments[mCurrentPosition].onFragmentResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        sResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        sResumed = false;
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (mTabView != null) {
            // Tab item size and margin are recomputed for the current tab before the skin is
            // applied. Every live SkinAware child is then updated as well.
            mTabView.setTabItemSizeAndMargin(mCurrentPosition);
            mTabView.updateSkin();
        }
        if (mLayout != null) {
            mLayout.updateHeaderBackground();
        }
        for (DelegateFragment fragment : mFragments) {
            if (fragment != null && fragment instanceof SkinAware && fragment.isAlive()) {
                ((SkinAware) fragment).updateSkin();
            }
        }
    }

    @Override
    public boolean hasAIMiniBar() {
        // True only on page 2, the page where onPageSelectedImpl shows the AI mini bar.
        return mCurrentPosition == 2;
    }

    @Override
    public boolean hasKtvMiniBar() {
        return false;
    }

    public void onEventMainThread(XTingMainTabEvent event) {
        if (event == null) return;
        if (mTabView == null || mViewPager == null) return;
        // The pager is switched only when the event asks for another page, so re-sending the
        // current page does not select it again.
        if (mCurrentPosition != event.tabIndex) {
            mSwipeAdapter.setSelectedPosition(event.tabIndex);
            mViewPager.setCurrentPage(event.tabIndex, false);
        }
        // A positive channel id meant for page 1 is written into the MV child's own argument
        // bundle and handed over through onNewBundle. A null child ends the handling with a debug
        // log.
        if (event.tabIndex == 1 && event.channelId > 0) {
            if (DebugLog.isDebug) {
                DebugLog.logDebug("video_effects", "onEventMainThread(XTingMainTabEvent event.channelId" + event.channelId);
            }
            if (mFragments[1] == null) {
                if (DebugLog.isDebug) {
                    DebugLog.logDebug("video_effects", "mFragments[X_TAB_MV] == null");
                }
                return;
            }
            Bundle bundle = mFragments[1].getArguments();
            if (bundle == null) bundle = new Bundle();
            bundle.putInt("bundle_channel_id", event.channelId);
            mFragments[1].onNewBundle(bundle);
        }
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    // Maps the pager position to the tab type carried by TabRequestEvent
    private int mapTabIndex(int xTabIndex) {
        // Each pager index is shifted up by one, so 0 becomes 1, 1 becomes 2 and 2 becomes 3. Any
        // other index becomes 0.
        switch (xTabIndex) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            default:
                return 0;
        }
    }
}

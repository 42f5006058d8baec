/*
 * Shows AI-read radio programs as a swipeable tab page, one tab per radio type plus a leading "全部"
 * tab. onActivityCreated builds the title bar, views, tab strip and click handlers, sets the
 * create-radio control's bottom margin from the player and mini-bar state, then creates the
 * presenter and requests the type list. The presenter reports back through showTypes, showLoading,
 * showContent or showError. showTypes builds one AIReadRadioListNewFragment per type and hands the
 * entity to each child that implements PlayerStateCallback. Pager events go through onPageSelected
 * to selectTab and switchTab, which record currentTabIndex and pass the selected index to those
 * children.
 */
package com.zaltatro.android.audiobook;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.aiRead.AIMineCenterFragment;
import com.zaltatro.android.aiRead.playbar.event.AIMiniBarEvent;
import com.zaltatro.android.aiRead.widget.KGCreateAiRadioLayout;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.audiobook.aireadradio.AIReadRadioListNewFragment;
import com.zaltatro.android.audiobook.category.AiRadioTypePresenter;
import com.zaltatro.android.audiobook.contract.AIRadioContract;
import com.zaltatro.android.audiobook.entity.AIRadioTypeEntity;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.widget.SwipeScrollTabView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * AI朗读电台
 */
@FragmentId(233699958)
public class AIRadioCategoryMainFragment extends AudiobookStateFragment
        implements KGCreateAiRadioLayout.OnCreateClickListener, AIRadioContract.AiRadioTypePage, CategoryPageHost, DelegateHelper.DelegateListener {

    /**
     * Floating create-radio control. Its bottom margin follows the playback and mini-bar state,
     * and its menu is closed when the page pauses.
     */
    private KGCreateAiRadioLayout createRadioLayout;

    private SwipeScrollTabView tabView;

    private View emptyView;
    private View errorView;
    private View contentLayout;
    private View skinTabBar;

    //默认选中位置
    private int defaultTabIndex = 0;
    //选中位置缓存
    private int currentTabIndex = -1;
    /**
     * Upper bound for switchTab. showTypes sets it to the type count after the "全部" entry is
     * added, so it stays 0 until data arrives and every switch is rejected before then.
     */
    private int tabCount = 0;

    /**
     * Stays null until showTypes builds the tabs. The title click and both notify methods check
     * for null before reading pages.
     */
    private SwipeDelegate.PageAdapter fragmentAdapter;


    /**
     * Left false when the delegate or its mini bar is absent.
     */
    boolean miniBarEnabled;

    private AIRadioContract.AiRadioTypeView presenter;

    /**
     * Created on first use in checkLogin and reused after that.
     */
    private NetworkChecker loginChecker;

    /**
     * Read only by getIdentifier. When it is empty, the fixed page title is used instead.
     */
    private String fallbackIdentifier = null;


    /**
     * Returns the NetworkChecker's checkNetwork result for this context. The flag is passed
     * through to control whether a tip is shown on failure.
     */
    public boolean checkLogin(boolean needTipsIfNotLogin) {
        if (loginChecker == null) {
            loginChecker = new NetworkChecker();
        }
        return loginChecker.checkNetwork(getContext(), needTipsIfNotLogin);
    }

    private String categoryId = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment framework adds the returned view
        // to the container.
        return inflater.inflate(R.layout.a8, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Subscribes this page to AIMiniBarEvent. onDestroyView removes the subscription, so every
        // view creation is matched by one unregister.
        EventBus.getDefault().register(this);

        // Order matters. initTitleBar sets up the base views and delegates, including the swipe
        // delegate. findViews must run before setupTabView and bindClicks, which use the found
        // views without null checks.
        initTitleBar();
        findViews(getView());
        setupTabView();
        bindClicks();

        if (getDelegate() != null && getDelegate().getAiMiniBar() != null) {
            miniBarEnabled = getDelegate().getAiMiniBar().isMiniBarShowing();
        }
        // Initial margin: AI radio playing state from the service, player bar not hidden, mini bar
        // as read above.
        setMiniBarState(PlaybackServiceUtil.isAIRadioPlaying(), false, miniBarEnabled);
        // The presenter is created only after the views exist, because its callbacks change their
        // visibility.
        presenter = new AiRadioTypePresenter(this);
        presenter.loadTypes();

    }

    private void initTitleBar() {
        initBaseViews();
        // Registers this page as the swipe listener, so onPageSelected and the other pager
        // callbacks reach this class.
        enableSwipeDelegate(this);
        initDelegates();

        getTitleDelegate().setTitle(R.string.e5);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setPlayerIconVisible(false);
        getTitleDelegate().setSearchVisible(false);
        // Tapping the title scrolls the current tab's list to the top. The cast holds because
        // setupTabs adds only AIReadRadioListNewFragment pages.
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                if (fragmentAdapter != null) {
                    AIReadRadioListNewFragment childFragment = (AIReadRadioListNewFragment) fragmentAdapter.getFragments()
                            .get(currentTabIndex);
                    if (childFragment != null) {
                        childFragment.scrollToTop();
                    }
                }
            }
        });

        initMineEntry();


    }

    private void initMineEntry() {
        // Adds a compact "我的" text button on the right of the title bar.
        getTitleDelegate().setRightText((CharSequence) "我的");
        getTitleDelegate().setRightTextVisible(true);

        TextView rightView = getTitleDelegate().getRightTextView();
        rightView.setTextSize(11f);

        getTitleDelegate().setRightTextBackgroundEnabled(true);

        ViewGroup.LayoutParams layoutParams = rightView.getLayoutParams();
        // Despite its name, this value is 8dp. It is used as the left and right padding of the
        // right text view.
        int dp4 = DisplayUtil.dpToPx(this.getContext(), 8f);
        // -2 is the WRAP_CONTENT value: the width follows the text and is kept at least 45dp by
        // the minimum width below.
        layoutParams.width = -2;
        layoutParams.height = DisplayUtil.dpToPx(this.getContext(), 22f);
        rightView.setLayoutParams(layoutParams);
        rightView.setMinWidth(DisplayUtil.dpToPx(this.getContext(), 45f));

        rightView.setPadding(dp4, 0, dp4, 0);

        // Signed-out users are sent to the flutter route. Signed-in users open
        // AIMineCenterFragment, with this page's container id under key.from.container.
        getTitleDelegate().setTitleBackClickListener(new TitleDelegate.TitleBackClickListener() {
            @Override
            public void onTitleBackClick(View view) {
                if (!UserPrefs.hasValidUser()) {
                    NavigationUtils.startFlutterRoute(AIRadioCategoryMainFragment.this, "其他");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("key.from.container", AIRadioCategoryMainFragment.this.getContainerId());
                    AIRadioCategoryMainFragment.this.startFragment(AIMineCenterFragment.class, bundle);
                }
            }
        });


    }


    private void findViews(View views) {
        tabView = views.findViewById(R.id.emy);
        emptyView = views.findViewById(R.id.c6p);
        errorView = views.findViewById(R.id.d5n);
        createRadioLayout = views.findViewById(R.id.en0);
        contentLayout = views.findViewById(com.zaltatro.common.R.id.content_layout);
        skinTabBar = views.findViewById(R.id.emz);
    }

    private void setupTabView() {
        tabView.setmIsInCategory(true);

        // The skin tab bar is shown only for a custom skin and hidden otherwise.
        if (!SkinUtils.isCustomSkin()) {
            skinTabBar.setVisibility(View.GONE);
        } else {
            skinTabBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();

    }

    /**
     * Uses the superclass identifier when it is non-empty, then fallbackIdentifier, then the fixed
     * title. Example: if super returns "" and fallbackIdentifier is null, the result is "AI朗读电台".
     */
    @Override
    public String getIdentifier() {
        String idtStr = super.getIdentifier();
        if (!TextUtils.isEmpty(idtStr)) {
            return idtStr;
        } else {
            if (!TextUtils.isEmpty(fallbackIdentifier)) {
                idtStr = fallbackIdentifier;
            } else {
                idtStr = "AI朗读电台";
            }
            return idtStr;
        }
    }

    @Override
    public String getSourcePath() {
        return super.getSourcePath();
    }

    /**
     * Retry path from the error view. A failed network check (with a tip) shows the error state
     * again; a passed check requests the types again.
     */
    private void loadDataIfLoggedIn() {
        if (!checkLogin(true)) {
            showError();
        } else {
            presenter.loadTypes();
        }
    }

    protected void setMiniBarState(boolean isPlaying, boolean isHidePlayerBar, boolean hasAIMiniBar) {
        createRadioLayout.updateBottomMargin(isPlaying, isHidePlayerBar, hasAIMiniBar);
    }

    /**
     * greenrobot EventBus delivers this handler on the main thread, so it can change the layout
     * directly. Only shown events change the margin; a hidden event leaves it as it is.
     */
    public void onEventMainThread(AIMiniBarEvent event) {
        if (event == null) {
            return;
        }
        if (event.miniBarShown) {
            setMiniBarState(false, false, true);
        }
    }

    /**
     * Click tracking failures are swallowed, so the retry still runs if tracking throws.
     */
    private void bindClicks() {
        errorView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                loadDataIfLoggedIn();
            }

            @Override
            public void onClick(View view) {
                try {
                    DataCollector.getInstance().trackClick(view);
                } catch (Throwable throwable) {
                }
                handleClick(view);
            }
        });
        createRadioLayout.setOnCreateClickListener(this);
    }

    /**
     * Updates the page state first, then moves the tab strip to match.
     */
    public void selectTab(int tab) {
        switchTab(tab);
        tabView.setCurrentItem(tab);
    }

    /**
     * Every child page that implements PlayerStateCallback receives the same entity, with the "全部"
     * entry already at index 0.
     */
    private void notifyFragmentsData(AIRadioTypeEntity aiTextVoiceCloneEntity) {
        if (fragmentAdapter != null) {
            List<AbsFrameworkFragment> fragmentList = fragmentAdapter.getFragments();
            for (AbsFrameworkFragment each : fragmentList) {
                if (each != null && each instanceof PlayerStateCallback) {
                    ((PlayerStateCallback) each).onParentDataReady(aiTextVoiceCloneEntity);
                }
            }
        }

    }


    /**
     * The strip appears only with more than one tab. Because "全部" is always added, one server type
     * gives a list of 2 and a visible strip; an empty server list gives 1 and a hidden strip.
     */
    private void updateTabVisibility(List<AIRadioTypeEntity.DataBean> dataBeans) {
        if (dataBeans != null && dataBeans.size() > 1) {
            tabView.setVisibility(View.VISIBLE);
        } else {
            tabView.setVisibility(View.GONE);
        }
    }


    /**
     * Builds a new adapter on every call, with the tab count, strip length and page count all
     * equal to the list size. selectedIndex is the page the pager opens on.
     */
    private void setupTabs(Bundle bd, int selectedIndex, List<AIRadioTypeEntity.DataBean> dataBeanList) {
        if (dataBeanList == null || dataBeanList.isEmpty()) {
            return;
        }
        getSwipeDelegate().setTabCount(dataBeanList.size());
        tabView.setTabLength(dataBeanList.size());
        fragmentAdapter = new SwipeDelegate.PageAdapter();

        for (AIRadioTypeEntity.DataBean each : dataBeanList) {
            AIReadRadioListNewFragment fragment = createTabFragment(bd, each);
            // The tab tag doubles as the child fragment tag used by createTabFragment to find a
            // restored fragment.
            fragmentAdapter.addPage(fragment, each.getName(), tabTag(each)); // careful! third param shall be a String
        }

        getSwipeDelegate().setSlideEnabled(true);
        getSwipeDelegate().getSwipeTabView().setHScrollTab(true);
        getSwipeDelegate().setAdapter(fragmentAdapter, selectedIndex);

    }


    /**
     * When arguments exist, it first looks for a child fragment already registered under this
     * tab's tag and reuses it. In either case the arguments are replaced, carrying only the
     * category id.
     */
    private AIReadRadioListNewFragment createTabFragment(Bundle bd, AIRadioTypeEntity.DataBean dataBean) {
        Bundle fragArg = new Bundle();

        AIReadRadioListNewFragment fragment = null;
        if (bd != null) {
            fragment = (AIReadRadioListNewFragment) getChildFragmentManager().findFragmentByTag(tabTag(dataBean));
        }
        if (fragment == null) {
            fragment = new AIReadRadioListNewFragment();
        }
        fragArg.putString(AudioBookNavigator.categoryIdKey, dataBean.getCategory_id());
        fragment.setArguments(fragArg);
        return fragment;
    }

    /**
     * Category id followed by name. Two entries with the same id and name get the same tag and
     * resolve to the same restored fragment.
     */
    private String tabTag(AIRadioTypeEntity.DataBean dataBean) {
        return dataBean.getCategory_id() + dataBean.getName();
    }

    /**
     * Rejects out-of-range indexes and repeats of the current tab. Example with tabCount 4: tab 4
     * is ignored, and tab 2 while currentTabIndex is 2 is ignored. Because currentTabIndex starts
     * at -1, the first switchTab(0) passes.
     */
    public void switchTab(int tab) {
        if (tab < 0 || tab >= tabCount) {
            if (DebugLog.isDebug) {
                DebugLog.d("BLUE", "DiscoveryMainFragment switching to a unknown tab");
            }
            return;
        }
        if (tab == currentTabIndex) {
            return;
        }
        currentTabIndex = tab;
        notifyTabSelected(tab);

    }

    /**
     * All children receive the index, not just the selected one.
     */
    private void notifyTabSelected(int tabSelected) {
        if (fragmentAdapter != null) {
            List<AbsFrameworkFragment> fragmentList = fragmentAdapter.getFragments();
            for (AbsFrameworkFragment each : fragmentList) {
                if (each != null && each instanceof PlayerStateCallback) {
                    ((PlayerStateCallback) each).setParentIndex(tabSelected);
                }
            }
        }

    }

    @Override
    public void onRetry() {
        waitForFragmentFirstStart();
    }

    /**
     * showContent, showLoading and showError each make exactly one of the three views visible.
     */
    @Override
    public void showContent() {
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void showLoading() {
        // The loading state reuses emptyView as its indicator.
        emptyView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);


    }

    /** The contract's failure state is this page's error view. */
    @Override
    public void onResume2() {
        showError();
    }

    public void showError() {
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

    }

    @Override
    public void showTypes(AIRadioTypeEntity aiTextVoiceCloneEntity) {
        if (aiTextVoiceCloneEntity == null || aiTextVoiceCloneEntity.getData() == null) {
            return;
        }
        AIRadioTypeEntity.DataBean allDataBean = new AIRadioTypeEntity.DataBean();
        allDataBean.setName("全部");
        aiTextVoiceCloneEntity.getData().add(0, allDataBean);
        // tabCount must be set before switchTab, which checks the index against it.
        tabCount = aiTextVoiceCloneEntity.getData().size();
        setupTabs(getArguments(), defaultTabIndex, aiTextVoiceCloneEntity.getData());
        updateTabVisibility(aiTextVoiceCloneEntity.getData());
        switchTab(defaultTabIndex);
        // With the default of 0, the pager stays on the page given to setAdapter. Any other
        // default jumps there without animation.
        if (defaultTabIndex != 0) {
            getSwipeDelegate().setCurrentItem(defaultTabIndex, false);
        }
        notifyFragmentsData(aiTextVoiceCloneEntity);
    }

    @Override
    public void hideTypes(AIRadioTypeEntity aiTextVoiceCloneEntity) {

    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Closes the create menu whenever the page pauses.
        createRadioLayout.dismissMenu();
    }



    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down, so no later mini-bar event reaches views that
        // are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onCreateClick() {
        createRadioLayout.showMenu(this, 1);
    }

    @Override
    public DelegateFragment getHostFragment() {
        return this;
    }

    /**
     * Tells the delegate layer that this page has no playing bar, does have the AI mini bar, and
     * has no menu.
     */
    @Override
    public boolean hasPlayingBar() {
        return false;
    }


    @Override
    public boolean hasAIMiniBar() {
        return true;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    /**
     * Page tracking failures are swallowed, so tab selection always proceeds.
     */
    @Override
    public void onPageSelected(int i) {
        try {
            DataCollector.getInstance().trackPage(this);
        } catch (Throwable th) {
        }
        selectTab(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }


    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onTabReselected(int i) {

    }

}

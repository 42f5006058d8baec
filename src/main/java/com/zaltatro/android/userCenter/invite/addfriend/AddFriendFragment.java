/*
 * Add-friend screen: a collapsible header with search, contact-invite and QR buttons above three
 * swipeable tabs. onViewCreated wires the views and creates the ContactInvitePresenter.
 * onActivityCreated builds the tab pages and binds the current tab to the scrollable layout, and
 * switchTab keeps that binding in step as pages change. Most InviteContract.FriendView callbacks
 * are empty here. The fragment registers on EventBus in onCreate, so a RecFriendEvent opens the
 * contact-invite page, and unregisters in onDestroy.
 */
package com.zaltatro.android.userCenter.invite.addfriend;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.qrcodescan.QRCodeScanFragment;
import com.zaltatro.android.qrcodescan.UserQRCodeFragment;
import com.zaltatro.android.userCenter.AddFollowListBaseFragment;
import com.zaltatro.android.userCenter.AddFollowRecExpertFragment;
import com.zaltatro.android.userCenter.AddFollowKgAccountListFragment;
import com.zaltatro.android.userCenter.event.FriendListChangedEvent;
import com.zaltatro.android.userCenter.invite.InviteContract;
import com.zaltatro.android.userCenter.invite.contact.ContactInvitePresenter;
import com.zaltatro.android.userCenter.invite.contact.RecommendFriendFragment;
import com.zaltatro.common.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.KtvOpusMessage;
import com.zaltatro.common.msgcenter.entity.MsgFilterConfig;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinDrawableTextView;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.wid.RecFriendEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.contact.LocalContactEntity;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public class AddFriendFragment extends DelegateFragment implements View.OnClickListener,
        DelegateHelper.DelegateListener, InviteContract.FriendView {
    private KtvScrollableLayout scrollableLayout;
    private View searchView;
    private View headerView;
    private TextView inviteButton;
    private TextView myQrButton;
    private TextView scanQrButton;

    private TextView titleText;
    private View titleBarView;
    private View titleSearchView;
    private SkinDrawableTextView titleActionButton;
    private ImageView backToTopView;

    /**
     * When true, onDestroy posts FriendListChangedEvent before unregistering.
     */
    private boolean needRefresh = false;

    /**
     * Index shared by tabFragments, tabTitleIds and tabTags, which all keep the same tab order.
     */
    private int currentTab = 0;
    private AddFollowListBaseFragment[] tabFragments = new AddFollowListBaseFragment[3];

    private int[] tabTitleIds = new int[]{
            R.string.kg_add_friend_rec_friend,
            R.string.kg_add_friend_hot_singer,
            R.string.kg_add_friend_rec_expert
    };

    /**
     * Tags passed to addPage; after recreation createTabFragment finds the child fragments again
     * by these same tags.
     */
    private final String[] tabTags = new String[]{
            "kg_add_friend_rec_friend",
            "kg_add_friend_hot_singer",
            "kg_add_friend_rec_expert"};

    private ContactInvitePresenter contactManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.ENTER_ADD_FRIEND_PAGE));
        try {
            // Paired with unregister in onDestroy; a failure here is only logged.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.android.remix.R.layout.aal, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initTitleBar(view);

        scrollableLayout = (KtvScrollableLayout) view.findViewById(com.zaltatro.android.remix.R.id.gzg);
        searchView = view.findViewById(com.zaltatro.android.remix.R.id.dl4);
        headerView = view.findViewById(com.zaltatro.android.remix.R.id.gzh);
        inviteButton = (TextView) view.findViewById(com.zaltatro.android.remix.R.id.gzi);
        myQrButton = (TextView) view.findViewById(com.zaltatro.android.remix.R.id.gzj);
        scanQrButton = (TextView) view.findViewById(com.zaltatro.android.remix.R.id.gzk);

        inviteButton.setOnClickListener(this);
        myQrButton.setOnClickListener(this);
        scanQrButton.setOnClickListener(this);

        // The invite button is hidden if either the display check says so or the
        // ADD_FRIEND_INVITE_SWITCH config value is 0.
        if (DisplayUtils.shouldHideContactInvite()){
            inviteButton.setVisibility(View.GONE);
        }
        initScrollListener();

        if (ConfigManager.getInstance().getIntValue(AppConstants.ADD_FRIEND_INVITE_SWITCH) == 0) {
            inviteButton.setVisibility(View.GONE);
        }

        // The presenter created here is released in onDestroyView. showInviteDialog(false, null)
        // runs once each time the view is created.
        contactManager = new ContactInvitePresenter(this, "进入添加好友页");
        contactManager.applyFilter(this);
        contactManager.showInviteDialog(false,null);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void setPresenter(InviteContract.InviteItem o) {
        onInviteItem(o);
    }

    @Override
    public DelegateFragment getDelegateFragment() {
        return this;
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void showEmptyView() {

    }

    @Override
    public void contactsHasNoPeople() {

    }

    @Override
    public void showNetworkError() {

    }

    @Override
    public void onPageSelected(int i) {
        try {
            // Page-tracking failures are swallowed, so they cannot stop the tab switch.
            DataCollector.getInstance().collectPageEvent((Object) this);
        } catch (Throwable e) {}
        switchTab(i);
    }

    @Override
    public void deleteItem(int i) {

    }

    @Override
    public void deleteItemById(long l) {

    }

    @Override
    public void showNoNetwork() {

    }

    @Override
    public void showRefreshView() {

    }

    @Override
    public void refreshList() {

    }

    public void onLoadMoreFinished() {

    }

    @Override
    public void showInitLoading() {

    }

    @Override
    public void showEmptyState() {

    }

    @Override
    public void onPageReselected(int i) {

    }

    @Override
    public void onFollowAllSuccess(int i) {

    }

    @Override
    public boolean hasFakeNavigationBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void refreshOnLogin() {

    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().collectClickEvent(v);
        } catch (Throwable e) {}
        handleClick(v);
    }

    @Override
    public void hideEmptyView() {

    }

    public void hideErrorView() {

    }

    @Override
    public void showBottomView() {

    }

    @Override
    public void showToast(String s) {

    }

    @Override
    public void updateContact(LocalContactEntity localContactEntity) {

    }

    @Override
    public void updateFollowStatus(HashMap<Long, KtvOpusMessage> hashMap) {

    }

    @Override
    public void updateRecFriendInfo(MsgFilterConfig msgFilterConfig) {

    }

    @Override
    public void showContacts(List<LocalContactEntity> list) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the presenter created in onViewCreated.
        contactManager.release();
    }

    public void onInviteItem(InviteContract.InviteItem item) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // enableSwipeDelegate and initDelegates run before initSwipeTabs, which calls
        // getSwipeDelegate.
        enableSwipeDelegate(this);
        initDelegates();
        initSwipeTabs(savedInstanceState, currentTab);
        // With currentTab still 0, selectTab(0) returns early on its index == currentTab check, so
        // no tab-switch trace is sent for the first tab here.
        selectTab(currentTab);

        // The first tab's list is bound to the outer scrollable layout only if nothing is bound
        // yet and that fragment is a ScrollableContainer.
        if (scrollableLayout != null && scrollableLayout.getHelper() != null &&
                !scrollableLayout.getHelper().hasScrollableView()) {
            if (getCurrentFragment() instanceof ScrollableHelper.ScrollableContainer) {
                ScrollableHelper.ScrollableContainer scrollableContainer =
                        ((ScrollableHelper.ScrollableContainer) getCurrentFragment());
                scrollableLayout.getHelper().setCurrentScrollableContainer(scrollableContainer);
            }
        }
    }

    @Override
    public void onFragmentPause() {
        // Child tabs pause before this fragment and resume after it; only tabs that exist and are
        // alive are notified.
        for (int i = 0; i < tabFragments.length; i++) {
            if (tabFragments[i] != null && tabFragments[i].isAlive()) {
                tabFragments[i].onFragmentPause();
            }
        }
        super.onFragmentPause();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        for (int i = 0; i < tabFragments.length; i++) {
            if (tabFragments[i] != null && tabFragments[i].isAlive()) {
                tabFragments[i].onFragmentResume();
            }
        }
    }

    public AddFollowListBaseFragment getCurrentFragment() {
        // The array itself always exists, but an entry is null until initSwipeTabs fills it, so
        // callers check the return value.
        return tabFragments != null ? tabFragments[currentTab] : null;
    }

    private void initScrollListener() {
        searchView.setOnClickListener(this);
        scrollableLayout.setOnScrollListener(new KtvScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY, int dragedY) {

                // Ignores callbacks from a layout that has no scroll range.
                if (currentY == 0 && maxY == 0) return;

                // The title swaps only at the two ends. With a 300-pixel header, currentY of -300
                // or 300 shows the compact title bar, 0 restores the plain title, and anything in
                // between keeps the previous state.
                currentY = Math.abs(currentY);
                if (currentY == headerView.getHeight()) {
                    titleBarView.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.GONE);
                } else if (currentY == 0) {
                    titleBarView.setVisibility(View.GONE);
                    titleText.setVisibility(View.VISIBLE);
                    titleText.setText("添加好友");
                }
            }

            @Override
            public void onAction(MotionEvent event, int type, int currentY, int maxY) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (needRefresh) {
            EventBus.getDefault().post(new FriendListChangedEvent());
        }
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            DebugLog.printException(e);
        }
    }

    private void initSwipeTabs(Bundle savedInstanceState, int firstTabNo) {
        // Three pages are added in index order, each with its title string and tag, and then the
        // adapter opens on firstTabNo.
        getSwipeDelegate().setTabCount(tabTitleIds.length);

        SwipeDelegate.PageAdapter sampleAdapter = new SwipeDelegate.PageAdapter();
        sampleAdapter.addPage(createTabFragment(savedInstanceState, 0), getString(tabTitleIds[0]), tabTags[0]);
        sampleAdapter.addPage(createTabFragment(savedInstanceState, 1), getString(tabTitleIds[1]), tabTags[1]);
        sampleAdapter.addPage(createTabFragment(savedInstanceState, 2), getString(tabTitleIds[2]), tabTags[2]);

        getSwipeDelegate().setSwipeEnabled(true);
        getSwipeDelegate().setAdapter(sampleAdapter, firstTabNo);
    }

    private AddFollowListBaseFragment createTabFragment(Bundle savedInstanceState, int index) {
        // After recreation the existing child is looked up by tag, which may return null;
        // otherwise a new fragment is built for the index.
        if (savedInstanceState != null) {
            tabFragments[index] = (AddFollowListBaseFragment)
                    getChildFragmentManager().findFragmentByTag(tabTags[index]);
        } else {
            switch (index) {
                case 0:
                    tabFragments[0] = new RecommendFriendFragment();
                    break;
                case 1:
                    tabFragments[1] = new AddFollowKgAccountListFragment();
                    break;
                case 2:
                    tabFragments[2] = new AddFollowRecExpertFragment();
                    break;
            }
            // Each tab gets a copy of this fragment's arguments. If key_identifier is missing or
            // empty, the tab's copy gets the source path, a slash and the tab's title.
            tabFragments[index].setArguments(new Bundle(getArguments()));
            if (tabFragments[index] != null && TextUtils.isEmpty(getArguments().getString("key_identifier"))) {
                tabFragments[index].getArguments().putString("key_identifier", getSourcePath() + "/" + getString(tabTitleIds[index]));
            }
        }
        return tabFragments[index];

    }

    private void selectTab(int index) {
        // Out-of-range indexes and the tab that is already current are ignored, so a switch trace
        // fires only on a real change.
        if (index < 0 || index >= tabFragments.length || index == currentTab) {
            if (DebugLog.isDebug) {
                DebugLog.logInfo("log", "AddFriendFragment switching to a unknown tab");
            }
            return;
        }
        this.currentTab = index;
        // Tabs 0 and 1 send traces through BackgroundServiceUtil. Tab 2 reports through
        // StatisticsReporter, with a source path that ends in that tab's name.
        switch (index) {
            case 0:
                BackgroundServiceUtil.trace(
                        new EasyTraceTask(getContext(), EasyTraceEvent.SWITCH_TAB_REC_FRIEND));
                break;
            case 1:
                BackgroundServiceUtil.trace(
                        new EasyTraceTask(getContext(), EasyTraceEvent.SWITCH_TAB_HOT_SINGER));
                break;
            case 2:
                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.SWITCH_TAB_REC_EXPERT)
                        .setFo(getSourcePath() + "/推荐达人"));
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Skin changes are passed on only to tabs that exist and are alive.
        for (int i = 0; i < tabFragments.length; i++) {
            if (tabFragments[i] != null && tabFragments[i].isAlive()) {
                tabFragments[i].onUpdateSkin();
            }
        }
    }

    private void initTitleBar(View view) {
        enableTitleDelegate();
        getTitleDelegate().initTitle();
        getTitleDelegate().setCustomTitleEnabled(true);

        titleText = (TextView) view.findViewById(com.zaltatro.android.remix.R.id.zo);
        titleBarView = view.findViewById(com.zaltatro.android.remix.R.id.gd9);
        titleSearchView = view.findViewById(com.zaltatro.android.remix.R.id.gd_);
        backToTopView = (ImageView) view.findViewById(com.zaltatro.android.remix.R.id.gdb);
        titleActionButton = (SkinDrawableTextView) view.findViewById(com.zaltatro.android.remix.R.id.gda);

        titleBarView.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("添加好友");

        titleSearchView.setOnClickListener(this);
        backToTopView.setOnClickListener(this);

        updateTitleBarSkin();
    }

    private void updateTitleBarSkin() {
        // Default skins use a fixed drawable. A custom skin gets a rounded rectangle in the
        // BOLD_LINE color with a 27dp corner radius.
        if (!SkinUtils.isCustomSkin()) {
            this.titleSearchView.setBackgroundDrawable(getResources().getDrawable(com.zaltatro.android.remix.R.drawable.a0k));
        } else {
            GradientDrawable d = new GradientDrawable();
            d.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
            d.setCornerRadius(DisplayUtils.dpToPx(27.0F));
            this.titleSearchView.setBackgroundDrawable(d);
        }
        this.titleActionButton.setTextColorType(SkinColorType.TITLE_PRIMARY_COLOR);
    }

    public void handleClick(View v) {
        int clickId = v.getId();
        // Both the header search box and the title-bar search open the friend search page.
        if (clickId == com.zaltatro.android.remix.R.id.dl4 || clickId == com.zaltatro.android.remix.R.id.gd_) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getApplicationContext(), EasyTraceEvent.CLICK_SEARCH_FRIEND));
            NavigationUtils.startSearchFriendFragment(this);
        } else if (clickId == com.zaltatro.android.remix.R.id.gzi) {
            contactManager.showInviteDialog(true, "添加好友页-顶部栏");
            StatisticsReporter.report(new EasyTraceTask(getActivity(), EasyTraceEvent.CLICK_INVITE_FRIEND).setFo("添加好友页-顶部栏"));
        } else if (clickId == com.zaltatro.android.remix.R.id.gzj) {
            // The QR page needs a logged-in user; otherwise startFlutterRoute is opened instead.
            if (!UserPrefs.isLogin()) {
                NavigationUtils.startFlutterRoute(this, "其他");
            } else {
                BackgroundServiceUtil.trace(new EasyTraceTask(getContext(), EasyTraceEvent.CLICK_MY_QR_CODE).setIvar1(String.valueOf(4)));
                Bundle data = new Bundle();
                data.putString("fromFo", "添加好友二维码");
                startFragment(UserQRCodeFragment.class, data, true);
            }
        } else if (clickId == com.zaltatro.android.remix.R.id.gzk) {
            BackgroundServiceUtil.trace(new EasyTraceTask(getApplicationContext(), EasyTraceEvent.CLICK_SCAN_QR_CODE));
            startFragment(QRCodeScanFragment.class, null, true);
        } else if (clickId == com.zaltatro.android.remix.R.id.gdb) {
            scrollToTop();
        }
    }

    /**
     * EventBus calls this on the main thread for each RecFriendEvent posted while the fragment is
     * registered.
     */
    public void onEventMainThread(RecFriendEvent event) {
        NavigationUtils.startInviteContactFragment((AbsFrameworkFragment) this, "RecFriendList");
        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.OPEN_REC_FRIEND_LIST).setFo("添加好友页-推荐列表"));
    }

    public void scrollToTop() {
        // Resets both the outer header scroll and the current tab's own list.
        if (scrollableLayout != null) {
            scrollableLayout.scrollTo(0, 0);
        }
        if (getCurrentFragment() != null) {
            getCurrentFragment().scrollToTop();
        }
    }

    public void switchTab(int index) {
        // The comparison happens before selectTab, which overwrites currentTab. Only on a real
        // change does the new tab's list become the layout's scroll target.
        boolean needsUpdate = currentTab != index;
        selectTab(index);
        if (needsUpdate) {
            if (getCurrentFragment() instanceof ScrollableHelper.ScrollableContainer
                    && scrollableLayout != null) {
                ScrollableHelper.ScrollableContainer scrollableContainer = (ScrollableHelper.ScrollableContainer) getCurrentFragment();
                scrollableLayout.getHelper().setCurrentScrollableContainer(scrollableContainer);
            }
        }
    }
}

/*
 * Base fragment for an AI radio detail page, with a scrollable header above three swipe tabs that
 * share one AIRadioDetail model. onViewCreated sets up the page, title bar, views and listeners.
 * onActivityCreated then creates or restores the tab fragments, gives them the shared model and
 * selects the initial tab. Subscribing passes a network check and a login check, then either shows
 * an unsubscribe confirmation or subscribes directly, and reports a statistics event. Scroll
 * callbacks show or hide the bottom subscribe button and are passed on to infoHolder, which this
 * class never assigns.
 */
package com.zaltatro.android.aiRead.detailpage;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.aiRead.BaseDataDelegateFragment;
import com.zaltatro.android.aiRead.detailpage.menu.AIReadDetailMenus;
import com.zaltatro.android.aiRead.playbar.PlayBarHelper;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.comment.EmbeddedCommentListFragment;
import com.zaltatro.android.audiobook.TabFragment;
import com.zaltatro.android.audiobook.aireadradio.AIRadioReportFragment;
import com.zaltatro.android.audiobook.detail.widget.NewProgramSubscibeCornerTextView;
import com.zaltatro.android.audiobook.event.RadioChangedEvent;
import com.zaltatro.android.audiobook.widget.KGTouchScrollableLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.useraccount.LoginHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.scrollayout.KGScrollableLayout;
import com.zaltatro.framework.musicfees.entity.MusicFeeParams;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

public abstract class AbsAIRadioDetailFragment extends BaseDataDelegateFragment implements DelegateHelper.DelegateListener, KGScrollableLayout.OnScrollListener {
    private ListMoreDialog.ListMoreAdapter moreAdapter;
    MessageDialog subscribeDialog;
    protected NewProgramSubscibeCornerTextView subscribeView, topSubscribeView;
    protected MarqueeTextView titleView;
    private LoginHelper loginDelegate;
    /**
     * The subclass's simple name, used as the tag for debug logs.
     */
    private final String logTag = getClass().getSimpleName();
    protected KGTouchScrollableLayout scrollLayout;
    private View tabContainer;
    private int scrollHeight;
    private Menu moreMenu;
    private ListMoreDialog moreDialog;

    /**
     * The one model instance handed to every tab in bindTabsData. The menu, subscribe and
     * comment-argument code read it, and setRadioId updates its comment count in place.
     */
    protected AIRadioDetail dataModel = new AIRadioDetail();
    protected AIRadioDetailInfoHolder infoHolder;

    /**
     * Tab shown first. It is 0 here, and nothing in this class changes it.
     */
    private int initialTab = 0;
    /**
     * Starts at -1 so that the first selectTab call with any valid index is never treated as a
     * repeat.
     */
    private int currentTab = -1;
    /**
     * Slots 0 to 2 line up with tabTitleIds and tabTags and are filled in setupSwipeTabs.
     */
    protected AIRadioTabFragment[] fragments = new AIRadioTabFragment[3];
    private int[] tabTitleIds = {R.string.e3, R.string.e2, R.string.e1};
    /**
     * These tags let the child fragment manager find restored tab fragments again after the
     * fragment is recreated.
     */
    private final String[] tabTags = {
            "ai_radio_detail_list", "ai_radio_detail_info", "ai_radio_detail_comment"
    };

    /**
     * Takes a string resource id, not a tab index.
     */
    private String getTabTitle(int i) {
        return getString(i);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a2n, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPage();
        initTitleBar();
        initViews(view);
        bindListeners();
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (infoHolder != null) {
            infoHolder.release();
        }
    }

    protected void initTitleBar() {
        getTitleDelegate().setSearchEnabled(false);
        getTitleDelegate().setShareVisible(false);
        getTitleDelegate().setTitleClickable(false);
        getTitleDelegate().setBackgroundAlpha(0);
        // 8 is the value of View.GONE, so the title text is hidden, and with alpha 0 the bar
        // starts fully transparent.
        getTitleDelegate().setTitleVisibility(8);
        getTitleDelegate().setMenuEnabled(true);
        getTitleDelegate().setListDelegate(new TitleDelegate.ListDelegate() {
            @Override
            public void onMenuItemClick(MenuItem menuItem) {

            }

            @Override
            public void onCreateMenu(Menu menu) {

            }

            @Override
            public void onMenuClick(View view) {
                // Only the menu button does anything; the item and create callbacks are empty.
                showMoreDialog();
            }
        });
    }

    private void initMoreMenu() {
        // Built once on first use, and later opens reuse the same menu and adapter.
        if (moreMenu != null) return;
        moreMenu = AIReadDetailMenus.createMenu(this.getContext());
        moreAdapter = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {
            @Override
            public void onItemClick3(MenuItem item, View view) {
                onMoreMenuItemClick(item, view);
            }
        });
    }

    private void showMoreDialog() {
        initMoreMenu();
        // The menu is matched to the current subscribe state on every open, because the state can
        // change after the menu is built.
        AIReadDetailMenus.updateMenu(dataModel.isSubscribed(), moreMenu);
        moreAdapter.setMenu(moreMenu);
        moreAdapter.notifyDataSetChanged();

        // Each open creates a new dialog around the reused adapter.
        moreDialog = new ListMoreDialog(getContext(), moreAdapter);
        moreDialog.setTitleText(dataModel.getName());
        moreDialog.setSubTitleText(dataModel.getNickname());
        moreDialog.setFeeParams((MusicFeeParams) null);
        moreDialog.show();
    }

    private void onMoreMenuItemClick(MenuItem item, View view) {
        int id = item.getItemId();
        switch (id) {
            case R.id.cyx:
                // Takes the same network and login path as the subscribe buttons. No source view
                // is passed.
                onSubscribeClick(null);
                break;
            case R.id.czl://举报
                String radioId = dataModel.getRadioId();
                Bundle args = new Bundle();
                // Builds the arguments for the report page: type 1 and this radio's id under the
                // keys shown.
                args.putInt("key.ai.report.type", 1);
                args.putString("key.ai.radio.id", radioId);
                startFragment(AIRadioReportFragment.class, args);
                break;

        }
    }


    private void initLoginHelper() {
        // Created on demand and cleared in releaseLoginHelper once a check completes, so each
        // subscribe attempt gets a fresh helper.
        if (loginDelegate == null) {
            loginDelegate = new LoginHelper();
        }
    }

    private void releaseLoginHelper() {
        if (loginDelegate != null) {
            loginDelegate.release();
            loginDelegate = null;
        }
    }

    /**
     * Does nothing at all when offline. Otherwise toggleSubscribe runs only after a successful
     * login, and the helper is released when the callback reports completion.
     */
    public void onSubscribeClick(final View view) {
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            return;
        }

        initLoginHelper();
        loginDelegate.checkLogin(getActivity(), new LoginHelper.Callback() {
            @Override
            public void onLoginSuccess() {
                toggleSubscribe(view);
            }

            @Override
            public void onComplete() {
                releaseLoginHelper();
            }
        });

    }

    /**
     * A subscribed radio gets a confirmation dialog, and the unsubscribe happens only on its
     * positive button. An unsubscribed radio is subscribed at once.
     */
    protected void toggleSubscribe(View view) {
        if (dataModel.isSubscribed()) {
            showUnsubscribeDialog();
        } else {
            PlayerStateCallback.getInstance().subscribe(dataModel.getRadioId());
        }


        // The event label depends on isSubscribed, read again after the branch above.
        if (dataModel.isSubscribed()) {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.AI_RADIO_SUBSCRIBE)
                    .setFo(getSourcePath()).setSvar1("取消订阅").setIvar1(dataModel.getRadioId()));
        } else {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.AI_RADIO_SUBSCRIBE)
                    .setFo(getSourcePath()).setSvar1("订阅").setIvar1(dataModel.getRadioId()));
        }

    }

    private void showUnsubscribeDialog() {
        // Closes any confirmation still on screen before replacing the reference, so this fragment
        // shows at most one at a time.
        if (subscribeDialog != null && subscribeDialog.isShowing()) {
            subscribeDialog.dismiss();
        }
        subscribeDialog = new MessageDialog(getContext());
        // Touching outside the dialog does not dismiss it.
        subscribeDialog.setCanceledOnTouchOutside(false);
        subscribeDialog.setTitleVisible(false);
        subscribeDialog.setMessage(getContext().getString(com.zaltatro.common.R.string.kg_tip_delete_program_subscribed));
        subscribeDialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                // Only the positive button unsubscribes; the negative and option clicks do
                // nothing.
                PlayerStateCallback.getInstance().unsubscribe(dataModel.getRadioId());
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption optionData) {
            }
        });
        subscribeDialog.show();
    }


    /**
     * Shows the subscribed state only when a user is logged in and isFav is true, so a logged-out
     * user always sees unsubscribed. The null check allows calls before initViews.
     */
    protected void updateTopSubscribe(boolean isFav) {
        if (topSubscribeView != null) {
            if (UserPrefs.isLoggedIn() && isFav) {
                applyTopSubscribe(true);
            } else {
                applyTopSubscribe(false);
            }
        }
    }

    /**
     * Applies the same rule as updateTopSubscribe, but to the bottom button.
     */
    protected void updateBottomSubscribe(boolean isFav) {
        if (subscribeView != null) {
            if (UserPrefs.isLoggedIn() && isFav) {
                applyBottomSubscribe(true);
            } else {
                applyBottomSubscribe(false);
            }
        }
    }

    /**
     * Besides the flag and the description, the top view also switches its visual state, which the
     * bottom variant does not.
     */
    private void applyTopSubscribe(boolean isFav) {
        if (DebugLog.isDebug) {
            DebugLog.info("zhaoFav", "is Fav:" + isFav);
        }

        if (topSubscribeView != null) {
            if (isFav) {
                topSubscribeView.setSubscibed(true);
                topSubscribeView.showSubscribedState();
                // The content description names the action a tap would take, so a subscribed view
                // announces unsubscribe.
                topSubscribeView.setContentDescription(getResources().getString(com.zaltatro.common.R.string.accessibility_unsubscribe));
            } else {
                topSubscribeView.setSubscibed(false);
                topSubscribeView.setContentDescription(getResources().getString(com.zaltatro.common.R.string.accessibility_subscribe));
                topSubscribeView.showUnsubscribedState();
            }
        }
    }

    private void applyBottomSubscribe(boolean isFav) {
        if (DebugLog.isDebug) {
            DebugLog.info("zhaoFav", "is Fav:" + isFav);
        }

        if (subscribeView != null) {
            if (isFav) {
                subscribeView.setSubscibed(true);
                subscribeView.setContentDescription(getResources().getString(com.zaltatro.common.R.string.accessibility_unsubscribe));
            } else {
                subscribeView.setSubscibed(false);
                subscribeView.setContentDescription(getResources().getString(com.zaltatro.common.R.string.accessibility_subscribe));

            }
        }
    }


    /**
     * The pages themselves are attached later, in onActivityCreated.
     */
    protected void initPage() {
        prepareSwipeTabs();
        enableSwipeDelegate(this);
        initDelegates();
    }


    protected void initViews(View view) {
        tabContainer = view.findViewById(R.id.dt6);
        // Only a non-default skin paints the tab bar with the skin's tab colour; the default skin
        // keeps the layout background.
        if (!SkinUtils.isDefaultSkin()) {
            int type = SkinManager2.getInstance().getColor(SkinColorType.TAB);
            tabContainer.setBackgroundColor(type);
        }
        scrollLayout = (KGTouchScrollableLayout) view.findViewById(R.id.eiw);
        // The inherited scrollContainer field is pointed at the same scroll layout.
        scrollContainer = scrollLayout;

        titleView = (MarqueeTextView) findViewById(R.id.bde);
        // The top view uses the same id that the info holder uses for its subscribe badge.
        topSubscribeView = (NewProgramSubscibeCornerTextView) $(R.id.gm9);
        subscribeView = (NewProgramSubscibeCornerTextView) $(R.id.gf3);
        // Given 22dp converted to pixels.
        subscribeView.setLayoutParams(DisplayUtils.dp2px(22.0F));

    }

    protected void bindListeners() {
        scrollLayout.setOnScrollListener(this);
        PlayBarHelper.attach(this, scrollLayout);
        subscribeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                // The bottom button goes through the same network and login checks as the menu
                // entry.
                onSubscribeClick(v);
            }

        });
    }




    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All three pages must exist before bindTabsData, which calls into every slot without a
        // null check. selectTab then records the current tab.
        setupSwipeTabs(savedInstanceState, initialTab);
        bindTabsData();
        selectTab(initialTab);
        // An explicit jump without animation is made only when the initial tab is not 0.
        if (initialTab != 0) {
            getSwipeDelegate().setCurrentItem(initialTab, false);
        }
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View view) {
                // Tapping the title scrolls the current tab back to its top.
                if (fragments[currentTab] != null) {
                    fragments[currentTab].scrollToTop();
                }
            }
        });

    }

    /**
     * Sends new data to every tab that has been created, skipping empty slots.
     */
    protected void dispatchData(AIRadioDetail data) {
        for (AIRadioTabFragment tabFragment : fragments) {
            if (tabFragment != null) {
                tabFragment.onDataChanged(data);
            }
        }
    }

    private void bindTabsData() {
        for (AIRadioTabFragment tabFragment : fragments) {
            tabFragment.setDataModel(dataModel);
        }
    }

    private void setupSwipeTabs(Bundle savedInstanceState, int initialTab) {
        getSwipeDelegate().setTabCount(tabTitleIds.length);
        SwipeDelegate.PageAdapter pagerAdapter = new SwipeDelegate.PageAdapter();
        AIRadioTabFragment f = getProgramListFragment(savedInstanceState);
        // Pages are added in index order, so the pager position, fragments index and tabTags entry
        // all match.
        pagerAdapter.addPage((DelegateFragment) f, getTabTitle(tabTitleIds[0]), tabTags[0]);
        f = getIntroFragment(savedInstanceState);
        pagerAdapter.addPage((DelegateFragment) f, getTabTitle(tabTitleIds[1]), tabTags[1]);
        f = getCommentFragment(savedInstanceState);
        pagerAdapter.addPage((DelegateFragment) f, getTabTitle(tabTitleIds[2]), tabTags[2]);
        getSwipeDelegate().setTabsEnabled(true);
        getSwipeDelegate().getTabView().setBottomLineVisible(false);
        getSwipeDelegate().setAdapter(pagerAdapter, initialTab);
        // Fills the comment tab title with the model's current count from the start.
        updateCountTitle(dataModel.getCommentCount());
    }

    /**
     * Despite its name, it receives the total comment count. The tab title is refreshed every
     * time, but the model is updated and a RadioChangedEvent is posted on the default EventBus
     * only when the count differs, so sending the same total twice posts once.
     */
    public void setRadioId(long total) {
        updateCountTitle(total);
        if (dataModel.getCommentCount() != total) {
            dataModel.setCommentCount(total);
            EventBus.getDefault().post(new RadioChangedEvent());
        }
    }

    protected void updateCountTitle(long total) {
        // For a tab title T and a total of 12 this gives T/12. For a total of 0 or less it gives
        // just T.
        String title = getTabTitle(tabTitleIds[2]) + (total > 0 ? "/" + total : "");
        getSwipeDelegate().getTabView().getTabTextView(2).setText(buildCountSpan(title));
    }

    private SpannableString buildCountSpan(String title) {
        // Everything from the first slash to the end is drawn at 11 dip, so the count is smaller
        // than the tab name. With no slash, no span is set.
        int pos = title.indexOf("/");
        SpannableString ss = new SpannableString(title);
        if (pos >= 0) {
            ss.setSpan(new AbsoluteSizeSpan(11, true), pos, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    private AIRadioTabFragment getProgramListFragment(Bundle savedInstanceState) {
        // After recreation the existing child is looked up by its tag and reused. A new one, with
        // the host's arguments, is made only when none is found.
        if (savedInstanceState != null) {
            fragments[0] = (AIRadioProgramListFragment) getChildFragmentManager().findFragmentByTag(tabTags[0]);
        }
        if (fragments[0] == null) {
            fragments[0] = new AIRadioProgramListFragment();
            ((DelegateFragment) fragments[0]).setArguments(getArguments());
        }
        fragments[0].setTabIndex(0);
        return fragments[0];
    }

    private AIRadioTabFragment getIntroFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            fragments[1] = (AIRadioIntroFragment) getChildFragmentManager().findFragmentByTag(tabTags[1]);
        }
        if (fragments[1] == null) {
            fragments[1] = new AIRadioIntroFragment();
            ((DelegateFragment) fragments[1]).setArguments(getArguments());
        }
        fragments[1].setTabIndex(1);
        return fragments[1];
    }

    private AIRadioTabFragment getCommentFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            fragments[2] = (AIRadioCmtListFragment) getChildFragmentManager().findFragmentByTag(tabTags[2]);
        }
        if (fragments[2] == null) {
            fragments[2] = new AIRadioCmtListFragment();
            ((DelegateFragment) fragments[2]).setArguments(buildCommentArgs(getArguments()));
        }
        fragments[2].setTabIndex(2);
        return fragments[2];
    }

    /**
     * Writes into the host's own arguments Bundle when there is one, so that Bundle also gains
     * these keys. A null input becomes a fresh Bundle.
     */
    private Bundle buildCommentArgs(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (dataModel != null) {
            // The cover URL here is processed with the argument 1, where the info holder passes 2.
            bundle.putString("special_cover", DisplayUtils.getImageUrl(KGApplication.getContext(), dataModel.getCoverUrl(), 1, true));
            bundle.putString("request_children_name", dataModel.getName());
            bundle.putString("request_children_id", dataModel.getRadioId());
            bundle.putBoolean("is_from_special", true);
        }
        EmbeddedCommentListFragment.putCommentArgs("aiaudioradio", dataModel.getRadioId(), dataModel.getName(), bundle);
        return bundle;
    }

    private void selectTab(int position) {
        // Positions outside 0 to 2 are ignored, with only a debug log.
        if (position < 0 || position >= fragments.length) {
            if (DebugLog.isDebug) {
                DebugLog.debug(logTag, "switching to a unknown tab");
            }
            return;
        }

        // Selecting the tab that is already current does nothing, so each tab hears about every
        // change once.
        if (position == currentTab) return;
        currentTab = position;
        for (TabFragment tabFragment : fragments) {
            if (tabFragment != null) {
                tabFragment.onTabChanged(position);
            }
        }

        // The scroll layout then follows the newly selected tab's scrollable content.
        scrollLayout.getHelper().setCurrentScrollableContainer(fragments[position]);
    }

    /**
     * Reports the tab's display title, not its index.
     */
    private void reportTabStat(int position) {
        if (position < 0 || position >= tabTitleIds.length) {
            return;
        }

        String tab = getTabTitle(tabTitleIds[position]);
        StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.AI_RADIO_TAB_CLICK)
                .setSvar1(tab);
        StatisticsReporter.report(event);
    }

    public void onTabSelected(int page) {
        selectTab(page);
        reportTabStat(page);
        if (DebugLog.isDebug) {
            DebugLog.debug(logTag, "onPageSelected:" + page);
        }
    }



    @Override
    public void onScroll(int currentY, int maxY) {
        if (DebugLog.isDebug) {
            DebugLog.verbose(logTag, "onScroll:currentY=" + currentY + "/maxY=" + maxY + "/mScrollHeight=" + scrollHeight);
        }

        // The bottom button is always hidden when the radio is subscribed. Otherwise it appears
        // once the header reaches maxY and hides only after scrolling at least 15dp back, keeping
        // its state in between. Example: with maxY 300 and 15dp equal to 45px, it shows at 300, is
        // unchanged at 270 and hides at 255.
        if (!dataModel.isSubscribed()) {
            if (currentY == maxY) {
                subscribeView.setVisibility(View.VISIBLE);
            } else if (currentY <= (maxY - DisplayUtils.dp2px(15.0F))) {
                subscribeView.setVisibility(View.GONE);
            }
        } else {
            subscribeView.setVisibility(View.GONE);
        }

        // infoHolder must be assigned by the subclass before scrolling starts, because it is used
        // here without a null check.
        infoHolder.onScrollChanged(currentY, maxY);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageSelected(int position) {
        try {
            // Tracking failures are ignored so the tab switch always runs.
            DataCollector.getInstance().trackPageSelected((Object) this);
        } catch (Throwable e) {
        }
        this.onTabSelected(position);
    }

    @Override
    public void onPageReselected(int position) {

    }
}

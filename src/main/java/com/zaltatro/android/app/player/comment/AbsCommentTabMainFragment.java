/*
 * Runs a tabbed comment screen: a swipe pager of CommentInnerListFragment lists, one shared
 * comment input panel, an outer scrollable layout with an optional song header, and a lazily made
 * star/operation banner. Setup runs in lifecycle order: onCreate reads the arguments and makes the
 * CommentDelegate, onViewCreated binds the views and builds the panel, and onActivityCreated
 * builds the tabs, picks the starting tab, wires the listeners, registers on the EventBus and
 * finally calls onInitData. The tab lists call back through CommentListCallback to retitle tabs,
 * feed the panel its hint and children id, steer touch interception and scroll to the top. Labels
 * from the server rename or add tabs once, through setTopLabels. Positions in innerFragments,
 * tabNames and topLabels line up with pager pages and with currentIndex, and every per-tab lookup
 * depends on that.
 */
package com.zaltatro.android.app.player.comment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.common.comment.BaseCommentPresenter;
import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.KtvOpusCommentPanel;
import com.zaltatro.android.app.common.comment.entity.CmtMidDiversionResult;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentTopLabelTagEntity;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.app.common.comment.widget.CmtSwipeTabView;
import com.zaltatro.android.app.common.comment.widget.CommentListView;
import com.zaltatro.android.app.player.comment.data.CommentConfig;
import com.zaltatro.android.app.player.comment.diversion.CommentDelegate;
import com.zaltatro.android.app.player.comment.diversion.CommentPanel;
import com.zaltatro.android.app.player.comment.diversion.CommentPanelDelegate;
import com.zaltatro.android.app.player.comment.diversion.SongCommentHeader;
import com.zaltatro.android.app.player.comment.event.CommentJumpEvent;
import com.zaltatro.android.app.player.comment.event.JumpOldCommentEvent;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.share.entity.ExtendTrace;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.android.common.widget.fade.ScrollFadeController;
import com.zaltatro.android.userCenter.newest.task.LaudGifAnimator;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Subclasses fill in onInitData and onTabIndexChanged, and may extend loadArguments. Those hooks
 * are empty here.
 */
public abstract class AbsCommentTabMainFragment extends DelegateFragment
        implements CommentListCallback, DelegateHelper.DelegateListener, ScrollableHelper.ScrollableContainer {

    protected View contentView;
    public RelativeLayout container;
    public CommentDelegate commentDelegate;
    protected KtvScrollableLayout scrollableLayout;
    protected SwipeViewPage viewPager;
    protected CmtSwipeTabView tabView;
    public ViewGroup panelContainer;
    public CommentPanelDelegate commentPanel;
    public KtvOpusCommentPanel opusPanel;
    /**
     * After loadArguments, this field and the next three come from getString without a default, so
     * each is null when its key is missing from the arguments.
     */
    protected String requestHash = "";
    protected String requestChildrenId = "";
    protected String requestChildrenName = "";
    protected String requestCommentId = "";
    protected String getOneCommentParams = "";
    protected String getAllCommentParams = "";
    protected String cmtCodeGenerator;
    protected int fromType;
    protected CommentStarBanner operationHelper;
    protected String childrenName;
    /**
     * Told through onBack(this, false) just before the fragment finishes.
     */
    private CommentBackable cmtBackable = null;
    protected SongCommentHeader songHeader;
    protected ScrollFadeController scrollFadeController = new ScrollFadeController();
    protected ArrayList<CommentTopLabelTagEntity> topLabels;
    /**
     * Set to 0 in onCreate, then to getInitialTabIndex() once the activity exists.
     */
    private int selectedIndex = -1;
    /**
     * Index of the shown tab into innerFragments, tabNames and topLabels. Only setCurrentIndex
     * writes it here, and it trusts the index it is given.
     */
    public int currentIndex = 0;
    private SwipeDelegate.PageAdapter pageAdapter;
    /**
     * Titles of the pages in order. getOrCreateTabFragment also uses them as the child fragment
     * tags it looks up.
     */
    private ArrayList<String> tabNames = new ArrayList<>();
    /**
     * One list fragment per tab in page order. onDestroyView empties it, after which every per-tab
     * lookup sees no tabs.
     */
    protected ArrayList<CommentInnerListFragment> innerFragments = new ArrayList<>();
    /**
     * Set only when setTopLabels applied a non-empty label list, so later calls are ignored.
     * setupTabs clears it.
     */
    protected boolean topLabelsLoaded = false;
    /**
     * Set by onCommentAdded when the first tab is not the shown one. It is consumed the next time
     * tab 0 is selected.
     */
    private boolean pendingScrollToTop = false;
    private LaudGifAnimator laudGifAnimator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the starting tab is 0 until onActivityCreated computes the
        // real one.
        selectedIndex = 0;
        super.onCreate(savedInstanceState);
        commentDelegate = new CommentDelegate(this);
        commentDelegate.onCreate(savedInstanceState);
        // Reports the first tab's comment count whatever tab is shown, and 0 while no tab
        // fragments exist yet.
        commentDelegate.setCountProvider(new CommentDelegate.CountProvider() {
            @Override
            public int getCount() {
                if (innerFragments != null && innerFragments.size() > 0) {
                    return innerFragments.get(0).commentCount;
                }
                return 0;
            }
        });
        // Needs the fragment to have arguments, because getArguments() is dereferenced without a
        // check.
        loadArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.aa7, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentView = view.findViewById(R.id.gz0);
        panelContainer = (ViewGroup) view.findViewById(R.id.gz3);
        container = (RelativeLayout) view.findViewById(R.id.gz2);
        scrollableLayout = (KtvScrollableLayout) view.findViewById(R.id.eiw);
        // The outer layout does not dispatch events until setTopLabels turns this on.
        scrollableLayout.setDispatchEventEnable(false);
        viewPager = (SwipeViewPage) view.findViewById(R.id.dsl);
        tabView = (CmtSwipeTabView) view.findViewById(R.id.dt6);
        tabView.setAutoSetBg(false);
        tabView.setBottomLineVisible(false);
        // Fully transparent (0x0), since automatic background setting was turned off just above.
        tabView.setBackgroundColor(0x0);
        // Makes getScrollableView decide which inner view the outer layout treats as scrollable,
        // which is the current tab's list.
        scrollableLayout.getHelper().setCurrentScrollableContainer(this);

        // The panel is built before the delegate sees the view, and it starts hidden until
        // onPanelReady.
        initCommentPanel();
        commentDelegate.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The swipe delegate must exist before setupTabs calls getSwipeDelegate().
        enableSwipeDelegate(this);
        initDelegates();
        // Clamped to 0..2 for non-negative config values. It drives how many tabs setupTabs
        // creates up front.
        selectedIndex = getInitialTabIndex();
        setupTabs(selectedIndex);
        setCurrentIndex(selectedIndex);
        setupScrollListeners();
        // Needed for the two onEventMainThread handlers to receive events. onDestroyView
        // unregisters.
        EventBus.getDefault().register(this);
        // Called last, so subclasses find the tabs, listeners and panel all in place.
        onInitData();
    }

    private void initCommentPanel() {
        hidePanelContainer();
        commentPanel = new CommentPanelDelegate(this, false);

        // The opus panel is looked up inside panelContainer, so it shares that container's
        // visibility.
        ViewGroup opusPanelContainer = (ViewGroup) panelContainer.findViewById(R.id.gyu);
        opusPanel = commentPanel.createOpusPanel(opusPanelContainer);
        commentPanel.bindPanel();

        commentPanel.setSubmitListener(new CommentPanelDelegate.SubmitListener() {
            @Override
            public boolean onSubmit(CommentEntity parentComment, CommentContentEntity content, int photoCount) {
                // With no tab fragments there is no presenter, so nothing is sent and true is
                // returned. After handing the comment off, false is returned.
                if (innerFragments.size() == 0) {
                    return true;
                }
                // The comment goes to the presenter of the shown tab, so sending on tab 2 posts
                // through tab 2's controller.
                BaseCommentPresenter presenter = innerFragments.get(currentIndex).getController();
                ExtendTrace trace = getArguments().getParcelable("extend_trace");
                if (trace != null) {
                    // The trace is marked "原帖" for a new top-level comment (parentComment null)
                    // and "回复" for a reply, then attached to the content.
                    trace.setContent(parentComment == null ? "原帖" : "回复");
                    content.setExtendTrace(trace);
                }
                if (parentComment == null) {
                    presenter.sendComment(content);
                } else {
                    presenter.replyComment(parentComment, content, photoCount);
                }
                return false;
            }
        });
    }

    protected void loadArguments() {
        requestHash = getArguments().getString("request_hash");
        requestChildrenId = getArguments().getString("request_children_id");
        requestChildrenName = getArguments().getString("request_children_name");
        fromType = getArguments().getInt("from_type");
        requestCommentId = getArguments().getString("request_comment_id");
        // These three read with an empty-string default, unlike the fields above.
        getOneCommentParams = getArguments().getString("get_one_comment_params", "");
        getAllCommentParams = getArguments().getString("get_all_comment_params", "");
        cmtCodeGenerator = getArguments().getString("cmt_code_generator", "");
        cmtBackable = (CommentBackable) getArguments().getSerializable("key_cmt_backable");
        // The album audio id as decimal text. A missing key gives "0", because getLong defaults to
        // 0.
        childrenName = String.valueOf(getArguments().getLong("key_album_audio_id"));
    }

    @Override
    public void onInitSoftInputMode() {
        commentPanel.onInitSoftInput();
    }

    protected void onInitData() {

    }

    /**
     * EventBus delivers this on the main thread while the fragment is registered, between
     * onActivityCreated and onDestroyView.
     */
    public void onEventMainThread(JumpOldCommentEvent event) {
        if (event == null) {
            return;
        }
        // With an api, the old-style comment list opens with this fragment's own arguments bundle.
        // The api, title and auto-play flag put into it stay on this fragment's arguments too.
        if (!TextUtils.isEmpty(event.api)) {
            Bundle bundle = getArguments();
            bundle.putString("jump_old_comment_list_api", event.api);
            bundle.putString("jump_old_comment_list_title", event.title);
            bundle.putInt("auto_play_banner_music", 0);

            CommentsListFragment.startWithParcel("fc4be23b4e972707f36b8a828a93ba8a", this, "", requestHash,
                    requestChildrenName,
                    1,
                    bundle.getString("special_cover"),
                    bundle.getString("entry_name"), bundle.getParcelable("kg_music"),
                    bundle);
        } else {
            // 跳到"最赞"评论tab
            if (viewPager != null && tabNames != null) {
                int count = tabNames.size();
                for (int i = 0; i < count; i++) {
                    // Only an exact title match counts. No tab titled "最赞" leaves the pager where
                    // it is. Built-in tabs are "全部", "最热" and "最新", so a match can only come from
                    // a server label.
                    if ("最赞".equals(tabNames.get(i))) {
                        viewPager.setCurrentItem(i);
                        break;
                    }
                }
            }

        }
    }

    public void onEventMainThread(CommentJumpEvent event) {

        if (event == null || event.info == null)
            return;
        CommentEntity.MInfo info = event.info;
        // The jump type decides the target: "client" opens the old-style list like the handler
        // above, "h5" opens a web page titled with the label, and any other type opens nothing.
        if (TextUtils.equals("client", info.jumptype)) {
            Bundle bundle = getArguments();
            bundle.putString("jump_old_comment_list_api", info.jumpurl);
            bundle.putString("jump_old_comment_list_title", info.label);
            bundle.putInt("auto_play_banner_music", 0);
            CommentsListFragment.startWithParcel("fc4be23b4e972707f36b8a828a93ba8a", this, "", requestHash,
                    requestChildrenName,
                    1,
                    bundle.getString("special_cover"),
                    bundle.getString("entry_name"), bundle.getParcelable("kg_music"),
                    bundle);

        } else if (TextUtils.equals("h5", info.jumptype)) {
            NavigationUtils.startFelxoWebFragment(this, info.label, info.jumpurl);
        }

        // Reported for every event with info, including jump types that opened nothing.
        StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(),
                EasyTraceKeys.CLICK_COMMENT_JUMP_LABEL)
                .setSvar1(event.info.desc)
                .setSvar2(event.extra));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The shared panel gets every result after the framework has handled it.
        commentPanel.onActivityResult(requestCode, resultCode, data);
    }

    public void setCommentPanelVisible(boolean visible) {
        commentPanel.setPanelVisible(visible);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        commentPanel.applySkin();
        // Each created tab list is re-skinned along with the panel.
        if (innerFragments != null) {
            for (DelegateFragment fragment : innerFragments) {
                if (fragment != null) {
                    fragment.onUpdateSkin();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Android resume and pause drive the delegate's start and stop, while the framework's
        // onFragmentResume and onFragmentPause drive its resume and pause.
        commentDelegate.onStart();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        commentDelegate.onResume();
        commentPanel.refreshPanel();

        // 当前已创建的fragment真正可见时才分发onFragmentResume/onFragmentPause
        final boolean fragmentNotEmpty = CollectionUtils.isNotEmpty(innerFragments);
        // The index is checked against the list size, and only the shown, user-visible tab is
        // resumed. Other tabs wait until they are selected.
        if (fragmentNotEmpty && currentIndex < innerFragments.size()) {
            CommentInnerListFragment fragment = innerFragments.get(currentIndex);
            if (fragment != null && fragment.getUserVisibleHint()) {
                fragment.onFragmentResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        commentDelegate.onStop();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        commentDelegate.onPause();

        // 当前已创建的fragment真正可见时才分发onFragmentResume/onFragmentPause
        final boolean fragmentNotEmpty = CollectionUtils.isNotEmpty(innerFragments);
        // Mirrors onFragmentResume, so only the tab that got a resume gets the matching pause.
        if (fragmentNotEmpty && currentIndex < innerFragments.size()) {
            CommentInnerListFragment fragment = innerFragments.get(currentIndex);
            if (fragment != null && fragment.getUserVisibleHint()) {
                fragment.onFragmentPause();
            }
        }
    }

    protected void handleIntent(Intent intent) {
        commentPanel.handleIntent(intent);
    }

    protected void resetInputState() {
        commentPanel.resetInputState();
    }

    public void hideInputPanel() {
        if (commentPanel != null)
            commentPanel.hidePanel();
    }

    public void setInputText(String text) {
        if (commentPanel != null)
            commentPanel.setInputText(text);
    }

    public void setHintText(String text) {
        // The banner's extra tag follows the hint even when there is no panel. getOperationHelper
        // creates the banner if needed.
        if (commentPanel != null)
            commentPanel.setHintText(text);
        getOperationHelper().setExtraTag(text);
    }

    protected CommentStarBanner getOperationHelper() {
        // Made on first use and attached to container, so it may only be called after
        // onViewCreated has bound container.
        if (operationHelper == null) {
            operationHelper = new CommentStarBanner(this, container);
        }
        return operationHelper;
    }

    public void showStar(CmtMidDiversionResult.StarBean star) {
        getOperationHelper().showStar(star);
    }

    public void showOperation(CmtMidDiversionResult.OperationData operation) {
        getOperationHelper().loadOperation(operation);
    }

    public void onPanelReady() {
        // The panel container stays hidden while comments are closed. The delayed refresh below
        // runs either way.
        if (!CommentUtils.isCmtClosed()) {
            showPanelContainer();
        }
        if (panelContainer != null) {
            // After 300 ms the input is refreshed only if the fragment is still user-visible and
            // the panel still exists.
            panelContainer.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getUserVisibleHint() && commentPanel != null) {
                        commentPanel.refreshInput();
                    }
                }
            }, 300);
        }
    }

    /**
     * @see ScrollableHelper.ScrollableContainer
     */
    @Override
    public View getScrollableView() {
        // The current tab's list is the view the outer layout scrolls against.
        return currentFragment().getListView();
    }

    public CommentInnerListFragment currentFragment() {
        // Returns null when currentIndex is past the end, for example after onDestroyView has
        // cleared the list.
        if (innerFragments.size() > currentIndex) {
            return innerFragments.get(currentIndex);
        }
        return null;
    }

    /**
     * Changes the given list in place. Labels of type "default" (any case) are always kept, and
     * any other label is kept only when both its name and url are non-empty. For example, [default
     * "全部" with no url, hot "最热" with no url, newest "最新" with a url] becomes [default, newest].
     */
    public void filterTopLabels(ArrayList<CommentTopLabelTagEntity> labels) {
        if (!CollectionUtils.isNotEmpty(labels)) {
            return;
        }

        //若name或url为空，则剔除
        Iterator<CommentTopLabelTagEntity> labelIterator = labels.iterator();
        while (labelIterator.hasNext()) {
            CommentTopLabelTagEntity label = labelIterator.next();
            if ("default".equalsIgnoreCase(label.type)) {
                continue;
            }
            if (!TextUtils.isEmpty(label.name) && !TextUtils.isEmpty(label.url)) {
                continue;
            }
            labelIterator.remove();
        }
    }

    public void showSongHeaderBars() {
        if (songHeader != null) {
            songHeader.showBars();
        }
    }

    public void setTopLabels(ArrayList<CommentTopLabelTagEntity> labels) {
        // Only the first non-empty label list is applied. A null or empty list leaves
        // topLabelsLoaded false, so a later call can still apply.
        if (topLabelsLoaded) {
            return;
        }
        // Event dispatch in the outer layout is enabled on every call that gets past the guard,
        // whether the labels are empty or not.
        scrollableLayout.setDispatchEventEnable(true);
        filterTopLabels(labels);
        // topLabels becomes the filtered list, replacing the local labels from buildTopLabels.
        // getCurrentLabel and selectTag read it from now on.
        this.topLabels = labels;
        if (CollectionUtils.isNotEmpty(labels)) {
            topLabelsLoaded = true;
            for (int i = 0; i < labels.size(); i++) {
                CommentTopLabelTagEntity label = labels.get(i);
                String tabName = label.name;
                // Label 0 only retitles tab 0, and tabNames[0] keeps its old value. Labels within
                // the existing tabs rename them when their name is non-empty, and later labels add
                // pages. For example, tabs ["全部", "最热"] with labels [A, B, C] show titles A, B, C,
                // and C gets a new page at index 2.
                if (i == 0) {
                    updateTabTitle(0, tabName);
                } else if (i > 0 && i < tabNames.size()) {
                    if (!TextUtils.isEmpty(tabName)) {
                        tabNames.set(i, tabName);
                        updateTabTitle(i, tabName);
                    }
                } else {
                    tabNames.add(tabName);
                    pageAdapter.addPage(getOrCreateTabFragment(i, tabName), tabName, tabName);
                }
            }
            // The page count follows the label count, so two labels leave two pages even when
            // three tabs were built up front.
            getSwipeDelegate().setPageCount(labels.size());
            getSwipeDelegate().setAdapter(pageAdapter, currentIndex);
            getSwipeDelegate().getTabView().setVisibility(View.VISIBLE);
        } else {
            // Without usable labels, tab 0 is titled "全部评论" and the tabs that were kept invisible
            // in setupTabs become visible.
            updateTabTitle(0, "全部评论");
            getSwipeDelegate().getTabView().setVisibility(View.VISIBLE);
        }
    }

    protected void updateTabTitle(int index, String title) {
        // Empty titles are ignored. The index may equal the tab view's item count, not only be
        // below it.
        if (index <= tabView.getItemCount() && !TextUtils.isEmpty(title)) {
            pageAdapter.setPageTitle(index, title);
            tabView.setTabTitle(index, title);
        }
    }

    private void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public CommentTopLabelTagEntity getCurrentLabel() {
        // Null until labels exist, and null when the shown tab has no label at its index.
        if (topLabels != null && currentIndex < topLabels.size()) {
            return topLabels.get(currentIndex);
        }
        return null;
    }

    private void setupTabs(int defaultSelectedIndex) {
        pageAdapter = new SwipeDelegate.PageAdapter();
        // The tabs are rebuilt from nothing: tab 0 "全部" always exists, and buildTopLabels adds one
        // or two more for a starting index of 1 or 2.
        tabNames.clear();
        topLabelsLoaded = false;
        tabNames.add("全部");
        pageAdapter.addPage(getOrCreateTabFragment(0, tabNames.get(0)), tabNames.get(0), tabNames.get(0));

        buildTopLabels(defaultSelectedIndex);

        getSwipeDelegate().setTabsEnabled(true);
        getSwipeDelegate().setAdapter(pageAdapter, defaultSelectedIndex);
        // The tab strip is laid out but kept invisible until setTopLabels makes it visible.
        getSwipeDelegate().getTabView().setVisibility(View.INVISIBLE);
        viewPager.setCurrentItem(defaultSelectedIndex);
        // The tab-click report fires here only when tab 0 is the starting tab.
        if (defaultSelectedIndex <= 0) {
            StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(),
                    EasyTraceKeys.CLICK_COMMENT_TAB)
                    .setSvar1(tabNames.get(0)));
        }
    }

    public int getInitialTabIndex() {
        int index;
        // The configured default index is used only when a tab url is configured. Otherwise the
        // start is tab 0.
        if (!TextUtils.isEmpty(CommentConfig.getTabUrl())) {
            index = CommentConfig.getDefaultTabIndex();
        } else {
            index = 0;
        }
        // Anything above 2 falls back to 0. For example, a configured 5 gives 0 and a configured 2
        // gives 2.
        return (index > 2 ? 0 : index);
    }

    private void buildTopLabels(int initialTabIndex) {
        // Starting on tab 0 builds no extra tabs and leaves topLabels as it was.
        if (initialTabIndex <= 0) {
            return;
        }
        // Local labels matching the built-in tabs, so getCurrentLabel and selectTag work before
        // the server labels arrive. Both extra tabs carry the configured tab url.
        topLabels = new ArrayList(3);

        CommentTopLabelTagEntity entity = new CommentTopLabelTagEntity();
        entity.name = "全部";
        entity.type = "default";

        CommentTopLabelTagEntity entity1 = new CommentTopLabelTagEntity();
        entity1.name = "最热";
        entity1.type = "hot";
        entity1.url = CommentConfig.getTabUrl();

        topLabels.add(entity);
        topLabels.add(entity1);
        tabNames.add("最热");
        // tabNames gets the title before the page is created, because getOrCreateTabFragment looks
        // the fragment up by tabNames[index].
        pageAdapter.addPage(getOrCreateTabFragment(1, tabNames.get(1)), tabNames.get(1), tabNames.get(1));

        // The "最新" tab exists only when starting on index 2. Starting on 1 gives just "全部" and
        // "最热".
        if (initialTabIndex >= 2) {
            CommentTopLabelTagEntity entity2 = new CommentTopLabelTagEntity();
            entity2.name = "最新";
            entity2.type = "newest";
            entity2.url = CommentConfig.getTabUrl();

            topLabels.add(entity2);
            tabNames.add("最新");
            pageAdapter.addPage(getOrCreateTabFragment(2, tabNames.get(2)), tabNames.get(2), tabNames.get(2));
        }
    }

    private AbsFrameworkFragment getOrCreateTabFragment(int index, String title) {
        CommentInnerListFragment fragment = null;
        // A child fragment already registered under this tab's title is reused, for example one
        // restored by the fragment manager, and it is put at this index.
        if (tabNames.size() > index) {
            fragment = (CommentInnerListFragment) getChildFragmentManager()
                    .findFragmentByTag(tabNames.get(index));
        }
        if (fragment != null) {
            if (innerFragments.size() > index) {
                innerFragments.set(index, fragment);
            } else {
                innerFragments.add(fragment);
            }
        } else {
            // A new tab copies all of this fragment's arguments and adds its own tab index and
            // title.
            fragment = new CommentInnerListFragment();
            Bundle bundle = new Bundle();
            bundle.putAll(getArguments());
            bundle.putInt("key_inner_comment_list_tab_index", index);
            bundle.putString("key_inner_comment_list_tab_tagname", title);
            fragment.setArguments(bundle);
            // The add appends, so this branch keeps innerFragments aligned only when index equals
            // the current size. Both callers create tabs in increasing order.
            innerFragments.add(fragment);
        }
        return innerFragments.get(index);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    protected void onTabIndexChanged(int index) {

    }

    @Override
    public void onPageSelected(int index) {
        // A failure in data collection is swallowed, so switching tabs still updates the state
        // below.
        try {
            DataCollector.getInstance().collect((Object) this);
        } catch (Throwable e) {

        }
        onTabSelected(index);
    }

    public void onTabSelected(int index) {
        // currentIndex is updated first, so every later step here works on the newly selected tab.
        setCurrentIndex(index);
        // A scroll deferred by onCommentAdded runs only when tab 0 is selected.
        if(index==0 && pendingScrollToTop) {
            pendingScrollToTop = false;
            scrollCurrentTabToTop();
        }

        // Touch interception is recomputed for the new tab's list. This requires a fragment at
        // this index.
        onChildListChanged(innerFragments.get(index));

        if (tabNames != null && tabNames.size() > index) {
            StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(),
                    EasyTraceKeys.CLICK_COMMENT_TAB)
                    .setSvar1(tabNames.get(index)));
        }
        CommentInnerListFragment fragment = currentFragment();
        if (fragment != null) {
            fragment.onTabSelected();
        }
    }

    private void scrollCurrentTabToTop() {
        // The list is captured when the task is posted. After 250 ms it scrolls to the current
        // tab's insert position, or 0 when that fragment is null, and only if the fragment is
        // alive and the index is still valid.
        final CommentListView listView = innerFragments.get(currentIndex).getListView();

        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isAlive() && CollectionUtils.isNotEmpty(innerFragments)
                        && currentIndex < innerFragments.size()) {
                    CommentListBaseFragment currentFragment = innerFragments.get(currentIndex);
                    int topPos = (currentFragment != null ? currentFragment.getInsertPosition() : 0);
                    listView.setSelectionFromTop(topPos, 0);
                }
            }
        }, 250);
    }

    @Override
    public void onPageSelectedAfterAnimation(int index) {

    }

    @Override
    public void onChildListChanged(CommentListBaseFragment fragment) {
        if (innerFragments != null && fragment != null && fragment.getListView() != null && fragment.getListView()
                .getAdapter() != null) {
            // An empty adapter, or one with a count of 0 or less, asks the outer layout not to
            // intercept touches. A tab without a list or adapter lets it intercept.
            boolean listEmpty = fragment.getListView().getAdapter().getCount() <= 0;
            scrollableLayout.requestScrollableLayoutDisallowInterceptTouchEvent(listEmpty);
        } else {
            scrollableLayout.requestScrollableLayoutDisallowInterceptTouchEvent(false);
        }
    }

    private void setupScrollListeners() {
        scrollableLayout.setOnScrollListener(new KtvScrollableLayout.OnScrollListener() {

            @Override
            public void onScroll(int currentY, int maxY, int moveY) {
                // The scroll offset drives both the song header and the fade controller.
                if (DebugLog.isDebug) {
                    DebugLog.d("CommentMainFragment",
                            "onScroll: cmtScrollableLayout-->" + "currentY=" + currentY + " maxY=" + maxY
                                    + " moveY=" + moveY);
                }

                if (songHeader != null) {
                    songHeader.setScrollOffset(currentY);
                }
                scrollFadeController.onScrollChanged(currentY);
            }

            @Override
            public void onAction(MotionEvent motionEvent, int currentY, int maxY, int moveY) {

            }
        });

        tabView.setOnLayoutTouchListener(new SwipeTabView.OnLayoutTouchListener() {

            @Override
            public boolean onLayoutTouch(MotionEvent ev) {
                // While the comment panel blocks touches, touches on the tab strip are swallowed.
                if (commentPanel.isTouchBlocked()) {
                    return true;
                }
                return false;
            }
        });

        tabView.setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {

            @Override
            public void onTabSelected(int position) {
                // A tap only moves the pager. The pager's onPageSelected then updates currentIndex
                // and the rest.
                viewPager.setCurrentItem(position);
            }
        });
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
    public void finish() {
        if (cmtBackable != null) {
            // The backable is told before the fragment actually finishes.
            cmtBackable.onBack(this, false);
        }
        super.finish();
    }

    @Override
    public boolean onLayerChange() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in onActivityCreated.
        EventBus.getDefault().unregister(this);
        if (laudGifAnimator != null) {
            laudGifAnimator.recycleGif();
        }
        commentPanel.release();
        // The count provider is dropped so it no longer reads innerFragments. The list is cleared
        // afterwards.
        commentDelegate.setCountProvider(null);
        commentDelegate.onDetach();
        if (innerFragments != null) {
            innerFragments.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The delegate's own destroy runs after the framework's.
        commentDelegate.onDestroy();
    }

    public void scrollCurrentToTop() {
        // Unlike onCommentAdded there is no check here, so a tab must exist at currentIndex.
        scrollCurrentTabToTop();
    }

    /** The first tab's title carries the count of comments, when there is one. */
    protected void showCommentCount(int count) {
        // For example, with tab 0 titled "全部" a count of 12 gives "全部 12", while 0 or a negative
        // count gives just "全部". Without a first title, "全部评论" is used.
        String base = tabNames.isEmpty() || TextUtils.isEmpty(tabNames.get(0)) ? "全部评论" : tabNames.get(0);
        updateTabTitle(0, count > 0 ? base + " " + count : base);
    }

    /** A tab's list learned the id of what its comments belong to: the shared input follows it. */
    public void onTextChanged(String childrenId) {
        requestChildrenId = childrenId;
        if (commentPanel != null) {
            commentPanel.setChildrenId(childrenId);
        }
    }

    /** A comment went into the first tab: it scrolls to the top now, or when it is next selected. */
    public void onCommentAdded() {
        // Scrolls now only when the first tab is shown and tabs exist. Otherwise the scroll waits
        // for tab 0 to be selected.
        if (currentIndex == 0 && CollectionUtils.isNotEmpty(innerFragments)) {
            scrollCurrentTabToTop();
        } else {
            pendingScrollToTop = true;
        }
    }

    @Override
    public boolean hasKtvMiniBar() {
        // The size check runs before currentFragment(), so currentFragment() cannot return null
        // here.
        return innerFragments != null && innerFragments.size() > currentIndex
                && currentFragment().hasKtvMiniBar();
    }

    public void resetCommentPanel() {
        if (commentPanel != null) {
            commentPanel.reset();
        }
    }

    /**
     * A tab's first page came with the input hint of its comment list answer: the shared input
     * shows it (an empty hint leaves the one shown).
     */
    public void loadRelatedComments(String hint) {
        if (!TextUtils.isEmpty(hint)) {
            setHintText(hint);
        }
    }

    /**
     * A tab's list went empty or got comments: an empty list leaves the touches to the tab (as
     * onChildListChanged does), so the outer layout doesn't scroll away from it.
     */
    public void setPlaylistState(boolean empty) {
        if (scrollableLayout != null) {
            scrollableLayout.requestScrollableLayoutDisallowInterceptTouchEvent(empty);
        }
    }

    /** A tab's first page loaded: the song header above the tabs shows its bars again. */
    public void refreshHeader() {
        showSongHeaderBars();
    }

    /**
     * A tab's first page asks for more hot comments: the tab page shows hot comments in a tab of
     * their own, which loads them once selected, so there is nothing more to load here.
     */
    public void loadMore() {
    }

    /** The user logged out while a tab was shown: the shared comment panel starts over. */
    public void refreshAfterLogout() {
        resetCommentPanel();
    }

    /** The shown tab's first load came back with a tag: that tab's list counts as loaded. */
    public void markLoadDone() {
        CommentInnerListFragment fragment = currentFragment();
        if (fragment != null) {
            fragment.markLoadDone();
        }
    }

    /** A tab's list answered with a tag: the tab of that label is shown, when the labels hold it. */
    public void selectTag(CommentTopLabelTagEntity tag) {
        // A match needs both the type and the name to be equal. The pager switches without
        // animation, and only when the matching tab isn't the shown one.
        if (tag == null || topLabels == null) {
            return;
        }
        for (int i = 0; i < topLabels.size(); i++) {
            CommentTopLabelTagEntity label = topLabels.get(i);
            if (label != null && TextUtils.equals(label.type, tag.type) && TextUtils.equals(label.name, tag.name)) {
                if (i != currentIndex) {
                    getSwipeDelegate().setCurrentItem(i, false);
                }
                return;
            }
        }
    }

    /** A tab's list asks for the input: the shared comment panel shows. */
    public void showCommentInput() {
        if (commentPanel != null) {
            commentPanel.onShow();
        }
    }

    /** The tabs' lists take no touch while the shared panel blocks touch. */
    public boolean interceptTouch() {
        return commentPanel != null && commentPanel.isTouchBlocked();
    }

    public boolean isCommentPanelShowing() {
        // False when there is no panel.
        if (commentPanel != null) {
            return commentPanel.isShowing();
        } else
            return false;
    }

    public void hidePanelContainer() {
        if (panelContainer != null) {
            panelContainer.setVisibility(View.GONE);
        }
    }

    public void showPanelContainer() {
        if (panelContainer != null) {
            panelContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The song header gets the key first, then the current tab, then the framework.
        if (songHeader != null && songHeader.handleKeyDown(keyCode, event))
            return true;
        final boolean fragmentNotEmpty = CollectionUtils.isNotEmpty(innerFragments);
        if (fragmentNotEmpty && currentIndex < innerFragments.size()) {
            CommentsFragment currentFragment = innerFragments.get(currentIndex);
            if (currentFragment != null && currentFragment.onKeyDown(keyCode, event)) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}

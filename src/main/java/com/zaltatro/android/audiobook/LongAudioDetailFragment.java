/*
 * Runs the detail page of one long-audio album: a header widget, live and group panels, and three
 * swipeable child tabs for chapters, similar albums and comments. The shared albumData model is
 * filled from the fragment arguments and from the ProgramDetailPresenter, whose view callbacks
 * this class implements. Each callback merges the result into albumData, then rebinds the header
 * and pushes the model to every tab. The setup order matters: onCreate reads the arguments;
 * onViewCreated builds the header, presenter and panels and starts the requests; onActivityCreated
 * builds the tabs and registers on EventBus; onDestroyView undoes all of it. Broadcasts and
 * EventBus events keep download state, fees, subscription and comment counts in step.
 */
package com.zaltatro.android.audiobook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.ads.adstat.bi.AdStayEntity;
import com.zaltatro.android.ads.adstat.bi.AdStayTracker;
import com.zaltatro.android.aiRead.util.AIResponseParser;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.event.CommentInfo;
import com.zaltatro.android.app.player.comment.EmbeddedCommentListFragment;
import com.zaltatro.android.app.player.PlayerViewHelper;
import com.zaltatro.android.audiobook.contract.AlbumContract;
import com.zaltatro.android.audiobook.contract.BookDetailContract;
import com.zaltatro.android.audiobook.detail.AudioBookDetailHeader;
import com.zaltatro.android.audiobook.detail.DetailChapterListFragment;
import com.zaltatro.android.audiobook.detail.ProgramDetailPresenter;
import com.zaltatro.android.audiobook.detail.SimilarProgramFragment;
import com.zaltatro.android.audiobook.detail.comment.DetailBookCommentFragment;
import com.zaltatro.android.audiobook.detail.base.SubFragmentCallback;
import com.zaltatro.android.audiobook.entity.AlbumAudioResponse;
import com.zaltatro.android.audiobook.entity.AlbumPlayInfo;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.audiobook.event.AllowedIdsChangedEvent;
import com.zaltatro.android.audiobook.event.ChapterLocateEvent;
import com.zaltatro.android.audiobook.event.ChapterShowRequestEvent;
import com.zaltatro.android.audiobook.event.ChapterShowStateEvent;
import com.zaltatro.android.app.common.comment.event.CommentCountChangedEvent;
import com.zaltatro.android.audiobook.event.FeeInfoEvent;
import com.zaltatro.android.audiobook.event.ProgramCountEvent;
import com.zaltatro.android.audiobook.helper.AlbumFeeHelper;
import com.zaltatro.android.audiobook.helper.AudioBookFormatter;
import com.zaltatro.android.audiobook.kuqun.pandent.KuqunPandentPresenter;
import com.zaltatro.android.audiobook.livepandent.LivePandentController;
import com.zaltatro.android.audiobook.manager.DetailPageTracker;
import com.zaltatro.android.audiobook.tags.TagIdChecker;
import com.zaltatro.android.audiobook.ticket.ListenBookTicketManager;
import com.zaltatro.android.audiobook.ticket.callback.TicketBatchCallback;
import com.zaltatro.android.audiobook.ticket.callback.TicketReceiveCallback;
import com.zaltatro.android.audiobook.ticket.entity.MyListenBookTicketResponse;
import com.zaltatro.android.audiobook.widget.KGTouchScrollableLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.mymusic.bean.AlbumAuthor;
import com.zaltatro.android.mymusic.model.AlbumDetailInfo;
import com.zaltatro.android.mymusic.program.event.ProgramEvent;
import com.zaltatro.android.mymusic.program.event.ProgramSyncEvent;
import com.zaltatro.android.netmusic.bills.comment.event.BillCommentEvent;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.useraccount.event.UserInfoChangedEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.scrollayout.KGScrollableLayout;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.musicfees.task.event.AlbumBuyEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.kpi.playsource.LongAudioFeeSource;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@FragmentId(id = 897101996)
public class LongAudioDetailFragment
        extends BookAlbumBaseFragment
        implements AlbumContract.AlbumDetailInfoView, CategoryPageHost, BookDetailContract.BookDetailCallback {

    /**
     * Gives CategoryPageHost callers the fragment itself as the host.
     */
    @Override
    public DelegateFragment getHostFragment() {
        return this;
    }

    @Override
    public void onTabReselected(int position) {
    }

    /**
     * Any Throwable from the data collector is swallowed, so tab switching still reaches selectTab
     * through onPageSelected.
     */
    @Override
    public void onTabSelected(int position) {
        try {
            DataCollector.getInstance().collect((Object) this);
        } catch (Throwable e) {
        }
        onPageSelected(position);
    }

    /**
     * Returns a fixed page code to whatever queries this host.
     */
    @Override
    public int getThisPage() {
        return 124;
    }

    /**
     * Asks the header for a source id only when the album has at least one book and the host
     * context is still valid. For example, with a book count of 0 it returns without a request. It
     * is called after a ProgramCountEvent for this album and after hideAlbumInfo parses a positive
     * total.
     */
    private void ensureSourceId() {
        if (albumData.getBookCount() <= 0) {
            return;
        }
        if (PlayerViewHelper.isContextInvalid(hostContext)) {
            return;
        }
        detailWidget.requestSourceId();
    }

    /**
     * Used only as the tag of debug log lines.
     */
    private final String TAG = "LongAudioDetailFragment";

    /**
     * These indices must match the order in which initTabs adds pages and the slots of
     * tabFragments, tabTitleIds and tabKeys. Changing one of them means changing all of them.
     */
    private static final int TAB_CHAPTER = 0;
    private static final int TAB_SIMILAR = 1;
    private static final int TAB_COMMENT = 2;

    /**
     * Created in onViewCreated. Event handlers that use it only run after onActivityCreated
     * registers EventBus, so by then it is set.
     */
    ProgramDetailPresenter detailPresenter;

    private KuqunPandentPresenter kuqunPandent;

    /**
     * Author ids from the last showAlbumHeader call are kept so that an identical author list does
     * not trigger the live-panel check again.
     */
    private LivePandentController authorPanel;
    private ArrayList<Long> authorIds;
    /**
     * Set only when the arguments carry a valid AdStayEntity; it is stopped in onDestroyView.
     */
    private AdStayTracker adStayTracker;

    /**
     * Both point at tab fragments cast to their contract types. secondaryPresenter is overwritten
     * by each create method in turn, so after initTabs it refers to the comment tab.
     */
    private BookDetailContract.ChapterListView chapterPresenter;
    private BookDetailContract.BookDetailView secondaryPresenter;

    /**
     * Download, cache and cache-clear broadcasts make the chapter list refresh its per-item state.
     * The auto-buy broadcast compares the albumId extra, which defaults to 0 when missing, with
     * this album's id before calling the presenter.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.action.download_complete".equals(action)
                    || "com.zaltatro.android.action.cache_complete".equals(action)
                    || "com.zaltatro.android.clear_song_cache".equals(action)) {
                if (chapterPresenter != null) {
                    chapterPresenter.refreshChapterState();
                }
            } else if ("com.zaltatro.android.action.auto.buy.program.success".equalsIgnoreCase(action)) {
                if (intent.getIntExtra("albumId", 0) == albumData.getAlbumId()
                    && detailPresenter != null) {
                    detailPresenter.onExpand(albumData.getAlbumId());
                }
            }
        }
    };

    /**
     * On success the response is stored, on failure null is stored; either way the fee area is
     * rebound from albumData.feeModel so it reflects the latest ticket result. The queries are
     * started from the FeeInfoEvent handler.
     */
    private TicketBatchCallback ticketCallback = new TicketBatchCallback() {
        @Override
        public void onSuccess(MyListenBookTicketResponse response) {
            super.onSuccess(response);
            ticketResponse = response;
            bindFeeInfo(albumData.feeModel);
        }

        @Override
        public void onFail(int resultCode) {
            super.onFail(resultCode);
            ticketResponse = null;
            bindFeeInfo(albumData.feeModel);
        }
    };

    /**
     * currentTab starts at -1 so that the first selectTab call, even for tab 0, is not skipped by
     * the same-tab check.
     */
    private int initialTab = 0;
    private int currentTab = -1;
    /**
     * Filled by the three create methods during initTabs; before that every slot is null, which is
     * why the loops below null-check each entry.
     */
    private SubFragmentCallback[] tabFragments = new SubFragmentCallback[3];
    private int[] tabTitleIds = {
            R.string.kg_longaudio_chapter_list,
            R.string.kg_longaudio_similar_rec,
            R.string.kg_longaudio_book_comment};
    /**
     * Used as page keys and as the child fragment tags that the create methods look up to reuse
     * restored fragments after a state restore.
     */
    private final String[] tabKeys = {
            "kg_longaudio_chapter_list",
            "kg_longaudio_similar_rec",
            "kg_longaudio_book_comment"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The subscribe count is set to 1 when the page was opened with the purchased flag, and to
        // 0 otherwise; initialTab defaults to 0 when the key is absent.
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            albumData.setSubscribeCount(bundle.getBoolean("p_buyed_from_purchased") ? 1 : 0);
            initialTab = bundle.getInt("key_longaudio_detail_tab");
        }
        if (getArguments().getParcelable(AdStayTracker.EXTRA_KEY) != null) {
            // The parcelable is read a second time and cast; tracking starts only if
            // AdStayEntity.isValid accepts it.
            AdStayEntity entity =
                    (AdStayEntity) getArguments().getParcelable(AdStayTracker.EXTRA_KEY);
            if (AdStayEntity.isValid(entity)) {
                adStayTracker = AdStayTracker.of(entity);
                adStayTracker.start();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.android.remix.R.layout.a5a, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The header must exist before the presenter, which takes it as its view, and before the
        // pandent panels share the same root view. Both panels start in state 2, the same state
        // onScroll uses when the page is not scrolled to the bottom.
        super.onViewCreated(view, savedInstanceState);

        detailWidget = new AudioBookDetailHeader(this, albumData);
        detailPresenter = new ProgramDetailPresenter(detailWidget, this);
        detailWidget.bindView(view, savedInstanceState);
        kuqunPandent = new KuqunPandentPresenter(view, this);
        kuqunPandent.setPageType(2);
        authorPanel = new LivePandentController(getContext(), view, this);
        authorPanel.updateState(2);
        setupLoadHandle();

        // These presenter requests fire once per view creation. onItemUpdated is skipped without a
        // network connection, while the other requests are always sent.
        detailPresenter.onRefresh();
        detailPresenter.onItemClick(albumData.getAlbumId());
        detailPresenter.onExpand(albumData.getAlbumId());
        if (MusicStoreUtils.isNetworkAvailable(getContext())) {
            detailPresenter.onItemUpdated(albumData.getAlbumId(), getSourcePath());
        }
        detailPresenter.onReset();
        reportPageStat();
        // The receiver is registered here and unregistered in onDestroyView, so it lives exactly
        // as long as the view.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.action.download_complete");
        filter.addAction("com.zaltatro.android.action.cache_complete");
        filter.addAction("com.zaltatro.android.clear_song_cache");
        filter.addAction("com.zaltatro.android.action.auto.buy.program.success");
        BroadcastHelper.registerReceiver(actionReceiver, filter);
        // Runs after the stat report and rewrites the arguments bundle in place, so any later
        // reader of key_identifier sees the replacement source.
        applyReplaceSource();
        if (DebugLog.isDebug) {
            LongAudioFeeSource.logFragmentSource(this);
        }
    }

    /**
     * Acts only when need_replaace_source is true. It then copies p_replaace_source into
     * key_identifier; if that source is missing, Bundle.getString returns null and null is stored.
     */
    private void applyReplaceSource() {
        Bundle bd = getArguments();
        if (bd == null) {
            return;
        }
        if (bd.getBoolean("need_replaace_source")) {
            bd.putString("key_identifier", bd.getString("p_replaace_source"));
        }
    }

    /**
     * Besides the show event, this stores p_form_source (default 0) as the album's sort index. An
     * empty or missing p_source falls back to a fixed value before the event is built with the
     * album id as its second variable.
     */
    private void reportPageStat() {
        Bundle bd = getArguments();
        String statSource = null;
        if (bd != null) {
            statSource = bd.getString("p_source", null);
            albumData.setSortIndex(bd.getInt("p_form_source", 0));
        }
        if (TextUtils.isEmpty(statSource)) {
            if (albumData.locked) {
                statSource = "";
            } else {
                statSource = "";
            }
        }
        StatisticsEvent event = new StatisticsEvent(KGCommonApplication.getContext(),
                EasyTraceEvent.LONG_AUDIO_DETAIL_SHOW).setSvar1(statSource).setSvar2(String.valueOf(albumData.getAlbumId()));
        StatisticsReporter.onEvent(event);
    }

    @Override
    public String getIdentifier() {
        // Falls back to the numeric id when the name is empty; for example, an empty name and id
        // 42 give "42".
        return TextUtils.isEmpty(albumData.getAlbumName()) ?
                String.valueOf(albumData.getAlbumId()) + "" : albumData.getAlbumName() + "";
    }

    @Override
    public String getSourcePath() {
        return super.getSourcePath();
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // The comment tab is refreshed only if its view exists. The cast holds because
        // createCommentFragment always puts a DetailBookCommentFragment in slot 2.
        detailWidget.onRefresh();
        if (tabFragments[2] != null
                && ((DetailBookCommentFragment) tabFragments[2]).isViewCreated()) {
            ((DetailBookCommentFragment) tabFragments[2]).onSkinAllChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The tabs must be created before bindSubFragments hands them albumData and before
        // selectTab sets currentTab. A non-zero initial tab is also switched to explicitly on the
        // swipe delegate.
        super.onActivityCreated(savedInstanceState);
        initTabs(savedInstanceState, initialTab);
        bindSubFragments();
        selectTab(initialTab);
        if (initialTab != 0) {
            getSwipeDelegate().switchToTab(initialTab, false);
        }
        // 添加标题栏点击事件
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener() {

            @Override
            public void onTitleClick(View v) {
                // Relies on selectTab having already set currentTab to a valid slot before this
                // listener can fire.
                if (tabFragments[currentTab] != null) {
                    tabFragments[currentTab].scrollToTop();
                }
            }
        });
        detailWidget.bindData(albumData);
        // Registered last, after the tabs and header are bound, so handlers that touch
        // tabFragments or detailWidget find them set; unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        DetailPageTracker.getInstance().onPageCreate();
    }

    public void onEventMainThread(ChapterLocateEvent event) {
        // switch to the chapter list tab
        getSwipeDelegate().switchToTab(0, true);
        // After the animated switch to tab 0, the chapter list is asked to locate the position
        // carried by the event.
        if (tabFragments[0] != null) {
            tabFragments[0].locate(event.getPosition());
        }
    }

    public void onEventMainThread(ProgramCountEvent event) {
        // Events for other albums are ignored; only this album's count change can trigger a source
        // id request.
        if (event.getAlbumId() != albumData.getAlbumId()) {
            return;
        }
        ensureSourceId();
    }

    public void onEventMainThread(BillCommentEvent event) {
        // 更新评论过来
        if ("".equals(event.getCodeGenerator()) && String.valueOf(albumData.getAlbumId()).equals(event.getChildrenId())
                && event.getCount() > 0) {
            updateCommentTitle((long) event.getCount());
        }

    }

    public void onEventMainThread(CommentInfo info) {
        // Events whose top label is not the all-label are dropped first.
        if (!AIResponseParser.isAllLabel(info.topLabel)) {
            return;
        }
        // 更新评论过来
        if ("".equals(info.title) && (info.key.equals(String.valueOf(albumData.getAlbumId())))
                && !info.enabled) {
            DelegateFragment dfs = (DelegateFragment) tabFragments[2];
            if (dfs != null) {
                // The title is updated only when the event type differs from the comment tab's
                // container id, and only after that tab exists.
                if (info.type != dfs.getContainerId()) {
                    updateCommentTitle((long) info.count);
                }
            }
        }
    }

    public void onEventMainThread(ChapterShowRequestEvent message) {
        // Answers the request by posting a state event with true; this fragment's own handler
        // below also receives it and turns on the playing marker in the chapter list.
        EventBus.getDefault().post(new ChapterShowStateEvent(true));

    }

    public void onEventMainThread(ChapterShowStateEvent event) {
        // Needs both the chapter view and its adapter; the whole list is redrawn because the flag
        // affects every row.
        if (chapterPresenter != null && chapterPresenter.getAdapter() != null) {
            chapterPresenter.getAdapter().setShowPlayingState(event.isShow());
            chapterPresenter.getAdapter().notifyDataSetChanged();
        }

    }

    public void onEventMainThread(FeeInfoEvent event) {
        if (event == null || event.getFeeInfo() == null) {
            return;
        }
        // Free albums skip the fee binding and header update. The ticket query and the fee tag
        // below still run for them.
        if (!albumData.isFree()) {
            bindFeeInfo(event.getFeeInfo());
            boolean isNeedPayAlbum = AlbumFeeHelper.isPayRequired(event.getFeeInfo());
            detailWidget.updateFee(isNeedPayAlbum, event.getFeeInfo());
        }
        if (event.getFeeInfo().isSupportTicket()) {
            // The query result comes back through ticketCallback, which rebinds the fee area; the
            // receive callback is cleared at the same time.
            ListenBookTicketManager.getInstance().queryMyTickets(ticketCallback);
            ListenBookTicketManager.getInstance().setReceiveCallback((TicketReceiveCallback) null);
        }
        // The fee tag is bound only for a successful fee result; the repeated null check is
        // already guaranteed by the early return.
        if (event.getFeeInfo() != null && event.getFeeInfo().isSuccess()) {
            detailWidget.bindFeeTag(event.getFeeInfo());
        }
    }

    public void onEventMainThread(UserInfoChangedEvent event) {
        // A user change rebinds the fee area with the stored fee model instead of waiting for a
        // new fee event.
        rebindFeeInfo();
    }

    private void rebindFeeInfo() {
        // Needs a paid album, a stored fee model and a successful result; otherwise nothing is
        // redrawn.
        if (!albumData.isFree() && albumData.feeModel != null) {
            if (albumData.feeModel.isSuccess()) {
                bindFeeInfo(albumData.feeModel);
                boolean isNeedPayAlbum = AlbumFeeHelper.isPayRequired(albumData.feeModel);
                detailWidget.updateFee(isNeedPayAlbum, albumData.feeModel);
            }
        }
    }

    public void onEventMainThread(ProgramEvent event) {
        // 添加删除某一专辑，或者是所有专辑的时候处理
        if (event.containsProgramId(albumData.getAlbumId())) {
            albumData.newFlag = event.isAdd;
            if (event.isAdd) {
                setSubscribedState();
            } else {
                setUnsubscribedState();
            }
        }
    }

    public long getAlbumId() {
        // Returns 0 when there is no model.
        if (albumData != null) {
            return albumData.getAlbumId();
        }
        return 0;
    }

    public void onEventMainThread(ProgramSyncEvent event) {
        // Any sync event, whatever album it concerns, calls onCollapse for this album.
        detailPresenter.onCollapse(albumData.getAlbumId());
    }

    public void onEventMainThread(AlbumBuyEvent event) {
        // A purchase of another album is ignored.
        if (event.getAlbumId() == albumData.getAlbumId()) {
            detailPresenter.onExpand(albumData.getAlbumId());
        }
    }


    @Override
    public void onScroll(int scrollY, int maxY) {
        super.onScroll(scrollY, maxY);
        // Uses hysteresis: reaching maxY switches both panels to state 1, and only dropping at
        // least 15dp below maxY switches them back to 2. For example, with maxY 600 and 15dp equal
        // to 45px, scrollY 570 changes nothing and 555 selects state 2.
        if (scrollY == maxY) {
            kuqunPandent.setPageType(1);
            if (authorPanel != null) {
                authorPanel.updateState(1);
            }
        } else if (scrollY <= maxY - DisplayUtils.dip2px(15f)) {
            kuqunPandent.setPageType(2);
            if (authorPanel != null) {
                authorPanel.updateState(2);
            }
        }

        // Past the header height the title shows the album name; above it, it shows the source
        // name or the default listen-book title when the source name is empty.
        int head_height = detailWidget.getInfoView().getHeaderHeight();
        if (scrollY > head_height) {
            setTitleText(albumData.getAlbumName());
        } else {
            setTitleText(TextUtils.isEmpty(albumData.sourceName) ?
                    getString(R.string.kg_radio_listen_book_title) : albumData.sourceName);
        }
        if (DebugLog.isDebug) {
            DebugLog.d(TAG, "onScroll:" + scrollY + "/" + maxY);
        }
    }

    /**
     * Swipe selections go through selectTab, which ignores repeats and out-of-range positions.
     */
    public void onPageSelected(int position) {
        selectTab(position);
        if (DebugLog.isDebug) {
            DebugLog.d(TAG, "onPageSelected:" + position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                                int positionOffsetPixels) {
        if (DebugLog.isDebug) {
            DebugLog.d(TAG, "onPageScrolled:" + position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (DebugLog.isDebug) {
            DebugLog.d(TAG, "onPageScrollStateChanged:" + state);
        }
    }

    /**
     * 初始化子Fragment，并且设置ViewPager的adapter
     *
     * @param savedInstanceState savedInstance
     */
    private void initTabs(Bundle savedInstanceState, int position) {

        // Pages are added in TAB_CHAPTER, TAB_SIMILAR, TAB_COMMENT order, so their positions match
        // the index constants. The two title updates at the end set count-free labels;
        // updateCommentTitle(0) also posts CommentCountChangedEvent if the model's comment count
        // was non-zero.
        getSwipeDelegate().setTabCount(tabTitleIds.length);

        SwipeDelegate.PageAdapter mPageAdapter = new SwipeDelegate.PageAdapter();
        mPageAdapter.addPage(createChapterFragment(savedInstanceState), getTabTitle(tabTitleIds[0]), tabKeys[0]);
        mPageAdapter.addPage(createSimilarFragment(savedInstanceState), getTabTitle(tabTitleIds[1]), tabKeys[1]);
        mPageAdapter.addPage(createCommentFragment(savedInstanceState), getTabTitle(tabTitleIds[2]), tabKeys[2]);

        getSwipeDelegate().setSlideEnabled(true);
        getSwipeDelegate().getTabView().setBottomLineVisible(false);
        getSwipeDelegate().setAdapter(mPageAdapter, position);
        updateChapterTitle(0);
        updateCommentTitle(0L);
    }

    /**
     * Only tabs that are BookSubBaseFragment instances receive albumData.
     */
    private void bindSubFragments() {
        for (SubFragmentCallback tab : tabFragments) {
            if (tab != null && tab instanceof BookSubBaseFragment) {
                ((BookSubBaseFragment) tab).setData(albumData);
            }
        }
    }

    private void selectTab(int position) {
        // Out-of-range positions and a repeat of the current tab return early, so notifications
        // and statistics fire once per real change.
        if (position < 0 || position >= tabFragments.length) {
            if (DebugLog.isDebug) {
                DebugLog.d(TAG, "switching to a unknown tab");
            }
            return;
        }
        if (position == currentTab) {
            return;
        }
        currentTab = position;
        // Every tab, not only the new one, is told the new position.
        for (SubFragmentCallback b : tabFragments) {
            if (b != null) {
                b.onTabChanged(position);
            }
        }
        // Points the outer scroll layout at the selected tab so nested scrolling follows it, then
        // leaves any edit mode open in any tab.
        scrollLayout.getHelper().setCurrentScrollableContainer(tabFragments[position]);
        exitAllEditMode();
        if (currentTab == TAB_COMMENT) {
            StatisticsEvent event2 = new StatisticsEvent(KGCommonApplication.getContext(),
                    EasyTraceKeys.LONG_AUDIO_COMMENT_TAB).setIvar1(String.valueOf(albumData.getAlbumId()));
            StatisticsReporter.onEvent(event2);
        } else if (currentTab == TAB_CHAPTER) {
            StatisticsEvent event2 = new StatisticsEvent(KGCommonApplication.getContext(),
                    EasyTraceKeys.LONG_AUDIO_CHAPTER_TAB).setIvar1(String.valueOf(albumData.getAlbumId()));
            StatisticsReporter.onEvent(event2);
        } else {
            StatisticsEvent event2 = new StatisticsEvent(KGCommonApplication.getContext(),
                    EasyTraceKeys.LONG_AUDIO_SIMILAR_TAB).setIvar1(String.valueOf(albumData.getAlbumId()));
            StatisticsReporter.onEvent(event2);
        }

    }

    private DelegateFragment createChapterFragment(Bundle savedInstanceState) {
        // After a state restore, the child fragment manager may already hold the tab under its
        // tag; a new one is made only when none is found. A new fragment receives this fragment's
        // own arguments bundle.
        if (savedInstanceState != null) {
            tabFragments[TAB_CHAPTER] = (DetailChapterListFragment) getChildFragmentManager().findFragmentByTag(tabKeys[TAB_CHAPTER]);
        }
        if (tabFragments[TAB_CHAPTER] == null) {
            tabFragments[TAB_CHAPTER] = new DetailChapterListFragment();
            ((DelegateFragment) tabFragments[TAB_CHAPTER]).setArguments(getArguments());
        }
        chapterPresenter = (BookDetailContract.ChapterListView) tabFragments[TAB_CHAPTER];
        secondaryPresenter = (BookDetailContract.BookDetailView) tabFragments[TAB_SIMILAR];
        // Registers this page as the callback so the chapter list can report counts and selections
        // back.
        chapterPresenter.setCallback(this);
        // 给fragment设置索引
        tabFragments[TAB_CHAPTER].setTabIndex(TAB_CHAPTER);
        return (DelegateFragment) tabFragments[TAB_CHAPTER];
    }

    private DelegateFragment createSimilarFragment(Bundle savedInstanceState) {
        // Follows the same restore-or-create pattern as the chapter tab.
        if (savedInstanceState != null) {
            tabFragments[TAB_SIMILAR] = (SimilarProgramFragment) getChildFragmentManager().findFragmentByTag(tabKeys[TAB_SIMILAR]);
        }
        if (tabFragments[TAB_SIMILAR] == null) {
            tabFragments[TAB_SIMILAR] = new SimilarProgramFragment();
            ((DelegateFragment) tabFragments[TAB_SIMILAR]).setArguments(getArguments());
        }
        secondaryPresenter = (BookDetailContract.BookDetailView) tabFragments[TAB_SIMILAR];
        secondaryPresenter.setCallback(this);
        // 给fragment设置索引
        tabFragments[TAB_SIMILAR].setTabIndex(TAB_SIMILAR);
        return (DelegateFragment) tabFragments[TAB_SIMILAR];
    }

    private DelegateFragment createCommentFragment(Bundle savedInstanceState) {
        // Unlike the other tabs, a new comment tab gets arguments enriched by
        // buildCommentArguments.
        if (savedInstanceState != null) {
            tabFragments[TAB_COMMENT] = (DetailBookCommentFragment) getChildFragmentManager().findFragmentByTag(tabKeys[TAB_COMMENT]);
        }
        if (tabFragments[TAB_COMMENT] == null) {
            tabFragments[TAB_COMMENT] = new DetailBookCommentFragment();
            ((DelegateFragment) tabFragments[TAB_COMMENT]).setArguments(buildCommentArguments(getArguments()));
        }
        secondaryPresenter = (BookDetailContract.BookDetailView) tabFragments[TAB_COMMENT];
        secondaryPresenter.setCallback(this);
        // 给fragment设置索引
        tabFragments[TAB_COMMENT].setTabIndex(TAB_COMMENT);
        return (DelegateFragment) tabFragments[TAB_COMMENT];
    }

    /**
     * Writes into the bundle it is given, which here is this fragment's own arguments, so the
     * added keys stay on this page's arguments too; a new bundle is made only when the input is
     * null.
     */
    private Bundle buildCommentArguments(Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (albumData != null) {
            // 内容特别处理param
            bundle.putString("special_cover", DisplayUtils.formatImageUrl(KGApplication.getContext(), albumData.getAlbumCover(), 1, true));
            bundle.putString("request_children_name", albumData.getAlbumName());
            bundle.putLong("request_children_id", albumData.getAlbumId());// children_id
            bundle.putBoolean("is_from_special", true);
            bundle.putBoolean("is_program", true);
        }
        String cover = "";
        // The comment list keys are added for the album id and name with an empty cover string, in
        // addition to the special-cover key set above.
        EmbeddedCommentListFragment.putCommentArgs(cover, String.valueOf(albumData.getAlbumId()),
                albumData.getAlbumName(), bundle);
        return bundle;
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();

        // The outer layout intercepts touches when any created tab asks for it, and forwards
        // scroll start and stop to those tabs.
        scrollLayout.setTouchCallback(new KGTouchScrollableLayout.TouchCallback() {

            @Override
            public boolean isIntercept() {
                return isSubListScrollable();
            }

            @Override
            public void onScrollStart() {
                dispatchScrollStart();
            }

            @Override
            public void onScrollStop() {
                dispatchScrollStop();
            }

        });
        scrollLayout.setOnCustomListener(new KGScrollableLayout.OnCustomListener() {
            @Override
            public void onScrollChanged(int scrollY, int maxY) {
                // Scroll changes are forwarded only to the current tab, and only when it is the
                // similar-programs list, along with the layout's full scroll range.
                if (currentTab < 0 || tabFragments[currentTab] == null) {
                    return;
                }
                if (tabFragments[currentTab] instanceof SimilarProgramFragment) {
                    ((SimilarProgramFragment) tabFragments[currentTab]).notifyVisibleRange
                            (scrollY, maxY, scrollLayout.getMaxY());
                }
            }
        });
    }

    @Override
    protected void onLoadFinished() {
        // After the base class finishes loading, the load handle is set up again, loading is
        // shown, and the two presenter requests that refetch album data are sent.
        super.onLoadFinished();
        setupLoadHandle();
        showLoading();
        detailPresenter.onItemClick(albumData.getAlbumId());
        detailPresenter.onItemUpdated(albumData.getAlbumId(), getSourcePath());
    }

    private void exitAllEditMode() {
        for (SubFragmentCallback a : tabFragments) {
            if (a != null) {
                // asDelegate returns null for a tab that is not a DelegateFragment; every tab
                // built by the create methods is one.
                if (asDelegate(a).getRecyclerEditModeDelegate() != null) {
                    if (asDelegate(a).getRecyclerEditModeDelegate().isEditMode()) {
                        asDelegate(a).getRecyclerEditModeDelegate().exitEditMode();
                    }
                }
            }
        }
    }

    private void dispatchScrollStart() {
        for (SubFragmentCallback a : tabFragments) {
            if (a != null && a.isViewCreated()) {
                a.onScrollStart();
            }
        }
    }

    private void dispatchScrollStop() {
        for (SubFragmentCallback a : tabFragments) {
            if (a != null && a.isViewCreated()) {
                a.onScrollStop();
            }
        }
    }

    /**
     * ORs the answers of all tabs whose views exist, so a single tab asking for interception is
     * enough; with no created tabs the result is false.
     */
    private boolean isSubListScrollable() {
        boolean shouldInterrupt = false;
        for (SubFragmentCallback a : tabFragments) {
            if (a != null && a.isViewCreated()) {
                shouldInterrupt |= a.shouldIntercept();
            }
        }
        return shouldInterrupt;
    }


    @Override
    public void updateChapterTitle(int progCount) {
        // A positive count is appended after a slash. For example, 12 gives "<title>/12", and
        // buildTitleSpan draws "/12" smaller; 0 or a negative count shows the bare title.
        String s = getTabTitle(tabTitleIds[TAB_CHAPTER]) + (progCount > 0 ? ("/" + progCount) : "");
        getSwipeDelegate().getTabView().getTabTextView(TAB_CHAPTER).setText(buildTitleSpan(s));
    }

    public void updateCommentTitle(long count) {
        String s = getTabTitle(tabTitleIds[TAB_COMMENT]) + (count > 0 ? ("/" + count) : "");
        getSwipeDelegate().getTabView().getTabTextView(TAB_COMMENT).setText(buildTitleSpan(s));
        // The event is posted only when the stored count actually changes, so repeated equal
        // updates stay silent.
        if (albumData.commentCount != count) {
            albumData.commentCount = count;
            EventBus.getDefault().post(new CommentCountChangedEvent());
        }
    }

    private SpannableString buildTitleSpan(String title) {
        // Only the part from the first slash to the end is shrunk to 11dip; the span's third
        // argument marks the size as dip. A title without a slash is returned unstyled.
        int start = title.indexOf("/");
        SpannableString text = new SpannableString(title);
        if (start >= 0) {
            text.setSpan(new AbsoluteSizeSpan(11, true), start, title.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    @Override
    public void addFooterView(View foot) {
        // Null footers are ignored.
        if (foot != null) {
            scrollLayout.addFootView(foot);
        }
    }

    @Override
    public void onAudioListLoaded(AlbumAudioResponse response) {
        // A null response leaves the current listen list as it is.
        if (response != null) {
            albumData.setListenList(response.getData());
        }
    }

    @Override
    public void showAlbumItem(AlbumAudioResponse response) {
        // Uses the same path as onAudioListLoaded.
        onAudioListLoaded(response);
    }

    /** This page holds no removable item of its own. */
    @Override
    public void removeById(long id) {
    }

    @Override
    public void onCommentCountChanged(long count) {
        // Funnels tab-reported counts through the same title update and change event.
        updateCommentTitle(count);
    }

    @Override
    public void setSelectedIds(boolean allok, Set<Long> ids) {
        // Stores the allow-all flag and the id set, then notifies listeners with this album's id
        // so they can reread them.
        albumData.setAllAllowed(allok);
        albumData.setAllowedIds(ids);
        EventBus.getDefault().post(new AllowedIdsChangedEvent(albumData.getAlbumId()));
    }

    @Override
    public void setPlayCount(int count) {
        // Only stored on the model; nothing is redrawn here.
        albumData.playCount = count;
    }

    @Override
    public void showTags(ProgramTagsModel tags) {
        detailWidget.bindTags(tags);
    }

    @Override
    public void showAlbumInfo(AlbumDetailInfo detailInfo) {
        // The argument is not used: the header is bound with null and the current albumData is
        // pushed to every tab.
        detailWidget.bindAlbumInfo(null);
        propagateAlbumInfo(albumData);
    }

    @Override
    public void showAlbumHeader(AlbumDetailInfo albumDetailInfo) {
        // Only the first data entry is read; a missing or empty info or author list returns early.
        if (albumDetailInfo == null || !CollectionUtils.isNotEmpty(albumDetailInfo.data)) {
            return;
        }
        List<AlbumAuthor> authors = albumDetailInfo.data.get(0).authors;
        AlbumDetailInfo.Data result = albumDetailInfo.data.get(0);
        if (authors == null || authors.size() < 1) {
            return;
        }
        ArrayList<Long> authorIds = new ArrayList<>(authors.size());
        for (AlbumAuthor author : authors) {
            authorIds.add(author.authorId);
        }
        // For example, ids [5, 7] equal to the stored list return without a new check. Otherwise
        // the live panel is preferred when enabled, and the group entry is checked only when it is
        // not.
        if (authorIds.equals(this.authorIds)) {
            DebugLog.print("torahlog");
            return;
        }
        this.authorIds = authorIds;
        if (authorPanel != null && authorPanel.isLivePandentEnabled()) {
            authorPanel.checkNeedShowLivePandent(result.album_id, authorIds, kuqunPandent);
        } else if (kuqunPandent.isLiveEntryEnabled()) {
            kuqunPandent.checkNeedShowKuqunLivePandent(authorIds);
        }
    }

    @Override
    public void hideAlbumInfo(AlbumDetailInfo albumDetailInfo) {
        // Merges the first data entry into albumData. With no authors the plain author_name is
        // used when non-empty; otherwise the first author gives both id and name.
        if (albumDetailInfo != null && CollectionUtils.isNotEmpty(albumDetailInfo.data)) {
            albumData.setPlayTimes(albumDetailInfo.data.get(0).play_times);
            albumData.setSpecialTag(albumDetailInfo.data.get(0).special_tag);
            List<AlbumAuthor> authors = albumDetailInfo.data.get(0).authors;
            if (authors == null || authors.size() < 1) {
                if (!TextUtils.isEmpty(albumDetailInfo.data.get(0).author_name)) {
                    albumData.setBookAuthor(albumDetailInfo.data.get(0).author_name);
                }
            } else {
                AlbumAuthor author = authors.get(0);
                albumData.setAuthorId(author.authorId);
                albumData.setBookAuthor(author.authorName);
            }
            AlbumDetailInfo.Data result = albumDetailInfo.data.get(0);
            if (result == null || result.album_id <= 0) {
                // TODO,没有获取到专辑集详情，如何处理
            } else {
                albumData.setAlbumId(result.album_id);
                albumData.setAlbumName(result.album_name);
                albumData.setAlbumCover(result.sizable_cover);
                albumData.setBookCategory(StringUtils.parseInt(result.category, 0));
                // A positive parsed total replaces the book count and may request a source id.
                // Otherwise the current count is written back into result.total, so the header
                // bound below shows it instead of the server value.
                int total = AudioBookFormatter.parseCount(result.total);
                if (total > 0) {
                    albumData.setBookCount(total);
                    // ensure that we got a correct resource id
                    ensureSourceId();
                } else {
                    result.total = String.valueOf(albumData.getBookCount());
                }
                albumData.setPublishDate(result.publish_date);
                albumData.setBookIntro(result.intro);
                albumData.setSpecialTag(result.special_tag);
                // The parent-category tags are removed from the server list in place before it is
                // stored, so both stored tag fields see the filtered list.
                removeParentTags(result.getAlbum_tag());
                // 更新tag
                albumData.setBookTags(result.getAlbum_tag());
                albumData.setBookTag(findSpecialTag(result.getAlbum_tag()));
            }
        }
        // Tabs and header are refreshed after the merge; the presenter calls then run with the
        // album id just stored.
        propagateAlbumInfo(albumData);
        detailWidget.bindAlbumInfo(albumDetailInfo);
        detailWidget.bindData(albumData);
        detailPresenter.onMove(albumData.getProgramType(), albumData.getAlbumId());

        // 查询是否购买
        detailPresenter.onExpand(albumData.getAlbumId());

        // 获得subscribe id
        detailPresenter.onSelect(albumData.getAlbumId());
    }

    // Removes the tags whose parent id is one of the excluded ids
    private void removeParentTags(List<AlbumDetailInfo.AlbumBookTag> tagList) {
        // An empty or null list returns at once. The iterator's remove changes the caller's list
        // in place, and null entries are kept.
        if (!CollectionUtils.isNotEmpty(tagList)) {
            return;
        }
        Iterator<AlbumDetailInfo.AlbumBookTag> it = tagList.iterator();
        while (it.hasNext()) {
            AlbumDetailInfo.AlbumBookTag tag = it.next();
            if (tag != null && (TextUtils.equals(tag.parent_id, "0")
                    || TextUtils.equals(tag.parent_id, "1924")
                    || TextUtils.equals(tag.parent_id, "898")
                    )) {
                it.remove();
            }
        }
    }

    // Returns the first tag whose parent id is recognized by TagIdChecker
    private AlbumDetailInfo.AlbumBookTag findSpecialTag(List<AlbumDetailInfo.AlbumBookTag> tags) {
        // A null or empty list, or no matching parent id, returns null.
        if (CollectionUtils.isNotEmpty(tags)) {
            for (AlbumDetailInfo.AlbumBookTag tag : tags) {
                if (TagIdChecker.isKnownTag(tag.parent_id)) {
                    return tag;
                }
            }
        }
        return null;
    }


    @Override
    public void setFavorite(boolean isFavorite) {
        // Stores the favorite flag, updates the subscribe button, then calls the presenter's
        // onDelete for this album.
        albumData.newFlag = isFavorite;
        updateSubscribeState(isFavorite);
        detailPresenter.onDelete(albumData.getAlbumId());
    }

    @Override
    public void setLoading(boolean subscribed) {
        // Same state update as setFavorite, but without the presenter call.
        albumData.newFlag = subscribed;
        updateSubscribeState(subscribed);
    }

    private void propagateAlbumInfo(AlbumPlayInfo albumData) {
        // Every non-null tab receives the same shared model instance.
        for (SubFragmentCallback a : tabFragments) {
            if (a != null) {
                a.onAlbumInfoUpdated(albumData);
            }
        }
    }

    private DelegateFragment asDelegate(SubFragmentCallback a) {
        // Returns null for any callback that is not a DelegateFragment.
        return (a instanceof DelegateFragment) ? (DelegateFragment) a : null;
    }

    @Override
    public void onDestroyView() {
        // Releases, in reverse, what onViewCreated and onActivityCreated set up: receiver, layout,
        // header, presenter, tracker, EventBus and the ticket callback.
        super.onDestroyView();
        BroadcastHelper.unregisterReceiver(actionReceiver);
        scrollLayout.release();
        detailWidget.release();
        PurchaseUtils.removeDetail(albumData.getAlbumId());
        detailPresenter.release();
        DetailPageTracker.getInstance().onPageDestroy();
        EventBus.getDefault().unregister(this);
        ListenBookTicketManager.getInstance().removeTicketCallback(ticketCallback);
        if (adStayTracker != null) {
            adStayTracker.stop();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Edit modes are closed before the sub tabs pause.
        exitAllEditMode();
        for (SubFragmentCallback a : tabFragments) {
            if (a != null && a instanceof BookSubBaseFragment) {
                ((BookSubBaseFragment) a).onFragmentPause();
            }
        }
    }

    @Override
    public void onFragmentResume() {
        // Only BookSubBaseFragment tabs are resumed, matching the pause loop.
        super.onFragmentResume();
        for (SubFragmentCallback a : tabFragments) {
            if (a != null && a instanceof BookSubBaseFragment) {
                ((BookSubBaseFragment) a).onFragmentResume();
            }
        }
    }

    @Override
    public void onScreenStateChanged(int state) {
        super.onScreenStateChanged(state);
        // Any screen state change closes open edit modes in all tabs.
        exitAllEditMode();
    }

    @Override
    protected void onUserBuyMusicSuccess(Intent received) {
        if (DebugLog.isDebug) {
            DebugLog.d(TAG, "onUserBuyMusicSuccess");
        }
        super.onUserBuyMusicSuccess(received);
    }

    @Override
    protected void onMusicFeesBuySuccess(Intent received) {
        // The resource list is read only when the intent has a type extra. Each entry is parsed as
        // JSON, and the first album entry whose id equals this album marks it favorite, shows a
        // dialog and stops. Malformed entries are logged and skipped.
        super.onMusicFeesBuySuccess(received);
        if (DebugLog.isDebug) {
            DebugLog.d(TAG, "onMusicFeesBuySuccess");
        }
        if (received.hasExtra("type")) {
            ArrayList<String> ids = received.getStringArrayListExtra("RESOURSE_LIST");
            if (ids != null && ids.size() > 0) {
                JSONObject obj;
                for (String id : ids) {
                    try {
                        obj = new JSONObject(id);

                        if (obj.has("type") &&
                                "album".equals(obj.getString("type")) &&
                                obj.getInt("") == albumData.getAlbumId()) {
                            // 该专辑购买成功
                            albumData.favorite = true;
                            MessageDialog dialog = new MessageDialog(getContext());
                            dialog.setTitleVisible(false);
                            dialog.setMessage("");
                            dialog.setButtonMode(1);
                            dialog.setPositiveHint("");
                            dialog.show();
                            break;
                        }
                    } catch (JSONException e) {
                        DebugLog.e(e);
                    }
                }
            }
        }
        // An int array of purchased albums is checked independently of the JSON list. On a match,
        // unless the purchase is flagged data-free, a toast is shown and the header is refreshed
        // if the album is not downloaded; the loop stops at the first match.
        int[] arr = received.getIntArrayExtra("albums");
        if (arr != null) {
            for (int a : arr) {
                if (a == albumData.getAlbumId()) {
                    if (!received.getBooleanExtra("isDataFree", false)) {
                        ToastUtils.show(getActivity(), "");
                        if (!albumData.downloaded) {
                            detailWidget.onRefresh();
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onLogin() {
        // After login, the same two album requests as in onViewCreated are sent again.
        super.onLogin();
        detailPresenter.onItemClick(albumData.getAlbumId());
        detailPresenter.onExpand(albumData.getAlbumId());
    }

    @Override
    protected void onLogout() {
        super.onLogout();
        // Logout resets the subscribe flag and button and rebinds the fee area with the stored
        // model.
        detailPresenter.onExpand(albumData.getAlbumId());
        albumData.newFlag = false;
        setUnsubscribedState();
        rebindFeeInfo();
    }

    @Override
    public int getRemainScrollY() {
        // For example, max 600 and current 200 leave 400 pixels of outer scrolling.
        return scrollLayout.getMaxY() - scrollLayout.getCurY();
    }

    @Override
    public void scrollToMax() {
        // Guarded because it can be called when the layout is absent.
        if (scrollLayout != null) {
            scrollLayout.scrollTo(0, scrollLayout.getMaxY());
        }
    }

    @Override
    protected void setSubscribedState() {
        super.setSubscribedState();
        // Passes 1 for subscribed; the unsubscribed override passes 0 with the same type and id.
        detailPresenter.onItemRangeChanged(1, albumData.getProgramType(), albumData.getAlbumId());
    }

    @Override
    protected void setUnsubscribedState() {
        super.setUnsubscribedState();
        detailPresenter.onItemRangeChanged(0, albumData.getProgramType(), albumData.getAlbumId());
    }

    /**
     * Picks the label by comparing the resource id with the chapter and comment ids; any other id,
     * including the similar tab's, keeps the default value.
     */
    private String getTabTitle(int textId) {
        String title = "";
        if (textId == R.string.kg_longaudio_chapter_list) {
            title = "";
        } else if (textId == R.string.kg_longaudio_book_comment) {
            title = "";
        }
        return title;
    }
}

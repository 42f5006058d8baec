/*
 * Shows a playlist's comment list as an embedded section of a host page, reusing the comments list
 * fragment but running its lifecycle by hand. Callers are expected to call setHostFragment and
 * setSpecialInfo first, then createContentView, which inflates the layout, builds the arguments
 * and runs the creation callbacks in order. Comments reach the screen through onTagDataLoaded from
 * the manager, while loadSuperiorComments fetches separately and only reports the outcome to a
 * SpecialCommentCallback. The host reports the section's on-screen bounds through
 * updateListBounds, which works out the fully visible rows and sends exposure statistics on an IO
 * thread. Pausing clears the sets that stop duplicate exposure reports.
 */
package com.zaltatro.android.netmusic.bills.special.superior.manager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.BaseCommentPresenter;
import com.zaltatro.android.app.common.comment.CommentsFragment;
import com.zaltatro.android.app.common.comment.entity.CommentContentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentListResponse;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.player.comment.CommentDetailFragment;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.app.player.comment.adapter.CommentListAdapter;
import com.zaltatro.android.app.player.comment.data.CommentStatUtil;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.GlobalIdUtils;
import com.zaltatro.android.mymusic.playlist.PlaylistStatHelper;
import com.zaltatro.android.netmusic.bills.comment.model.CommentCount;
import com.zaltatro.android.netmusic.bills.special.superior.action.SpecialTraceReporter;
import com.zaltatro.android.netmusic.bills.special.superior.adapter.SuperiorCommentAdapter;
import com.zaltatro.android.netmusic.bills.special.superior.widget.LinearListView;
import com.zaltatro.android.netmusic.discovery.flow.zone.ZoneArticleUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 527417867)
public class SpecialCommentDelegate extends CommentsListFragment implements View.OnClickListener {

    /**
     * Root inflated by createContentView; getView returns this field rather than relying on the
     * base fragment's own view.
     */
    private View rootView;
    /** This page's own receiver, dropped with the view; the base's stateReceiver is left to onDestroy. */
    private android.content.BroadcastReceiver broadcastReceiver;
    /**
     * Receives only the outcome of loadSuperiorComments; while null, those outcomes are dropped.
     */
    private SpecialCommentCallback callback;
    /**
     * Built in setSpecialInfo and handed back as the presenter from createCommentAdapter, so it is
     * null until setSpecialInfo has run.
     */
    private SuperiorCommentManager commentManager;
    private LinearListView commentListView;
    private View viewAllButton;
    private View contentView;
    private View errorView;
    private View publishButton;

    /**
     * Set by showFailureView and not reset anywhere in this class, so after one failure
     * reportExposure skips every later exposure.
     */
    private boolean loadFailed;
    private boolean viewCreated;
    private SpecialCommentInfo specialInfo;
    /**
     * Last comment list rendered; isSameComments compares against it, and reportExposure maps
     * visible row indices into its comments.
     */
    private CommentResult commentData;

    /**
     * Section bounds supplied by the host through updateListBounds; commentListTop can be negative
     * when the section's top has scrolled out of view.
     */
    private int commentListTop;
    private int commentListBottom;
    /**
     * Pixel size of the at4 dimension, used in the visibility check as the height of one row.
     */
    private int itemOffset;
    /**
     * Indices of the first and last fully visible rows, or -1 when no row qualifies.
     */
    private int firstVisiblePos = -1;
    private int lastVisiblePos = -1;
    /**
     * Volatile because reportExposure sets it on an IO thread while resetExposureState clears it
     * on the main thread.
     */
    private volatile boolean exposureReported;
    private boolean isFragmentResumed;
    private boolean isPageResumed;
    /**
     * Playlist ids and comment ids already reported in the current resume period; both are
     * thread-safe collections, since the IO thread fills them and the main thread clears them.
     */
    private Set<String> reportedGids = Collections.synchronizedSet(new HashSet<String>());
    private ConcurrentSkipListSet<String> reportedCommentIds = new ConcurrentSkipListSet<>();

    /**
     * Must run before initArguments and createContentView, which read specialInfo. The manager
     * receives whatever hostFragment holds at this moment, so setHostFragment should be called
     * first.
     */
    public void setSpecialInfo(SpecialCommentInfo info) {
        this.specialInfo = info;
        this.commentManager = new SuperiorCommentManager(this,
                GlobalIdUtils.withZeroSuffix(specialInfo.childrenId),
                specialInfo.childrenName);
        commentManager.setDelegateFragment(hostFragment);
    }

    /**
     * The id is stored with the zero suffix, the same form the manager receives. onCreate is
     * called directly with the same bundle because this class drives its own lifecycle.
     */
    public void initArguments() {
        Bundle arguments = new Bundle();
        arguments.putString("cmt_code_generator", "ca53b96fe5a1d9c22d71c8f522ef7c4f");
        arguments.putString("request_children_id", GlobalIdUtils.withZeroSuffix(specialInfo.childrenId));
        arguments.putString("request_children_name", specialInfo.childrenName);
        setArguments(arguments);
        onCreate(arguments);
    }

    /**
     * Fetches on an IO thread and replies on the main thread: a null response, a missing result or
     * an unsuccessful result calls onError, an empty or null comment list calls onEmpty, and
     * anything else calls onSuccess. An exception thrown inside the map step reaches the error
     * action, which also calls onError.
     */
    public void loadSuperiorComments() {
        // The empty string only starts the chain; the map step ignores its value.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, CommentListResponse>() {
                    @Override
                    public CommentListResponse call(Object input) {
                        return fetchResponse((String) input);
                    }

                    // The response comes entirely from the manager; this runs on the IO scheduler.
                    public CommentListResponse fetchResponse(String input) {
                        return commentManager.isInnerListOfCurrentTab();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object response) {
                        handleResponse((CommentListResponse) response);
                    }

                    public void handleResponse(CommentListResponse response) {
                        if (response == null || response.getResult() == null || !response.getResult().isSuccess()) {
                            if (callback != null) {
                                callback.onError();
                            }
                            return;
                        }
                        CommentResult result = response.getResult();
                        if (result.comments == null || result.comments.isEmpty()) {
                            if (callback != null) {
                                callback.onEmpty();
                            }
                            return;
                        }
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object error) {
                        handleError((Throwable) error);
                    }

                    public void handleError(Throwable error) {
                        if (callback != null) {
                            callback.onError();
                        }
                    }
                });
    }

    @Override
    public void setHostFragment(DelegateFragment fragment) {
        super.setHostFragment(fragment);
        // Read from the host's resources, so the host must already have resources available when
        // it is set.
        this.itemOffset = fragment.getResources().getDimensionPixelOffset(R.dimen.at4);
    }

    @Override
    protected CommentListAdapter createAdapter2() {
        // The adapter is built on the base class's list view and menu listener and is attached to
        // commentListView only later, in onTagDataLoaded.
        return new SuperiorCommentAdapter(hostFragment,
                listView,
                menuListener);
    }

    /**
     * Writes the detail-page keys into the fragment's own arguments bundle, so they remain there
     * for later calls. The module code falls back to the generator code set by initArguments, and
     * the source code falls back to the controller's source.
     */
    @Override
    public void openCommentDetail(CommentEntity commentEntity, int type) {
        // 获取参数bundle
        Bundle bundle = getArguments();
        // A type of 1 also selects the reply-list label in the trace below; any other value
        // selects the message-body label.
        bundle.putInt("show_first_item", type);
        bundle.putString("page_cli_source_key", getCliSource());
        bundle.putInt("auto_play_banner_music", 0);
        bundle.putInt("key_comment_from_type", 1);

        // moduleCode
        String moduleCode = "";
        if (!TextUtils.isEmpty(commentEntity.moduleCode)) {
            moduleCode = commentEntity.moduleCode;
        } else {
            moduleCode = getArguments().getString("cmt_code_generator");
        }

        // sourceCode
        String sourceCode = "";
        if (!TextUtils.isEmpty(commentEntity.sourceCode)) {
            sourceCode = commentEntity.sourceCode;
        } else {
            sourceCode = controller.getCommentSource();
        }

        // 跳转到评论详情
        CommentDetailFragment.start(moduleCode,
                hostFragment,
                commentEntity,
                fromType,
                requestHash,
                childrenName,
                sourceCode,
                getArguments(),
                true);

        // 统计上报
        EasyTraceTask task = new EasyTraceTask(KGApplication.getContext(),
                EasyTraceEvent.COMMENT_DETAIL_ENTER)
                .setSty(CommentStatUtil.getSongTypeLabel(commentEntity.moduleCode))
                .setSvar1(type == 1 ? "查看全部n条回复" : "消息体")
                .setSvar2(commentEntity.getTypeStr())
                .setFo(getFromSource());
        // The detail-entry trace is handed to the background service; the two reports below record
        // the same visit for the comment and for the playlist.
        BackgroundServiceUtil.trace(task);

        traceCommentShow(commentEntity);
        SpecialTraceReporter.reportSpecialView(specialInfo.childrenId, commentEntity.userId, "进入评论详情页");
    }

    public void setCallback(SpecialCommentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onTagDataLoaded(CommentResult commentData, int from) {
        // Returning early leaves the current rows untouched, so a repeat delivery of the same ids
        // does not rebuild the list.
        if (isSameComments(commentData)) {
            return;
        }
        this.commentData = commentData;
        // Before bindViews has run, the data is still stored and the content view is still
        // requested, but nothing is rendered.
        if (commentListView != null) {
            if (commentManager != null) {
                // The manager's state is pushed into the adapter before the rows are rebuilt, so
                // the new rows are drawn with it.
                adapter.setCommentState(commentManager.getCommentState());
            }
            // The adapter is attached when the first data arrives and reused afterwards.
            if (commentListView.getListAdapter() == null) {
                commentListView.setAdapter(adapter);
            }
            adapter.clearNormalComments();
            adapter.addNormalComments(commentData.comments);
            adapter.notifyDataChanged();
        }
        showContentView();
    }

    // Missing new data counts as unchanged; otherwise the comment ids are compared in order.
    private boolean isSameComments(CommentResult commentData) {
        if (commentData == null || commentData.comments == null) {
            return true;
        }
        if (this.commentData == null || this.commentData.comments == null) {
            return false;
        }
        if (commentData.comments.size() != this.commentData.comments.size()) {
            return false;
        }
        // Null entries are skipped on both sides. For example, old ids [7, 9] and new ids [7, 9]
        // both give "7,9," and count as the same, while new ids [9, 7] give "9,7," and count as
        // different.
        StringBuilder csv = new StringBuilder();
        StringBuilder sb = new StringBuilder();
        for (CommentEntity commentEntity : this.commentData.comments) {
            if (commentEntity == null) {
                continue;
            }
            csv.append(commentEntity.id).append(",");
        }
        String oldCsv = csv.toString();
        for (CommentEntity commentEntity : commentData.comments) {
            if (commentEntity == null) {
                continue;
            }
            sb.append(commentEntity.id).append(",");
        }
        String newCsv = sb.toString();
        return newCsv.equals(oldCsv);
    }

    @Override
    public void showContentView() {
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /** Open to the list adapter that hosts this section, which shows the empty state through it. */
    @Override
    public void showEmptyView() {
        super.showEmptyView();
    }

    @Override
    public void showFailureView() {
        // Only this view state sets loadFailed; the loading and content states leave it unchanged.
        loadFailed = true;
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoadingView() {
        // While loading, both the content and the error view are hidden, so the section shows
        // neither.
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * The layout is inflated before initArguments because onCreateView here only inflates it.
     * Clearing commentData afterwards means the first onTagDataLoaded is compared against nothing,
     * so any non-null list is drawn. Both resume flags are raised because this section can be
     * shown before any onResume reaches it.
     */
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        rootView = onCreateView(inflater, container, null);
        initArguments();
        onViewCreated(rootView, null);
        onActivityCreated(null);
        onFragmentFirstStart();
        this.commentData = null;
        this.viewCreated = true;
        this.isFragmentResumed = true;
        this.isPageResumed = true;
        return rootView;
    }

    public boolean isViewCreated() {
        return viewCreated;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container; the caller of createContentView adds the returned view.
        return inflater.inflate(R.layout.bb6, container, false);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Optional views are hidden before bindViews looks up the views this section uses.
        hideOptionalViews();
        bindViews();
    }

    private void bindViews() {
        this.commentListView = (LinearListView) findViewById(R.id.jbb);
        this.viewAllButton = findViewById(R.id.jbc);
        // The view-all and publish buttons both route through onClick to handleClick.
        this.viewAllButton.setOnClickListener(this);
        this.contentView = findViewById(R.id.jba);
        this.errorView = findViewById(R.id.jb9);
        this.publishButton = findViewById(R.id.jb_);
        this.publishButton.setOnClickListener(this);
    }

    private void hideOptionalViews() {
        View titleView = findViewById(R.id.aje);
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        View filterBar = findViewById(R.id.fvk);
        if (filterBar != null) {
            filterBar.setVisibility(View.GONE);
        }
        // Unlike the title and the filter bar, this view is looked up without a null check, so the
        // layout must contain it.
        findViewById(R.id.yz).setVisibility(View.GONE);
    }

    @Override
    protected BaseCommentPresenter createCommentAdapter(CommentsFragment hostFragment, String url, String tag, String requestTag) {
        return commentManager;
    }

    /**
     * The publish button and the view-all button open the same comment entry. Only publishing
     * passes the login state as the final flag; view-all always passes false. Clicks on any other
     * view do nothing.
     */
    public void handleClick(View view) {
        int id = view.getId();
        boolean isPublish;
        if (id == R.id.jb_) {
            isPublish = true;
        } else if (id == R.id.jbc) {
            isPublish = false;
        } else {
            return;
        }
        ZoneArticleUtils.openSongListCommentsSoftInput(
                StringUtils.limitLength(specialInfo.coverUrl, 240),
                specialInfo.childrenName,
                specialInfo.childrenType,
                specialInfo.childrenId,
                specialInfo.sourcePath,
                isPublish ? UserPrefs.hasValidUser() : false);
        if (isPublish) {
            SpecialTraceReporter.reportSpecialView(specialInfo.childrenId, "", "发表评论");
        } else {
            SpecialTraceReporter.reportSpecialView(specialInfo.childrenId, "", "查看全部评论");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only this page's own receiver is unregistered here, and pending manager requests are
        // cancelled so no result arrives after the view is gone.
        if (broadcastReceiver != null) {
            BroadcastHelper.unregisterReceiver(broadcastReceiver);
        }
        if (commentManager != null) {
            commentManager.cancelRequests();
        }
    }

    @Override
    protected void traceEntryShow(CommentEntity commentEntity) {
        super.traceEntryShow(commentEntity);
        // Both specialInfo and the entity are checked, so a null entity still reaches the base
        // trace but skips the playlist report.
        if (commentEntity != null && specialInfo != null) {
            SpecialTraceReporter.reportSpecialView(specialInfo.childrenId, commentEntity.userId, "访问个人空间");
        }
    }

    @Override
    protected void onAfterEntityUpdate(CommentEntity commentEntity) {
        super.onAfterEntityUpdate(commentEntity);
        SpecialTraceReporter.reportSpecialView(specialInfo.childrenId, commentEntity.userId, "访问个人空间");
    }

    @Override
    protected void onCommentReply(CommentEntity commentEntity, String moduleCode) {
        super.onCommentReply(commentEntity, moduleCode);
        SpecialTraceReporter.reportSpecialView(specialInfo.childrenId, commentEntity.userId, "进入评论详情页");
    }

    /**
     * Called by the host with the section's current top and bottom, for example while scrolling;
     * each call recomputes the visible rows and may send a report.
     */
    public void updateListBounds(int top, int bottom) {
        commentListTop = top;
        commentListBottom = bottom;
        handleExposure();
    }

    // Walks the children from start towards end and returns the first one lying fully inside the visible area.
    private int findVisibleChildIndex(int start, int end) {
        // With top 100, bottom 900 and itemOffset 200, visibleHeight is 600.
        int visibleHeight = commentListBottom - commentListTop - itemOffset;
        // The step direction lets one loop search forward for the first visible row and backward
        // for the last; end is exclusive.
        int step = end > start ? 1 : -1;
        for (int i = start; i != end; i += step) {
            View child = commentListView.getChildAt(i);
            if (child != null) {
                int top = child.getTop();
                // A row's bottom is estimated as its top plus itemOffset, not taken from its
                // measured height.
                int bottom = child.getTop() + itemOffset;
                // Example: with commentListTop -150, commentListBottom 950 and itemOffset 200,
                // visibleHeight is 600. A child with top 0 fails because -150 is below 0, while a
                // child with top 200 passes because 50 ≥ 0 and 400 ≤ 600.
                if (top + commentListTop >= 0 && bottom <= visibleHeight) {
                    return i;
                }
            }
        }
        return -1;
    }

    private int getFirstVisiblePosition() {
        if (commentListView == null) {
            return -1;
        }
        return findVisibleChildIndex(0, commentListView.getChildCount());
    }

    private int getLastVisiblePosition() {
        if (commentListView == null) {
            return -1;
        }
        // Searches from the last child down to index 0; -1 is the exclusive end.
        return findVisibleChildIndex(commentListView.getChildCount() - 1, -1);
    }

    private boolean isLoadFailed() {
        return loadFailed;
    }

    /**
     * Does nothing without specialInfo or after a failed load. Otherwise it builds, on an IO
     * thread, a report of playlist ids found in the visible comments and a one-time exposure
     * report of visible comment ids. Any error is swallowed.
     */
    private void reportExposure() {
        if (specialInfo == null) {
            return;
        }
        if (isLoadFailed()) {
            return;
        }
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object input) {
                        reportStat((String) input);
                    }

                    public void reportStat(String input) {
                        EasyTraceEvent gidEvent = PlaylistStatHelper.createEvent("歌单底部精彩评论", "歌单");
                        StringBuilder gidBuilder = new StringBuilder();

                        EasyTraceTask exposureTask = new EasyTraceTask(EasyTraceKeys.SPECIAL_COMMENT_EXPOSE);
                        exposureTask.setCustom("special_id", specialInfo.childrenId);
                        exposureTask.setFo(getSourcePath());

                        // "-1" remains when the list exists but is empty, so an empty list is
                        // still reported once. A missing list without a failure gives "", which
                        // suppresses the exposure report.
                        String commentIds = "-1";
                        if (commentData == null || commentData.comments == null) {
                            if (!loadFailed) {
                                commentIds = "";
                            }
                        } else if (!commentData.comments.isEmpty()) {
                            StringBuilder csvBuilder = new StringBuilder();
                            // Row indices from the view are used directly as indices into
                            // commentData.comments, and each new id is written as "id:index".
                            for (int i = firstVisiblePos; i <= lastVisiblePos; i++) {
                                CommentEntity comment = commentData.comments.get(i);
                                if (comment != null) {
                                    if (!reportedCommentIds.contains(comment.id)) {
                                        reportedCommentIds.add(comment.id);
                                        csvBuilder.append(comment.id)
                                                .append(":")
                                                .append(i)
                                                .append(",");
                                    }
                                    if (comment.getContent() != null && comment.getContent().getPlaylist() != null) {
                                        CommentContentEntity.Playlist playlist = comment.getContent().getPlaylist();
                                        // Set.add returns false for an id already seen, so each
                                        // playlist id appears at most once per resume period;
                                        // entries are written as "gid:" with nothing after the
                                        // colon.
                                        if (reportedGids.add(playlist.getGid())) {
                                            gidBuilder.append(playlist.getGid())
                                                    .append(":")
                                                    .append(",");
                                        }
                                    }
                                }
                            }
                            // The trailing comma is dropped. For example, new ids 11 and 12 at
                            // rows 0 and 1 give "11:0,12:1".
                            if (csvBuilder.length() > 0) {
                                csvBuilder.deleteCharAt(csvBuilder.length() - 1);
                            }
                            commentIds = csvBuilder.toString();
                        }

                        if (gidBuilder.length() > 0) {
                            gidBuilder.deleteCharAt(gidBuilder.length() - 1);
                            StatisticsReporter.report(new EasyTraceTask(gidEvent)
                                    .setSvar1(gidBuilder.toString())
                                    .setFo(getSourcePath()));
                        }

                        // The exposure report is sent once per resume period. When every visible
                        // id was already reported, the string is empty, so the flag stays false
                        // and a later call with new rows can still send it.
                        if (!exposureReported && !TextUtils.isEmpty(commentIds)) {
                            exposureTask.setSvar1(commentIds);
                            StatisticsReporter.report(exposureTask);
                            exposureReported = true;
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object input) {
                        handleError((Throwable) input);
                    }

                    // Failures in the statistics work are ignored, so they never reach the UI.
                    public void handleError(Throwable throwable) {
                    }
                });
    }

    /**
     * The range is refreshed before reportExposure reads firstVisiblePos and lastVisiblePos on the
     * IO thread.
     */
    private void handleExposure() {
        firstVisiblePos = getFirstVisiblePosition();
        lastVisiblePos = getLastVisiblePosition();
        if (DebugLog.enabled) {
            DebugLog.log("SpecialCommentDelegate handleExposure: "
                    + " firstVisiblePos: " + firstVisiblePos
                    + " lastVisiblePos: " + lastVisiblePos
                    + " commentListTop: " + commentListTop);
        }
        reportExposure();
    }

    @Override
    public String getSourcePath() {
        if (specialInfo != null) {
            return specialInfo.sourcePath;
        }
        return super.getSourcePath();
    }

    @Override
    public void onFragmentResume() {
        // Reports straight away without checking isPageResumed.
        isFragmentResumed = true;
        handleExposure();
    }

    @Override
    public void onFragmentPause() {
        isFragmentResumed = false;
        // Pausing clears the duplicate-tracking state, so rows shown again after resuming are
        // reported again.
        resetExposureState();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPageResumed = true;
        // The page-level resume reports only if the section itself is marked resumed.
        if (isFragmentResumed) {
            handleExposure();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPageResumed = false;
        resetExposureState();
    }

    /**
     * Clears everything that limits reports to once per period: seen comment ids, seen playlist
     * ids and the one-time exposure flag.
     */
    private void resetExposureState() {
        reportedCommentIds.clear();
        reportedGids.clear();
        exposureReported = false;
    }

    /**
     * Left empty, so this section never pages in more comments through the base class.
     */
    @Override
    public void loadMoreData() {
    }

    @Override
    protected void onRefreshStart() {
    }

    public void applySkin() {
        onSkinAllChanged();
    }

    @Override
    public boolean hasPlayingBar() {
        return true;
    }

    @Override
    public void postCommentsUpdate(boolean isAdd) {
    }

    @Override
    protected void scheduleUserVisibleCheck() {
    }

    @Override
    protected void onCommentDeleted(CommentEntity commentEntity) {
        super.onCommentDeleted(commentEntity);
        CommentCount commentCount = new CommentCount();
        commentCount.userId = 1;
        commentCount.commentCount = 1;
        commentCount.nickname = childrenId;
        EventBus.getDefault().post(commentCount);
    }

    @Override
    public boolean isTabMode() {
        return true;
    }

    @Override
    public void onClick(View view) {
        // Failures in click tracking are swallowed so that handleClick still runs.
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable ignored) {
        }
        handleClick(view);
    }

    /**
     * For each loadSuperiorComments call, exactly one of these methods is called on the main
     * thread, provided a callback is set.
     */
    public interface SpecialCommentCallback {
        void onEmpty();
        void onSuccess(CommentResult result);
        void onError();
    }

    /**
     * Plain holder filled in by the caller before setSpecialInfo. childrenId is sent with the zero
     * suffix to the manager and the arguments, but as given to the trace reports.
     */
    public static class SpecialCommentInfo {
        public String childrenId;
        public int childrenType;
        public String coverUrl;
        public String sourcePath;
        public String childrenName;
    }
}

/*
 * Loads a paged feed of dynamic entries for a view, handles like and follow actions on them, and
 * reports load metrics. Each load fetches and deduplicates a page on the IO scheduler, then fills
 * the view's adapter on the main thread. Paging state lives in the presenter: page index,
 * timestamp cursor, server ext token and the more/error flags. The first load also creates and
 * registers the follow manager that later follow actions need. Every Rx subscription goes into one
 * manager, so cancelRequests stops all pending work and unregisters follow updates.
 */
package com.zaltatro.android.musiccircle.dynamic;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.common.comment.request.CommentConfigLoader;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.Utils.DynamicActionUtils;
import com.zaltatro.android.musiccircle.Utils.DynamicEntityDeduplicator;
import com.zaltatro.android.musiccircle.Utils.DynamicEntityHelper;
import com.zaltatro.android.musiccircle.Utils.DynamicFilter;
import com.zaltatro.android.musiccircle.Utils.DynamicStatManager;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.Utils.MusicCircleUtils;
import com.zaltatro.android.musiccircle.adapter2.DynamicListAdapter;
import com.zaltatro.android.musiccircle.adapter2.ListEntry;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.bean.DynamicInfoEntity;
import com.zaltatro.android.musiccircle.event.CircleListBuilder;
import com.zaltatro.android.musiccircle.protocol2.DynamicInfoProtocol;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.dialog8.BaseDialog2;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.event.StatEventFactory;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DynamicCommentPresenter implements FeedContract.FeedPresenterContract {

    private FeedContract.FeedView view;
    protected SubscriptionManager2 subscriptions;
    protected CommentFollowManager commentManager = null;
    /**
     * Guards against overlapping loads: while it is true, loadDynamicList returns at once. It is
     * reset only after a non-null result or an error.
     */
    private volatile boolean loading = false;
    /**
     * Token returned by the server on each successful page and sent back with the next request.
     */
    private String ext;
    private int sortType;
    /**
     * Starts at 1 and goes up after every response with status 1, even one with an empty list. A
     * refresh or resetWithType puts it back to 1.
     */
    private int pageIndex = 1;
    /**
     * Timestamp in seconds of the last entry on the latest non-empty page, used as the paging key
     * except with sort type 2.
     */
    private long cursor;
    private boolean hasMore = true;
    /**
     * Remembers entries already shown so later pages drop repeats. Its keys are cleared only by a
     * refreshing fetch.
     */
    private DynamicEntityDeduplicator feedCache = new DynamicEntityDeduplicator();
    private String source;
    /**
     * Seconds since the epoch at construction. Every request sends this same value.
     */
    private long startTime = System.currentTimeMillis() / 1000;
    /**
     * When true, canLoadMore reports false even if hasMore is still true.
     */
    private boolean errorShown = false;

    /**
     * Passes each follow-count change to the view's footer, turning the count into a
     * followed/not-followed flag for that user.
     */
    private CommentFollowManager.FollowCountListener commentListener = new CommentFollowManager.FollowCountListener() {
        @Override
        public void onFollowCountChanged(String userId, int followCount) {
            if (view != null) {
                view.showFooter(CommentFollowManager.isFollowStatus(followCount), userId);
            }
        }
    };

    public DynamicCommentPresenter(FeedContract.FeedView view) {
        this.view = view;
        this.subscriptions = SubscriptionManager2.create();
    }

    /**
     * Returns this so it can be chained after the constructor. The value is later sent as a trace
     * field in toggleFollow.
     */
    public DynamicCommentPresenter setSource(String source) {
        this.source = source;
        return this;
    }

    /**
     * Resets paging for a new sort order, but not the ext token or the dedup keys. The next
     * refreshing fetch clears those keys.
     */
    public void resetWithType(int sortType) {
        this.sortType = sortType;
        pageIndex = 1;
        cursor = 0;
        hasMore = true;
    }

    @Override
    public <T extends CommentEntityWithMusicInfo> void prepareCommentAction(final T model, final boolean requestParams) {
        Subscription sb = Observable.just("")
                .observeOn(Schedulers.io()).observeOn(Schedulers.io())
                .map(new Func1<String, CommentResult>() {
                    @Override
                    public CommentResult call(String s) {
                        if (model instanceof DynamicEntity) {
                            ListEntry item = DynamicEntityHelper.buildItem((DynamicEntity) model, false);
                            try {
                                switch (item.getType()) {
                                    case 10:
                                    case 12:
                                        return DynamicActionUtils.cancelOpusPraise((DynamicEntity) model);
                                    case 11:
                                    case 13:
                                        return DynamicActionUtils.sendVideoPraise((DynamicEntity) model);
                                    case 14:
                                        return DynamicActionUtils.likeShortVideo((DynamicEntity) model, requestParams);
                                }
                            } catch (Exception e) {
                                return null;
                            }
                        }
                        return DynamicActionUtils.openComment((CommentEntityWithMusicInfo) model);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentResult>() {
                    @Override
                    public void call(CommentResult comment) {
                        onResult(comment);
                    }

                    public void onResult(CommentResult ret) {

                    }
                });


        // Tracked so cancelRequests can unsubscribe this call if it is still pending.
        subscriptions.add(sb);
    }


    @Override
    public void loadMore(int max) {
        // Any max other than 1 makes the load an append, because isRefresh treats only type 1 as a
        // refresh.
        loadDynamicList(getStatus(), max);
    }

    /**
     * Blocking call, run on the IO scheduler from loadDynamicList. A network request is made only
     * when the network is up, the environment is online and a valid user exists. Otherwise it
     * returns a built entity with status 0 and no more pages, and err_code -1 only when there is
     * no valid user. That status-0 result sends the caller down its failure branch.
     */
    public DynamicInfoEntity fetchDynamicInfo(boolean refresh) {

        if (DisplayUtils.isNetworkAvailable() && EnvManager.isOnline() && UserPrefs.hasValidUser()) {
            long cursor = 0;
            // A refresh resets the paging fields before the request, so that request asks for page
            // 1.
            if (refresh) {
                pageIndex = 1;
                this.cursor = cursor;
                this.hasMore = true;
                feedCache.clearKeys();
            }
            DynamicInfoProtocol protocol = new DynamicInfoProtocol();
            DynamicInfoEntity entity;
            // sort type 2 always requests without a cursor
            if (sortType != 2) {
                cursor = this.cursor;
            }
            entity = protocol.requestDynamicInfo(sortType, cursor, pageIndex, ext, startTime);

            // Invalid entries are removed before deduplication and before any conversion to list
            // items.
            DynamicFilter.filterInvalidEntities(entity.list);
            return entity;
        } else {
            DynamicInfoEntity entity = new DynamicInfoEntity();
            if (!UserPrefs.hasValidUser()) {
                entity.err_code = -1;
            } else {
                entity.err_code = 0;
            }
            entity.status = 0;
            entity.isMore = 0;
            return entity;
        }
    }

    @Override
    public void loadDynamicList(String status, final int type) {
        if (isLoading()) return;
        setLoading(true);
        // The full loading indicator appears only for a refresh of an empty list. Appends and
        // refreshes of a list that already has items rely on the view's own footer.
        if (isRefresh(type) && (view.getAdapter() == null || view.getAdapter().getCount() < 1)) {
            view.showLoading();
        }

        Subscription subscription = Observable.just("")
                .observeOn(Schedulers.io())
                .map(new Func1<String, DynamicInfoEntity>() {
                    @Override
                    public DynamicInfoEntity call(String s) {
                        // The follow manager is set up lazily on the first load, on the IO thread.
                        // Until then toggleFollow does nothing. After cancelRequests the field
                        // stays non-null, so later loads skip this setup.
                        if (commentManager == null) {
                            commentManager = new CommentFollowManager();
                            commentManager.setListener(commentListener);
                            commentManager.refresh();
                            commentManager.register();

                            CommentConfigLoader.loadConfig();
                        }
                        DynamicInfoEntity entity = fetchDynamicInfo(isRefresh(type));
                        // Drops entries already seen on earlier pages, so a page may arrive
                        // shorter or empty even when the server sent items.
                        feedCache.removeDuplicates(entity.list);
                        return entity;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DynamicInfoEntity>() {
                    @Override
                    public void call(DynamicInfoEntity entity) {
                        handleResult(entity);
                    }

                    public void handleResult(DynamicInfoEntity entity) {
                        if (isRefresh(type)) {
                            if (view.isVisible()) {
                                view.hideLoading();
                            }
                        }
                        DynamicListAdapter adapter = view.getAdapter();
                        if (entity != null) {
                            // Status 1 means the request succeeded. The header data (recent
                            // circles, chosen items, banner, personas flag) is then posted on the
                            // EventBus for other listeners.
                            if (entity.status == 1) {
                                ext = entity.ext;
                                CircleListBuilder circleListBuilder = new CircleListBuilder();
                                circleListBuilder.setCircles(entity.circlesVisittedRecently)
                                        .setItems(entity.dynamicWellChosenUnitList)
                                        .setBanner(entity.dynamicCircleBanner)
                                        .setFlag(entity.showUserPersonasEntry == 1);
                                EventBus.getDefault().post(circleListBuilder);

                                // An empty successful page ends paging. The user sees a "no more"
                                // hint if items are already shown, or the empty view if not.
                                if (CollectionUtils.isEmpty(entity.list)) {
                                    hasMore = false;
                                    if (adapter.getCount() > 0) {
                                        view.showHint("暂无更多动态");
                                    } else {
                                        view.showEmptyView();
                                    }
                                } else {
                                    ArrayList<ListEntry> items = DynamicEntityHelper.toItemList(entity.list);
                                    // A refresh clears the adapter only once new items have
                                    // arrived. An empty refresh therefore keeps the old items on
                                    // screen.
                                    if (isRefresh(type)) {
                                        adapter.clear();
                                    }
                                    adapter.appendItems(items);
                                    adapter.notifyDataSetChanged();
                                    view.setHasMore(true);
                                    view.hideEmptyView();
                                    DynamicEntity last = entity.list.get(entity.list.size() - 1);
                                    // The next page continues from the last entry's timestamp. For
                                    // example, a last timestamp of 5000 becomes the cursor for the
                                    // next request.
                                    cursor = MusicCircleHelper.parseTimeSecondsSafely(last.timestamp);
                                }
                                pageIndex++;
                            } else {
                                // Any other status, including the offline result from
                                // fetchDynamicInfo, counts as a failure. A toast is shown only
                                // when a valid user exists.
                                if (adapter.getCount() > 0) {
                                    view.setHasMore(false);
                                } else {
                                    view.showEmptyView();
                                }
                                if (UserPrefs.hasValidUser()) {
                                    ToastUtils.showToast(view.getHostContext(), "未找到可用的网络连接");
                                }
                                // Marks the failure only while more pages were expected, which
                                // stops canLoadMore until onLoadingChanged resets the flag.
                                if (hasMore) {
                                    errorShown = true;
                                }
                            }
                            // Runs after both the success and the failure branch, so the view
                            // always gets the follow manager after a non-null result.
                            view.bindCommentHelper(commentManager, true);
                            setLoading(false);
                            reportApm("42295", entity.netApmData, entity.status, entity.err_code);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        handleError(e);
                    }

                    // Unlike a failed status, a thrown error clears the loading flag without
                    // setting errorShown, so another load can be tried at once.
                    public void handleError(Throwable e) {
                        setLoading(false);
                        if (isRefresh(type)) {
                            if (view.isVisible()) {
                                view.hideLoading();
                            }
                        }
                        DebugLog.error(e);
                    }
                });

        subscriptions.add(subscription);
    }

    /**
     * State is 1 only for status 1 with errCode 0 or below, and otherwise 0 with a failure code.
     * For example, a status code of 404 gives fs "404". Status code 200 with errCode 5 gives fs
     * "5". No record and errCode -1 gives fs "999". The key is removed after loadtime is written,
     * so each started measurement is reported once.
     */
    public void reportApm(String apmKey, ApmRecord apmInfo, int status, int errCode) {
        if (status == 1 && errCode < 1) {
            ApmManager.getInstance().put(apmKey, "state", String.valueOf(1));
        } else {
            ApmManager.getInstance().put(apmKey, "state", String.valueOf(0));
            if (apmInfo != null) {
                ApmManager.getInstance().put(apmKey, "te", apmInfo.getTe());
                if (apmInfo.getStatusCode() != 200) {
                    ApmManager.getInstance().put(apmKey, "fs", "" + apmInfo.getStatusCode());
                } else if (errCode > 0) {
                    ApmManager.getInstance().put(apmKey, "fs", "" + errCode);
                } else {
                    ApmManager.getInstance().put(apmKey, "fs", apmInfo.getFs());
                }
            } else {
                if (errCode > 0) {
                    ApmManager.getInstance().put(apmKey, "te", "E1");
                    ApmManager.getInstance().put(apmKey, "fs", "" + errCode);
                } else {
                    ApmManager.getInstance().put(apmKey, "fs", "999");
                }
            }
        }
        long startTime = ApmManager.getInstance().getStartTime(apmKey);
        // Elapsed time is measured on the same clock that ApmManager's start time is compared
        // against here: elapsedRealtime, which ignores wall-clock changes.
        long timeElapse = SystemClock.elapsedRealtime() - startTime;
        ApmManager.getInstance().put(apmKey, "loadtime", String.valueOf(timeElapse));
        ApmManager.getInstance().remove(apmKey);
    }

    @Override
    public void refresh() {
        // Type 1 marks this as a refresh, which resets the paging fields and the dedup keys before
        // fetching.
        loadDynamicList("0", 1);
    }

    @Override
    public void showHint(String message) {

    }

    @Override
    public synchronized boolean isLoading() {
        return loading;
    }

    @Override
    public void onLoadingChanged(boolean complete) {
        // Passing true blocks further pages through canLoadMore, and false lets them load again
        // after a failure.
        this.errorShown = complete;
    }

    public synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public boolean canLoadMore() {
        // More pages can load only while the last successful page was non-empty and no failure has
        // been marked.
        return hasMore && !errorShown;
    }

    @Override
    public int getContentType() {
        return 0;
    }

    public boolean isRefresh(int type) {
        return type == 1;
    }

    /**
     * Asks for confirmation before unfollowing. The confirm button calls follow with statistics
     * built for the unfollow case and fixed source type 31.
     */
    private void showUnfollowDialog(final CommentEntity comment) {
        View contentView = LayoutInflater.from(view.getHostContext()).inflate(R.layout.nt, null);
        TextView title = (TextView) contentView.findViewById(R.id.dzp);
        title.setText("取消关注");
        final BaseDialog2 dialog = new BaseDialog2(view.getHostContext());
        dialog.setButtonMode(2);
        dialog.setBodyView(contentView);
        dialog.setTitleVisible(false);
        dialog.setNegativeHint(view.getHostContext().getString(com.zaltatro.common.R.string.unfocus_singer_cancel));
        dialog.setPositiveHint(view.getHostContext().getString(com.zaltatro.common.R.string.unfocus_singer_btn));
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                CommentFollowManager.follow(comment.userId, commentManager, view.getHostContext(), buildStatistics(false, comment.userId), 31);
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {

            }
        });
        dialog.show();
    }

    @Override
    public void toggleFollow(CommentEntity source) {
        if (commentManager == null) {
            return;
        }
        if (!MusicStoreUtils.isAvailable(view.getHostContext())) {
            return;
        }
        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceEvent.MUSIC_CIRCLE_FOLLOW_CLICK);
        easyTraceTask.setSvar2(source.buildFormatedBIData());
        if (DynamicActionUtils.isFollowStatus(commentManager.getFollowCount(source.userId))){
            easyTraceTask.setSvar1("取消关注");
            showUnfollowDialog(source);
        } else {
            easyTraceTask.setSvar1("关注");
            CommentFollowManager.follow(source.userId, commentManager, view.getHostContext(), buildStatistics(true,source.userId), MusicCircleUtils.getSourceType(source, 31));
        }
        easyTraceTask.setFo("圈子详情");
        easyTraceTask.setFt("圈子发现页-关注按钮");
        // The value given to setSource, which stays null if it was never set.
        easyTraceTask.setAbsSvar3(this.source);
        easyTraceTask.setIvar3("我的动态");
        if (source instanceof DynamicEntity) {
            DynamicEntity dynamic = (DynamicEntity) source;
            if (dynamic.circle != null) {
                easyTraceTask.setAbsSvar5(dynamic.circle.getId() + "");
            }
        }
        BackgroundServiceUtil.trace(easyTraceTask);

        // Dynamic entries also go to the shared stat manager together with the same trace task.
        if (source instanceof DynamicEntity) {
            DynamicStatManager.getInstance().getDefaultStat().recordStatisticsEvent((DynamicEntity) source, easyTraceTask);
        }
    }

    /**
     * Needs the view's fragment to sit inside a DelegateFragment, and returns null otherwise.
     * Example: the parent path "首页//发现" becomes "首页/发现/音乐圈". An api_title argument of "推荐" then
     * makes it "首页/发现/音乐圈/推荐". The follow flag picks between the two StatEventFactory builders.
     */
    private StatisticsEvent buildStatistics(boolean follow, String userId) {
        if (view != null && view.getFragment() != null && view.getFragment().getParentFragment() instanceof DelegateFragment) {
            DelegateFragment fragment = view.getFragment();
            String mSrcPath = ((DelegateFragment) fragment.getParentFragment()).getSourcePath().replaceAll("//", "/");
            if (!mSrcPath.contains("音乐圈")) {
                mSrcPath += "/音乐圈";
            }
            if (fragment.getArguments() != null && !TextUtils.isEmpty(fragment.getArguments().getString("api_title"))) {
                mSrcPath = mSrcPath + "/" + fragment.getArguments().getString("api_title");
            }
            return follow ? StatEventFactory.create("音乐圈", mSrcPath, userId) : StatEventFactory.createDefault("音乐圈", mSrcPath, userId);
        } else {
            return null;
        }
    }

    @Override
    public void cancelRequests() {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        if (commentManager != null) {
            commentManager.unregister();
        }
    }

    @Override
    public String getEmptyText() {
        return "not empty";
    }

    public String getStatus() {
        return "not empty";
    }
}

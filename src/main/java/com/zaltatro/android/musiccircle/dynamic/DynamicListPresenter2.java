/*
 * Loads a circle's feed of dynamic entries page by page and hands each page to a DynamicListView.
 * loadDynamicList skips the call if a load is already running. On an io thread it takes either a
 * preloaded list, served once, or a server page keyed by circle id, type, time, page number and an
 * opaque ext cursor. Entries already shown are then removed, and on the main thread the rest are
 * turned into ListEntry rows and appended to the view's adapter. Each successful result stores the
 * new cursor and advances the page. Every subscription goes into the SubscriptionManager2 instance
 * so cancelRequests can drop them. The class also sends like/comment actions, toggles follow state
 * with tracing, and reports load results to ApmManager.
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
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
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
import com.zaltatro.android.musiccircle.event.CircleDetailBannerHolder;
import com.zaltatro.android.musiccircle.protocol2.MusicZoneScoreRequest;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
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

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DynamicListPresenter2 implements DynamicContract.DynamicPresenter {

    /**
     * Created on the first load's io thread when none was supplied through setCommentHelper. Once
     * set, it is reused for every later load.
     */
    protected CommentFollowManager commentHelper = null;
    /**
     * Blocks overlapping loads. It is set before a load subscribes and cleared by the result and
     * error handlers.
     */
    private volatile boolean loading = false;
    /**
     * Next page to request. It is reset to 1 by initCircle and by any first-page fetch, and raised
     * by one after each status-1 result, empty or not.
     */
    private int page = 1;

    protected SubscriptionManager2 requestManager;
    /**
     * Only ever set false here, when a successful page comes back empty. canLoadMore returns it.
     */
    private boolean hasMore = true;

    /**
     * Keeps keys of entries already delivered so that later pages drop repeats. The keys are
     * cleared when the first page is fetched again.
     */
    private DynamicEntityDeduplicator cacheHelper = new DynamicEntityDeduplicator();
    /**
     * A preloaded page that fetchDynamicInfo returns once in place of a network request.
     */
    private ArrayList<DynamicEntity> dynamicList = null;
    private long circleId;
    /**
     * May start as 0. The first successful result carrying circle-related info then replaces it
     * with that info's current type for later requests.
     */
    private int type;
    /**
     * Seconds parsed from the first entry of the first page, sent with every later request.
     */
    private long lastTime;
    /**
     * Opaque cursor: the server's ext value from the last successful result, sent back with the
     * next request.
     */
    private String extraInfo;
    private String sourceTag;

    private DynamicContract.DynamicListView view;

    public DynamicListPresenter2(DynamicContract.DynamicListView view) {
        this.view = view;
        requestManager = SubscriptionManager2.getInstance();
    }

    public DynamicListPresenter2 setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
        return this;
    }

    public void initCircle(long circleId, int type) {
        this.circleId = circleId;
        this.type = type;
        page = 1;
        lastTime = 0;
    }

    public ArrayList<DynamicEntity> getDynamicList() {
        return dynamicList;
    }

    public void setDynamicList(ArrayList<DynamicEntity> dynamicList) {
        this.dynamicList = dynamicList;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setCommentHelper(CommentFollowManager commentHelper) {
        this.commentHelper = commentHelper;
    }

    public CommentFollowManager getCommentHelper() {
        return commentHelper;
    }

    @Override
    public <T extends CommentEntityWithMusicInfo> void prepareCommentAction(final T commentEntity, final boolean like) {
        // Both the action and the result run off a one-item Observable: the action on an io
        // thread, the result delivery on the main thread.
        Subscription sub = Observable.just("").observeOn(Schedulers.io()).
                observeOn(Schedulers.io())
                .map(new Func1<String, CommentResult>() {
                    @Override
                    public CommentResult call(String s) {
                        if (commentEntity instanceof DynamicEntity) {
                            // The entity is wrapped as a list row only to read its row type, which
                            // selects the action below.
                            ListEntry listEntry = DynamicEntityHelper.buildItem((DynamicEntity) commentEntity, false);
                            try {
                                switch (listEntry.getType()) {
                                    case 10:
                                    case 12:
                                        // Row types 10 and 12 go to cancelOpusPraise and types 11
                                        // and 13 to sendVideoPraise; neither call receives the
                                        // like flag. Only type 14 passes it through.
                                        return DynamicActionUtils.cancelOpusPraise((DynamicEntity) commentEntity);
                                    case 11:
                                    case 13:
                                        return DynamicActionUtils.sendVideoPraise((DynamicEntity) commentEntity);
                                    case 14:
                                        return DynamicActionUtils.likeShortVideo((DynamicEntity) commentEntity, like);
                                }
                            } catch (Exception e) {
                                // A failed action yields a null result, not an Rx error, so the
                                // subscriber is called with null.
                                return null;
                            }
                        }
                        // Reached for any entity that is not a DynamicEntity, and for
                        // DynamicEntity rows whose type is none of 10 to 14.
                        return DynamicActionUtils.openComment(commentEntity);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentResult>() {
                    @Override
                    public void call(CommentResult commentResult) {
                        onResult(commentResult);
                    }

                    void onResult(CommentResult commentResult) {
                    }
                });
        // Registering the subscription lets cancelRequests unsubscribe it.
        requestManager.add(sub);
    }

    @Override
    public void loadMore(int currentPage) {
        loadDynamicList(getEmptyHint(), 1);
    }

    /**
     * 在 非 rx环境下获取动态集合（此方法是耗时方法，需要在子线程中调用，或者在rx环境下调用）
     */
    public DynamicInfoEntity fetchDynamicInfo(boolean isFirstPage) {
        // A preloaded list is returned as a successful page with isMore 1 and the current cursor.
        // The field is then nulled so the list is served only once, and this takes priority
        // whatever page is asked for.
        if(dynamicList != null && dynamicList.size() > 0){
            DynamicInfoEntity dynamicInfoEntity = new DynamicInfoEntity();
            dynamicInfoEntity.list = dynamicList;
            dynamicInfoEntity.isMore = 1;
            dynamicInfoEntity.status = 1;
            dynamicInfoEntity.ext = extraInfo;
            dynamicList = null;
            return dynamicInfoEntity;
        }
        // The network is used only when the device is connected, EnvManager reports online and the
        // user setting allows network use.
        if (DisplayUtils.isNetworkConnected() && (EnvManager.isOnline()) && UserPrefs.isNetworkAllowed()) {//联网状态
            //重新加载
            if (isFirstPage) {
                // Starting over resets the page, the time and the dedup keys, so a refresh does
                // not filter out entries that are already shown.
                page = 1;
                lastTime = 0;
                cacheHelper.clearKeys();
            }
            MusicZoneScoreRequest musicZoneScoreRequest = new MusicZoneScoreRequest();
            // Blocking request, which is why this method must run off the main thread.
            DynamicInfoEntity data = musicZoneScoreRequest.submitScore(circleId, type, lastTime, page, extraInfo);
            //过滤掉无效数据
            DynamicFilter.filterInvalidEntities(data.list);
            return data;
        } else {
            // Offline result with status 0. err_code is -1 when the user setting forbids network
            // and 0 otherwise, and the result handler turns 0 into a no-connection toast and
            // anything else into a generic failure toast.
            DynamicInfoEntity dynamicInfoEntity = new DynamicInfoEntity();
            if (!UserPrefs.isNetworkAllowed()) {
                dynamicInfoEntity.err_code = -1;
            } else {
                dynamicInfoEntity.err_code = 0;
            }

            dynamicInfoEntity.status = 0;
            dynamicInfoEntity.isMore = 0;
            return dynamicInfoEntity;
        }
    }

    @Override
    public void loadDynamicList(String sign_key, final int page) {
        // A second load while one is running is dropped silently, including refresh and loadMore.
        if (isLoading())
            return;
        setLoading(true);
        // On a first-page load with no adapter or no rows, the empty view is shown while the
        // request runs.
        if (isFirstPage(page)) {
            if (view.getAdapter() == null || view.getAdapter().getCount() < 1) {
                view.showEmptyView();
            }
        }
        Subscription subscription = Observable.just("")
                .observeOn(Schedulers.io())
                .map(new Func1<String, DynamicInfoEntity>() {
                    @Override
                    public DynamicInfoEntity call(String s) {
						// The helper is created here once. Its listener forwards follow-count
						// changes to view.showFooter, and refresh, register and config loading
						// happen before the first page is fetched.
						if (commentHelper == null) {
							commentHelper = new CommentFollowManager();
							commentHelper.setListener(commentListener);
							commentHelper.refresh();
							commentHelper.register();
							CommentConfigLoader.loadConfig();
						}

                        DynamicInfoEntity dynamicInfoEntity = fetchDynamicInfo(isFirstPage(page));
                        // Duplicates are removed after invalid entries were filtered in
                        // fetchDynamicInfo. For example, an entry that already arrived on page 1
                        // and comes again on page 2 is dropped from page 2.
                        cacheHelper.removeDuplicates(dynamicInfoEntity.list);
                        return dynamicInfoEntity;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DynamicInfoEntity>() {
                    @Override
                    public void call(DynamicInfoEntity dynamicInfoEntity) {
                        onResult(dynamicInfoEntity);
                    }

                    void onResult(final DynamicInfoEntity dynamicInfoEntity) {
                        // The loading indicator is hidden only for a first-page result while the
                        // view is visible.
                        if (isFirstPage(page) && view.isVisible()) {
                            view.hideLoading();
                        }
                        final DynamicListAdapter adapterTemp = view.getAdapter();
                        if (dynamicInfoEntity != null) {
                            if (dynamicInfoEntity.status == 1) {
                                // The new cursor is stored before anything else, so the next
                                // request continues from this result.
                                extraInfo = dynamicInfoEntity.ext;
                                // With type 0 any preloaded page in dynamicList is dropped
                                // once a page has been received.
                                if (type == 0) {
                                    dynamicList = null;
                                }
                                // Circle-related info and banner data are broadcast over EventBus
                                // for other components. With type 0, the type reported here is
                                // adopted for later requests.
                                if (dynamicInfoEntity.dynamicCircleRelated != null) {
                                    EventBus.getDefault().post(dynamicInfoEntity.dynamicCircleRelated);
                                    if (type == 0) {
                                        type = dynamicInfoEntity.dynamicCircleRelated.getCurrentType();
                                    }
                                }
                                if (dynamicInfoEntity.circleDetailBanner != null) {
                                    EventBus.getDefault().post(new CircleDetailBannerHolder(dynamicInfoEntity.circleDetailBanner));
                                }
                                // An empty successful page ends paging. A hint is shown if rows
                                // are already listed; otherwise the view shows its no-content
                                // state.
                                if (dynamicInfoEntity.list == null || dynamicInfoEntity.list.size() < 1) {
                                    hasMore = false;
                                    if (adapterTemp.getCount() > 0) {
                                        view.showHint("暂无更多动态");
                                    } else {
                                        view.showNoContent();
                                    }
                                } else {
                                    ArrayList<ListEntry> uiInfo = DynamicEntityHelper.toItemList(dynamicInfoEntity.list);
                                    // A first page replaces the adapter contents, and its first
                                    // entry's addTime becomes the time sent with later requests.
                                    if (isFirstPage(page)) {
                                        adapterTemp.clear();
                                        DynamicEntity dynamicEntity = dynamicInfoEntity.list.get(0);
                                        lastTime = MusicCircleHelper.parseTimeSecondsSafely(dynamicEntity.addTime);
                                    }
                                    adapterTemp.appendItems(uiInfo);
                                    adapterTemp.notifyDataSetChanged();
                                    view.setHasMore(false);
                                    view.showContent();
                                }
                                // The page advances after every successful result, including an
                                // empty one.
                                DynamicListPresenter2.this.page++;
                            } else {

                                // On failure, rows already shown are kept and only load-more is
                                // turned off. With nothing shown, the error view is used instead.
                                if (adapterTemp.getCount() > 0) {
                                    view.setHasMore(false);
                                } else {
                                    view.showErrorView();
                                }
                                if (dynamicInfoEntity.err_code == 0) {
                                    ToastUtils.show(view.getContext8(), "网络无连接");
                                } else {
                                    ToastUtils.show(view.getContext8(), "请求网络失败，请稍后重试");
                                }
                            }
                            // The helper is bound again with a refresh after each result so that
                            // follow states show on newly added rows.
                            view.bindCommentHelper(commentHelper, true);
                            setLoading(false);
                            // Each non-null result is reported under APM key 42296, with its
                            // status and err_code deciding success or failure.
                            reportApmData("42296", dynamicInfoEntity.netApmData, dynamicInfoEntity.status,
                                    dynamicInfoEntity.err_code);

                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }

                    void onError(Throwable e) {
                        // The error path clears the flag so that a later load can run. The
                        // throwable is only logged, with no message to the user.
                        setLoading(false);
                        if (isFirstPage(page) && view.isVisible()) {
                            view.hideLoading();
                        }
                        DebugLog.logError(e);
                    }
                });
        requestManager.add(subscription);
    }

    /**
     * A result counts as failed when status is not 1 or errCode is 1 or more. For a failure, fs is
     * the HTTP code when apmData has one other than 200, else a positive errCode, else apmData's
     * fail reason. Without apmData, a positive errCode sets te "E1" and fs to that code, and
     * anything else sets fs "999". For example, status 0 with errCode -1 and no apmData records
     * state 0 and fs "999".
     */
    public void reportApmData(String key, ApmRecord apmData, int status, int errCode) {
        // 联网监控数据添加
        if (status != 1 || (errCode >= 1)) {
            ApmManager.getInstance().addParam(key, "state", String.valueOf(0));
            if (apmData != null) {
                ApmManager.getInstance().addParam(key, "te", apmData.getTe());
                if (apmData.getHttpCode() != 200) {
                    ApmManager.getInstance().addParam(key, "fs", apmData.getHttpCode() + "");
                } else if (errCode > 0) {
                    ApmManager.getInstance().addParam(key, "fs", errCode + "");
                } else {
                    ApmManager.getInstance().addParam(key, "fs", apmData.getFailReason());
                }
            } else {
                if (errCode > 0) {
                    ApmManager.getInstance().addParam(key, "te", "E1");
                    ApmManager.getInstance().addParam(key, "fs", errCode + "");
                } else {
                    ApmManager.getInstance().addParam(key, "fs", "999");
                }
            }
        } else {
            ApmManager.getInstance().addParam(key, "state", String.valueOf(1));
        }

        long currTime = ApmManager.getInstance().getStartTime(key);
        // The load time is SystemClock.elapsedRealtime() minus the start time stored for this key,
        // so that start time must be on the same clock for the value to mean anything.
        long l = SystemClock.elapsedRealtime() - currTime;

        ApmManager.getInstance().addParam(key, "loadtime", String.valueOf(l));
        // finish closes the record for this key once all parameters have been added.
        ApmManager.getInstance().finish(key);
    }

    @Override
    public void refresh() {
        // Requests page 1, so fetchDynamicInfo resets paging state and the result replaces the
        // adapter rows.
        loadDynamicList("0", 1);
    }

    @Override
    public synchronized boolean isLoading() {
        return loading;
    }

    public synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public boolean canLoadMore() {
        return hasMore;
    }

    public boolean isFirstPage(int page) {
        // Only page 1 counts as first; any other value, including 0, does not.
        return page == 1;
    }

    @Override
    public String getEmptyText() {
        return "not empty";
    }

    public String getEmptyHint() {
        return "not empty";
    }

    @Override
    public int getContentType() {
        return 0;
    }

    @Override
    public void showHint(String content) {

    }

    /**
     * Confirmation dialog for unfollowing. The positive button calls CommentFollowManager.follow
     * with an exposure statistic and source type 31, and the negative button dismisses the dialog.
     */
    private void showUnfollowDialog(final CommentEntity entity) {
        LayoutInflater inflater = LayoutInflater.from(view.getContext8());
        View contentView = inflater.inflate(com.zaltatro.android.remix.R.layout.nt,
                null);

        ((TextView) contentView.findViewById(com.zaltatro.android.remix.R.id.dzp)).setText("取消关注");

        final BaseDialog2 dialog = new BaseDialog2(view.getContext8());
        dialog.setButtonMode(2);
        dialog.setBodyView(contentView);
        dialog.setTitleVisible(false);
        dialog.setNegativeHint(view.getContext8().getString(
                com.zaltatro.common.R.string.unfocus_singer_cancel));
        dialog.setPositiveHint(view.getContext8().getString(
                com.zaltatro.common.R.string.unfocus_singer_btn));

        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                CommentFollowManager.follow(entity.userId, commentHelper,
                        view.getContext8(), buildStatistic(false, entity.userId), 31);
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
    public void toggleFollow(CommentEntity entity) {
        // Without a helper, which is created on the first load, or without network, the tap is
        // ignored and no trace is sent.
        if (commentHelper == null) {
            return;
        }
        if (!MusicStoreUtils.isNetworkAvailable(view.getContext8())) {
            return;
        }
        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceEvent.CIRCLE_FOLLOW_CLICK);
        easyTraceTask.setSvar2(entity.buildFormatedBIData());

        // The current follow count decides the branch: an already-followed user gets the
        // confirmation dialog, anyone else is followed at once.
        if (DynamicActionUtils.isFollowStatus(commentHelper.getFollowCount(entity.userId))) {
            //取消关注
            easyTraceTask.setSvar1("取消关注");
            showUnfollowDialog(entity);
        } else {
            //关注
            easyTraceTask.setSvar1("关注");
            CommentFollowManager.follow(entity.userId, commentHelper, view.getContext8(),
                    buildStatistic(true, entity.userId), MusicCircleUtils.getSourceType(entity, 31));
        }

        // The trace fields are filled in after the branch, so both follow and unfollow taps are
        // traced with the same context.
        easyTraceTask.setFo("圈子详情");
        easyTraceTask.setFt("圈子主页-关注按钮");
        easyTraceTask.setAbsSvar3(sourceTag);
        easyTraceTask.setAbsSvar5(circleId + "");
        easyTraceTask.setIvar3("我的动态");
        BackgroundServiceUtil.trace(easyTraceTask);

        // DynamicEntity taps are also recorded with the default DynamicStatManager stat.
        if (entity instanceof DynamicEntity) {
            DynamicStatManager.getInstance().getDefaultStat().recordStatisticsEvent((DynamicEntity) entity, easyTraceTask);
        }

    }

    private StatisticsEvent buildStatistic(boolean isFollowClick, String id) {
        // Returns null when there is no view or fragment, or when the fragment's parent is not a
        // DelegateFragment. That null is then passed on to CommentFollowManager.follow.
        if (view == null || view.getFragment() == null || !(view.getFragment().getParentFragment() instanceof DelegateFragment)) {
            return null;
        }
        DelegateFragment dynamicFragment = view.getFragment();
        // The path comes from the parent's source path with "//" collapsed. For example "A//B"
        // becomes "A/B", then "A/B/音乐圈", then "A/B/音乐圈/Hot" when the api_title argument is "Hot".
        String page = ((DelegateFragment) dynamicFragment.getParentFragment()).getSourcePath().replaceAll("//", "/");
        if (!page.contains("音乐圈")) {
            page += "/" + "音乐圈";
        }
        if (dynamicFragment.getArguments() != null && !TextUtils.isEmpty(dynamicFragment.getArguments().getString("api_title"))) {
            page += "/" + dynamicFragment.getArguments().getString("api_title");
        }
        // A follow tap builds a click event; the unfollow confirmation builds an exposure event.
        if (isFollowClick) {
            return StatEventFactory.createClickEvent("音乐圈", page, id);
        } else {
            return StatEventFactory.createExposureEvent("音乐圈", page, id);
        }
    }

	/**
	 * 关注状态变化监听
	 */
	private CommentFollowManager.FollowCountListener commentListener = new CommentFollowManager.FollowCountListener() {
		@Override
		public void onFollowCountChanged(String sourceId, int count) {
			// The listener can fire while no view is set, so the view is checked first.
			if (view != null) {
				view.showFooter(CommentFollowManager.isFollowStatus(count), sourceId);
			}
		}
	};

	@Override
	public void cancelRequests() {
		if (requestManager != null) {
			// Clearing the manager from getInstance unsubscribes the pending loads and actions
			// added by this presenter.
			requestManager.clear();
		}
		if (commentHelper != null) {
			commentHelper.unregister();
		}

	}
}

/*
 * Presenter for the music-circle feed list: it fetches pages of feed entries on an io thread, then
 * on the main thread puts them into the view's adapter and drives the header, menu, hint, empty
 * and error states. Paging state lives in fields that calls share: ext is sent back with the next
 * request, firstFileId and lastFileId hold page boundaries, hasMore answers canLoadMore, and the
 * loading flag blocks overlapping loads. A CommentFollowManager is created on the first load and
 * handed to the view, and follow changes reach the view through commentCallback. Every Rx
 * subscription goes into one manager, so cancelRequests can drop them all and unregister the
 * follow helper.
 */
package com.zaltatro.android.musiccircle.dynamic;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.common.comment.request.CommentConfigLoader;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.musiccircle.Utils.DynamicActionUtils;
import com.zaltatro.android.musiccircle.Utils.DynamicEntityHelper;
import com.zaltatro.android.musiccircle.Utils.DynamicFilter;
import com.zaltatro.android.musiccircle.Utils.DynamicStatManager;
import com.zaltatro.android.musiccircle.Utils.MusicCircleUtils;
import com.zaltatro.android.musiccircle.adapter2.DynamicListAdapter;
import com.zaltatro.android.musiccircle.adapter2.ListEntry;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.bean.DynamicInfoEntity;
import com.zaltatro.android.musiccircle.event.MzTabEvent;
import com.zaltatro.android.musiccircle.protocol2.DynamicListProtocol;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.BaseDialog2;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.event.StatEventFactory;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DynamicPresenterImpl implements DynamicContract.DynamicPresenter{

    /**
     * Holds every subscription this presenter starts; cancelRequests clears it, which also stops
     * work still running.
     */
    protected SubscriptionManager2 subscriptions;
    private DynamicContract.DynamicListView view;
    /**
     * Paging token from the last status 1 response, passed to the protocol on the next request;
     * each status 1 result overwrites it, even with an empty value.
     */
    private String ext;
    /**
     * Set from realFirstFileId after a successful refresh, or directly through showHint;
     * getFirstFileId falls back to "0" while it is empty.
     */
    private String firstFileId;
    private String lastFileId;
    /**
     * Stays null until the first loadDynamicList reaches its io step; toggleFollow does nothing
     * while it is null.
     */
    protected CommentFollowManager commentHelper = null;
    /**
     * Turns the raw follow status into a boolean and passes it, with the hash, to the view's
     * footer.
     */
    private CommentFollowManager.FollowCountListener commentCallback = new CommentFollowManager.FollowCountListener() {
        @Override
        public void onFollowCountChanged(String hash, int followStatus) {
            if (view != null) {
                view.showFooter(CommentFollowManager.isFollowStatus(followStatus), hash);
            }
        }
    };

    /**
     * Only ever set to false in this class; updateEmptyState reads it as one of the conditions for
     * changing the empty state.
     */
    private boolean hasLoadedEmpty = false;
    private boolean hasMore;
    /**
     * Volatile and also read and written through synchronized methods, because the flag is set on
     * the caller's thread and cleared on the main thread.
     */
    private volatile boolean loading = false;
    private String sourceFrom;
    private String sourceTag;

    public DynamicPresenterImpl(DynamicContract.DynamicListView view) {
        this.view = view;
        subscriptions = SubscriptionManager2.create();
    }

    public DynamicPresenterImpl setSourceFrom(String sourceFrom) {
        this.sourceFrom = sourceFrom;
        return this;
    }

    public DynamicPresenterImpl setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
        return this;
    }

    @Override
    public <T extends CommentEntityWithMusicInfo> void prepareCommentAction(final T entity, final boolean isPraise) {
        Subscription sub = Observable.just("")
                .observeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Func1<String, CommentResult>() {
                    @Override
                    public CommentResult call(String s) {
                        if (entity instanceof DynamicEntity) {
                            ListEntry item = DynamicEntityHelper.buildItem((DynamicEntity)entity, false);
                            // Only exceptions from the switch are caught; they produce a null
                            // result, which the empty subscriber ignores. Exceptions from
                            // buildItem are not caught here.
                            try {
                                switch (item.getType()) {
                                    case 10:
                                    case 12:
                                        return DynamicActionUtils.cancelOpusPraise((DynamicEntity) entity);
                                    case 11:
                                    case 13:
                                        return DynamicActionUtils.sendVideoPraise((DynamicEntity) entity);
                                    case 14:
                                        return DynamicActionUtils.likeShortVideo((DynamicEntity) entity, isPraise);
                                }
                            } catch (Exception e) {
                                return null;
                            }

                        }
                        return DynamicActionUtils.openComment(entity);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentResult>() {
                    @Override
                    public void call(CommentResult result) {

                    }
                });
        subscriptions.add(sub);
    }

    @Override
    public void loadMore(int currentCount) {
        loadDynamicList(getFirstFileId(), 1);
    }

    /**
     * Called only on the io thread from loadDynamicList. Without network, online mode or a valid
     * user, it returns a built result instead of making a request: status 0 and isMore 0, with
     * err_code -1 when there is no valid user and 0 otherwise. fileId does not reach the protocol.
     */
    public DynamicInfoEntity requestDynamicInfo(int loadMore, String fileId) {
        if (!DisplayUtils.isNetworkAvailable() ||
                !EnvManager.isOnline() || !UserPrefs.hasValidUser()) {
            DynamicInfoEntity info = new DynamicInfoEntity();
            if (!UserPrefs.hasValidUser()) {
                info.err_code = -1;
            } else {
                info.err_code = 0;
            }
            info.status = 0;
            info.isMore = 0;

            return info;
        }
        // The number of items already in the adapter is sent with the request, next to ext; it is
        // 0 when the view or its adapter is missing.
        int count = 0;
        if (view != null && view.getAdapter() != null) {
            count = view.getAdapter().getCount();
        }
        DynamicListProtocol protocal = new DynamicListProtocol();
        DynamicInfoEntity info = protocal.request(loadMore, ext, count);
        // Invalid entries are filtered out in place before the result reaches the main thread.
        DynamicFilter.filterInvalidEntities(info.list);
        return info;
    }

    @Override
    public void loadDynamicList(final String fileId, final int loadType) {
        final boolean isRefresh = loadType == 1;
        // A call made while another load is running is dropped, not queued. Every branch of both
        // the result and error handlers clears the flag again.
        if (isLoading()) {
            return;
        }
        setLoading(true);
        if ("0".equalsIgnoreCase(fileId) && (loadType == 1)) {
            view.showEmptyView();
        }
        Subscription sub = Observable.just("")
                .observeOn(Schedulers.io())
                .map(new Func1<String, DynamicInfoEntity>() {
            @Override
            public DynamicInfoEntity call(String s) {
                // Created lazily here, on the io thread, so the follow helper, its listener and
                // the comment config are set up once, on the first load.
                if (commentHelper == null) {
                    commentHelper = new CommentFollowManager();
                    commentHelper.setListener(commentCallback);
                    commentHelper.refresh();
                    commentHelper.register();
                    CommentConfigLoader.loadConfig();
                }

                if (isRefresh) {
                    return requestDynamicInfo(1, fileId);
                } else {
                    return requestDynamicInfo(0, fileId);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Action1<DynamicInfoEntity>() {
                    @Override
                    public void call(DynamicInfoEntity result) {
                        // Only a refresh hides the loading indicator, and only while the view is
                        // visible.
                        if (isRefresh && view.isVisible()) {
                            view.hideLoading();
                        }
                        if (result != null) {
                            if (result.status == 1) {//success
                                final DynamicListAdapter adapter = view.getAdapter();

                                adapter.setRefreshFlag(result.isRcmdListCanBeShown);
                                if (!TextUtils.isEmpty(result.titleOfHotDynamic)) {
                                    view.showError(result.titleOfHotDynamic);
                                }
                                view.showConfig(result.dynamicConfigInfo);
                                if (isRefresh) {
                                    // New entries go in at position 0, above the existing items.
                                    adapter.insertItems(0, DynamicEntityHelper.toItemList(result.list));//insert传0
                                    if (result.list != null && result.list.size() > 0) {
                                        view.loadMore(result.list.size());
                                    }
                                    if (!TextUtils.isEmpty(result.incomingDytip)) {
                                        view.showEmptyText(result.incomingDytip);
                                    }
                                    //设置弹层菜单
                                    view.showMenu(result.menuOfDynamic, null);
                                    view.showCount(result.itemHeaderOn);
                                    StatisticsReporter.report(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.DYNAMIC_LIST_REFRESH).setSvar2(sourceTag));
                                } else {
                                    adapter.appendItems(DynamicEntityHelper.toItemList(result.list));
                                }
                                adapter.notifyDataSetChanged();

                                // && binds tighter than ||, so this reads (append with a non-empty
                                // realLastFileId) or (refresh while lastFileId is still empty).
                                // For example, an append that returns "abc" stores "abc"; a
                                // refresh only stores a value if none is held yet, even an empty
                                // one.
                                if (loadType == 0 && !TextUtils.isEmpty(result.realLastFileId)
                                        || (loadType == 1 && TextUtils.isEmpty(lastFileId))) {
                                    lastFileId = result.realLastFileId;
                                }

                                ext = result.ext;

                                if (isRefresh) {
                                    if (!TextUtils.isEmpty(result.realFirstFileId)) {
                                        firstFileId = result.realFirstFileId;
                                    }
                                    view.jumpToDetail(result.desc, result.descCircle, result.descType, result.descUrl);

                                    // On the initial load the topic tag is shown and the view's
                                    // cancelRequests is called.
                                    if ("0".equals(fileId)) {
                                        view.showTopicTag(result.tag);
                                        view.cancelRequests();
                                    }
                                }

                                // hasMore is recalculated only for appends and for the initial
                                // refresh; a refresh with another fileId leaves it as it was. For
                                // example, isMore 1 with a non-null list gives true, while a null
                                // list gives false and shows the no-more hint.
                                if (!isRefresh || "0".equals(fileId)) {
                                    hasMore = (result.list != null) && (1 == result.isMore);
                                    if (!hasMore) {
                                        view.showHint("暂无更多动态");
                                    }
                                }

                                // An empty append always ends paging, and the view is told only if
                                // it already shows items.
                                if (!isRefresh && (result.list == null || result.list.size() == 0)) {
                                    hasMore = false;
                                    if (view.getAdapter() != null && view.getAdapter().getCount() > 0) {
                                        view.setHasMore(false);
                                    }
                                }

                                // The flag passed to updateEmptyState is true only for the initial
                                // refresh, not for every refresh.
                                updateEmptyState(result, adapter, isRefresh && "0".equals(fileId));
                                view.bindCommentHelper(commentHelper, true);

                                if ("0".equalsIgnoreCase(fileId)) {
                                    if (result.mzTabEntity != null) {
                                        EventBus.getDefault().post(new MzTabEvent(result.mzTabEntity));
                                    }
                                }
                            } else {
                                // err_code 10015 ends paging for appends and for the initial
                                // refresh; other refreshes keep the current hasMore.
                                if (10015 == result.err_code) {
                                    if (isRefresh) {
                                        if ("0".equals(fileId)) {
                                            hasMore = false;
                                        }
                                    } else {
                                        hasMore = false;
                                    }
                                } else {
                                    if (isRefresh) {
                                        if ("0".equals(fileId)) {
                                            hasMore = (result.list != null) && (1 == result.isMore);
                                        }
                                    } else {
                                        hasMore = (result.list != null) && (1 == result.isMore);
                                    }

                                    // A failure with err_code 0 and no message shows a toast and
                                    // tells the view there is nothing more; only appends also
                                    // clear hasMore here.
                                    if (result.err_code == 0 && TextUtils.isEmpty(result.message)) {
                                        ToastUtils.show(KGApplication.getContext(), R.string.c2a);
                                        if (!isRefresh) {
                                            hasMore = false;
                                        }
                                        view.setHasMore(false);

                                    }

                                }

                                view.bindCommentHelper(commentHelper, true);

                                // Only the initial refresh falls back to the error view, and only
                                // when the adapter is empty.
                                if (isRefresh && "0".equals(fileId)) {
                                    showEmptyIfNeeded();
                                }
                            }
                            setLoading(false);
                        } else {
                            // A null result leaves paging open (hasMore true) and clears the hint,
                            // so the list can try again.
                            if (isRefresh) {
                                if ("0".equals(fileId)) {
                                    hasMore = true;
                                    view.showHint("");
                                }
                            } else {
                                hasMore = true;
                                view.showHint("");
                            }
                            view.bindCommentHelper(commentHelper, true);
                            hasLoadedEmpty = false;
                            setLoading(false);
                        }
                    }
                }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // The flag is cleared first, so a failed request never blocks later loads. Only a
                // failed initial refresh is reported, together with the user id, time and device
                // info.
                setLoading(false);
                if (isRefresh && view.isVisible()) {
                    view.hideLoading();
                }
                if (isRefresh && "0".equals(fileId)) {
                    ExceptionReporter.getInstance().report(11609460, "msg=" + throwable.getMessage() + " userId:" + UserPrefs.getValidUserId()
                            + " time:" + System.currentTimeMillis() + " " + DisplayUtil.getDeviceInfo(KGApplication.getContext()));
                }
                throwable.printStackTrace();
            }
        });
        subscriptions.add(sub);
    }


    @Override
    public void refresh() {
        // The initial load: fileId "0" with the refresh load type.
        loadDynamicList("0", 1);
    }


    private void showEmptyIfNeeded() {
        if (view.getAdapter() != null && view.getAdapter().getCount() == 0) {
            view.showErrorView();
        }
    }

    /**
     * isRefresh here means the initial refresh. On that refresh an empty adapter always shows no
     * content. Otherwise the state changes only when paging is over, items exist or hasLoadedEmpty
     * is set: with items the content is shown (and the title updated on the initial refresh),
     * without them no content is shown. While more pages remain and the adapter is empty, nothing
     * changes.
     */
    private void updateEmptyState(DynamicInfoEntity result, DynamicListAdapter adapter, boolean isRefresh) {

        if (isRefresh && adapter.getCount() == 0) {
            view.showNoContent();
        } else if (!hasMore || adapter.getCount() != 0 || hasLoadedEmpty) {

            if (adapter.getCount() > 0) {
                view.showContent();
                if (isRefresh) {
                    view.updateTitle();
                }
            } else {
                view.showNoContent();
            }
        }
    }


    @Override
    public synchronized boolean isLoading() {
        return loading;
    }

    @Override
    public String getEmptyText() {
        return lastFileId;
    }


    public String getFirstFileId() {
        return TextUtils.isEmpty(firstFileId) ? "0" : firstFileId;
    }

    @Override
    public void showHint(String fileId) {
        this.firstFileId = fileId;
    }


    public synchronized void setLoading(boolean isLoading) {
        this.loading = isLoading;
    }

    @Override
    public boolean canLoadMore() {
        return hasMore;
    }

    /**
     * Confirmation before unfollowing: the user name is formatted into the message, the positive
     * button calls follow with an unfollow statistics event and source type 31, and the negative
     * button dismisses the dialog.
     */
    private void showUnfollowDialog(final CommentEntity entity) {
        LayoutInflater inflater = LayoutInflater.from(view.getContext8());
        View contentView = inflater.inflate(R.layout.nt, null);
        TextView msg = (TextView) contentView.findViewById(R.id.dzp);
        msg.setText(String.format(view.getContext8().getString(R.string.cuf), entity.userName));

        final BaseDialog2 dialog = new BaseDialog2(view.getContext8());
        dialog.setButtonMode(2);
        dialog.setBodyView(contentView);
        dialog.setTitleVisible(false);
        Context ctx = view.getContext8();

        dialog.setNegativeHint(ctx.getString(com.zaltatro.common.R.string.unfocus_singer_cancel));
        dialog.setPositiveHint(ctx.getString(com.zaltatro.common.R.string.unfocus_singer_btn));
        dialog.setOnDialogClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                CommentFollowManager.follow(entity.userId, commentHelper, view.getContext8(),
                        buildStatEvent(false, entity.userId), 31);
            }

            @Override
            public void onOptionClick(DialogOption option) {

            }

            @Override
            public void onNegativeClick() {

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void toggleFollow(CommentEntity entity) {
        if (commentHelper == null) {
            return;
        }
        if (!MusicStoreUtils.isActionAllowed(view.getContext8())) {
            return;
        }
        EasyTraceTask traceTask = new EasyTraceTask(EasyTraceEvent.DYNAMIC_FOLLOW_CLICK);
        traceTask.setSvar2(entity.buildFormatedBIData());
        if (DynamicActionUtils.isFollowStatus(commentHelper.getFollowCount(entity.userId))) {
            traceTask.setSvar1("取消关注");
            showUnfollowDialog(entity);
        } else {
            traceTask.setSvar1("关注");
            CommentFollowManager.follow(entity.userId, commentHelper, view.getContext8(),
                    buildStatEvent(true, entity.userId), MusicCircleUtils.getSourceType(entity, 31));
        }
        traceTask.setFo("热门动态");
        traceTask.setFt("主页-关注按钮");
        traceTask.setIvar3("我的动态");
        traceTask.setAbsSvar3(sourceFrom);
        BackgroundServiceUtil.trace(traceTask);
        if (entity instanceof DynamicEntity) {
            DynamicStatManager.getInstance().getDefaultStat().recordStatisticsEvent((DynamicEntity)entity, traceTask);
        }
    }

    /**
     * Builds a follow or unfollow event only when the view's fragment has a DelegateFragment
     * parent; otherwise it returns null, and that null is passed on to follow. The path is the
     * parent's source path with "//" collapsed, with "/音乐圈" appended if it is not already there,
     * plus "/" and the api_title argument when one is set. For example, "home//feed" with
     * api_title "hot" becomes "home/feed/音乐圈/hot".
     */
    private StatisticsEvent buildStatEvent(boolean follow, String followUserId) {

        if (view != null && view.getFragment() != null && view.getFragment().getParentFragment() instanceof DelegateFragment) {
            DelegateFragment fragment = view.getFragment();
            DelegateFragment parent = (DelegateFragment) fragment.getParentFragment();
            String path = parent.getSourcePath().replaceAll("//", "/");
            if (!path.contains("音乐圈")) {
                path = path + "/音乐圈";
            }
            if (fragment.getArguments() != null && !TextUtils.isEmpty(fragment.getArguments().getString("api_title"))) {
                path = path + "/" + fragment.getArguments().getString("api_title");
            }
            return follow ?
                    StatEventFactory.createFollowEvent("音乐圈", path, followUserId) : StatEventFactory.createUnfollowEvent("音乐圈", path, followUserId);
        }
        return null;
    }

    @Override
    public int getContentType() {
        return 0;
    }

    @Override
    public void onLoadingChanged(boolean isEnd) {

    }

    @Override
    public void cancelRequests() {
        if (subscriptions != null) {
            subscriptions.clear();
        }
        if (commentHelper != null) {
            commentHelper.unregister();
        }
    }
}

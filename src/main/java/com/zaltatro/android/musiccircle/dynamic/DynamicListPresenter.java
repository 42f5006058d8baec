/*
 * Loads the music-circle dynamic feed in pages, runs like and comment actions and follow toggles,
 * and pushes every outcome into a DynamicContract view. loadDynamicList runs the request on the IO
 * scheduler, creating the CommentFollowManager on the first call, and applies the result on the
 * main thread. Type 1 results are inserted at the adapter head and type 0 results are appended at
 * the tail. The loading flag, hasMore, and the first and last file ids recorded from results steer
 * later calls: loadMore anchors on the recorded first id, canLoadMore exposes hasMore, and
 * isLoading blocks overlapping loads. Both Rx subscriptions made here go into the
 * SubscriptionManager2, so cancelRequests can clear them and unregister the follow manager.
 */
package com.zaltatro.android.musiccircle.dynamic;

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
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.Utils.DynamicActionUtils;
import com.zaltatro.android.musiccircle.Utils.DynamicEntityHelper;
import com.zaltatro.android.musiccircle.Utils.DynamicFilter;
import com.zaltatro.android.musiccircle.Utils.DynamicStatManager;
import com.zaltatro.android.musiccircle.Utils.MusicCircleUtils;
import com.zaltatro.android.musiccircle.Utils.MusicZoneManager;
import com.zaltatro.android.musiccircle.adapter2.DynamicListAdapter;
import com.zaltatro.android.musiccircle.adapter2.ListEntry;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.bean.DynamicInfoEntity;
import com.zaltatro.android.musiccircle.event.DynamicStateListHolder;
import com.zaltatro.android.musiccircle.event.MzTabEvent;
import com.zaltatro.android.musiccircle.protocol2.DynamicListRequest;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.BaseDialog2;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.event.StatEventFactory;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 动态列表主页MVP的presenter
 */
public class DynamicListPresenter implements DynamicContract.DynamicPresenter {
    /**
     * Receives every load result and follow change on the main thread.
     */
    private DynamicContract.DynamicListView view;
    /**
     * Set by a type 0 result that carries a non-empty realLastFileId, or by a type 1 result only
     * while it is still empty; getEmptyText returns it.
     */
    private String lastFileId;
    protected SubscriptionManager2 subscriptions;
    /**
     * Sent as abs svar3 in the follow-click trace built by toggleFollow.
     */
    private String traceSource;
    /**
     * Created on the IO thread by the first loadDynamicList, so it stays null before then and
     * toggleFollow returns without acting.
     */
    protected CommentFollowManager commentLoader = null;
    /**
     * Recomputed only by type 0 loads or loads from fileId "0"; it starts false, so canLoadMore
     * reports false until such a load completes.
     */
    private boolean hasMore;
    /**
     * Set at the start of loadDynamicList and cleared when its result or error arrives, so a
     * second load cannot start meanwhile.
     */
    private volatile boolean loading = false;
    /**
     * Sent with every list request; nothing in this class changes it apart from setCursorId.
     */
    private long cursorId = 0;
    /**
     * Passes each follow-count change to the view as a follow flag plus user id, and skips it when
     * no view is set.
     */
    private CommentFollowManager.FollowCountListener loaderListener = new CommentFollowManager.FollowCountListener() {
        @Override
        public void onFollowCountChanged(String userId, int countStatus) {
            if (DynamicListPresenter.this.view != null)
                DynamicListPresenter.this.view.showFooter(CommentFollowManager.isFollowStatus(countStatus), userId);
        }
    };
    /**
     * The anchor for loadMore, taken from a non-empty realFirstFileId in type 1 results and
     * overwritten by showHint; getFirstFileId maps an empty value to "0".
     */
    private String firstFileId;
    /**
     * Overwritten by the ext value of each status 1 result.
     */
    private String extInfo;
    /**
     * Lets updateFooterState pick a footer for an empty list that still has more to load; a load
     * that returns no entity resets it to false.
     */
    private boolean emptyHintShown=false;

    public DynamicListPresenter(DynamicContract.DynamicListView view) {
        this.view = view;
        this.subscriptions = SubscriptionManager2.getInstance();
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public DynamicListPresenter setTraceSource(String traceSource) {
        this.traceSource = traceSource;
        return this;
    }

    /**
     * Takes effect for requests made after the call, because fetchDynamicInfo reads the field when
     * each request runs on the IO thread.
     */
    public void setCursorId(long cursorId) {
        this.cursorId = cursorId;
    }




    /**
     * Runs a like or comment action on the IO thread and ignores its result. For a DynamicEntity
     * the list entry type picks the action: 10 and 12 cancel an opus praise, 11 and 13 send a
     * video praise, and 14 likes a short video using the long-click flag. Every other type, and
     * every entity that is not a DynamicEntity, opens the comment instead.
     */
    @Override
    public <T extends CommentEntityWithMusicInfo> void prepareCommentAction(final T entity, final boolean isLongClike) {
        Subscription subscription = Observable.just("")
                .observeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Func1<String, CommentResult>() {
                    @Override
                    public CommentResult call(String requestString) {
                        if (entity instanceof DynamicEntity) {
                            ListEntry entry = DynamicEntityHelper.buildItem((DynamicEntity) entity, false);
                            try {
                                switch (entry.getType()) {
                                    case 10:
                                    case 12:
                                        return DynamicActionUtils.cancelOpusPraise((DynamicEntity) entity);
                                    case 11:
                                    case 13:
                                        return DynamicActionUtils.sendVideoPraise((DynamicEntity) entity);

                                    case 14:
                                        return DynamicActionUtils.likeShortVideo((DynamicEntity) entity, isLongClike);

                                    // An unlisted type breaks out of the switch and reaches
                                    // openComment below.
                                    default:
                                        break;

                                }
                            } catch (Exception e) {
                                // A praise call that throws yields null, which the empty
                                // subscriber ignores; this path does not fall back to openComment.
                                return null;
                            }

                        }
                        return DynamicActionUtils.openComment(entity);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<CommentResult>() {
                    @Override
                    public void call(CommentResult commentResult) {
                        // 结果不做处理
                    }
                });

        // Tracked so that cancelRequests can drop the action if it is still running.
        subscriptions.add(subscription);
    }


    /**
     * The type argument is ignored. Every call loads with type 1, anchored at getFirstFileId(),
     * which stays "0" until a result supplies realFirstFileId; once a result brings "abc", the
     * next call loads from "abc".
     */
    @Override
    public void loadMore(int type) {

        loadDynamicList(getFirstFileId(), 1);

    }


    /**
     * Returns the request's result directly, which is why loadDynamicList calls it on the IO
     * scheduler.
     */
    public DynamicInfoEntity fetchDynamicInfo(int qryType, String fileId) {
        DynamicInfoEntity entity;
        // With no network, no online mode or no login, no request is sent. A stub comes back with
        // status 0 and isMore 0, and err_code -1 when logged out or 0 otherwise. In onResult,
        // err_code 0 with an empty message takes the network-error toast path, and -1 does not.
        if (!DisplayUtils.isNetworkAvailable() ||
                !EnvManager.isOnline() ||
                !UserPrefs.isLogin()) {
            entity = new DynamicInfoEntity();
            if (!UserPrefs.isLogin()) {
                entity.err_code = -1;
            } else
                entity.err_code = 0;
            entity.status = 0;
            entity.isMore = 0;
            return entity;
        }
        // The file id goes through MusicZoneManager.parseCasValue and is sent as a string together
        // with the current cursorId.
        entity = new DynamicListRequest().request(qryType, MusicZoneManager.parseCasValue(fileId) + "", cursorId);
        // Invalid entries are removed before the list reaches the adapter.
        DynamicFilter.filterInvalidEntities(entity.list);
        return entity;

    }


    /**
     * Type 1 sends qryType 1 and inserts the rows at the adapter head. Type 0 sends qryType 0 and
     * appends them at the tail. A fileId of "0" marks the first-page load that refresh() issues,
     * and that loadMore() issues while no first id is known.
     */
    @Override
    public void loadDynamicList(final String fileId, int type) {
        final boolean loadMore = type == 1;
        // A call made while another load runs is dropped, not queued.
        if (isLoading()) {
            return;
        }
        setLoading(true);
        // For a type 1 load from "0", the empty view is shown before the request starts.
        if ("0".equalsIgnoreCase(fileId) && type == 1) {
            view.showEmptyView();
        }
        Subscription subscription = Observable.just("")
                .observeOn(Schedulers.io())
                .map(new Func1<String, DynamicInfoEntity>() {
                    @Override
                    public DynamicInfoEntity call(String s) {
                        // Built, given the listener, refreshed and registered only once, by the
                        // first load; later loads reuse the same instance.
                        if (commentLoader == null) {
                            commentLoader = new CommentFollowManager();
                            commentLoader.setListener(loaderListener);
                            commentLoader.refresh();
                            commentLoader.register();
                            CommentConfigLoader.loadConfig();
                        }
                        if (loadMore) {
                            return fetchDynamicInfo(1, fileId);
                        } else {
                            return fetchDynamicInfo(0, fileId);

                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DynamicInfoEntity>() {
                       @Override
                       public void call(DynamicInfoEntity entity) {
                           onResult(entity);
                       }

                       public void onResult(DynamicInfoEntity entity) {
                           // For type 1 loads the view's loading indicator is hidden, but only
                           // while the view is visible.
                           if (loadMore) {
                               if (view.isVisible()) {
                                   view.hideLoading();
                               }
                           }
                           if (entity != null) {
                               // Status 1 is the success path. Any other status goes to the error
                               // handling below, which can still change hasMore.
                               if (entity.status == 1) {
                                   DynamicListAdapter adapter = view.getAdapter();
                                   adapter.setRefreshFlag(entity.isRcmdListCanBeShown);
                                   view.showConfig(entity.dynamicConfigInfo);
                                   if (loadMore) {
                                       // 插入到adapter的头部
                                       adapter.insertItems(0,
                                               DynamicEntityHelper.toItemList(entity.list));
                                       // view.loadMore gets the number of inserted rows, and only
                                       // when at least one row arrived.
                                       if (entity.list != null && entity.list.size() > 0) {
                                           view.loadMore(entity.list.size());
                                       }
                                       if (!TextUtils.isEmpty(entity.incomingDytip)) {
                                           view.showEmptyText(entity.incomingDytip);
                                       }
                                       view.showMenu(entity.menuOfDynamic, null);
                                       view.showCount(entity.itemHeaderOn);
                                       StatisticsReporter.report(EasyTraceKeys.DYNAMIC_LIST_LOADED);
                                   } else {
                                       // 添加到adapter的尾部
                                       adapter.appendItems(DynamicEntityHelper.toItemList(entity.list));
                                   }
                                   // Notified once, after either the insert or the append.
                                   adapter.notifyDataSetChanged();
                                   // 记录最后一条数据的id
                                   if (type == 0 && !TextUtils.isEmpty(entity.realLastFileId) ||
                                           type == 1 && TextUtils.isEmpty(lastFileId)) {
                                       // Because && binds before ||, the test reads (type 0 and a
                                       // non-empty realLastFileId) or (type 1 and no lastFileId
                                       // yet). Type 0 pages therefore keep moving the id forward,
                                       // while type 1 loads set it only the first time, possibly
                                       // to an empty value.
                                       lastFileId = entity.realLastFileId;
                                   }
                                   extInfo = entity.ext;
                                   if (loadMore) {
                                       // An empty realFirstFileId keeps the previous anchor for
                                       // the next loadMore.
                                       if (!TextUtils.isEmpty(entity.realFirstFileId))
                                           firstFileId = entity.realFirstFileId;
                                       view.jumpToDetail(entity.desc, entity.descCircle, entity.descType, entity.descUrl);
                                       // Only the "0" load shows the topic tag and calls the
                                       // view's cancelRequests.
                                       if ("0".equals(fileId)) {
                                           view.showTopicTag(entity.tag);
                                           view.cancelRequests();
                                       }
                                   }
                                   // Only type 0 loads and "0" loads recompute hasMore; a type 1
                                   // load from a real anchor leaves it unchanged. A null list
                                   // counts as no more, whatever isMore says.
                                   if (!loadMore || "0".equals(fileId)) {
                                       hasMore = entity.list != null && 1 == entity.isMore;
                                       if (!hasMore) {
                                           view.showHint("暂无更多动态");
                                       }
                                   }
                                   // A type 0 page with no rows ends paging even when isMore is 1.
                                   // The view is told only when it already holds rows.
                                   if (!loadMore) {
                                       if (entity.list == null || entity.list.size() == 0) {
                                           hasMore = false;
                                           if (view.getAdapter() != null && view.getAdapter().getCount() > 0) {
                                               view.setHasMore(hasMore);
                                           }
                                       }
                                   }
                                   // isFirstPage is true only for a type 1 load from "0".
                                   updateFooterState(entity, adapter, loadMore && "0".equals(fileId));
                                   // The follow manager is bound to the view again after every
                                   // outcome, including error statuses and null results.
                                   view.bindCommentHelper(commentLoader, true);
                                   // MzTabEvent is posted only when the tab entity exists. The
                                   // state holder is posted when either the cover image or the
                                   // state list is present.
                                   if ("0".equalsIgnoreCase(fileId)) {
                                       // 将主页信息封装成event
                                       if (entity.mzTabEntity != null)
                                           EventBus.getDefault().post(new MzTabEvent(entity.mzTabEntity));
                                       // 更新封面与状态
                                       if (!TextUtils.isEmpty(entity.imageCoverOfList) || !CollectionUtils.isEmpty(entity.dynamicStateEntities))
                                           EventBus.getDefault().post(new DynamicStateListHolder(entity.imageCoverOfList, entity.dynamicStateEntities));
                                   }
                               } else {
                                   // Error code 10015 ends paging for type 0 and "0" loads, and
                                   // shows no toast.
                                   if (10015 == entity.err_code) {
                                       if (!loadMore || "0".equals(fileId)) {
                                           hasMore = false;
                                       }
                                   } else {
                                       if (!loadMore || "0".equals(fileId)) {
                                           hasMore = entity.list != null && 1 == entity.isMore;
                                       }
                                       // err_code 0 with no message is treated as a network
                                       // failure: a toast is shown, the view is told there is no
                                       // more, and hasMore is cleared only for type 0 loads.
                                       if (entity.err_code == 0 && TextUtils.isEmpty(entity.message)) {// 网络异常
                                           ToastUtils.showToast(KGApplication.getContext(), R.string.c2a);
                                           if (!loadMore) {
                                               hasMore = false;
                                           }
                                           view.setHasMore(false);
                                       }
                                   }
                                   view.bindCommentHelper(commentLoader, true);
                                   // A failed "0" load shows the error view only when the adapter
                                   // holds nothing.
                                   if (loadMore && "0".equals(fileId)) {
                                       showEmptyIfNeeded();
                                   }
                               }
                               // Cleared for both success and failure statuses, after all view
                               // updates have run.
                               setLoading(false);
                           } else {
                               // A null entity leaves paging open and blanks the hint for type 0
                               // and "0" loads, so canLoadMore reports true again.
                               if (!loadMore || "0".equals(fileId)) {
                                   hasMore = true;
                                   view.showHint("");
                               }
                               view.bindCommentHelper(commentLoader, true);
                               setLoading(false);
                               emptyHintShown = false;
                           }
                       }
                   }, new Action1<Throwable>() {
                       @Override
                       public void call(Throwable throwable) {
                           onLoadError(throwable);
                       }

                       // Clears loading first so that a retry can start. Only failures of a type 1
                       // load from "0" go to ExceptionReporter, with the message, user id, current
                       // time and device info.
                       public void onLoadError(Throwable e) {
                           setLoading(false);
                           if (loadMore) {
                               if (view.isVisible()) {
                                   view.hideLoading();
                               }
                           }
                           if (loadMore && "0".equals(fileId)) {
                               ExceptionReporter.getInstance()
                                       .report(
                                               11609460,
                                               "msg=" + e.getMessage() + " userId:"
                                                       + UserPrefs.getValidUserId() + " time:"
                                                       + System.currentTimeMillis()
                                                       + " " + DisplayUtil.getDeviceInfo(KGApplication.getContext()));

                           }
                           e.printStackTrace();
                       }
                   }
                );

        subscriptions.add(subscription);
    }

    /**
     * Called only after a failed "0" load; the error view appears only when the adapter exists and
     * is empty.
     */
    private void showEmptyIfNeeded() {
        if (view.getAdapter() != null && view.getAdapter().getCount() == 0) {
            view.showErrorView();
        }
    }

    /**
     * Loads from "0" with type 1, so rows go to the adapter head and the first-page handling runs.
     * It returns at once if a load is already running.
     */
    @Override
    public void refresh() {
        loadDynamicList("0", 1);
    }


    /**
     * An empty first page shows no content. Otherwise the view changes only when paging has ended,
     * the adapter holds rows, or emptyHintShown is set: rows give content, plus a title update on
     * the first page, and no rows give no content. For example, isFirstPage false, hasMore true,
     * zero rows and emptyHintShown false change nothing.
     */
    private void updateFooterState(DynamicInfoEntity entity, DynamicListAdapter adapter, boolean isFirstPage) {
        if (isFirstPage && adapter.getCount() == 0) {
            view.showNoContent();

        } else if (!hasMore || adapter.getCount() != 0 || emptyHintShown) {
            if (adapter.getCount() > 0) {
                view.showContent();
                if (isFirstPage) {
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

    /**
     * Returns lastFileId as recorded by loadDynamicList.
     */
    @Override
    public String getEmptyText() {
        return lastFileId;
    }

    public String getFirstFileId() {
        return TextUtils.isEmpty(firstFileId) ? "0" : firstFileId;
    }

    /**
     * Stores the argument as firstFileId, making it the anchor of the next loadMore; an empty
     * value falls back to "0".
     */
    @Override
    public void showHint(String emptyText) {
        firstFileId = emptyText;
    }

    public synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * Returns hasMore as last set by loadDynamicList.
     */
    @Override
    public boolean canLoadMore() {
        return hasMore;
    }

    /**
     * Returns 0 on every call.
     */
    @Override
    public int getContentType() {
        return 0;
    }


    /**
     * Asks the user to confirm, with the user name filled into the formatted prompt. Confirming
     * calls CommentFollowManager.follow with a non-follow statistics event and the fixed source
     * type 31. Cancelling dismisses the dialog.
     */
    private void showUnfollowDialog(final CommentEntity entity) {
        LayoutInflater inflater = LayoutInflater.from(view.getContext8());
        View v = inflater.inflate(R.layout.nt, null);
        ((TextView) v.findViewById(R.id.dzp)).setText(String.format(view.getContext8().getString(R.string.cuf), entity.userName));
        final BaseDialog2 dialog = new BaseDialog2(view.getContext8());
        dialog.setButtonMode(2);
        dialog.setBodyView(v);
        dialog.setTitleVisible(false);
        dialog.setNegativeHint(view.getContext8().getString(com.zaltatro.common.R.string.unfocus_singer_cancel));
        dialog.setPositiveHint(view.getContext8().getString(com.zaltatro.common.R.string.unfocus_singer_btn));
        dialog.setOnDialogClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                //取消关注
                CommentFollowManager.follow(entity.userId, commentLoader, view.getContext8(), buildStatisticsParam(false, entity.userId), 31);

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


    /**
     * Returns without acting before the first load has created commentLoader, or when
     * MusicStoreUtils.checkAvailable fails.
     */
    @Override
    public void toggleFollow(CommentEntity entity) {
        if (commentLoader == null) {
            return;
        }
        if (MusicStoreUtils.checkAvailable(view.getContext8())) {

            EasyTraceTask task = new EasyTraceTask(EasyTraceEvent.FOLLOW_CLICK);
            task.setSvar2(entity.buildFormatedBIData());
            // A user who is already followed goes through the confirmation dialog. Anyone else is
            // followed at once, with the source type from MusicCircleUtils.getSourceType(entity,
            // 31).
            if (DynamicActionUtils.isFollowStatus(commentLoader.getFollowCount(entity.userId))) {
                task.setSvar1("取消关注");
                showUnfollowDialog(entity);
            } else {
                task.setSvar1("关注");
                CommentFollowManager.follow(entity.userId, commentLoader, view.getContext8(), buildStatisticsParam(true, entity.userId), MusicCircleUtils.getSourceType(entity, 31));
            }
            task.setFo("我的投稿");
            task.setFt("主页-关注按钮");
            task.setIvar3("我的动态");
            task.setAbsSvar3(traceSource);
            // The trace is sent for both branches and carries the action label and traceSource.
            // For dynamic entities it is also recorded in the default DynamicStatManager stat.
            BackgroundServiceUtil.trace(task);
            if (entity instanceof DynamicEntity) {
                DynamicStatManager.getInstance().getDefaultStat().recordStatisticsEvent((DynamicEntity) entity, task);
            }
        }
    }

    /**
     * Returns null when there is no view, no fragment, or no DelegateFragment parent. follow
     * selects StatEventFactory.create; otherwise createDefault is used.
     */
    private StatisticsEvent buildStatisticsParam(boolean follow, String userId) {
        if (view != null && view.getFragment() != null) {
            DelegateFragment fragment = view.getFragment();
            if (fragment.getParentFragment() instanceof DelegateFragment) {
                String sourcePath = ((DelegateFragment) fragment.getParentFragment()).getSourcePath();
                // The parent's source path has "//" collapsed, gets "/音乐圈" appended if it lacks
                // it, and then gets the api_title argument appended when one is set. For example,
                // "首页//发现" with api_title "热门" gives "首页/发现/音乐圈/热门".
                sourcePath = sourcePath.replaceAll("//", "/");
                if (!sourcePath.contains("音乐圈")) {
                    sourcePath = sourcePath + "/音乐圈";
                }
                if (fragment.getArguments() != null && !TextUtils.isEmpty(fragment.getArguments().getString("api_title"))) {
                    sourcePath = sourcePath + "/" + fragment.getArguments().getString("api_title");
                }
                if (follow)
                    return StatEventFactory.create("音乐圈", sourcePath, userId);
                else
                    return StatEventFactory.createDefault("音乐圈", sourcePath, userId);

            }
        }
        return null;
    }

    /**
     * Clears every subscription held by the SubscriptionManager2 instance and unregisters the
     * follow manager. commentLoader stays set, so later loads reuse it without registering it
     * again.
     */
    @Override
    public void cancelRequests() {
        if (subscriptions != null) {
            subscriptions.clear();
        }
        if (commentLoader != null)
            commentLoader.unregister();
    }


}

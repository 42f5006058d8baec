/*
 * Drives an MV detail screen by running background requests and pushing their results into the
 * view it was built with. requestMvDetailInfo is the entry point: once details arrive it writes
 * them back into the MV, updates the fragment, then starts the related-MV load, the like-count
 * fetch, the follow-status query and, outside plugin mode, the play-url request. Each request kind
 * keeps its own Subscription field and cancels the previous one before starting, so only the
 * latest result of a kind reaches the view. Three flags gate repeats: related MVs load at most
 * once while loading or after a non-empty result, and the play url is requested until a result is
 * delivered. Follow and like actions report statistics through EasyTraceTask and
 * StatisticsReporter.
 */
package com.zaltatro.android.mv;

import android.text.TextUtils;

import com.zaltatro.android.ads.api.AdService;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.FollowHelper;
import com.zaltatro.android.ksplugin.KsPluginUtils;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.mv.comment.protocol.LikeCommentRequest;
import com.zaltatro.android.mv.request.MvDetailRequest;
import com.zaltatro.android.mv.request.MvPlayRequest;
import com.zaltatro.android.mv.request.MvRelatedLoader;
import com.zaltatro.android.netmusic.bills.singer.event.SingerBillsRequest;
import com.zaltatro.android.netmusic.discovery.flow.stat.FlowStatKeys;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.LikeCountFetcher;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.entity.LikeCountResult;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.msgcenter.protocol.RelationshipProtocol;
import com.zaltatro.common.statistics.event.StatEventFactory;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.bills.singerfollow.FollowSinger;
import com.zaltatro.framework.netmusic.bills.singer.follow.FollowSingerResult;
import com.zaltatro.framework.netmusic.bills.singer.follow.SingerFollowQuery;
import com.zaltatro.framework.netmusic.bills.singer.follow.SingerFollowStatus;
import com.zaltatro.framework.netmusic.entity.ListResponse;
import com.zaltatro.framework.netmusic.page.protocol.PageRequest;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.e_2;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * MV详情页Presenter
 */
public class MvPresenter implements MvContract.MvActionListener {
    /**
     * Most handlers call this view and its fragment without a null check, so both need to be set
     * for as long as a request can still deliver a result.
     */
    private MvContract.FavoriteManager view;

    /**
     * One handle per request kind: each starter unsubscribes the previous handle of its kind
     * before storing the new one, so a repeated call replaces the older request, and
     * cancelRequests stops all of them at once.
     */
    private Subscription detailSubscription;
    private Subscription userFollowSubscription;
    private Subscription singerFollowSubscription;
    private Subscription relatedSubscription;
    private Subscription playUrlSubscription;
    private Subscription pageItemSubscription;

    /**
     * Like-count and like requests follow the same replace-then-store rule as the handles above.
     */
    private Subscription likeCountSubscription;
    private Subscription likeSubscription;

    /**
     * relatedLoaded becomes true only after a non-empty related list arrives; relatedLoading is
     * true from the start of loadRelatedMvs until its success or error callback; together they let
     * at most one related load run and stop reloading once a list is shown.
     */
    private boolean relatedLoaded = false;
    private boolean relatedLoading = false;
    /**
     * Set when a play-url result is delivered (not on error), after which requestPlayUrl returns
     * at once.
     */
    private boolean playUrlRequested = false;

    public MvPresenter(MvContract.FavoriteManager view) {
        this.view = view;
    }

    /**
     * 取消所有请求
     */
    @Override
    public void cancelRequests() {
        // Unsubscribes the eight stored handles in one call; the chain started by followSinger is
        // not kept in a field, so it is not reached from here.
        RxUtils.unsubscribe(new Subscription[]{
                detailSubscription,
                userFollowSubscription,
                singerFollowSubscription,
                relatedSubscription,
                playUrlSubscription,
                pageItemSubscription,
                likeCountSubscription,
                likeSubscription
        });
    }

    /**
     * 请求MV详情
     */
    @Override
    public void requestMvDetailInfo(final MV mv) {
        // A null MV returns before the previous detail request is cancelled, so one already
        // running keeps going.
        if (mv == null) {
            DebugLog.debug("mv-time", "requestMVDetailInfo  return");
            return;
        }
        if (DebugLog.isDebug) {
            DebugLog.debug("mv-detail-dev", "requestMVDetailInfo: ");
        }
        // Cancelling first means a slower earlier request can no longer overwrite the MV with
        // stale details.
        RxUtils.unsubscribe(detailSubscription);

        // The network call sits in the Func1 placed after Schedulers.io() in the chain, and every
        // view update sits in the Action1 placed after AndroidSchedulers.mainThread().
        detailSubscription = e_2.a((Object) null)
                .a(Schedulers.io())
                .d(new Func1<Object, MvDetailRequest.FavoriteCounter>() {
                    @Override
                    public MvDetailRequest.FavoriteCounter call(Object o) {
                        // The request is keyed by the MV's singer name; the counter it returns
                        // carries the cover, labels, counts, orientation and extra-entry data used
                        // in the handler below.
                        MvDetailRequest.FavoriteCounter counter = new MvDetailRequest().request(mv.getSingerName());
                        // The wait happens after the request and before the counter is passed on,
                        // so the view handler below never runs ahead of the fragment's first
                        // start.
                        view.getFragment().waitForFragmentFirstStart();
                        return counter;
                    }
                })
                .a(AndroidSchedulers.mainThread())
                .a(new Action1<MvDetailRequest.FavoriteCounter>() {
                    @Override
                    public void call(MvDetailRequest.FavoriteCounter counter) {
                        DebugLog.debug("mv-time", "requestMVDetailInfo  lazyInitViews");
                        // Views are initialised here, ahead of every update below that writes to
                        // them.
                        view.getFragment().lazyInitViews();
                        // An empty cover url leaves both the shown cover and the MV's stored cover
                        // unchanged.
                        if (!TextUtils.isEmpty(counter.coverUrl)) {
                            view.updateCover(counter.vertical, counter.coverUrl);
                            mv.setCoverUrl(counter.coverUrl);
                        }
                        // Labels are shown only when the list has items; an empty or missing list
                        // makes no call.
                        if (!CollectionUtils.isEmpty(counter.labels)) {
                            view.showLabels(counter.labels);
                        }

                        // 回写请求数据到MV对象
                        mv.setDescription(counter.description);
                        mv.setPublishTime(counter.publishTime);
                        mv.setPlayCount(counter.playCount);
                        mv.setCollectCount(counter.collectCount);
                        mv.setShareCount(counter.shareCount);
                        mv.setCommentCount(counter.commentCount);
                        mv.setVertical(counter.vertical);
                        // Display type follows orientation: a vertical counter gives 4, otherwise
                        // 2.
                        mv.setDisplayType(counter.vertical ? 4 : 2);
                        // Detail is shown before the fragment is marked loaded and told it is
                        // ready, so its onDetailReady work sees the filled-in MV.
                        view.showDetail(counter);
                        view.getFragment().setDetailLoaded(true);
                        view.getFragment().onDetailReady();

                        // Only portrait or square sizes with both sides positive are applied; for
                        // example 720 wide and 1280 high passes, while 1280 wide and 720 high is
                        // skipped.
                        if (mv.getHeight() > 0 && mv.getWidth() > 0 && mv.getHeight() >= mv.getWidth()) {
                            if (view.getFragment().isPlayable) {
                                // Width is kept in viewType and height in songInfoLayout; when
                                // both already match, updateVideoSize is not called again.
                                if (view.getFragment().viewType != mv.getWidth()
                                        || view.getFragment().songInfoLayout != mv.getHeight()) {
                                    view.getFragment().viewType = mv.getWidth();
                                    view.getFragment().songInfoLayout = mv.getHeight();
                                    view.getFragment().updateVideoSize();
                                }
                            } else {
                                // A fragment that was not yet playable is marked playable and
                                // always gets the size applied.
                                view.getFragment().isPlayable = true;
                                view.getFragment().viewType = mv.getWidth();
                                view.getFragment().songInfoLayout = mv.getHeight();
                                view.getFragment().updateVideoSize();
                            }
                        }

                        // With an extra id, the extra cover replaces the MV cover and the entry is
                        // shown; if that cover url is empty, entry visibility is left as it was.
                        if (counter.hasExtra && counter.extraId > 0) {
                            if (!TextUtils.isEmpty(counter.extraCoverUrl)) {
                                mv.setCoverUrl(counter.extraCoverUrl);
                                view.updateCover(mv.isVertical(), mv.getCoverUrl());
                                view.setExtraEntryVisible(true);
                            }
                        } else if (counter.extraList.size() > 0) {
                            view.setExtraEntryVisible(true);
                        } else {
                            view.setExtraEntryVisible(false);
                        }

                        // The follow-up loads start only after a successful detail result, so a
                        // failed detail request leaves related MVs, like count, follow state and
                        // play url unrequested.
                        loadRelatedMvs();
                        // The like count is keyed by the MV status as text, e.g. status 12345
                        // gives "12345".
                        fetchLikeCount(String.valueOf(mv.getStatus()));
                        queryFollowStatus();
                        // In plugin mode the play url is not requested from here.
                        if (!KsPluginUtils.isPluginMode()) {
                            requestPlayUrl(mv.getSingerName());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The fragment is still marked loaded on failure; view and fragment are
                        // checked here, unlike in the success path.
                        if (view != null && view.getFragment() != null) {
                            view.getFragment().setDetailLoaded(true);
                        }
                        DebugLog.debug("mv-time", "requestMVDetailInfo  failed");
                    }
                });
    }

    /**
     * 请求页面列表项
     */
    @Override
    public void requestPageItem(String listId, int type) {
        // A new page-item request replaces any earlier one of the same kind.
        RxUtils.unsubscribe(pageItemSubscription);
        pageItemSubscription = e_2.a(listId)
                .d(new Func1<String, ListResponse>() {
                    @Override
                    public ListResponse call(String s) {
                        return new PageRequest().request(s);
                    }
                })
                .b(Schedulers.io())
                .a(AndroidSchedulers.mainThread())
                .a(new Action1<ListResponse>() {
                    @Override
                    public void call(ListResponse page) {
                        // Only the first page whose type equals the requested type is shown; if
                        // pages exist but none matches, showPageItem is not called at all.
                        if (page != null && page.getPages() != null && page.getPages().size() > 0) {
                            for (ListResponse.PageItem item : page.getPages()) {
                                if (item != null && type == item.getType()) {
                                    view.showPageItem(item, false);
                                    break;
                                }
                            }
                        } else {
                            // A null response or empty page list clears the item by showing null.
                            view.showPageItem(null, false);
                        }
                    }
                }, new Action1<Throwable>() {
                    // Errors are swallowed, leaving the current page item on screen.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * 查询关注状态（歌手或用户）
     */
    @Override
    public void queryFollowStatus() {
        // A positive user id takes precedence over the singer id; when neither is positive no
        // query runs and follow state is left as is.
        if (view.getFragment().getUserId() > 0L) {
            queryUserFollow(view.getFragment().getUserId());
        } else if (view.getFragment().getSingerId() > 0) {
            querySingerFollow(view.getFragment().getSingerId());
        }
    }

    /**
     * 关注歌手
     */
    @Override
    public void followSinger(final int singerId) {
        // Without a login the method returns before showLoading, so no loading state is left
        // behind; past this point both callbacks call hideLoading.
        if (!view.getFragment().ensureLoggedIn(true, "关注")) {
            return;
        }
        view.getFragment().showLoading();
        e_2.a(singerId)
                .a(Schedulers.io())
                .d(new Func1<Integer, FollowSingerResult>() {
                    @Override
                    public FollowSingerResult call(Integer id) {
                        // The singer id arrives through the chain as an Integer and is followed
                        // with the application context.
                        return new FollowSinger(KGApplication.getContext()).followSinger(id);
                    }
                })
                .a(AndroidSchedulers.mainThread())
                .a(new Action1<FollowSingerResult>() {
                    @Override
                    public void call(FollowSingerResult result) {
                        // Only a non-null result with code 1 counts as success; a null result or
                        // any other code shows the failure toast.
                        if (result != null && result.getCode() == 1) {
                            view.setFollowed(true);
                            view.getFragment().showSuccessedToast("关注成功");
                            // Posting a followed SingerBillsRequest on the default EventBus lets
                            // subscribers elsewhere learn of the new follow.
                            SingerBillsRequest request = new SingerBillsRequest(true);
                            request.setSingerId(singerId);
                            request.setFollowed(true);
                            EventBus.getDefault().post(request);
                            // Passing 0 as user id and the singer id as the second argument makes
                            // reportFollowEvent fill ivar4 and leave svar1 unset.
                            reportFollowEvent(0L, singerId);

                            MV mv = view.getFragment().getCurrentMv();
                            // The MV status goes into ivar1 as text, or an empty string when no
                            // current MV is set; the singer id goes into ivar4.
                            StatisticsReporter.report(StatEventFactory.create(
                                    "视频内页",
                                    view.getFragment().getSourcePath(),
                                    ""
                            ).setIvar1(mv != null ? String.valueOf(mv.getStatus()) : "")
                                    .setIvar4(String.valueOf(singerId)));
                        } else {
                            view.getFragment().showFailToast("关注失败");
                        }
                        // Loading is hidden after either branch, success or failure.
                        view.getFragment().hideLoading();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.getFragment().hideLoading();
                        view.getFragment().showFailToast("关注失败");
                    }
                });
    }

    /**
     * 关注用户
     */
    @Override
    public void followUser(final long userId) {
        // The follow itself, and any login handling, is done by FollowHelper; this class only
        // reacts in its callbacks.
        FollowHelper.followUser(view.getFragment(), userId, 26, new FollowHelper.FollowCallback() {
            @Override
            public void onSuccess(FollowResult2 result, long userId) {
                // Only result code 31702 switches the view to followed; any other code leaves the
                // follow state unchanged.
                if (result.getCode() == 31702) {
                    view.setFollowed(true);
                }
                // The follow event and the statistics are reported on every onSuccess call,
                // whatever its result code.
                reportFollowEvent(userId, 0);

                MV mv = view.getFragment().getCurrentMv();
                // Unlike the singer path, the user id is passed as the third argument of
                // StatEventFactory.create and ivar4 is not set.
                StatisticsReporter.report(StatEventFactory.create(
                        "视频内页",
                        view.getFragment().getSourcePath(),
                        String.valueOf(userId)
                ).setIvar1(mv != null ? String.valueOf(mv.getStatus()) : ""));
            }

            // A failed user follow changes nothing on screen and reports nothing.
            @Override
            public void onFailure(long userId) {
            }
        });
    }

    /**
     * 上报关注事件
     */
    private void reportFollowEvent(long userId, int type) {
        // Both ids are optional: svar1 is set only for a positive user id and ivar4 only for a
        // positive second argument, e.g. (0, 88) fills ivar4 with "88" and leaves svar1 empty.
        EasyTraceTask task = new EasyTraceTask(FlowStatKeys.FOLLOW_EVENT);
        task.setSource(view.getFragment().getSourcePath());
        if (userId > 0L) {
            task.setSvar1(Long.toString(userId));
        }
        if (type > 0) {
            task.setIvar4(Integer.toString(type));
        }
        // MV genre and status are added only when the fragment has a current MV.
        MV mv = view.getFragment().getCurrentMv();
        if (mv != null) {
            task.setSn(mv.getGenre());
            task.setIvar1(String.valueOf(mv.getStatus()));
        }
        StatisticsReporter.report(task);
    }

    /**
     * 点赞MV
     */
    @Override
    public void likeMv(final String objectId) {
        // A repeated like replaces the earlier like request before it finishes.
        RxUtils.unsubscribe(likeSubscription);
        likeSubscription = e_2.a("")
                .b(Schedulers.io())
                .d(new Func1<String, CommentResult>() {
                    @Override
                    public CommentResult call(String s) {
                        // The like is sent for the given object id under the "mvlike" type.
                        return new LikeCommentRequest(objectId, "mvlike").execute(new CommentResult());
                    }
                })
                .a(AndroidSchedulers.mainThread())
                .a(new Action1<CommentResult>() {
                    // The result and any error are ignored; no like count or view state is updated
                    // after liking.
                    @Override
                    public void call(CommentResult result) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * 获取点赞数
     */
    private void fetchLikeCount(String objectId) {
        // A new fetch replaces any earlier one, so only the latest count reaches showLikeCount.
        RxUtils.unsubscribe(likeCountSubscription);
        likeCountSubscription = e_2.a("")
                .b(Schedulers.io())
                .d(new Func1<String, LikeCountResult>() {
                    @Override
                    public LikeCountResult call(String s) {
                        // The count is read under the same "mvlike" type that likeMv uses.
                        return new LikeCountFetcher().fetchLikeCount("mvlike", objectId);
                    }
                })
                .a(AndroidSchedulers.mainThread())
                .a(new Action1<LikeCountResult>() {
                    @Override
                    public void call(LikeCountResult result) {
                        // The result is handed to the view unchecked, null included; errors are
                        // ignored.
                        view.showLikeCount(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * 查询用户关注状态
     */
    private void queryUserFollow(final long userId) {
        // A new user query replaces the previous one for any user.
        RxUtils.unsubscribe(userFollowSubscription);
        userFollowSubscription = e_2.a(userId)
                .b(AndroidSchedulers.mainThread())
                .b(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long id) {
                        // The query is allowed only with network, a logged-in user, and a positive
                        // id that is not the logged-in user's own id.
                        boolean valid = DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext(), true)
                                && UserPrefs.hasValidUser()
                                && id > 0L
                                && id != UserPrefs.getValidUserId();
                        // When the query is not allowed, the follow button is shown for another
                        // user's id and hidden for the user's own id; a non-positive id changes
                        // nothing.
                        if (!valid && id > 0L) {
                            view.setFollowVisible(id != UserPrefs.getValidUserId());
                        }
                        return valid;
                    }
                })
                .a(Schedulers.io())
                .d(new Func1<Long, RelationshipEntity>() {
                    @Override
                    public RelationshipEntity call(Long id) {
                        // The relationship is looked up for this id with 0 as the second argument.
                        return new RelationshipProtocol().query(id, 0);
                    }
                })
                .a(AndroidSchedulers.mainThread())
                .a(new Action1<RelationshipEntity>() {
                    @Override
                    public void call(RelationshipEntity rel) {
                        // Relation values 1 and 3 count as followed; any other value or a null
                        // result sets not followed.
                        boolean followed = rel != null
                                && (rel.relation == 1 || rel.relation == 3);
                        view.setFollowed(followed);
                        // The follow button is made visible after a result for any positive id.
                        if (userId > 0L) {
                            view.setFollowVisible(true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error the follow state is left as it was but the button is still
                        // shown.
                        if (userId > 0L) {
                            view.setFollowVisible(true);
                        }
                    }
                });
    }

    /**
     * 查询歌手关注状态
     */
    private void querySingerFollow(final int singerId) {
        // A new singer query replaces the previous one.
        RxUtils.unsubscribe(singerFollowSubscription);
        singerFollowSubscription = e_2.a(singerId)
                .b(AndroidSchedulers.mainThread())
                .b(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer id) {
                        // Unlike the user check, there is no comparison with the logged-in user's
                        // id here.
                        boolean valid = DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext(), true)
                                && UserPrefs.hasValidUser()
                                && id > 0;
                        // When the query is not allowed for a positive singer id, the follow
                        // button is still shown.
                        if (!valid && id > 0) {
                            view.setFollowVisible(true);
                        }
                        return valid;
                    }
                })
                .a(Schedulers.io())
                .d(new Func1<Integer, SingerFollowStatus>() {
                    @Override
                    public SingerFollowStatus call(Integer id) {
                        return new SingerFollowQuery(KGApplication.getContext()).query(id);
                    }
                })
                .a(AndroidSchedulers.mainThread())
                .a(new Action1<SingerFollowStatus>() {
                    @Override
                    public void call(SingerFollowStatus status) {
                        // Only a confirmed follow (code 1 and followed) changes state; any other
                        // answer leaves the current followed flag as it was.
                        if (status != null && status.getCode() == 1 && status.isFollowed()) {
                            view.setFollowed(true);
                        }
                        // The button is shown after any answer for a positive singer id.
                        if (singerId > 0) {
                            view.setFollowVisible(true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error the follow state is left as it was but the button is still
                        // shown.
                        if (singerId > 0) {
                            view.setFollowVisible(true);
                        }
                    }
                });
    }

    /**
     * 加载相关MV列表
     */
    @Override
    public void loadRelatedMvs() {
        if (DebugLog.isDebug) {
            DebugLog.debug("mv-related-dev", "getMVRelated()");
        }
        // Returns while a load is running or after a non-empty list was shown; clearRelatedLoaded
        // or clearRelatedState reopen it.
        if (relatedLoading || relatedLoaded) {
            DebugLog.debug("mv-time", "getMVRelated  return");
            return;
        }
        // The loading flag is set before the request starts so a second call arriving meanwhile
        // returns at the guard.
        relatedLoading = true;
        RxUtils.unsubscribe(relatedSubscription);

        relatedSubscription = e_2.a((Object) null)
                .a(Schedulers.io())
                .d(new Func1<Object, ArrayList<MV>>() {
                    @Override
                    public ArrayList<MV> call(Object o) {
                        // The fragment's current MV is read on this path and is expected to be
                        // set; its status is used as the MV id and its singer name as the lookup
                        // key.
                        MV currentMv = view.getFragment().getCurrentMv();
                        int mvId = currentMv.getStatus();
                        String singerName = currentMv.getSingerName();
                        if (DebugLog.isDebug) {
                            DebugLog.debug("mv-related-dev", "mvid = " + mvId + ",mvhash = " + singerName);
                        }

                        ArrayList<MV> mvList;
                        // The source is picked by priority: the ad-backed protocol when
                        // MvRelatedProtocol.enabled is set, else RelatedMvProtocol when enabled,
                        // else MvRelatedLoader.
                        if (com.zaltatro.android.mv.protocol.related.MvRelatedProtocol.enabled) {
                            mvList = new ArrayList<>();
                            // Each source receives the MV's source name with "/相关MV" appended as
                            // its source path; a null ad list leaves an empty list.
                            List<MV> adList = requestRelatedAds(
                                    currentMv.getSourceName() + "/相关MV",
                                    mvId, singerName);
                            if (adList != null) {
                                mvList.addAll(adList);
                            }
                        } else if (com.zaltatro.android.mv.protocol.RelatedMvProtocol.isRelatedEnabled()) {
                            mvList = new com.zaltatro.android.mv.protocol.RelatedMvProtocol()
                                    .getRelatedMvList(
                                            currentMv.getSourceName() + "/相关MV",
                                            mvId, singerName, false);
                        } else {
                            mvList = new MvRelatedLoader(view.getFragment().getContext())
                                    .load(currentMv.getSourceName() + "/相关MV", mvId, singerName, false);
                        }

                        if (DebugLog.isDebug) {
                            DebugLog.debug("mv-related-dev", "mvid = " + mvId + ",mvhash = " + singerName + "mvlist:" + mvList);
                        }
                        return mvList;
                    }
                })
                .a(AndroidSchedulers.mainThread())
                .a(new Action1<ArrayList<MV>>() {
                    @Override
                    public void call(ArrayList<MV> mvList) {
                        DebugLog.debug("mv-time", "getMVRelated  lazyInitViews");
                        // Loading ends whether or not the list has items.
                        relatedLoading = false;
                        // A non-empty list marks related MVs as loaded and shows them; an empty or
                        // null list clears them and leaves loaded false, so a later call loads
                        // again.
                        if (!CollectionUtils.isEmpty(mvList)) {
                            relatedLoaded = true;
                            view.setRelatedVisible(true);
                            view.getFragment().setRelatedMvs(mvList);
                        } else {
                            relatedLoaded = false;
                            view.setRelatedVisible(false);
                            view.getFragment().setRelatedMvs(null);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An error resets both flags, so the next loadRelatedMvs call retries; the
                        // related MVs set on the fragment are not cleared here.
                        relatedLoading = false;
                        relatedLoaded = false;
                        DebugLog.debug("mv-time", "getMVRelated  failed");
                        view.setRelatedVisible(false);
                    }
                });
    }

    /**
     * 请求广告相关MV
     */
    private List<MV> requestRelatedAds(String sourcePath, int mvId, String type) {
        // Returns the related MVs built from the ad response, or null when the request throws an
        // IOException, is not successful or has no payload.
        c.s adResponse = null;
        try {
            adResponse = new com.zaltatro.android.mv.protocol.related.MvRelatedProtocol().requestRelated(mvId, type).a();
            if (adResponse != null && adResponse.d() != null) {
                DebugLog.info("doAdvertiseEntr", "doAdvertiseEntr:" + adResponse.d());
            }
        } catch (IOException e) {
            // The IOException is printed and the response stays null, which makes the success
            // check below fail.
            e.printStackTrace();
        }
        if (AdService.isSuccess(adResponse) && AdService.getPayload(adResponse) != null) {
            // The payload is used as a raw List and converted to MVs with the given source path.
            List adList = (List) AdService.getPayload(adResponse);
            if (adList != null) {
                return com.zaltatro.android.mv.protocol.related.MvRelatedProtocol.toMvList(
                        sourcePath, adList);
            }
        }
        return null;
    }

    /**
     * 请求MV播放地址
     */
    public void requestPlayUrl(final String hash) {
        // Once a result has been delivered, later calls return at once; an error leaves the flag
        // false, so the request can be made again.
        if (playUrlRequested) {
            return;
        }
        RxUtils.unsubscribe(playUrlSubscription);
        playUrlSubscription = e_2.a((Object) null)
                .a(Schedulers.io())
                .d(new Func1<Object, MvPlayRequest.MvPlayResult>() {
                    @Override
                    public MvPlayRequest.MvPlayResult call(Object obj) {
                        // The hash parameter is sent as given; requestMvDetailInfo passes the MV's
                        // singer name here.
                        return new MvPlayRequest().request(hash);
                    }
                })
                .a(AndroidSchedulers.mainThread())
                .a(new Action1<MvPlayRequest.MvPlayResult>() {
                    @Override
                    public void call(MvPlayRequest.MvPlayResult result) {
                        // The flag is set for any delivered result, even one that is not shown.
                        playUrlRequested = true;
                        // The view receives the result only when status is 1 and the url is
                        // non-empty.
                        if (result.status == 1 && !TextUtils.isEmpty(result.url)) {
                            view.onPlayResult(result);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * Clears only the loaded flag, so a related load still running keeps blocking new calls until
     * it finishes.
     */
    @Override
    public void clearRelatedLoaded() {
        relatedLoaded = false;
    }

    /**
     * Clears both flags, so loadRelatedMvs runs again at once even while an earlier load is
     * running; that call then unsubscribes the earlier one.
     */
    @Override
    public void clearRelatedState() {
        relatedLoading = false;
        relatedLoaded = false;
    }
}

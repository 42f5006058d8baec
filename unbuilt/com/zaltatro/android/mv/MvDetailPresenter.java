/*
 * Drives a video detail screen: it loads detail data, related videos, like counts, album tracks
 * and follow state in the background and pushes the results to the view on the main thread. Each
 * load keeps its own Subscription field and cancels the previous one before starting again, so a
 * repeated call replaces the earlier request instead of racing it. A successful detail load chains
 * into the related-video, like-count and follow-status loads, and into the extra-info load unless
 * the feature switch is on. Three flags shared with the view's reset calls keep related videos and
 * extra info from being fetched twice.
 */
package com.zaltatro.android.mv;

import android.text.TextUtils;

import com.zaltatro.android.ads.api.AdService;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.FollowHelper;
import com.zaltatro.android.feature.FeatureSwitch;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.mv.comment.protocol.LikeCommentRequest;
import com.zaltatro.android.mv.data.MvDetailFetcher;
import com.zaltatro.android.mv.data.MvRelatedDataSource;
import com.zaltatro.android.mv.data.RequestItem;
import com.zaltatro.android.mv.protocol.MvRelatedListProtocol;
import com.zaltatro.android.mv.protocol.related.MvRelatedProtocol;
import com.zaltatro.android.netmusic.bills.singer.event.SingerBillsRequest;
import com.zaltatro.android.netmusic.discovery.flow.stat.FlowStatKeys;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.LikeCountFetcher;
import com.zaltatro.android.netmusic.discovery.flow.zone.moments.network.entity.LikeCountResult;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.msgcenter.entity.RelationshipEntity;
import com.zaltatro.common.msgcenter.protocol.RelationshipProtocol;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.TraceTaskFactory;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.entity.ListResponse;
import com.zaltatro.framework.netmusic.album.protocol.AlbumListProtocol;
import com.zaltatro.framework.netmusic.bills.protocol.follow.BillFollowProtocol;
import com.zaltatro.framework.netmusic.bills.protocol.follow.BillFollowResult;
import com.zaltatro.framework.netmusic.bills.singerfollow.FollowSinger;
import com.zaltatro.framework.netmusic.bills.protocol.follow.FollowSingerResult;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import network.ApiResponse;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Presenter half of the contract; all UI changes go through the view or its detail fragment, and
 * each result callback is scheduled back on the Android main thread.
 */
public class MvDetailPresenter implements MvDetailContract.Presenter {
    /**
     * Held for the presenter's whole life and read inside every async callback, so callers must
     * not let callbacks outlive the view; unsubscribeAll is the hook for that.
     */
    private MvDetailContract.View view;
    /**
     * One field per independent request so that a reload of one kind cancels only its own earlier
     * request; unsubscribeAll cancels all eight together.
     */
    private Subscription detailSubscription;
    private Subscription vipSubscription;
    private Subscription billSubscription;
    private Subscription relatedSubscription;
    private Subscription linkSubscription;
    private Subscription songListSubscription;
    private Subscription momentsSubscription;
    private Subscription likeSubscription;

    /**
     * relatedLoading blocks new related requests while one is in flight; relatedLoaded blocks them
     * once a non-empty list has been shown. Both are cleared on failure so that a later call can
     * retry.
     */
    private boolean relatedLoaded = false;
    private boolean relatedLoading = false;
    /**
     * Set only when the extra-info request succeeds, whatever its code, so after a success
     * loadExtraInfo does nothing; after a failure it can retry.
     */
    private boolean linkFetched = false;

    public MvDetailPresenter(MvDetailContract.View view) {
        this.view = view;
    }

    @Override
    public void unsubscribeAll() {
        // Meant for teardown; any result that arrives after this is dropped, so no callback
        // touches a view that has gone away.
        RxUtils.unsubscribe(detailSubscription, vipSubscription, billSubscription,
                relatedSubscription, linkSubscription, songListSubscription,
                momentsSubscription, likeSubscription);
    }

    @Override
    public void loadMVDetail(final MV mv) {
        // A null video returns before any subscription is replaced, so an earlier detail request
        // keeps running.
        if (mv == null) {
            DebugLog.log("mv-time", "requestMVDetailInfo  return");
            return;
        }
        if (DebugLog.enabled) {
            DebugLog.log("david", "requestMVDetailInfo: ");
        }
        // Cancels any earlier detail request so that its result cannot overwrite the data for this
        // video.
        RxUtils.unsubscribe(detailSubscription);
        // Starting from a dummy item and switching with observeOn puts the fetch on the io
        // scheduler, while the subscribe callback runs on the main thread.
        detailSubscription = Observable.just((Object) null)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, MvDetailFetcher.FavoriteCounter>() {
                    @Override
                    public MvDetailFetcher.FavoriteCounter call(Object o) {
                        // The singer-name value of the MV is what goes to the fetcher as its key;
                        // the same value is used as the key for extra info.
                        MvDetailFetcher.FavoriteCounter result =
                                new MvDetailFetcher().fetch(mv.getSingerName());
                        // 等待详情页Fragment首次启动完毕
                        view.getDetailFragment().waitForFragmentFirstStart();
                        // The wait above blocks this io thread, so results are applied only after
                        // the fragment has started and its views can be initialised.
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MvDetailFetcher.FavoriteCounter>() {
                    @Override
                    public void call(MvDetailFetcher.FavoriteCounter result) {
                        DebugLog.log("mv-time", "requestMVDetailInfo  lazyInitViews");
                        // Views are initialised lazily here, before any show call below writes
                        // into them.
                        view.getDetailFragment().initViews();
                        // The song name is written back into the MV so that later readers of the
                        // model see the fetched name.
                        if (!TextUtils.isEmpty(result.songName)) {
                            view.showSongInfo(result.downloaded, result.songName);
                            mv.setSongName(result.songName);
                        }
                        // A cover URL from the result wins; otherwise the first user entry with a
                        // non-empty URL supplies the cover after its size placeholder is filled
                        // in, and later entries are ignored.
                        if (!TextUtils.isEmpty(result.coverUrl)) {
                            view.showCoverImage(result.downloaded, result.coverUrl);
                        } else if (result.userList != null && result.userList.size() > 0) {
                            for (int i = 0; i < result.userList.size(); i++) {
                                if (!TextUtils.isEmpty(result.userList.get(i).getUrl())) {
                                    view.showCoverImage(result.downloaded,
                                            fillImageSize(result.userList.get(i).getUrl()));
                                    break;
                                }
                            }
                        }
                        // Tags are shown only when the list holds entries; nothing clears tags
                        // that an earlier load put on screen.
                        if (!CollectionUtils.isEmpty(result.tags)) {
                            view.showTags(result.tags);
                        }
                        // These setters copy the fetched fields into the shared MV, which the
                        // related, like-count and trace code below read back through getStatus,
                        // getWidth and getHeight.
                        mv.setFileName(result.fileName);
                        mv.setStatus(result.status);
                        mv.setWidth(result.width);
                        mv.setHeight(result.height);
                        mv.setSourceId(result.sourceId);
                        mv.setGenreValue(result.genreValue);
                        mv.setDownloaded(result.downloaded);
                        // Default quality depends only on the downloaded flag: 4 when downloaded,
                        // 2 otherwise.
                        mv.setDefaultQuality(result.downloaded ? 4 : 2);

                        // The fragment is marked loaded and its action bar refreshed only after
                        // the MV has been filled in, so both see the new fields.
                        view.onDetailLoaded(result);
                        view.getDetailFragment().setDetailLoaded(true);
                        view.getDetailFragment().refreshActionBar();
                        updatePlayerLayout(mv);
                        // In the VIP branch the hint is turned on only when a VIP song name
                        // exists, and is otherwise left as it was; outside that branch the hint
                        // follows whether the user list has entries.
                        if (result.vip && result.vipTime > 0) {
                            if (!TextUtils.isEmpty(result.vipSongName)) {
                                mv.setSongName(result.vipSongName);
                                view.showSongInfo(mv.isDownloaded(), mv.getSongName());
                                view.setVipHint(true);
                            }
                        } else {
                            if (result.userList != null && result.userList.size() > 0) {
                                view.setVipHint(true);
                            } else {
                                view.setVipHint(false);
                            }
                        }

                        // These follow-up loads start only after a successful detail load, because
                        // they read the status, name and singer ids set above.
                        loadRelatedMvs();
                        loadMomentsLike(String.valueOf(mv.getStatus()));
                        checkFollowStatus();

                        // Extra info is requested only while the feature switch reports
                        // unavailable.
                        if (!FeatureSwitch.isAvailable()) {
                            loadExtraInfo(mv.getSingerName());
                        }
                    }

                    // Resizes the player only for portrait or square videos with known size;
                    // landscape or zero sizes leave the layout as it was.
                    private void updatePlayerLayout(MV mv) {
                        // Example: 720 wide by 1280 high passes both checks; 1280 by 720 fails the
                        // height-at-least-width check and nothing changes.
                        if (mv.getHeight() > 0 && mv.getWidth() > 0) {
                            if (mv.getHeight() >= mv.getWidth()) {
                                // Once the player is enabled, it is re-laid out only when the size
                                // differs from the stored lastWidth and lastHeight, so a repeat
                                // load of the same 720x1280 video does no layout work.
                                if (view.getDetailFragment().playerEnabled) {
                                    if (view.getDetailFragment().lastWidth != mv.getWidth() ||
                                            view.getDetailFragment().lastHeight != mv.getHeight()) {
                                        view.getDetailFragment().lastWidth = mv.getWidth();
                                        view.getDetailFragment().lastHeight = mv.getHeight();
                                        view.getDetailFragment().updatePlayerLayout();
                                    }
                                } else {
                                    // First portrait video: enable the player, record its size and
                                    // lay it out once.
                                    view.getDetailFragment().playerEnabled = true;
                                    view.getDetailFragment().lastWidth = mv.getWidth();
                                    view.getDetailFragment().lastHeight = mv.getHeight();
                                    view.getDetailFragment().updatePlayerLayout();
                                }
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The fragment is marked loaded even when the request fails, so its loaded
                        // state does not hang on a failed request; no views are filled in.
                        if (view != null && view.getDetailFragment() != null) {
                            view.getDetailFragment().setDetailLoaded(true);
                        }
                        DebugLog.log("mv-time", "requestMVDetailInfo  failed");
                    }
                });

    }

    /**
     * Returns an empty string for null or empty input; otherwise each "{size}" token becomes 120,
     * e.g. "img/{size}/a.jpg" becomes "img/120/a.jpg".
     */
    private String fillImageSize(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        } else {
            return source.replace("{size}", "120");
        }
    }

    @Override
    public void loadAlbumItem(final String albumkey, final int musicId) {
        // Cancels the earlier album request so that only the latest album is matched against
        // musicId.
        RxUtils.unsubscribe(songListSubscription);
        // subscribeOn moves the protocol request in map onto the io scheduler; the result is
        // delivered on the main thread.
        songListSubscription = Observable.just(albumkey)
                .map(new Func1<String, ListResponse>() {
                    @Override
                    public ListResponse call(String s) {
                        AlbumListProtocol protocol = new AlbumListProtocol();
                        return protocol.requestAlbumList(albumkey);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ListResponse>() {
                    @Override
                    public void call(ListResponse listResponse) {
                        // The first non-null entry whose id equals musicId is shown and the loop
                        // stops there.
                        if (listResponse != null && listResponse.getEntries() != null
                                && listResponse.getEntries().size() > 0) {
                            for (ListResponse.PageItem song : listResponse.getEntries()) {
                                if (song != null && musicId == song.getId()) {
                                    view.showAlbumItem(song, false);
                                    return;
                                }
                            }
                            return;
                        }
                        // Reached only when the response or its entry list is null or empty, so
                        // the view then gets null.
                        view.showAlbumItem(null, false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    @Override
    public void checkFollowStatus() {
        // A positive follow-singer id is checked first and goes to the relationship lookup;
        // otherwise a positive singer id goes to the bill-follow lookup; with neither id, nothing
        // is requested.
        if (view.getDetailFragment().getFollowSingerId() > 0L) {
            refreshVipState(view.getDetailFragment().getFollowSingerId());
        } else if (view.getDetailFragment().getSingerId() > 0) {
            refreshBillState(view.getDetailFragment().getSingerId());
        }
    }

    @Override
    public void followSinger(final int singerId) {
        // checkLogin returning false ends the call before any loading indicator is shown.
        if (!view.getDetailFragment().checkLogin(true, "关注")) {
            return;
        }
        // The loading indicator is hidden on the success, failure and error paths below.
        view.getDetailFragment().showLoading();
        // The follow request runs on the io scheduler and its result is handled on the main
        // thread.
        Observable.just(singerId)
                .observeOn(Schedulers.io())
                .map(new Func1<Integer, FollowSingerResult>() {
                    @Override
                    public FollowSingerResult call(Integer s) {
                        FollowSinger protocol = new FollowSinger(KGApplication.getContext());
                        return protocol.followSinger(singerId);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowSingerResult>() {
                    @Override
                    public void call(FollowSingerResult followSingerResult) {
                        // Only result code 1 counts as a successful follow; a null result or any
                        // other code shows the failure toast.
                        if (followSingerResult != null
                                && followSingerResult.getCode() == 1) {
                            view.setFollowed(true);
                            view.getDetailFragment().showSuccessedToast("关注成功");
                            // Posts a followed event for this singer on the default EventBus so
                            // that subscribers elsewhere can update their own follow state.
                            SingerBillsRequest request = new SingerBillsRequest(true);
                            request.setSingerId(singerId);
                            request.setFollowed(true);
                            EventBus.getDefault().post(request);
                            // userId 0 means only the singer id is attached to the trace task.
                            reportEasyTrace(0, singerId);

                            MV mv = view.getDetailFragment().getCurrentMv();
                            StatisticsReporter.report(TraceTaskFactory.create(
                                    "视频内页",
                                    view.getDetailFragment().getSourcePath(),
                                    ""
                            ).setIvar1(mv != null ? String.valueOf(mv.getStatus())
                                    : "").setIvar4(String.valueOf(singerId)));
                        } else {
                            // Reports failure but leaves the follow state on the view unchanged.
                            view.getDetailFragment().showFailToast("关注失败");
                        }
                        view.getDetailFragment().hideLoading();
                    }
                }, new Action1<Throwable>() {
                    // A thrown error gets the same failure toast as a non-1 result code.
                    @Override
                    public void call(Throwable throwable) {
                        view.getDetailFragment().hideLoading();
                        view.getDetailFragment().showFailToast("关注失败");
                    }
                });
    }

    @Override
    public void requestUserAction(long userId) {
        // FollowHelper performs the follow for the user id and calls back with the result.
        FollowHelper.followUser(view.getDetailFragment(), userId,
                26, new FollowHelper.FollowCallback() {
                    @Override
                    public void onSuccess(FollowResult2 result, long userId) {
                        // Only code 31702 marks the view as followed, yet the traces below are
                        // reported on every success callback whatever the code.
                        if (result.getCode() == 31702) {
                            view.setFollowed(true);
                        }
                        // singerId 0 means only the user id is attached to the trace.
                        reportEasyTrace(userId, 0);

                        MV mv = view.getDetailFragment().getCurrentMv();
                        StatisticsReporter.report(TraceTaskFactory.create(
                                "视频内页",
                                view.getDetailFragment().getSourcePath(),
                                String.valueOf(userId)
                        ).setIvar1(mv != null ? String.valueOf(mv.getStatus())
                                : ""));
                    }

                    @Override
                    public void onFailure(long userId) {

                    }
                });
    }

    /**
     * Builds a follow-click trace; callers pass one id as zero, so only userId > 0 sets svar1 and
     * only singerId > 0 sets ivar4.
     */
    private void reportEasyTrace(long userId, int singerId) {
        EasyTraceTask task = new EasyTraceTask(FlowStatKeys.MV_FOLLOW_CLICK);
        task.setSource(view.getDetailFragment().getSourcePath());
        if (userId > 0) {
            task.setSvar1(Long.toString(userId));
        }
        if (singerId > 0) {
            task.setIvar4(Integer.toString(singerId));
        }
        // With a current MV the trace also carries its genre and status; without one these fields
        // are left unset.
        MV mv = view.getDetailFragment().getCurrentMv();
        if (mv != null) {
            task.setSn(mv.getGenre());
            task.setIvar1(String.valueOf(mv.getStatus()));
        }
        StatisticsReporter.report(task);
    }

    @Override
    public void loadLikeEntity(final String mvHash) {
        // Cancels the earlier like request so that only one runs at a time.
        RxUtils.unsubscribe(likeSubscription);
        // subscribeOn puts the request on the io scheduler, with the type "mvlike" and the given
        // hash.
        likeSubscription = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, CommentResult>() {
                    @Override
                    public CommentResult call(String s) {
                        return new LikeCommentRequest(mvHash, "mvlike")
                                .execute(new CommentResult());
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<CommentResult>() {
                    @Override
                    public void call(CommentResult commentResult) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    private void loadMomentsLike(String objectId) {
        RxUtils.unsubscribe(momentsSubscription);
        // Cancels the earlier like-count request; the caller passes the MV status as the object
        // id.
        momentsSubscription = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, LikeCountResult>() {
                    @Override
                    public LikeCountResult call(String s) {
                        LikeCountFetcher fetcher = new LikeCountFetcher();
                        // The count is fetched under the "mvlike" type and passed to the view on
                        // the main thread.
                        return fetcher.fetchLikeCount("mvlike", objectId);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<LikeCountResult>() {
                    @Override
                    public void call(LikeCountResult likeCountResult) {
                        view.showLikeCount(likeCountResult);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    private void refreshVipState(final long singerUserId) {
        // Cancels the earlier relationship check so that only the newest id updates the follow
        // button.
        RxUtils.unsubscribe(vipSubscription);
        // subscribeOn the main thread makes the filter run there, since it may update the follow
        // button directly.
        vipSubscription = Observable.just(singerUserId)
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long singerUserId) {
                        boolean network = DisplayUtils.isNetworkAvailable(
                                KGCommonApplication.getContext(), true);
                        // The request goes ahead only with network, a logged-in user and a
                        // positive id that is not the user's own id.
                        boolean allowed = network && UserPrefs.hasValidUser()
                                && singerUserId > 0 && singerUserId != UserPrefs.getValidUserId();
                        // When blocked, the button is shown for other users and hidden for the
                        // user's own id; when the filter rejects, nothing reaches the subscribe
                        // callbacks.
                        if (!allowed && singerUserId > 0) {
                            view.showFollowButton(singerUserId != UserPrefs.getValidUserId());
                        }
                        return allowed;
                    }
                }).observeOn(Schedulers.io())
                .map(new Func1<Long, RelationshipEntity>() {
                    @Override
                    public RelationshipEntity call(Long singerUserId) {
                        // Looks up the relationship between the current user and this id on the io
                        // scheduler.
                        RelationshipProtocol protocol = new RelationshipProtocol();
                        return protocol.request(singerUserId, 0);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RelationshipEntity>() {
                    @Override
                    public void call(RelationshipEntity entity) {
                        // Only relation values 1 and 3 count as followed; a null entity or any
                        // other value sets not-followed.
                        boolean followed = entity != null
                                && (entity.relation == 1 || entity.relation == 3);
                        view.setFollowed(followed);
                        // The follow button becomes visible after a result or an error, so it
                        // appears even when the lookup fails.
                        if (singerUserId > 0) {
                            view.showFollowButton(true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (singerUserId > 0) {
                            view.showFollowButton(true);
                        }
                    }
                });
    }

    private void refreshBillState(final int singerId) {
        RxUtils.unsubscribe(billSubscription);
        // Same flow as the relationship check, but keyed on the singer id and without the
        // own-account check.
        billSubscription = Observable.just(singerId)
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<Integer, Boolean>() {
                    @Override
                    public Boolean call(Integer singgerId) {
                        boolean network = DisplayUtils.isNetworkAvailable(
                                KGCommonApplication.getContext(), true);
                        // The filter uses the singer id captured from the method argument; its
                        // lambda argument holds the same value.
                        boolean allowed = network && UserPrefs.hasValidUser()
                                && singerId > 0;
                        // When blocked by no network or no login, the button is still shown, so
                        // the user can tap it and reach the login check in followSinger.
                        if (!allowed && singerId > 0) {
                            view.showFollowButton(true);
                        }
                        return allowed;
                    }
                }).observeOn(Schedulers.io())
                .map(new Func1<Integer, BillFollowResult>() {
                    @Override
                    public BillFollowResult call(Integer singerId) {
                        // Queries the follow state for this singer on the io scheduler.
                        BillFollowProtocol protocol = new BillFollowProtocol(
                                KGApplication.getContext());
                        return protocol.requestBillFollow(singerId);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BillFollowResult>() {
                    @Override
                    public void call(BillFollowResult entity) {
                        // A result marks followed only when its code is 1 and it reports followed;
                        // otherwise the followed state is not changed here.
                        if (entity != null) {
                            if (entity.getCode() == 1
                                    && entity.isFollowed()) {
                                view.setFollowed(true);
                            }
                        }
                        // As in the relationship check, the button is shown after a result or an
                        // error.
                        if (singerId > 0) {
                            view.showFollowButton(true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (singerId > 0) {
                            view.showFollowButton(true);
                        }
                    }
                });
    }

    /**
     * Runs the related request on the calling thread, which is the io scheduler when called from
     * loadRelatedMvs, and returns null when no usable payload arrives.
     */
    private List<MV> fetchAdvertiseRelated(String sourceName, int mvId, String songname) {
        ApiResponse response = null;
        // An IOException is printed and leaves response null, and the payload check below decides
        // the result.
        try {
            response = new MvRelatedProtocol()
                    .requestRelated(mvId, songname)
                    .execute();
            if (response != null && response.getData() != null) {
                DebugLog.logError("doAdvertiseEntr", "doAdvertiseEntr:" + response.getData());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The payload is used only when AdService reports success and returns one.
        if (AdService.isSuccess(response) && AdService.getPayload(response) != null) {
            // The payload is a raw List, which toMvList turns into MV items tagged with the source
            // name.
            List list = (List) AdService.getPayload(response);
            if (list != null) {
                return MvRelatedProtocol.toMvList(sourceName, list);
            }
        }

        return null;
    }

    @Override
    public void loadRelatedMvs() {
        if (DebugLog.enabled) {
            DebugLog.log("syd", "getMVRelated()");
        }
        // Either flag ends the call, so a second call while loading, or after a non-empty list has
        // been shown, starts no request.
        if (relatedLoading || relatedLoaded) {
            DebugLog.log("mv-time", "getMVRelated  return");
            return;
        }
        // Set before the request starts so that a call arriving while this one runs is refused.
        relatedLoading = true;
        RxUtils.unsubscribe(relatedSubscription);
        relatedSubscription = Observable.just((Object) null)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, ArrayList<MV>>() {
                    @Override
                    public ArrayList<MV> call(Object o) {
                        // list stays null only if the chosen source returns null; the first branch
                        // always yields a list, which may be empty.
                        ArrayList<MV> list = null;
                        // Reads the current MV, whose status and singer-name value the detail load
                        // filled in, as the id and hash.
                        MV mv = view.getDetailFragment().getCurrentMv();
                        int mvid = mv.getStatus();
                        String mvHash = mv.getSingerName();
                        if (DebugLog.enabled) {
                            DebugLog.log("syd", "mvid = " + mvid + ",mvhash = " + mvHash);
                        }
                        // Source choice: the advertise path when MvRelatedProtocol is enabled,
                        // else the related-list protocol when enabled, else the data source built
                        // from the fragment's context.
                        if (MvRelatedProtocol.enabled) {
                            list = new ArrayList<>();
                            List<MV> adList = fetchAdvertiseRelated(
                                    mv.getSourceName() + "/相关MV", mvid, mvHash);
                            if (adList != null) {
                                list.addAll(adList);
                            }
                        } else {
                            if (MvRelatedListProtocol.isRelatedEnabled()) {
                                MvRelatedListProtocol protocol = new MvRelatedListProtocol();
                                list = protocol.getRelatedMvList(mv.getSourceName() + "/相关MV",
                                        mvid, mvHash, false);
                            } else {
                                list = new MvRelatedDataSource(view.getDetailFragment().getContext())
                                        .fetchRelated(mv.getSourceName() + "/相关MV",
                                                mvid, mvHash, false);
                            }
                        }
                        if (DebugLog.enabled) {
                            DebugLog.log("syd", "mvid = " + mvid + ",mvhash = " + mvHash
                                    + "mvlist:" + list);
                        }
                        return list;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<MV>>() {
                    @Override
                    public void call(ArrayList<MV> list) {
                        DebugLog.log("mv-time", "getMVRelated  lazyInitViews");
                        // Cleared on the main thread before the list is checked, so both outcomes
                        // allow the flags to be set again.
                        relatedLoading = false;
                        // A non-empty list sets relatedLoaded and blocks further loads; a null or
                        // empty list leaves it false so that the next call retries.
                        if (!CollectionUtils.isEmpty(list)) {
                            relatedLoaded = true;
                            view.setRelatedState(true);
                            view.getDetailFragment().showRelatedMvs(list);
                        } else {
                            // showRelatedMvs gets null here so that the fragment shows no related
                            // section.
                            relatedLoaded = false;
                            view.setRelatedState(false);
                            view.getDetailFragment().showRelatedMvs(null);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error both flags are cleared and the related state is set false, but
                        // showRelatedMvs is not called, so the fragment keeps whatever it showed
                        // before.
                        relatedLoading = false;
                        relatedLoaded = false;
                        DebugLog.log("mv-time", "getMVRelated  failed");
                        view.setRelatedState(false);
                    }
                });
    }

    /**
     * Public but not part of the contract; called from the detail load with the same singer-name
     * value used as the detail key.
     */
    public void loadExtraInfo(final String mvHash) {
        // Once a fetch has succeeded, later calls return at once and the shown info is not
        // refreshed.
        if (linkFetched) {
            return;
        }
        // The fetch runs on the io scheduler and the result is applied on the main thread.
        RxUtils.unsubscribe(linkSubscription);
        linkSubscription = Observable.just((Object) null)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, RequestItem.Result>() {
                    @Override
                    public RequestItem.Result call(Object o) {
                        return new RequestItem().fetch(mvHash);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RequestItem.Result>() {
                    @Override
                    public void call(RequestItem.Result result) {
                        // Set on any delivered result, even when it is not shown, so a code other
                        // than 1 still stops further fetches.
                        linkFetched = true;
                        // Extra info is shown only for code 1 with non-empty data.
                        if (result.code == 1 && !TextUtils.isEmpty(result.data)) {
                            view.showExtraInfo(result);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Clears only relatedLoaded; if a request is still in flight, relatedLoading keeps blocking
     * loadRelatedMvs until it completes.
     */
    @Override
    public void resetRelatedFlags() {
        relatedLoaded = false;
    }

    /**
     * Clears both flags so that the next loadRelatedMvs starts at once; that call then cancels any
     * in-flight request before replacing it.
     */
    @Override
    public void markRelatedStale() {
        relatedLoading = false;
        relatedLoaded = false;
    }

}

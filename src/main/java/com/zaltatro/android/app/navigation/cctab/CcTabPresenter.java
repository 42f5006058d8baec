/*
 * Presenter for a tab that loads four lists of short-video items and also deletes, unfavorites and
 * shares items and opens related screens. Sources 1 to 3 come from paged list requests and source
 * 4 from a recommend request. Each list has an Observable that emits one LoadResult (with null
 * data on failure) and then completes; it is subscribed on the io scheduler and observed on the
 * Android main thread, where the view is touched only while it is alive. Per-list counters record
 * how many items are loaded, and deletedCount and successCount move the next page's start index
 * back after items leave the server lists. Boolean flags stop a list from starting a second load
 * while one is running, and a static map shared by all instances records ids already seen per list
 * type.
 */
package com.zaltatro.android.app.navigation.cctab;

import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.minelist.ListState;
import com.zaltatro.android.app.navigation.cctab.api.FavoriteListRequest;
import com.zaltatro.android.app.navigation.cctab.api.FocusListRequest;
import com.zaltatro.android.app.navigation.cctab.api.LongVideoEventRequest;
import com.zaltatro.android.app.navigation.cctab.api.RecommendListRequest;
import com.zaltatro.android.app.navigation.cctab.api.UnfavoriteRequest;
import com.zaltatro.android.app.navigation.cctab.fragment.SvUserCCFavListFragment;
import com.zaltatro.android.app.navigation.cctab.stats.CcTabStats;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.share.callback.ShareListener;
import com.zaltatro.common.share.model.ShareCustomContent;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.base.global.GlobalUser;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.pro.http.ListCallback;
import com.zaltatro.fanxing.shortvideo.ShortVideoManager;
import com.zaltatro.fanxing.shortvideo.download.DkDownloadManager;
import com.zaltatro.fanxing.util.ClickThrottle;
import com.zaltatro.fanxing.util.ShortVideoUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.shortvideo.play.SvPlayJumper;
import com.zaltatro.shortvideoplay.shortvideo.usercenter.protocol.OpusDeleteRequest;
import com.zaltatro.shortvideoplay.shortvideo.usercenter.protocol.OpusListRequest;
import com.zaltatro.shortvideoplay.shortvideo.usercenter.entity.SvpLvOpus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;
import rx.schedulers.Schedulers;

public class CcTabPresenter implements CcTabContract.Presenter {
    
    /**
     * Base of the share target url that removeItem extends with a query string.
     */
    protected final String pageUrl = "http://share.example/staticPub/rmobile/shortVideo/views/index.html"; // 分享卡片h5url
    
    /**
     * Receives every result; the Rx callbacks check isViewGone, and the request callbacks check
     * isAlive, before touching it, since replies can arrive after it is gone.
     */
    private final CcTabContract.CcTabView view;
    
    /**
     * Guard for setLoadCallback: set when a source-4 load starts and cleared when its result
     * arrives, so calls made in between return at once.
     */
    private boolean refreshing;
    
    /**
     * Guard for selectAll, set and cleared the same way around a source-1 load.
     */
    private boolean recommendLoading;
    
    /**
     * Guard for updateItems, set and cleared the same way around a source-2 load.
     */
    private boolean pageTwoLoading;
    
    /**
     * Guard for refreshSelection, set and cleared the same way around a source-3 load.
     */
    private boolean pageThreeLoading;
    
    /**
     * Items of source 1 loaded so far; it is the start of the next page and the reload size in
     * setLoadingState.
     */
    private int recommendCount = 0;
    
    /**
     * Items of source 2 loaded so far, used the same way as recommendCount.
     */
    private int pageTwoCount = 0;
    
    /**
     * Items of source 3 loaded so far, used the same way as recommendCount.
     */
    private int pageThreeCount = 0;
    
    /**
     * Successful unfavorites since source 2 was last loaded from the start; subtracted from the
     * next source-2 start because those items no longer hold places in the server list.
     */
    private int successCount = 0;
    
    /**
     * Successful deletes since source 1 was last loaded from the start; subtracted from the next
     * source-1 start for the same reason.
     */
    private int deletedCount = 0;
    
    /**
     * Share-title formats: titleWithNickRes takes the nick name and song name, titleRes only the
     * song name.
     */
    private int titleWithNickRes = R.string.crn;
    private int titleRes = R.string.cro;
    
    /**
     * Static, so every presenter shares it; keyed by list type, each value holding the ids already
     * reported by isItemMatch.
     */
    private static HashMap<Integer, List<String>> seenIdsByType = new HashMap<>();

    /**
     * Holds the int last passed to onShareProgress, which the click and success reports send as
     * the channel.
     */
    int shareChannel = 0;

    /**
     * Returns true when id was already seen for listType, otherwise records it and returns false;
     * calls with ("a",1), ("a",1), ("a",2) give false, true, false. An empty or null id counts as
     * seen and is never stored.
     */
    @Override
    public boolean isItemMatch(String id, int listType) {
        if (TextUtils.isEmpty(id)) {
            return true;
        }

        List<String> seenIds = seenIdsByType.get(listType);
        if (seenIds == null) {
            List<String> value = new ArrayList<>();
            value.add(id);
            seenIdsByType.put(listType, value);
            return false;
        } else if (seenIds.contains(id)) {
            return true;
        } else {
            seenIds.add(id);
            return false;
        }
    }

    /**
     * Told once per load whether the result carried data.
     */
    public interface LoadCallback {
        
        void onLoaded(boolean isNetSucc);
    }
    
    /**
     * Clearing the shared static map gives the new presenter no seen ids, and does the same to any
     * older instance, since they share it.
     */
    public CcTabPresenter(CcTabContract.CcTabView view) {
        this.view = view;
        seenIdsByType.clear();
    }
    
    /**
     * With showLoading, reloads lists 1 to 3 from index 0 plus source 4 and hands all four results
     * to the view at once; without it, only source 4 is loaded and passed to showItemMenu. Returns
     * early when the view is gone.
     */
    @Override
    public void setLoadingState(boolean showLoading, boolean loadMore) {
        if (isViewGone()) {
            return;
        }
        // Reload sizes for sources 1, 2 and 3; 6 is kept on a fresh load.
        int recCnt = 6;
        int flCnt = 6;
        int fvCnt = 6;
        // A fresh load resets the three counters so they are rebuilt from the results.
        if (!loadMore) {
            view.hideLoading();
            recommendCount = 0;
            pageTwoCount = 0;
            pageThreeCount = 0;
        } else {
            // On load-more each list is reloaded from 0 with as many items as it already holds,
            // kept within 5 to 50: a count of 3 gives 5, 20 gives 20 and 72 gives 50.
            recCnt = recommendCount < 5 ? 5 : recommendCount;
            flCnt = pageTwoCount < 5 ? 5 : pageTwoCount;
            fvCnt = pageThreeCount < 5 ? 5 : pageThreeCount;

            recCnt = recCnt > 50 ? 50 : recCnt;
            flCnt = flCnt > 50 ? 50 : flCnt;
            fvCnt = fvCnt > 50 ? 50 : fvCnt;
        }
        if (showLoading) {
            // Slot is source minus one, filled by handleResult as concat emits.
            LoadResult[] results = new LoadResult[4];
            // When the view has no new items during a load-more, fetchRecommend skips its request
            // and emits a source-4 result with no data.
            boolean showRcmTab = !view.hasNewItems() && loadMore;
            // concat subscribes to each Observable only after the one before completes, so the
            // four requests run one after another in this order.
            Observable
                    .concat(getRecommendObservable(0, recCnt), getPageTwoObservable(0, flCnt), getPageThreeObservable(0, fvCnt),
                           fetchRecommend(showRcmTab))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {

                        @Override
                        public void onCompleted() {
                            if (isViewGone()) {
                                return;
                            }
                            // The view gets the results only if at least one list has data; a
                            // fresh load with nothing shows the empty state, while an empty
                            // load-more leaves the lists as they are.
                            boolean hasContent = false;
                            for (LoadResult result : results) {
                                if (result.hasData) {
                                    hasContent = true;
                                    break;
                                }
                            }
                            if (hasContent) {
                                // Under the same conditions that make fetchRecommend skip its
                                // request, source 4 becomes a result with an empty opus, whose
                                // hasData is true.
                                if (isRecommendClosed() || !AudioEffectPreferences.getInstance().isPersonFmEnabled()
                                        || showRcmTab) {
                                    results[3] = new LoadResult(new SvpLvOpus(), 4);
                                }
                                // The fourth argument is the source-4 result, possibly the
                                // placeholder set just above.
                                view.showDeleteDialog(results[0], results[1], results[2], results[3], loadMore);
                            } else if (!loadMore) {
                                view.notifyEmpty();
                            }
                            view.dismissDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Object result) {
                            handleResult((LoadResult)result);
                        }
                        
                        // Stores the result in its slot and rebuilds that list's counter; because
                        // lists 1 and 2 were reloaded from 0, their offset corrections,
                        // deletedCount and successCount, are reset once data arrives.
                        public void handleResult(LoadResult result) {
                            switch (result.source) {
                                case 1:
                                    if (result.hasData) {
                                        deletedCount = 0;
                                        recommendCount = countOf(result);
                                    }
                                    results[0] = result;
                                    break;
                                case 2:
                                    if (result.hasData) {
                                        successCount = 0;
                                        pageTwoCount = countOf(result);
                                    }
                                    results[1] = result;
                                    break;
                                case 3:
                                    if (result.hasData) {
                                        pageThreeCount = countOf(result);
                                    }
                                    results[2] = result;
                                    break;
                                case 4:
                                    results[3] = result;
                                    break;
                            }
                        }
                        
                    });
        } else {
            // Closed within the last three days: the view gets a source-4 result with no data and
            // no request is made.
            if (isRecommendClosed()) {
                view.showItemMenu(new LoadResult(null, 4));
                return;
            }
            fetchRecommend(false).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(Object result) {
                            handleResult((LoadResult)result);
                        }
                        
                        // fetchRecommend emits one result, so the menu is shown once per call.
                        public void handleResult(LoadResult result) {
                            if (isViewGone()) {
                                return;
                            }
                            view.showItemMenu(result);
                        }
                        
                    });
        }
    }

    /**
     * Deletes an item's work on the server: the id goes in the first request argument for type 1
     * and the second for type 2; any other type leaves both empty and ends with a failure toast.
     * Success increments deletedCount so later source-1 pages start earlier, and either outcome
     * passes the server message and item id to the view. Without network only a toast is shown.
     */
    @Override
    public void showItem(final SvpLvOpus.SvpLvItem item) {
        if (item == null) {
            return;
        }
        final AbsBaseActivity context = view.getContext();
        if (NetworkUtils.isNetworkAvailable(context)) {
            OpusDeleteRequest opusDeleteRequest = new OpusDeleteRequest(context);
            String loadId = "";
            String oddLvId = "";
            if (item.type == 2) {
                oddLvId = item.getLvId();
            } else if (item.type == 1) {
                loadId = item.getLvId();
            }
            if (TextUtils.isEmpty(loadId) && TextUtils.isEmpty(oddLvId)) {
                ToastUtils.showToast(context, "作品删除失败！");
                return;
            }
            opusDeleteRequest.request(loadId, oddLvId, new DataCallback(String.class) {

                @Override
                public void success(Object o, long requestId) {
                    String msg = (String) o;
                    if (view.isAlive()) {
                        deletedCount++;
                        view.showDialog(true, msg, item.getLvId());
                    }
                }

                @Override
                public void fail(int errorCode, String msg, ErrorType errorType) {
                    if (view.isAlive()) {
                        view.showDialog(false, msg, item.getLvId());
                    }
                }

            });
        } else {
            ToastUtils.showToast(context, "网络未连接，请检查网络连接情况！");
        }
    }

    /**
     * Emits the first recommended item, or null, then completes; getItems returns this Observable
     * unsubscribed.
     */
    private Observable<SvpLvOpus.SvpLvItem> fetchFirstOpus() {
        return Observable.create(new Observable.OnSubscribe() {

            @Override
            public void call(Object subscriber) {
                fetch((Subscriber<? super SvpLvOpus.SvpLvItem>)subscriber);
            }
            
            public void fetch(final Subscriber<? super SvpLvOpus.SvpLvItem> subscriber) {
                RecommendListRequest request = new RecommendListRequest(view.getContext());
                request.requestRecommend(UserPrefs.getValidUserId(), new ListCallback<SvpLvOpus.SvpLvItem>(SvpLvOpus.SvpLvItem.class) {
                    
                    @Override
                    public void onSuccess(List<SvpLvOpus.SvpLvItem> t) {
                        // An empty list and a failed request both emit null, so subscribers must
                        // handle a null item.
                        if (CollectionUtils.isEmpty(t)) {
                            subscriber.onNext(null);
                        } else {
                            subscriber.onNext(t.get(0));
                        }
                        subscriber.onCompleted();
                    }
                    
                    @Override
                    public void fail(int i, String errorMsg, ErrorType errorType) {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                    }
                    
                });
            }
            
        });

    }
    
    private Observable<LoadResult> getRecommendObservable() {
        return getRecommendObservable(recommendCount, 6);
    }
    
    /**
     * Loads a source-1 page; any non-zero start is lowered by deletedCount, so with 12 loaded and
     * 2 deleted the page starts at 10. A start of 0 is used as is.
     */
    private Observable<LoadResult> getRecommendObservable(final int start, final int limit) {
        return Observable.create(new Observable.OnSubscribe() {

            @Override
            public void call(Object subscriber) {
                fetch((Subscriber<? super LoadResult>)subscriber);
            }
            
            public void fetch(final Subscriber<? super LoadResult> subscriber) {
                int startIndex = start;
                if (start != 0) {
                    startIndex = start - deletedCount;
                }
                OpusListRequest request = new OpusListRequest(KGCommonApplication.getContext());
                request.request(UserPrefs.getValidUserId(), startIndex, limit, new DataCallback(SvpLvOpus.class) {

                    @Override
                    public void success(Object t, long requestId) {
                        subscriber.onNext(new LoadResult((SvpLvOpus) t, 1));
                        subscriber.onCompleted();
                    }

                    @Override
                    public void fail(int errorCode, String msg, ErrorType errorType) {
                        subscriber.onNext(new LoadResult(null, 1));
                        subscriber.onCompleted();
                    }

                });
            }
            
        });
    }
    
    private Observable<LoadResult> getPageTwoObservable() {
        return getPageTwoObservable(pageTwoCount, 6);
    }
    
    /**
     * Loads a source-2 page; any non-zero start is lowered by successCount, so with 18 loaded and
     * 3 unfavorited the page starts at 15.
     */
    private Observable<LoadResult> getPageTwoObservable(final int start, final int limit) {
        return Observable.create(new Observable.OnSubscribe() {

            @Override
            public void call(Object subscriber) {
                fetch((Subscriber<? super LoadResult>)subscriber);
            }
            
            public void fetch(final Subscriber<? super LoadResult> subscriber) {
                int startIndex = start;
                if (start != 0) {
                    startIndex = start - successCount;
                }
                FavoriteListRequest request = new FavoriteListRequest(KGCommonApplication.getContext());
                request.requestFavorites(UserPrefs.getValidUserId(), startIndex, limit, new DataCallback(SvpLvOpus.class) {

                    @Override
                    public void success(Object t, long requestId) {
                        subscriber.onNext(new LoadResult((SvpLvOpus) t, 2));
                        subscriber.onCompleted();
                    }

                    @Override
                    public void fail(int errorCode, String msg, ErrorType errorType) {
                        subscriber.onNext(new LoadResult(null, 2));
                        subscriber.onCompleted();
                    }

                });
            }
            
        });
    }
    
    private Observable<LoadResult> getPageThreeObservable() {
        return getPageThreeObservable(pageThreeCount, 6);
    }
    
    /**
     * Loads a source-3 page at start with no offset correction, since nothing here removes items
     * from this list.
     */
    private Observable<LoadResult> getPageThreeObservable(final int start, final int limit) {
        return Observable.create(new Observable.OnSubscribe() {

            @Override
            public void call(Object subscriber) {
                fetch((Subscriber<? super LoadResult>)subscriber);
            }
            
            public void fetch(final Subscriber<? super LoadResult> subscriber) {
                FocusListRequest request = new FocusListRequest(KGCommonApplication.getContext());
                request.requestFocus(UserPrefs.getValidUserId(), start, limit, new DataCallback(SvpLvOpus.class) {

                    @Override
                    public void success(Object t, long requestId) {
                        subscriber.onNext(new LoadResult((SvpLvOpus) t, 3));
                        subscriber.onCompleted();
                    }

                    @Override
                    public void fail(int errorCode, String msg, ErrorType errorType) {
                        subscriber.onNext(new LoadResult(null, 3));
                        subscriber.onCompleted();
                    }

                });
            }
            
        });
    }
    
    /**
     * Loads source 4. When the list was closed in the last three days, isPersonFmEnabled returns
     * false, or showRcmTab is true, no request is made and a no-data result is emitted. A
     * successful request wraps the returned list, even an empty one, in a new opus, so hasData is
     * true.
     */
    private Observable<LoadResult> fetchRecommend(final boolean showRcmTab) {
        return Observable.create(new Observable.OnSubscribe() {

            @Override
            public void call(Object subscriber) {
                fetch((Subscriber<? super LoadResult>)subscriber);
            }
            
            public void fetch(final Subscriber<? super LoadResult> subscriber) {
                if (isRecommendClosed() || !AudioEffectPreferences.getInstance().isPersonFmEnabled() || showRcmTab) {
                    subscriber.onNext(new LoadResult(null, 4));
                    subscriber.onCompleted();
                    return;
                }
                RecommendListRequest request = new RecommendListRequest(KGCommonApplication.getContext());
                request.requestRecommend(UserPrefs.getValidUserId(), new ListCallback<SvpLvOpus.SvpLvItem>(SvpLvOpus.SvpLvItem.class) {

                    @Override
                    public void onSuccess(List<SvpLvOpus.SvpLvItem> list) {
                        SvpLvOpus opus = new SvpLvOpus();
                        opus.list = list;
                        subscriber.onNext(new LoadResult(opus, 4));
                        subscriber.onCompleted();
                    }

                    @Override
                    public void fail(int errorCode, String msg, ErrorType errorType) {
                        subscriber.onNext(new LoadResult(null, 4));
                        subscriber.onCompleted();
                    }
                    
                });
            }

        });
    }
    
    /**
     * True when there is no view or it reports not alive.
     */
    private boolean isViewGone() {
        return view == null || !view.isAlive();
    }

    /**
     * 3 * 24 * 60 * 60 * 1000 is 259,200,000 ms, which fits in an int; with the default close time
     * 0 the difference is the full current epoch time, so the list counts as open.
     */
    public boolean isRecommendClosed() {// 关闭后三天内
        long time = getCloseTime();
        return System.currentTimeMillis() - time < 3 * 24 * 60 * 60 * 1000;
    }

    /**
     * The key is made per user by appending the valid user id; 0 when nothing is stored.
     */
    private long getCloseTime() {
        long closeTime = SettingPreferences.getInstance().readLong(
                "key_nav_cc_recommend_list_close_time" + UserPrefs.getValidUserId(), 0);
        return closeTime;
    }

    @Override
    public Observable<SvpLvOpus.SvpLvItem> getItems() {
        return fetchFirstOpus();
    }

    /**
     * Builds share content for an item and opens the share panel. The target url is pageUrl with
     * pageType=0, videoId, videoType=1, a fromType chosen by a config flag, and each of the two
     * global user ids only when it is positive. The image is item.covers.get(0), so covers must
     * hold at least one entry.
     */
    @Override
    public void removeItem(SvpLvOpus.SvpLvItem item) {
        StringBuilder h5Url = new StringBuilder();
        h5Url.append(pageUrl);
        h5Url.append("?");
        int sourceFrom = 0;
        h5Url.append("pageType=");
        h5Url.append(sourceFrom);
        h5Url.append("&videoId=");
        h5Url.append(item.getLvId());
        h5Url.append("&videoType=");
        h5Url.append(1);
        if (ConfigManager.getInstance().getBoolean(AppConstants.KUGOU_SHARE_SOURCE)) {
            h5Url.append("&fromType=");
            h5Url.append("kugou");
        } else {
            h5Url.append("&fromType=");
            h5Url.append("duanku");
        }
        // Only the id test decides here, since the builder already holds pageUrl and the query.
        if (h5Url.length() > 0 && GlobalUser.getFanxingUserId() > 0L) {
            h5Url.append("&fxid=");
            h5Url.append(GlobalUser.getFanxingUserId());
        }
        if (h5Url.length() > 0 && GlobalUser.getKugouUserId() > 0L) {
            h5Url.append("&kugouId=");
            h5Url.append(GlobalUser.getKugouUserId());
        }
        String title;
        // Uses the nick-name format when nick_name is set, otherwise the song-only format.
        if (TextUtils.isEmpty(item.nick_name)) {
            title = view.getContext().getResources().getString(titleRes, item.songName);
        } else {
            title = view.getContext().getResources().getString(titleWithNickRes, item.nick_name, item.songName);
        }
        String desc = "来示例短视频，轻松导演专属音乐剧情";
        String url = h5Url.toString();
        String imgUrl = item.covers.get(0);
        String floatContent = "我的/竖屏MVtab";

        ShareCustomContent cShare = new ShareCustomContent();
        cShare.setTitle(title);
        cShare.setContent(desc);
        cShare.setImageUrl(imgUrl);
        cShare.setTargetUrl(url);
        cShare.setFloatContent(floatContent);

        Initiator a = Initiator.create(1213, "");

        // Item fields handed to the share call; chunType gets the raw int type and covers the
        // whole list.
        HashMap params = new HashMap<>();
        params.put("lvid", item.lvidstr);
        params.put("mixid", item.mixid);
        params.put("hash", item.hash);
        params.put("singer", item.singer);
        params.put("songName", item.songName);
        params.put("author", item.nick_name);
        params.put("sourceFrom", item.lvItemType + "");
        params.put("chunType", item.type);
        params.put("covers", item.covers);

        // Exposure is reported before the panel opens; the click and success reports both carry
        // shareChannel, the int last passed to onShareProgress.
        CcTabStats.reportShareExpo(item);
        ShareUtils.shareCCContent(view.getContext(), a, cShare, params,
            false, new ShareListener() {
                @Override
                public void onShareStart() {
                }
                @Override
                public void onShareProgress(int percent) {
                    shareChannel = percent;
                    CcTabStats.reportShareClick(item ,shareChannel);
                }
                @Override
                public void onShareSuccess() {
                    CcTabStats.reportShareSuccess(item, shareChannel);
                }

                @Override
                public void onShareFailure() {
                }
            }, 3, "分享到");
    }
    
    /**
     * Ignored when tapped again within 1000 ms, as decided by ClickThrottle; otherwise reports the
     * tap and opens the short-video flow with source tag 27.
     */
    @Override
    public void loadItems(ListState state) {
        if (ClickThrottle.isRapidTap(1000)) {
            return;
        }
        CcTabStats.reportItemStatus(null, 1, 7);
        CcTabStats.reportTabClick(state.getDisplayType(), 7);
        showShortVideo(27);
    }

    /**
     * Opens the short-video module and, once it reports ready, shows its guide dialog tagged with
     * sourceTag.
     */
    @Override
    public void showShortVideo(final int sourceTag) {
        ShortVideoManager.getInstance().open(KGCommonApplication.getContext(), 
                new ShortVideoManager.ShortVideoCallback() {
                    @Override
                    public void onReady() {
                        ShortVideoUtil.showGuideDialogSimple(view.getContext(), "openShortVideoLv", "", "", "", sourceTag);
                    }
                });

    }
    
    /**
     * Does nothing unless the download manager allows attaching; entering edit mode attaches its
     * view only while it is paused, and leaving edit mode releases it.
     */
    @Override
    public void setEditMode(boolean isEdit) {
        if (DkDownloadManager.getInstance().isAttachEnabled()) {
            if (isEdit) {
                if (DkDownloadManager.getInstance().isPaused()) {
                    DkDownloadManager.getInstance().attachView(view.getContext(), 15);
                }
            } else {
                DkDownloadManager.getInstance().releaseDkView();
            }
        }
    }
    
    /**
     * After a network check and two reports, routes by state.stateCode: 7 opens the favorite-list
     * fragment, 6 opens the play screen in edit mode, signing in first when the user id is not
     * positive; other codes only report.
     */
    @Override
    public void loadMore(ListState state) {
        if (state == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            ToastUtils.showShortToast(KGCommonApplication.getContext(), "未连接到可用的网络连接");
            return;
        }
        CcTabStats.reportItemStatus(null, 1, 8);
        CcTabStats.reportTabClick(state.getDisplayType(), 8);
        if (state.stateCode == 7) {
            Bundle bundle = new Bundle();
            bundle.putLong("userId", GlobalUser.getFanxingUserId());
            bundle.putLong("kugouId", GlobalUser.getKugouUserId());
            bundle.putString("title", "作品");
            bundle.putInt("tab_index", 1);
            bundle.putInt("from", 0);
            view.getFragment().startFragment(SvUserCCFavListFragment.class, bundle);
        } else if (state.stateCode == 6) {
            if (GlobalUser.getFanxingUserId() <= 0L) {
                ToastUtils.showToast(view.getContext(), "正在加载...");
                // The jump runs only if the user is logged in once the sign-in attempt finishes.
                GlobalUser.tryLogin(view.getContext(), new Runnable() {
                    public void run() {
                        if (GlobalUser.isLogin()) {
                            Bundle bundle = new Bundle();
                            bundle.putLong("userId", GlobalUser.getFanxingUserId());
                            bundle.putLong("kugouId", GlobalUser.getKugouUserId());
                            bundle.putString("title", "作品");
                            bundle.putInt("tab_index", 1);
                            bundle.putInt("from", 0);
                            bundle.putBoolean("key_edit", true);
                            SvPlayJumper.start(8, view.getContext(), bundle);
                        }
                    }
                });
            } else {
                Bundle bundle = new Bundle();
                bundle.putLong("userId", GlobalUser.getFanxingUserId());
                bundle.putLong("kugouId", GlobalUser.getKugouUserId());
                bundle.putString("title", "作品");
                bundle.putInt("tab_index", 1);
                bundle.putInt("from", 0);
                bundle.putBoolean("key_edit", true);
                SvPlayJumper.start(8, view.getContext(), bundle);
            }
        }
    }
    
    /**
     * One list's response: hasData is true whenever opus is non-null, even with an empty list, and
     * source is the list number, 1 to 4, matching the slot in setLoadingState's results array.
     */
    public class LoadResult {
        
        SvpLvOpus opus;
        boolean hasData;
        int source;
        
        public LoadResult(SvpLvOpus opus, int source) {
            this.opus = opus;
            this.hasData = opus != null;
            this.source = source;
        }
        
    }
    
    /**
     * Loads the next source-2 page, or the first one after resetting pageTwoCount and successCount
     * when loadMore is false; getPageTwoObservable() reads pageTwoCount when called, so the reset
     * must come first.
     */
    @Override
    public void updateItems(boolean loadMore, final LoadCallback callback) {
        if (pageTwoLoading) {
            return;
        }
        pageTwoLoading = true;
        if (!loadMore) {
            pageTwoCount = 0;
            successCount = 0;
        }
        getPageTwoObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object result) {
                        handleResult((LoadResult)result);
                    }
                    
                    public void handleResult(LoadResult result) {
                        // Cleared before the view check, so a result that arrives after the view
                        // is gone still frees the guard.
                        pageTwoLoading = false;
                        if (isViewGone()) {
                            return;
                        }
                        if (callback != null) {
                            callback.onLoaded(result.hasData);
                        }
                        // Adds the page size, making the counter the start of the next page.
                        if (result.hasData) {
                            pageTwoCount += countOf(result);
                        }
                        view.updateItemState(result, loadMore);
                    }
                    
                });
    }
    
    /**
     * Same as setLoadCallback with no callback.
     */
    @Override
    public void refresh() {
        setLoadCallback(null);
    }
    
    /**
     * Loads the next source-3 page, or the first one after resetting pageThreeCount, and reports
     * to callback before handing the result to setItemFavored.
     */
    @Override
    public void refreshSelection(boolean loadMore, final LoadCallback callback) {
        if (pageThreeLoading) {
            return;
        }
        pageThreeLoading = true;
        if (!loadMore) {
            pageThreeCount = 0;
        }
        getPageThreeObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object result) {
                        handleResult((LoadResult)result);
                    }
                    
                    public void handleResult(LoadResult result) {
                        pageThreeLoading = false;
                        if (isViewGone()) {
                            return;
                        }
                        if (callback != null) {
                            callback.onLoaded(result.hasData);
                        }
                        if (result.hasData) {
                            pageThreeCount += countOf(result);
                        }
                        view.setItemFavored(result, loadMore);
                    }
                    
                });
    }

    /**
     * Reloads source 4 unless a load is already running, tells callback whether data came, and
     * hands the result to showItemOption.
     */
    @Override
    public void setLoadCallback(final LoadCallback callback) {
        if (refreshing) {
            return;
        }
        refreshing = true;
        fetchRecommend(false).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object result) {
                        handleResult((LoadResult)result);
                    }
                    
                    public void handleResult(LoadResult result) {
                        refreshing = false;
                        if (isViewGone()) {
                            return;
                        }
                        if (callback != null) {
                            callback.onLoaded(result.hasData);
                        }
                        view.showItemOption(result);
                    }
                    
                });
    }
    
    /**
     * Size of the result's list, or 0 when it has no data; a page of 6 items adds 6 to its list's
     * counter.
     */
    public int countOf(LoadResult result) {
        if (!result.hasData) {
            return 0;
        }
        return result.opus.list.size();
    }
    
    /**
     * Loads the next source-1 page, or the first one after resetting recommendCount and
     * deletedCount, and hands the result to setItemChecked.
     */
    @Override
    public void selectAll(boolean loadMore, final LoadCallback callback) {
        if (recommendLoading) {
            return;
        }
        recommendLoading = true;
        if (!loadMore) {
            recommendCount = 0;
            deletedCount = 0;
        }
        getRecommendObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object result) {
                        handleResult((LoadResult)result);
                    }
                    
                    public void handleResult(LoadResult result) {
                        recommendLoading = false;
                        if (isViewGone()) {
                            return;
                        }
                        if (callback != null) {
                            callback.onLoaded(result.hasData);
                        }
                        if (result.hasData) {
                            recommendCount += countOf(result);
                        }
                        view.setItemChecked(result, loadMore);
                    }
                    
                });
    }

    /**
     * Sends an unfavorite request for albumSgId. The reply counts as success only if
     * Boolean.parseBoolean gives true, which it does only for "true" in any letter case; then
     * successCount grows so later source-2 starts move back by one. Without network only a toast
     * is shown.
     */
    @Override
    public void showMessage(final String albumSgId) {
        if (NetworkUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
            UnfavoriteRequest request = new UnfavoriteRequest(KGCommonApplication.getContext());
            request.unfavorite(UserPrefs.getValidUserId(), albumSgId, new DataCallback(String.class) {

                @Override
                public void success(Object o, long requestId) {
                    String successMsg = (String) o;
                    if (isViewGone()) {
                        return;
                    }
                    boolean choiceCancelSucc = false;
                    try {
                        choiceCancelSucc = Boolean.parseBoolean(successMsg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (choiceCancelSucc) {
                        successCount++;
                    }
                    view.showToast(choiceCancelSucc, albumSgId);
                }
                
                @Override
                public void fail(int errorCode, String errorMsg, ErrorType errorType) {
                    if (isViewGone()) {
                        return;
                    }
                    view.showToast(false, albumSgId);
                }
                
            });
        } else {
            ToastUtils.showToast(KGCommonApplication.getContext(), "网络未连接，请检查网络连接情况！");
        }
    }
    
    /**
     * Static, fire-and-forget report of a play event with the item id, vid and item type; both
     * callbacks ignore the reply.
     */
    public static void reportPlay(SvpLvOpus.SvpLvItem item, int vid) {
        LongVideoEventRequest request = new LongVideoEventRequest(KGCommonApplication.getContext());
        request.reportEvent(GlobalUser.getKugouUserId(), item.getLvId(), vid, item.type, new DataCallback(String.class) {

            @Override
            public void success(Object t, long requestId) {
            }

            @Override
            public void fail(int errorCode, String msg, ErrorType errorType) {
            }
            
        });
    }
}

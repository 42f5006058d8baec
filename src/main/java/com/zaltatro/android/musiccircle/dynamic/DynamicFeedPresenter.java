/*
 * Drives a paged social feed list: it fetches pages off the main thread, merges them into the
 * view's DynamicListAdapter on the main thread, and keeps the paging cursors, the
 * hasMore/endReached flags and the loading guard in step. A full reload (refresh) starts two
 * requests in parallel: loadDynamicList fills the main list, and requestFeedList prepares a block
 * of extra rows. tryShowPending then decides when those extra rows may be inserted, which is only
 * after the main feed reports it has no more pages. For feed type 1, the presenter can switch once
 * to a second recommendation endpoint, and it reuses that choice for later tail pages. It also
 * handles praise and comment actions, follow and unfollow, and APM load reporting, and keeps every
 * Rx subscription in one SubscriptionManager2 so cancelRequests can stop them.
 */
package com.zaltatro.android.musiccircle.dynamic;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.common.comment.entity.CommentResult;
import com.zaltatro.android.app.common.comment.helper.CommentFollowManager;
import com.zaltatro.android.app.common.comment.request.CommentConfigLoader;
import com.zaltatro.android.app.common.comment.request.CommentDataHelper;
import com.zaltatro.android.app.player.comment.topic.query.TopicQueryParams;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.topic.entity.CommentEntityWithMusicInfo;
import com.zaltatro.android.app.topic.entity.TopicInfoEntity;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.Utils.DynamicActionUtils;
import com.zaltatro.android.musiccircle.Utils.DynamicEntityHelper;
import com.zaltatro.android.musiccircle.Utils.DynamicFilter;
import com.zaltatro.android.musiccircle.Utils.DynamicStatManager;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.Utils.MusicCircleUtils;
import com.zaltatro.android.musiccircle.Utils.MusicZoneManager;
import com.zaltatro.android.musiccircle.adapter2.DynamicListAdapter;
import com.zaltatro.android.musiccircle.adapter2.ListEntry;
import com.zaltatro.android.musiccircle.bean.DynamicEntity;
import com.zaltatro.android.musiccircle.bean.DynamicInfoEntity;
import com.zaltatro.android.musiccircle.bean.MoreRecommendEntity;
import com.zaltatro.android.musiccircle.bean.MusicZoneConfig;
import com.zaltatro.android.musiccircle.event.MusicSetEvent;
import com.zaltatro.android.musiccircle.event.MzTabEvent;
import com.zaltatro.android.musiccircle.fragment.NewDynamicAllFragment;
import com.zaltatro.android.musiccircle.protocol2.DynamicFeedProtocol;
import com.zaltatro.android.musiccircle.protocol2.RecommendFeedRequest;
import com.zaltatro.android.musiczone.net.MusicZoneHttp;
import com.zaltatro.android.musiczone.net.MusicZoneParams;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.dialog8.BaseDialog2;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.event.StatEventFactory;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import okhttp3.ResponseBody;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Fields are written from both the io thread and the main thread. lastRequestTime, commentManager
 * and useFallbackFeed change inside worker lambdas, while paging state changes only in main-thread
 * subscribers.
 */
public class DynamicFeedPresenter implements DynamicContract.DynamicPresenter {

    /**
     * Static, so every instance shares it. The constructor and each head refresh set it back to
     * null.
     */
    private static String sharedTag;
    /**
     * True while the server reports more pages. Together with endReached it decides canLoadMore.
     */
    private boolean hasMore;
    /**
     * Head cursor, taken from realFirstFileId on refreshes or passed in through showHint.
     * getFirstFileId maps null or empty to "0".
     */
    private String firstFileId;
    /**
     * Tail cursor used by loadFoldedDynamics and returned by getEmptyText. A head refresh sets it
     * only while it is still empty, so later head refreshes never move it.
     */
    private String lastFileId;
    /**
     * Read and written through the synchronized isLoading/setLoading. A second loadDynamicList
     * call returns at once while this is true.
     */
    private volatile boolean loading = false;//是否正在加载数据
    /**
     * Read from preferences on the io thread before each load, under the key feedType + "-" + user
     * id. When the request is a head refresh from "0", it is sent as the protocol's last file id.
     */
    private long lastRequestTime = 0;
    private String statSvar3;
    private String statFo;
    /**
     * 2 selects requestDynamicFeed, 1 selects fetchRecommendFeed (plus the fallback logic in
     * loadDynamicList), and any other value selects fetchMusicZoneFeed.
     */
    private int feedType = 1;
    protected SubscriptionManager2 subscriptionManager;
    /**
     * Created lazily on the io thread by the first loadDynamicList call. reset unregisters it and
     * sets it to null. cancelRequests unregisters it but keeps the reference, so the next load
     * does not register it again.
     */
    protected CommentFollowManager commentManager = null;
    private DynamicContract.DynamicListView view;
    private String zoneId;
    /**
     * Sent as click_num by both loadRcmdFeed and fetchRecommendFeed, and increased after each
     * call, so the two share one counter. For example, 1 is sent first and 2 next.
     */
    private int clickNum = 1;
    /**
     * Once set to true, later tail pages for feed type 1 come from fetchRecommendFeed instead of
     * the main protocol. reset leaves it unchanged.
     */
    private boolean useFallbackFeed = false;//是否使用第二条feed流接口
    /**
     * Passed to setFromBottom on the next fetchFeedFromServer call only; that call clears it
     * straight afterwards.
     */
    private boolean refreshFirst = false;
    /**
     * State for the extra rows from requestFeedList. hasPendingRows marks a finished request,
     * pendingShow marks that the main feed already reached its end, pendingRows holds rows not yet
     * inserted, and loadFailed marks a failed request.
     */
    private boolean hasPendingRows;
    private boolean pendingShow;
    private ArrayList<ListEntry> pendingRows;
    private boolean loadFailed;
    /**
     * Set from onLoadingChanged, and set to true when a tail page fails with the generic error.
     * While it is true, canLoadMore is false whatever hasMore says.
     */
    private boolean endReached = false;
    /**
     * Runs whenever a follow count changes and turns the count into a follow status for the view's
     * footer. It does nothing if view is null.
     */
    private CommentFollowManager.FollowCountListener commentListener = new CommentFollowManager.FollowCountListener() {
        @Override
        public void onFollowCountChanged(String kugouId, int count) {
            if (view != null) {
                view.showFooter(CommentFollowManager.isFollowStatus(count), kugouId);
            }
        }
    };
    /**
     * Reported as the "para" value in every APM record this presenter finishes.
     */
    private int paramValue;
    /**
     * Cleared when a load returns null. When false, updateEmptyState leaves an empty list
     * untouched while hasMore is true.
     */
    private boolean forceRetry = false;
    private int pageSize = 4;
    /**
     * Paging token from the last response, sent with every protocol request. It is replaced on
     * each status-1 response, even with null, and cleared by reset.
     */
    private String ext; //分页下一页标识
    private int maxItemCount = 30;//最大数量
    /**
     * Sent to the protocol only when non-empty, and cleared after any null or status-1 result.
     */
    private ArrayList<String> filterIds = new ArrayList<>();//过滤

    /**
     * Builder-style setters return this so they can be chained after the constructor.
     */
    public DynamicFeedPresenter withRefreshFirst(boolean refreshFirst) {
        this.refreshFirst = refreshFirst;
        return this;
    }

    public DynamicFeedPresenter withStatSvar3(String svar3) {
        this.statSvar3 = svar3;
        return this;
    }

    public DynamicFeedPresenter withFeedType(int feedType) {
        this.feedType = feedType;
        return this;
    }

    public DynamicFeedPresenter withStatFo(String fo) {
        this.statFo = fo;
        return this;
    }

    /**
     * Takes the view and zone id. The zone id is sent as the protocol tab and tags MusicSetEvent
     * posts.
     */
    public DynamicFeedPresenter(DynamicContract.DynamicListView view, String zoneId, int paramValue, String statSvar3) {
        this.view = view;
        this.zoneId = zoneId;
        this.paramValue = paramValue;
        this.subscriptionManager = SubscriptionManager2.getInstance();
        // Clears the static tag shared by all instances.
        setSharedTag(null);
        // Falls back to 4 and 30 when the config has no value.
        pageSize = ConfigManager.getInstance().getInt(AppConstants.MUSIC_ZONE_PAGE_SIZE, 4);
        maxItemCount = ConfigManager.getInstance().getInt(AppConstants.MUSIC_ZONE_MAX_COUNT, 30);
    }

    /**
     * Returns paging and pending-row state to its start values. It unregisters the comment manager
     * and sets it to null, so the next load builds a fresh one. useFallbackFeed, clickNum and
     * endReached are not changed.
     */
    public void reset() {
        lastFileId = null;
        firstFileId = null;
        ext = null;
        lastRequestTime = 0;
        hasMore = false;
        loading = false;
        if (commentManager != null) {
            commentManager.unregister();
            commentManager = null;
        }
        hasPendingRows = false;
        pendingShow = false;
        pendingRows = null;
        loadFailed = false;
    }

    /**
     * Runs the action on the io thread and dispatches the resulting CommentResult on the main
     * thread. A null result dispatches nothing. The subscription is kept so cancelRequests can
     * stop it.
     */
    @Override
    public <T extends CommentEntityWithMusicInfo> void prepareCommentAction(final T info,
                                                                            final boolean isStartDynamic) {
        Observable<CommentResult> resultObservable2 = Observable.just("").observeOn(Schedulers.io()).
                observeOn(Schedulers.io()).map(new Func1<String, CommentResult>() {
                    @Override
                    public CommentResult call(String s) {
                        // For a DynamicEntity, the type of the list entry built from it picks the
                        // praise call. Types 10 and 12 go to cancelOpusPraise, 11 and 13 to
                        // sendVideoPraise, and 14 to likeShortVideo.
                        if (info instanceof DynamicEntity){
                            ListEntry listEntry = DynamicEntityHelper.buildItem((DynamicEntity)info,false);
                            try {
                                switch (listEntry.getType()){
                                    case 10:
                                    case 12:
                                        return DynamicActionUtils.cancelOpusPraise((DynamicEntity) info);
                                    case 11:
                                    case 13:
                                        return DynamicActionUtils.sendVideoPraise((DynamicEntity)info);
                                    case 14:
                                        return DynamicActionUtils.likeShortVideo((DynamicEntity)info,isStartDynamic);
                                    default:
                                        break;
                                }
                            }catch (Exception e){
                                return null;
                            }
                        }
                        // Entities whose entry type is outside the switch, and non-DynamicEntity
                        // input, fall through to the article-video check and then to openComment.
                        if (MusicCircleHelper.isArticleVideoDynamic(info)){
                            // Sends an "mvlike" topic request. It carries ext data built from the
                            // entity and its user id, and uses the entity id both as the id and as
                            // the child id.
                            TopicQueryParams params = new TopicQueryParams("mvlike",null,null);
                            String extData = MusicZoneUtils.buildExtData(info,null,null,false);
                            params.setExtData(extData);
                            params.setKugouId(info.userId);
                            return params.requestWithChildrenId(info.id, info.id);
                        }
                        return DynamicActionUtils.openComment(info);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
        Subscription subscription = resultObservable2.subscribe(new Action1<CommentResult>() {
            @Override
            public void call(CommentResult result) {
                if (result != null) {
                    result.dispatch();
                }
            }
        });
        subscriptionManager.add(subscription);
    }

    /**
     * Ignores curItemCount. It runs a head refresh (flag 1) from the head cursor, and that becomes
     * a full reload from "0" when no head cursor is known.
     */
    @Override
    public void loadMore(int curItemCount) {
        loadDynamicList(getFirstFileId(), 1);
    }


    /**
     * Blocking network call, so it must run off the main thread; loadDynamicList calls it from the
     * io scheduler. flag 1 asks for items newer than fileId, and flag 0 asks for the next page
     * after it.
     */
    public DynamicInfoEntity fetchFeedFromServer(int flag, String fileId, boolean save) {
        // When offline or without a valid user, it returns a placeholder instead of calling the
        // server. The placeholder has status 0, isMore 1, and err_code -1 with no user or 0
        // otherwise. With err_code 0 and no message, the subscriber in loadDynamicList takes its
        // toast branch.
        if (!DisplayUtils.isNetworkAvailable() || !EnvManager.isOnline() || !UserPrefs.hasValidUser()) {
            DynamicInfoEntity feed = new DynamicInfoEntity();
            if (!UserPrefs.hasValidUser()) {
                feed.err_code = -1;
            } else {
                feed.err_code = 0;
            }
            feed.status = 0;
            feed.isMore = 1;
            return feed;
        }
        DynamicFeedProtocol protocol = new DynamicFeedProtocol();
        // Must run before refreshFirst is cleared, so only the first request after
        // withRefreshFirst(true) carries the flag.
        protocol.setFromBottom(refreshFirst);
        refreshFirst = false;//只有第一次传true
        if (null != filterIds&&filterIds.size() > 0) {
            protocol.setFileIds(filterIds);
        }
        protocol.setTab(zoneId);
        // Only a head refresh from "0" sends the stored timestamp. Tail pages and refreshes from a
        // real cursor rely on fileId alone.
        if(flag==1&&"0".equalsIgnoreCase(fileId)) {
            protocol.setLastFileId(String.valueOf(lastRequestTime));
        }
        DynamicInfoEntity entity;
        // Only the feedType-1 branch attaches the stat map built from commentManager.
        if (feedType == 2){
            entity = protocol.requestDynamicFeed(fileId, flag,ext);
        }else if(feedType == 1){
            protocol.setListener(DynamicStatManager.getInstance().buildStatMap(commentManager));
            entity = protocol.fetchRecommendFeed(feedType,fileId, flag,ext);
        }else {
            entity = protocol.fetchMusicZoneFeed(feedType, fileId, flag,ext);
        }
        // Invalid entries are removed before logging, saving and returning, so callers see only
        // the filtered list.
        DynamicFilter.filterInvalidEntities(entity.list);
        // Every call from loadDynamicList passes false, so the zone config is saved only for
        // direct callers that pass true.
        if (save){
            MusicZoneConfig config = new MusicZoneConfig();
            config.setDesc(entity.desc);
            config.setTopicTag(entity.tag);
            config.setDynamicConfigInfo(entity.dynamicConfigInfo);
            config.setDescUrl(entity.descUrl);
            MusicZoneManager.getInstance().saveConfig(config);
        }
        logEntities("Server Data", entity.list);
        return entity;
    }

    /**
     * Prepares the extra rows for a full reload. It clears the flags first so that rows from an
     * earlier request are not shown, and the result is handed to tryShowPending instead of the
     * adapter.
     */
    public void requestFeedList() {
        hasPendingRows = false;
        loadFailed = false;
        Observable<ArrayList<ListEntry>> observable2 = Observable.just("")
                .observeOn(Schedulers.io()).map(new Func1<String, DynamicInfoEntity>() {

                    @Override
                    public DynamicInfoEntity call(String param) {
                        RecommendFeedRequest request = new RecommendFeedRequest();
                        return request.requestFeed();
                    }
                }).map(new Func1<DynamicInfoEntity, ArrayList<ListEntry>>() {
                    @Override
                    public ArrayList<ListEntry> call(DynamicInfoEntity entity) {
                        List<DynamicEntity> entities = entity.list;
                        List<DynamicEntity> removeList = new ArrayList<>();
                        // Keeps only entries whose contentType is "ugc", ignoring case, before
                        // they are turned into header-led rows.
                        for (DynamicEntity dynamicEntity : entities) {
                            if (!"ugc".equalsIgnoreCase(dynamicEntity.contentType)) {
                                removeList.add(dynamicEntity);
                            }
                        }
                        entities.removeAll(removeList);
                        return DynamicEntityHelper.toItemsWithHeader(entities);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
        // On success the rows wait in pendingRows. tryShowPending(false) inserts them only if the
        // main feed has already set pendingShow.
        Subscription subscription = observable2.subscribe(new Action1<ArrayList<ListEntry>>() {
            @Override
            public void call(ArrayList<ListEntry> lists) {
                pendingRows = lists;
                hasPendingRows = true;
                loadFailed = false;
                tryShowPending(false);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On failure nothing is held, and loadFailed lets tryShowPending take its
                // no-content path.
                pendingRows = null;
                hasPendingRows = false;
                loadFailed = true;
                tryShowPending(false);
                throwable.printStackTrace();
            }
        });
        subscriptionManager.add(subscription);
    }

    /**
     * Meeting point of the two requests started by refresh. isEmpty is true when loadDynamicList
     * has reached the end of the feed, and false when requestFeedList has finished. Whichever side
     * arrives first either inserts the rows or sets pendingShow, so the other side can insert them
     * later.
     */
    public void tryShowPending(boolean isEmpty) {
        // If the rows finish first, this call does nothing while pendingShow is still false. They
        // are then inserted when the main feed ends.
        if (pendingShow || isEmpty) {
            if (hasPendingRows) {
                // Rows already inserted leave pendingRows null with hasPendingRows still true, so
                // a repeated call returns here.
                if (pendingRows == null) {
                    return;
                }
                // The adapter chooses the position. Index 0 puts the rows at the top, and the
                // fragment is told so it can show content.
                int index = view.getAdapter().findInsertIndex();
                if (0 == index) {
                    view.getAdapter().insertItems(index, pendingRows);
                    pendingRows = null;
                    if (view instanceof NewDynamicAllFragment) {
                        ((NewDynamicAllFragment) view).onRowsInserted();
                    }
                    view.showContent();
                } else if (index > 0) {
                    if (view.getAdapter().getItems().size() > index + 1) {
                        view.getAdapter().insertItems(index + 1, pendingRows);
                        pendingRows = null;
                    }
                }
                view.getAdapter().notifyDataSetChanged();
            } else if (loadFailed) {
                int index = view.getAdapter().findInsertIndex();
                if (0 == index) {
                    view.getAdapter().insertItems(index, pendingRows);
                    pendingRows = null;
                    if (view instanceof NewDynamicAllFragment) {
                        ((NewDynamicAllFragment) view).showNoContent();
                    }
                }
            } else {
                // Neither rows nor a failure are known yet, so the result is marked to be shown
                // when requestFeedList finishes.
                pendingShow = true;
            }
        }
    }


    /**
     * Asynchronous recommendation request with location 2. It parses the raw JSON itself and gives
     * the view the entities and a display flag, or an empty list and 0 on any error.
     */
    public void loadRcmdFeed() {
        Map<String, Object> params = MusicZoneParams.createParams();
        params.put("kugouid", UserPrefs.getValidUserId());
        params.put("token", UserPrefs.getLoginAccountName());
        params.put("click_num", clickNum);
        params.put("location", 2);
        params.put("ver",20);
        clickNum++;
        Map<String, Object> params2 = MusicZoneParams.buildParams(params, (Object) null);
        String[] urls = new String[]{"https://musichub.example/v4/musichub/feed_rcmd"};
        Subscription subscription = MusicZoneHttp.postAsync(urls, params2, "MusicZoneNewMainPresent")
                .subscribeOn(Schedulers.io()).subscribeOn(Schedulers.io())
                .map(new Func1<ResponseBody, DynamicInfoEntity>() {
                    @Override
                    public DynamicInfoEntity call(ResponseBody o) {
                        DynamicInfoEntity infoEntity = new DynamicInfoEntity();
                        ArrayList<DynamicEntity> entityList = new ArrayList<>();
                        try {
                            String response = o.string();
                            JSONObject object = new JSONObject(response);
                            JSONArray jsonArray = object.optJSONArray("list");
                            // Each element of "list" is passed to CommentDataHelper.populateEntity
                            // together with entityList. A missing or empty array leaves the list
                            // empty.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                int length = jsonArray.length();
                                for (int i = 0; i < length; i++) {
                                    DynamicEntity dynamicEntity = new DynamicEntity();
                                    CommentDataHelper.populateEntity(dynamicEntity, jsonArray, entityList, i);
                                }
                            }
                            // A missing "morercmd" object leaves moreRecommendEntity null, which
                            // the subscriber turns into display 0.
                            JSONObject moreRcmdObject = object.optJSONObject("morercmd");
                            if (moreRcmdObject != null) {
                                MoreRecommendEntity entity = new MoreRecommendEntity();
                                entity.setDisplay(moreRcmdObject.optInt("display", 0));
                                infoEntity.moreRecommendEntity = entity;
                            }
                        } catch (Exception e) {
                            if (DebugLog.enabled) {
                                DebugLog.logError(e);
                            }
                        }
                        infoEntity.list = entityList;
                        return infoEntity;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DynamicInfoEntity>() {
                    @Override
                    public void call(DynamicInfoEntity dynamicInfoEntity) {
                        view.appendDynamics(dynamicInfoEntity.list,
                                dynamicInfoEntity.moreRecommendEntity == null ? 0 : dynamicInfoEntity.moreRecommendEntity.getDisplay());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.appendDynamics(new ArrayList<DynamicEntity>(), 0);
                    }
                });
        subscriptionManager.add(subscription);
    }

    /**
     * Debug-only trace of file ids. It returns early when logging is off, the tag is empty, or the
     * list is null or empty.
     */
    private void logEntities(String tag, ArrayList<DynamicEntity> list) {
        if (!DebugLog.enabled) {
            return;
        }
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        if (list == null || list.size() < 1) {
            return;
        }
        DebugLog.log("log.test.print.list", tag + ":");
        for (DynamicEntity entity : list) {
            DebugLog.log("log.test.print.list", entity.fileid);
        }
    }



    /**
     * Blocking version of the recommendation request, sent with location 1, and the target of the
     * feedType-1 fallback. It returns the same offline placeholder as fetchFeedFromServer, and
     * returns that placeholder again if the request or parsing throws.
     */
    public DynamicInfoEntity fetchRecommendFeed() {
        if (!DisplayUtils.isNetworkAvailable() || !EnvManager.isOnline() || !UserPrefs.hasValidUser()) {
            DynamicInfoEntity feed = new DynamicInfoEntity();
            if (!UserPrefs.hasValidUser()) {
                feed.err_code = -1;
            } else {
                feed.err_code = 0;
            }
            feed.status = 0;
            feed.isMore = 1;
            return feed;
        }
        Map<String, Object> params = MusicZoneParams.createParams();
        params.put("kugouid", UserPrefs.getValidUserId());
        params.put("token", UserPrefs.getLoginAccountName());
        params.put("click_num", clickNum);
        params.put("location", 1);
        params.put("ver",20);
        clickNum++;

        Map<String, Object> params2 = MusicZoneParams.buildParams(params, (Object) null);

        try {
            String[] urls = new String[]{"https://musichub.example/v4/musichub/feed_rcmd"};

            // The body is parsed by a DynamicFeedProtocol callback, so this endpoint's entity has
            // the same shape as the main feed's.
            String response = MusicZoneHttp.post(urls, params2, "MusicZoneNewMainPresent")
                    .a().d().string();

            DynamicFeedProtocol.DynamicInfoCallback protocol2 = new DynamicFeedProtocol().createCallback();
            protocol2.responseText = response;
            DynamicInfoEntity infoEntity = new DynamicInfoEntity();
            protocol2.onFeedLoaded(infoEntity);

            return infoEntity;
        } catch (Exception e) {
            DynamicInfoEntity feed = new DynamicInfoEntity();
            if (!UserPrefs.hasValidUser()) {
                feed.err_code = -1;
            } else {
                feed.err_code = 0;
            }
            feed.status = 0;
            feed.isMore = 1;
            return feed;
        }
    }

    /**
     * Stores the flag as endReached, which canLoadMore reads.
     */
    @Override
    public void onLoadingChanged(boolean loading) {
        endReached = loading;
    }

    /**
     * Stores its argument as the head cursor used by loadMore.
     */
    @Override
    public void showHint(String first) {
        firstFileId = first;
    }
    /**
     * Central load. flag 1 is a head refresh, and "0" with flag 1 is a full reload. Any other flag
     * loads the next page after fileId. Fetching runs on io, and all adapter, cursor and flag
     * updates run on the main thread. Every path that finishes clears the loading guard.
     */
    @Override
    public void loadDynamicList(final String fileId, final int flag) {
        boolean isRecrsh;
        if (flag == 1) {
            isRecrsh = true;
        } else {
            isRecrsh = false;
        }
        // Only head refreshes clear the shared tag. Tail pages leave it as is.
        if (isRecrsh) {
            setSharedTag(null);
        }
        final boolean refresh = isRecrsh;
        // Drops the call while another load is running, so a refresh made during a page load is
        // lost.
        if (isLoading()) {
            return;
        }
        setLoading(true);
        boolean isFirst = "0".equalsIgnoreCase(fileId);
        // Only a full reload shows the empty view. hideEmptyView clears it again once the share
        // helper succeeds or fails.
        if (isFirst && flag == 1) {
            view.showEmptyView();
        }
        view.getShareHelper();
        Observable<DynamicInfoEntity> observable2 = Observable.just("")
                .observeOn(Schedulers.io())
                .map(new Func1<String, DynamicInfoEntity>() {
                    @Override
                    public DynamicInfoEntity call(String s) {
                        // Builds the follow manager on the first load, or after reset, and
                        // registers it before any request. fetchFeedFromServer builds its stat map
                        // from this manager.
                        if (commentManager == null) {
                            commentManager = new CommentFollowManager();
                            commentManager.setListener(commentListener);
                            commentManager.refresh();
                            commentManager.register();
                            CommentConfigLoader.loadConfig();
                            if (DebugLog.enabled) {
                                DebugLog.log("log.test.stat.all", new Gson().toJson(DynamicStatManager.getInstance().buildStatMap(commentManager)));
                            }
                        }
                        // Reloaded on every load, so it always reflects the cursor saved by the
                        // last full refresh.
                        lastRequestTime = PreferenceManager2.getInstance().getLong(feedType+"-"+UserPrefs.getValidUserId());
                        if (feedType == 1) {
                            DynamicInfoEntity entity;
                            // A tail page that is empty while isMore is not 1 switches the
                            // presenter to the fallback endpoint for good, and that page is
                            // fetched again from it. Head refreshes always use the main protocol.
                            if (!useFallbackFeed) {
                                if (refresh) {
                                    entity = fetchFeedFromServer(1, fileId,false);
                                } else {
                                    entity = fetchFeedFromServer(0, fileId,false);
                                    if ((entity.list == null || entity.list.size() < 1) && entity.isMore != 1) {
                                        useFallbackFeed = true;
                                        entity = fetchRecommendFeed();
                                    }
                                }
                            } else {
                                if (refresh) {
                                    entity = fetchFeedFromServer(1, fileId,false);
                                } else {
                                    entity = fetchRecommendFeed();
                                }
                            }
                            return entity;
                        }
                        // Non-1 feed types have no fallback. The flag only follows the refresh
                        // choice.
                        if (refresh) {
                            return fetchFeedFromServer(1, fileId,false);
                        } else {
                            return fetchFeedFromServer(0, fileId,false);
                        }
                    }
                }).observeOn(AndroidSchedulers.mainThread());

        Subscription subscription = observable2.subscribe(new Action1<DynamicInfoEntity>() {
            @Override
            public void call(DynamicInfoEntity input) {
                // The loading indicator is hidden only for refreshes and only while the view is
                // visible.
                if (refresh && view.isVisible()) {
                    view.hideLoading();
                }
                String hint = "";
                // A null result still marks more pages on tail and full loads, binds the comment
                // helper and clears the filters, but skips the APM report.
                if (input == null) {
                    if (!refresh || "0".equals(fileId)) {
                        hasMore = true;
                        view.showHint(hint);
                    }
                    view.bindCommentHelper(commentManager, true);
                    forceRetry = false;
                    filterIds.clear();
                    setLoading(false);
                    return;
                }
                // Status 1 is the only path that writes items into the adapter. Any other status
                // goes to the error handling below.
                if (input.status == 1) {
                    // The same positive count is written to three preference entries. Zero or
                    // negative counts leave them as they were.
                    if (input.feedsnum > 0) {
                        PreferenceManager2.getInstance().setFeedsNum(input.feedsnum);
                        PreferenceManager2.getInstance().setFeedsNumAlt(input.feedsnum);
                        PreferenceManager2.getInstance().setFeedsNumLast(input.feedsnum);
                    }
                    DynamicListAdapter adapter = view.getAdapter();
                    adapter.setRefreshFlag(input.isRcmdListCanBeShown);
                    filterIds.clear();
                    view.showConfig(input.dynamicConfigInfo);
                    view.showMessage(input.dybi);
                    // Refresh items go at the top of the list. Tail items go before the last MV
                    // entry when findLastMvIndex is positive, otherwise at the end.
                    if (refresh) {
                        ArrayList<ListEntry> list = DynamicEntityHelper.toItemList(input.list);
                        final boolean showPlaceholder = "0".equalsIgnoreCase(fileId);
                        if (input.list != null && !input.list.isEmpty()) {
                            // Saves the parsed value of the newest entry's fileid. The next head
                            // refresh from "0" reads it back into lastRequestTime.
                            PreferenceManager2.getInstance().putLong(feedType + "-" + UserPrefs.getValidUserId(),
                                    MusicZoneManager.parseCasValue(input.list.get(0).fileid));
                        }
                        adapter.insertItems(0, list);
                        DynamicStatManager.getInstance().setReportFlag(CollectionUtils.isNotEmpty(list));
                        if (input.list != null && input.list.size() > 0) {
                            // The view's loadMore hook receives the number of raw entities, not
                            // the number of converted rows.
                            view.loadMore(input.list.size());
                        }
                        if (!TextUtils.isEmpty(input.incomingDytip)) {
                            view.showEmptyText(input.incomingDytip);
                        }
                        view.showMenu(input.menuOfDynamic,input.coversOfUserDynamic);
                        view.showCount(input.itemHeaderOn);
                    } else {
                        ArrayList<ListEntry> list = DynamicEntityHelper.toItemList(input.list);
                        int insertIndex = adapter.findLastMvIndex();
                        if (insertIndex > 0) {
                            adapter.insertItems(insertIndex, list);
                        } else {
                            adapter.appendItems(list);
                        }
                        DynamicStatManager.getInstance().setCollectFlag(CollectionUtils.isNotEmpty(list));
                    }
                    // The share helper is told of success and the empty view is hidden only when a
                    // share helper exists.
                    if (view.getShareHelper() != null) {
                        view.getShareHelper().succeed();
                        view.hideEmptyView();
                    }
                    adapter.notifyDataSetChanged();

                    // After a refresh, marker rows are added once each. Type 27 is inserted at
                    // findFeedRowIndex when that is positive, added at the end when negative, and
                    // skipped at 0 or on an empty adapter. Type 25 is added at the end if absent.
                    if (refresh) {
                        if (adapter.getItems().size() > 0 && !adapter.hasItemType(27)) {
                            int index = adapter.findFeedRowIndex();
                            if (index > 0) {
                                adapter.insertItem(index, new ListEntry(27, new Object()));
                            } else if (index != 0) {
                                adapter.addItem(new ListEntry(27, new Object()));
                            }
                        }
                        if (!adapter.hasItemType(25)) {
                            adapter.addItem(new ListEntry(25, new Object()));
                        }
                        adapter.notifyDataSetChanged();
                    }

                    // A refresh whose list is null ends paging, hands the end of the feed to
                    // tryShowPending and returns before the cursor updates and the APM report.
                    if (refresh && input.list == null) {
                        hasMore = false;
                        view.showHint(view.getContext8().getString(R.string.alc));
                        tryShowPending(true);
                        setLoading(false);
                        return;
                    }
                    // A tail page moves the tail cursor only when realLastFileId is non-empty. A
                    // head refresh sets it only when none is set yet. For example, after a tail
                    // page set "B", a later refresh returning "C" keeps "B".
                    if (((flag == 0) && (!TextUtils.isEmpty(input.realLastFileId)))
                            || ((flag == 1) && (TextUtils.isEmpty(lastFileId)))) {
                        lastFileId = input.realLastFileId;
                    }
                    // Replaced even when the response carries no token.
                    ext = input.ext;
                    if (refresh) {
                        if (!TextUtils.isEmpty(input.realFirstFileId)) {
                            firstFileId = input.realFirstFileId;
                        }
                        view.jumpToDetail(input.desc, input.descCircle, input.descType, input.descUrl);
                        // Only a full reload shows the topic tag, cancels the view's requests and
                        // scrolls to the top.
                        if ("0".equals(fileId)) {
                            view.showTopicTag(input.tag);
                            view.cancelRequests();
                            view.scrollToTop();
                        }
                        // Head refreshes from a real cursor set hasMore only here. Full reloads
                        // also run the next block, which recomputes it.
                        hasMore = 1 == input.isMore;
                        view.showHint(!hasMore ? view.getContext8().getString(R.string.alc) : hint);
                    }
                    // For tail pages and full reloads, a null list ends paging. When paging ends,
                    // tryShowPending(true) lets any waiting extra rows in.
                    if (!refresh || "0".equals(fileId)) {
                        hasMore = 1 == input.isMore;
                        if (input.list == null)
                            hasMore = false;
                        if (!hasMore) {
                            view.showHint(view.getContext8().getString(R.string.alc));
                            tryShowPending(true);
                        }
                    }
                    // An empty tail page ends paging even when the server sent isMore 1.
                    if (!refresh && (input.list == null || input.list.size() == 0)) {
                        hasMore = false;
                        view.showHint(view.getContext8().getString(R.string.alc));
                    }

                    // Only a full reload counts as a refresh for the empty-state check.
                    updateEmptyState(input, adapter, (refresh && "0".equals(fileId)));

                    view.bindCommentHelper(commentManager, true);
                    // Tab and music-set data is posted on the EventBus whenever fileId is "0",
                    // whether the request was a head refresh or a tail page.
                    if ("0".equalsIgnoreCase(fileId)) {
                        if (input.mzTabEntity != null) {
                            EventBus.getDefault().post(new MzTabEvent(input.mzTabEntity));
                        }
                        if (input.musicSetEntity != null) {
                            EventBus.getDefault().post(new MusicSetEvent(zoneId, input.musicSetEntity));
                        }
                    }
                } else {
                    // Error code 10015 stops paging for tail and full loads without any toast.
                    if (10015 == input.err_code) {
                        if (!refresh || "0".equals(fileId)) {
                            hasMore = false;
                        }
                    } else {
                        // For other errors, hasMore follows isMore. Only err_code 0 with an empty
                        // message shows the toast and turns paging off in the view. The offline
                        // placeholder with a user takes that path.
                        if (!refresh || "0".equals(fileId))
                            hasMore = 1 == input.isMore;
                        // A zero error code with no message is the generic failure, which also
                        // covers the offline placeholder. Show the toast, mark the load failed
                        // and stop paging.
                        if (input.err_code == 0 && TextUtils.isEmpty(input.message)) {
                            ToastUtils.show(KGApplication.getContext(), R.string.c2a);
                            if (view.getShareHelper() != null) {
                                view.getShareHelper().fail();
                                view.hideEmptyView();
                            }
                            // A failed tail page that still claims more pages sets endReached, so
                            // canLoadMore turns false until onLoadingChanged changes it.
                            if (!refresh && input.isMore == 1) {
                                endReached = true;
                            }
                            view.setHasMore(false);
                        }
                    }
                    view.bindCommentHelper(commentManager, true);
                    // After a failed full reload, the error view appears only when the adapter
                    // holds nothing.
                    if (refresh && "0".equals(fileId)) {
                        showEmptyIfNeeded();
                    }

                }
                // Cleared before the report, so an exception in APM code cannot leave the guard
                // set.
                setLoading(false);
                reportLoadApm("41039", input.netApmData, input.status, input.err_code);
            }
        }, new Action1<Throwable>() {
            // A thrown error stops loading and hides the indicator for refreshes. Only full
            // reloads send an exception report with the message, user id, time and device info.
            @Override
            public void call(Throwable e) {
                setLoading(false);
                if (refresh && view.isVisible()) {
                    view.hideLoading();
                }
                if (refresh && "0".equals(fileId)) {
                    ExceptionReporter.getInstance().report(11609460, "msg=" + e.getMessage() + " userId:" + UserPrefs.getValidUserId() + " time:"
                            + (System.currentTimeMillis()) + " " + DisplayUtil.getDeviceInfo(KGApplication.getContext()));
                }
                e.printStackTrace();
            }
        });
        subscriptionManager.add(subscription);
    }

    /** The user opened the folded older dynamics: the page after the tail cursor is loaded. */
    public void loadFoldedDynamics() {
        // With no tail cursor it loads "0" with flag 0. That is a tail page, so
        // fetchFeedFromServer sends no stored timestamp.
        loadDynamicList(TextUtils.isEmpty(lastFileId) ? "0" : lastFileId, 0);
    }

    /**
     * Both requests start together. tryShowPending decides which one inserts the extra rows,
     * whatever order they finish in.
     */
    @Override
    public void refresh() {
        String id = "0";
        loadDynamicList(id, 1);
        requestFeedList();
    }

    /**
     * Shows the error view only when the adapter exists and is empty.
     */
    private void showEmptyIfNeeded() {
        if (view.getAdapter() != null && view.getAdapter().getCount() == 0) {
            view.showErrorView();
        }
    }

    /**
     * Picks the view state after a status-1 load. A full reload that leaves the adapter empty
     * shows no content and is reported, with size counting raw entities. An empty adapter that
     * still has more pages stays untouched unless forceRetry is set. Otherwise the view shows
     * content, or no content when the adapter is empty.
     */
    private void updateEmptyState(DynamicInfoEntity entity, DynamicListAdapter adapter,boolean isRefresh) {
        if (isRefresh && adapter.getCount() == 0) {
            view.showNoContent();
            int size = entity != null && entity.list != null ? entity.list.size() : 0;
            ExceptionReporter.getInstance().report(11609460, "msg=首次获取到的网络数据为空 size=" + size + " userId:" + UserPrefs.getValidUserId() + " time:"
                    + (System.currentTimeMillis()) + " " + DisplayUtil.getDeviceInfo(KGApplication.getContext()));
        } else if (hasMore && adapter.getCount() == 0 && !forceRetry) {
            return;
        } else {
            if (adapter.getCount() > 0) {
                view.showContent();
                // Only a full reload that has content updates the title.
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

    /**
     * Returns the tail cursor, which is null after reset until a load sets it.
     */
    @Override
    public String getEmptyText() {
        return lastFileId;
    }

    /**
     * An empty or null head cursor becomes "0", which turns a loadMore into a full reload.
     */
    public String getFirstFileId() {
        if (TextUtils.isEmpty(firstFileId)) {
            return "0";
        }
        return firstFileId;
    }

    @Override
    public int getContentType() {
        return feedType;
    }


    public synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Both conditions must hold. For example, hasMore true with endReached true gives false.
     */
    @Override
    public boolean canLoadMore() {
        return hasMore && !endReached;
    }


    /**
     * Confirmation before an unfollow. The positive button sends the follow request with an
     * unfollow stat. The negative button closes the dialog.
     */
    private void showFollowConfirm(final CommentEntity comment) {
        View commentFollow = LayoutInflater.from(view.getContext8()).
                inflate(R.layout.nt, null);
        TextView tv1 = (TextView) commentFollow.findViewById(R.id.dzp);
        tv1.setText(String.format(view.getContext8().getString(R.string.cuf), comment.userName));
        final BaseDialog2 dialog = new BaseDialog2(view.getContext8());
        dialog.setButtonMode(2);
        dialog.setBodyView(commentFollow);
        dialog.setTitleVisible(false);
        dialog.setNegativeHint(view.getContext8().getString(com.zaltatro.common.R.string.unfocus_singer_cancel));
        dialog.setPositiveHint(view.getContext8().getString(com.zaltatro.common.R.string.unfocus_singer_btn));
        dialog.setOnDialogClickListener(new DialogClickListener() {

            @Override
            public void onPositiveClick() {
                CommentFollowManager.follow(comment.userId, commentManager, view.getContext8(), buildStatSource(false, comment.userId), 0);
            }

            @Override
            public void onOptionClick(DialogOption sb) {
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reads the follow count from commentManager, so a load must have created the manager first.
     */
    public boolean isFollowing(String userId) {
        return DynamicActionUtils.isFollowStatus(commentManager.getFollowCount(userId));
    }

    @Override
    public void toggleFollow(CommentEntity commentEntity) {
        followUser(commentEntity, null);
    }

    /**
     * Returns without doing anything until a load has created commentManager, or when
     * MusicStoreUtils reports the context unavailable. A followed user gets the confirmation
     * dialog, and anyone else is followed at once with source type 31 by default. The callback is
     * passed only to the direct follow.
     */
    public void followUser(CommentEntity commentEntity, CommentFollowManager.FollowResultCallback callback) {
        if (commentManager == null) return;
        if (!MusicStoreUtils.isAvailable(view.getContext8()))
            return;
        EasyTraceTask trace = new EasyTraceTask(EasyTraceEvent.EVENT_FOLLOW_CLICK);
        trace.setSvar2(commentEntity.buildFormatedBIData());
        // Both branches give the trace a different label. The same trace is then filled in and
        // sent for either choice.
        if (DynamicActionUtils.isFollowStatus(commentManager.getFollowCount(commentEntity.userId))) {
            trace.setSvar1("取消关注");
            showFollowConfirm(commentEntity);
        } else {
            trace.setSvar1("关注");
            CommentFollowManager.doFollow(commentEntity.userId, commentManager, view.getContext8(),
                    buildStatSource(true, commentEntity.userId), MusicCircleUtils.getSourceType(commentEntity, 31), callback);
        }

        trace.setFo(statFo);
        trace.setFt("主页-关注按钮");
        trace.setAbsSvar3(statSvar3);
        BackgroundServiceUtil.trace(trace);
        trace.setIvar3("我的动态");
        // Only DynamicEntity comments are also recorded by the default stat of DynamicStatManager.
        if (commentEntity instanceof DynamicEntity) {
            DynamicStatManager.getInstance().getDefaultStat().recordStatisticsEvent((DynamicEntity) commentEntity, trace);
        }
    }

    /**
     * Returns null unless the view's fragment has a DelegateFragment parent. Otherwise it builds a
     * source path from the parent's path, a fixed segment and the optional api_title argument.
     */
    private StatisticsEvent buildStatSource(boolean isFollowed, String userId) {
        if (view == null || view.getFragment() == null || view.getFragment().getParentFragment() == null || !(view.getFragment().getParentFragment() instanceof DelegateFragment)) {
            return null;
        } else {
            DelegateFragment fragment = view.getFragment();
            String sourcePath = ((DelegateFragment) fragment.getParentFragment()).getSourcePath();
            // Doubled slashes are collapsed before the fixed segment is appended. For example,
            // "a//b" becomes "a/b" plus the segment.
            sourcePath = sourcePath.replaceAll("//", "/");
            if (!sourcePath.contains("音乐圈")) {
                sourcePath += ("/音乐圈");
            }
            if (fragment.getArguments() != null && !TextUtils.isEmpty(fragment.getArguments().getString("api_title"))) {
                sourcePath += ("/" + fragment.getArguments().getString("api_title"));
            }
            return isFollowed ? StatEventFactory.createFollowStat("音乐圈", sourcePath, userId)
                    : StatEventFactory.createUnfollowStat("音乐圈", sourcePath, userId);
        }
    }

    /**
     * Writes one APM record and finishes it. Status 1 with an error code below 1 counts as
     * success. For example, status 1 with err_code -1 records state 1. Failures also record te,
     * position and an fs value, and every record gets loadtime measured from the key's start time.
     */
    public void reportLoadApm(String statsKey, ApmRecord apmRecord, int status, int errorCode) {
        if (status == 1 && errorCode < 1) {
            ApmManager.getInstance().put(statsKey, "para", "" + paramValue);
            ApmManager.getInstance().put(statsKey, "state", String.valueOf(1));
        } else {
            ApmManager.getInstance().put(statsKey, "state", String.valueOf(0));
            ApmManager.getInstance().put(statsKey, "para", "" + paramValue);
            // With a network record, fs is the HTTP code when it is not 200, otherwise the
            // positive error code, otherwise the record's own fs.
            if (apmRecord != null) {
                ApmManager.getInstance().put(statsKey, "te", apmRecord.getTe());
                ApmManager.getInstance().put(statsKey, "position", "01");
                if (apmRecord.getHttpCode() != 200)
                    ApmManager.getInstance().put(statsKey, "fs", "" + apmRecord.getHttpCode());
                else {
                    if (errorCode > 0) {
                        ApmManager.getInstance().put(statsKey, "fs", "" + errorCode);
                    } else
                        ApmManager.getInstance().put(statsKey, "fs", apmRecord.getFs());
                }
            } else {
                // Without a record, a positive error code is written with te "E1". Otherwise fs is
                // "999", which covers the offline placeholder with status 0 and err_code -1.
                if (errorCode > 0) {
                    ApmManager.getInstance().put(statsKey, "te", "E1");
                    ApmManager.getInstance().put(statsKey, "position", "01");
                    ApmManager.getInstance().put(statsKey, "fs", "" + errorCode);
                } else {
                    ApmManager.getInstance().put(statsKey, "fs", "999");
                }
            }
        }
        long startTime = ApmManager.getInstance().getStartTime(statsKey);
        long cur = SystemClock.elapsedRealtime();
        ApmManager.getInstance().put(statsKey, "loadtime", String.valueOf(cur - startTime));
        ApmManager.getInstance().finish(statsKey);
    }

    /**
     * Unsubscribes everything held by the SubscriptionManager2 instance, including pending loads.
     * Because loading is not cleared here, a load stopped mid-flight leaves the guard set until
     * reset or setLoading(false).
     */
    @Override
    public void cancelRequests() {
        if (subscriptionManager != null) {
            subscriptionManager.unsubscribeAll();
        }
        // The manager stays assigned, so it is not registered again on the next load.
        if (commentManager != null) {
            commentManager.unregister();
        }
    }

    /**
     * Static, so it affects every instance.
     */
    public static void setSharedTag(String sharedTag) {
        DynamicFeedPresenter.sharedTag = sharedTag;
    }

    public static String getSharedTag() {
        return sharedTag;
    }

    /** Whether the last feed request failed. */
    public boolean isLoadFailed() {
        return loadFailed;
    }

    /**
     * True once requestFeedList has delivered rows, even after they were inserted.
     */
    public boolean hasPendingRows() {
        return hasPendingRows;
    }
}

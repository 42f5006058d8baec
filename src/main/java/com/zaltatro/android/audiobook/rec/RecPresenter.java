/*
 * Runs the independent loads behind an audiobook recommendation screen and reports each result to
 * the view. The loads are paged album recommendations, tags, partitions, an AI-read radio list, a
 * kuqun follow list, a channel list, channel tracks and a ticket check. Each load does its request
 * on the io scheduler and delivers on the Android main thread; the map steps call view.onRetry()
 * while still on io. Five ProgramLoadState fields track sections. Loads set state 1 when they
 * start (where they set one), 2 on failure paths and 3 on success, and refreshViewState reads four
 * of those states to pick between the content view and the all-failed view. The flags loading,
 * firstLoad and refreshing and the counter currentPage link the refresh path to the paging path,
 * and onEmpty restarts any section whose state is not active.
 */
package com.zaltatro.android.audiobook.rec;

import c.s;

import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.api.BookRecCache;
import com.zaltatro.android.audiobook.api.ProgramTagsCache;
import com.zaltatro.android.audiobook.category.filter.panel.TagFilterHelper;
import com.zaltatro.android.audiobook.categoryRec.AdLoadStateChecker;
import com.zaltatro.android.audiobook.contract.AudiobookRecContract;
import com.zaltatro.android.audiobook.entity.AlbumAudioResponse;
import com.zaltatro.android.audiobook.entity.AudioBookAIReadRadioModel;
import com.zaltatro.android.audiobook.entity.AudioBookAlbumBean;
import com.zaltatro.android.audiobook.entity.AudioBookTingTabRecEntitiy;
import com.zaltatro.android.audiobook.entity.AudiobookRecPartionsModel;
import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.android.audiobook.entity.ProgramTagsModel;
import com.zaltatro.android.audiobook.helper.ApmReporter;
import com.zaltatro.android.audiobook.helper.AudioBookCache;
import com.zaltatro.android.audiobook.helper.AudiobookListBuilder;
import com.zaltatro.android.audiobook.kuqun.KuqunFollowApi;
import com.zaltatro.android.audiobook.kuqun.KuqunFollowResponse;
import com.zaltatro.android.audiobook.localrec.LocalBookRecHelper;
import com.zaltatro.android.audiobook.rec.entity.AudioBookRecTabData;
import com.zaltatro.android.audiobook.ticket.util.TicketManager;
import com.zaltatro.android.common.entity.SongItem2;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.mymusic.playlist.multiselect.AudioBookUtils;
import com.zaltatro.android.mymusic.program.LongAudioPreference;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.database.program2.PlaylistDao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RecPresenter extends BasePresenter implements AudiobookRecContract.RecPresenter {
    /**
     * Called from both threads: onRetry runs on io inside the map steps, and everything else runs
     * on the main thread.
     */
    AudiobookRecContract.RecView view;

    /**
     * The states are exposed as getFooter (rec), getCurrentItem (tags), getItem (partitions),
     * getSelected (aiRead) and getHeader (kuqun). Only the first four feed hasData,
     * refreshViewState and the AdLoadStateChecker queries.
     */
    ProgramLoadState recState = new ProgramLoadState();
    ProgramLoadState aiReadState = new ProgramLoadState();
    ProgramLoadState partitionsState = new ProgramLoadState();
    ProgramLoadState tagsState = new ProgramLoadState();
    private ProgramLoadState kuqunState = new ProgramLoadState();


    /**
     * Holds the latest rec or page load. Both loadRecData and loadPage overwrite it, and onResume
     * checks it before paging.
     */
    private Subscription subscription;
    /**
     * Only ever set to true, and only by cachePartitions, when cached partitions are not stale.
     */
    private volatile boolean hasPendingRetry = false;
    /**
     * Static, so it is shared by every instance. Once it is cleared, every later onPause that
     * passes the other checks uses the titled load.
     */
    public static boolean firstLoad = true;
    /**
     * Fixed at construction. It is copied into tabData.isSingle, picks the nav type in
     * addAlbumsToMyMusic and stops firstLoad from being cleared.
     */
    private boolean refreshing = false;

    public RecPresenter(AudiobookRecContract.RecView view, boolean refreshing) {
        this.view = view;
        this.refreshing = refreshing;
    }

    /**
     * Set from tabData.bottomGap after a successful loadRecData, or to the requested page after a
     * successful loadPage. onResume asks for the page after it.
     */
    private int currentPage = 1;
    /**
     * Only onRefresh sets this to true; loadRecData's onNext, onError and onCompleted reset it.
     */
    private boolean loading = false;

    @Override
    public void onResume() {
        // Continues only when subscription is non-null and not unsubscribed. Otherwise no page is
        // requested.
        if (SubscriptionUtils.isNullOrUnsubscribed(subscription)) return;

        // For example, with currentPage 2 this loads page 3 as a non-refresh load, so a failure
        // leaves recState untouched and reports nothing.
        loadPage(false, currentPage + 1);
    }

    private final int PAGE_SIZE = 30;

    /**
     * Loads one rec page and wraps it in AudioBookRecTabData. isRefresh decides whether recState
     * changes and APM is reported; hasTitle is passed through to the view.
     */
    private void loadRecData(boolean isRefresh, boolean hasTitle) {
        // The argument is inverted, so non-refresh loads get the 3-second timeout and refresh
        // loads wait without one.
        subscription = requestRecData(!isRefresh)
                .subscribeOn(Schedulers.io())
                .map(response -> {
                    AudioBookTingTabRecEntitiy entity = response.d();
                    AudioBookRecTabData tabData = new AudioBookRecTabData();
                    // When response.d() returns null, an empty entity with status 0 stands in, so
                    // later steps never see null and take the failure branch.
                    if (entity == null) {
                        entity = new AudioBookTingTabRecEntitiy();
                        entity.setStatus(0);
                    }
                    // The response statistics travel with the entity so that reportRecApm can
                    // forward them on failure.
                    entity.netApmData = NetworkUtils.buildResponseStat(response);
                    tabData.tabEntity = entity;
                    tabData.loaded = isRefresh;
                    tabData.isSingle = refreshing;
                    tabData.hasTitle = hasTitle;
                    // On status 1, fresh responses with albums are saved to BookRecCache; cached
                    // ones are not saved again. selectAlbumPage is then given tabData before
                    // hasAlbums is checked.
                    if (entity.getStatus() == 1) {
                        if (CollectionUtils.isNotEmpty(entity.getAlbumDatas()) && !entity.isCache()) {
                            BookRecCache bookRecCache = new BookRecCache();
                            bookRecCache.saveTingTabRec(entity);
                        }
                        LocalBookRecHelper.selectAlbumPage(tabData);
                    }
                    if (tabData.hasAlbums()) {
                        addAlbumsToMyMusic(tabData.albumList);
                    }
                    // Runs on the io thread for every response, whether or not it succeeded.
                    view.onRetry();
                    return tabData;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AudioBookRecTabData>() {
                    @Override
                    public void onCompleted() {
                        // Runs after onNext, so the view state is evaluated again once recState
                        // has been updated.
                        refreshViewState();

                        loading = false;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Builds a status-0 entity with error statistics, so the view and APM get
                        // the same shape as a failed response.
                        AudioBookTingTabRecEntitiy errorEntity = new AudioBookTingTabRecEntitiy();
                        errorEntity.setStatus(0);
                        errorEntity.netApmData = NetworkUtils.buildErrorStat(throwable);

                        AudioBookRecTabData tabData = new AudioBookRecTabData();
                        tabData.loaded = isRefresh;
                        tabData.tabEntity = errorEntity;

                        loading = false;
                        // Only refresh loads mark recState as failed, refresh the view state and
                        // end the APM event. A failed background load only hands the error entity
                        // to the view.
                        if (isRefresh) {
                            recState.setState(2);
                            view.onRecCacheLoaded(tabData);
                            refreshViewState();
                            reportRecApm(errorEntity);
                        } else {
                            view.onRecCacheLoaded(tabData);
                        }
                    }

                    @Override
                    public void onNext(AudioBookRecTabData tabData) {
                        AudioBookTingTabRecEntitiy entity = tabData.tabEntity;
                        if (null != entity && entity.getStatus() == 1) {
                            // This value becomes the base for the next onResume page request.
                            currentPage = tabData.bottomGap;
                            if (isRefresh) {
                                // Only an instance built with refreshing false clears firstLoad.
                                // Because the flag is static, this changes the onPause branch for
                                // every instance from then on.
                                if (!refreshing) {
                                    firstLoad = false;
                                }
                                recState.setState(3);
                                view.showContent();
                            }
                            // When the load came from onRefresh, loading is still true at this
                            // point, because it is reset only after onRecCacheLoaded. So hasBanner is
                            // true only for refresh-triggered results.
                            tabData.hasBanner = loading;
                            view.onRecCacheLoaded(tabData);
                        } else {
                            view.onRecCacheLoaded(tabData);
                            if (isRefresh) {
                                recState.setState(2);
                            }
                        }
                        // APM is reported only for refresh loads, which matches the startEvent
                        // that onPause calls before them.
                        if (isRefresh) {
                            reportRecApm(entity);
                        }
                        loading = false;
                    }
                });
        // Registers the load with BasePresenter; this subscription is also kept in the field that
        // onResume checks.
        addSubscription(subscription);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // The flag becomes isRefresh for loadRecData; hasTitle is always false on this path, and
        // recState is not set to 1 here.
        loadRecData(refreshing, false);
    }

    /**
     * With isFirst true, a response slower than 3 seconds makes the Observable fail, and
     * loadRecData's onError handles it.
     */
    private Observable<s<AudioBookTingTabRecEntitiy>> requestRecData(boolean isFirst) {
        if (isFirst) {
            return LocalBookRecHelper.fetchRecPage(PAGE_SIZE).timeout(3L, TimeUnit.SECONDS);
        } else {
            return LocalBookRecHelper.fetchRecPage(PAGE_SIZE);
        }
    }

    /**
     * Marks rec as started and begins the 42051 APM event, which reportRecApm ends. It then starts
     * a refresh load.
     */
    @Override
    public void onPause() {
        recState.setState(1);
        ApmManager.getInstance().startEvent("42051");
        // only a plain first load asks for the titled variant
        if (!firstLoad && !refreshing && !loading) {
            loadRecData(true, true);
        } else {
            setRefreshing(true);
        }
    }

    @Override
    public void onRefresh() {
        // The guard drops taps while a refresh is running. Because loading is already true when
        // onPause runs, the else branch is taken.
        if (!loading) {
            loading = true;
            onPause();
        }
    }

    /**
     * Stores the album key under a nav type chosen by refreshing. The write runs on a worker
     * thread, and the method returns early unless isNotEmpty holds for the list.
     */
    private void addAlbumsToMyMusic(List<AudioBookAlbumBean> albums) {
        if (!CollectionUtils.isNotEmpty(albums)) return;
        ThreadUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                LongAudioPreference.getInstance().setNavDayrecBookIds(
                        AudioBookRecTabData.toNavType(refreshing), AudioBookRecTabData.buildAlbumKey(albums));
            }
        });
    }


    /**
     * fetchRecPage always gets PAGE_SIZE and never the page number. page only selects albums
     * through getAlbumForPage and becomes currentPage on success.
     */
    public void loadPage(final boolean isRefresh, final int page) {
        subscription = LocalBookRecHelper.fetchRecPage(PAGE_SIZE).subscribeOn(Schedulers.io())
                .map(response -> {
                    AudioBookTingTabRecEntitiy entity = response.d();
                    if (entity == null) {
                        entity = new AudioBookTingTabRecEntitiy();
                        entity.setStatus(0);
                    }
                    entity.netApmData = NetworkUtils.buildResponseStat(response);
                    view.onRetry();
                    return entity;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AudioBookTingTabRecEntitiy>() {
                    @Override
                    public void onCompleted() {
                        refreshViewState();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Errors from non-refresh page loads are dropped without touching state or
                        // the view.
                        if (isRefresh) {
                            recState.setState(2);
                            AudioBookTingTabRecEntitiy errorEntity = new AudioBookTingTabRecEntitiy();
                            errorEntity.setStatus(0);
                            errorEntity.netApmData = NetworkUtils.buildErrorStat(throwable);
                            view.onRecLoaded(errorEntity);
                            refreshViewState();
                            reportRecApm(errorEntity);
                        }
                    }

                    @Override
                    public void onNext(AudioBookTingTabRecEntitiy response) {
                        if (response != null && response.getStatus() == 1) {
                            // Uses the same caching rule as loadRecData: only fresh, non-empty
                            // responses are saved.
                            if (CollectionUtils.isNotEmpty(response.getAlbumDatas()) && !response.isCache()) {
                                BookRecCache bookRecCache = new BookRecCache();
                                bookRecCache.saveTingTabRec(response);
                            }

                            // currentPage moves only on success, so a failed page is asked for
                            // again on the next onResume.
                            currentPage = page;
                            if (isRefresh) {
                                recState.setState(3);
                                view.showContent();
                            }
                            // The view and the nav preference get the same album slice for this
                            // page.
                            List<AudioBookAlbumBean> albums = LocalBookRecHelper.getAlbumForPage(page, response);
                            view.onRecPageLoaded(response, albums);
                            addAlbumsToMyMusic(albums);
                        } else {
                            // Failures go to onRecLoaded instead of onRecPageLoaded, and recState
                            // changes only for refresh loads.
                            view.onRecLoaded(response);
                            if (isRefresh) {
                                recState.setState(2);
                            }
                        }
                        if (isRefresh) {
                            reportRecApm(response);
                        }
                    }
                });
        addSubscription(subscription);
    }

    @Override
    public void onChannelChanged(final SongItem2 songItem2, final String category) {
        Subscription channelSubscription = Observable.just(songItem2).subscribeOn(Schedulers.io())
                .map(new Func1<SongItem2, List<KGLongAudio>>() {
                    @Override
                    public List<KGLongAudio> call(SongItem2 item) {
                        AlbumAudioResponse response = AudioBookUtils.fetchAudioBookPage(item, category);
                        ArrayList<KGLongAudio> kgLongAudios = response != null ? response.getAlbums() : null;
                        view.onRetry();
                        return kgLongAudios;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<KGLongAudio>>() {
                    @Override
                    public void call(List<KGLongAudio> kgLongAudios) {
                        view.showTracks(kgLongAudios, songItem2);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.showTracks(null, songItem2);
                    }
                });

        addSubscription(channelSubscription);
    }

    @Override
    public void onReset() {
        Subscription channelListSubscription = Observable.create(new Observable.OnSubscribe<List<SongItem2>>() {
            @Override
            public void call(Subscriber<? super List<SongItem2>> subscriber) {
                long userId = UserPrefs.getValidUserId();
                List<SongItem2> songList = PlaylistDao.queryList(userId, 1, null);
                view.onRetry();
                subscriber.onNext(songList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<SongItem2>>() {
            @Override
            public void call(List<SongItem2> songList) {
                view.showChannels(songList);
            }
        });

        addSubscription(channelListSubscription);
    }

    @Override
    public void onLoadMore() {
        tagsState.setState(1);

        Subscription tagsSubscription = AudioBookApi.getProgramTags()
                .map(new Func1<ProgramTagsModel, ProgramTagsModel>() {
                    @Override
                    public ProgramTagsModel call(ProgramTagsModel tagsModel) {
                        // Tags are pruned and then sorted before they reach the view.
                        TagFilterHelper.pruneTags(tagsModel);
                        AudiobookListBuilder.sortTagsAndSons(tagsModel);
                        view.onRetry();
                        return tagsModel;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ProgramTagsModel>() {
                    @Override
                    public void onCompleted() {
                        refreshViewState();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        tagsState.setState(2);
                        refreshViewState();
                    }

                    @Override
                    public void onNext(ProgramTagsModel programTagsModel) {
                        // On success the tags are shown, and only models that did not come from
                        // cache are cached.
                        if (programTagsModel != null && programTagsModel.isSuccess()) {
                            tagsState.setState(3);
                            view.showTags(programTagsModel);
                            if (!programTagsModel.isCache()) {
                                ProgramTagsCache tagsCache = new ProgramTagsCache();
                                tagsCache.cacheProgramTags(programTagsModel);
                            }
                            view.showContent();
                        } else {
                            tagsState.setState(2);
                        }
                    }
                });

        addSubscription(tagsSubscription);
    }


    @Override
    public void onNetworkChanged() {
        // just() takes a ready value, so hasValidUser is evaluated at once on the calling thread.
        // Only the TicketManager check runs on io.
        Subscription ticketSubscription = Observable.just(UserPrefs.hasValidUser()).subscribeOn(Schedulers.io())
                .map(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean isLogin) {
                        if (isLogin) {
                            return TicketManager.isTicketAvailable();
                        }
                        return false;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isTicketAvailable) {
                        view.setEmptyState(isTicketAvailable);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        view.setEmptyState(false);
                    }
                });

        addSubscription(ticketSubscription);
    }

    @Override
    public void onScrollEnd() {
        aiReadState.setState(1);
        addSubscription(
                AudioBookApi.getRadioRecommendList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AudioBookAIReadRadioModel>() {
                    public void call(AudioBookAIReadRadioModel audioBookAIReadRadioModel) {
                        // Logs the first item's image url only when debug logging is on and the
                        // data list is non-empty.
                        if (DebugLog.enabled && audioBookAIReadRadioModel != null
                                && CollectionUtils.isNotEmpty(audioBookAIReadRadioModel.getData())) {
                            DebugLog.log("devuser", "Rx Call " + audioBookAIReadRadioModel.getData().get(0).getImg_url());
                        }
                        // Status 1 is the success case; a null model or any other status marks the
                        // section failed.
                        if (audioBookAIReadRadioModel != null && audioBookAIReadRadioModel.getStatus() == 1) {
                            aiReadState.setState(3);
                            view.showRadio(audioBookAIReadRadioModel);
                        } else {
                            aiReadState.setState(2);
                        }
                        refreshViewState();
                    }
                }, new Action1<Throwable>() {
                    public void call(Throwable throwable) {
                        if (DebugLog.enabled) {
                            DebugLog.log("devuser", "throwable " + throwable.toString());
                        }
                        aiReadState.setState(2);
                        refreshViewState();

                    }
                }));
    }

    @Override
    public void onClick() {
        if (KuqunUtils.getCachedMaxCount() <= 0) {
            return;
        }
        kuqunState.setState(1);
        Subscription kuqunSubscription = KuqunFollowApi.fetchFollowPage(3, 5)
                .subscribeOn(Schedulers.io())
                .map(new Func1<KuqunFollowResponse, List<RadioItem>>() {
                    @Override
                    public List<RadioItem> call(KuqunFollowResponse response) {
                        // A null response or a status other than 1 becomes null, which the
                        // subscriber turns into state 2. onRetry runs only on the success path.
                        if (response == null || response.getStatus() != 1) {
                            return null;
                        }

                        List<RadioItem> radioItems = AudiobookListBuilder.buildKuqunMemberItems(response);
                        view.onRetry();
                        return radioItems;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<RadioItem>>() {
                    @Override
                    public void call(List<RadioItem> radioItems) {
                        // This section never calls refreshViewState, and kuqunState is not among
                        // the states it checks.
                        if (radioItems == null) {
                            kuqunState.setState(2);
                        } else {
                            kuqunState.setState(3);
                            view.showRadioList(radioItems);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        kuqunState.setState(2);
                    }
                });

        addSubscription(kuqunSubscription);
    }

    @Override
    public boolean hasData() {
        return getFooter().isFinished() || getCurrentItem().isFinished() || getItem().isFinished() || getSelected().isFinished();
    }

    private void refreshViewState() {
        // Both checks can act in the same call. The all-failed callback runs first, then the title
        // and content are shown if any section is finished.
        if (isAllEmpty()) {
            view.onResume2();
        }
        if (getFooter().isFinished() || getCurrentItem().isFinished() || getItem().isFinished() || getSelected().isFinished()) {
            view.showTitle();
            view.showContent();
        }
    }

    public boolean isAllEmpty() {
        // Passes the four checked states to AdLoadStateChecker; isEnabled and isVisible below do
        // the same with other checks.
        return AdLoadStateChecker.allFailed(getFooter(), getCurrentItem(), getSelected(), getItem());
    }

    @Override
    public boolean isEnabled() {
        return AdLoadStateChecker.anySucceededWithRefreshPending(getFooter(), getCurrentItem(), getSelected(), getItem());
    }

    @Override
    public boolean isVisible() {
        return AdLoadStateChecker.anySucceeded(getFooter(), getCurrentItem(), getSelected(), getItem());
    }

    @Override
    public void loadInitial() {
        super.loadInitial();
    }

    /**
     * Reports state "1" on success and "0" otherwise, adding play stats only when a failed
     * response is non-null. state_2 is "2" for cached data and "3" for fresh data; for example, a
     * cached success sends "1" and "2". It then ends the 42053 event that onDestroy started.
     */
    private void reportPartitionsApm(AudiobookRecPartionsModel response) {
        if (response != null && response.isSuccess()) {
            ApmManager.getInstance().reportEvent("42053", "state", String.valueOf(1));
        } else {
            ApmManager.getInstance().reportEvent("42053", "state", String.valueOf(0));
            if (response != null) {
                ApmReporter.reportPlayStats("42053", response.netApmData);
            }
        }
        if (response != null) {
            ApmManager.getInstance().reportEvent("42053",
                    "state_2", String.valueOf(response.isCache() ? 2 : 3));
        }
        ApmManager.getInstance().endEvent("42053");
    }

    /**
     * Mirrors reportPartitionsApm for the 42051 rec event that onPause starts.
     */
    private void reportRecApm(AudioBookTingTabRecEntitiy response) {
        if (response != null && response.isSuccess()) {
            ApmManager.getInstance().reportEvent("42051", "state", String.valueOf(1));
        } else {
            ApmManager.getInstance().reportEvent("42051", "state", String.valueOf(0));
            if (response != null) {
                ApmReporter.reportPlayStats("42051", response.netApmData);
            }
        }
        if (response != null) {
            ApmManager.getInstance().reportEvent("42051"
                    , "state_2", String.valueOf(response.isCache() ? 2 : 3));
        }
        ApmManager.getInstance().endEvent("42051");
    }

    /**
     * Saves fresh partitions and returns. For a cached or null response, it starts a background
     * fetch only when isRecStale reports stale, and saves what response.d() returns. That fetch is
     * not passed to addSubscription.
     */
    private void cachePartitions(AudiobookRecPartionsModel response) {
        final BookRecCache bookRecCache = new BookRecCache();
        if (null != response && !response.isCache()) {
            bookRecCache.saveBookRec(response);
            return;
        }
        // cached partitions are fetched again only when stale
        if (!bookRecCache.isRecStale(response)) {
            if (!hasPendingRetry) {
                hasPendingRetry = true;
            }
            return;
        }
        Observable<s<AudiobookRecPartionsModel>> observable = AudioBookApi.fetchPartitions();
        observable.subscribeOn(Schedulers.io())
                .subscribe(new Action1<s<AudiobookRecPartionsModel>>() {
                    @Override
                    public void call(s<AudiobookRecPartionsModel> response) {
                        if (null != response) {
                            bookRecCache.saveBookRec(response.d());
                        }
                    }
                });
    }

    @Override
    public ProgramLoadState getFooter() {
        return recState;
    }

    @Override
    public ProgramLoadState getCurrentItem() {
        return tagsState;
    }

    @Override
    public ProgramLoadState getItem() {
        return partitionsState;
    }

    @Override
    public ProgramLoadState getSelected() {
        return aiReadState;
    }

    @Override
    public ProgramLoadState getHeader() {
        return kuqunState;
    }

    @Override
    public void onEmpty() {
        if (!recState.isActive()) {
            setRefreshing(true);
        }
        if (!aiReadState.isActive()) {
            onScrollEnd();
        }
        if (!partitionsState.isActive()) {
            onDestroy();
        }
        if (!tagsState.isActive()) {
            onLoadMore();
        }
        if (!kuqunState.isActive()) {
            onClick();
        }
    }

    @Override
    public void onDestroy() {
        partitionsState.setState(1);
        ApmManager.getInstance().startEvent("42053");
        Subscription partitionsSubscription = Observable
                .concat(AudioBookApi.getCachedPartitions()
                        , AudioBookApi.fetchPartitions())
                .first()
                .map(new Func1<s<AudiobookRecPartionsModel>, AudiobookRecPartionsModel>() {
                    @Override
                    public AudiobookRecPartionsModel call(s<AudiobookRecPartionsModel> response) {
                        AudiobookRecPartionsModel recPartionsModel = response.d();
                        // Both saves run before the null check, so they receive null when
                        // response.d() returns null.
                        AudioBookCache.saveRecTags(recPartionsModel);
                        AudioBookCache.saveRecPartitions(recPartionsModel);
                        if (recPartionsModel == null) {
                            recPartionsModel = new AudiobookRecPartionsModel();
                            recPartionsModel.setStatus(0);
                        }
                        recPartionsModel.netApmData = NetworkUtils.buildResponseStat(response);
                        view.onRetry();
                        return recPartionsModel;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AudiobookRecPartionsModel>() {
                    @Override
                    public void onCompleted() {
                        refreshViewState();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        partitionsState.setState(2);
                        AudiobookRecPartionsModel errorModel = new AudiobookRecPartionsModel();
                        errorModel.setStatus(0);
                        errorModel.netApmData = NetworkUtils.buildErrorStat(throwable);
                        view.hidePartitions(errorModel);
                        refreshViewState();
                        reportPartitionsApm(errorModel);
                    }

                    @Override
                    public void onNext(AudiobookRecPartionsModel response) {
                        // On success the partitions are shown, and cachePartitions may start a
                        // background refetch for stale cached data.
                        if (response != null && response.isSuccess()) {
                            partitionsState.setState(3);
                            view.showPartitions(response);
                            cachePartitions(response);
                            view.showContent();
                        } else {
                            partitionsState.setState(2);
                            view.hidePartitions(response);
                        }
                        // Runs for every item, success or not; onError reports separately with its
                        // error model.
                        reportPartitionsApm(response);
                    }
                });
        addSubscription(partitionsSubscription);
    }


}

/*
 * Loads and serves the extra banner data shown above search results: an artist/topic result list,
 * concert info and a countersign card parsed from the query. `requestBanner` runs three background
 * requests on RxJava IO threads, zips their results into one `SearchPresenterState`, and on the
 * main thread hands it to `SearchJumpManager` and notifies every registered `BannerListener`. When
 * `SearchJumpManager` reports the same search and tab again, the stored state is reused instead of
 * requesting. A shared sequence counter makes only the latest call's result get delivered. Along
 * the way it sends top-pop reports and APM timing events for the result-list request.
 */
package com.zaltatro.android.netmusic.search.presenter;

import android.os.Handler;
import android.text.TextUtils;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.player.toppop.TopPopQueryHelper;
import com.zaltatro.android.app.player.toppop.TopPopReporter;
import com.zaltatro.android.app.player.toppop.TopPopSongInfo;
import com.zaltatro.android.concerts.protocol.ConcertQueryHelper;
import com.zaltatro.android.concerts.protocol.SongConcertProtocol;
import com.zaltatro.android.netmusic.search.jump.SearchJumpManager;
import com.zaltatro.android.share.countersign.CountersignTrace;
import com.zaltatro.android.share.countersign.parser.CounterSignParser;
import com.zaltatro.android.share.countersign.entity.CounterSignBannerData;
import com.zaltatro.android.share.countersign.utils.CounterSignUtils;
import com.zaltatro.common.apm.core.ApmManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.netmusic.base.SearchBannerLoader;
import com.zaltatro.framework.netmusic.entity.ListResponse;
import com.zaltatro.framework.netmusic.entity.PlayStat;
import com.zaltatro.framework.netmusic.entity.SongInfo3;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 搜索的一些需要额外处理的条目的处理
 */
public class SearchBannerPresenter {

    /**
     * Lazily created singleton; volatile so the double-checked locking in `getInstance` never
     * hands out a partly built instance.
     */
    private static volatile SearchBannerPresenter sInstance;

    public static SearchBannerPresenter getInstance() {
        if (sInstance == null) {
            synchronized (SearchBannerPresenter.class) {
                if (sInstance == null) {
                    sInstance = new SearchBannerPresenter();
                }
            }
        }
        return sInstance;
    }

    private SearchBannerPresenter() {
    }

    public interface BannerListener {
        void onBannerUpdated();
    }

    /**
     * Listeners are called on the handler's thread; `addListener` skips any listener already
     * present by `equals`, and null entries are skipped when notifying.
     */
    private List<BannerListener> listeners = new ArrayList<>();
    /**
     * Holds the subscription of the most recent zipped request.
     */
    private rx.Subscription subscription;
    /**
     * Counts `requestBanner` calls; each call captures its own value so a result that arrives
     * after a newer call can be recognised as stale.
     */
    private int requestSeq;
    /**
     * Created without a Looper argument, so it posts to the thread whose Looper was current when
     * the singleton was first built.
     */
    private Handler handler = new Handler();

    public void addListener(BannerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void clearListeners() {
        this.listeners.clear();
    }

    /**
     * Replays the stored banner for an unchanged search without any network work or top-pop
     * report; if the search or tab differs, nothing happens. Listeners fire only if the stored
     * state is already marked loaded.
     */
    public void showCachedBanner(final String search, final int tab){

        SearchJumpManager.getInstance().setJumpLocked(false);
        SearchJumpManager.getInstance().setForceLocked(false);
        if(SearchJumpManager.getInstance().isSameSearch(search,tab)) {
            handler.post( new Runnable() {
                @Override
                public void run() {
                    if(SearchJumpManager.getInstance().getSearchPresenter().isLoaded()) {
                        for (BannerListener listener : SearchBannerPresenter.this.listeners) {
                            if (listener != null) {
                                listener.onBannerUpdated();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Either reuses the stored state for the same search and tab, or starts the three requests and
     * delivers their combined result. The counter is bumped first in both paths, so a request
     * still in flight from an earlier call is ignored when it finishes. Example: call A gets seq
     * 1, call B for the same search gets seq 2 and takes the cached path; when A's result arrives,
     * 1 != 2 and it is dropped.
     */
    public void requestBanner(final String search, final int tab) {

        final int seq = ++requestSeq;
        SearchJumpManager.getInstance().setJumpLocked(false);
        SearchJumpManager.getInstance().setForceLocked(false);
        if(SearchJumpManager.getInstance().isSameSearch(search,tab)) {
            handler.post(new Runnable() {
                             @Override
                             public void run() {
                                 SearchPresenterState mPresenterState = SearchJumpManager.getInstance().getSearchPresenter();
                                 // A stored state that is not yet loaded means its own request has
                                 // not returned; nothing is posted to listeners here, and the
                                 // loading request will notify when it completes.
                                 if(mPresenterState.isLoaded()) {
                                     // The cached path reports top-pop again for the reused list,
                                     // so each display of the banner produces a report.
                                     updateTopPop(mPresenterState.getSongList());
                                     for (BannerListener listener : listeners) {
                                         if (listener != null) {
                                             listener.onBannerUpdated();
                                         }
                                     }
                                 }
                             }
                         }

            );
            return;
        }

        // `zip` waits for one item from each source before building the state. Each source
        // replaces its own errors with an empty object through `onErrorReturn`, so one failed
        // request still yields a state with defaults rather than no banner at all.
        subscription = rx.Observable.zip(
                requestRelativeInfo(search,tab), requestSongConcert(search), requestCounterSign(search),
                new rx.functions.Func3<PlayStat, SongConcertProtocol.ConcertInfo, CounterSignBannerData, SearchPresenterState>() {
                    @Override
                    public SearchPresenterState call(
                            PlayStat relativeInfo, SongConcertProtocol.ConcertInfo concertInfo, CounterSignBannerData countersign
                    ) {
                        if (DebugLog.isDebug) {
                            DebugLog.logDebug("SearchBannerPresenter", "SearchBannerPresenter end all request");
                        }
                        SearchPresenterState presenterState = new SearchPresenterState();
                        presenterState.setSongList(relativeInfo);
                        presenterState.setConcertInfo(concertInfo);
                        presenterState.setCountersignInfo(countersign);
                        return presenterState;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new rx.functions.Action1<SearchPresenterState>() {
                    @Override
                    public void call(SearchPresenterState presenterState) {
                        // Drops results from any call older than the latest `requestBanner`,
                        // including calls that took the cached path.
                        if (seq != requestSeq) {
                            return;
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.logDebug("SearchBannerPresenter", "SearchBannerPresenter show banner view");
                        }
                        // The state is marked loaded only here, on the main thread, after it is
                        // known to be current. `showCachedBanner` and the cached path of
                        // `requestBanner` depend on this flag.
                        presenterState.setLoaded(true);
                        SearchJumpManager.getInstance().setSearchState(presenterState, search, tab);
                        for(BannerListener listener : listeners){
                            if(listener != null) {
                                listener.onBannerUpdated();
                            }
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (DebugLog.isDebug) {
                            DebugLog.logDebug("SearchBannerPresenter", "SearchBannerPresenter show banner view error");
                        }
                        DebugLog.logError(throwable);
                    }
                });
    }

    /**
     * Runs the banner list request on an IO thread, because `observeOn(Schedulers.io())` moves the
     * `map` after `just`. It brackets the request with the APM start and result events.
     */
    private rx.Observable<PlayStat> requestRelativeInfo(final String searchText,final int tab) {
        return rx.Observable.just(searchText).observeOn(Schedulers.io())
                .map(new rx.functions.Func1<String, PlayStat>() {
                        @Override
                        public PlayStat call(String search) {
                            if (DebugLog.isDebug) {
                                DebugLog.logDebug("SearchBannerPresenter", "SearchBannerPresenter start RelativeInfoResponse request");
                            }
                            reportApmStart();
                            PlayStat playStat =  new SearchBannerLoader().requestBanners(search,tab);
                            reportApmResult(playStat);
                            // The list's name is overwritten with a freshly generated request id;
                            // `updateTopPop` then uses it as the default tag of its reports.
                            playStat.setName(TopPopQueryHelper.generateRequestId());
                            updateTopPop(playStat);
                            if (DebugLog.isDebug) {
                                DebugLog.logDebug("SearchBannerPresenter", "SearchBannerPresenter end RelativeInfoResponse request");
                            }
                            return playStat;
                        }
                    }
            ).onErrorReturn(
                new rx.functions.Func1<Throwable, PlayStat>() {
                    @Override
                    public PlayStat call(Throwable throwable) {
                        if (DebugLog.isDebug) {
                            DebugLog.logDebug("SearchBannerPresenter", "SearchBannerPresenter error RelativeInfoResponse request");
                        }
                        DebugLog.logError(throwable);
                        // On failure a blank `PlayStat` keeps the zip going, but the APM start
                        // event sent before the request is not followed by a result report on this
                        // path.
                        return new PlayStat();
                    }
                });
    }

    /**
     * Fetches concert info for the query on an IO thread. The web-based query helper is used when
     * `NavigationUtils.isFlexoWebEnabled()` is true, otherwise the protocol request.
     */
    private rx.Observable<SongConcertProtocol.ConcertInfo> requestSongConcert(final String search) {
        return rx.Observable.just(search).observeOn(Schedulers.io())
                .map(new rx.functions.Func1<String, SongConcertProtocol.ConcertInfo>() {
                        @Override
                        public SongConcertProtocol.ConcertInfo call(String search) {
                            if (DebugLog.isDebug) {
                                DebugLog.logDebug("SearchBannerPresenter", "SearchBannerPresenter start SongConcert request");
                            }
                            SongConcertProtocol.ConcertInfo concertInfo = NavigationUtils.isFlexoWebEnabled()
                                    ? ConcertQueryHelper.queryConcert(search)
                                    : new SongConcertProtocol().requestConcert(search, 1);

                            if (DebugLog.isDebug) {
                                DebugLog.logDebug("SearchBannerPresenter", "SearchBannerPresenter end SongConcert request");
                            }
                            return concertInfo;
                        }
                    }
            ).onErrorReturn(
                new rx.functions.Func1<Throwable, SongConcertProtocol.ConcertInfo>() {
                    @Override
                    public SongConcertProtocol.ConcertInfo call(Throwable throwable) {
                        if (DebugLog.isDebug) {
                            DebugLog.logDebug("SearchBannerPresenter", "SearchBannerPresenter error SongConcert request");
                        }
                        DebugLog.logError(throwable);
                        return new SongConcertProtocol.ConcertInfo();
                    }
                });
    }

    /**
     * Builds the countersign card from a code found in the query text; with no code it returns an
     * empty `CounterSignBannerData`.
     */
    private rx.Observable<CounterSignBannerData> requestCounterSign(final String searchText) {
        return rx.Observable.just(searchText).observeOn(Schedulers.io())
                .map(new rx.functions.Func1<String, CounterSignBannerData>() {
                        @Override
                        public CounterSignBannerData call(String search) {
                            if (DebugLog.isDebug) {
                                DebugLog.logDebug("SearchBannerPresenter", "SearchBannerPresenter start CounterSignParsedResult request");
                            }
                            CounterSignBannerData bannerData = new CounterSignBannerData();
                            String code = CounterSignUtils.extractCode(search);
                            if (!TextUtils.isEmpty(code)) {
                                CounterSignParser parser = new CounterSignParser();
                                // Each parser exception is swallowed, leaving `bannerData` as the
                                // empty default. Only the return-failure case is also traced.
                                // Other exceptions fall through to `onErrorReturn`, which likewise
                                // yields an empty object.
                                try {
                                    bannerData = parser.parse(code);
                                } catch (CounterSignParser.InvalidFormatException e) {
                                    e.printStackTrace();
                                } catch (CounterSignParser.ParseFailedException e) {
                                    e.printStackTrace();
                                } catch (CounterSignParser.ReturnFailedException e) {
                                    CountersignTrace.traceCommandSearch("返回失败");
                                    e.printStackTrace();
                                }
                            }
                            if (DebugLog.isDebug) {
                                DebugLog.logDebug("SearchBannerPresenter", "SearchBannerPresenter end CounterSignParsedResult request");
                            }
                            return bannerData;

                        }
                    }
            ).onErrorReturn(
                new rx.functions.Func1<Throwable, CounterSignBannerData>() {
                    @Override
                    public CounterSignBannerData call(Throwable throwable) {
                        if (DebugLog.isDebug) {
                            DebugLog.logDebug("SearchBannerPresenter", "SearchBannerPresenter error CounterSignParsedResult request");
                        }
                        DebugLog.logError(throwable);
                        return new CounterSignBannerData();
                    }
                });
    }

    /**
     * Sends top-pop reports for a banner result; `response` may be null. Every report reuses one
     * `TopPopSongInfo`, so fields set by an earlier event stay on later reports unless
     * overwritten, and the song id stays the response's md5 throughout.
     */
    private void updateTopPop(PlayStat response) {

        TopPopSongInfo songInfo = new TopPopSongInfo();
        songInfo.setTag(response != null ? response.getName() : "");
        songInfo.setSongId(response != null ? response.getMd5() : "");
        // Only single-group results are scanned; every report inside this branch therefore passes
        // true as its second argument.
        if (response != null && response.getSize() == 1) {
            // With size 1, getEvents may still be null, in which case nothing is reported.
            ArrayList<SongInfo3> songInfos = response.getEvents();
            // Each event gets a fresh request id whether or not it is reported. Type 4 events are
            // reported only when favorited, type 14 events report once per page item, and other
            // types report nothing. Example: events [type 4 favorite, type 14 with 3 items] give 4
            // reports.
            for (int i = 0; songInfos != null && i < songInfos.size(); i++) {
                SongInfo3 info = songInfos.get(i);
                info.setRequestId(TopPopQueryHelper.generateRequestId());
                if (info.getType() == 4 && info.isFavorite()) {
                    songInfo.setTag(info.getName());
                    songInfo.setSongName(info.getSongName());
                    songInfo.setSubtitle(String.valueOf(info.getRank()));
                    songInfo.setRemark("4");
                    songInfo.setSingerName(1 == info.getLiveStatus() ? "search_singer_live" : "search_singer_off");
                    TopPopReporter.reportRequest(songInfo, response.getSize() == 1, !TextUtils.isEmpty(songInfo.getSongName()));
                } else if (info.getType() == 14) {
                    ArrayList<ListResponse.PageItem> items = info.getPageItems();
                    if (items != null && items.size() > 0) {
                        for (ListResponse.PageItem item : items) {
                            item.setRequestId(TopPopQueryHelper.generateRequestId());
                            songInfo.setTag(item.getName());
                            songInfo.setSongName(item.getDescription());
                            songInfo.setSubtitle(String.valueOf(item.getId()));
                            songInfo.setRemark("0");
                            songInfo.setSingerName(1 == item.getLiveStatus() ? "search_actor_live" : "search_actor_off");
                            TopPopReporter.reportRequest(songInfo, response.getSize() == 1, !TextUtils.isEmpty(songInfo.getSongName()));
                        }
                    }
                }
            }
        } else {
            // Null responses and sizes other than 1 always send exactly one report, marked as
            // offline singer.
            songInfo.setSingerName("search_singer_off");
            TopPopReporter.reportRequest(songInfo, response != null && response.getSize() == 1, !TextUtils.isEmpty(songInfo.getSongName()));
        }
    }

    /**
     * Opens the APM event that `reportApmResult` later fills in and ends.
     */
    private void reportApmStart(){
        ApmManager.getInstance().reportEvent("41036");
    }

    /**
     * Chooses the fields for the APM event by the result's shape. Cached or finished results
     * report state 0 with the info fields. Size 0 reports state 0 with `fs` taken from the
     * duration. Size 1 with events reports state 1 plus the tab code of the first event. Size 1
     * without events reports state 0 with fixed `te`/`position`/`fs` values. For any other size
     * (e.g. 2), nothing is reported and `endEvent` is not called.
     */
    private void reportApmResult(PlayStat playStat){
        if(playStat == null){
            return;
        }
        if(playStat.isCached() || playStat.isFinished()){
            ApmManager.getInstance().reportEvent("41036","state",String.valueOf(0));
            if(playStat.getInfo() != null){
                ApmManager.getInstance().reportEvent("41036","te",playStat.getInfo().getTe());
                ApmManager.getInstance().reportEvent("41036","position",String.valueOf(playStat.getInfo().getPosition()));
                ApmManager.getInstance().reportEvent("41036","fs",playStat.getInfo().getFs());
            }
            ApmManager.getInstance().endEvent("41036");
        } else {
            if(playStat.getSize() == 0){
                ApmManager.getInstance().reportEvent("41036","state",String.valueOf(0));
                if(playStat.getInfo() != null){
                    ApmManager.getInstance().reportEvent("41036","te",playStat.getInfo().getTe());
                    ApmManager.getInstance().reportEvent("41036","position",String.valueOf(playStat.getInfo().getPosition()));
                }
                ApmManager.getInstance().reportEvent("41036","fs",String.valueOf(playStat.getDuration()));
                ApmManager.getInstance().endEvent("41036");
            } else if(playStat.getSize() == 1){
                if(playStat.getEvents() != null && playStat.getEvents().size() > 0){
                    ApmManager.getInstance().reportEvent("41036","state",String.valueOf(1));
                    SongInfo3 info = playStat.getEvents().get(0);
                    if(info != null){
                        ApmManager.getInstance().reportEvent("41036","tab",String.valueOf(getTabType(info)));
                    }
                    ApmManager.getInstance().endEvent("41036");
                } else {
                    ApmManager.getInstance().reportEvent("41036", "state", String.valueOf(0));
                    if (playStat.getInfo() != null) {
                        ApmManager.getInstance().reportEvent("41036", "te", "E5");
                        ApmManager.getInstance().reportEvent("41036", "position", String.valueOf(1));
                        ApmManager.getInstance().reportEvent("41036", "fs", "100008");
                    }
                    ApmManager.getInstance().endEvent("41036");
                }
            }
        }
    }

    /**
     * Maps an event type to the tab code sent to APM; types outside 1–5 give 0. Example: type 2
     * gives 11, type 4 gives 1.
     */
    private int getTabType(SongInfo3 info){
        int tab = 0;
        switch (info.getType()){
            case 1:
                tab = 4;
                break;
            case 2:
                tab = 11;
                break;
            case 3:
                tab = 3;
                break;
            case 4:
                tab = 1;
                break;
            case 5:
                tab = 5;
                break;
            default:
                break;
        }
        return tab;
    }
}

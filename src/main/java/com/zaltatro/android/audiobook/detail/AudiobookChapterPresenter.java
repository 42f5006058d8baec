/*
 * Drives an audiobook chapter list: pages of tracks are requested by anchor, sort order, page size
 * and page number, then cached and saved on an io thread and handed to the album detail view on
 * the main thread. A separate list callback receives the page-selector list built from album info.
 * Two counters, prevPage and nextPage, hold the paging state: equal values mean no page has loaded
 * since the last reset, and each successful load moves them apart. resetPaging or applyPageInfo
 * must run before updateRange to restart from a chosen page. The other methods run single
 * background jobs (fee lookup, song scans, track storage, followed-program position and flag
 * updates) and report back through view callbacks.
 */
package com.zaltatro.android.audiobook.detail;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.audiobook.BasePresenter;
import com.zaltatro.android.audiobook.contract.AlbumContract;
import com.zaltatro.android.audiobook.contract.ViewContract;
import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.api.AudioBookProtocol;
import com.zaltatro.android.audiobook.detail.util.OpusPager;
import com.zaltatro.android.audiobook.detail.util.TrackStorage;
import com.zaltatro.android.audiobook.event.AudioBookEvent;
import com.zaltatro.android.audiobook.entity.AlbumAudioResponse;
import com.zaltatro.android.audiobook.entity.AlbumPlayInfo;
import com.zaltatro.android.audiobook.entity.KGLongAudio;
import com.zaltatro.android.audiobook.entity.OpusPageInfo;
import com.zaltatro.android.audiobook.entity.ProgramAlbumFeeModel;
import com.zaltatro.android.audiobook.helper.AudioBookCache;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.TimeCostMonitor;
import com.zaltatro.android.mymusic.program.ProgramFollowDb;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.common.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.scan.ScanUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 有声书章节目录的presenter
 */
public class AudiobookChapterPresenter extends BasePresenter implements AlbumContract.SongListView {

    /**
     * Rows per request; updateRange replaces it only with a positive value.
     */
    public int pageSize = 20;
    /**
     * prevPage is requested when append is set and drops by one after each successful append;
     * nextPage is requested when only load is set and rises by one after each successful load.
     * Both start at 1. totalCount caps nextPage through getMaxPage and is refreshed from each
     * successful response.
     */
    private int nextPage = 1, prevPage = 1, totalCount = 1;
    /**
     * sortOrder is sent with every page request and used when building the page list; programId is
     * fixed at construction and sent with each page request.
     */
    private int sortOrder = 0, programId = 0;

    AlbumContract.AlbumDetailView audiobookChapterView;
    ViewContract.ListCallback listView;

    public AudiobookChapterPresenter(AlbumContract.AlbumDetailView view, ViewContract.ListCallback listView, int programId) {
        this.audiobookChapterView = view;
        this.listView = listView;
        this.programId = programId;
    }

    /**
     * Read from the view on each call and passed as the source key of every page request.
     */
    public String getSourceKey() {
        return audiobookChapterView.getName2();
    }

    /**
     * Calls onBack on the view and sets both counters back to 1, so isFirstPage is true and the
     * next successful response takes the first-page path.
     */
    private void resetPaging() {
        audiobookChapterView.onBack();
        nextPage = 1;
        prevPage = 1;
    }

    /**
     * 拉取专辑收费信息并交给视图展示
     */
    @Override
    public void updateDetail(AlbumPlayInfo albumInfo) {
        audiobookChapterView.showLoading();
        // The view's item count is the fee request argument, and albumInfo is not used. On error
        // the view receives a null fee.
        addSubscription(AudioBookApi.getAlbumFee(audiobookChapterView.getItemCount())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ProgramAlbumFeeModel>() {
                    @Override
                    public void call(ProgramAlbumFeeModel programAlbumFeeModel) {
                        audiobookChapterView.showFee(programAlbumFeeModel);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        audiobookChapterView.showFee(null);
                        throwable.printStackTrace();
                        DebugLog.logException(throwable);
                    }
                }));
    }

    /**
     * Requests the page in prevPage (append only), and on success prevPage drops by one. It
     * returns true at once, before the request finishes.
     */
    @Override
    public boolean isPlaying() {
        loadPage(audiobookChapterView.getItemCount(), true, false, getSourceKey());
        return true;
    }

    /**
     * Requests the page in nextPage (load only), and on success nextPage rises by one. It returns
     * true at once.
     */
    @Override
    public boolean isFavorite() {
        loadPage(audiobookChapterView.getItemCount(), false, true, getSourceKey());
        return true;
    }

    /**
     * Loads with both append and load set, so prevPage is requested and on success both counters
     * move: from 1 and 1, page 1 is fetched, then prevPage becomes 0 and nextPage 2. The loading
     * indicator shows only while no page has loaded since the last reset.
     */
    @Override
    public void updateRange(int pageSize, int sortOrder) {
        if (DebugLog.isDebug)
            DebugLog.logDebug("AudiobookChapterPresenter", "loadStartData:" + isFirstPage());
        if (pageSize > 0)
            this.pageSize = pageSize;
        this.sortOrder = sortOrder;
        if (isFirstPage()) {
            audiobookChapterView.showLoading();
        }
        loadPage(audiobookChapterView.getItemCount(), true, true, getSourceKey());
    }

    /**
     * 上报一下拉取分页数据的情况
     *
     * @param response AlbumAudioResponse
     */
    private void reportLoadResult(AlbumAudioResponse response) {
        // Only a response that arrived but reports failure is sent; a null response is skipped.
        // The message joins item count, error code, error message and network type with "|", as
        // subtype 1.
        if (response != null && !response.isSuccess()) {
            String sb = audiobookChapterView.getItemCount() + "|" + response.errorCode + "|" + response.getErrorMessage() + "|" + NetworkUtils.getNetworkType(KGApplication.getContext());
            ExceptionReporter.getInstance().report(11547728, 1, sb);
        }
    }

    /**
     * 上报一下保存分页数据、加载数据的异常
     *
     * @param e Throwable
     */
    private void reportError(Throwable e) {
        // Same layout as reportLoadResult without the error code, sent as subtype 2 under the same
        // report id.
        String sb = audiobookChapterView.getItemCount()
                + "|"
                + e.getMessage()
                + "|"
                + NetworkUtils.getNetworkType(KGApplication
                .getContext());
        ExceptionReporter.getInstance().report(11547728, 2, sb);
    }

    /**
     * 加载数据、查询成功调用 保存数据至本地DB更新UI
     */
    private void loadPage(final int anchorId, final boolean append, final boolean load, final String sourceKey) {
        final TimeCostMonitor monitor = new TimeCostMonitor("program.loadAudioRadios");
        monitor.start();
        // The page is chosen from the flags before the request. Counters change only after a
        // successful response, so a failed request leaves the same page to ask for next time.
        int pageNumber = getRequestPage(append, load);
        addSubscription(AudioBookProtocol.requestAudioPage(anchorId, sortOrder, pageSize, pageNumber, sourceKey, "4", programId)
                .map(new Func1<AlbumAudioResponse, AlbumAudioResponse>() {
                    @Override
                    public AlbumAudioResponse call(AlbumAudioResponse albumAudioResponse) {
                        // Runs on the io thread: it caches the list under anchorId, saves the
                        // tracks and scans a copy as songs. Any exception here, including one from
                        // a null response, is logged and reported, but the response still goes on
                        // to onNext.
                        try {
                            AudioBookCache.cacheAudioList(albumAudioResponse.getAudioList(), anchorId);
                            TrackStorage.saveTracks(albumAudioResponse.getAudioList());
                            ScanUtil.scanSongs(new ArrayList<>(albumAudioResponse.getAudioList()), false);
                            monitor.logCost("loadEnd");
                            audiobookChapterView.onRetry();
                            monitor.logTotalCost("loadData");
                        } catch (Exception e) {
                            DebugLog.logException(e);
                            reportError(e);
                        }
                        return albumAudioResponse;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AlbumAudioResponse>() {
                    @Override
                    public void onNext(AlbumAudioResponse albumAudioResponse) {
                        handleResult(albumAudioResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only a failure while no page has loaded calls onResume2 and is reported;
                        // later failures just show the footer error text.
                        if (isFirstPage()) {
                            audiobookChapterView.onResume2();
                            reportError(e);
                        }
                        audiobookChapterView.hideFeeItem(null);
                        audiobookChapterView.showStatus(0, KGApplication.getContext().getResources().getString(R.string.kg_audiobook_item_footer_err_tips));
                    }

                    public void handleResult(AlbumAudioResponse albumAudioResponse) {
                        // isFirstPage is tested before updatePageCounters, so the first successful
                        // response fills the fee item and content. Later responses go to
                        // highlightItem when append is set, or to removeItem when only load is
                        // set.
                        if (albumAudioResponse != null && albumAudioResponse.isSuccessWithData()) {
                            totalCount = albumAudioResponse.getTotalCount();
                            if (albumAudioResponse.hasMore()) {
                                // An AudioBookEvent with a null payload is posted on the default
                                // EventBus whenever the response says more remain.
                                EventBus.getDefault().post(new AudioBookEvent(null));
                            }
                            if (isFirstPage()) {
                                audiobookChapterView.showFeeItem(albumAudioResponse);
                                audiobookChapterView.showContent();
                                audiobookChapterView.onRefreshed();
                            } else {
                                if (append) {
                                    audiobookChapterView.highlightItem(albumAudioResponse);
                                } else if (load) {
                                    audiobookChapterView.removeItem(albumAudioResponse);
                                }
                            }
                            updatePageCounters(append, load);
                            // isLoading and isEmpty are read after the counters move, so they
                            // reflect the pages still left to request.
                            audiobookChapterView.setStatusFlags(false, isLoading(), isEmpty());
                        } else {
                            // A failed or empty response leaves the counters unchanged.
                            if (isFirstPage()) audiobookChapterView.onResume2();
                            audiobookChapterView.hideFeeItem(albumAudioResponse);
                            audiobookChapterView.showStatus(0, KGApplication.getContext().getResources().getString(R.string.kg_audiobook_item_footer_err_tips));
                        }
                        // Evaluated after the counters may have moved, so a successful first page
                        // no longer counts here. Only a response that left the counters equal is
                        // passed on, and reportLoadResult sends it only if it is non-null and
                        // unsuccessful.
                        if (isFirstPage()) reportLoadResult(albumAudioResponse);
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

    /**
     * When append is set, prevPage wins even if load is also set; the last return covers both
     * flags false.
     */
    private int getRequestPage(boolean append, boolean load) {
        if (append) {
            return prevPage;
        } else if (load) {
            return nextPage;
        }
        return prevPage;
    }

    /**
     * Both may apply in one call. Example: after applyPageInfo with page 5, updateRange fetches 5
     * and leaves prevPage 4 and nextPage 6; isPlaying then fetches 4 and isFavorite fetches 6.
     */
    private void updatePageCounters(boolean append, boolean load) {
        if (append) {
            prevPage--;
        }
        if (load) {
            nextPage++;
        }
    }

    @Override
    public void selectPosition(int firstVisibleItem) {
        resetPaging();
        // The argument becomes the new sort order, and paging restarts from page 1 with the
        // current page size.
        sortOrder = firstVisibleItem;
        updateRange(pageSize, sortOrder);
    }

    private boolean isFirstPage() {
        // True after a reset or applyPageInfo until a successful load moves a counter; every call
        // of loadPage here sets at least one flag, so any success ends it.
        return nextPage == prevPage;
    }

    @Override
    public void onItemSelected(OpusPageInfo pageNode) {
        // A null selection is ignored; otherwise paging restarts at the node's page index and
        // loads from there.
        if (pageNode == null) return;
        resetPaging();
        applyPageInfo(pageNode);
        updateRange(pageSize, sortOrder);
    }

    @Override
    public boolean isEmpty() {
        // True while prevPage is at least 1, meaning a page remains to request with append; after
        // page 1 is appended prevPage becomes 0 and this turns false.
        return prevPage >= 1;
    }

    @Override
    public boolean isLoading() {
        // True while nextPage does not exceed the maximum page computed from totalCount and
        // pageSize.
        return nextPage <= getMaxPage();
    }

    private int getMaxPage() {
        // Recomputed on each call, so it follows the latest totalCount and pageSize.
        return OpusPager.computeMaxPage(totalCount, pageSize);
    }

    /**
     * 切页
     *
     * @param pageNode OpusPageInfo
     */
    private void applyPageInfo(OpusPageInfo pageNode) {
        // Setting both counters to the same index makes isFirstPage true again.
        prevPage = pageNode.getPageIndex();
        nextPage = pageNode.getPageIndex();
    }

    /**
     * 根据专辑信息生成分页列表并展示
     *
     * @param albumInfo 专辑信息
     */
    @Override
    public void showDetail(AlbumPlayInfo albumInfo) {
        listView.showLoading();
        addSubscription(Observable.just(albumInfo)
                .map(new Func1<AlbumPlayInfo, List<OpusPageInfo>>() {
                    @Override
                    public List<OpusPageInfo> call(AlbumPlayInfo albumPlayInfo) {
                        // Runs on the io thread with the sortOrder current at that moment; an
                        // exception here reaches onError, which shows the same state as an empty
                        // list.
                        List<OpusPageInfo> pageInfoList = OpusPager.buildPages(albumPlayInfo, sortOrder);
                        audiobookChapterView.onRetry();
                        return pageInfoList;
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<OpusPageInfo>>() {
                    @Override
                    public void onNext(List<OpusPageInfo> pageNodeList) {
                        showPageList(pageNodeList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        listView.updateList(null);
                        listView.onResume2();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    public
                    void showPageList(List<OpusPageInfo> pageNodeList) {
                        // A null and an empty list both become updateList(null) plus onResume2.
                        if (pageNodeList == null || pageNodeList.isEmpty()) {
                            listView.updateList(null);
                            listView.onResume2();
                        } else {
                            listView.showList(pageNodeList);
                            listView.showContent();
                        }
                    }
                }));

    }

    @Override
    public void showEmpty() {
        // Shown the same way as a failed page list.
        listView.updateList(null);
        listView.onResume2();
    }

    @Override
    public void showSongs(final List<KGSong> dataList, final boolean isPlayNowOrFav) {
        // A null or empty list is ignored; the scan runs on the io thread with isPlayNowOrFav
        // passed through, and onDone fires on the main thread afterward.
        if (!CollectionUtils.isNotEmpty(dataList)) return;
        addSubscription(Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                ScanUtil.scanSongs(dataList, isPlayNowOrFav);
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        audiobookChapterView.onDone();
                    }
                }));
    }

    /**
     * 读取本地记录的收听位置，与当前位置不同时更新，并回调旧位置
     *
     * @param programId 专辑id
     * @param position  当前播放声音的节点
     */
    @Override
    public void onScrollTo(final int programId, final int position) {
        // subscribeOn comes before map, so the database read runs on the io thread.
        addSubscription(Observable.just((Object) null)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Object, Integer>() {
                    @Override
                    public Integer call(Object o) {
                        // Returns the stored position, not the new one, and updates the record
                        // asynchronously only when the two differ. No record yields 0.
                        LocalProgram program = ProgramFollowDb.findProgram(UserPrefs.getValidUserId(), programId);
                        if (program != null) {
                            if (program.getPosition() != position) {
                                ProgramFollowDb.updateNewChapterCountAsync(programId, UserPrefs.getValidUserId(), position);
                            }
                            return program.getPosition();
                        }
                        return 0;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer oldPosition) {
                        // A result of 0 (no record, or a stored 0) is sent as (0, 0); for example,
                        // stored 12 with current 15 sends (12, 15). Errors also send (0, 0).
                        if (oldPosition == 0) {
                            audiobookChapterView.onRangeChanged(0, 0);
                        } else {
                            audiobookChapterView.onRangeChanged(oldPosition, position);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        audiobookChapterView.onRangeChanged(0, 0);
                    }
                }));
    }

    @Override
    public void onTracksAppended(final List<KGLongAudio> tracks, final String sourceKey, final long nodeId) {
        // Nothing happens when there are no tracks or the sourceKey is empty.
        if (!CollectionUtils.isNotEmpty(tracks) || TextUtils.isEmpty(sourceKey)) return;
        // No subscribeOn, so appendTracks runs on the calling thread during subscribe; only its
        // returned index moves to the main thread for onTabSelected.
        addSubscription(Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                subscriber.onNext(TrackStorage.appendTracks(tracks, sourceKey, nodeId));
                subscriber.onCompleted();
            }
        })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer selectedIndex) {
                        audiobookChapterView.onTabSelected(selectedIndex);
                    }
                }));
    }

    @Override
    public void onTracksLoaded(final List<KGLongAudio> trackList) {
        // Saves the tracks on the io thread, then calls onHideLoading; empty input does nothing.
        if (!CollectionUtils.isNotEmpty(trackList)) return;
        addSubscription(Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                TrackStorage.saveTracks(trackList);
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        audiobookChapterView.onHideLoading();
                    }
                }));
    }

    @Override
    public void onSongsAdded(final List<KGSong> songs) {
        // Scans a copy of the list on the io thread, then calls onHideLoading.
        if (!CollectionUtils.isNotEmpty(songs)) return;
        addSubscription(Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                ScanUtil.scanSongs(new ArrayList<>(songs), false);
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object object) {
                audiobookChapterView.onHideLoading();
            }
        }));
    }

    @Override
    public void onItemRange(final int programId, final int oldPosition, final int position) {
        addSubscription(Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                // With no stored record, or with equal positions, nothing is emitted and the
                // stream never completes, so onToggle is not called.
                LocalProgram program = ProgramFollowDb.findProgram(UserPrefs.getValidUserId(), programId);
                if (program != null) {
                    if (oldPosition == position) return;
                    // Since oldPosition differs from position here, this reduces to oldPosition
                    // exceeding the stored song count: with a count of 25, oldPosition 30 gives
                    // flag 1 and oldPosition 20 gives 0.
                    boolean toggled = (position < oldPosition && oldPosition > program.getSongCount()) || (oldPosition != position && oldPosition > program.getSongCount());
                    // Emits true when at least one row was updated.
                    subscriber.onNext(ProgramFollowDb.setTabClickFlagsById(programId, toggled ? 1 : 0, UserPrefs.getValidUserId()) > 0);
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
                audiobookChapterView.onToggle(result, programId, oldPosition);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Errors report false with the same program id and old position.
                audiobookChapterView.onToggle(false, programId, oldPosition);
            }
        }));
    }

}

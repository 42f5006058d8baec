/*
 * Supplies the daily book recommendation page, preferring a fresh local copy over the network, and
 * picks which window of six albums to show. fetchRecPage and fetchNextRecPage concatenate a local
 * source with a network request and keep only the first item. The request therefore starts only
 * when the local source completes without emitting. getAlbumForPage cuts a wrapping window of
 * GRID_COUNT albums. selectAlbumPage compares each window with the stored key of the albums shown
 * last time, then writes the chosen window and page into the tab data.
 */
package com.zaltatro.android.audiobook.localrec;

import android.text.TextUtils;

import c.s;

import com.zaltatro.android.audiobook.api.ApiHeaders;
import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.api.BookRecCache;
import com.zaltatro.android.audiobook.entity.AudioBookAlbumBean;
import com.zaltatro.android.audiobook.entity.AudioBookTingTabRecEntitiy;
import com.zaltatro.android.audiobook.rec.entity.AudioBookRecTabData;
import com.zaltatro.android.mymusic.program.LongAudioPreference;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class LocalBookRecHelper {
    /**
     * Emits the cached entity only when its status is 1, it has albums, and its server time in
     * seconds is less than an hour old. Saved 1000 seconds ago it is emitted, saved 4000 seconds
     * ago it is not. The source completes in every case, so an empty result lets the next source
     * run.
     */
    public static Observable<s<AudioBookTingTabRecEntitiy>> loadLocalCache() {
        return Observable.create(new Observable.OnSubscribe<s<AudioBookTingTabRecEntitiy>>() {
            @Override
            public void call(Subscriber<? super s<AudioBookTingTabRecEntitiy>> subscriber) {
                AudioBookTingTabRecEntitiy local = new BookRecCache().getTingTabRec();
                if (local != null && local.getStatus() == 1 && CollectionUtils.isNotEmpty(local.getAlbumDatas())) {
                    if (DebugLog.enabled) {
                        DebugLog.log("LocalBookRecMgr", "getLocalBookRecCache:" + local.getAlbumDatas().size() + "/" +
                                            (System.currentTimeMillis() / 1000 -
                                                    local.getServerTime()));
                    }
                    if (System.currentTimeMillis() / 1000 -
                            local.getServerTime() < 60 * 60) {
                        local.setCache(true);
                        subscriber.onNext(s.a(local));
                    }
                }
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Unwraps each result with d(), passing a null result through as null.
     */
    public static Observable<AudioBookTingTabRecEntitiy> loadRecPage(int frm) {
        return fetchRecPage(frm).map(new Func1<s<AudioBookTingTabRecEntitiy>, AudioBookTingTabRecEntitiy>() {
            @Override
            public AudioBookTingTabRecEntitiy call(s<AudioBookTingTabRecEntitiy> response) {
                return response == null ? null : response.d();
            }
        });
    }

    public static Observable<s<AudioBookTingTabRecEntitiy>> fetchRecPage(int frm) {
        // Requests page 1. If neither the cache nor the request emits, first() ends with
        // NoSuchElementException.
        return Observable.concat(loadLocalCache(), AudioBookApi.getListenRecList(1, frm, ApiHeaders.audioAppConfig)
        ).first();
    }


    /**
     * 请求新页码,附带一个旧页面数据
     */
    public static Observable<s<AudioBookTingTabRecEntitiy>> fetchNextRecPage(AudioBookTingTabRecEntitiy entity,
                                                                             int nextPage,
                                                                             int frm
    ) {
        // Same pattern as fetchRecPage, with the given entity standing in for the cache and
        // nextPage as the requested page.
        return Observable.concat(wrapCacheEntity(entity),
                AudioBookApi.getListenRecList(nextPage, frm, ApiHeaders.audioAppConfig)).
                first();
    }

    public static Observable<s<AudioBookTingTabRecEntitiy>> wrapCacheEntity(final AudioBookTingTabRecEntitiy entity) {
        return Observable.create(new Observable.OnSubscribe<s<AudioBookTingTabRecEntitiy>>() {
            @Override
            public void call(Subscriber<? super s<AudioBookTingTabRecEntitiy>> subscriber) {
                // Only a non-null entity whose isSuccess is true is emitted. Otherwise the stream
                // completes empty and the request in fetchNextRecPage runs.
                if (isEntityValid(entity)) {
                    subscriber.onNext(s.a(entity));
                }
                subscriber.onCompleted();
            }
        });
    }

    private static boolean isEntityValid(AudioBookTingTabRecEntitiy entity) {
        return entity != null && entity.isSuccess();
    }

    private static final int GRID_COUNT = 6;//一页数

    /**
     * 取某页的专辑，超出末尾时从头循环补足
     */
    public static List<AudioBookAlbumBean> getAlbumForPage(int currentLoadedPage,
                                                            AudioBookTingTabRecEntitiy entity) {
        // A null entity throws here. A null or empty album list returns null, and six or fewer
        // albums return the entity's own list.
        List<AudioBookAlbumBean> albumDatas = entity.getAlbumDatas();
        if (CollectionUtils.isNotEmpty(albumDatas)) {
            int allCount = albumDatas.size();
            if (allCount <= GRID_COUNT) {
                return albumDatas;
            }

            int albumStartIndexForThisPage;

            //页码递增时取余，即是此页起始index
            if (currentLoadedPage <= 1) {
                albumStartIndexForThisPage = 0;
            } else {
                // The start index is the page offset modulo the album count. With 10 albums, page
                // 2 starts at 6 and page 3 at 12 % 10 = 2.
                albumStartIndexForThisPage = ((currentLoadedPage - 1) * GRID_COUNT) %
                        allCount;
            }
            List<AudioBookAlbumBean> currentPageAlbum = new ArrayList<>();
            if (DebugLog.enabled) {
                DebugLog.log("LocalBookRecMgr", "getAlbumForPage:" + currentLoadedPage + "||" + albumStartIndexForThisPage);
            }
            for (int i = 0; i < GRID_COUNT; i++) {
                // One subtraction is enough to wrap, since with more than six albums the start
                // plus five stays below twice the count. Page 2 of 10 albums yields indices 6, 7,
                // 8, 9, 0, 1.
                if (albumStartIndexForThisPage < allCount) {
                    AudioBookAlbumBean s = albumDatas.get(albumStartIndexForThisPage);
                    currentPageAlbum.add(s);
                } else {
                    AudioBookAlbumBean s = albumDatas.get(albumStartIndexForThisPage - allCount);
                    currentPageAlbum.add(s);
                }
                albumStartIndexForThisPage++;
            }
            return currentPageAlbum;
        }
        return null;
    }

    /**
     * Does nothing unless the tab data holds a non-empty album list. Otherwise it writes the
     * albums to show into albumList and the chosen page number into bottomGap.
     */
    public static void selectAlbumPage(AudioBookRecTabData tabData) {
        if (tabData != null &&
                tabData.tabEntity != null &&
                CollectionUtils.isNotEmpty(tabData.tabEntity.getAlbumDatas())) {
            List<AudioBookAlbumBean> albumBeans = tabData.tabEntity.getAlbumDatas();
            //不超过一页时全部展示
            if (albumBeans.size() <= GRID_COUNT) {
                tabData.albumList = albumBeans;
                tabData.bottomGap = 1;
                return;
            }
            //总页数
            int totalPageCount = (albumBeans.size() / GRID_COUNT +
                    (albumBeans.size() % GRID_COUNT > 0 ? 1 : 0));
            //上次展示过的专辑
            String lastAlbums = LongAudioPreference.getInstance().
                    getNavDayrecBookIds(AudioBookRecTabData.getNavType(tabData));

            // The page count above rounds up: 14 albums make 14 / 6 = 2 pages plus 1 for the
            // remainder, so 3 pages.
            int selectedPage1 = 1;
            boolean isSubPageHasTitle = tabData.hasTitle;
            List<AudioBookAlbumBean> currentLoadedPageTemp = null;

            // With no stored key, page 1 differs and is chosen at once. Otherwise the first
            // differing page is noted, and the loop stops at the first page whose key equals the
            // stored one. That page is chosen when the tab has a title, else the page after it. If
            // no page matches, the noted page, page 1, stays.
            for (int index = 1; index <= totalPageCount; ++index) {
                List<AudioBookAlbumBean> albumBeans2 = getAlbumForPage(index,
                        tabData.tabEntity);

                String lastestAlbums = AudioBookRecTabData.buildAlbumKey(albumBeans2);
                boolean newAlbums = !(!TextUtils.isEmpty(lastAlbums) && lastAlbums.equals(
                        lastestAlbums));
                // haveNewAlbums is true when this page's key equals the stored key, meaning the
                // page was the one shown last time.
                boolean haveNewAlbums = newAlbums ^ true;
                if (!CollectionUtils.isNotEmpty(currentLoadedPageTemp)
                        && !haveNewAlbums) {
                    if (newAlbums) {
                        if (TextUtils.isEmpty(lastAlbums)) {
                            //没有上次记录时直接采用此页
                            selectedPage1   = index;
                            currentLoadedPageTemp = albumBeans2;
                            break;
                        }
                        //先记下第一个与上次不同的页
                        selectedPage1 = index;
                        currentLoadedPageTemp = albumBeans2;
                    }
                }

                //如果此页筛不到新内容
                if (haveNewAlbums) {
                    if (isSubPageHasTitle) {
                        selectedPage1   = index;
                        currentLoadedPageTemp = albumBeans2;
                    } else {
                        // The next page may lie past the count and still works, because
                        // getAlbumForPage wraps. With 14 albums and a match on page 3, page 4
                        // starts at 18 % 14 = 4.
                        List<AudioBookAlbumBean> albumBeans3 = getAlbumForPage(index + 1,
                                tabData.tabEntity);
                        currentLoadedPageTemp = albumBeans3;
                        selectedPage1   = (index + 1);
                    }
                    break;
                }
            }

            tabData.albumList = currentLoadedPageTemp;
            tabData.bottomGap = selectedPage1;
        }
    }

}

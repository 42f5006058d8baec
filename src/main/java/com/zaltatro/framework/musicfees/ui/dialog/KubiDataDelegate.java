/*
 * Loads the signed-in user's Kubi songs page by page and keeps the first page in a disk cache tied
 * to the user id. loadFromCache reads that cache on an IO thread and hands the result, or null, to
 * the callback on the main thread. loadData fetches the next page through fetchSongsPage on an IO
 * thread, updates the paging state and reports through the callback on the main thread, then
 * passes the page to saveSongsToCache on an IO thread. Both paths share the page, loading and
 * subscription fields, and a successful first page replaces the cached one.
 */
package com.zaltatro.framework.musicfees.ui.dialog;

import android.util.Log;

import com.zaltatro.android.common.config.AppConfig;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.musicfees2.fee.entity.FeeResponse;
import com.zaltatro.common.musicfees2.fee.entity.FeeResult;
import com.zaltatro.common.musicfees2.fee.entity.MixRequest;
import com.zaltatro.common.musicfees2.fee.protocol.MvFeeRequester;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.framework.musicfees.FeeListUtils;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeInfo;
import com.zaltatro.framework.musicfees.feesmgr.helper.FeeCacheHelper;
import com.zaltatro.framework.musicfees.limitedfree.KubiBuyRecordManager;
import com.zaltatro.framework.scan.ScanUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class KubiDataDelegate {
    private static String TAG = "AsssetKubiDataDelegate_TAG";
    private KubiDataCallback callback;
    /**
     * Number of the next page to request: it starts at 1, a forced load resets it to 1, and it
     * goes up by one after each successful page.
     */
    private int page = 1;
    /**
     * True while a load is running; loadData without forced does nothing while it is set, and
     * loadFromCache sets it too.
     */
    private boolean loading = false;
    /**
     * Set to false when a successful page reports a total of 0, or by markNoMorePages; only a
     * forced load sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * Store in the app's cache directory; this class reads and writes only its AsssetKubiData
     * entry.
     */
    private KeyValueStore cache = KeyValueStore.open(KGCommonApplication.getContext().getCacheDir());
    /**
     * Holds the chain started by the last loadFromCache or loadData call.
     */
    private Subscription subscription = null;
    /**
     * Passed to MusicFeeUtils.toSongs when fee responses are turned into songs.
     */
    private String sourceTag = null;

    /**
     * Results arrive on the main thread, except onLoadStart, which fetchSongsPage calls from its
     * IO thread. onCacheLoaded may get null, and onTotalNumber is sent only after a successful
     * first page.
     */
    public interface KubiDataCallback {
        void onCacheLoaded(KubiPage kubiPage);

        void onFirstPage(KubiPage kubiPage);

        void onLoadFailed(KubiPage kubiPage);

        void onLoadStart();

        void onNextPage(KubiPage kubiPage);

        void onTotalNumber(int totalNumber);
    }

    public KubiDataDelegate(String sourceTag, KubiDataCallback kubiDataCallback) {
        this.sourceTag = sourceTag;
        this.callback = kubiDataCallback;
    }

    /**
     * After this, loadData only runs when forced.
     */
    public void markNoMorePages() {
        if (DebugLog.enabled) {
            DebugLog.log(TAG, "noNextPage");
        }
        this.hasMore = false;
    }

    /**
     * Like the other notify helpers, this does nothing when the delegate was built with a null
     * callback.
     */
    private void notifyCacheLoaded(KubiPage kubiPage) {
        KubiDataCallback kubiDataCallback = this.callback;
        if (kubiDataCallback == null) {
            return;
        }
        kubiDataCallback.onCacheLoaded(kubiPage);
    }

    private void notifyNextPage(KubiPage kubiPage) {
        KubiDataCallback kubiDataCallback = this.callback;
        if (kubiDataCallback == null) {
            return;
        }
        kubiDataCallback.onNextPage(kubiPage);
    }

    private void notifyFirstPage(KubiPage kubiPage) {
        KubiDataCallback kubiDataCallback = this.callback;
        if (kubiDataCallback == null) {
            return;
        }
        kubiDataCallback.onFirstPage(kubiPage);
    }

    private void notifyTotalNumber(int totalNumber) {
        KubiDataCallback kubiDataCallback = this.callback;
        if (kubiDataCallback == null) {
            return;
        }
        kubiDataCallback.onTotalNumber(totalNumber);
    }

    private void notifyLoadStart() {
        KubiDataCallback kubiDataCallback = this.callback;
        if (kubiDataCallback == null) {
            return;
        }
        kubiDataCallback.onLoadStart();
    }

    private void notifyLoadFailed(KubiPage kubiPage) {
        KubiDataCallback kubiDataCallback = this.callback;
        if (kubiDataCallback == null) {
            return;
        }
        kubiDataCallback.onLoadFailed(kubiPage);
    }

    public boolean isHasMore() {
        return this.hasMore;
    }

    /**
     * Reads the cached first page off the main thread and reports it through onCacheLoaded. A
     * missing entry, an entry for another user, a page with no songs and a thrown error all come
     * back as null. Setting loading stops a non-forced loadData until this result arrives.
     */
    public void loadFromCache() {
        if (DebugLog.enabled) {
            DebugLog.log(TAG, "startLoadCacheData");
        }
        this.loading = true;
        this.subscription = rx.Observable.just(Integer.valueOf(this.page)).observeOn(Schedulers.io()).map(new Func1<Integer, KubiPage>() {
            @Override
            public KubiPage call(Integer num) {
                return KubiDataDelegate.this.readCacheData();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<KubiPage>() {
            @Override
            public void call(KubiPage kubiPage) {
                KubiDataDelegate.this.loading = false;
                if (kubiPage != null && !kubiPage.isSongsEmpty()) {
                    if (DebugLog.enabled) {
                        DebugLog.log(KubiDataDelegate.TAG, "startLoadCacheData success");
                    }
                    kubiPage.setFromCache(true);
                    KubiDataDelegate.this.notifyCacheLoaded(kubiPage);
                    return;
                }
                if (DebugLog.enabled) {
                    DebugLog.log(KubiDataDelegate.TAG, "startLoadCacheData is not data");
                }
                KubiDataDelegate.this.notifyCacheLoaded(null);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (DebugLog.enabled) {
                    DebugLog.log(KubiDataDelegate.TAG, "startLoadCacheData fail throwable:" + Log.getStackTraceString(throwable));
                }
                KubiDataDelegate.this.loading = false;
                KubiDataDelegate.this.notifyCacheLoaded(null);
            }
        });
    }

    /**
     * Fetches the next page unless a load is running or hasMore is false; forced skips both checks
     * and restarts from page 1. On success, page 1 sends onFirstPage and onTotalNumber and later
     * pages send onNextPage, then page moves on. On failure onLoadFailed is sent and page stays
     * put, so the next call asks for the same page again: after pages 1 and 2 succeed page is 3,
     * and a failed page 3 leaves it at 3.
     */
    public void loadData(final boolean forced) {
        if (DebugLog.enabled) {
            DebugLog.log(TAG, "loadData forced:" + forced + ",havePage:" + this.hasMore + ",isLoading:" + this.loading + ",mPage:" + this.page);
        }
        if ((this.hasMore && !this.loading) || forced) {
            if (DebugLog.enabled) {
                DebugLog.log(TAG, "loadData start");
            }
            if (forced) {
                this.page = 1;
                this.hasMore = true;
            }
            this.loading = true;
            // Drops any earlier chain, including a cache read or fetch still running, so its
            // result never reaches the callback after this load starts.
            SubscriptionUtils.unsubscribe(new Subscription[]{this.subscription});
            this.subscription = rx.Observable.just(Integer.valueOf(this.page)).observeOn(Schedulers.io()).map(new Func1<Integer, KubiPage>() {
                @Override
                public KubiPage call(Integer num) {
                    return KubiDataDelegate.this.fetchSongsPage(num.intValue());
                }
            }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<KubiPage, KubiPage>() {
                @Override
                public KubiPage call(KubiPage kubiPage) {
                    KubiDataDelegate.this.loading = false;
                    // Read before page++ so the page carries the number it was fetched for;
                    // saveSongsToCache writes the cache only when this is 1.
                    kubiPage.setPage(KubiDataDelegate.this.page);
                    if (!kubiPage.isSuccess()) {
                        if (DebugLog.enabled) {
                            DebugLog.log(KubiDataDelegate.TAG, "loadData fail mPage:" + KubiDataDelegate.this.page + ",forced:" + forced);
                        }
                        KubiDataDelegate.this.notifyLoadFailed(kubiPage);
                    } else {
                        if (DebugLog.enabled) {
                            DebugLog.log(KubiDataDelegate.TAG, "loadData success mPage:" + KubiDataDelegate.this.page + ",forced:" + forced + ",totalNumber:" + kubiPage.getTotalNumber());
                        }
                        if (KubiDataDelegate.this.page == 1) {
                            KubiDataDelegate.this.notifyFirstPage(kubiPage);
                            KubiDataDelegate.this.notifyTotalNumber(kubiPage.getTotalNumber());
                        } else {
                            KubiDataDelegate.this.notifyNextPage(kubiPage);
                        }
                        // fetchSongsPage leaves totalNumber at 0 when a successful response has no
                        // songs, so an empty page is what ends paging here.
                        if (kubiPage.getTotalNumber() == 0) {
                            KubiDataDelegate.this.hasMore = false;
                            if (DebugLog.enabled) {
                                DebugLog.log(KubiDataDelegate.TAG, "loadData havePage false");
                            }
                        }
                        KubiDataDelegate.this.page++;
                    }
                    return kubiPage;
                }
            }).observeOn(Schedulers.io()).subscribe(new Action1<KubiPage>() {
                @Override
                public void call(KubiPage kubiPage) {
                    KubiDataDelegate.this.saveSongsToCache(kubiPage);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        }
    }

    /**
     * Returns the cached first page only when a user is signed in and the entry was saved under
     * that same user id. An entry for another user is overwritten with an empty string so it is
     * not read again. Every stored song must parse; one failure empties the list and the method
     * returns null. A JSON error before the page is built also returns null.
     */
    private KubiPage readCacheData() {
        if (DebugLog.enabled) {
            DebugLog.log(TAG, "getCacheDataInfo start");
        }
        boolean isLogin = UserPrefs.hasValidUser();
        KubiPage kubiPage = null;
        if (!isLogin) {
            if (DebugLog.enabled) {
                DebugLog.log(TAG, "getCacheDataInfo isLogin false");
            }
            return null;
        }
        JSONObject jSONObject;
        ArrayList<KGSong> arrayList;
        try {
            jSONObject = this.cache.getJSONObject("AsssetKubiData");
            if (jSONObject == null || jSONObject.getLong("userid") != UserPrefs.getValidUserId()) {
                if (DebugLog.enabled) {
                    if (jSONObject == null || jSONObject.getLong("userid") == UserPrefs.getValidUserId()) {
                        DebugLog.log(TAG, "getCacheDataInfo not cache data");
                    } else {
                        DebugLog.log(TAG, "getCacheDataInfo user error cacheUserid:" + jSONObject.getLong("userid") + ", curUserId:" + UserPrefs.getValidUserId());
                    }
                }
                this.cache.put("AsssetKubiData", "");
                return kubiPage;
            }
            if (DebugLog.enabled) {
                DebugLog.log(TAG, "getCacheDataInfo have data");
            }
            arrayList = new ArrayList<>();
            JSONArray jSONArray = jSONObject.getJSONArray("data");
            int length = jSONArray.length();
            int i = 0;
            while (i < length) {
                KGSong song = KGSong.fromJsonObject(jSONArray.getJSONObject(i));
                if (song != null) {
                    arrayList.add(song);
                    i++;
                    continue;
                }
                if (DebugLog.enabled) {
                    DebugLog.log(TAG, "getCacheDataInfo fromJsonObject fail");
                }
                arrayList.clear();
                break;
            }
            // Returns null for an empty stored array as well as after a parse failure, because
            // that path cleared the list.
            if (arrayList.size() <= 0 || arrayList.size() != length) {
                return kubiPage;
            }
            if (DebugLog.enabled) {
                DebugLog.log(TAG, "getCacheDataInfo fromJsonObject success size:" + arrayList.size());
            }
            kubiPage = new KubiPage();
        } catch (Exception exception) {
            return kubiPage;
        }
        try {
            kubiPage.setPage(1);
            kubiPage.setSuccess(true);
            kubiPage.setFromCache(true);
            kubiPage.setTotalNumber(jSONObject.getInt("totalNumber"));
            kubiPage.setSongs(arrayList);
        } catch (Exception exception) {
            // a missing total number leaves the page without songs
        }
        return kubiPage;
    }

    /**
     * Writes only a successful page 1 for a signed-in user, as JSON holding totalNumber, the songs
     * and the user id that readCacheData checks. A successful first page with no songs clears the
     * entry to an empty string, so an emptied list is not later shown from cache. Later pages and
     * failed pages leave the cache alone.
     */
    private void saveSongsToCache(KubiPage kubiPage) {
        if (DebugLog.enabled) {
            DebugLog.log(TAG, "saveKgsong start");
        }
        if (kubiPage != null && kubiPage.isSuccess() && UserPrefs.hasValidUser()) {
            if (kubiPage.getPage() != 1) {
                DebugLog.log(TAG, "saveKgsong only save first page");
                return;
            }
            if (kubiPage.getSongs() != null && kubiPage.getSongs().size() != 0) {
                try {
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("totalNumber", kubiPage.getTotalNumber());
                    JSONArray jSONArray = new JSONArray();
                    for (KGSong song : kubiPage.getSongs()) {
                        jSONArray.put(song.toJsonObject());
                    }
                    jSONObject.put("data", jSONArray);
                    jSONObject.put("userid", UserPrefs.getValidUserId());
                    this.cache.put("AsssetKubiData", jSONObject);
                    if (DebugLog.enabled) {
                        DebugLog.log(TAG, "saveKgsong success");
                        return;
                    }
                    return;
                } catch (Exception e) {
                    if (DebugLog.enabled) {
                        DebugLog.log(TAG, "saveKgsong Exception:" + Log.getStackTraceString(e));
                        return;
                    }
                    return;
                }
            }
            if (DebugLog.enabled) {
                DebugLog.log(TAG, "saveKgsong success");
            }
            this.cache.put("AsssetKubiData", "");
            return;
        }
        if (DebugLog.enabled) {
            DebugLog.log(TAG, "saveKgsong not data");
        }
    }

    /**
     * Builds one page from two requests: the user's Kubi list for this page index, then a download
     * privilege query for those items, whose result becomes the returned songs. The page counts as
     * successful only when both requests return status 1; otherwise songs stays null and success
     * false. A status-1 list response with no data or an empty list returns at once as a
     * successful page with no songs and totalNumber 0. Page 1 also sends onLoadStart from this IO
     * thread.
     */
    protected KubiPage fetchSongsPage(int pageIndex) {
        if (DebugLog.enabled) {
            DebugLog.log(TAG, "getSongs page:" + pageIndex);
        }
        KubiPage kubiPage = new KubiPage();
        if (pageIndex == 1) {
            notifyLoadStart();
        }
        ArrayList<KGSong> arrayList = new ArrayList<>();
        FeeResponse kubiResponse = new FeeListUtils().getUserKubiAudio(pageIndex, 30);
        if (kubiResponse != null && kubiResponse.getStatus() == 1 && (kubiResponse.getData() == null || kubiResponse.getList() == null || kubiResponse.getList().size() == 0)) {
            kubiPage.success = true;
            if (DebugLog.enabled) {
                DebugLog.log(TAG, "getSongs is empty");
            }
            return kubiPage;
        }
        List<KGSong> kubiSongs = new ArrayList<>();
        // kubiSongs is kept only for its Kubi values, which are copied onto the privilege songs
        // further down.
        if (kubiResponse != null && kubiResponse.getStatus() == 1 && kubiResponse.getData() != null) {
            kubiPage.totalNumber = kubiResponse.getTotal();
            kubiSongs = MusicFeeUtils.toSongs(kubiResponse.getList(), this.sourceTag, 1);
            if (DebugLog.enabled) {
                DebugLog.log(TAG, "getSongs getUserKubiAudio success size:" + kubiPage.totalNumber);
            }
        }
        // Called whatever the list response's status, so the privilege request still runs; the
        // page is marked as failed further down in that case.
        List<FeeResult> feeResults = MusicFeeUtils.toFeeResults(kubiResponse, true);
        MixRequest mixRequest = new MixRequest();
        mixRequest.resourceType = "audio";
        mixRequest.behavior = "special_local_query";
        FeeResponse privilegeResponse = new MvFeeRequester().request(mixRequest, "download", 1, feeResults, 0);
        if (privilegeResponse != null && privilegeResponse.getStatus() == 1) {
            if (DebugLog.enabled) {
                DebugLog.log(TAG, "getSongs getResPrivilege success");
            }
            // Privilege results are merged with the fee results and committed to FeesManager as
            // download entries before the songs are built.
            ArrayList<FeeInfo> feeInfos = FeeCacheHelper.merge(feeResults, privilegeResponse.getList());
            if (feeInfos != null) {
                FeesManager.getInstance().putAll(FeesManager.buildEntries(feeInfos, "download", false)).commit();
            }
            arrayList = MusicFeeUtils.toSongs(privilegeResponse.getList(), this.sourceTag, 1);
            if (arrayList != null && arrayList.size() > 0) {
                for (KGSong song : arrayList) {
                    // Tags each privilege song as coming from the Kubi asset list before the
                    // buy-record check.
                    song.setSourceType(19);
                    song.setSource(AppConfig.ASSET_KUBI);
                }
                KubiBuyRecordManager.getInstance().checkSongs(arrayList);
            }
        } else if (DebugLog.enabled) {
            DebugLog.log(TAG, "getSongs getResPrivilege fail");
        }
        // carry the value from the user's Kubi list over to the matching song
        if (kubiSongs != null && arrayList != null) {
            // Matching is by song key; each Kubi song updates only the first privilege song with
            // the same non-null key, and songs without a match keep their own value. The cost
            // grows with the product of the two list sizes, so 30 by 30 means up to 900
            // comparisons.
            for (int i2 = 0; i2 < kubiSongs.size(); i2++) {
                for (int i3 = 0; i3 < arrayList.size(); i3++) {
                    if (arrayList.get(i3) != null && kubiSongs.get(i2) != null && arrayList.get(i3).getSongKey() != null && arrayList.get(i3).getSongKey().equals(kubiSongs.get(i2).getSongKey())) {
                        arrayList.get(i3).setKubiValue(kubiSongs.get(i2).getKubiValue());
                        break;
                    }
                }
            }
        }
        // Also runs when the privilege request failed; arrayList is then still the empty list
        // created above.
        ScanUtil.scanSongs(arrayList, false);
        if (kubiResponse != null && kubiResponse.getStatus() == 1 && privilegeResponse != null && privilegeResponse.getStatus() == 1) {
            kubiPage.success = true;
            // On failure songs stays null, so the callback sees isSongsEmpty true together with
            // isSuccess false.
            kubiPage.songs = arrayList;
            if (DebugLog.enabled && arrayList != null) {
                DebugLog.log(TAG, "getSongs success size:" + arrayList.size());
            }
        }
        return kubiPage;
    }

    /**
     * One page as passed to the callback and the cache: its page number, its songs, whether both
     * requests succeeded, the reported total and whether it came from the cache.
     */
    public static class KubiPage {
        private boolean fromCache;
        private int page;
        private ArrayList<KGSong> songs;
        private boolean success;
        private int totalNumber;

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public void setSongs(ArrayList<KGSong> arrayList) {
            this.songs = arrayList;
        }

        public void setTotalNumber(int totalNumber) {
            this.totalNumber = totalNumber;
        }

        public void setFromCache(boolean fromCache) {
            this.fromCache = fromCache;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public int getPage() {
            return this.page;
        }

        public boolean isFromCache() {
            return this.fromCache;
        }

        public boolean isSuccess() {
            return this.success;
        }

        /**
         * Treats a null list like an empty one; loadFromCache uses this to report a page without
         * songs as null.
         */
        public boolean isSongsEmpty() {
            ArrayList<KGSong> arrayList = this.songs;
            return arrayList == null || arrayList.size() == 0;
        }

        public ArrayList<KGSong> getSongs() {
            return this.songs;
        }

        /**
         * Depends on page having been set: loadData sets it from the current page and
         * readCacheData sets 1, and a new page reports 0 until then.
         */
        public boolean isFirstPage() {
            return this.page == 1;
        }

        public int getTotalNumber() {
            return this.totalNumber;
        }
    }
}

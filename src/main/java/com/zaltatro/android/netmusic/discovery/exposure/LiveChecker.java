/*
 * Tracks which songs on a list page are on screen, looks up whether their singers are live
 * streaming, and reports exposure, duration and click statistics for those live markers. Callers
 * pass the visible songs and a wider set to look up through expose(). The work runs on a private
 * handler thread. That thread checks whether the visible list changed, prunes the per-singer cache
 * of lookup results by age, fetches missing singers on a background executor and merges the
 * results back on the same thread. Each rebuild turns the cache into a singer-id map of live data,
 * flags at most one singer for animation and calls the listener on the main thread. onPause and
 * onResume send visibility through the same thread, so exposure durations are closed out and the
 * view is refreshed in queue order.
 */
package com.zaltatro.android.netmusic.discovery.exposure;

import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.fanxing.live.KanLiveFragmentOut;
import com.zaltatro.android.app.player.domain.live.entity.AdItem;
import com.zaltatro.android.app.player.domain.fxstar.entity.ItemInfo;
import com.zaltatro.android.app.player.domain.fxstar.protocol.ItemInfoFetcher;
import com.zaltatro.android.app.player.toppop.TopPopQueryHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.statistics.event.FxLiveClickEvent;
import com.zaltatro.common.statistics.event.FxLiveExposeEvent;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.PersonalRecommendUtil;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.router.LiveRoomEnterBuilder;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import rx.android.schedulers.AndroidSchedulers;

/**
 * One instance serves one page, and fragmentName picks the remote config key, the statistics entry
 * mark and the live-room source used below.
 */
public class LiveChecker {

    private String fragmentName;
    private HashMap<String, SongMusicInfo> singerToSong;

    private LiveCheckConfig config;

    /**
     * Created on first use by getHandler() with its own HandlerThread; every message and posted
     * runnable in this class runs on that thread's looper.
     */
    private ExposeHandler handler;
    private boolean checkRunning = false;
    /**
     * elapsedRealtime of the last accepted exposeReal; isExposeChanged uses it to let an unchanged
     * list through once 2 s have passed.
     */
    private long lastExposeTime = 0;
    /**
     * The last accepted lists, replayed by forceRefreshRunnable and read when setting animation
     * flags and reporting visibility.
     */
    private ArrayList<SongMusicInfo> exposedSongs;
    private ArrayList<SongMusicInfo> wantExposeSongs;

    private final int MSG_EXPOSE = 0;
    private final int MSG_VISIBLE = 1;
    /**
     * Posted removeAllTime after each accepted exposure and re-posted on the next one, so it fires
     * only after the page goes that long without one. It empties the cache and notifies, which
     * clears every live marker.
     */
    private Runnable removeAllRunnable = new Runnable() {
        @Override
        public void run() {
            if (DebugLog.isDebug) DebugLog.d(tag, "Runnable-postRemoveAll()");

            cacheLiveDataMap = new HashMap<>();
            updateEffectDataToAdapter2(true, true);
        }
    };
    /**
     * Posted on resume; it replays the stored lists through the same checks as a normal exposure,
     * so it does nothing within 2 s of the last one.
     */
    private Runnable forceRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (DebugLog.isDebug) DebugLog.d(tag, "Runnable-forceRefreshRunable()");
            exposeReal(exposedSongs, wantExposeSongs);
        }
    };
    private Runnable autoRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (DebugLog.isDebug) DebugLog.d(tag, "Runnable-AutoRefreshRunnable()");
            exposeReal(exposedSongs, wantExposeSongs);
        }
    };

    /**
     * Singer id to the result of its last lookup. An entry with a null item still counts as looked
     * up, so that singer is not fetched again until the entry ages out.
     */
    private HashMap<Integer, CacheEntry> cacheLiveDataMap;
    /**
     * Rebuilt from cacheLiveDataMap on each updateEffectDataToAdapter2 call and holding only
     * singers with a live item, keyed by that item's singerId parsed as an int.
     */
    private HashMap<Integer, SingerLiveData> singerLiveDataMap;
    private SingerLiveUpdateListener singerLiveUpdateListener;
    /**
     * mixId to the elapsedRealtime when that song's live marker started being counted as shown;
     * reportVisibilityChange replaces the whole map each time.
     */
    private HashMap<Long, Long> exposeStartTimes = new HashMap<>();
    /**
     * mixId to the songs counted as showing a live marker at the last visibility report; songs
     * sharing a mixId collapse into one entry.
     */
    private HashMap<Long, SongMusicInfo> lastExposeSongs = new HashMap<>();
    /**
     * Visibility as seen by the last reportVisibilityChange that got past its empty-list check.
     */
    private boolean isExposeVisible = false;
    /**
     * Singers whose lookup is in flight. They are added before the background fetch starts and
     * removed when its result is merged, so getRequestSingerIds does not request them a second
     * time.
     */
    private ArrayList<SingerInfo> requestingSingerIds;

    private String tag;

    public LiveChecker(String fragmentName) {
        tag = "LiveCheckerDelegate_" + fragmentName;

        this.fragmentName = fragmentName;
        // The remote config is read and the sample is drawn once here, so the page's sampling
        // decision holds for the life of this instance.
        config = new LiveCheckConfig(fragmentName);

        singerToSong = new HashMap<>();
        cacheLiveDataMap = new HashMap<>();
        requestingSingerIds = new ArrayList<>();
    }

    private ExposeHandler getHandler() {
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread(tag);
            handlerThread.start();
            handler = new ExposeHandler(handlerThread.getLooper());
        }
        return handler;
    }

    /**
     * Both lists must be non-null, because their sizes are logged here and wantExposeSongs is
     * iterated later. They travel to the handler thread as a two-element array.
     */
    public void expose(ArrayList<SongMusicInfo> exposedSongs, ArrayList<SongMusicInfo> wantExposeSongs) {
        if (DebugLog.isDebug) DebugLog.d(tag, "expose() " + exposedSongs.size() + ", wantExposeSongs: " + wantExposeSongs.size());

        getHandler().obtainMessage(MSG_EXPOSE, new ArrayList[]{exposedSongs, wantExposeSongs}).sendToTarget();
    }

    /**
     * Unpacks the array built by expose(): index 0 holds the visible songs and index 1 the songs
     * to look up.
     */
    private void onExpose2(ArrayList[] args) {
        if (DebugLog.isDebug) DebugLog.d(tag, "onExpose() " + args);

        ArrayList<SongMusicInfo> exposedSongs = args[0];
        ArrayList<SongMusicInfo> wantExposeSongs = args[1];
        exposeReal(exposedSongs, wantExposeSongs);
    }

    /**
     * Runs on the handler thread. It returns early when the page is not sampled in or the same
     * list arrived within 2 s. Otherwise it stores both lists, reports exposure against the cache
     * as it stands, prunes and fetches in startCheck2, and restarts the clear-all timer.
     */
    private void exposeReal(ArrayList<SongMusicInfo> exposedSongs, ArrayList<SongMusicInfo> wantExposeSongs) {
        if (DebugLog.isDebug) DebugLog.d(tag, "onExpose() Real");

        // A null list passes isExposeChanged, because it never equals a stored list, and is caught
        // by the check below.
        if (!config.shouldCheck() || !isExposeChanged(exposedSongs)) return;
        if (exposedSongs == null) {
            DebugLog.d(tag, "onExpose() realExposeSongs == null, return");
            return;
        }
        if (DebugLog.isDebug) DebugLog.d(tag, "onExpose() " + exposedSongs.size());

        lastExposeTime = SystemClock.elapsedRealtime();
        this.exposedSongs = exposedSongs;
        this.wantExposeSongs = wantExposeSongs;

        // Records the first song seen for each singer id; later songs with the same singer leave
        // the entry alone.
        for (SongMusicInfo wantExposeSong : wantExposeSongs) {
            SingerInfo[] singerInfos = wantExposeSong.singerInfos;
            if (singerInfos != null) {
                for (SingerInfo singerInfo : singerInfos) {
                    if (singerInfo != null && singerToSong.get(String.valueOf(singerInfo.getSingerId())) == null) {
                        singerToSong.put(String.valueOf(singerInfo.getSingerId()), wantExposeSong);
                    }
                }
            }
        }

        // Reporting runs before startCheck2 prunes the cache, so this pass still sees entries that
        // are about to expire.
        reportExpose(exposedSongs);
        startCheck2();
        scheduleAutoRefresh();
        scheduleForceRefresh2();
    }

    /**
     * True when nothing is stored yet, when the lists differ element-wise by SongMusicInfo.equals,
     * or when they are equal and more than 2000 ms have passed. For example, an equal list 1500 ms
     * later is dropped and one 2500 ms later goes through.
     */
    private boolean isExposeChanged(ArrayList<SongMusicInfo> exposedSongs) {
        return this.exposedSongs == null ||
                !this.exposedSongs.equals(exposedSongs) ||
                (this.exposedSongs.equals(exposedSongs) && (SystemClock.elapsedRealtime() - lastExposeTime) > 2 * 1000);
    }

    private void startCheck2() {
        if (DebugLog.isDebug) DebugLog.d(tag, "startCheck()");

        Object[] result;

        // Pruning with isDeteteBackupData true drops entries older than scrollRefreshTime before
        // the request set is built, which is what makes a singer be looked up again once its
        // result is stale; the listener is not notified yet.
        updateEffectDataToAdapter2(false, true);

        // result[0] holds the singers to fetch and result[1] their ids joined by commas.
        result = getRequestSingerIds(wantExposeSongs);
        final ArrayList<SingerInfo> needRequestSingerIds = (ArrayList<SingerInfo>) result[0];

        if (DebugLog.isDebug) DebugLog.d(tag, "startCheck() needRequestSingerIds: " + needRequestSingerIds.size());

        if (CollectionUtils.isNotEmpty(needRequestSingerIds)) {
            // Marked before the fetch, so an exposure handled in the meantime skips these singers.
            updateRequestingSingerIds(needRequestSingerIds, true);

            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String ids = (String) result[1];
                    if (DebugLog.isDebug) DebugLog.d(tag, "startCheck() ids: " + ids);

                    // Runs on the background executor. A null result leaves adItems null, and
                    // every requested singer then still gets a cache entry with no item.
                    ItemInfo itemInfo = new ItemInfoFetcher().fetch(ids);
                    ArrayList<AdItem> adItems = itemInfo == null ? null : itemInfo.getAdItems();
                    if (itemInfo != null) {
                        itemInfo.release();
                    }

                    if (config.mockEnable) {
                        for (SingerInfo singerInfo : needRequestSingerIds) {
                            if (singerInfo.getSingerId() % 2 == 0) {
                                AdItem adItem = new AdItem();
                                adItem.roomId = "1351469";
                                adItem.kugouId = "970303971";
                                adItem.singerId = String.valueOf(singerInfo.getSingerId());
                                adItem.singerName = singerInfo.getSingerName();

                                if (adItems == null) {
                                    adItems = new ArrayList<>();
                                }
                                adItems.add(adItem);
                            }
                        }
                    }

                    // Keyed by the item's singerId string. Items for singers outside this request
                    // are never looked up below, and when two items share a singerId the later one
                    // wins.
                    final HashMap<String, AdItem> fxStarMap = new HashMap<>();
                    if (adItems != null) {
                        for (AdItem adItem : adItems) {
                            if (adItem != null) {
                                if (DebugLog.isDebug) DebugLog.d(tag, "startCheck() FxStarLive: " + adItem.toString());
                                fxStarMap.put(adItem.singerId, adItem);
                            }
                        }
                    }

                    // One timestamp, taken after the fetch returned, stamps every entry of this
                    // batch, so the whole batch expires together.
                    final long requestTime = SystemClock.elapsedRealtime();
                    final HashMap<Integer, CacheEntry> cacheMap = new HashMap<>();
                    for (SingerInfo singerInfo : needRequestSingerIds) {
                        if (singerInfo != null) {
                            AdItem fxStarLive = fxStarMap.get(String.valueOf(singerInfo.getSingerId()));
                            cacheMap.put(singerInfo.getSingerId(), new CacheEntry(requestTime, fxStarLive));
                        }
                    }
                    // Posted back to the handler thread, where every other change to the cache and
                    // the in-flight list also happens.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (CollectionUtils.isNotEmpty(cacheMap)) {
                                cacheLiveDataMap.putAll(cacheMap);
                            }
                            updateRequestingSingerIds(needRequestSingerIds, false);
                            // Notifies without pruning, so fresh entries and older ones both
                            // survive until the next pruning pass.
                            updateEffectDataToAdapter2(true, false);
                        }
                    });
                }
            });
        } else {
            // Nothing needs fetching, but the listener is still told about the pruned data.
            updateEffectDataToAdapter2(true, false);
        }
    }

    /**
     * Rebuilds both maps from the cache. With isDeteteBackupData true, only entries at most
     * scrollRefreshTime old are kept; with the default 60000 ms, an entry stamped at 100000 is
     * dropped at 170000 (age 70000). With false, every entry with a positive timestamp is kept.
     */
    private void updateEffectDataToAdapter2(boolean notifyListener, boolean isDeteteBackupData) {
        if (DebugLog.isDebug) {
            DebugLog.d(tag, "updateEffectDataToAdapter() cacheMap.size = " + cacheLiveDataMap.size()
                    + ", notifyAdapter: " + notifyListener + ", deleteInvalid: " + isDeteteBackupData
                    + ", singerLiveUpdateListener: " + singerLiveUpdateListener);
        }

        final long currTime = SystemClock.elapsedRealtime();
        HashMap<Integer, CacheEntry> tempCacheMap = new HashMap<>();
        HashMap<Integer, SingerLiveData> tempMap = new HashMap<>();

        for (Map.Entry<Integer, CacheEntry> entry : cacheLiveDataMap.entrySet()) {
            CacheEntry cacheEntry = entry.getValue();
            // Null entries and entries with a non-positive timestamp are dropped in both modes.
            if (cacheEntry != null && cacheEntry.timestamp > 0) {
                boolean isEffect = isDeteteBackupData && ((currTime - cacheEntry.timestamp) <= config.scrollRefreshTime);
                if (!isEffect && isDeteteBackupData) continue;

                tempCacheMap.put(entry.getKey(), entry.getValue());

                if (cacheEntry.fxStarLive != null) {
                    // The item's singerId must parse as an int, because a non-numeric id throws
                    // here.
                    tempMap.put(Integer.parseInt(cacheEntry.fxStarLive.singerId), new SingerLiveData(cacheEntry.fxStarLive));
                }
            }
        }
        cacheLiveDataMap = tempCacheMap;
        singerLiveDataMap = tempMap;
        // Flags only the first live singer found, walking the exposed songs in list order and each
        // song's singers in order. Every other entry stays false because the map was just rebuilt.
        if (singerLiveDataMap.size() > 0 && CollectionUtils.isNotEmpty(exposedSongs)) {
            boolean isFind = false;
            for (SongMusicInfo exposedSong : exposedSongs) {
                if (isFind) break;

                if (exposedSong != null && exposedSong.singerInfos != null) {
                    for (SingerInfo singerInfo : exposedSong.singerInfos) {
                        if (singerInfo != null) {
                            SingerLiveData singerLiveData = singerLiveDataMap.get(singerInfo.getSingerId());
                            if (singerLiveData != null) {
                                if (DebugLog.isDebug)DebugLog.d(tag, "singerLiveData.animate = true: " + singerLiveData.fxStarLive.singerName);
                                singerLiveData.animate = true;
                                isFind = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // A notification also re-runs visibility reporting, so songs whose singer just turned live
        // get their exposure event at this point.
        if (notifyListener && singerLiveUpdateListener != null) {
            notifySingerLiveDataUpdate();
            reportExpose(exposedSongs);
        }
    }

    /**
     * subscribeOn the main thread makes the callback run there. The field is read once into a
     * local, so a listener cleared after the check is not called.
     */
    private void notifySingerLiveDataUpdate() {
        if (DebugLog.isDebug) DebugLog.d(tag, "onSingerLiveDataUpdate start");
        rx.Observable.just((Object) null)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (DebugLog.isDebug) DebugLog.d(tag, "onSingerLiveDataUpdate start real");
                        SingerLiveUpdateListener listener = singerLiveUpdateListener;
                        if (listener != null) listener.onUpdate();
                    }
                });
    }

    /**
     * Collects singers of the want-expose songs that have no cache entry and are not in flight. A
     * singer shared by two songs in one call is listed twice, because neither set changes during
     * the loop; songs with singers 12 and 12,34 give "12,12,34".
     */
    private Object[] getRequestSingerIds(ArrayList<SongMusicInfo> curWantExposeSongs) {
        if (DebugLog.isDebug) DebugLog.d(tag, "getRequestSingids() curWantExposeSongs.size: " + curWantExposeSongs.size()
            + ", cacheLiveDataMap.size: " + cacheLiveDataMap.size()
            + ", curRequestingSingerIds.size: " + requestingSingerIds.size()
            + ", curRequestingSingerIds.size: " + requestingSingerIds.toString());

        Object[] result = new Object[2];
        ArrayList resultArray = new ArrayList();
        StringBuilder ids = new StringBuilder();

        if (CollectionUtils.isNotEmpty(curWantExposeSongs)) {
            for (SongMusicInfo wantExposeSong : curWantExposeSongs) {
                if (wantExposeSong != null && wantExposeSong.singerInfos != null) {
                    for (SingerInfo singerInfo : wantExposeSong.singerInfos) {
                        int singerId = singerInfo.getSingerId();
                        // True when the singer needs a request, meaning it has no cache entry and
                        // is not already in flight.
                        boolean isRequesting = cacheLiveDataMap.get(singerId) == null &&
                                !requestingSingerIds.contains(singerInfo);

                        if (isRequesting) {
                            if (DebugLog.isDebug) DebugLog.d(tag, "getRequestSingids() result.add: " + singerInfo.toString());

                            resultArray.add(singerInfo);

                            if (ids.length() > 0) {
                                ids.append(",");
                            }
                            ids.append(singerId);
                        }
                    }
                }
            }
        }

        result[0] = resultArray;
        result[1] = ids.toString();
        if (DebugLog.isDebug) DebugLog.d(tag, "getRequestSingids() " + resultArray.toString());
        return result;
    }

    /**
     * removeAll drops every element equal to one in the given list, so duplicates added together
     * are removed together.
     */
    private void updateRequestingSingerIds(ArrayList<SingerInfo> needRequestSingerIds, boolean isAdd) {
        if (isAdd) {
            requestingSingerIds.addAll(needRequestSingerIds);
        } else {
            requestingSingerIds.removeAll(needRequestSingerIds);
        }
        if (DebugLog.isDebug) DebugLog.d(tag, "startCheck() curRequestingSingerIds: " + requestingSingerIds.toString());
    }

    /**
     * handler is already set whenever this runs from exposeReal, which executes on it. Removing
     * the runnable first keeps only one clear-all pending.
     */
    private void scheduleAutoRefresh() {
        if (handler != null) {
            getHandler().removeCallbacks(removeAllRunnable);
            getHandler().postDelayed(removeAllRunnable, config.removeAllTime);
        }
    }

    /**
     * Hiding clears every animate flag and notifies. Becoming visible changes nothing here,
     * because the next rebuild sets the flags again.
     */
    private void resetAnimate(boolean isVisible) {
        if (!isVisible && singerLiveDataMap != null) {

            for (Map.Entry<Integer, SingerLiveData> entry : singerLiveDataMap.entrySet()) {
                SingerLiveData singerLiveData = entry.getValue();
                singerLiveData.animate = false;
            }
            notifySingerLiveDataUpdate();
        }

    }

    /**
     * Removing before posting keeps at most one refresh pending.
     */
    private void scheduleForceRefresh() {
        getHandler().removeCallbacks(forceRefreshRunnable);
        getHandler().post(forceRefreshRunnable);
    }

    /**
     * Visibility goes through the handler queue, so it is handled after any exposure already
     * queued.
     */
    public void onPause() {
        getHandler().obtainMessage(MSG_VISIBLE, false).sendToTarget();
        onHide();
    }

    /**
     * The visibility message is queued before the refresh, so the change is reported first and the
     * replayed exposure then sees the page as visible.
     */
    public void onResume() {
        getHandler().obtainMessage(MSG_VISIBLE, true).sendToTarget();
        scheduleForceRefresh();
    }

    private void scheduleForceRefresh2() {
    }

    private void onHide() {
    }

    /**
     * Names other than the two handled give null.
     */
    private static ConfigKey getConfigKey(String fragmentName) {
        ConfigKey configKey = null;
        switch (fragmentName) {
            case "NewSongFragment":
                configKey = AppConstants.LIVE_CHECK_NEW_SONG;
                break;
            case "RecAllFragment":
                configKey = AppConstants.LIVE_CHECK_REC_ALL;
                break;
        }
        return configKey;
    }

    /**
     * Statistics entry mark for each page; other names give null.
     */
    private static String getEntryMark(String fragmentName) {
        String entryMark = null;
        switch (fragmentName) {
            case "NewSongFragment":
                entryMark = "latest_song";
                break;
            case "RecAllFragment":
                entryMark = "latest_song_all";
                break;
        }
        return entryMark;
    }

    /**
     * Parsed from the page's comma-separated remote config string. For example, "1,30,5,30,1"
     * means enabled, a 30 percent sample, clear-all after 5 minutes, autoRefreshTime of 30 minutes
     * and a 1 minute cache lifetime.
     */
    private class LiveCheckConfig {
        /**
         * All times are in milliseconds; the defaults are 1, 5, 30 and 1 minutes.
         */
        long defaultInterval = 1 * 60 * 1000L;
        boolean checkEnable = false;
        int checkSample = 0;
        long removeAllTime = 5 * defaultInterval;
        long autoRefreshTime = 30 * defaultInterval;
        long scrollRefreshTime = defaultInterval;
        boolean isCheckSample = false;
        boolean mockEnable = false;

        LiveCheckConfig(String fragmentName) {
            String config = ConfigManager.getInstance().getString(getConfigKey(fragmentName));
            if (!TextUtils.isEmpty(config)) {
                if (DebugLog.isDebug) DebugLog.d(tag, "LiveCheckConfig: config = " + config);

                String[] array = config.split(",");
                if (array != null && array.length > 0) {
                    // A string with fewer than five fields, or a non-numeric field, throws inside
                    // this block. Fields set before the failure keep their values, but
                    // isCheckSample is assigned last and stays false, so shouldCheck() returns
                    // false.
                    try {
                        checkEnable = array[0].equals("1");
                        checkSample = Integer.parseInt(array[1]);
                        // Only a positive minute value replaces a default. The product is computed
                        // in int, so a value above 35791 minutes overflows.
                        if (Integer.parseInt(array[2]) > 0) removeAllTime = Integer.parseInt(array[2]) * 60 * 1000;
                        if (Integer.parseInt(array[3]) > 0) autoRefreshTime = Integer.parseInt(array[3]) * 60 * 1000;
                        if (Integer.parseInt(array[4]) > 0) scrollRefreshTime = Integer.parseInt(array[4]) * 60 * 1000;

                        // nextInt(100) yields 0..99 and the test is <, so checkSample 30 passes
                        // for 30 of 100 values, 0 never passes, and 100 or more
                        // always passes. The draw happens once per instance, so one page either
                        // checks for its whole life or never does.
                        isCheckSample = new Random().nextInt(100) < checkSample;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (DebugLog.isDebug) DebugLog.d(tag, this.toString());
        }

        /**
         * Both the remote switch and this instance's sample draw must pass.
         */
        boolean shouldCheck() {
            return checkEnable && isCheckSample;
        }

        @Override
        public String toString() {
            return "LiveCheckConfig{" +
                    "checkEnable=" + checkEnable +
                    ", checkSample=" + checkSample +
                    ", removeAllTime=" + removeAllTime +
                    ", autoRefreshTime=" + autoRefreshTime +
                    ", scrollRefreshTime=" + scrollRefreshTime +
                    ", isCheckSample=" + isCheckSample +
                    '}';
        }
    }

    /**
     * Runs on the HandlerThread created in getHandler, so exposures, visibility changes and posted
     * runnables are processed one at a time in queue order.
     */
    private class ExposeHandler extends SafeHandler {
        ExposeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_EXPOSE:
                    onExpose2((ArrayList[]) msg.obj);
                    break;
                case MSG_VISIBLE:
                    // obj is the Boolean boxed by onPause or onResume.
                    boolean isVisible = (boolean) msg.obj;
                    if (DebugLog.isDebug) DebugLog.d(tag, "MSG_ExposeIsVisible " + isVisible);
                    reportVisibilityChange(exposedSongs, isVisible);
                    resetAnimate(isVisible);
                    break;
            }
        }
    }

    /**
     * timestamp is the elapsedRealtime when the lookup result was taken; a null fxStarLive means
     * the singer was looked up and had no live item.
     */
    private static class CacheEntry {
        long timestamp;
        AdItem fxStarLive;

        CacheEntry(long timestamp, AdItem fxStarLive) {
            this.timestamp = timestamp;
            this.fxStarLive = fxStarLive;
        }
    }

    /**
     * mixId keys the exposure maps, and equals drives the unchanged-list test in isExposeChanged.
     */
    public static class SongMusicInfo {
        private long mixId;
        private String hashValue;
        private String songName;
        private SingerInfo[] singerInfos;
        private String fileSource;

        public SongMusicInfo(long mixId, String hashValue, String songName, SingerInfo[] singerInfos, String fileSource) {
            this.mixId = mixId;
            this.hashValue = hashValue;
            this.songName = songName;
            this.singerInfos = singerInfos;
            this.fileSource = fileSource;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SongMusicInfo that = (SongMusicInfo) o;

            // A song whose hashValue or songName is null equals only itself.
            return mixId == that.mixId &&
                    hashValue != null && songName != null && hashValue.equals(that.hashValue) && songName.equals(that.songName)
                    && Arrays.equals(singerInfos, that.singerInfos);
        }

        @Override
        public int hashCode() {
            // hashValue must be non-null here. Equal songs share hashValue, so they get the same
            // result whenever its hash is non-zero.
            int result = hashValue.hashCode();
            // Only a zero hash of hashValue falls back to combining the other fields
            if (result != 0) {
                return result;
            }
            result = 31 * result + songName.hashCode();
            result = 31 * result + singerInfos.hashCode();
            result = 31 * result + String.valueOf(mixId).hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "SongMusicInfo{" +
                    "songname='" + songName + ", mixId=" + mixId + '\'' +
                    ", hashValue='" + hashValue + '\'' +
                    ", singerInfos=" + Arrays.toString(singerInfos) + '}';
        }
    }

    /**
     * Handed to the listener side through getSingerLiveDataMap; animate is true for at most one
     * singer per rebuild.
     */
    public static class SingerLiveData {
        public AdItem fxStarLive;
        public boolean animate = false;

        SingerLiveData(AdItem fxStarLive) {
            this.fxStarLive = fxStarLive;
        }

        @Override
        public String toString() {
            return "SingerLiveData{" +
                    "animate=" + animate +
                    ", fxStarLive=" + fxStarLive +
                    '}';
        }
    }

    public interface SingerLiveUpdateListener {
        void onUpdate();
    }

    public void setSingerLiveUpdateListener(SingerLiveUpdateListener listener) {
        this.singerLiveUpdateListener = listener;
    }

    /**
     * HashMap.clone is shallow, so the caller gets its own map but the same SingerLiveData objects
     * as values. Returns null until the first rebuild.
     */
    public HashMap<Integer, SingerLiveData> getSingerLiveDataMap() {
        return singerLiveDataMap != null ? (HashMap<Integer, SingerLiveData>) singerLiveDataMap.clone() : null;
    }

    /**
     * userId must parse as an integer. If it does not, the exception is logged after the fragment
     * has already started, and no room is entered. Pages other than the two named get no source
     * string and Source.TING_NEW_SONG.
     */
    public void openLiveRoom(DelegateFragment delegateFragment, String roomId, String userId, String p1, String p2) {
        try {
            Bundle args = new Bundle();
            args.putBoolean("flag_new_instance", true);
            if ("NewSongFragment".equals(fragmentName)) {
                args.putString("source", "fx_click_ting_latest_song_bubble");
            } else if ("RecAllFragment".equals(fragmentName)) {
                args.putString("source", "fx_click_ting_all_latest_song_bubble");
            }
            delegateFragment.startFragmentFromRecent(KanLiveFragmentOut.class, args);
            Source source = Source.TING_NEW_SONG;
            if ("NewSongFragment".equals(fragmentName)) {
                source = Source.TING_NEW_SONG;
            } else if ("RecAllFragment".equals(fragmentName)) {
                source = Source.TING_REC_ALL;
            }
            source.setP1(p1);
            source.setP2(p2);
            LiveRoomEnterBuilder.obtain()
                    .setRoomId(roomId)
                    .setKugouId(Integer.valueOf(userId))
                    .setSource(source)
                    .setLiveRoomType(LiveRoomType.PC)
                    .enter(delegateFragment.getContext());
        } catch (Exception e) {
            DebugLog.e(e);
        }
    }

    /**
     * Treats the call as the page being visible, so reportVisibilityChange takes either the
     * hidden-to-visible or the visible-to-visible path.
     */
    private void reportExpose(ArrayList<SongMusicInfo> mExposedSongs) {
        reportVisibilityChange(mExposedSongs, true);
    }

    /**
     * Chooses a path from the stored flag and isVisible. Hidden to visible starts timing and
     * reports every song with a live singer. Visible to hidden reports durations for all tracked
     * songs. Visible to visible compares against the tracked songs, and hidden to hidden only
     * empties the maps.
     */
    private void reportVisibilityChange(ArrayList<SongMusicInfo> exposedSongs, boolean isVisible) {

        HashMap<Long, Long> curExposeStartTimes = new HashMap<>();
        HashMap<Long, SongMusicInfo> curExposeSongs = new HashMap<>();

        // An empty or null list returns before the state is touched; for example, pausing before
        // any exposure leaves isExposeVisible and the tracked songs unchanged.
        if (!CollectionUtils.isNotEmpty(exposedSongs)) return;

        final long currentTimmestamp = SystemClock.elapsedRealtime();

        if (!isExposeVisible && isVisible) {

            for (SongMusicInfo exposedSong : exposedSongs) {
                if (exposedSong != null && exposedSong.singerInfos != null) {
                    boolean isHasFxStar = false;
                    SingerInfo targetSingerInfo = null;

                    // A song counts when any of its singers has a cached live item, and the first
                    // such singer is used.
                    for (SingerInfo singerInfo : exposedSong.singerInfos) {
                        if (singerInfo != null) {
                            CacheEntry entry = cacheLiveDataMap.get(singerInfo.getSingerId());
                            if (entry != null && entry.fxStarLive != null) {
                                isHasFxStar = true;
                                targetSingerInfo = singerInfo;
                                break;
                            }
                        }
                    }

                    if (isHasFxStar && targetSingerInfo != null) {
                        if (DebugLog.isDebug) DebugLog.d(tag, "开始曝光: 上次没有-这次有: " + exposedSong.toString());

                        curExposeSongs.put(exposedSong.mixId, exposedSong);
                        curExposeStartTimes.put(exposedSong.mixId, currentTimmestamp);

                        AdItem fxStar = cacheLiveDataMap.get(targetSingerInfo.getSingerId()).fxStarLive;
                        reportExposeEvent(exposedSong, fxStar);
                    }
                }
            }
        } else if (isExposeVisible && !isVisible) {
            // Walks the songs tracked at the last report rather than the current list, since those
            // are the ones whose timing must end.
            for (Map.Entry<Long, SongMusicInfo> entry : lastExposeSongs.entrySet()) {
                SongMusicInfo exposedSong = entry.getValue();
                Long startTimestamp = exposeStartTimes.get(entry.getKey());

                if (exposedSong != null && exposedSong.singerInfos != null && startTimestamp != null) {
                    boolean isHasFxStar = false;
                    SingerInfo targetSingerInfo = null;

                    // Uses the first singer with a cached live item, or failing that the first
                    // non-null singer, so a song whose singer has stopped being live is still
                    // reported.
                    for (SingerInfo singerInfo : exposedSong.singerInfos) {
                        if (singerInfo != null) {
                            isHasFxStar = true;
                            if (targetSingerInfo == null) targetSingerInfo = singerInfo;
                            CacheEntry cacheEntry = cacheLiveDataMap.get(singerInfo.getSingerId());
                            if (cacheEntry == null || cacheEntry.fxStarLive == null) continue;
                            targetSingerInfo = singerInfo;
                            break;
                        }
                    }

                    if (isHasFxStar && targetSingerInfo != null) {
                        long showTime = (currentTimmestamp - startTimestamp);
                        // Whole seconds by integer division; 12500 ms becomes "12".
                        String showTimeStr = String.valueOf(showTime / 1000);

                        if (DebugLog.isDebug) DebugLog.d(tag, "开始曝光: 上次有-这次没有: " + exposedSong.toString()
                                + ", 直播icon时长: " + showTimeStr);

                        UmsAgent.onEventWithBuilder(
                                "fx_real_sing_live_expo_dur",
                                UmsAgent.EventParams.create()
                                        .put("qid", TopPopQueryHelper.generateRequestId())
                                        .put("entrymark", getEntryMark(fragmentName))
                                        .put("songname", exposedSong.songName)
                                        .put("singerid", String.valueOf(targetSingerInfo.getSingerId()))
                                        .put("mixsongid", String.valueOf(exposedSong.mixId))
                                        .put("dur", showTimeStr)
                                        .put("hash", exposedSong.hashValue)
                                        .put("type", "4")
                                        .put("is_close", "0")
                        );
                    }
                }
            }
        } else if (isExposeVisible || isVisible) {
            // Reached only when both the stored flag and isVisible are true.
            HashMap<Long, SongMusicInfo> matchExposedSongs = new HashMap<>();

            // Add
            for (SongMusicInfo exposedSong : exposedSongs) {
                if (exposedSong != null && exposedSong.singerInfos != null) {
                    boolean isHasFxStar = false;
                    SingerInfo targetSingerInfo = null;

                    for (SingerInfo singerInfo : exposedSong.singerInfos) {
                        if (singerInfo != null) {
                            CacheEntry entry = cacheLiveDataMap.get(singerInfo.getSingerId());
                            if (entry != null && entry.fxStarLive != null) {
                                isHasFxStar = true;
                                targetSingerInfo = singerInfo;
                                break;
                            }
                        }
                    }

                    if (isHasFxStar && targetSingerInfo != null) {
                        SongMusicInfo lastExposedSong = lastExposeSongs.get(exposedSong.mixId);
                        Long timestamp = exposeStartTimes.get(exposedSong.mixId);

                        // A song is new unless it was tracked with a positive start time. New
                        // songs are timed from now and reported, and tracked ones keep their
                        // original start time.
                        if (lastExposedSong == null || timestamp == null || timestamp <= 0) {
                            if (DebugLog.isDebug) DebugLog.d(tag, "开始曝光: 上次没有-这次有: " + exposedSong.toString());

                            curExposeSongs.put(exposedSong.mixId, exposedSong);
                            curExposeStartTimes.put(exposedSong.mixId, currentTimmestamp);

                            AdItem fxStar = cacheLiveDataMap.get(targetSingerInfo.getSingerId()).fxStarLive;
                            reportExposeEvent(exposedSong, fxStar);
                        } else {
                            curExposeSongs.put(exposedSong.mixId, exposedSong);
                            curExposeStartTimes.put(exposedSong.mixId, timestamp);
                            if (DebugLog.isDebug) DebugLog.d(tag, "开始曝光: 上次有-这次有: " + exposedSong.toString());

                            matchExposedSongs.put(exposedSong.mixId, lastExposedSong);
                        }
                    }
                }
            }

            // Delete
            HashMap<Long, SongMusicInfo> deleExposedSongs = new HashMap(lastExposeSongs);
            // Tracked songs not matched in this pass have left the view or lost their live singer.
            // Each gets a duration event and is left out of the new maps.
            for (Map.Entry<Long, SongMusicInfo> matchItem : matchExposedSongs.entrySet()) {
                deleExposedSongs.remove(matchItem.getKey());
            }
            if (deleExposedSongs.size() > 0) {
                for (Map.Entry<Long, SongMusicInfo> item : deleExposedSongs.entrySet()) {
                    SongMusicInfo deleExposedSong = lastExposeSongs.get(item.getKey());
                    Long timestamp = exposeStartTimes.get(item.getKey());

                    if (deleExposedSong != null && deleExposedSong.singerInfos != null && timestamp != null) {

                        SingerInfo targetSingerInfo = null;

                        for (SingerInfo singerInfo : deleExposedSong.singerInfos) {
                            if (singerInfo != null) {
                                if (targetSingerInfo == null) targetSingerInfo = singerInfo;
                                CacheEntry cacheEntry = cacheLiveDataMap.get(singerInfo.getSingerId());
                                if (cacheEntry == null || cacheEntry.fxStarLive == null) continue;
                                targetSingerInfo = singerInfo;
                                break;
                            }
                        }

                        if (targetSingerInfo != null) {
                            long showTimestamp = (currentTimmestamp - timestamp);
                            String showTime = String.valueOf(showTimestamp / 1000);

                            if (DebugLog.isDebug) DebugLog.d(tag, "开始曝光: 上次有-这次没有: " + deleExposedSong.toString()
                                    + ", 直播icon时长: " + showTime);

                            UmsAgent.onEventWithBuilder(
                                    "fx_real_sing_live_expo_dur",
                                    UmsAgent.EventParams.create()
                                            .put("qid", TopPopQueryHelper.generateRequestId())
                                            .put("entrymark", getEntryMark(fragmentName))
                                            .put("songname", deleExposedSong.songName)
                                            .put("singerid", String.valueOf(targetSingerInfo.getSingerId()))
                                            .put("mixsongid", String.valueOf(deleExposedSong.mixId))
                                            .put("dur", showTime)
                                            .put("hash", deleExposedSong.hashValue)
                                            .put("type", "4")
                                            .put("is_close", "0")
                            );
                        }
                    }
                }
            }
        }

        // The maps are replaced rather than merged, so only songs put into the cur maps above stay
        // tracked, and after a hide both maps are empty.
        isExposeVisible = isVisible;
        exposeStartTimes = curExposeStartTimes;
        lastExposeSongs = curExposeSongs;
    }

    /**
     * fxStar must be non-null because its singerId and roomId are read; callers take it from a
     * cache entry just checked for an item. The singer id sent is the item's, not the song's.
     */
    private void reportExposeEvent(SongMusicInfo exposedSong, AdItem fxStar) {
        if (exposedSong != null) {
            if (DebugLog.isDebug) DebugLog.d(tag, "PopFxEvent.fx_real_sing_live_expo");
            UmsAgent.onEventWithBuilder(
                    "fx_real_sing_live_expo",
                    UmsAgent.EventParams.create()
                            .put("qid", TopPopQueryHelper.generateRequestId())
                            .put("entrymark", getEntryMark(fragmentName))
                            .put("singerid", fxStar.singerId)
                            .put("mixsongid", String.valueOf(exposedSong.mixId))
                            .put("songname", exposedSong.songName)
                            .put("hash", exposedSong.hashValue)
                            .put("type", "4")
                            .put("rid", fxStar.roomId)
            );
            PersonalRecommendUtil.reportStatistics(exposedSong.fileSource, new FxLiveExposeEvent(exposedSong.fileSource, exposedSong.mixId));
        }
    }

    /**
     * Same event shape as the exposure event but without the hash; fxStar must be non-null
     * whenever exposedSong is.
     */
    public void reportClickEvent(SongMusicInfo exposedSong, AdItem fxStar) {
        if (exposedSong != null) {
            if (DebugLog.isDebug) DebugLog.d(tag, "PopFxEvent.fx_real_sing_live_click");
            UmsAgent.onEventWithBuilder(
                    "fx_real_sing_live_click",
                    UmsAgent.EventParams.create()
                            .put("qid", TopPopQueryHelper.generateRequestId())
                            .put("entrymark", getEntryMark(fragmentName))
                            .put("singerid", fxStar.singerId)
                            .put("mixsongid", String.valueOf(exposedSong.mixId))
                            .put("songname", exposedSong.songName)
                            .put("type", "4")
                            .put("rid", fxStar.roomId)
            );
            PersonalRecommendUtil.reportStatistics(exposedSong.fileSource, new FxLiveClickEvent(exposedSong.fileSource, exposedSong.mixId));
        }
    }

}

/*
 * Keeps one shared playlist business result and pushes it to registered listeners in two stages.
 * refreshState loads the cached result on an io thread and delivers it on the main thread with
 * fromNetwork false. loadStateWithReport then fetches a fresh result through AdConfigLoader when
 * the network is usable and delivers again with fromNetwork true. Each network attempt opens an
 * APM record keyed by page position, and the record is finished after the reply. findBusinessBean
 * reads the same cached result to pick an entry for a position.
 */
package com.zaltatro.android.netmusic.discovery.special.playlistbusiness;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.common.apm.report.ApmReporter;
import com.zaltatro.common.apm.data.record.ApmRecord;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PlaylistBusinessManager {

    private static PlaylistBusinessManager instance;

    private ArrayList<OnPlaylistStateListener> listeners;
    private Subscription fetchSubscription;
    private Subscription stateSubscription;
    private PlaylistBusinessResult cachedResult;
    /**
     * Maps a position to the APM record id opened before its fetch; reportResult consumes and
     * removes it.
     */
    private HashMap<String, String> reportIds = new HashMap<>();
    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    private final long cacheExpireMs = 1 * 60 * 60 * 1000;
    private volatile boolean loading;

    public static PlaylistBusinessManager getInstance() {
        if (instance == null) {
            synchronized (PlaylistBusinessManager.class) {
                if (instance == null) {
                    instance = new PlaylistBusinessManager();
                }
            }
        }
        return instance;
    }

    public PlaylistBusinessManager() {
        loading = false;
        listeners = new ArrayList<>();
    }

    public void addListener(OnPlaylistStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnPlaylistStateListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void refreshState(final String position) {

        if (fetchSubscription != null && !fetchSubscription.isUnsubscribed()) {
            fetchSubscription.unsubscribe();
        }
        // A pending cache step from an earlier refresh is cancelled above, so only the latest
        // chain goes on to the network stage.
        fetchSubscription = Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, PlaylistBusinessResult>() {
            @Override
            public PlaylistBusinessResult call(String s) {
                return getValidCache();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<PlaylistBusinessResult>() {
            @Override
            public void call(PlaylistBusinessResult result) {
                // The cache is overwritten with the check's outcome. An expired or failed cache
                // therefore becomes null here, before the network stage starts.
                cachedResult = result;
                notifyListeners(result, false);
                loadStateWithReport(position);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                notifyListeners(null, false);
                loading = false;
            }
        });
    }

    private void loadStateWithReport(final String pos) {
        if (loading) {
            return;
        }
        if (stateSubscription != null && !stateSubscription.isUnsubscribed()) {
            stateSubscription.unsubscribe();
        }
        stateSubscription = Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, PlaylistBusinessResult>() {
            @Override
            public PlaylistBusinessResult call(String s) {
                PlaylistBusinessResult fetchResult = null;
                // The fetch runs only with a connection and user permission. Otherwise null flows
                // on, and listeners get the existing cache.
                if (DisplayUtils.isNetworkAvailable() && UserPrefs.isNetworkAllowed()) {
                    // The record is opened before the fetch so it covers the whole request.
                    putReportId(pos);
                    AdConfigLoader loader = new AdConfigLoader();
                    fetchResult = loader.fetchAdConfig();
                }
                return fetchResult;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<PlaylistBusinessResult>() {
            @Override
            public void call(PlaylistBusinessResult result) {
                if (result != null) {
                    // A non-cacheable result is still reported, but listeners then receive the
                    // previous cachedResult rather than this result.
                    if (result.isCacheable()) {
                        cachedResult = result;
                    }
                    reportResult(pos, result);
                }
                notifyListeners(cachedResult, true);
                loading = false;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failed fetch clears the cache, so findBusinessBean returns null afterwards.
                cachedResult = null;
                reportResult(pos, null);
                notifyListeners(null, true);
                loading = false;
            }
        });
    }

    /**
     * Runs on the io thread while reportResult runs on the main thread; both synchronize on this
     * instance to share the map.
     */
    private synchronized void putReportId(String pos) {
        String reportId = ApmReporter.getInstance().begin("42283");
        reportIds.put(pos, reportId);
    }

    private synchronized void reportResult(String pos, PlaylistBusinessResult result) {
        // Only a position with an open record is reported. Removing the id first means each begin
        // is finished at most once, and a null result just drops the id.
        String reportId = reportIds.get(pos);
        if (!TextUtils.isEmpty(reportId)) {
            reportIds.remove(pos);
            if (result != null) {
                // Failure details default to the last error code and E5, and a trace record
                // replaces both. For example, error code 404 with no trace gives fs 404 and te E5.
                String fs = String.valueOf(result.getLastErrorCode());
                String te = "E5";
                ApmRecord trace = result.getTrace();
                if (trace != null) {
                    fs = trace.getFs();
                    te = trace.getTe();
                }
                ApmReporter.getInstance().putParam(reportId, "state", result.isSuccess() ? "1" : "0");
                if (!result.isSuccess()) {
                    ApmReporter.getInstance().putParam(reportId, "te", te);
                    ApmReporter.getInstance().putParam(reportId, "fs", fs);
                    ApmReporter.getInstance().putParam(reportId, "position", getPositionCode(pos));
                }
                ApmReporter.getInstance().finish(reportId);
            }
        }
    }

    /**
     * Maps known positions to codes 1 to 3 and everything else to 0. pos must not be null, since a
     * switch on a null String throws NullPointerException.
     */
    private String getPositionCode(String pos) {

        switch (pos) {
            case "square":
                return "1";
            case "contribute_list":
                return "2";
            case "contribute_ret":
                return "3";
        }

        return "0";
    }

    private void notifyListeners(final PlaylistBusinessResult result, boolean fromNetwork) {
        for (OnPlaylistStateListener listener : listeners) {
            if (listener != null) {
                listener.onStateChanged(result, fromNetwork);
            }
        }
    }

    private PlaylistBusinessResult getValidCache() {
        if (this.isCacheValid()) {
            return cachedResult;
        }
        return null;
    }

    /**
     * Example: a result fetched at elapsed time 10,000 with no configured expiry stays valid while
     * elapsedRealtime is below 3,610,000, and only if that result succeeded.
     */
    private boolean isCacheValid() {
        if (cachedResult == null) {
            return false;
        }
        // a missing or non-positive configured expiry falls back to one hour
        long expireMs = ConfigManager.getInstance().getLong(AppConstants.PLAYLIST_BUSINESS_CACHE_EXPIRE);
        if (expireMs <= 0) {
            expireMs = cacheExpireMs;
        }
        if (cachedResult.getFetchTime() + expireMs > SystemClock.elapsedRealtime()) {
            return cachedResult.isSuccess();
        }
        return false;
    }

    /**
     * Among cached entries listing pos as a channel, keeps the highest statCode, and on a tie the
     * earliest; codes 3, 7, 7 pick the first 7. Cache age and isValid are not checked here.
     */
    public BusinessBean findBusinessBean(final String pos) {
        BusinessBean bean = null;
        if (this.cachedResult == null || !this.cachedResult.isSuccess()) {
            return null;
        }
        ArrayList<BusinessBean> beans = this.cachedResult.getBeans();
        if (beans == null) {
            return null;
        }
        for (BusinessBean b : beans) {
            if (b.containsChannel(pos)) {
                if (bean == null) {
                    bean = b;
                } else if (bean.getStatCode() < b.getStatCode()) {
                    bean = b;
                }
            }
        }
        return bean;
    }
}

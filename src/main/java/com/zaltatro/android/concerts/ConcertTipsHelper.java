/*
 * Loads the concert tip settings (main title, subtitle and open status) and hands them to
 * registered listeners, first from a small key-value file store and then from a network request.
 * Each result is delivered on the Android main thread. A single lazily created instance holds the
 * listener list, the last delivered tips and a loading flag that callers share. Once the tips have
 * been delivered, fetchTips replays them to listeners instead of running the store-then-network
 * chain again. While a fetch is loading, further fetchTips calls return without starting another.
 */
package com.zaltatro.android.concerts;

import com.zaltatro.android.concerts.entity.ConcertsTipsResult;
import com.zaltatro.android.concerts.protocol.ConcertsTipsRequest;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KeyValueStore;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Subscription;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 演唱会提示动态配置帮助类
 */
public class ConcertTipsHelper {

    /**
     * volatile makes the double-checked locking in getInstance safe, so another thread never sees
     * a partly built instance.
     */
    private static volatile ConcertTipsHelper instance;
    /**
     * Not synchronized, so add, remove and notify are meant for the main thread. Duplicates are
     * kept and each copy is notified, in the order added.
     */
    private List<TipsListener> listeners = new ArrayList<>();
    private Subscription subscription;
    private boolean loading;
    private KeyValueStore cache;
    private boolean fromCache;
    /**
     * The last value passed to notifyListeners, possibly null. When it is non-null, fetchTips
     * replays it instead of requesting again.
     */
    private ConcertsTipsResult.DataBean cachedTips;

    private ConcertTipsHelper() {
        if (DebugLog.isDebug) DebugLog.debug("", "ConcertTipsHelper(ConcertsTipsListener listener)");
        // The store file lives in the app's internal files directory, so it survives restarts and
        // is read back by loadFromCache.
        LocalFile xmlListFile = new LocalFile(KGCommonApplication.getContext().getFilesDir(), "slide_concert_tip");
        cache = KeyValueStore.open(xmlListFile);
    }

    public static ConcertTipsHelper getInstance() {
        if (instance == null) {
            synchronized (ConcertTipsHelper.class) {
                if (instance == null) {
                    instance = new ConcertTipsHelper();
                }
            }
        }
        return instance;
    }

    public void addListener(TipsListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * ArrayList.remove drops only the first equal entry, so a listener added twice stays
     * registered once.
     */
    public void removeListener(TipsListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public interface TipsListener {
        void onTipsUpdated(ConcertsTipsResult.DataBean dataBean, boolean fromCache);
    }

    /**
     * 取消当前请求
     */
    public void cancelRequest() {
        // Unsubscribing stops the pending chain stages, so no later notification is delivered from
        // that request.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Stores the three fields as one JSON string under "concert_key". A null bean is skipped, and
     * JSON or store errors are printed and ignored.
     */
    private void saveToCache(ConcertsTipsResult.DataBean dataBean) {
        if (dataBean != null) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("concert_title", dataBean.getMaster_title());
                obj.put("concert_tip", dataBean.getSlave_title());
                obj.put("concert_show", dataBean.getOpen_status());
                cache.put("concert_key", obj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when nothing is stored. It also returns null when the JSON cannot be parsed or
     * lacks a field, because getString and getInt throw and the catch falls through.
     */
    private ConcertsTipsResult.DataBean loadFromCache() {
        try {
            String str = cache.getString("concert_key");
            if (!StringUtils.isEmpty(str)) {
                JSONObject obj = new JSONObject(str);
                ConcertsTipsResult.DataBean dataBean = new ConcertsTipsResult.DataBean();
                dataBean.setMaster_title(obj.getString("concert_title"));
                dataBean.setSlave_title(obj.getString("concert_tip"));
                dataBean.setOpen_status(obj.getInt("concert_show"));
                return dataBean;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Records the value before calling listeners, so a listener that calls fetchTips again gets
     * the replay path.
     */
    private void notifyListeners(ConcertsTipsResult.DataBean dataBean, boolean fromCache) {
        cachedTips = dataBean;
        this.fromCache = fromCache;
        for (TipsListener listener : listeners) {
            if (listener != null) {
                listener.onTipsUpdated(dataBean, fromCache);
            }
        }
    }

    /**
     * 開始請求数据
     */
    public void fetchTips() {
        //有数据直接返回
        if (cachedTips != null) {
            // A replay reports fromCache as false, the same flag a fresh network result carries.
            notifyListeners(cachedTips, false);
            return;
        }

        //正在加载中直接返回
        if (loading) {
            return;
        }

        //開始请求数据
        loading = true;
        // Drops any earlier chain before building a new one, so at most one subscription is held.
        cancelRequest();
        // The "" value only triggers the chain. Each observeOn moves the next stage: store read on
        // io, first notify on main, request on io, final notify on main.
        subscription = Observable.just("").observeOn(Schedulers.io())
                //读取缓存数据
                .map(new Func1<String, ConcertsTipsResult.DataBean>() {
                    @Override
                    public ConcertsTipsResult.DataBean call(String s) {
                        //读取缓存
                        return loadFromCache();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ConcertsTipsResult.DataBean, ConcertsTipsResult.DataBean>() {
                    @Override
                    public ConcertsTipsResult.DataBean call(ConcertsTipsResult.DataBean concertsTipsResult) {
                        // Listeners receive the stored tips with fromCache true, or null when the
                        // store is empty. Either way, the network stage still runs afterward.
                        notifyListeners(concertsTipsResult, true);
                        return concertsTipsResult;
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<ConcertsTipsResult.DataBean, ConcertsTipsResult.DataBean>() {
                    @Override
                    public ConcertsTipsResult.DataBean call(ConcertsTipsResult.DataBean dataBean) {
                        //请求网络数据
                        ConcertsTipsResult entity = ConcertsTipsRequest.request();
                        //请求成功，保存到缓存并发布事件
                        if (entity != null && entity.getStatus() == 1 && entity.getData() != null) {
                            saveToCache(entity.getData());
                            return entity.getData();
                        }
                        // On failure, null flows on, and listeners then get null with fromCache
                        // false.
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ConcertsTipsResult.DataBean>() {
                    @Override
                    public void call(ConcertsTipsResult.DataBean entity) {
                        notifyListeners(entity, false);
                    }
                }, new Action1<Throwable>() {
                    // Errors from any stage end the chain here silently, and no listener is
                    // notified.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }
}

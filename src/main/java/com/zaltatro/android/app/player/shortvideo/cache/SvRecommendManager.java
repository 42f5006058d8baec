package com.zaltatro.android.app.player.shortvideo.cache;

import android.util.SparseArray;

import c.a.a.i;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import c.t;

import com.zaltatro.android.app.player.shortvideo.entity.SvRecommendEntity;
import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.ApiParams;

import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The recommendations of the partners whose short videos play: asks the service once for a
 * partner's entry and keeps the good answers, so that the partner's next video shows it at once.
 */
public class SvRecommendManager {

    /** The config key of the recommendation address. */
    public static final ConfigKey URL = new ConfigKey("sv_recommend_url");

    /** Hears a partner's recommendation, on the main thread; only good answers arrive. */
    public interface RecommendListener {
        void onRecommendLoaded(SvRecommendEntity svRecommendEntity);
    }

    private static volatile SvRecommendManager instance;

    /** The good answers by partner id. */
    private final SparseArray<SvRecommendEntity> cache = new SparseArray<>();

    public static SvRecommendManager getInstance() {
        if (instance == null) {
            synchronized (SvRecommendManager.class) {
                if (instance == null) {
                    instance = new SvRecommendManager();
                }
            }
        }
        return instance;
    }

    /**
     * The recommendation of the video's partner (parter_id): from the kept answers, else from the
     * service. The answer carries the partner id asked for, so a caller can drop one that comes
     * after its video changed. A failed or empty answer tells the listener nothing.
     */
    public void requestRecommend(SvVideoInfoEntity.DataBean video, final RecommendListener listener) {
        if (video == null || video.parter_id <= 0 || listener == null) {
            return;
        }
        final int parterId = video.parter_id;
        SvRecommendEntity kept;
        synchronized (cache) {
            kept = cache.get(parterId);
        }
        if (kept != null) {
            listener.onRecommendLoaded(kept);
            return;
        }
        new t.a_2()
                .b("playshortVideo")
                .a(ConfigManager.getInstance().getConfigUrl(URL))
                .a(retrofit2.converter.gson.GsonConverterFactory.create())
                .a(i.a())
                .a()
                .b()
                .a(RecommendService.class)
                .fetchRecommend(ApiParams.create()
                        .putAppId(new String[]{"appid"})
                        .putClientVer(new String[]{"clientver"})
                        .putUid("userid")
                        .putToken(new String[]{"token"})
                        .putMid("mid")
                        .putParam("parter_id", String.valueOf(parterId))
                        .putParam("video_id", video.video_id == null ? "" : video.video_id)
                        .getParams())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SvRecommendEntity>() {
                    @Override
                    public void call(SvRecommendEntity entity) {
                        if (entity == null || entity.status != 1 || entity.getData() == null) {
                            return;
                        }
                        entity.setParter_id(parterId);
                        synchronized (cache) {
                            cache.put(parterId, entity);
                        }
                        listener.onRecommendLoaded(entity);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    interface RecommendService {
        @GET
        rx.Observable<SvRecommendEntity> fetchRecommend(@QueryMap Map<String, String> params);
    }
}

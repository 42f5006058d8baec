package com.zaltatro.android.netmusic.bills.rankinglist.ringtone2;

import android.text.TextUtils;

import com.zaltatro.android.netmusic.bills.rankinglist.RankingFuFuRadarTipsEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import org.apache.http.Header;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import rx.Observable;
import rx.Subscriber;
import rx.Single;
import rx.SingleSubscriber;

/**
 * Asks the tip service for the chart pages' radar tip ({"status":1,"data":{"text":..}}). The
 * request runs when the returned observable is subscribed to; a failed request emits null.
 */
public class RadarTipsLoader {

    public static final ConfigKey URL = new ConfigKey("listen.rank.radar_tips_url");

    public Observable<RankingFuFuRadarTipsEntity> load() {
        return Observable.create(new Observable.OnSubscribe<RankingFuFuRadarTipsEntity>() {
            @Override
            public void call(Subscriber<? super RankingFuFuRadarTipsEntity> subscriber) {
                RankingFuFuRadarTipsEntity entity = request();
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(entity);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /** As load, as a single: the request runs when it is subscribed to and gives its one answer (null when it failed). */
    public Single<RankingFuFuRadarTipsEntity> loadSingle() {
        return Single.create(new Single.OnSubscribe<RankingFuFuRadarTipsEntity>() {
            @Override
            public void call(SingleSubscriber<? super RankingFuFuRadarTipsEntity> subscriber) {
                RankingFuFuRadarTipsEntity entity = request();
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onSuccess(entity);
                }
            }
        });
    }

    /** Blocks: the tip service's answer, or null when the request failed. */
    RankingFuFuRadarTipsEntity request() {
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
        AbstractNetRequest request = new AbstractNetRequest() {
            @Override
            public String getRequestType() {
                return "GET";
            }

            @Override
            public ConfigKey getConfigKey() {
                return URL;
            }
        };
        request.setParams(params);
        final byte[][] content = new byte[1][];
        try {
            NetworkManager.getInstance().execute(request, new ResponseHandler<Object>() {
                @Override
                public void setContext(byte[] bytes) {
                    content[0] = bytes;
                }

                @Override
                public void getResponseData(Object data) {
                }

                @Override
                public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
                }

                @Override
                public void onContentException(int errorType, String message, int statusCode, byte[] bytes) {
                }
            });
            return content[0] == null ? null : parse(new String(content[0], StandardCharsets.UTF_8));
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }

    static RankingFuFuRadarTipsEntity parse(String text) throws org.json.JSONException {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        JSONObject json = new JSONObject(text);
        RankingFuFuRadarTipsEntity entity = new RankingFuFuRadarTipsEntity();
        entity.status = json.optInt("status");
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            entity.data = new RankingFuFuRadarTipsEntity.Data();
            entity.data.text = data.optString("text");
        }
        return entity;
    }
}

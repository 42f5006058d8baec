package com.zaltatro.android.netmusic.bills.singer.main.rank;

import com.zaltatro.android.netmusic.bills.singer.main.entity.SingerAvatarItem;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Loads the top fans of a singer's fans rank:
 * {"status":1,"data":{"list":[{"userid","nickname","pic"}]}}, off the main thread, and hands them
 * to the callback on the main thread (an empty list when the load failed).
 */
public class FansRankLoader {
    public static final ConfigKey FANS_RANK_URL = new ConfigKey("singer_fans_rank_list_url");
    private static final String DEFAULT_URL = "https://singer.musicapp.example/v1/fans_rank/list";

    private final FansRankContract.Callback callback;
    private final OkHttpClient client = new OkHttpClient();

    public FansRankLoader(FansRankContract.Callback callback) {
        this.callback = callback;
    }

    /** Loads the rank (rankType, rankId; empty for the current one) of the singer. */
    public void load(final int rankType, final String rankId, final long singerId) {
        rx.Observable.just(singerId).subscribeOn(Schedulers.io()).map(new Func1<Long, List<SingerAvatarItem>>() {
            @Override
            public List<SingerAvatarItem> call(Long id) {
                return fetch(rankType, rankId, id);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<SingerAvatarItem>>() {
            @Override
            public void call(List<SingerAvatarItem> list) {
                callback.onRankLoaded(list);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                callback.onRankLoaded(new ArrayList<SingerAvatarItem>());
            }
        });
    }

    private List<SingerAvatarItem> fetch(int rankType, String rankId, long singerId) {
        List<SingerAvatarItem> list = new ArrayList<>();
        HttpUrl base = HttpUrl.parse(NetworkUtils.getConfigUrl(FANS_RANK_URL, DEFAULT_URL));
        if (base == null) {
            return list;
        }
        HttpUrl url = base.newBuilder()
                .addQueryParameter("singer_id", String.valueOf(singerId))
                .addQueryParameter("rank_type", String.valueOf(rankType))
                .addQueryParameter("rank_id", rankId == null ? "" : rankId)
                .build();
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return list;
            }
            JSONObject root = new JSONObject(response.body().string());
            JSONObject data = root.optJSONObject("data");
            JSONArray items = data == null ? null : data.optJSONArray("list");
            for (int i = 0; root.optInt("status") == 1 && items != null && i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    list.add(new SingerAvatarItem(item.optLong("userid"), item.optString("nickname"),
                            item.optString("pic")));
                }
            }
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return list;
    }
}

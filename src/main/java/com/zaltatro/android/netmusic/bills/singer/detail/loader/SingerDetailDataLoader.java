package com.zaltatro.android.netmusic.bills.singer.detail.loader;

import android.text.TextUtils;

import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.entity.ProgramSingerInfoModel;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.network.NetworkManager;
import com.zaltatro.common.network.protocol.AbstractNetRequest;
import com.zaltatro.common.network.protocol.ResponseHandler;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.netmusic.bills.entity.SingerInfo;
import com.zaltatro.framework.netmusic.bills.protocol.BillFollowRequest;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Loads what the singer page opens with, off the main thread: the singer's info (from the singer
 * info service: {"status":1,"data":{"singerid":..,"singername":..,"imgurl":..,"intro":..,
 * "identity":..,"songcount":..,"albumcount":..,"mvcount":..,"fanscount":..,"alias":..}}), the
 * singer's programs (audiobooks) and the singer's user account (the follow service's answer for
 * the singer id). The result comes back on the main thread; a failed part is null or unsuccessful,
 * and a load that broke gives no result (null).
 */
public class SingerDetailDataLoader {
    static final ConfigKey KEY_SINGER_INFO_URL = new ConfigKey("singer.detail_info_url");
    static final String DEFAULT_URL = "https://singer.musicapp.example/v1/singer/info";

    /** The singer's info: success when the service answered with status 1. */
    public static class SingerResult {
        public boolean success;
        public SingerInfo singerInfo;
    }

    public static class LoadResult {
        public SingerResult singerResult;
        public ProgramSingerInfoModel programInfo;
        public BillFollowRequest.BillFollowResponse followResponse;
    }

    private Subscription subscription;

    /**
     * Loads the singer by id (its name goes along for a singer asked for by name). refresh asks the
     * services again even while an earlier load runs; without it a running load is kept.
     */
    public Subscription load(boolean refresh, final long singerId, final String singerName,
                             final Action1<LoadResult> callback) {
        return load(refresh, singerId, singerName, callback, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A load that broke hands on no result, which the page shows as a failure.
                DebugLog.printThrowable(throwable);
                callback.call(null);
            }
        });
    }

    /** As above; onError hears a load that broke instead of the callback. */
    public Subscription load(boolean refresh, final long singerId, final String singerName,
                             final Action1<LoadResult> callback, Action1<Throwable> onError) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            if (!refresh) {
                return subscription;
            }
            subscription.unsubscribe();
        }
        subscription = Observable.just(singerId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, LoadResult>() {
                    @Override
                    public LoadResult call(Long id) {
                        LoadResult result = new LoadResult();
                        result.singerResult = requestSinger(id, singerName);
                        long resolvedId = result.singerResult.singerInfo != null
                                && result.singerResult.singerInfo.singerId > 0 ? result.singerResult.singerInfo.singerId : id;
                        if (resolvedId > 0) {
                            result.programInfo = AudioBookApi.getSingerInfo(resolvedId);
                            result.followResponse = new BillFollowRequest().execute(Collections.singletonList(resolvedId));
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback, onError);
        return subscription;
    }

    /** Blocks: the singer info service's answer for the singer. */
    static SingerResult requestSinger(final long singerId, final String singerName) {
        final String[] answer = new String[1];
        try {
            NetworkManager.getInstance().request(new AbstractNetRequest() {
                @Override
                public ConfigKey getConfigKey() {
                    return KEY_SINGER_INFO_URL;
                }

                @Override
                public String getUrl() {
                    String url = ConfigManager.getInstance().getString(KEY_SINGER_INFO_URL);
                    return TextUtils.isEmpty(url) ? DEFAULT_URL : url;
                }

                @Override
                public String getGetRequestParams() {
                    String params = "?singerid=" + singerId;
                    if (singerId <= 0 && !TextUtils.isEmpty(singerName)) {
                        try {
                            params += "&singername=" + java.net.URLEncoder.encode(singerName, "UTF-8");
                        } catch (java.io.UnsupportedEncodingException e) {
                            params += "&singername=" + singerName;
                        }
                    }
                    return params;
                }
            }, new ResponseHandler<Object>() {
                @Override
                public void setContext(byte[] content) {
                    if (content != null && content.length > 0) {
                        answer[0] = new String(content);
                    }
                }

                @Override
                public void getResponseData(Object data) {
                }

                @Override
                public void onHeaderException(int errorType, String message, int statusCode, Header[] headers) {
                }

                @Override
                public void onContentException(int errorType, String message, int statusCode, byte[] content) {
                }
            });
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return parseSinger(answer[0]);
    }

    static SingerResult parseSinger(String text) {
        SingerResult result = new SingerResult();
        if (TextUtils.isEmpty(text)) {
            return result;
        }
        try {
            JSONObject json = new JSONObject(text);
            result.success = json.optInt("status") == 1;
            JSONObject data = json.optJSONObject("data");
            if (result.success && data != null) {
                SingerInfo info = new SingerInfo();
                info.singerId = data.optLong("singerid");
                info.singerName = data.optString("singername");
                info.imgUrl = data.optString("imgurl");
                info.intro = data.optString("intro");
                info.identifyType = data.optInt("identity");
                info.songCount = data.optInt("songcount");
                info.albumCount = data.optInt("albumcount");
                info.mvCount = data.optInt("mvcount");
                info.fansCount = data.optInt("fanscount");
                info.alias = data.optString("alias");
                result.singerInfo = info;
            }
        } catch (JSONException e) {
            DebugLog.e(e);
        }
        return result;
    }
}

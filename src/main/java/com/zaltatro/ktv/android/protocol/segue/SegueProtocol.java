package com.zaltatro.ktv.android.protocol.segue;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.ktv.android.common.constant.KtvConfigUrls;
import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;
import com.zaltatro.ktv.android.common.constant.KtvConstants;
import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;

import java.util.List;

import rx.Subscriber;
import rx.Observable;

/**
 * Segue (chain singing) requests on the sing service: the signed-in user's own lead records and
 * one lead record by its id. Paths come from the server config under the keys below, joined onto
 * the sing host.
 */
public class SegueProtocol {
    public static final ConfigKey mySegueList = new ConfigKey("ktv.segue.url.my_song_lead_list");
    public static final ConfigKey segueInfo = new ConfigKey("ktv.segue.url.song_lead_info");

    /** A lead record: the song, its lyric, and the lead singer's merged and original sound. */
    public static class SegueInfo {
        public long song_lead_id;
        public long opus_uid;
        public String songid;
        public String lyric_id;
        public String song_name;
        public String singer_name;
        public String song_hash;
        public String song_cover;
        public String segment;
        public String lead_merge_sound_hash;
        public String lead_merge_sound_url;
        public String lead_original_sound_hash;
        public String lead_original_sound_url;
        public String lyric_text;
        public String real_song_hash;
    }

    /** A follower's answer to a lead record. */
    public static class FollowSegueInfo {
        public long song_lead_id;
        public long opus_uid;
        public String song_name;
        public String singer_name;
        public String song_cover;
        public String follow_merge_sound_url;
    }

    public static class CommonResult<T> {
        public T data;
    }

    public static class MySegueData {
        public List<SegueInfo> self_song_lead_list;
    }

    public static class MySegueResult extends CommonResult<MySegueData> {
    }

    /** The signed-in user's own lead records. */
    public static Observable<MySegueResult> requestMySegue() {
        return request(mySegueList, null, MySegueData.class, new MySegueResult());
    }

    /** One lead record by its id. */
    public static Observable<CommonResult<SegueInfo>> requestSegueInfo(int songLeadId) {
        return request(segueInfo, songLeadId, SegueInfo.class, new CommonResult<SegueInfo>());
    }

    private static <D, R extends CommonResult<D>> Observable<R> request(final ConfigKey key, final Object songLeadId,
            final Class<D> dataClass, final R result) {
        return Observable.create(new rx.Observable.OnSubscribe<R>() {
            @Override
            public void call(final Subscriber<? super R> subscriber) {
                BaseProtocol protocol = new BaseProtocol(KGApplication.getContext()) {
                    @Override
                    protected boolean needLogin() {
                        return true;
                    }
                };
                if (songLeadId != null) {
                    protocol.addParam("song_lead_id", songLeadId);
                }
                protocol.request(key, urlOf(key), new ProtocolResponseListener<D>(dataClass) {
                    @Override
                    public void onResponse(D data, boolean isFromCache) {
                        result.data = data;
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, ProtocolError error) {
                        subscriber.onError(new RuntimeException(errorCode + ": " + errorMessage));
                    }
                });
            }
        });
    }

    private static String urlOf(ConfigKey key) {
        String path = KtvConfigUrls.getConfigOrDefault(key);
        return TextUtils.isEmpty(path) ? "" : ImageUrlUtil.buildUrl(KtvConstants.sing7Url, path);
    }
}

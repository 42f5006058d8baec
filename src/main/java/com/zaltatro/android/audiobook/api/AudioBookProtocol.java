package com.zaltatro.android.audiobook.api;

import com.google.gson.Gson;
import com.zaltatro.android.audiobook.album.AlbumAudioRequester;
import com.zaltatro.android.audiobook.entity.AlbumAudioResponse;
import com.zaltatro.android.mymusic.model.AlbumDetailInfo;
import com.zaltatro.android.mymusic.model.AlbumDetailRequestEntity;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.NetworkUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import rx.Observable;
import rx.Subscriber;

/**
 * The requests of an audiobook album's detail page: pages of the album's audios (through
 * {@link AlbumAudioRequester}) and the album's own details. The observables do the request when
 * subscribed, on the subscriber's thread, and emit one answer or the error.
 */
public class AudioBookProtocol {

    private static final ConfigKey ALBUM_DETAIL_URL = new ConfigKey("audiobook_album_detail_url");
    private static final String DEFAULT_ALBUM_DETAIL_URL = "http://albumdetail.example/v1/album";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /** Size of the first page asked for by {@link #fetchFreeAudios}. */
    public static final int FIRST_PAGE_SIZE = 20;

    /**
     * One page of the album's audios, blocking. reverse 1 asks for the newest first; page counts
     * from 1; sourcePath and imageUrl are copied onto every audio; isBuy above 0 asks for the
     * bought audios. Throws when the request fails or the answer cannot be read.
     */
    public AlbumAudioResponse fetchAudioPage(int albumId, int reverse, int pageSize, int page,
            String sourcePath, String imageUrl, int isBuy) throws Exception {
        return new AlbumAudioRequester().fetchPageWithReverse(albumId, reverse, pageSize, page,
                sourcePath, imageUrl, isBuy);
    }

    /** {@link #fetchAudioPage} as an observable. */
    public static Observable<AlbumAudioResponse> requestAudioPage(final int albumId, final int reverse,
            final int pageSize, final int page, final String sourcePath, final String imageUrl,
            final int isBuy) {
        return Observable.create(new Observable.OnSubscribe<AlbumAudioResponse>() {
            @Override
            public void call(Subscriber<? super AlbumAudioResponse> subscriber) {
                try {
                    AlbumAudioResponse response = new AudioBookProtocol().fetchAudioPage(albumId,
                            reverse, pageSize, page, sourcePath, imageUrl, isBuy);
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /** The first page of the album's audios, oldest first ({@link #FIRST_PAGE_SIZE} of them). */
    public static Observable<AlbumAudioResponse> fetchFreeAudios(int albumId, String sourcePath,
            String imageUrl) {
        return requestAudioPage(albumId, 0, FIRST_PAGE_SIZE, 1, sourcePath, imageUrl, 0);
    }

    /**
     * The album's details (name, authors, intro, tags). The answer is emitted even when its status
     * tells of a failure; a request that fails or an unreadable answer is an error.
     */
    public static Observable<AlbumDetailInfo> fetchAlbumDetail(final int albumId) {
        return Observable.create(new Observable.OnSubscribe<AlbumDetailInfo>() {
            @Override
            public void call(Subscriber<? super AlbumDetailInfo> subscriber) {
                try {
                    subscriber.onNext(loadAlbumDetail(albumId));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        });
    }

    /** Blocking form of {@link #fetchAlbumDetail}. */
    public static AlbumDetailInfo loadAlbumDetail(int albumId) throws Exception {
        AlbumDetailRequestEntity entity = new AlbumDetailRequestEntity(albumId);
        entity.setShow_album_tag(1);
        Gson gson = new Gson();
        String url = NetworkUtils.resolveUrl(ALBUM_DETAIL_URL, DEFAULT_ALBUM_DETAIL_URL);
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(JSON, gson.toJson(entity))).build();
        Response response = new OkHttpClient().newCall(request).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IllegalStateException("album detail request failed: " + response.code());
            }
            String body = response.body().string();
            AlbumDetailInfo info = gson.fromJson(body, AlbumDetailInfo.class);
            if (info == null) {
                throw new IllegalStateException("empty album detail");
            }
            info.json = body;
            return info;
        } finally {
            response.close();
        }
    }
}

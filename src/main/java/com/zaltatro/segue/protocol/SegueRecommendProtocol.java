package com.zaltatro.segue.protocol;

import android.content.Context;

import com.zaltatro.ktv.android.protocol.common.BaseProtocol;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;
import com.zaltatro.ktv.android.protocol.common.ProtocolResponseListener;
import com.zaltatro.ktv.framework.common.entity.SongInfo;
import com.zaltatro.segue.entity.SegueRecommendList;
import com.zaltatro.segue.entity.SegueRecommendSong;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the sing service which songs to offer for leading a relay, given the karaoke songs the user
 * has on the device (as ClientLocalSongs JSON). The answer comes on the main thread.
 */
public class SegueRecommendProtocol {

    public interface RecommendCallback<T> {
        void onSuccess(T result);

        void onFail(int errorCode, String errorMessage, ProtocolError error);
    }

    /** The answer's data: the songs offered. */
    public static class RecommendData {
        public List<SongInfo> list;
    }

    private final Context context;

    public SegueRecommendProtocol(Context context) {
        this.context = context;
    }

    public void request(String localSongsJson, final RecommendCallback callback) {
        BaseProtocol protocol = new BaseProtocol(context) {
            @Override
            protected boolean needLogin() {
                return true;
            }
        };
        protocol.addParam("local_songs", localSongsJson == null ? "[]" : localSongsJson);
        protocol.request(SegueUrls.RECOMMEND, SegueUrls.urlOf(SegueUrls.RECOMMEND),
                new ProtocolResponseListener<RecommendData>(RecommendData.class) {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onResponse(RecommendData result, boolean isFromCache) {
                        List<SegueRecommendSong> songs = new ArrayList<>();
                        if (result != null && result.list != null) {
                            for (SongInfo info : result.list) {
                                SegueRecommendSong song = new SegueRecommendSong();
                                song.setSongInfo(info);
                                songs.add(song);
                            }
                        }
                        SegueRecommendList list = new SegueRecommendList();
                        list.setList(songs);
                        if (callback != null) {
                            callback.onSuccess(list);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, ProtocolError error) {
                        if (callback != null) {
                            callback.onFail(errorCode, errorMessage, error);
                        }
                    }
                });
    }
}

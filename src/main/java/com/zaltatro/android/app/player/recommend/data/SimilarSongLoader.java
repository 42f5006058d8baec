package com.zaltatro.android.app.player.recommend.data;

import android.content.Context;

import com.zaltatro.android.app.player.recommend.protocol.RecommendSongProtocol;
import com.zaltatro.android.app.player.recommend.protocol.RecommendSongResponse;
import com.zaltatro.common.apm.data.record.ApmRecord;

/**
 * Loads a page of the songs similar to a song through {@link RecommendSongProtocol}. Synchronous:
 * call it off the main thread.
 */
public class SimilarSongLoader {

    /**
     * The page (from 1) of pageSize songs like the song of hash (its album id albumId); type is the
     * kind of recommendation, withPrivilege asks for the songs' fee privileges. Null when no answer
     * came.
     */
    public SimilarSongResult load(Context context, String hash, long albumId, int page, int pageSize, int type,
                                  boolean withPrivilege) {
        RecommendSongResponse response = new RecommendSongProtocol().request(context, hash,
                albumId > 0 ? String.valueOf(albumId) : "", page, pageSize, type, withPrivilege);
        if (response == null) {
            return null;
        }
        SimilarSongResult result = new SimilarSongResult();
        result.status = response.status;
        if (response.data != null) {
            result.data = new SimilarSongResult.Data();
            result.data.hash = hash;
            result.data.total = response.data.total;
            result.data.songs = response.data.songs;
        }
        result.apmRecord = response.status == 1 ? new ApmRecord()
                : new ApmRecord("server", String.valueOf(response.errcode));
        return result;
    }
}

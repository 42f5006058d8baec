package com.zaltatro.babu.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.babu.entity.SearchLyricEntity;
import com.zaltatro.babu.entity.SearchLyricSubEntity;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.framework.lyric.record.LyricFailureInfo;
import com.zaltatro.framework.lyric.search.LyricCandidate;
import com.zaltatro.framework.lyric.search.LyricSearcher;
import com.zaltatro.ktv.android.protocol.common.ProtocolError;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the lyrics of a karaoke song through the app's lyric service (LyricSearcher), off the
 * main thread; the answer comes back on the main thread. A failed request reaches onSearchFail
 * with code -1 (network) or the status the service answered (server); a search without a fitting
 * lyric is a success with no candidates.
 */
public class SearchLyricProtocol {
    public interface SearchLyricCallback {
        void onSearchSuccess(SearchLyricEntity data);

        void onSearchFail(int errorCode, String msg, ProtocolError error);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SearchLyricProtocol(Context context) {
    }

    /**
     * man "yes" asks for a search the user started (wider than the exact song); durationMs is the
     * song's length; songId goes as the album audio id.
     */
    public void search(final int songId, final String man, final String keyword, final long durationMs,
                       final String hash, final SearchLyricCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LyricSearcher searcher = new LyricSearcher(keyword, durationMs, hash, songId);
                ArrayList<LyricCandidate> found = searcher.search("yes".equals(man));
                if (searcher.hasError()) {
                    LyricFailureInfo failure = searcher.getError();
                    final boolean server = failure != null && "E2".equals(failure.getErrorType());
                    final int code = server ? parseCode(failure.getErrorReason()) : -1;
                    final String msg = failure == null ? "" : failure.getErrorReason();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSearchFail(code, msg, server ? ProtocolError.server : ProtocolError.network);
                            }
                        }
                    });
                    return;
                }
                List<SearchLyricSubEntity> candidates = new ArrayList<>();
                for (LyricCandidate candidate : found) {
                    candidates.add(new SearchLyricSubEntity(String.valueOf(candidate.getId()),
                            candidate.getAccessKey(), (int) candidate.getOffset()));
                }
                final SearchLyricEntity entity = new SearchLyricEntity(candidates);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSearchSuccess(entity);
                        }
                    }
                });
            }
        });
    }

    private static int parseCode(String reason) {
        try {
            return Integer.parseInt(reason);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}

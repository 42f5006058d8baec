package com.zaltatro.android.concerts.protocol;

/**
 * The concert query of the search page when the web pages (flexo) serve the ticket entries: the
 * same search as {@link SongConcertProtocol}, first page only.
 */
public final class ConcertQueryHelper {
    private ConcertQueryHelper() {
    }

    public static SongConcertProtocol.ConcertInfo queryConcert(String keyword) {
        return new SongConcertProtocol().requestConcert(keyword, 1);
    }
}

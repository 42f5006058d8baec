package com.zaltatro.android.concerts.api;

/**
 * A singer's concerts as the pages of the web container read them: the same ticket service answer
 * that {@link ConcertInfoApi} asks for (blocking; run it off the main thread).
 */
public class ConcertInfoUtils {

    public static ConcertInfoApi.ConcertInfo getConcertInfo(String singerName) {
        return new ConcertInfoApi().fetchConcertInfo(singerName);
    }
}

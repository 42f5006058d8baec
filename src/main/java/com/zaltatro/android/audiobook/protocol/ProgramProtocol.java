package com.zaltatro.android.audiobook.protocol;

import com.zaltatro.android.audiobook.api.SingerAlbumProtocol;
import com.zaltatro.framework.netmusic.bills.protocol.BillInfo;

import java.util.concurrent.Callable;

import rx.Observable;

/** The long-audio program requests as observables, run when subscribed (on the subscriber's scheduler). */
public class ProgramProtocol {

    /**
     * A page (from 1) of the programs of the singer or anchor, pageSize of them (see
     * SingerAlbumProtocol); a failed call ends the observable with the error.
     */
    public static Observable<BillInfo.BillsResult> fetchSingerAlbumPage(final long singerId, final int page, final int pageSize) {
        return Observable.fromCallable(new Callable<BillInfo.BillsResult>() {
            @Override
            public BillInfo.BillsResult call() throws Exception {
                return new SingerAlbumProtocol().loadSingerAlbums(singerId, page, pageSize);
            }
        });
    }
}

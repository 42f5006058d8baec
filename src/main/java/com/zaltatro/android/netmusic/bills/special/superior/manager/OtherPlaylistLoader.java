/*
 * Fetches, off the main thread, the other playlists collected alongside a given playlist and
 * owner, then hands that list to a listener on the main thread together with the caller's tag.
 * Each loadOtherPlaylists call runs one protocol request on an io thread and turns any result that
 * is null, has a status other than 1, or has no list into null. A thrown error ends in an empty
 * handler, so the listener is not called at all in that case.
 */
package com.zaltatro.android.netmusic.bills.special.superior.manager;

import com.zaltatro.android.netmusic.bills.special.collect.protocol.SpecialOtherCollectProtocol;
import com.zaltatro.android.netmusic.bills.special.superior.entity.OtherPlaylist;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OtherPlaylistLoader {
    private OtherPlaylistListener listener;

    public OtherPlaylistLoader(OtherPlaylistListener listener) {
        this.listener = listener;
    }

    /**
     * The requestTag is returned unchanged in the callback, so a caller that issues several loads
     * can match each result to its own request.
     */
    public void loadOtherPlaylists(final String ownerId, final long specialId, final String requestTag) {
        Observable.just("").subscribeOn(Schedulers.io())
                .map(new Func1<String, List<OtherPlaylist>>() {
                    @Override
                    public List<OtherPlaylist> call(String id) {
                        SpecialOtherCollectProtocol protocol = new SpecialOtherCollectProtocol();
                        SpecialOtherCollectProtocol.OtherCollectResult result =
                                protocol.requestOtherCollects(specialId, ownerId, 6);
                        if (result != null && result.status == 1 && result.playlists != null) {
                            return result.playlists;
                        }
                        // This null is passed on to the listener, so onOtherPlaylistsLoaded must
                        // accept a null list for a failed or non-1-status response.
                        return null;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<OtherPlaylist>>() {
                    @Override
                    public void call(List<OtherPlaylist> playlists) {
                        // Runs on the main thread because of observeOn, so the listener may touch
                        // views directly.
                        listener.onOtherPlaylistsLoaded(playlists, requestTag);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    public interface OtherPlaylistListener {
        void onOtherPlaylistsLoaded(final List<OtherPlaylist> playlists, String tag);
    }
}

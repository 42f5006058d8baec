/*
 * Refreshes an attached list view when cloud-music broadcasts arrive, and marks the song now
 * playing in it. The constructor registers the receiver at once, so it stays registered until
 * unregisterReceiver is called. The view may be bound later through attachView or bindView, and
 * both the receiver and refreshCurrentSong skip their work while no view is set.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.singlesong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.localplaying.BillListView;
import com.zaltatro.common.base.BasePresenter;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class FavoriteSongPresenter implements BasePresenter {

    private BillListView view;

    public FavoriteSongPresenter() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("com.zaltatro.android.cloud_music_delete_success");
        // Field initializers run before the constructor body, so favoriteReceiver is already built
        // when it is registered here.
        BroadcastHelper.registerReceiver(favoriteReceiver, filter);

    }

    private BroadcastReceiver favoriteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("android.intent.action.cloudmusic.success".equals(action)) {
                String playlistname = intent.getStringExtra("android.intent.action.cloudmusic.success.playlistname");
                // A success broadcast refreshes the view only when its playlist-name extra equals
                // this literal, while a delete broadcast refreshes it whatever the playlist.
                if ("我喜欢".equals(playlistname)) {
                    if (view != null) {
                        view.notifyDataChanged();
                    }
                }
            } else if ("com.zaltatro.android.cloud_music_delete_success".equals(action)) {
                if (view != null) {
                    view.notifyDataChanged();
                }
            }

        }
    };

    public void attachView(BillListView view) {
        bindView(view);
    }

    /**
     * onBind is called at once, so a null view throws here.
     */
    public void bindView(BillListView view) {
        this.view = view;
        this.view.onBind();
    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDetach() {

    }

    @Override
    public void onDestroy() {

    }

    public void unregisterReceiver() {
        BroadcastHelper.unregisterReceiver(favoriteReceiver);
    }

    public void refreshCurrentSong() {
        KGSong song = PlaybackServiceUtil.getCurKGSong();
        if (song != null) {
            // Reading the field once into a local keeps the null check and the three calls on the
            // same view, and nothing happens when no song is current.
            BillListView view = this.view;
            if (view != null) {
                view.setPlayingId(song.getSongId());
                view.setCurrentHashValue(song.getHash());
                view.notifyDataChanged();
            }
        }
    }

}

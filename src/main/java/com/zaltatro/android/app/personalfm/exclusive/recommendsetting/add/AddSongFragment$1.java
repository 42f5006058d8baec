package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.add;

import android.view.View;

import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * The taps on the songs of the add-songs page: a song not yet among the recommendation sources
 * (status 1) is added, one stored there (status 3) is removed, both on the io scheduler; the
 * actions post their UI work back to the tapped row.
 */
class AddSongFragment$1 implements KGRecyclerView.OnItemClickListener {
    final AddSongFragment fragment;

    AddSongFragment$1(AddSongFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(KGRecyclerView parent, View view, int position, long id) {
        SongSource.SongItem2 song = fragment.adapter.getItem(position);
        switch (song.getStatus()) {
            case 1:
                Observable.just(song).subscribeOn(Schedulers.io())
                        .subscribe(new AddSongFragment$1$1(this, view));
                break;
            case 3:
                Observable.just(song).subscribeOn(Schedulers.io())
                        .subscribe(new AddSongFragment$1$2(this, song, view));
                break;
            default:
                break;
        }
    }
}

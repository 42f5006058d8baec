/*
 * Handles taps on the singer result list. After the click is recorded, it hides the keyboard,
 * bounds-checks the position and skips null or already-blocked singers. It then runs the item
 * through an RxJava chain: SearchSingerFragment$10$2 checks the blacklist cap on the io scheduler,
 * and SearchSingerFragment$10$1 saves the block on the main thread.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.black;

import android.view.View;
import android.widget.AdapterView;

import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.framework.netmusic.entity.SearchItemData;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class SearchSingerFragment$10 implements AdapterView.OnItemClickListener {

    final SearchSingerFragment fragment;

    SearchSingerFragment$10(SearchSingerFragment searchSingerFragment) {
        fragment = searchSingerFragment;
    }

    public void blockSingerItem(AdapterView<?> parent, View view, int position, long id) {
        if (fragment.singerAdapter == null) {
            return;
        }
        fragment.hideSoftInput();
        int count = fragment.singerAdapter.getCount();
        // The result list has no header rows, so its footer rows (load-more and navigation-bar
        // spacer) sit at or past the adapter count, and taps on them stop here.
        if (position < 0 || position >= count) {
            return;
        }
        SearchItemData single = fragment.singerAdapter.getItem(position);
        if (single == null || fragment.singerAdapter.isBlocked(single.getSingerId())) {
            return;
        }
        Observable.just(single).subscribeOn(Schedulers.io())
                .filter(new SearchSingerFragment$10$2(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SearchSingerFragment$10$1(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {

            // Tracking failures are swallowed so the block still goes ahead.
            DataCollector.getInstance().trackItemClick(parent, view, position, id);
        } catch (Throwable e) {

        }
        blockSingerItem(parent, view, position, id);
    }
}

/*
 * Loads data for the main content screen: the classification tab list and the search hot words.
 * Both requests subscribe on Schedulers.io and deliver on the main thread. Hot words also go into
 * the HotWordCache singleton before reaching the fragment.
 */
package com.zaltatro.android.albumsquare.square.content.presenter;

import com.zaltatro.android.albumsquare.square.content.AlbumContentMainFragment;
import com.zaltatro.android.albumsquare.square.content.like.AlbumContentApi;
import com.zaltatro.android.albumsquare.square.entity.AlbumClassificationTabList;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentHotWord;
import com.zaltatro.android.albumsquare.square.util.HotWordCache;
import com.zaltatro.common.utils.DebugLog;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AlbumContentMainPresenter {
    private AlbumContentMainFragment fragment;

    public AlbumContentMainPresenter(AlbumContentMainFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Adds tabs only when the response has data; errors are only logged, so the fragment gets no
     * callback on failure.
     */
    public void loadClassificationTabs() {
        AlbumContentApi.getTagList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AlbumClassificationTabList>() {
            @Override
            public void call(AlbumClassificationTabList albumClassificationTabList) {
                onResponse(albumClassificationTabList);
            }

            private void onResponse(AlbumClassificationTabList albumClassificationTabList) {
                if (albumClassificationTabList.getData() != null) {
                    fragment.addTabs(albumClassificationTabList);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onError(throwable);
            }

            private void onError(Throwable throwable) {
                DebugLog.log("AlbumContentBasePresenter", "throwable: " + throwable);
            }
        });

    }

    /**
     * validate turns status 0, a null response or null data into null. That null still reaches
     * onHotWord, so both the cache and the fragment receive null for an invalid response.
     */
    public void loadHotWords() {
        AlbumContentApi.getSearchHotWords().subscribeOn(Schedulers.io()).map(new Func1<AlbumContentHotWord, AlbumContentHotWord>() {
            @Override
            public AlbumContentHotWord call(AlbumContentHotWord response) {
                return validate(response);
            }

            private AlbumContentHotWord validate
                    (AlbumContentHotWord response) {
                if (DebugLog.isDebug) {
                    DebugLog.log("AlbumContentBasePresenter", "response: " + response);
                }
                if (response == null || response.getStatus() == 0 || response.getData() == null) {
                    return null;
                }
                return response;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AlbumContentHotWord>() {
            @Override
            public void call(AlbumContentHotWord albumContentHotWord) {
                onHotWord(albumContentHotWord);
            }


            private void onHotWord(AlbumContentHotWord hotWord) {
                HotWordCache.getInstance().setHotWord(hotWord);
                fragment.setHotWord(hotWord);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onError(throwable);
            }

            // Errors are only logged; the cache and fragment keep their previous hot word.
            private void onError(Throwable throwable) {
                DebugLog.logException(throwable);
            }
        });

    }
}

package com.zaltatro.android.netmusic.discovery.flow.contract.base;

import com.zaltatro.android.netmusic.discovery.flow.banner.ad.AdProcessReleasable;

/**
 * The loader of a page's banner data of type T: it shows what was kept at the last load
 * ({@link #getBannerView()}), keeps each good answer ({@link #cacheAd}, {@link #saveAd}), and
 * holds its running load between {@link #subscribe()} and {@link #unsubscribe()}. The page ends
 * it through {@link #release()}.
 */
public interface FlowDataView<T> extends AdProcessReleasable {

    void subscribe();

    void unsubscribe();

    /** Shows the banner kept at the last load, without asking the network. */
    void getBannerView();

    void cacheAd(T data);

    void saveAd(long pageNo, T data);

    /** The same as {@link #getBannerView()}: offline pages show the kept banner. */
    default void loadLocalBanner() {
        getBannerView();
    }

    /** The page goes: the running load stops. */
    @Override
    default void release() {
        unsubscribe();
    }
}

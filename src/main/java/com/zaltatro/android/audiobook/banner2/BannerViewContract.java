/*
 * Declares the view-side interfaces for audiobook banners. There are skinnable views that attach
 * to a fragment and container, presenter callbacks for load states and banner listeners, data
 * views that expose a banner load state, and the VIP ad banner view that ProgramBannerView
 * implements. Only signatures live here.
 */
package com.zaltatro.android.audiobook.banner2;

import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.audiobook.categoryRec.banner.BannerSlideListener;
import com.zaltatro.android.audiobook.categoryRec.banner.BannerStateListener;
import com.zaltatro.android.audiobook.entity.AudioBookVipAdData;
import com.zaltatro.android.audiobook.entity.ProgramLoadState;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.flow.banner.BannerContract;
import com.zaltatro.android.netmusic.discovery.flow.contract.base.FlowDataView;
import com.zaltatro.android.netmusic.discovery.flow.model.BannerModel;
import com.zaltatro.common.skinpro.widget.SkinAware;

import java.util.ArrayList;

public class BannerViewContract {


    public interface BannerSkinView extends SkinAware {
        void attachTo(DelegateFragment fragment, ViewGroup viewGroup, RequestManager glide);

        View createView();
    }

    /**
     * Callbacks a presenter drives through loading, empty, error, ready, first data and refreshed
     * data, plus two calls that pass banner state and slide listeners.
     */
    public interface BannerPresenterView<T> extends BannerSkinView {
        void onStartLoading();

        void onEmptyState();

        void onLoadError();

        void onPageReady();

        void onDataLoaded(T t);

        void onDataRefreshed(T t);

        void onBannerUpdated(BannerStateListener listener);

        void onBannerAdded(BannerSlideListener slideListener);
    }


    public interface BannerDataView<T> extends FlowDataView<T> {
        ProgramLoadState getBannerEntity();

        void refreshBanner();

        void notifyDataChanged();
    }

    /**
     * Adds list display, an empty state, VIP ad display and update, and carousel start, stop and
     * release to the banner list view.
     */
    public interface VipAdView extends BannerContract.BannerListView {
        void showDataList(ArrayList<BannerModel> bannerList);

        void appendDataList(ArrayList<BannerModel> bannerList);

        void showEmpty();

        void showVipAd(AudioBookVipAdData vipAdData);

        void updateVipAd(AudioBookVipAdData vipAdData);
        
        void stopRunning();

        void startRunning();

        void release();
        
    }
}

package com.zaltatro.android.netmusic.discovery.flow.banner;

import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.flow.banner.ad.AdProcessReleasable;
import com.zaltatro.android.netmusic.discovery.flow.banner.click.FlowItem;
import com.zaltatro.android.netmusic.discovery.flow.model.BannerModel;
import com.zaltatro.common.skinpro.widget.SkinAware;

import java.util.ArrayList;

/**
 * The parts of a banner slot and of the discovery flow list: the views that show banners or flow
 * items, the presenters that load them from the cache and the network, and the page that hosts
 * them.
 */
public class BannerContract {

    /** A banner slot that a presenter fills. */
    public interface View {
        /** Shows banners read from the memory or disk cache. */
        void setData(ArrayList<BannerModel> banners);

        /** Shows banners that just came from the network. */
        void updateData(ArrayList<BannerModel> banners);

        /** There are no banners to show. */
        void showNoData();
    }

    /** A banner slot that builds its own view inside the host page. */
    public interface View2 extends View, SkinAware {
        void bindView(PlayFlowListener host, ViewGroup parent, RequestManager glide);

        android.view.View getView();

        void startRunning();

        void stopRunning();

        /** Reports the slot's exposure once it is on screen. */
        void onCheckExposure();
    }

    /** Loads the banners of one slot. */
    public interface Presenter {
        /** Shows the banners held in memory, or else those in the disk cache. */
        void loadBanners();

        /** Fetches the banners from the network. */
        void requestBanners();

        void onListUpdated(long seq, ArrayList<BannerModel> banners);

        void onNoData();

        void onBannersLoaded(Object banners);

        /** Drops the request in flight. */
        void cancel();
    }

    /** A banner list that the audio-book pages attach to their host. */
    public interface BannerListView extends SkinAware {
        void attachTo(PlayFlowListener host, ViewGroup rootLayout, RequestManager glide);

        android.view.View getView();
    }

    /** Loads the banners, VIP and free ads of the audio-book pages. */
    public interface FlowPresenter extends AdProcessReleasable {
        void onBannerUpdate(long playTime, ArrayList<BannerModel> banners);

        /** Shows the cached banners. */
        void restoreBanners();

        /** Fetches the banners from the network. */
        void refreshBanners();

        void loadVipBanner();

        void restoreVipAd();

        void cacheBannerList(ArrayList<BannerModel> banners);

        void cancelLoading();

        void loadFreeBanner();

        void restoreFreeAd();
    }

    /** Shows the flow items that a ListPresenter loads. */
    public interface ListView {
        void showCachedItems(ArrayList<FlowItem> items);

        void showRefreshedItems(ArrayList<FlowItem> items);
    }

    /** Loads and refreshes the flow items. */
    public interface Requester extends AdProcessReleasable {
        void loadItems();

        void refreshItems();
    }

    /** Loads the flow items and keeps them in the memory and disk cache. */
    public interface ListPresenter extends Requester {
        void onItemsCached(long userId, ArrayList<FlowItem> items);

        void saveItems(ArrayList<FlowItem> items);

        void unsubscribe();

        void onDestroy();
    }

    /** The flow page's header, which shows the flow items and repaints on a skin change. */
    public interface HeaderPresenter extends ListView, SkinAware {
        void attach(PlayFlowListener host, android.widget.ListView listView, RequestManager glide);

        android.view.View getView();

        void updateInterval(int interval);
    }

    /** The flow page's content card, which repaints on a skin change. */
    public interface ContentPresenter extends SkinAware {
        void attach(PlayFlowListener host, android.widget.ListView listView, RequestManager glide);

        android.view.View getView();
    }

    /** Loads the users that the signed-in user follows. */
    public interface Loader extends AdProcessReleasable {
        void loadFollows();

        void onUserFollowed(long userId);
    }

    /** The page that hosts banner slots and the flow list. */
    public interface PlayFlowListener {
        DelegateFragment getDelegateFragment();

        /** Opens the page that a banner leads to (title names it); the host page starts it. */
        default void openFragment(String title, Class<? extends android.support.v4.app.Fragment> clazz,
                android.os.Bundle args) {
            startFragmentWithTitle(title, clazz, args);
        }

        /** The same as {@link #openFragment}, under the name some hosts give it. */
        default void startFragmentWithTitle(String title, Class<? extends android.support.v4.app.Fragment> clazz,
                android.os.Bundle args) {
            getDelegateFragment().startFragment(clazz, args);
        }

        /** The login tip row of the host's list was tapped: the sign-in page opens. */
        default void onLoginTipClicked() {
            com.zaltatro.android.common.utils.KGSystemUtil.startLoginFragment(getDelegateFragment().getContext(),
                    getDelegateFragment().getSourcePath(), "login_tip");
        }

        /** The banners were dropped to be loaded anew; a host that keeps state about them resets it. */
        default void onBannerReset() {
        }

        /** The adapter of the host's list that the banners sit in; null when they sit in none. */
        default AdProcessReleasable getBannerAdapter() {
            return null;
        }

        /**
         * A banner was tapped: playMode and value tell what it plays or opens, index is its place
         * in the slot. A host that plays from banners does it here.
         */
        default void onBannerClick(android.view.View bannerView, int playMode, int value, int index) {
        }

        /** Whether the network may be used now; tipOnError lets the host tell the user why not. */
        default boolean checkNetwork(boolean tipOnError) {
            return com.zaltatro.common.utils.DisplayUtils.checkNetwork(getDelegateFragment().getContext());
        }
    }
}

/*
 * Wraps the banner carousel of the list. The constructor hides the container and gives it a
 * PromotionBannerAdapter and a scroll interval. bindPromotions feeds it entities and shows it only
 * when there is at least one. Banner taps and page scrolls are passed on to listeners stored in
 * this holder; those fields are read when the event fires, so the listeners may be set after
 * binding. updateSkin passes skin changes on to the container.
 */
package com.zaltatro.android.app.fanxing.category.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.android.app.fanxing.category.b.PromotionBannerAdapter;
import com.zaltatro.android.app.fanxing.category.ui.widget.PromotionBannerContainer;
import com.zaltatro.android.app.fanxing.widget.BannerGallery;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.fanxing.category.entity.PromotionEntity;

import java.util.List;

/**
 * 直播广场的banner view holder
 */
public class PromotionViewHolder extends RecyclerView.ViewHolder implements SkinAware {

    private PromotionBannerContainer bannerContainer;
    private PromotionClickListener clickListener;
    private BannerGallery.ScrollPageListener scrollListener;

    public PromotionViewHolder(View itemView) {
        super(itemView);
        bannerContainer = itemView.findViewById(R.id.fyv);
        // The container stays hidden until bindPromotions receives a non-empty list.
        bannerContainer.setVisibility(View.GONE);
        bannerContainer.setAdapter(new PromotionBannerAdapter());
        bannerContainer.setScrollTimeInterval(3000);
    }

    public void bindPromotions(List<PromotionEntity> promotions) {

        // The 3.75 scale is applied only when the root view is itself a PromotionBannerContainer;
        // otherwise the root is left as inflated.
        if (itemView instanceof PromotionBannerContainer) {
            ((PromotionBannerContainer) itemView).setWidth2heightScale(3.75f);
        }

        int bannerCount = 0;

        // A null list skips setBanners and leaves the count at 0. An empty list is still passed to
        // setBanners, then hidden below.
        if (promotions != null) {
            bannerCount = promotions.size();
            bannerContainer.setBanners(promotions);
        }

        if (bannerCount > 0) {
            bannerContainer.setVisibility(View.VISIBLE);
            // The listener is rebuilt on every bind. Data that is not a PromotionEntity is
            // ignored, and so are taps while no clickListener is set.
            bannerContainer.setOnItemClickLuistener(new PromotionBannerContainer.BannerClickListener() {
                @Override
                public void onBannerClick(int position, Object data) {
                    if (data instanceof PromotionEntity) {
                        PromotionEntity entity = (PromotionEntity) data;
                        if (clickListener != null) {
                            clickListener.onItemClick(position, entity);
                        }
                    }
                }
            });

            // 给Gallery设置滑动监听
            BannerGallery gallery = itemView.findViewById(R.id.fyw);
            // The gallery is looked up under itemView and may be absent, in which case page
            // scrolls are not reported.
            if (gallery != null) {
                gallery.setScrollPageListener(new BannerGallery.ScrollPageListener() {
                    @Override
                    public void onScrollPage(boolean isRightToLeft, int total) {
                        if (scrollListener != null) {
                            scrollListener.onScrollPage(isRightToLeft, total);
                        }
                    }
                });
            }

        } else {
            // The container is hidden again, so a reused holder with no banners shows nothing.
            bannerContainer.setVisibility(View.GONE);
        }

    }

    public void setOnItemClickListener(PromotionClickListener listener) {
        clickListener = listener;
    }

    public void setScrollPageListener(BannerGallery.ScrollPageListener listener) {
        scrollListener = listener;
    }

    @Override
    public void updateSkin() {
        // A null check guards the container field before the skin update is passed on.
        if (bannerContainer != null) {
            bannerContainer.updateSkin();
        }
    }

    public interface PromotionClickListener {
        void onItemClick(int position, PromotionEntity entity);
    }
}

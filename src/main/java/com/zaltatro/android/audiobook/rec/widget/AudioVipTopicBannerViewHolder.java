/*
 * Fills the banner slider inherited from RecBannerHolder with VIP feature entries. bindData reads
 * the feature list of the first data entry, keeps only entries with a positive album id, and
 * converts them to banner items with toVipItems. When any items remain, it shows the slider, hides
 * the static cover and reloads the slider, first rotating the list by one on special screens. The
 * item's margins come from the VipDataItem. Page changes reach onPageSelected, which reports to
 * DataCollector and copies the current slide's feature back into vipDataItem.
 */
package com.zaltatro.android.audiobook.rec.widget;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltatro.android.audiobook.VipDataItem;
import com.zaltatro.android.audiobook.banner.BannerItem;
import com.zaltatro.android.audiobook.banner.ImageLoopSlideView;
import com.zaltatro.android.audiobook.banner.SimpleBannerLayout;
import com.zaltatro.android.audiobook.entity.AudioRecVipDataEntity;
import com.zaltatro.android.audiobook.banner2.VipFeatureItem;
import com.zaltatro.android.audiobook.rec.holder.RecBannerHolder;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.netmusic.radio.widget.DispatchLinearLayout;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 有声推荐Banner
 */
public class AudioVipTopicBannerViewHolder extends RecBannerHolder implements ViewPager.OnPageChangeListener {

    /**
     * Set by bindData and written to by onBannerClick, so page callbacks depend on a prior bind.
     */
    VipDataItem vipDataItem;

	@Override
	public void bind(Object o, int i) {
		// A non-RadioItem argument throws ClassCastException here.
		bindData( ((RadioItem) o), i);
    }

    public AudioVipTopicBannerViewHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);

        slideView.setSlideTouchListener(new ImageLoopSlideView.OnSlideTouchListener() {
            @Override
            public void onSlideTouch(boolean isInTouch) {

            }
        });
    }

    public void bindData(RadioItem item, int p) {
        super.bind(item,p);
        vipDataItem = (VipDataItem) item;
        // get(0) requires the data list to hold at least one entry; an empty list throws
        // IndexOutOfBoundsException.
        List<AudioRecVipDataEntity.DataBean.FeatureBean> featureList = filterFeatures(
                vipDataItem.getData().getData().get(0).getFeature());
	    List<BannerItem> dataList = toVipItems(featureList, vipDataItem.getData().getType());
        // A null result from toVipItems becomes an empty list, so the size check below cannot
        // throw.
        items = dataList != null ? dataList : new ArrayList<>();
        // With no usable features, the whole slider setup below is skipped.
        if (items.size() > 0) {
	        // Rotation happens only on special screens and only when there is more than one item.
	        if (DisplayUtils.isSpecialScreen(fragment.getContext()) && items.size() > 1) {
		        rotateItems(items, 1);
	        }
            slideView.setVisibility(View.VISIBLE);
            coverImage.setVisibility(View.GONE);
            // Resource id 0 clears the cover's background.
            coverImage.setBackgroundResource(0);
            // The data list and adapter are set before refreshData, which comes last so it works
            // from the new content.
            slideView.setDataList(items);
            slideView.setBannerAdapter(new SimpleBannerLayout());
	        slideView.setDisallowInterceptTouchEventTag(false);
            slideView.addPageChangeListener(this);

            slideView.refreshData();
        }
        ((DispatchLinearLayout)itemView).requestDisallowInterceptTouchEvent(false);

        RecyclerView.LayoutParams itemViewLayoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // The bottom margin uses getPadding and the top margin uses getTextSize, both converted
        // from dp to px.
        itemViewLayoutParams.bottomMargin = DisplayUtil.dip2px(KGCommonApplication.getContext(),vipDataItem.getPadding());
        itemViewLayoutParams.topMargin = DisplayUtil.dip2px(KGCommonApplication.getContext(),vipDataItem.getTextSize());
        itemView.setLayoutParams(itemViewLayoutParams);
    }

    private static List<AudioRecVipDataEntity.DataBean.FeatureBean> filterFeatures(List<AudioRecVipDataEntity.DataBean.FeatureBean> featureList) {
        List<AudioRecVipDataEntity.DataBean.FeatureBean> list = new ArrayList<>();
        // A null feature list throws NullPointerException here.
        for (AudioRecVipDataEntity.DataBean.FeatureBean item: featureList) {
            // For example, album ids 5, 0, -1 and 9 keep only the entries with 5 and 9.
            if (item.getAlbum_id() > 0) {
            	list.add(item);
            }
        }
        return list;
    }

    public void onBannerClick(int position) {
        // This uses the slider's current item rather than the position argument, and returns
        // quietly when there is none.
        BannerItem currentItemData = slideView.getCurrentItemData();
        if (currentItemData == null) {
            return;
        }

        // Banner items of any other type leave vipDataItem unchanged.
        if (currentItemData instanceof VipFeatureItem) {
            VipFeatureItem vipFeatureItem = (VipFeatureItem) currentItemData;
            vipDataItem.setFeature(vipFeatureItem.getFeature());
        }
    }

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
        try {
            // The holder itself, not a view, is handed to the collector, and any throwable is
            // ignored.
            DataCollector.getInstance().collect(this);
        } catch (Throwable t) {
        }
        onBannerClick(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}

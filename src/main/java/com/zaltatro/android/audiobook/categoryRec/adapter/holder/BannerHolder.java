/*
 * Binds a BookFeatureItem banner row: it loads the cover image, hides the title, sets the margins
 * and, on a tap, opens either a web page or an album detail page. onClick first reports the click
 * to DataCollector and ignores any error. It then calls handleClick, which navigates and posts a
 * RecordHolder event on the EventBus. The item field is set by bindData and read by handleClick,
 * so a click only works after a bind.
 */
package com.zaltatro.android.audiobook.categoryRec.adapter.holder;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.categoryRec.adapter.BookFeatureItem;
import com.zaltatro.android.audiobook.categoryRec.entity.BookFeatureBean;
import com.zaltatro.android.audiobook.categoryRec.event.RecordHolder;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtil;

import de.greenrobot.event.EventBus;

public class BannerHolder extends AudioBookBaseViewHolder {

    private BookFeatureBean item;
    private ImageView cover;
    private TextView titleView;


    /**
     * This is the adapter entry point; bindData casts the row to BookFeatureItem, so any other row
     * type throws a ClassCastException.
     */
    @Override
    public void bind(Object object, int pos) {
        bindData((RadioItem) object, pos);
    }

    public BannerHolder(View view, DelegateFragment delegateFragment) {
        super(view, delegateFragment);

        cover = (ImageView) findView(R.id.gyg);
        titleView = (TextView) findView(R.id.iwm);
    }


    public void bindData(RadioItem data, int pos) {
        super.bind(data, pos);
        BookFeatureItem bookFeatureItem = (BookFeatureItem) data;
        item = bookFeatureItem.getFeature();

        // The title view is looked up but always hidden for banners.
        titleView.setVisibility(View.GONE);

        String url = item.getSizable_cover();
        // With an empty or null cover URL, the placeholder drawable is set directly. Otherwise
        // Glide loads the image as an ARGB_8888 bitmap, shows the same placeholder while loading
        // and caches the source data on disk.
        if (!TextUtils.isEmpty(url))
            com.bumptech.glide.Glide.with(fragment)
                    .load(url)
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .placeholder(R.drawable.c81)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(cover);
        else
            cover.setImageResource(R.drawable.c81);


        itemView.setOnClickListener(this);

        // The feature's width value becomes the top margin and its height value the bottom margin,
        // both converted from dp to px; with the defaults this gives 28 dp on top and 0 dp below.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        layoutParams.bottomMargin = DisplayUtil.dip2px(KGCommonApplication.getContext(), bookFeatureItem.getItemHeight());
        layoutParams.topMargin = DisplayUtil.dip2px(KGCommonApplication.getContext(), bookFeatureItem.getItemWidth());
    }

    public void handleClick(View v) {
        super.onClick(v);

        // A non-empty redirect URL takes priority and opens the web fragment titled with the
        // feature name. Only without one does the album detail open, with the fragment's source
        // path plus a banner suffix as the source.
        if (!TextUtils.isEmpty(item.getRedirect_url())) {
            Bundle bundle = new Bundle();
            bundle.putString("web_url", item.getRedirect_url());
            bundle.putString("web_title", item.getName());
            fragment.startFragment(KGFelxoWebFragment.class, bundle);
        } else {
            AudioBookNavigator.openAlbumDetailWithReplaceSource(fragment, item.getAlbum_id(), fragment.getSourcePath() + "专题banner");
        }
        // The event is posted on both paths and carries type 1, the feature bean and the fragment
        // as its payload.
        EventBus.getDefault().post(new RecordHolder(1, item).setPayload(fragment));
    }

    @Override
    public void onClick(View view) {
        // Tracking failures are swallowed so they never stop the navigation that follows.
        try {
            DataCollector.getInstance().trackClick(view);
        } catch (Throwable ignored) {
        }
        handleClick(view);
    }


}

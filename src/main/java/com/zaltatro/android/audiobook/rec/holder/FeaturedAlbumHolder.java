/*
 * Shows one featured topic as a cover with an optional title. bind casts the item to
 * AudiobookFeatureItem, keeps its FeatureBean in a field, loads the cover and sets a new click
 * listener each time. On a click, a non-empty redirect URL opens a web page titled with the album
 * name; otherwise the album detail page opens by album id, with "/精选专题" appended to the source
 * path. Every click is reported with the redirect URL and the album id.
 */
package com.zaltatro.android.audiobook.rec.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.AudiobookFeatureItem;
import com.zaltatro.android.audiobook.entity.ProgramPartitionsContentBean;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.CategoryNavigator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class FeaturedAlbumHolder extends AudioBookBaseViewHolder {

    private ImageView coverView;
    private TextView titleView;
    /**
     * Kept as a field so the click listener reads the bean from the most recent bind.
     */
    private ProgramPartitionsContentBean.FeatureBean feature;

    public FeaturedAlbumHolder(View itemView, final DelegateFragment fragment) {
        super(itemView, fragment);
        this.coverView = (ImageView) findView(R.id.gyg);
        this.titleView = (TextView) findView(R.id.iwm);
    }

    @Override
    public void bind(RadioItem item, int position) {
        super.bind(item, position);
        final AudiobookFeatureItem featureItem = (AudiobookFeatureItem) item;
        feature = featureItem.getFeature();

        // An empty or null name hides the title with GONE, so it takes no space.
        if (TextUtils.isEmpty(feature.getAlbum_name())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(feature.getAlbum_name());
        }
        String url = feature.getSizable_cover();
        if (!TextUtils.isEmpty(url)) {
            // Decodes as a full-color ARGB_8888 bitmap and caches the original source data on disk
            // rather than the resized result.
            com.bumptech.glide.Glide.with(fragment).load(url)
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .placeholder(R.drawable.c81)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(coverView);
        } else {
            // Without a URL, the placeholder drawable is set directly and no Glide request is
            // made.
            coverView.setImageResource(R.drawable.c81);
        }

        // A new listener replaces the old one on each bind.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                onFeatureClick(v);
            }

            public void onFeatureClick(View v) {
                if (!TextUtils.isEmpty(feature.getRedirect_url())) {
                    // Only the web branch sets the custom identifier; the detail branch passes its
                    // source path directly instead.
                    CategoryNavigator.applyCustomIdentifier(fragment, "精选专题");
                    KugouWebUtils.openWithTitle(fragment, feature.getAlbum_name(), feature.getRedirect_url());
                } else {
                    AudioBookNavigator.openAlbumDetailWithReplaceSource(fragment, feature.getAlbum_id(), fragment.getSourcePath() + "/精选专题");
                }
                String fo = fragment.getSourcePath();
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(),
                        EasyTraceKeys.CLICK_AUDIOBOOK_FEATURE)
                        .setFo(fo)
                        .setSvar1(feature.getRedirect_url())
                        .setIvar1(String.valueOf(feature.getAlbum_id())));
            }
        });
    }
}

/*
 * Shows a banner image inside the audiobook list and opens the topic web page when it is tapped.
 * Each bind loads the same fixed image URL with Glide, scoped to the fragment, and sets a fresh
 * click listener that records the click, navigates and reports a banner-click trace.
 */
package com.zaltatro.android.audiobook.rec.holder;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.audiobook.AudioBookBaseViewHolder;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class BannerHolder extends AudioBookBaseViewHolder {

    private ImageView bannerView;
    /**
     * A constant, so the banner never depends on the bound RadioItem and every banner row shows
     * the same picture.
     */
    private final String imageUrl = "http://images.example/commendpic/20190925/20190925104737294128.png";

    public BannerHolder(View itemView, DelegateFragment fragment) {
        super(itemView, fragment);
        bannerView = (ImageView) itemView.findViewById(R.id.gyg);
    }

    @Override
    public void bind(RadioItem radioItem, int position) {
        super.bind(radioItem, position);
        // Glide is tied to the fragment, so the load follows the fragment's lifecycle rather than
        // the application's.
        Glide.with(fragment).load(imageUrl).into(bannerView);
        // Replaced on every bind, so a recycled holder keeps exactly one listener.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A failure in click collection is caught, so navigation and the trace still
                    // happen.
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                AudioBookNavigator.openTopicWeb(fragment);
                StatisticsReporter.onTrace(EasyTraceKeys.AUDIOBOOK_BANNER_CLICK);
            }
        });
    }
}

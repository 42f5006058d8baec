/*
 * Renders one audio-radio banner entry into a banner page view and handles its exposure and click.
 * bind fills the title and image and installs a click listener that first reports the view to
 * DataCollector and then runs onItemClick. onPosition sends an exposure event carrying the item's
 * position. A click opens a web page when the banner has a redirect URL, otherwise the album
 * detail page, and then reports a click event.
 */
package com.zaltatro.android.audiobook.banner2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.audiobook.banner.BannerItem;
import com.zaltatro.android.audiobook.banner.BannerLayoutBase;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.flow.protocal.AudioRadioBannerEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;

public class AudioRadioBannerItem extends BannerItem {
    /**
     * Host fragment: the Glide lifecycle scope for image loads, the starting point for navigation
     * and the source of the source path.
     */
    private DelegateFragment fragment;
    /**
     * Banner data read on bind, click and exposure; bind and onItemClick dereference it without a
     * null check, so it must be non-null.
     */
    private AudioRadioBannerEntity.DataBean.BannersBean banner;


    public AudioRadioBannerItem(AudioRadioBannerEntity.DataBean.BannersBean item, DelegateFragment fragment) {
        this.banner = item;
        this.fragment = fragment;
    }

    @Override
    public void bind(View view, BannerLayoutBase bannerLayout) {
        ImageView img = view.findViewById(R.id.gyg);
        TextView tv = view.findViewById(R.id.iwm);
        String txt = banner.getName();
        tv.setText(txt);


        String url = banner.getImg();
        if (TextUtils.isEmpty(url)) {
            // With no image URL the placeholder drawable is set directly and no Glide request is
            // made.
            img.setImageResource(R.drawable.cdc);
        } else {
            // Decodes an ARGB_8888 bitmap and caches the source data on disk; the same drawable
            // serves as placeholder while loading.
            Glide.with(fragment).load(url).asBitmap().format(DecodeFormat.PREFER_ARGB_8888).placeholder(R.drawable.cdc).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Failures in the data collection report are swallowed so they cannot stop the
                // click from being handled.
                try {
                    DataCollector.getInstance().report(v);
                } catch (Throwable e) {

                }
                onViewClick(v);
            }

            // Any throwable from navigation or reporting is logged instead of escaping the click
            // callback.
            void onViewClick(View v) {
                try {
                    onItemClick(v);
                } catch (Throwable throwable) {
                    DebugLog.printError(throwable);
                }
            }
        });
    }


    @Override
    public void onPosition(int position) {
        // super.onPosition runs before reportShow, which reads the position back through
        // getPosition.
        super.onPosition(position);
        reportShow(banner);
    }


    public void onItemClick(View v) {

        AudioRadioBannerEntity.DataBean.BannersBean banner = this.banner;
        // A non-empty redirect URL wins over the album id; the banner name becomes the web page
        // title.
        if (!TextUtils.isEmpty(banner.getRedirect_url())) {
            Bundle bundle = new Bundle();
            bundle.putString("web_url", banner.getRedirect_url());
            bundle.putString("web_title", banner.getName());
            fragment.startFragment(KGFelxoWebFragment.class, bundle);
        } else {
            // Appending an empty string makes the source path a String, which is "null" when the
            // fragment returns null.
            AudioBookNavigator.openAlbumDetailWithReplaceSource(fragment, banner.getAlbum_id(), fragment.getSourcePath() + "");
        }

        // The click event is reported after navigation has been started and carries no banner
        // details.
        StatisticsReporter.report(TraceEvents.AUDIO_RADIO_BANNER_CLICK);
    }

    private void reportShow(AudioRadioBannerEntity.DataBean.BannersBean item) {

        if (item == null)
            return;

        int position = getPosition();
        // The position from getPosition is sent as a string in svar1.
        StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), TraceEvents.AUDIO_RADIO_BANNER_EXPOSE).setSvar1(String.valueOf(position)));

    }

}

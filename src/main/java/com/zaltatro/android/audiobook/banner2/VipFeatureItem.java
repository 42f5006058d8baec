/*
 * Shows one VIP feature entry as a rounded cover image in a banner page and handles its exposure
 * and click. bind hides the title view, rounds the image corners and loads the cover through
 * Glide, wiring the same guarded click path as the other banner items. onPosition reports an
 * exposure only for type 12 features. A click reports an event for every type, then opens either
 * the redirect URL in a web page or the album detail page.
 */
package com.zaltatro.android.audiobook.banner2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.audiobook.banner.BannerItem;
import com.zaltatro.android.audiobook.banner.BannerLayoutBase;
import com.zaltatro.android.audiobook.entity.AudioRecVipDataEntity;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGCornerImageView;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;

public class VipFeatureItem extends BannerItem {

    /**
     * Feature data read on bind, click and exposure; bind and onItemClick dereference it without a
     * null check.
     */
    private AudioRecVipDataEntity.DataBean.FeatureBean feature;
    private DelegateFragment fragment;

    public VipFeatureItem(AudioRecVipDataEntity.DataBean.FeatureBean feature, DelegateFragment fragment) {
        this.feature = feature;
        this.fragment = fragment;
    }

    /**
     * Exposes the wrapped feature to code that holds this item.
     */
    public AudioRecVipDataEntity.DataBean.FeatureBean getFeature(){
        return feature;
    }
    @Override
    public void bind(View view, BannerLayoutBase bannerLayout) {
        KGCornerImageView img = view.findViewById(R.id.gyg);
        TextView tv = view.findViewById(R.id.iwm);
        // The title view is hidden, so the item shows only its cover image.
        tv.setVisibility(View.GONE);
        String url = feature.getSizable_cover();
        // A radius of 6 dp, converted to pixels for the current display.
        img.setRadius(DisplayUtils.dp(6.0F));

        if (TextUtils.isEmpty(url)) {
            img.setImageResource(R.drawable.cdc);
        } else {
            // The placeholder drawable stays visible while Glide decodes the ARGB_8888 bitmap; the
            // source data is cached on disk.
            Glide.with(fragment).load(url).asBitmap().format(DecodeFormat.PREFER_ARGB_8888).placeholder(R.drawable.cdc).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Data collection errors are swallowed so they cannot stop the click from
                    // being handled.
                    DataCollector.getInstance().report(v);
                } catch (Throwable e) {

                }
                onViewClick(v);
            }

            void onViewClick(View v) {
                try {
                    // Throwables from reporting or navigation are logged rather than escaping the
                    // click callback.
                    onItemClick(v);
                } catch (Throwable throwable) {
                    DebugLog.printError(throwable);
                }
            }
        });
    }

    @Override
    public void onPosition(int position) {
        super.onPosition(position);
        reportExposure(feature);
    }


    public void onItemClick(View v) {


        // Click events split into type 12 and every other type, each carrying the album id in
        // ivar1; the event is reported before navigation.
        if (feature.getType()==12){
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), TraceEvents.VIP_FEATURE_TYPE_12_CLICK).setIvar1(feature.getAlbum_id()+""));
        }else {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), TraceEvents.VIP_FEATURE_OTHER_CLICK).setIvar1(feature.getAlbum_id()+""));
        }

        AudioRecVipDataEntity.DataBean.FeatureBean feature = this.feature;
        // A non-empty redirect URL wins over the album id; the feature title becomes the web page
        // title.
        if (!TextUtils.isEmpty(feature.getRedirect_url())) {
            Bundle bundle = new Bundle();
            bundle.putString("web_url", feature.getRedirect_url());
            bundle.putString("web_title", feature.getTitle());
            fragment.startFragment(KGFelxoWebFragment.class, bundle);
        } else {
            // Appending an empty string turns a null source path into "null".
            AudioBookNavigator.openAlbumDetailWithReplaceSource(fragment, this.feature.getAlbum_id(), fragment.getSourcePath() + "");
        }
    }

    private void reportExposure(AudioRecVipDataEntity.DataBean.FeatureBean item) {
        if (item == null)
            return;
        // Only type 12 features send an exposure event; other types report nothing when
        // positioned.
        if (item.getType() == 12) {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), TraceEvents.VIP_FEATURE_TYPE_12_EXPOSE).setIvar1(String.valueOf(item.getAlbum_id())));
        }
    }
}

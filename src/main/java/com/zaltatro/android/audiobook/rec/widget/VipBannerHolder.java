/*
 * Shows one banner from a VipFeatureItem and sends taps either to a web page or to an album detail
 * page. bindBanner stores the feature bean in a field, reports a show event for type 12, loads the
 * cover, installs a click listener and sets the item's vertical margins. The listener reads that
 * field when clicked, so it always acts on the feature from the latest bind.
 */
package com.zaltatro.android.audiobook.rec.widget;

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
import com.zaltatro.android.audiobook.VipFeatureItem;
import com.zaltatro.android.audiobook.entity.AudioRecVipDataEntity;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class VipBannerHolder extends AudioBookBaseViewHolder {
    private ImageView bannerImage;
    private TextView textView;
    private AudioRecVipDataEntity.DataBean.FeatureBean feature;

    public VipBannerHolder(View itemView, DelegateFragment delegateFragment) {
        super(itemView, delegateFragment);
        bannerImage = (ImageView) findView(R.id.gyg);
        textView = (TextView) findView(R.id.iwm);
    }

    @Override
    public void bind(Object data, int pos) {
        bindBanner((RadioItem) data, pos);
    }

    public void bindBanner(RadioItem data, int pos) {
        super.bind(data, pos);
        VipFeatureItem featureItem = (VipFeatureItem) data;
        feature = featureItem.getFeature();
        textView.setVisibility(View.GONE);
        // The show event fires on every bind, so a banner that is bound again reports again.
        if (feature.getType() == 12){
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.FREE_ZONE_BANNER_SHOW).setIvar1(String.valueOf(feature.getAlbum_id())));
        }
        String url = feature.getSizable_cover();
        // A null or empty cover skips Glide and shows the same placeholder drawable directly.
        // Otherwise Glide decodes with ARGB_8888 preferred and caches the source image on disk.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(fragment).load(url).asBitmap().format(DecodeFormat.PREFER_ARGB_8888).placeholder(R.drawable.c81).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(bannerImage);
        } else {
            bannerImage.setImageResource(R.drawable.c81);
        }
        // A new listener is created on each bind and replaces the previous one on the same item
        // view.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(v);
                } catch (Throwable throwable) {
                }
                openBanner( v);
            }
            public void openBanner(View v){
                // The click event key depends on the type: 12 uses the free-zone key and every
                // other type uses the VIP banner key. Both carry the album id as text.
                if (feature.getType() == 12){
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.FREE_ZONE_BANNER_CLICK).setIvar1(String.valueOf(feature.getAlbum_id())));
                }else {
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.VIP_BANNER_CLICK).setIvar1(String.valueOf(feature.getAlbum_id())));
                }
                // A non-empty redirect URL opens the web fragment with the URL and title in its
                // bundle. Otherwise the album detail opens, with the source path plus a literal
                // banner suffix as its source.
                if (!TextUtils.isEmpty(feature.getRedirect_url())){
                    Bundle bundle = new Bundle();
                    bundle.putString("web_url", feature.getRedirect_url());
                    bundle.putString("web_title", feature.getTitle());
                    fragment.startFragment(KGFelxoWebFragment.class, bundle);
                }else {
                    AudioBookNavigator.openAlbumDetailWithReplaceSource(fragment, feature.getAlbum_id(),fragment.getSourcePath()+"专题banner");
                }
            }
        });
        // Both margins are taken from the item in dp: the bottom one from getPadding and the top
        // one from getTextSize. For example, getPadding 10 at density 3 gives a 30 px bottom
        // margin.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        layoutParams.bottomMargin = DisplayUtil.dip2px(KGCommonApplication.getContext(), featureItem.getPadding());
        layoutParams.topMargin = DisplayUtil.dip2px(KGCommonApplication.getContext(), featureItem.getTextSize());
    }

}

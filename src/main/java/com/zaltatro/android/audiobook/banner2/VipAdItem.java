/*
 * Shows one VIP ad entry in a banner page and either hands its exposure and click to an
 * ItemCallback or handles them itself. bind loads the cover image and hides the title view after
 * filling it. With a listener set through setListener, positioning and clicks are passed to it
 * with the ad data. Without one, the item reports its own exposure and click events and, on click,
 * opens a web page or the album detail by function type. setListener must be called before
 * positioning or clicking for delegation to apply.
 */
package com.zaltatro.android.audiobook.banner2;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.audiobook.banner.BannerItem;
import com.zaltatro.android.audiobook.banner.BannerLayoutBase;
import com.zaltatro.android.audiobook.categoryRec.adapter.contract.ItemCallback;
import com.zaltatro.android.audiobook.entity.AudioBookVipAdData;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;

public class VipAdItem extends BannerItem {
    private AudioBookVipAdData.AudioAdData adData;
    /**
     * Optional callback; while null the item reports and navigates on its own.
     */
    private ItemCallback listener;
    private DelegateFragment fragment;


    public VipAdItem(AudioBookVipAdData.AudioAdData adData, DelegateFragment fragment) {
        this.adData = adData;
        this.fragment = fragment;
    }

    public void setListener(ItemCallback listener) {
        this.listener = listener;
    }


    @Override
    public void bind(View view, BannerLayoutBase bannerLayout) {
        ImageView img = view.findViewById(R.id.gyg);
        TextView tv = view.findViewById(R.id.iwm);
        // Deferred right-margin adjustment, applied only when the layout reports a positive right
        // margin; it still runs although the title is hidden below.
        tv.post(new Runnable() {
            @Override
            public void run() {
                if (bannerLayout != null && bannerLayout.getMarginRight() > 0) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv.getLayoutParams();
                    params.setMargins(params.leftMargin, params.topMargin, bannerLayout.getMarginRight(), params.bottomMargin);
                    tv.setLayoutParams(params);
                }

            }
        });
        String txt = adData.getTitle();
        tv.setText(txt);
        // The title text is set but the view is hidden, so only the cover is visible.
        tv.setVisibility(View.GONE);
        String url = adData.getSizable_cover();
        if (TextUtils.isEmpty(url)) {
            img.setImageResource(R.drawable.f31);
        } else {
            Glide.with(fragment).load(url).asBitmap().format(DecodeFormat.PREFER_ARGB_8888).placeholder(R.drawable.f31).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(img);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().report(v);
                } catch (Throwable e) {

                }
                onViewClick(v);
            }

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
        super.onPosition(position);
        // A listener takes over exposure completely; no event is reported here in that case.
        if (listener != null) {
            listener.onItemAction(adData);
        } else {
            reportExposure(adData);
        }
    }


    public void onItemClick(View v) {
        if (listener != null) {
            // With a listener no event is reported and no navigation happens here; the callback
            // receives the raw ad data.
            listener.onItemClick(adData);
        } else {
            reportClick(adData);
        }
    }


    /**
     * Reports a click event chosen by type, 12 or any other, with the album id in ivar1, then
     * navigates: function type 1 opens the redirect URL in a web page titled with the ad title, 0
     * opens the album detail, and other values navigate nowhere.
     */
    protected void reportClick(AudioBookVipAdData.AudioAdData item) {
        if (item == null)
            return;

        if (item.getType() == 12) {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), TraceEvents.VIP_AD_TYPE_12_CLICK).setIvar1(adData.getAlbum_id() + ""));
            if (adData.getFunction_type() == 1) {
                KugouWebUtils.openWebFragment(adData.getTitle(), adData.getRedirect_url());
            } else if (adData.getFunction_type() == 0) {
                // Appending an empty string gives the source path as a String, "null" when the
                // fragment returns null.
                AudioBookNavigator.openAlbumDetailWithReplaceSource(fragment, adData.getAlbum_id(), fragment.getSourcePath() + "");
            }
        } else {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), TraceEvents.VIP_AD_OTHER_CLICK).setIvar1(adData.getAlbum_id() + ""));

            if (adData.getFunction_type() == 1) {
                KugouWebUtils.openWebFragment(adData.getTitle(), adData.getRedirect_url());
            } else if (adData.getFunction_type() == 0) {
                AudioBookNavigator.openAlbumDetailWithReplaceSource(fragment, adData.getAlbum_id(), fragment.getSourcePath() + "");
            }
        }


    }

    /**
     * Chooses the exposure event by the same type split as clicks and sends the album id in ivar1.
     */
    protected void reportExposure(AudioBookVipAdData.AudioAdData item) {
        if (item == null)
            return;
        if (item.getType() == 12) {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), TraceEvents.VIP_AD_TYPE_12_EXPOSE).setIvar1(String.valueOf(adData.getAlbum_id())));
        } else {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), TraceEvents.VIP_AD_OTHER_EXPOSE).setIvar1(String.valueOf(adData.getAlbum_id())));
        }
    }
}

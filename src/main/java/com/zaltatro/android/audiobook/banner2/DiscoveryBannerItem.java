/*
 * Adapts a discovery-flow BannerModel to the shared banner page: binds its subtitle and image,
 * sets an accessibility description, and routes clicks by the kind of data the model wraps. The
 * data is checked with instanceof against three shapes: an AnimTargetHolder for one-shot ads, a
 * BannerItem, or a BannerData used when the model is not clickable. onPosition sends the
 * TOP_BANNER_EXPOSE event through reportClick, and onItemClick sends the TOP_BANNER_CLICK event
 * through reportShow before dispatching. Both events share a source path built from the fragment's
 * path, a fixed segment and the subtitle or a fallback.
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
import com.zaltatro.android.ksplugin.bannerstats.AdBannerStatistics;
import com.zaltatro.android.adjump.AdUnifiedJumper;
import com.zaltatro.android.ads.statistics.AdUnionStatistics;
import com.zaltatro.android.ads.statistics.model.AdSysUnionEntity;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.tabting.xrec.data.item.OneShotAdEntity;
import com.zaltatro.android.audiobook.banner.BannerLayoutBase;
import com.zaltatro.android.audiobook.helper.AudioBookAdUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.flow.stat.FlowStatKeys;
import com.zaltatro.android.netmusic.discovery.flow.banner.data.BannerItemHandler;
import com.zaltatro.android.netmusic.discovery.flow.banner.data.BannerDataHandler;
import com.zaltatro.android.netmusic.discovery.flow.model.BannerData;
import com.zaltatro.android.netmusic.discovery.flow.model.BannerItem;
import com.zaltatro.android.netmusic.discovery.flow.model.BannerModel;
import com.zaltatro.android.netmusic.discovery.flow.banner.BannerContract.PlayFlowListener;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.splash.oneshot.anim.crop.AnimTargetHolder;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import org.json.JSONObject;

public class DiscoveryBannerItem extends com.zaltatro.android.audiobook.banner.BannerItem {

    public BannerModel getItem() {
        return item;
    }

    /**
     * Model shown by this item; its isClickable flag and data type decide the click route and the
     * statistics fields.
     */
    private BannerModel item;
    /**
     * The same object as fragment, seen as the flow listener handed to the click handlers.
     */
    private PlayFlowListener flowHost;
    private DelegateFragment fragment;

    public DiscoveryBannerItem(BannerModel item, DelegateFragment fragment) {
        this.item = item;
        this.fragment = fragment;
        // The cast requires the fragment to implement PlayFlowListener; any other fragment throws
        // ClassCastException here.
        flowHost = (PlayFlowListener) fragment;
    }

    @Override
    public void bind(View view, BannerLayoutBase bannerLayout) {
        ImageView img = view.findViewById(R.id.gyg);
        TextView tv = view.findViewById(R.id.iwm);
        // Posting defers the margin change until the view's message queue runs it, reading the
        // layout's right margin at that time; a right margin of zero or less leaves the params
        // unchanged. The cast expects the title to sit inside a RelativeLayout.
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
        String txt = item.getSubtitle();
        tv.setText(txt);
        // The content description is set on the image before its bitmap is loaded.
        updateContentDescription(img);
        String url = item.getUrl();
        if (TextUtils.isEmpty(url)) {
            // Empty URL shows the placeholder directly; otherwise Glide loads the bitmap with the
            // same placeholder while loading.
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
        // This sends the TOP_BANNER_EXPOSE event, which reportClick builds, each time the item is
        // given a position.
        reportClick(item);
    }

    public void onItemClick(View v) {
        // At most one of bannerItem and bannerData is filled, by the runtime type of the model's
        // data; the other stays null and may be passed as null to its handler.
        BannerItem bannerItem = null;
        BannerData bannerData = null;

        BannerModel item = this.item;
        if (item.getData() instanceof BannerItem) {
            bannerItem = (BannerItem) item.getData();
        } else if (item.getData() instanceof BannerData) {
            bannerData = (BannerData) item.getData();
        }
        // The same position is later passed twice to the banner handlers.
        int position = getPosition();
        // 统计
        reportShow(item);
        if (item.isClickable()) {
            // Ad holders are checked before falling through to BannerItemHandler; a missing target
            // is reported as id -1 in both the trace event and the ad union event.
            if (item.getData() instanceof AnimTargetHolder) {
                AnimTargetHolder holder = (AnimTargetHolder) item.getData();
                String target = holder.getTarget() == null ? "-1" : (holder.getTarget().aid + "");

                StatisticsReporter.report(new StatisticsEvent(fragment.getContext(), TraceEvents.SHOT_RADIO_BANNER_CLICK)
                        .setSvar1(target));

                AdUnionStatistics.reportAsync(new AdSysUnionEntity(holder.getTarget() == null ? -1 : holder.getTarget().aid,
                        "click", "shot_radio_banner"));

                // Jumps using the activity held by MediaActivity.instance, the clicked view and
                // the holder's target.
                AdUnifiedJumper.jumpFromShotRadioBanner(MediaActivity.instance.get(), v, holder.getTarget());
            } else {
                // Clickable models that are not ad holders go to BannerItemHandler with 2 as the
                // last argument; bannerItem is null if the data was not a BannerItem.
                BannerItemHandler.handleClick(fragment.getContext(), flowHost, bannerItem, v, position, position, 2);
            }
        } else {
            // Non-clickable models go to BannerDataHandler with bannerData, which is null if the
            // data was not a BannerData.
            BannerDataHandler.handleClick(fragment.getContext(), flowHost, bannerData, v, position, position, 2);
        }
    }

    /**
     * Derives the id sent as svar3 of the exposure event, returning an empty string whenever none
     * can be found.
     */
    private String getRadioId(BannerModel item) {
        String radioId = "";
        if (item == null) {
            return radioId;
        }
        if (item.isClickable()) {
            if (item.getData() instanceof AnimTargetHolder) {
                AnimTargetHolder holder = (AnimTargetHolder) item.getData();
                if (holder == null || holder.getTarget() == null) {
                    return radioId;
                }
                OneShotAdEntity adData = holder.getTarget();
                // For one-shot ads the id is resolved from the ad's aid, jump type and unified
                // URL.
                radioId = AudioBookAdUtils.resolveJumpParam(adData.aid, adData.jumpType, adData.unifiedUrl);
                return radioId;
            } else if (item.getData() instanceof BannerItem) {
                BannerItem bannerItem = (BannerItem) item.getData();
                // Type 4 banners use the image field as the id; type 12 reads radioDetailID from
                // the extra JSON, which gives "0" when the key is missing or not a number.
                String recTrace = bannerItem.getImage();
                if (bannerItem.getType() == 4) {
                    return recTrace;
                } else if (bannerItem.getType() == 12) {
                    // The cast expects a type 12 banner to carry a BannerJsonExtra; a different
                    // extra type throws ClassCastException.
                    BannerItem.BannerJsonExtra jsonExtra = (BannerItem.BannerJsonExtra) bannerItem.getExtra();
                    if (jsonExtra != null && jsonExtra.getExtraJson() != null) {
                        JSONObject jsonObject = jsonExtra.getExtraJson();
                        return String.valueOf(jsonObject.optInt("radioDetailID", 0));
                    }
                }
            }
        } else {
            if (item.getData() instanceof BannerData) {
                BannerData bannerData = (BannerData) item.getData();
                // For non-clickable data the id is the source name only when the data id is 4 and
                // the source is a BannerNameItem.
                if (bannerData.getId() == 4 && bannerData.source instanceof BannerData.BannerNameItem) {
                    String name = ((BannerData.BannerNameItem) bannerData.source).name;
                    return name;
                }
            }
        }
        // Any other type or shape falls through to the empty string.
        return radioId;
    }

    /**
     * Sets the view's content description from radioDetailName in the extra JSON; optString gives
     * an empty string when the key is absent, and data without a JSON extra leaves the description
     * untouched.
     */
    private void updateContentDescription(View bg) {
        if (item.getData() instanceof BannerItem) {
            BannerItem bannerItem = (BannerItem) item.getData();
            if (bannerItem.getExtra() instanceof BannerItem.BannerJsonExtra) {
                BannerItem.BannerJsonExtra jsonExtra = (BannerItem.BannerJsonExtra) bannerItem.getExtra();
                if (jsonExtra.getExtraJson() != null) {
                    String name = jsonExtra.getExtraJson().optString("radioDetailName");
                    bg.setContentDescription(name);
                }
            }
        }

    }

    /**
     * Example: path "A" with subtitle "B" gives "A/顶部banner/B"; with an empty subtitle and tail
     * "C" it gives "A/顶部banner/C"; with both empty it ends at the slash.
     */
    private String buildSourcePath(BannerModel item, String sourceTail) {
        String sourcePath = fragment.getSourcePath() + "/顶部banner/";
        if (!TextUtils.isEmpty(item.getSubtitle())) {
            sourcePath += item.getSubtitle();
        } else if (!TextUtils.isEmpty(sourceTail)) {
            sourcePath += sourceTail;
        }
        return sourcePath;
    }

    /**
     * Sends the TOP_BANNER_CLICK event with the source path, the data's sort index in svar1 and
     * the page position in svar2.
     */
    protected void reportShow(BannerModel item) {
        if (item == null)
            return;
        int position = getPosition();
        StatisticsEvent event = new EasyTraceTask(FlowStatKeys.TOP_BANNER_CLICK);
        String fo = "";
        if (!item.isClickable()) {
            // Non-clickable models are cast to BannerData without a type check, so their data must
            // be a BannerData or the cast throws.
            BannerData data = BannerData.class.cast(item.getData());

            // The BannerData URL is the fallback tail when the subtitle is empty; for BannerItem
            // data it is the name.
            event.setSource(buildSourcePath(item, data.getUrl()));
            event.setSvar1("" + data.getSortIndex());
            event.setSvar2("" + position);
        } else if (item.getData() instanceof BannerItem) {
            BannerItem data = BannerItem.class.cast(item.getData());

            event.setSource(buildSourcePath(item, data.getName()));
            event.setSvar1("" + data.getSortIndex());
            event.setSvar2("" + position);
            if (data.isEnabled()) {
                fo = "";
            }
        }

        event.setFs(fo);
        StatisticsReporter.report(event);
    }

    /**
     * Sends the TOP_BANNER_EXPOSE event with the source path, sort index, position and the id from
     * getRadioId; for BannerItem data it also records the exposure in the ad banner statistics.
     */
    protected void reportClick(BannerModel item) {
        if (item == null)
            return;

        int position = getPosition();
        if (!item.isClickable()) {
            BannerData data = BannerData.class.cast(item.getData());

            StatisticsEvent event = new EasyTraceTask(FlowStatKeys.TOP_BANNER_EXPOSE);
            event.setSource(buildSourcePath(item, data.getUrl()));
            event.setSvar1("" + data.getSortIndex());
            event.setSvar2("" + position);
            event.setAbsSvar3(getRadioId(item));
            StatisticsReporter.report(event);
        } else if (item.getData() instanceof BannerItem) {
            BannerItem data = BannerItem.class.cast(item.getData());
            StatisticsEvent event = new EasyTraceTask(FlowStatKeys.TOP_BANNER_EXPOSE);
            event.setSource(buildSourcePath(item, data.getName()));
            event.setSvar1("" + data.getSortIndex());
            event.setSvar2("" + position);

            event.setAbsSvar3(getRadioId(item));
            StatisticsReporter.report(event);

            // Statistics recording runs on the background executor rather than the calling thread;
            // within the task recordExpose runs before readFile.
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    AdBannerStatistics adBannerStatistics = new AdBannerStatistics();
                    adBannerStatistics.recordExpose(data);
                    adBannerStatistics.readFile();
                }
            });
        }
    }
}

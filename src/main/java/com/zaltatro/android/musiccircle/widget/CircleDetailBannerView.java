/*
 * Shows circle detail banners in an auto-scrolling banner, one page per banner with a title, an
 * optional subtitle, a cover image and an optional colored corner label. setData stores the list,
 * hands its size to the AutoBannerView base and reports an exposure for the first banner. Later
 * pages are reported when the base calls onPageIndexChanged. A set of already reported banners
 * keeps each banner to one exposure. A tap reports a click and then opens an activity, a circle or
 * a web page according to the jump type. Call setSourceId before setData so the first exposure
 * carries the source id.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.Utils.MusicCircleUtils;
import com.zaltatro.android.musiccircle.bean.CircleDetailBanner;
import com.zaltatro.android.musiccircle.bean.DynamicActivityEntity;
import com.zaltatro.android.musiccircle.bean.DynamicCircle;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CircleDetailBannerView extends AutoBannerView {

    /**
     * Backing list that createItemView indexes into. Its size always matches the count last passed
     * to setViewCount.
     */
    private List<CircleDetailBanner> banners = new ArrayList<>();

    public CircleDetailBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the shown banners. A null or empty list also forgets which banners were reported,
     * so they can be reported again once data comes back. A non-empty list keeps that record, so
     * refreshing with the same banners reports no new exposures.
     */
    public void setData(List<CircleDetailBanner> list) {

        if (list == null || list.size() < 1) {
            banners.clear();
            trackedBanners.clear();
            setViewCount(0);
            return;
        }

        banners.clear();
        banners.addAll(list);
        // The page count is set before reporting, so the first page's exposure goes out as soon as
        // data arrives.
        setViewCount(list.size());

        reportBannerExposure(list.get(0));
    }

    /**
     * Returns this so it can be chained. Only values above 0 are sent in the statistics events.
     */
    public CircleDetailBannerView setSourceId(long sourceId) {
        this.sourceId = sourceId;
        return this;
    }

    @Override
    public View createItemView(ViewGroup container, int index) {
        // Inflated with a null root, so the page's layout params come from the container that adds
        // it.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.or, null);
        TextView titleView = (TextView) view.findViewById(R.id.e38);
        TextView subtitleView = (TextView) view.findViewById(com.zaltatro.common.R.id.tv_sub_title);
        ImageView coverView = (ImageView) view.findViewById(R.id.ayf);
        TextView labelView = (TextView) view.findViewById(R.id.fk1);

        final CircleDetailBanner banner = banners.get(index);

        titleView.setText(banner.getTitle());
        // The subtitle is hidden for null or empty text, and made visible again otherwise. The
        // visibility is set in both branches.
        if (!TextUtils.isEmpty(banner.getSubTitle())) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(banner.getSubTitle());
        }
        else {
            subtitleView.setVisibility(View.GONE);
        }
        com.bumptech.glide.Glide.with(getContext()).load(banner.getCover()).placeholder(R.drawable.dwp).into(coverView);
        // The label shows only when both the text and the background color are non-empty. If
        // either is missing it stays hidden.
        if (!TextUtils.isEmpty(banner.getLabel()) && !TextUtils.isEmpty(banner.getLabelColor())) {
            String labelText = banner.getLabel();
            // Long labels are cut to 20 characters plus "...". A 25-character label becomes its
            // first 20 characters followed by the ellipsis, 23 characters in all.
            if (labelText.length() > 20) {
                labelText = labelText.substring(0, 20) + "...";
            }
            labelView.setText(labelText);
            int labelColor = 0;
            boolean labelColorValid = true;
            try {
                // The color is stored without the leading '#', so one is prepended. A malformed
                // value hides the label.
                labelColor = Color.parseColor("#" + banner.getLabelColor().trim());
            }
            catch (IllegalArgumentException e) {
                labelView.setVisibility(View.GONE);
                labelColorValid = false;
            }
            GradientDrawable gradientDrawable = new GradientDrawable();
            // GradientDrawable reads radii as x/y pairs for top-left, top-right, bottom-right and
            // bottom-left. So only the top-left and bottom-right corners are rounded, by 8dp each.
            gradientDrawable.setCornerRadii(new float[]{
                    DisplayUtils.dpToPx(8.0f),
                    DisplayUtils.dpToPx(8.0f),
                    0,
                    0,
                    DisplayUtils.dpToPx(8.0f),
                    DisplayUtils.dpToPx(8.0f),
                    0,
                    0
            });
            // If the color failed to parse, labelColor is still 0, which is a transparent
            // background. The label is then kept hidden at the end of this branch.
            gradientDrawable.setColor(labelColor);
            labelView.setBackground(gradientDrawable);
            int labelTextColor = Color.WHITE;
            try {
                // The text color is not trimmed, unlike the background color. If it cannot be
                // parsed, the text stays white.
                labelTextColor = Color.parseColor("#" + banner.getLabelTextColor());
            }
            catch (IllegalArgumentException e) {
                // invalid text color: keep white
            }
            labelView.setTextColor(labelTextColor);
            // This is applied last, so a bad background color keeps the label hidden even after
            // the steps above.
            labelView.setVisibility(labelColorValid ? View.VISIBLE : View.GONE);
        }
        else {
            labelView.setVisibility(View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                // When there is no network, the click is neither reported nor acted on.
                if (!MusicStoreUtils.checkNetwork(getContext())) {
                    return;
                }
                StatisticsEvent event = new StatisticsEvent(KGApplication.getContext(), TraceEvents.BANNER_CLICK);
                event.setFt("圈子主页");
                // svar2 holds jump type, circle id, activity id and URL, joined by commas in that
                // order. The same format is used for exposures.
                event.setSvar2(banner.getJumpType() + "," + banner.getCircleId() + "," + banner.getActivityId() + ","
                        + banner.getUrl());
                // Sends the source id as text, for example "42", when it is positive, and an empty
                // string otherwise.
                event.setAbsSvar5(sourceId > 0 ? "" + sourceId : "");
                StatisticsReporter.report(event);

                // The click is reported even when there is no jump type. There is just nowhere to
                // navigate to.
                if (TextUtils.isEmpty(banner.getJumpType())) {
                    return;
                }

                // Unknown jump types do nothing. The "h5" type also needs a non-empty URL before a
                // web page is opened.
                switch (banner.getJumpType()) {
                    case "activity":
                        DynamicActivityEntity activity = new DynamicActivityEntity();
                        activity.setId(banner.getActivityId());
                        MusicCircleHelper.openActivityFragment(activity, null);
                        break;
                    case "circle":
                        DynamicCircle circle = new DynamicCircle();
                        circle.setId(banner.getCircleId());
                        MusicCircleUtils.openCircleDetail(circle, null);
                        break;
                    case "h5":
                        if (!TextUtils.isEmpty(banner.getUrl())) {
                            MusicCircleHelper.openFlexoWebPage(banner.getUrl());
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onClick(View v) {
                // Collection errors are swallowed, including Errors, so a failure there never
                // blocks the click handling below.
                try {
                    DataCollector.getInstance().collectClick(v);
                }
                catch (Throwable ignored) {
                }
                handleClick(v);
            }
        });
        return view;
    }

    private long sourceId = 0;

    /**
     * Index 0 is skipped because setData already reports the first banner. Indices past the end
     * are ignored.
     */
    protected void trackPage(int index) {
        if (index <= 0 || index >= banners.size()) {
            return;
        }
        reportBannerExposure(banners.get(index));
    }

    /**
     * Deduplicates exposures through HashSet, which uses the banner's equals and hashCode. It is
     * cleared only by an empty setData.
     */
    private Set<CircleDetailBanner> trackedBanners = new HashSet<>();

    /**
     * Reports a banner's exposure at most once per tracking period. It marks the banner before
     * building the event.
     */
    private void reportBannerExposure(CircleDetailBanner banner) {
        if (banner == null) {
            return;
        }
        if (trackedBanners.contains(banner)) {
            return;
        }
        trackedBanners.add(banner);
        StatisticsEvent event = new StatisticsEvent(KGApplication.getContext(), TraceEvents.BANNER_EXPOSE);
        event.setFt("圈子主页");
        event.setSvar2(banner.getJumpType() + "," + banner.getCircleId() + "," + banner.getActivityId() + ","
                + banner.getUrl());
        event.setAbsSvar5(sourceId > 0 ? "" + sourceId : "");
        StatisticsReporter.report(event);
    }

    @Override
    protected void onPageIndexChanged(int index) {
        // As in onClick, a collection failure is swallowed so that page tracking still runs.
        try {
            DataCollector.getInstance().collect(this);
        }
        catch (Throwable ignored) {
        }
        trackPage(index);
    }
}

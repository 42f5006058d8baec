/*
 * Shows the circle discovery page's banners as image-only pages in an auto-scrolling banner. It
 * reports one exposure per item and a click per tap, then navigates by the item's jump type, the
 * same way as the circle detail banner. It also claims touch gestures from its parent on touch
 * down and gives them back once a drag turns out to be vertical. setData fills the list and
 * reports page 0, and onPageIndexChanged from the base reports later pages.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.musiccircle.Utils.MusicCircleHelper;
import com.zaltatro.android.musiccircle.Utils.MusicCircleUtils;
import com.zaltatro.android.musiccircle.bean.DynamicActivityEntity;
import com.zaltatro.android.musiccircle.bean.DynamicCircle;
import com.zaltatro.android.musiccircle.bean.DynamicCircleBanner;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CirclePageBannerView extends AutoBannerView {

    /**
     * List backing the pages. getData returns this same list, so a caller that changes it changes
     * what createItemView binds.
     */
    private List<DynamicCircleBanner.BannerItem> items = new ArrayList<>();
    /**
     * Never cleared, so an item counts once for the lifetime of the view, even across setData
     * calls. Equality comes from the item's equals and hashCode.
     */
    private Set<DynamicCircleBanner.BannerItem> reportedItems = new HashSet<>();

    public CirclePageBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshIndicator();
    }

    /**
     * The old items are cleared before the empty check, so null or empty data leaves the banner
     * with no pages.
     */
    public void setData(List<DynamicCircleBanner.BannerItem> data) {
        items.clear();
        if (data == null || data.size() < 1) {
            setViewCount(0);
            return;
        }
        items.addAll(data);
        setViewCount(data.size());
        // A single page never raises a page change, so the first page is reported here.
        trackPage(0);
    }

    public List<DynamicCircleBanner.BannerItem> getData() {
        return items;
    }

    private float touchSlop;

    /**
     * Despite its name, this only caches the system touch slop used by dispatchTouchEvent.
     */
    private void refreshIndicator() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public View createItemView(ViewGroup container, int index) {
        final DynamicCircleBanner.BannerItem item = items.get(index);

        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.ot, null);
        ImageView coverView = (ImageView) view.findViewById(R.id.ayf);

        com.bumptech.glide.Glide.with(container.getContext()).load(item.getImage()).placeholder(R.drawable.dwp).into(coverView);

        view.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                // Offline taps are neither reported nor acted on.
                if (!MusicStoreUtils.checkNetwork(getContext())) {
                    return;
                }

                StatisticsEvent event = new StatisticsEvent(KGApplication.getContext(), TraceEvents.BANNER_CLICK);
                event.setFt("圈子发现页");
                // The comma-joined fields are jump type, circle id, activity id and URL. No source
                // id is sent here.
                event.setSvar2(item.getJumpType() + "," + item.getCircleId() + "," + item.getActivityId() + ","
                        + item.getUrl());
                StatisticsReporter.report(event);

                if (TextUtils.isEmpty(item.getJumpType())) {
                    return;
                }

                // An "h5" item without a URL does nothing, and neither does an unknown jump type.
                switch (item.getJumpType()) {
                    case "activity":
                        DynamicActivityEntity activity = new DynamicActivityEntity();
                        activity.setId(item.getActivityId());
                        MusicCircleHelper.openActivityFragment(activity, null);
                        break;
                    case "circle":
                        DynamicCircle circle = new DynamicCircle();
                        circle.setId(item.getCircleId());
                        MusicCircleUtils.openCircleDetail(circle, null);
                        break;
                    case "h5":
                        if (!TextUtils.isEmpty(item.getUrl())) {
                            MusicCircleHelper.openFlexoWebPage(item.getUrl());
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onClick(View v) {
                // Errors from the collector are swallowed so that navigation still happens.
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

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On touch down the parent is told not to intercept, so horizontal swipes stay with the
        // banner. Releasing on up or cancel gives the parent back its normal behaviour for the
        // next gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downX = event.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                float x = event.getX();
                // Distances are measured from the touch-down point, not from the previous move.
                // For example, from a down at (100,200), a move to (105,230) gives diffY -30 and
                // diffX -5, which counts as vertical when 30 is above the slop.
                float diffY = downY - y;
                float diffX = downX - x;
                // vertical drag beyond the slop: let the parent intercept again
                if (Math.abs(diffY) > Math.abs(diffX) && Math.abs(diffY) > touchSlop) {
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    private float downX, downY;

    protected void trackPage(int index) {
        // Only indices from 0 to size-1 are reported.
        if (index < 0 || index >= items.size()) {
            return;
        }
        reportItemExposure(items.get(index));
    }

    /**
     * Marks the item before reporting, so later page changes back to it send nothing.
     */
    private void reportItemExposure(DynamicCircleBanner.BannerItem item) {
        if (item == null) {
            return;
        }
        if (reportedItems.contains(item)) {
            return;
        }

        reportedItems.add(item);
        StatisticsEvent event = new StatisticsEvent(KGApplication.getContext(), TraceEvents.BANNER_EXPOSE);
        event.setFt("圈子主页");
        event.setSvar2(item.getJumpType() + "," + item.getCircleId() + "," + item.getActivityId() + ","
                + item.getUrl());
        StatisticsReporter.report(event);
    }

    @Override
    protected void onPageIndexChanged(int index) {
        // A collection failure is swallowed so that the exposure is still tracked.
        try {
            DataCollector.getInstance().collect(this);
        }
        catch (Throwable ignored) {
        }
        trackPage(index);
    }
}

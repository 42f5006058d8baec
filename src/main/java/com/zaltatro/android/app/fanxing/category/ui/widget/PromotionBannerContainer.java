/*
 * Shows a BannerGallery with a CircleIndicator over it, sending gallery clicks to a
 * BannerClickListener and gallery selection changes to the indicator once the layout is inflated.
 * Callers attach a CyclicPagerAdapter with setAdapter and then supply data through setBanners, and
 * the indicator sync and auto-scroll both need that adapter. Auto-scroll and fling are enabled
 * only for two or more banners, restarted on attach and stopped on detach. An optional
 * width-to-height ratio makes the height follow the measured width.
 */
package com.zaltatro.android.app.fanxing.category.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.zaltatro.android.app.fanxing.category.b.CyclicPagerAdapter;
import com.zaltatro.fanxing.util.ClickThrottle;
import com.zaltatro.android.app.fanxing.widget.BannerGallery;
import com.zaltatro.android.app.fanxing.widget.CircleIndicator;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.widget.SkinAware;

import java.util.List;

public class PromotionBannerContainer extends FrameLayout implements SkinAware {
    private BannerGallery gallery;
    private CircleIndicator indicator;
    private CyclicPagerAdapter adapter;
    private BannerClickListener clickListener;
    /**
     * Width divided by height; zero or less leaves measuring to the normal spec.
     */
    private float widthToHeightScale = 0.0f;

    public PromotionBannerContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PromotionBannerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops timed scrolling while off screen; onAttachedToWindow resumes it, and fling, only
        // if the adapter still holds more than one item.
        if (gallery != null) {
            gallery.stopAutoScroll();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (gallery != null && adapter != null) {
            List list = adapter.getItems();
            if (list != null && list.size() > 1) {
                gallery.startAutoScroll();
                gallery.setFling(true);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        gallery = (BannerGallery) findViewById(R.id.fyw);

        indicator = (CircleIndicator) findViewById(R.id.fyx);
        indicator.setGravity(Gravity.CENTER);
        indicator.setRadius(2);
        indicator.setFillColor(Color.parseColor("#99ffffff"));
        indicator.setStrokeColor(Color.parseColor("#ffffffff"));

        gallery.setLongClickable(false);
        gallery.setUnselectedAlpha(1.0f);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tracking runs before the throttle check, so rapid taps that
                // ClickThrottle.isRapidTap then drops are still recorded, and any failure in
                // tracking is swallowed so the click still reaches the listener.
                try {
                    DataCollector.getInstance().trackItemClick(adapterView, view, i, l);
                } catch (Throwable e) {
                }

                if (ClickThrottle.isRapidTap(-1)) {
                    return;
                }

                if (adapter != null && clickListener != null) {
                    // The listener gets the position after adapter.wrapPosition, while the item is
                    // fetched with getItem2 using the raw gallery position i.
                    clickListener.onBannerClick(adapter.wrapPosition(i), adapter.getItem2(i));
                }
            }
        });
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                syncIndicatorToSelection();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        this.syncIndicatorToSelection();
    }

    /**
     * Must run after onFinishInflate, since gallery is used without a null check; the indicator is
     * refreshed at once from the current selection.
     */
    public void setAdapter(CyclicPagerAdapter adapter) {
        gallery.setAdapter(adapter);
        this.adapter = adapter;
        this.syncIndicatorToSelection();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 720 px wide spec with scale 2.0 gives 360.0, and adding 0.5 before truncating
        // yields 360; the incoming height mode is kept, only its size is replaced.
        if (widthToHeightScale > 0.0f) {
            double height = MeasureSpec.getSize(widthMeasureSpec) / widthToHeightScale;
            super.onMeasure(
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(
                            (int) (height + 0.5),
                            MeasureSpec.getMode(heightMeasureSpec)
                    )
            );
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Maps the gallery selection through adapter.wrapPosition before it reaches the indicator;
     * with no adapter yet, as when onFinishInflate calls it, it does nothing.
     */
    private void syncIndicatorToSelection() {
        if (adapter == null) {
            return;
        }

        int i = gallery.getSelectedItemPosition();
        this.updateIndicator(adapter.wrapPosition(i));
    }

    private void updateIndicator(int position) {
        if (adapter == null || indicator == null) {
            return;
        }
        if (adapter.getItems() == null) {
            return;
        }

        int size = adapter.getItems().size();
        indicator.selectItem(size, position);
        // With zero or one item the indicator is made INVISIBLE rather than GONE, so it keeps its
        // layout space.
        indicator.setVisibility(size > 1 ? VISIBLE : INVISIBLE);
    }

    @Override
    public void updateSkin() {

    }

    public void setBanners(List banners) {
        // A null or empty list is ignored and the previous items remain; calls made before
        // setAdapter also do nothing.
        if (gallery != null && adapter != null && banners != null && !banners.isEmpty()) {
            adapter.setItems(banners);
            this.syncIndicatorToSelection();

            // One banner stops auto-scroll, turns off fling and clears the disallow-intercept
            // flag; two or more turn all three on.
            if (banners.size() <= 1) {
                gallery.stopAutoScroll();
                gallery.setFling(false);
                gallery.setDisallowIntercept(false);
            } else {
                gallery.startAutoScroll();
                gallery.setFling(true);
                gallery.setDisallowIntercept(true);
            }
        }
    }

    public void setScrollTimeInterval(int timeIntervl) {
        if (gallery != null) {
            gallery.setTimeIntervl(timeIntervl);
        }
    }

    public void setOnItemClickLuistener(BannerClickListener clickLuistener) {
        this.clickListener = clickLuistener;
    }

    /**
     * Takes effect on the next measure pass; no layout is requested here.
     */
    public void setWidth2heightScale(float scale) {
        widthToHeightScale = scale;
    }

    public interface BannerClickListener {
        void onBannerClick(int i, Object obj);
    }
}

/*
 * Shows a bordered banner row with a title, an optional subtitle, and either a scrolling avatar
 * strip or a single cover image. setImage chooses which image view appears, and hasVisibleContent
 * reports whether any of the three extras is visible. setLimitText arms a one-shot width limit
 * that onLayout applies once the children are measured, so the title plus the visible extras fit
 * within 55% of the screen width. Pressing, selecting or focusing dims the view, and updateSkin
 * redraws the border.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.skinpro.widget.SkinDrawableTextView;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.netmusic.entity.ReportItem;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

public class SmallBannerView extends FrameLayout implements SkinAware {
    private SkinDrawableTextView titleText;
    private ImageView coverImage;
    private AutoHeadScrollView scrollView;
    private TextView subtitleText;

    public SmallBannerView(Context context) {
        this(context, null);
    }

    public SmallBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmallBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.bs6, this);
        titleText = (SkinDrawableTextView) findViewById(R.id.kie);
        // Tints the title's compound drawable with the primary text color, keeping the left icon
        // set by setLeftDrawable in step with the text.
        titleText.setmDrawableColorType(SkinColorType.PRIMARY_TEXT);
        scrollView = (AutoHeadScrollView) findViewById(R.id.kif);
        subtitleText = (TextView) findViewById(R.id.kih);
        coverImage = (ImageView) findViewById(R.id.kig);
        updateBorder();
    }

    public void setBannerText(String text) {
        titleText.setText(text);
        // The relayout lets onLayout recompute sizes and apply a still-pending width limit.
        requestLayout();
    }

    public void setBannerSubTitle(CharSequence charSequence) {
        // Null or empty input leaves the subtitle untouched, so an earlier subtitle stays visible.
        if (charSequence != null && charSequence.length() > 0) {
            subtitleText.setText(charSequence);
            subtitleText.setVisibility(VISIBLE);
        }
    }

    public void setImage(final List<ReportItem> items) {
        // Both image views are hidden first, so input that meets neither branch below shows no
        // image.
        scrollView.setVisibility(GONE);
        coverImage.setVisibility(GONE);
        // The scroll strip is used only with more than 3 items on SDK 28 or later. For example, 4
        // items on API 28 give the strip, while 3 items give the single cover from the first item.
        if (items != null && items.size() > 3 && DisplayUtil.getSdkInt() >= 28) {
            scrollView.setAdapter(new AutoHeadScrollView.UrlProvider() {
                @Override
                public String getUrl(int index) {
                    // Wraps the index so the strip can ask for any position. With 4 items, index 5
                    // maps to item 1.
                    return items.get(index % items.size()).getContent();
                }
            });
            scrollView.start();
            scrollView.setVisibility(VISIBLE);
            return;
        }
        // A null first item shows no cover, even when the later items exist.
        if (!CollectionUtils.isEmpty(items) && items.get(0) != null) {
            // The cover shows placeholder c82 until the bitmap loads.
            Glide.with(getContext()).load(items.get(0).getContent()).asBitmap().placeholder(R.drawable.c82).into(coverImage);
            coverImage.setVisibility(VISIBLE);

        }

    }

    public boolean hasVisibleContent() {
        // Reads only visibility flags, so it reflects the latest setImage and setBannerSubTitle
        // calls.
        return scrollView.getVisibility() == VISIBLE || coverImage.getVisibility() == VISIBLE || subtitleText.getVisibility() == VISIBLE;
    }


    public void setLeftDrawable(int drawableId) {
        titleText.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
    }

    @Override
    public void updateSkin() {
        updateBorder();
    }

    private void updateBorder() {
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setShape(GradientDrawable.RECTANGLE);
        bgDrawable.setStroke(DisplayUtils.dip2px(getContext(), 0.5f), SkinManager2.getInstance().getAlphaColor(SkinColorType.PRIMARY_TEXT, .15f));
        bgDrawable.setColor(Color.TRANSPARENT);
        bgDrawable.setCornerRadius(DisplayUtils.dip2px(getContext(), 20.0f));
        setBackground(bgDrawable);
    }

    private void updateAlpha() {
        if (isPressed() || isSelected() || isFocused()) {
            setAlpha(0.3f);
        } else {
            setAlpha(1f);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateAlpha();
    }

    /**
     * A one-shot request, cleared by onLayout once the width limit has been applied.
     */
    private boolean needLimit;

    public void setLimitText(boolean needLimit) {
        // The flag is stored only if something is already visible, so this must be called after
        // setImage or setBannerSubTitle.
        if (hasVisibleContent())
            this.needLimit = needLimit;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Waits for a pass in which at least one visible extra has a measured width above zero.
        // The limit is then applied once, and the flag is cleared so later layouts keep that max
        // width.
        if (needLimit && hasVisibleContent() && (getVisibleWidth(subtitleText) > 0 || getVisibleWidth(coverImage) > 0 || getVisibleWidth(scrollView) > 0)) {
            needLimit = false;
            // Example: a 1080px screen gives 594. Subtracting 4dp (12px at density 3) leaves 582.
            // A 150px subtitle and a 90px cover then leave a 342px maximum for the title.
            int maxWidth = (int) (DisplayUtils.getScreenWidth() * 0.55);
            maxWidth = maxWidth
                    - DisplayUtils.dp2px(4f)
                    - getVisibleWidth(subtitleText)
                    - getVisibleWidth(coverImage)
                    - getVisibleWidth(scrollView);
            titleText.setMaxWidth(maxWidth);
        }
    }


    private int getVisibleWidth(View view) {
        // GONE and INVISIBLE views both count as 0 width.
        return view.getVisibility() == VISIBLE ? view.getMeasuredWidth() : 0;
    }
}

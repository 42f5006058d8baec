/*
 * A FrameLayout that overlays a text tag and an image tag, both built in code and hidden at first.
 * Attributes are read before the views are built, because setupViews uses the corner radius, size,
 * and VIP choice. setSpecialTag decides from flag bits which child to show, then shows or hides
 * the whole layout depending on whether either child is visible.
 */
package com.zaltatro.android.audiobook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.android.app.player.sv.PlayerUtils;
import com.zaltatro.android.audiobook.helper.AudiobookViewUtils;
import com.zaltatro.android.remix.ResourceIds;
import com.zaltatro.common.R;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;

public class BookTagMixLayout extends FrameLayout {

    private float cornerRadius = 0;

    private ProgramTagTextView specialTag;

    private RoundedImageView tagImage;

    private boolean isVipTag = false;

    private boolean showText = true;

    /**
     * 0 means the image uses WRAP_CONTENT for this dimension. The same applies to tagHeight.
     */
    private int tagWidth = 0;

    private int tagHeight = 0;

    public BookTagMixLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookTagMixLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        setupViews(context);
    }

    protected void readAttributes(Context context, AttributeSet attrs) {
        // The default corner radius, used when the attribute is absent or attrs is null.
        int cornerTmp = getResources().getDimensionPixelSize(R.dimen.kg_listenbook_viptag_corner_radius);

        if (attrs != null) {
            // Styleable indices used here: 0 is corner radius, 1 is width, 2 is height, 3 is
            // showText, 4 is isVipTag.
            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.BookTagMixLayout, 0, 0);
            cornerRadius = a.getDimensionPixelSize(0, cornerTmp);

            isVipTag = a.getBoolean(4,false);
            showText = a.getBoolean(3, true);

            tagWidth = a.getDimensionPixelSize(1, 0);
            tagHeight = a.getDimensionPixelSize(2, 0);

            a.recycle();
        } else {
            cornerRadius = cornerTmp;
        }
    }

    private void setupViews(Context context) {
        // The text tag wraps its width, takes its height from a dimension, and gets the same left
        // and top margin.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                getResources().getDimensionPixelOffset(R.dimen.kg_listenbook_nav_icon_tag_height));
        final int pLeftRight = getResources().getDimensionPixelOffset(
                R.dimen.kg_listenbook_nav_icon_tag_edge);
        final int pCenter = getResources().getDimensionPixelOffset(
                R.dimen.kg_listenbook_nav_icon_tag_padding);
        params.leftMargin = pLeftRight;
        params.topMargin = pLeftRight;

        specialTag = new ProgramTagTextView(context);
        specialTag.setPadding(pCenter, 0, pCenter, 0);
        specialTag.setBackgroundResource(R.drawable.kg_discovery_special_grid_item_category_bg);
        specialTag.setIncludeFontPadding(false);
        specialTag.setTextColor(Color.WHITE);
        specialTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        specialTag.setGravity(Gravity.CENTER);
        specialTag.setVisibility(View.GONE);

        addView(specialTag, params);


        // For example, tagWidth 0 and tagHeight 30 give WRAP_CONTENT × 30px.
        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(tagWidth == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : tagWidth,
                tagHeight == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : tagHeight);

        tagImage = new RoundedImageView(context);
        tagImage.setCornerRadius(0, cornerRadius);
        // The drawable is chosen once here. No setter for isVipTag is shown, so it cannot change
        // after construction.
        if (isVipTag) {
            tagImage.setImageResource(com.zaltatro.android.remix.R.drawable.f6w);
        } else {
            tagImage.setImageResource(com.zaltatro.android.remix.R.drawable.f6v);
        }
        tagImage.setVisibility(View.GONE);

        addView(tagImage, imgParams);
    }

    public void setImageSize(int w, int h) {
        // Replaces the whole params object, overriding the size taken from attributes with w × h.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        tagImage.setLayoutParams(params);
    }

    public void setSpecialTag(int tag) {
        // Always passes isFully false, so a flag1 value here always takes the image-only path.
        bindTag(tag, false);
        updateVisibility();
    }

    private void updateVisibility() {
        // The parent collapses to GONE when bindTag left both children hidden.
        if (PlayerUtils.isViewVisible(specialTag) || PlayerUtils.isViewVisible(tagImage)) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Both views are hidden first. Flag1 shows only the image. Otherwise no text is shown when
     * isVipTag is set or showText is not. Text labels use the first match in the order flag2, flag4,
     * flag16, flag8.
     */
    private void bindTag(int info_flag, boolean isFully) {
        // Clears whatever an earlier call showed, so a value with no matching flag leaves both
        // children hidden.
        PlayerUtils.hideViews(specialTag, tagImage);

        // With isFully true, flag1 is ignored and the text rules below apply instead.
        if (AudiobookViewUtils.hasFlag1(info_flag) && !isFully) {
            PlayerUtils.showViews(tagImage);
            return;
        } else if (isVipTag || !showText) {
            return;
        }

        // Only the first match is shown. For example, when hasFlag2 and hasFlag8 both hold, only
        // the flag2 label appears.
        if (AudiobookViewUtils.hasFlag2(info_flag)) {
            PlayerUtils.showViews(specialTag);
            specialTag.setText("完结");
        } else if (AudiobookViewUtils.hasFlag4(info_flag)) {
            PlayerUtils.showViews(specialTag);
            specialTag.setText("连载");
        } else if (AudiobookViewUtils.hasFlag16(info_flag)) {
            PlayerUtils.showViews(specialTag);
            specialTag.setText("限免");
        } else if (AudiobookViewUtils.hasFlag8(info_flag)) {
            PlayerUtils.showViews(specialTag);
            specialTag.setText("精品");
        }
    }
}

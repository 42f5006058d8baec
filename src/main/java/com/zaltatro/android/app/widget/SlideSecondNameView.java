/*
 * Builds, in code, a slide-menu row with a tinted arrow at the right edge. Left of the arrow sit a
 * red dot and a container holding an icon and a single-line name, or an auto-scrolling label once
 * an adapter is set. An integer viewType, from XML or set later, picks which of name, icon and dot
 * show, and fullMode decides the arrow. updateViewVisibility re-applies both, updateLayoutMode
 * swaps layout params to move the dot, and the bind methods pick the type from the data and load
 * the icon with Glide.
 */
package com.zaltatro.android.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.slide.data.SlideItemData;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.remix.ResourceIds;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AutoHorizontalScrollView;

public class SlideSecondNameView extends RelativeLayout {

    private TextView nameView;
    private ImageView iconView;
    private ImageView redDotView;
    private int viewType;
    private boolean fullMode = true;
    ImageView arrowView;
    private RelativeLayout contentLayout;
    RelativeLayout.LayoutParams defaultContainerParams;
    RelativeLayout.LayoutParams expandedParams;
    private AutoHorizontalScrollView scrollView;
    RelativeLayout.LayoutParams redDotParams;
    private Context context;

    public SlideSecondNameView(Context context) {
        this(context, null);
    }

    public SlideSecondNameView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SlideSecondNameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        if (attrs != null) {
            // Only the attribute at index 0 of this styleable is read. Without attrs, or when that
            // attribute is absent, viewType stays 0, which updateViewVisibility treats as
            // name-only and isTypeNone reports as true.
            TypedArray layoutStyle = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.de);
            if (layoutStyle != null) {
                viewType = layoutStyle.getInt(0, 0);
                layoutStyle.recycle();
            }
        }

        // initViews must run first, because updateViewVisibility dereferences every child and the
        // red dot's layout params.
        initViews();
        updateViewVisibility();
    }

    /**
     * Children are wired by id through RelativeLayout rules. The arrow hugs the parent's right
     * edge, and the container and red dot sit left of it. Inside the container the icon hugs the
     * right edge and the name sits left of the icon.
     */
    private void initViews() {
        // 1. 创建箭头视图
        arrowView = new ImageView(getContext());
        arrowView.setId(R.id.bbu);
        LayoutParams arrowParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowParams.leftMargin = DisplayUtils.dipToPx(15.0f);

        arrowView.setImageResource(R.drawable.dox);
        arrowView.setVisibility(VISIBLE);
        // SRC_IN keeps the arrow's shape and replaces its colour with the skin widget colour when
        // the skin calls for it, otherwise with white.
        arrowView.setColorFilter(SkinUtils.useSkinWidgetColor() ? SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET) : Color.WHITE, PorterDuff.Mode.SRC_IN);

        addView(arrowView, arrowParams);

        // 2. 创建内容容器（名称+图标）
        contentLayout = new RelativeLayout(getContext());
        contentLayout.setId(R.id.j_a);
        defaultContainerParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        defaultContainerParams.addRule(RelativeLayout.LEFT_OF, R.id.bbu);
        addView(contentLayout, defaultContainerParams);

        // 3. 创建图标视图
        iconView = new KGImageView(getContext());
        iconView.setId(R.id.j_b);
        int iconSize = DisplayUtils.dipToPx(25.0f);
        LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        int iconMargin = DisplayUtils.dipToPx(4.0f);
        iconParams.setMargins(0, iconMargin, iconMargin, 0);
        // From API 17 the end rule and end margin are added too, so the icon keeps its place in
        // right-to-left layouts; below that only the right margin applies.
        if (Build.VERSION.SDK_INT >= 17){
            iconParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            iconParams.setMarginEnd(iconMargin);
        }
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconView.setImageResource(R.drawable.skin_main_bg);
        contentLayout.addView(iconView, iconParams);

        // 4. 创建名称文字
        nameView = new TextView(getContext());
        nameView.setId(R.id.j_c);
        LayoutParams nameParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        nameParams.addRule(RelativeLayout.CENTER_VERTICAL);
        nameView.setPadding(DisplayUtils.dipToPx(5.0f), 0, 0, 0);
        nameParams.addRule(RelativeLayout.LEFT_OF, R.id.j_b);
        nameView.setAlpha(0.6f);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        nameView.setSingleLine();
        nameView.setText("");
        nameView.setTextColor(getResources().getColor(R.color.a63));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        contentLayout.addView(nameView, nameParams);

        // 5. 创建红点
        redDotView = new ImageView(getContext());
        redDotView.setId(R.id.j_d);

        // This local hides the redDotParams field, which stays null until updateLayoutMode(true)
        // creates its own params.
        LayoutParams redDotParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        redDotParams.addRule(RelativeLayout.LEFT_OF, R.id.bbu);

        redDotView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        redDotView.setImageResource(R.drawable.ev8);
        addView(redDotView, redDotParams);
    }

    /**
     * Expanded mode creates two param objects once and reuses them: the dot pinned to the parent's
     * right edge and centred, and the container placed left of the dot. Collapsed mode builds
     * fresh dot params on every call, puts the dot back left of the arrow and hides it, and
     * restores the container's params from initViews.
     */
    public void updateLayoutMode(boolean isExpanded) {
        if (isExpanded) {
            if (redDotParams == null) {
                redDotParams = new LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                redDotParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                redDotParams.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            redDotView.setLayoutParams(redDotParams);
            // The dot is shown here whatever viewType says; a later updateViewVisibility or
            // setRedDotViewVisibility can hide it again.
            redDotView.setVisibility(VISIBLE);

            // 展开模式：调整名字和红点位置
            if (expandedParams == null) {
                expandedParams = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                expandedParams.addRule(RelativeLayout.CENTER_VERTICAL);
                expandedParams.setMargins(0, 0, DisplayUtils.dipToPx(5.0f), 0); // 右边留出红点空间
                expandedParams.addRule(RelativeLayout.LEFT_OF, R.id.j_d);
            }
            contentLayout.setLayoutParams(expandedParams);
            nameView.setIncludeFontPadding(false);
            contentLayout.setVisibility(VISIBLE);
        } else {
            LayoutParams collapsedDotParams = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            collapsedDotParams.addRule(RelativeLayout.LEFT_OF, R.id.bbu);
            // RelativeLayout.TRUE is -1 and 0 clears the rule. Outside full mode, where the arrow
            // is gone, the dot is also aligned to the parent's right edge; in full mode it only
            // sits left of the arrow.
            collapsedDotParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, fullMode ? 0 : -1);
            redDotView.setLayoutParams(collapsedDotParams);
            redDotView.setVisibility(GONE);
            contentLayout.setLayoutParams(defaultContainerParams);
            contentLayout.setVisibility(VISIBLE);
        }
    }


    /**
     * Maps viewType to child visibility: 1 shows name and dot, 2 icon and dot, 3 all three, 4
     * none, and 6 name and icon. Type 5 leaves whatever was set before, and any other value,
     * including the default 0, shows only the name.
     */
    private void updateViewVisibility() {
        switch (viewType) {
            case 1: // 文字显示模式
                nameView.setVisibility(VISIBLE);
                iconView.setVisibility(GONE);
                redDotView.setVisibility(VISIBLE);
                break;

            case 2:
                nameView.setVisibility(GONE);
                iconView.setVisibility(VISIBLE);

                redDotView.setVisibility(VISIBLE);
                break;

            case 3: // 文字加图标
                nameView.setVisibility(VISIBLE);
                iconView.setVisibility(VISIBLE);
                redDotView.setVisibility(VISIBLE);
                break;

            case 4:
                nameView.setVisibility(GONE);
                iconView.setVisibility(GONE);
                redDotView.setVisibility(GONE);
                break;
            case 5:
                break;
            case 6:
                nameView.setVisibility(VISIBLE);
                iconView.setVisibility(VISIBLE);
                redDotView.setVisibility(GONE);
                break;
            default:
                nameView.setVisibility(VISIBLE);
                iconView.setVisibility(GONE);
                redDotView.setVisibility(GONE);
                break;
        }
        // The arrow shows only in full mode.
        arrowView.setVisibility(fullMode ? VISIBLE : GONE);

        ((LayoutParams) redDotView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, fullMode ? 0 : -1);
    }


    public void setTextContent(String text) {
        nameView.setText(text);
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
        updateViewVisibility();
    }

    public void setFullMode(boolean fullMode) {
        // Refreshes only when the value changes; it starts true, so setFullMode(true) on a new
        // view does nothing.
        boolean isChanged = this.fullMode != fullMode;

        this.fullMode = fullMode;

        if (isChanged)
            updateViewVisibility();
    }

    /**
     * A null item switches to icon-only type 2 without clearing the old text or icon. Otherwise a
     * non-empty name gives type 3 and an empty one type 2. The icon loads only for a non-empty
     * URL, with a placeholder until it arrives; with no URL the previous image stays.
     */
    public void bindItem(SlideItemData item) {
        if (item == null) {
            updateViewTypeByContent(false);
            return;
        }

        updateViewTypeByContent(!TextUtils.isEmpty(item.getName()));

        nameView.setText(item.getName());

        if (!TextUtils.isEmpty(item.getIconUrl())) {
            Glide.with(context).load(item.getIconUrl())
                    .placeholder(context.getResources().getDrawable(R.drawable.listen_slide_skin_update_default))
                    .into(iconView);
        }
    }

    /**
     * 绑定数据，固定显示文字和图标，不显示红点
     */
    public void bindSpecialItem(SlideItemData item) {
        // A null item still falls back to icon-only type 2, as in bindItem, rather than type 6.
        if (item == null) {
            updateViewTypeByContent(false);
            return;
        }

        // Type 6 is set directly rather than through updateViewTypeByContent, so an empty name
        // leaves the name view visible but blank.
        viewType = 6;
        updateViewVisibility();

        nameView.setText(item.getName());

        if (!TextUtils.isEmpty(item.getIconUrl())) {
            Glide.with(context).load(item.getIconUrl())
                    .placeholder(context.getResources().getDrawable(R.drawable.listen_slide_skin_update_default))
                    .into(iconView);
        }

    }

    private void updateViewTypeByContent(boolean hasContent) {
        if (hasContent) {
            viewType = 3; // 文本和图标
        } else {
            viewType = 2; // 只有图标
        }

        updateViewVisibility();
    }

    // 获取名称视图
    public TextView getmNameView() {
        return nameView;
    }

    // 设置字符串资源
    public void setTextContent(int stringResId) {
        nameView.setText(stringResId);
    }


    public void setRedDotViewVisibility(boolean visible) {
        if (visible)
            redDotView.setVisibility(VISIBLE);
        else
            redDotView.setVisibility(GONE);

    }

    /**
     * True only while viewType is 0, meaning no type came from XML and none has been set or
     * derived since.
     */
    public boolean isTypeNone() {
        return this.viewType == 0;
    }

    /**
     * refreshSkin ignores the colour and alpha passed to it and only makes the scrolling label's
     * adapter re-read the skin. That label therefore follows the skin, not these values.
     */
    public void setTextColorAndAlpha(int color, float alpha) {
        nameView.setTextColor(color);
        nameView.setAlpha(alpha);
        refreshSkin(color, alpha);
    }

    /**
     * Uses the refresh-time skin check, unlike the tint applied in initViews.
     */
    public void refreshArrowTint() {
        arrowView.setColorFilter(SkinUtils.useSkinWidgetColorOnRefresh() ? SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET) : Color.WHITE, PorterDuff.Mode.SRC_IN);
    }


    /**
     * Only the first call builds the scroller; later calls are ignored, even with a different
     * adapter. The scroller takes the name view's slot, left of the icon inside the container. The
     * adapter must be a SlideNameAdapter because refreshSkin casts it.
     */
    public void setScrollViewAdapter(final AutoHorizontalScrollView.Adapter adapter) {
        if (scrollView == null) {
            scrollView = new AutoHorizontalScrollView(getContext());
            scrollView.initScroller();
            scrollView.setAdapter(adapter);
            scrollView.setDuration(1000);
            scrollView.setDelayed(1500);
            scrollView.setDirection(1);

            LayoutParams scrollViewParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            scrollViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
            scrollView.setPadding(DisplayUtils.dipToPx(5.0f), 0, 0, 0);
            scrollViewParams.addRule(RelativeLayout.LEFT_OF, R.id.j_b);
            contentLayout.addView(scrollView, scrollViewParams);
        }
    }

    /**
     * Does nothing until setScrollViewAdapter has created the scroller; stopScroll behaves the
     * same way.
     */
    public void startScroll() {
        if (scrollView != null) {
            scrollView.start();
            if (DebugLog.isDebug) {
                DebugLog.logDebug("tester01", scrollView + "mAutoHorizontalScrollView start");
            }
        }
    }

    public void stopScroll() {
        if (scrollView != null) {
            scrollView.stop();
            if (DebugLog.isDebug) {
                DebugLog.logDebug("tester01", scrollView + "mAutoHorizontalScrollView stop");
            }
        }
    }



    /**
     * Skipped when no scroller exists. Otherwise the adapter re-reads its skin colour and alpha
     * and the scroller is told to refresh, so items bound earlier pick up the new values.
     */
    public void refreshSkin(int color, float alpha) {
        if (scrollView != null) {
            SlideNameAdapter adapter = (SlideNameAdapter) scrollView.getAdapter();
            adapter.updateSkin();
            scrollView.refresh();
        }
    }
}

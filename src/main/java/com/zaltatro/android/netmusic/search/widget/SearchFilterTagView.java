/*
 * Shows a horizontally scrolling strip of filter tag buttons built from a SecTagInfo. The named
 * selected tag is highlighted, or the first tag when no name is given. A click on a tag that is
 * not already selected reports that tag's name to the listener. After layout, the strip scrolls so
 * the selected tag sits at the first tag's left margin. Selected buttons use a skin-tinted rounded
 * background, and refreshSkin asks skin-aware children to recolour.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.button.AbsButtonState;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.button.StateFactory;
import com.zaltatro.framework.netmusic.entity.SecTagInfo;

public class SearchFilterTagView extends LinearLayout {


    private SecTagInfo tagInfo;
    private OnTagClickListener tagClickListener;

    private LinearLayout tagContainer;
    private HorizontalScrollView scrollView;

    /**
     * The background is rebuilt from the current skin colour at 10% alpha with rounded corners, so
     * it can follow skin changes; the text uses the headline skin colour.
     */
    private AbsButtonState highlightState = new AbsButtonState() {
        @Override
        protected Drawable createBackground() {
            GradientDrawable drawable = new GradientDrawable();
            int color = SkinColorUtils.alphaColor(getSkinColor(SkinColorType.COMMON_WIDGET),
                    0.1F);
            drawable.setColor(color);
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(getResources().
                    getDimensionPixelSize(R.dimen.o0));
            return drawable;
        }

        @Override
        protected int getTextColor() {
            return getSkinColor(SkinColorType.HEADLINE_TEXT);
        }
    };
    private AbsButtonState selectedState = StateFactory.create(highlightState, null, 5, 0, true);
    private AbsButtonState normalState = StateFactory.create(null, 9, 5, 0, true);

    public SearchFilterTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchFilterTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.bs2, this);
        tagContainer = (LinearLayout) findViewById(R.id.ki8);
        scrollView = (HorizontalScrollView) findViewById(R.id.ki7);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

    }

    public void setOnTagItemClickListener(OnTagClickListener listener) {
        this.tagClickListener = listener;
    }


    /**
     * tagInfo and its tag list must be non-null, since the loop dereferences both with no check.
     */
    public void setTagInfo(SecTagInfo tagInfo) {
        this.tagInfo = tagInfo;
        tagContainer.removeAllViews();
        // This stays 0 when a selected name matches no tag, so no button is highlighted but the
        // strip still scrolls to the first tag.
        int select = 0;
        for (int i = 0; i < tagInfo.getTags().size(); ++i) {
            final SecTagInfo.SecTagItem tagItem = tagInfo.getTags().get(i);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    DisplayUtils.dp2px(24f));
            // Each tag is 24dp high with a 14dp right margin; only the first also gets a 15dp left
            // margin.
            params.setMargins(i == 0 ? DisplayUtils.dp2px(15f) : 0, 0, DisplayUtils.dp2px(14f), 0);
            boolean selected;
            if (TextUtils.isEmpty(tagInfo.getSelectedTag())) {
                if (i == 0) {
                    selected = true;
                } else {
                    selected = false;
                }
            } else {
                // The match is exact and case-sensitive; if several tags share the name, all are
                // highlighted and select ends at the last of them.
                selected = (tagItem.getName().equals(tagInfo.getSelectedTag()));
            }
            if (selected) select = i;
            KGCommonButton tagBtn = createTagButton(tagItem.getName(), selected);
            // Every tag button gets the same id, so the id cannot tell the buttons apart.
            tagBtn.setId(com.zaltatro.common.R.id.select_mv_tag_btn);

            // The selection state is fixed when the button is built, so clicking the highlighted
            // tag only reaches the data collector.
            final boolean alreadySelected = selected;
            tagBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().collectClick(v);
                    } catch (Throwable throwable) {
                    }
                    if (tagClickListener != null && !alreadySelected) {
                        tagClickListener.onTagClick(tagItem.getName());
                    }
                }
            });
            tagContainer.addView(tagBtn, params);
        }

        final int index = select;
        // Posting defers the scroll until after layout, when child.getLeft() has a real value.
        post(new Runnable() {
            @Override
            public void run() {
                // An empty tag list leaves no child at the index, so the strip simply returns to
                // the start.
                if (tagContainer.getChildCount() <= index) {
                    scrollView.scrollTo(0, 0);
                } else {
                    View child = tagContainer.getChildAt(index);
                    // The 15dp offset equals the first tag's left margin. Example: at density 3, a
                    // child at left 200px scrolls to 200 - 45 = 155px.
                    scrollView.scrollTo(child.getLeft() - DisplayUtils.dp2px(15f), 0);
                }
            }
        });
    }

    private KGCommonButton createTagButton(String tag, boolean selected) {
        KGCommonButton btn = new KGCommonButton(getContext());
        btn.setButtonState(selected ? selectedState : normalState);
        // The text size is given in pixels from a dp conversion, so it follows screen density but
        // not the user's font scale.
        int balancePaddingHorizontal = DisplayUtils.dp2px(12f);
        btn.setPadding(balancePaddingHorizontal, 0, balancePaddingHorizontal, 0);
        btn.setEllipsize(TextUtils.TruncateAt.END);
        btn.setSingleLine();
        btn.setText(tag);
        btn.setGravity(Gravity.CENTER_VERTICAL);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dp2px(11f));
        return btn;
    }


    /**
     * Null, empty and the literal 全部 tag all become the empty string; any other tag is returned
     * unchanged.
     */
    public static String normalizeTag(String tag) {
        if (TextUtils.isEmpty(tag)) return "";
        if ("全部".equals(tag)) {
            return "";
        } else {
            return tag;
        }
    }

    /** Drops the tags shown; the next search's reply brings its own. */
    public void clearTags() {
        tagInfo = null;
        tagContainer.removeAllViews();
    }

    public void refreshSkin() {
        // Only children that implement SkinAware are updated; other children keep their current
        // colours.
        for (int i = 0; i < tagContainer.getChildCount(); i++) {
            if (tagContainer.getChildAt(i) != null && tagContainer.getChildAt(i) instanceof SkinAware) {
                ((SkinAware) tagContainer.getChildAt(i)).updateSkin();
            }
        }
    }

    public interface OnTagClickListener {
        public void onTagClick(String arg);
    }
}

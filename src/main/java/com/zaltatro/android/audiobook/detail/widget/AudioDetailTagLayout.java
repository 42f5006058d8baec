/*
 * Shows a horizontal row of small tag labels built from a list of album tags and reports the index
 * of the tapped tag. setTags stores the list and the fragment, then builds one styled text view
 * per tag, each carrying its list index as its view tag. A click records analytics, then
 * dispatchTagClick reads that index and passes it to the registered TagClickListener. onMeasure
 * sizes the row to only the tags that fit in the available width after reserving reservedWidth for
 * content placed after them.
 */
package com.zaltatro.android.audiobook.detail.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.mymusic.model.AlbumDetailInfo;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.List;

public class AudioDetailTagLayout extends LinearLayout implements View.OnClickListener {
    /**
     * The 5dp gap placed left of every tag except the first, and the 5dp horizontal padding inside
     * each tag.
     */
    private static final int tagSpacing = DisplayUtils.dip2px(5);
    private static final int tagPadding = DisplayUtils.dip2px(5);

    List<AlbumDetailInfo.AlbumBookTag> tags;

    public void setTags(DelegateFragment fragment, List<AlbumDetailInfo.AlbumBookTag> tags) {
        this.tags = tags;
        this.fragment = fragment;
        populateTags();
    }


    private DelegateFragment fragment;

    public AudioDetailTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOrientation();
    }

    private void initOrientation() {
        setOrientation(HORIZONTAL);
    }


    /**
     * 标签之后预留的空间
     */
    private int reservedWidth = 0;


    private int availableWidth;

    /**
     * 测量
     *
     * @param widthMeasureSpec  宽度描述
     * @param heightMeasureSpec 高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each visible child is measured first, so its measured width is known before the fit
        // check below.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Every child is cast to TextView, so only text views may be added to this layout.
            TextView tag = (TextView) getChildAt(i);
            if (tag != null && tag.getVisibility() != GONE) {
                measureChildWithMargins(tag, widthMeasureSpec, 0, heightMeasureSpec, 0);
            }
        }
        availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        int usedWidth = 0;
        // Adds tag widths plus margins in order and stops at the first tag that would push the
        // total past availableWidth minus reservedWidth, removing that tag again. For example,
        // with available 300, reserved 40 and tags of 100, 100+5 and 110: 205 fits, 315 > 260, so
        // usedWidth stays 205.
        for (int i = 0; i < count; i++) {
            TextView tag = (TextView) getChildAt(i);
            if (tag != null && tag.getVisibility() != GONE) {
                LayoutParams v = (LayoutParams) tag.getLayoutParams();
                usedWidth += tag.getMeasuredWidth() + v.leftMargin + v.rightMargin;
                if (usedWidth > availableWidth - reservedWidth) {
                    usedWidth = usedWidth - (tag.getMeasuredWidth() + v.leftMargin + v.rightMargin);
                    break;
                }
            }
        }
        // The reservation is added back, so in the example above the row is measured at exactly
        // 245px. Tags past the cutoff remain children but fall outside this width.
        usedWidth += reservedWidth;
        super.onMeasure(MeasureSpec.makeMeasureSpec(usedWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
    }


    private void populateTags() {

        // A list that CollectionUtils reports as empty returns before removeAllViews, so the
        // previously shown tags stay.
        if (!CollectionUtils.isNotEmpty(tags)) {
            return;
        }
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            AlbumDetailInfo.AlbumBookTag tag = tags.get(i);
            KGTransTextView text = new KGTransTextView(getContext());
            text.setText(tag.tag_name);
            styleTagView(text, i);
            // Each tag is 19dp tall and as wide as its text.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtils.dip2px(19));
            if (i != 0) {
                layoutParams.leftMargin = tagSpacing;
            }
            addView(text, layoutParams);
        }
    }

    private void styleTagView(TextView text, int index) {
        text.setMaxLines(1);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setIncludeFontPadding(false);
        applyTagBackground(text);

        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        text.setTextColor(0xffffffff);
        text.setGravity(Gravity.CENTER);
        text.setPadding(tagPadding, 0, tagPadding, 0);
        text.setOnClickListener(this);
        // The list index is stored as the view tag, and dispatchTagClick casts it back to int.
        text.setTag(index);
    }

    private void applyTagBackground(TextView text) {
        float radius = DisplayUtils.dip2px(2);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor("#1fffffff"));
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setCornerRadius(radius);
        text.setBackgroundDrawable(gd);
    }

    /**
     * 分发点击
     *
     * @param v 点击到的view
     */
    public void dispatchTagClick(View v) {
        // Only views whose tag holds an Integer may be passed here; any other tag makes this cast
        // throw.
        int pos = (int) v.getTag();
        if (tagClickListener != null) {
            tagClickListener.onTagClick(pos);
        }
    }

    public void setReservedWidth(int reservedWidth) {
        this.reservedWidth = reservedWidth;
        // requestLayout runs onMeasure again, so the fit is recomputed with the new reservation.
        requestLayout();
    }

    public interface TagClickListener {
        void onTagClick(int index);
    }

    TagClickListener tagClickListener;

    public void setTagClick(TagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    @Override
    public void onClick(View v) {
        try {
            // Tracking runs before dispatch, and anything it throws is swallowed, so the tag click
            // is still delivered.
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable t) {
        }
        dispatchTagClick(v);
    }
}

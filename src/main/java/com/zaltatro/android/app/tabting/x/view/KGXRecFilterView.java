/*
 * A row with a recommendation label and a filter button whose text colour and icon tint show a
 * selected state. The state is kept so a skin change can re-apply it. The whole component starts
 * hidden and is shown through setRootViewVisible.
 */
package com.zaltatro.android.app.tabting.x.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * 过滤组件
 */
public class KGXRecFilterView extends RelativeLayout implements SkinAware {

    private View rootView;
    private TextView recommendText;//推荐文本
    private RelativeLayout filterButton;//过滤按钮
    private TextView filterText;//过滤文本
    private ImageView filterIcon;//过滤图标
    private boolean filterSelected;//过滤状态

    public KGXRecFilterView(Context context) {
        this(context,null);
    }

    public KGXRecFilterView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public KGXRecFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflating with attach to this returns this view, so rootView is the component itself. Hiding
     * it hides everything, and setRootViewVisible(true) is needed before anything shows.
     */
    private void initViews() {

        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        rootView = LayoutInflater.from(getContext()).inflate(R.layout.kg_x_rec_filter_view, this);

        recommendText = (TextView) rootView.findViewById(R.id.kg_x_rec_filter_recommend_text);
        filterButton = (RelativeLayout) rootView.findViewById(R.id.kg_x_rec_filter_btn);
        filterText = (TextView) rootView.findViewById(R.id.kg_x_rec_filter_text);
        filterIcon = (ImageView) rootView.findViewById(R.id.kg_x_rec_filter_icon);
        rootView.setVisibility(View.GONE);
    }


    public void setDefaultRecommendText(String content) {
        recommendText.setText(content);
    }

    public void setFilterBtnClickListener(OnClickListener listener) {
        filterButton.setOnClickListener(listener);
    }

    public void setRootViewVisible(boolean visible) {
        rootView.setVisibility(visible?VISIBLE:GONE);
    }


    /**
     * Selected: text and icon both use COMMON_WIDGET. Unselected: the text uses SECONDARY_TEXT and
     * the icon BASIC_WIDGET.
     */
    public void applySelectedStyle(boolean selected) {
        filterSelected = selected;
        if (selected) {
            filterText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            filterIcon.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET)));
        } else {
            filterText.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            filterIcon.setColorFilter(SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET)));
        }
    }

    /**
     * Re-applies the stored state so both colours follow the new skin.
     */
    @Override
    public void updateSkin() {
        applySelectedStyle(filterSelected);
    }
}

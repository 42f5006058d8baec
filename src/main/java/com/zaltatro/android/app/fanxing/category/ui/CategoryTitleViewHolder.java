/*
 * Binds a CategoryTitle to a list row with a title and an optional subtitle. On each bind it
 * resets skin colors and base sizes, then applies the scaled font sizes.
 */
package com.zaltatro.android.app.fanxing.category.ui;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.category.b.a.RoomLayoutUtil;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.fanxing.category.entity.CategoryTitle;

/**
 * 分类标题 ViewHolder
 */
public class CategoryTitleViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private TextView subtitleView;

    public CategoryTitleViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.fx3);
        subtitleView = (TextView) itemView.findViewById(R.id.fx4);
    }

    public void bind(CategoryTitle data) {
        // A null title leaves the row as the last bind left it.
        if (data == null) {
            return;
        }

        // 设置基础文字样式
        applyTextStyles();

        // 设置主标题
        titleView.setText(data.title);
        RoomLayoutUtil.setTextSizeScaled(titleView, data.fontSize);

        // 设置副标题
        if (!TextUtils.isEmpty(data.subTitle)) {
            subtitleView.setText(data.subTitle);
            subtitleView.setVisibility(View.VISIBLE);
            RoomLayoutUtil.setTextSizeScaled(subtitleView, data.subFontSize);
        } else {
            // Hiding the subtitle on empty text matters because holders are reused; otherwise a
            // row that showed a subtitle before would keep it.
            subtitleView.setVisibility(View.GONE);
        }
    }

    /**
     * 应用文字样式
     */
    private void applyTextStyles() {
        // Colors are read from the skin manager on every bind, so a rebind picks up the current
        // skin. The 18 and 13 dip sizes are base values that bind then scales by the entity's
        // sizes.
        titleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        subtitleView.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
    }
}

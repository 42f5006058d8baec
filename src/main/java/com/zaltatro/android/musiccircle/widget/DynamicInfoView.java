/*
 * Fills the layout with stat cells of equal weight. Each cell is inflated from one layout and
 * shows an entity's amount, unit and title.
 */
package com.zaltatro.android.musiccircle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.musiccircle.bean.DynamicStateEntity;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;

/**
 * 动态统计信息，每项包含数量、单位和标题
 */
public class DynamicInfoView extends LinearLayout {

    public DynamicInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Appends without clearing existing children, so a second call adds more cells. A null or
     * empty list changes nothing.
     */
    public void setList(ArrayList<DynamicStateEntity> list) {
        if (CollectionUtils.isEmpty(list)) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            // Inflated with no parent, so the layout params are built here, with weight 1 for
            // every cell.
            View item = LayoutInflater.from(getContext()).inflate(R.layout.cno, null);
            LayoutParams itemLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            itemLayout.weight = 1;
            item.setLayoutParams(itemLayout);
            // Only the first cell hides its divider, so dividers fall between cells; three stats
            // show two dividers.
            if (i == 0) {
                View divider = item.findViewById(R.id.e8t);
                divider.setVisibility(GONE);
            }

            TextView countView = (TextView) item.findViewById(R.id.mgb);
            TextView unitView = (TextView) item.findViewById(R.id.mgc);
            TextView titleView = (TextView) item.findViewById(R.id.e38);

            DynamicStateEntity entity = list.get(i);
            // Concatenating with an empty string turns the amount into its text form, while the
            // unit and title are set as they are.
            countView.setText(entity.amount + "");
            unitView.setText(entity.unit);
            titleView.setText(entity.title);

            addView(item);
        }
    }
}

package com.zaltatro.android.app.setting;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

/**
 * The rows of the parental password's validity choices: each item is a number of days,
 * Integer.MAX_VALUE for no end; the row of the selected days shows as selected.
 */
public class TimeOptionAdapter extends AbstractKGRecyclerAdapter<Integer> {
    private final Context context;
    private int selectedDays;

    public TimeOptionAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedDays(int days) {
        this.selectedDays = days;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(48f)));
        row.setGravity(android.view.Gravity.CENTER_VERTICAL);
        row.setPadding(DisplayUtils.dipToPx(18f), 0, DisplayUtils.dipToPx(18f), 0);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        return new OptionHolder(row);
    }

    private class OptionHolder extends KGRecyclerView.ViewHolder<Integer> {
        OptionHolder(TextView itemView) {
            super(itemView);
        }

        @Override
        public void refresh(Integer days, int position) {
            TextView row = (TextView) itemView;
            String label = days == Integer.MAX_VALUE
                    ? context.getString(R.string.parental_pattern_time_forever)
                    : context.getString(R.string.parental_pattern_time_days, days);
            row.setText(label);
            boolean selected = days == selectedDays;
            row.setSelected(selected);
            row.setTextColor(selected ? Color.parseColor("#2196f3") : Color.parseColor("#333333"));
        }
    }
}

package com.zaltatro.common.dialog8;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of actions, one row each; a tap closes the dialog and tells the listener the row's
 * position.
 */
public class ActionListDialog extends BaseFragmentDialog {

    public interface Listener {
        void onItemClick(int position);
    }

    private Listener listener;

    public ActionListDialog(Context context, List<String> items) {
        super(context);
        setBodyView(buildRows(context, items == null ? new ArrayList<String>() : items));
    }

    public void setOnItemClickListener(Listener listener) {
        this.listener = listener;
    }

    private View buildRows(Context context, List<String> items) {
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView row = new TextView(context);
            row.setText(items.get(i));
            row.setTextColor(TEXT_COLOR);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setPadding(0, dp(12), 0, dp(12));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
            rows.addView(row);
        }
        return rows;
    }
}

/*
 * Shows a list of plain strings as tappable rows and reports the tapped index and text to a
 * listener. The base dialog gets its body from createBodyViews, which supplies the container.
 * setItems then adds one styled TextView per string, so it needs that container to exist first. A
 * tap calls onItemClick, which notifies the listener and dismisses the dialog.
 */
package com.zaltatro.android.app.remixflutter.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.utils.DisplayUtil;

import java.util.ArrayList;

public class StringListDialog extends BaseFragmentDialog {
    /**
     * pos is the zero-based index into the list passed to setItems.
     */
    public interface OnStringSelectListener {
        void onSelect(int pos, String value);
    }


    private ArrayList<String> items;
    private LinearLayout container;
    private OnStringSelectListener listener;

    public StringListDialog(Context context) {
        super(context);

        // The drag bar is hidden only if it is found when the constructor runs.
        View dragBar = this.findViewById(R.id.b63);
        if (dragBar != null) {
            dragBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected View[] createBodyViews() {
        container = (LinearLayout) getLayoutInflater().inflate(R.layout.kd, null);
        return new View[]{container};
    }

    /**
     * Rows are appended, not replaced, so a second call adds a second set; a null list adds
     * nothing. Each row is centred white 15sp text on a dark background, 62dp high.
     */
    public void setItems(ArrayList<String> items) {
        this.items = items;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                TextView textView = new TextView(getContext());
                textView.setText(items.get(i));
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                textView.setBackgroundColor(Color.parseColor("#FF242424"));
                textView.setGravity(Gravity.CENTER);
                textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DisplayUtil.dip2px(getContext(), 62)));
                // The index is copied into an effectively final local so that each lambda captures
                // its own row's value.
                int pos = i;
                textView.setOnClickListener((v) -> {
                    onItemClick(pos, items, v);
                });
                container.addView(textView);
            }
        }
    }

    /**
     * Reads the string from the list captured when setItems ran, and closes the dialog even when
     * no listener is set.
     */
    private void onItemClick(int pos, ArrayList items, View v) {
        if (listener != null) {
            listener.onSelect(pos, (String) items.get(pos));
        }
        dismiss();
    }

    public void setOnStringSelectListener(OnStringSelectListener listener) {
        this.listener = listener;
    }
}

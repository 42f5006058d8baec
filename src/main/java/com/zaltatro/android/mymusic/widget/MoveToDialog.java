package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.List;

/**
 * Picks the group a local song moves to: one row per group with its song count, the song's
 * current group marked and not offered. A tap on another group tells the listener and closes the
 * dialog.
 */
public class MoveToDialog extends BaseFragmentDialog {

    /** A group the song can move to, and how many songs it holds. */
    public static class MoveToItem {
        private String name;
        private int count;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    /** Told of the picked group. */
    public interface OnMoveToSelectedListener {
        void onSelected(MoveToItem item);
    }

    private final LinearLayout list;
    private OnMoveToSelectedListener listener;

    public MoveToDialog(Context context) {
        super(context);
        setButtonMode(MODE_NONE);
        setTitle("移动到");
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addBodyViews(new View[]{list});
    }

    /** The groups, and the name of the one the song is in now. */
    public void setItems(List<MoveToItem> items, String currentName) {
        list.removeAllViews();
        int rowHeight = DisplayUtils.dip2px(getContext(), 48);
        for (final MoveToItem item : items) {
            final boolean current = TextUtils.equals(item.getName(), currentName);
            TextView row = new TextView(getContext());
            row.setText((current ? "✓ " : "") + item.getName() + " (" + item.count + ")");
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setTextColor(current ? SECONDARY_TEXT_COLOR : TEXT_COLOR);
            row.setEnabled(!current);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onSelected(item);
                    }
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
    }

    public void setOnMoveToSelectedListener(OnMoveToSelectedListener listener) {
        this.listener = listener;
    }
}

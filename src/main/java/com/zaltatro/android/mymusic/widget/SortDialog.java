package com.zaltatro.android.mymusic.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SortItem;

/**
 * Picks the order of a song list: one row per sort item, the current one marked; a tap on an item
 * that can be picked tells the listener and closes the dialog. from tells which page opened it.
 */
public class SortDialog extends BaseFragmentDialog {

    /** Told of the picked order. */
    public interface SortDialogListener {
        void onSortSelected(SortItem item);
    }

    private final int from;

    public SortDialog(Context context, int from, final SortDialogListener listener, int currentSortId, SortItem[] items) {
        super(context);
        this.from = from;
        setButtonMode(MODE_NONE);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int rowHeight = DisplayUtils.dip2px(context, 48);
        for (final SortItem item : items == null ? new SortItem[0] : items) {
            TextView row = new TextView(context);
            row.setText(item.id == currentSortId ? "✓ " + item.title : item.title);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setTextColor(item.enabled ? TEXT_COLOR : SECONDARY_TEXT_COLOR);
            row.setEnabled(item.enabled);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSortSelected(item);
                    }
                    dismiss();
                }
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
        addBodyViews(new View[]{list});
    }

    public void setDialogTitle(String title) {
        setTitle(title);
    }

    /** The page that opened the dialog (0 the music cloud, 1 the local songs). */
    public int getFrom() {
        return from;
    }
}

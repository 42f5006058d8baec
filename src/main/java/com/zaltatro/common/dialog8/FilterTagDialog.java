package com.zaltatro.common.dialog8;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the tag that a song list is filtered by: "全部" (no tag, an empty id) and then the tags
 * of the list, under the titles of their groups. A pick goes to the listener, which closes the
 * dialog.
 */
public class FilterTagDialog extends BaseFragmentDialog {

    public interface OnFilterTagSelectListener {
        /** tagId is empty for "全部". */
        void onFilterTagSelected(String tagId);
    }

    private OnFilterTagSelectListener listener;

    /** items: the tags and group titles, as loaded so far (the list may still be filling). */
    public FilterTagDialog(Context context, List<CategoryItem> items) {
        super(context);
        setTitle("筛选");
        setTitleVisible(true);
        setBodyView(buildTagList(context, items == null ? new ArrayList<CategoryItem>()
                : new ArrayList<CategoryItem>(items)));
    }

    public void setListener(OnFilterTagSelectListener listener) {
        this.listener = listener;
    }

    private View buildTagList(Context context, List<CategoryItem> items) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.addView(makeTagRow(context, "全部", ""));
        for (CategoryItem item : items) {
            if (item == null) {
                continue;
            }
            if (item.getType() == CategoryItem.TYPE_LABEL) {
                TextView label = new TextView(context);
                label.setText(item.getTitle());
                label.setTextColor(SECONDARY_TEXT_COLOR);
                label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                label.setPadding(0, dp(12), 0, dp(4));
                list.addView(label);
            } else if (item.getType() == CategoryItem.TYPE_TAG) {
                list.addView(makeTagRow(context, item.getTitle(), item.getTagId()));
            }
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return scroll;
    }

    private TextView makeTagRow(Context context, String title, final String tagId) {
        TextView row = new TextView(context);
        row.setText(title);
        row.setTextColor(TEXT_COLOR);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.setPadding(0, dp(10), 0, dp(10));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFilterTagSelected(tagId == null ? "" : tagId);
                } else {
                    dismiss();
                }
            }
        });
        return row;
    }
}

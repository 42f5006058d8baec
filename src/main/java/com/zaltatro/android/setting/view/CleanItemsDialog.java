package com.zaltatro.android.setting.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Asks which kinds of cache to clean: one row a kind, tapped to pick or drop it, and a button that
 * hands the picked rows to the listener and closes.
 */
public class CleanItemsDialog extends Dialog {

    public interface OnCleanListener {
        void onClean(ArrayList<CacheItem> selectItems);
    }

    private final OnCleanListener listener;
    private final LinearLayout rows;
    private ArrayList<CacheItem> items = new ArrayList<>();

    public CleanItemsDialog(Activity activity, OnCleanListener listener) {
        super(activity);
        this.listener = listener;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        rows = new LinearLayout(activity);
        rows.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(rows);
        content.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        Button clean = new Button(activity);
        clean.setText("清除缓存");
        clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<CacheItem> selected = new ArrayList<>();
                for (CacheItem item : items) {
                    if (item.isSelected()) {
                        selected.add(item);
                    }
                }
                dismiss();
                if (CleanItemsDialog.this.listener != null) {
                    CleanItemsDialog.this.listener.onClean(selected);
                }
            }
        });
        content.addView(clean);
        setContentView(content);
    }

    /** The rows to offer; their picked state is changed in place. */
    public void setItems(ArrayList<CacheItem> items) {
        this.items = items == null ? new ArrayList<CacheItem>() : items;
        rows.removeAllViews();
        for (final CacheItem item : this.items) {
            final TextView row = CacheListAdapter.createRow(getContext());
            CacheListAdapter.bindRow(row, item);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.toggleSelected();
                    CacheListAdapter.bindRow(row, item);
                }
            });
            rows.addView(row);
        }
    }
}

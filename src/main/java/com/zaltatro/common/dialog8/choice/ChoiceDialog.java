package com.zaltatro.common.dialog8.choice;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.common.dialog8.BaseFragmentDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom sheet of choices, each a row with an icon and a title; a disabled choice shows dimmed
 * and can't be picked. The caller builds it with initViews and setupContent, then sets the title,
 * the items and the click listener (position is the item's index).
 */
public class ChoiceDialog extends BaseFragmentDialog {

    /** One row of the dialog. */
    public static class ChoiceItem {
        private CharSequence title;
        private int iconRes;
        private boolean enabled = true;

        public ChoiceItem setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public ChoiceItem setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public ChoiceItem setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }
    }

    private final List<ChoiceItem> items = new ArrayList<>();
    private ListView listView;
    private ChoiceAdapter adapter;

    public ChoiceDialog(Context context) {
        super(context);
    }

    /** Makes the list that holds the rows and puts it in the dialog's body. */
    public void initViews() {
        if (listView != null) {
            return;
        }
        listView = new ListView(getContext());
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        setmBodyAreaNoPadding();
        setBodyView(listView);
        setButtonMode(MODE_NONE);
    }

    /** Binds the rows to the list; later setItems calls refresh it. */
    public void setupContent() {
        initViews();
        adapter = new ChoiceAdapter();
        listView.setAdapter(adapter);
    }

    public void setTitleSize(float sizeSp) {
        setTitleTextSize(sizeSp);
    }

    public void setItems(List<ChoiceItem> choices) {
        items.clear();
        if (choices != null) {
            items.addAll(choices);
        }
        if (adapter == null) {
            setupContent();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        initViews();
        listView.setOnItemClickListener(listener);
    }

    private class ChoiceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return items.get(position).enabled;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            ChoiceItem item = items.get(position);
            row.setText(item.title);
            row.setTextColor(TEXT_COLOR);
            row.setTextSize(15);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinHeight(dp(52));
            row.setPadding(dp(20), 0, dp(20), 0);
            row.setCompoundDrawablePadding(dp(14));
            row.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
            row.setAlpha(item.enabled ? 1f : 0.4f);
            return row;
        }
    }
}

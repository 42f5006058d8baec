package com.zaltatro.common.useraccount.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The accounts saved on this phone, under the user name field: a row per name with a delete button. */
public class SavedAccountAdapter extends BaseAdapter {

    /** Told when a row's delete button is pressed, with the row's position. */
    public interface OnDeleteListener {
        void onDelete(int position);
    }

    private final Context context;
    private final List<String> accounts;
    private OnDeleteListener onDeleteListener;

    public SavedAccountAdapter(Context context, List<String> accounts) {
        this.context = context;
        this.accounts = accounts == null ? new ArrayList<String>() : accounts;
    }

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.onDeleteListener = listener;
    }

    public String getAccount(int position) {
        return accounts.get(position);
    }

    public void remove(int position) {
        if (position >= 0 && position < accounts.size()) {
            accounts.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(pad, pad, pad, pad);
            holder = new Holder();
            holder.name = new TextView(context);
            row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.delete = new TextView(context);
            holder.delete.setText("×");
            holder.delete.setPadding(pad, 0, 0, 0);
            row.addView(holder.delete);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.name.setText(accounts.get(position));
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteListener != null) {
                    onDeleteListener.onDelete(position);
                }
            }
        });
        return convertView;
    }

    private static class Holder {
        TextView name;
        TextView delete;
    }
}

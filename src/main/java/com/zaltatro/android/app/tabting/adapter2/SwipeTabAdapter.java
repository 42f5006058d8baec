package com.zaltatro.android.app.tabting.adapter2;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.swipeTab.SwipeTabView;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabs of a swipe tab bar as a list of titles (the drop-down of SwipeTabPopup); a tap tells the listener which
 * tab was picked. The type is the kind of bar the tabs come from.
 */
public class SwipeTabAdapter extends RecyclerView.Adapter<SwipeTabAdapter.TabHolder> {

    public interface OnItemClickListener {
        void onItemClick(SwipeTabView.TabItem item, int position);
    }

    private final int type;
    private final List<SwipeTabView.TabItem> items = new ArrayList<>();
    private OnItemClickListener listener;

    public SwipeTabAdapter(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<SwipeTabView.TabItem> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    public void addItem(SwipeTabView.TabItem item) {
        items.add(item);
    }

    @Override
    public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.swipe_tab_popup_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final TabHolder holder, int position) {
        final SwipeTabView.TabItem item = items.get(position);
        holder.title.setText(item.title);
        holder.title.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class TabHolder extends RecyclerView.ViewHolder {
        final TextView title;

        TabHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.swipe_tab_popup_title);
        }
    }
}

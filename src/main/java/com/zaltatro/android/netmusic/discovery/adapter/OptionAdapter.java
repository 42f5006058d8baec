/*
 * Backs a list of category options in a KGCommRecyclerView, where each CategoryItem's type picks
 * its row. Type 1 is an action button, type 3 is a check button, and any other type is a plain
 * text label. setItems copies the items and rebuilds a parallel list of Boolean flags so that one
 * entry starts selected. Binding paints each button with the selected or normal state from its
 * flag. Tapping a button moves the single selection to that row, redraws the whole list, then
 * hands the item to the OnOptionSelectedListener.
 */
package com.zaltatro.android.netmusic.discovery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.CategoryItem;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.button.AbsButtonState;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.recyclerview.KGCommRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class OptionAdapter extends KGCommRecyclerView.Adapter {

    private List<CategoryItem> items = new ArrayList<>();
    /**
     * Kept the same length as items, one flag per position; when items is non-empty,
     * resetSelection leaves exactly one flag true.
     */
    private List<Boolean> selections = new ArrayList<>();
    private AbsButtonState selectedState;
    private AbsButtonState normalState;
    private Context context;
    private OnOptionSelectedListener listener;
    /**
     * Row that resetSelection marks as selected; a value at or past the item count falls back to
     * row 0.
     */
    private int selectedIndex = 0;
    /**
     * A null list is ignored and the current items stay; otherwise the elements are copied into
     * the adapter's own list, so later changes to the caller's list are not seen until setItems
     * runs again.
     */
    public void setItems(List<CategoryItem> items) {
        if (items == null) {
            return;
        }
        this.items.clear();
        this.items.addAll(items);
        resetSelection();
    }

    /**
     * With no items it returns without touching selections; otherwise, for example, 3 items with
     * selectedIndex 0 give flags [true, false, false].
     */
    private void resetSelection() {
        if (items.isEmpty()) {
            return;
        }
        selections.clear();
        for (int i = 0; i < items.size(); i++) {
            selections.add(false);
        }
        if (!selections.isEmpty()) {
            selections.set(selectedIndex < items.size() ? selectedIndex : 0, true);
        }
    }

    @Override
    public KGCommRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int type) {
        // The context saved here is the one onBoundViewHolder passes to dipToPx for text-row
        // margins.
        context = parent.getContext();
        if (type == 1) {
            return new ActionButtonHolder(LayoutInflater.from(context)
                    .inflate(R.layout.za, parent, false));
        } else if (type==3){
            return new CheckButtonHolder(LayoutInflater.from(context)
                    .inflate(R.layout.yx, parent, false));
        } else {
            return new TextHolder(LayoutInflater.from(context)
                    .inflate(R.layout.zb, parent, false));
        }
    }

    @Override
    public void onBoundViewHolder(KGCommRecyclerView.ViewHolder holder, int position) {
        // onMakeViewHolder chose the holder class from this same item type, so each cast below
        // matches the row.
        CategoryItem item = getItem(position);
        if (item.getType() == 1) {
            ((ActionButtonHolder) holder).actionButton.setText(item.getTitle());
            holder.itemView.setTag(((ActionButtonHolder) holder).actionButton);
            ((ActionButtonHolder) holder).actionButton.setButtonState(selections.get(position) ? selectedState : normalState);
            // The click handler is attached only when a listener exists at bind time, which is why
            // onOptionClicked calls the listener without a null check.
            if (listener != null) {
                ((ActionButtonHolder) holder).actionButton.setOnClickListener(new View.OnClickListener() {
                    public void handleClick(View view) {
                        onOptionClicked(position, item);
                    }

                    @Override
                    public void onClick(View view) {
                        // Any throwable from tracking is swallowed so the selection change below
                        // still runs.
                        try {
                            DataCollector.getInstance().trackClick(view);
                        } catch (Throwable localThrowable) {
                        }
                        handleClick(view);
                    }
                });
            }
        } else if (item.getType() == 3) {
            ((CheckButtonHolder)holder).checkButton.setText(item.getTitle());
            ((CheckButtonHolder)holder).checkButton.setButtonState(selections.get(position) ? selectedState : normalState);
            if (listener != null) {
                ((CheckButtonHolder)holder).checkButton.setOnClickListener(new View.OnClickListener() {
                    public void handleClick(View view) {
                        onOptionClicked(position, item);
                    }

                    @Override
                    public void onClick(View view) {
                        try {
                            DataCollector.getInstance().trackClick(view);
                        } catch (Throwable localThrowable) {
                        }
                        handleClick(view);
                    }
                });
            }
        } else {
            ((TextHolder) holder).label.setText(item.getTitle());
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)((TextHolder) holder).label.getLayoutParams();
            // The text row at position 1 gets a 20dp top margin and every other text row gets
            // 25dp, converted to pixels for the current display.
            lp.setMargins(0, DisplayUtil.dipToPx(context, position == 1 ? 20 : 25),0,0);
            ((TextHolder) holder).label.setLayoutParams(lp);
        }
    }
    /**
     * Clears every flag, then sets the one at position; position must be below the flag count or
     * List.set throws. It does not redraw anything by itself.
     */
    public void selectItem(int position) {
        if (!selections.isEmpty()) {
            for (int i = 0; i < selections.size(); i++) {
                selections.set(i, false);
            }
            selections.set(position, true);
        }
    }

    private void onOptionClicked(int position, CategoryItem item) {
        selectItem(position);
        // Redraws every row so the previously selected button goes back to normalState before the
        // listener receives the new item.
        notifyDataSetChanged();
        listener.onOptionSelected(item);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public CategoryItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemType(int position) {
        // The value returned here is the type that onMakeViewHolder receives when it picks a
        // holder.
        return items.get(position).getType();
    }

    class ActionButtonHolder extends KGCommRecyclerView.ViewHolder {
        private KGCommonButton actionButton;

        public ActionButtonHolder(View convertView) {
            super(convertView);
            this.actionButton = (KGCommonButton)convertView.findViewById(R.id.ga8);
        }
    }

    class CheckButtonHolder extends KGCommRecyclerView.ViewHolder {
        private KGCommonButton checkButton;

        public CheckButtonHolder(View convertView) {
            super(convertView);
            this.checkButton = (KGCommonButton)convertView.findViewById(R.id.g_r);
        }
    }

    class TextHolder extends KGCommRecyclerView.ViewHolder {
        private TextView label;

        public TextHolder(View convertView) {
            super(convertView);
            this.label = (TextView)convertView.findViewById(R.id.ga9);
        }
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(CategoryItem item);
    }
}

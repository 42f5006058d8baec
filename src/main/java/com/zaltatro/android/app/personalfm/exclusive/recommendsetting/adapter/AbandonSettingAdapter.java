/*
 * Holds a list of abandon-setting items, each wrapped in a CheckableItem so it carries a checked
 * flag, and binds them through one view type, 768. The selectionMode field switches between 1 and
 * 2, and each holder is told on refresh whether the mode is 2. selectAll, deselectAll and
 * enterSelectionMode change the checked flags, then recount them and report the count to the
 * SelectionListener. submitSelected collects the checked items and hands them to that listener
 * with sourceType. onItemClicked checks for a null listener, but notifySelectionChanged and
 * submitSelected call it directly, so set the listener before using selection.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.ItemContracts;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.model.RecommendSettingViewHolders;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.recommend.selection.CheckableItem;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class AbandonSettingAdapter extends KGRecyclerView.Adapter {
    /**
     * Starts at 1. enterSelectionMode sets it to 2 and exitSelectionMode sets it back to 1.
     * onBoundViewHolder passes (selectionMode == 2) to each holder.
     */
    private int selectionMode;
    /**
     * setItems refills this same list in place. getItems returns it directly, so checked flags
     * changed through that reference are counted by notifySelectionChanged.
     */
    protected ArrayList<CheckableItem<ItemContracts.RecommendSettingAbandonCommonItem>> items;
    private LayoutInflater inflater;
    private DelegateFragment fragment;
    public AbandonSettingAdapter.SelectionListener listener;
    /**
     * Passed back unchanged in onItemToggled and onSubmit, so the listener can tell which source
     * this adapter serves.
     */
    public int sourceType;

    public AbandonSettingAdapter(DelegateFragment f, int sourceType) {
        this.selectionMode = 1;
        this.items = new ArrayList();
        this.fragment = f;
        this.inflater = LayoutInflater.from(this.fragment.getContext());
        this.sourceType = sourceType;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {

       // Only 768 gets a holder. Any other type calls AppUtils.fail and returns null.
       switch (viewType) {
            case 768:
                 return new RecommendSettingViewHolders.AbandonItemViewHolder(this.inflater, parent, this);

             default:
                       AppUtils.fail("找不到对应的viewType");
                        return null;

        }

    }

    @Override
    public int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are left unbound.
        if(holder.getItemViewType() == 768){
             holder.refresh(this.items.get(position), position,
                Boolean.valueOf(this.selectionMode == 2));
        }
    }

    @Override
    public int getItemType(int position) {

        if(this.items==null){
            AppUtils.fail("没有设置数据");
        }
        // The type comes from the wrapped item, so items must report 768 to match the one case in
        // onMakeViewHolder.
        return this.items.get(position).getData().getItemViewType();

    }

    public void notifySelectionChanged() {
        int checkCount = 0;

        // Counts non-null checked entries. allChecked is true when the count equals the list size:
        // 3 of 3 gives (3, true), 2 of 3 gives (2, false), and an empty list gives (0, true).
        for(int allChecked = 0; allChecked < this.items.size(); ++allChecked) {
            CheckableItem item = (CheckableItem)this.items.get(allChecked);
            if(item != null && item.checked) {
                ++checkCount;
            }
        }

        this.listener.onSelectionChanged(checkCount, checkCount == this.items.size());
    }

    public void setItems(ArrayList<ItemContracts.RecommendSettingAbandonCommonItem> arrayList) {
        // Null entries are dropped, so positions refer to the compacted list. Nothing is redrawn
        // here, so callers must notify the view themselves.
        this.items.clear();
        for(int i = 0; i < arrayList.size(); ++i) {
            ItemContracts.RecommendSettingAbandonCommonItem item = arrayList.get(i);
            if(item != null){
                this.items.add(CheckableItem.wrap(item));
            }
        }
    }


    public ArrayList<CheckableItem<ItemContracts.RecommendSettingAbandonCommonItem>> getItems() {
        return this.items;
    }


    /**
     * Doesn't flip the checked flag itself; toggling is left to the listener, which receives the
     * raw item and sourceType.
     */
    public void onItemClicked(ItemContracts.RecommendSettingAbandonCommonItem item) {
        if(this.listener != null) {
            this.listener.onItemToggled(this.sourceType, item);
        }

    }

    public void enterSelectionMode() {
        // The mode is set before deselectAll, so the redraw it triggers already binds holders in
        // selection mode. The listener is then told again after the second redraw.
        this.selectionMode = 2;
        this.deselectAll();
         this.notifyDataSetChanged();
        notifySelectionChanged();

    }

    public void exitSelectionMode() {
        // Checked flags are kept here; they are cleared the next time enterSelectionMode runs
        // deselectAll.
        this.selectionMode = 1;
         this.notifyDataSetChanged();
    }

    public void selectAll() {

        for(int index = 0; index < this.items.size(); ++index) {
            CheckableItem item = (CheckableItem)this.items.get(index);
            if(item != null) {
                item.checked = true;
            }
        }
        // The listener hears the new count before the rows are redrawn.
        notifySelectionChanged();
       this.notifyDataSetChanged();

    }

    public void deselectAll() {
        for(int index = 0; index < this.items.size(); ++index) {
            CheckableItem item = (CheckableItem)this.items.get(index);
            if(item != null) {
                item.checked = false;
            }
        }
        notifySelectionChanged();
        this.notifyDataSetChanged();


    }

    public void submitSelected() {
        ArrayList chosenItems = new ArrayList();

        for(int index = 0; index < this.items.size(); ++index) {
            CheckableItem item = (CheckableItem)this.items.get(index);
            // Each submitted item is unchecked as it is collected, but no redraw or
            // selection-changed report follows. For example, with A and C checked out of A, B, C,
            // onSubmit receives [A's data, C's data].
            if(item != null && item.checked && item.getData() != null) {
                item.checked = false;
                chosenItems.add(item.getData());
            }
        }

        // When nothing is checked, a toast is shown and the listener is not called.
        if(chosenItems.size() == 0) {
            ToastUtils.showToast(this.fragment.getContext(), "未选中任何选项");
        } else {
            this.listener.onSubmit(this.sourceType, chosenItems);
        }

    }
    public void setListener(AbandonSettingAdapter.SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Receives selection counts, single-item toggles and the final submitted list, each tagged
     * with the adapter's sourceType where given.
     */
    public interface SelectionListener {
        void onSelectionChanged(int checkedCount, boolean allChecked);


        void onItemToggled(int sourceType, ItemContracts.RecommendSettingAbandonCommonItem item);

        void onSubmit(int sourceType, List<ItemContracts.RecommendSettingAbandonCommonItem> items);
    }
}

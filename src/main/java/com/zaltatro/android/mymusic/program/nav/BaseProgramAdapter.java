package com.zaltatro.android.mymusic.program.nav;

import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of programs in edit mode: besides its items it keeps which of them are selected, in the
 * order they were selected.
 */
public abstract class BaseProgramAdapter<T> extends AbstractKGRecyclerAdapter<T> {

    private final ArrayList<T> selectedItems = new ArrayList<T>();

    /** The selected items; the list itself, so a caller sees later changes. */
    public ArrayList<T> getSelectedItems() {
        return selectedItems;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public void selectItem(int position) {
        T item = getItem(position);
        if (item != null && !selectedItems.contains(item)) {
            selectedItems.add(item);
        }
    }

    public void unselectItem(int position) {
        T item = getItem(position);
        if (item != null) {
            selectedItems.remove(item);
        }
    }

    public void selectAllItems() {
        selectedItems.clear();
        selectedItems.addAll(getDatas());
    }

    public void clearSelection() {
        selectedItems.clear();
    }

    /** Takes the selected items out of the list and clears the selection. */
    public void removeSelectedItems() {
        getDatas().removeAll(selectedItems);
        selectedItems.clear();
    }

    /** Takes the given items (already gone from the list) out of the selection. */
    public void removeSelectedItems(List<T> items) {
        if (items != null) {
            selectedItems.removeAll(items);
        }
    }
}

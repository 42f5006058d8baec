package com.zaltatro.android.mymusic.program.nav;

/**
 * A program list that a long press switches into edit mode, where clicks pick rows for a batch
 * action instead of playing them. The selection itself is kept by BaseProgramAdapter.
 */
public abstract class ProgramNavAdapter<T> extends BaseProgramAdapter<T> {

    private boolean editMode;

    public boolean isEditMode() {
        return editMode;
    }

    /** Enters edit mode with the pressed row as the only one selected. */
    public void enterEditMode(int position) {
        editMode = true;
        clearSelection();
        selectItem(position);
        notifyDataSetChanged();
    }

    /** Leaves edit mode and drops the selection. */
    public void exitEditMode() {
        editMode = false;
        clearSelection();
        notifyDataSetChanged();
    }
}

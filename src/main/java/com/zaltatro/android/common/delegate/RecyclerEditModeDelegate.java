package com.zaltatro.android.common.delegate;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The edit mode of a page's recycler list ({@link DelegateFragment#enableRecyclerEditModeDelegate}).
 * The checked rows are kept in {@link EnvManager}'s selected list (the rows' check boxes read and
 * set it); this delegate starts and ends the mode, checks all rows or none from the edit bar's
 * select-all box ({@code R.id.edit_mode_select_all}), hands the checked rows' items to the page and
 * tells the page's {@link EditModeCallback} of each change.
 */
public class RecyclerEditModeDelegate {

    /** Each call does nothing unless the page overrides it; a name hands on to its other names. */
    public interface EditModeCallback {
        default void onEnterEditMode() {
            onEditModeStarted();
        }

        default void onEditModeStarted() {
        }

        default void onExitEditMode() {
            onEditModeExit();
        }

        default void onEditModeExit() {
            onEditModeFinished();
        }

        default void onEditModeFinished() {
            onCancel();
        }

        default void onCancel() {
        }

        /** All rows became checked (true) or not. */
        default void onSelectAllChanged(boolean allSelected) {
            onCheckAll(allSelected);
        }

        default void onCheckAll(boolean allSelected) {
            onSelectStateChanged(allSelected);
        }

        default void onSelectStateChanged(boolean allSelected) {
            onSelectChanged(allSelected);
        }

        default void onSelectChanged(boolean allSelected) {
        }

        /** The count of checked rows changed. */
        default void onCheckChanged() {
        }

        /** The edit bar's title, with the count of checked rows. */
        default void onTitleChanged(String title) {
            onEditTitleChanged(title);
        }

        default void onEditTitleChanged(String title) {
            onTitleTextChanged(title);
        }

        default void onTitleTextChanged(String title) {
            onEditPlayName(title);
        }

        default void onEditPlayName(String title) {
        }

        /** A menu of the edit bar was tapped, named by its key. */
        default void onItemChecked(String menuKey) {
        }

        /** The edit bar's delete was tapped. */
        default void onDeleteClick() {
        }

        default void onDeleteFinished(boolean soloDelete) {
            onComplete();
        }

        default void onComplete() {
        }

        default void onDeleteMessage(String message) {
            onMessage(message);
        }

        default void onMessage(String message) {
        }
    }

    public interface EditModeListener extends EditModeCallback {
    }

    public interface SimpleEditModeListener extends EditModeListener {
    }

    /** The select-all box was tapped. */
    public interface SelectAllListener {
        void onSelectAll();
    }

    /** All rows were checked (true) or unchecked from the select-all box. */
    public interface SelectionListener {
        void onSelectAll(boolean selectAll);
    }

    /** The edit bar's confirm button was tapped. */
    public interface ConfirmListener {
        void onConfirm();
    }

    /** An action of the edit bar was tapped. */
    public interface ActionListener {
        void onActionClick();
    }

    /** A row's action was used in the edit mode. */
    public interface ItemListener {
        void onAction();
    }

    private final DelegateFragment fragment;
    /** The broadcasts the song lists hear beside their edit mode; [3]: the local songs changed. */
    public static final String[] BROADCAST_ACTIONS = {"com.zaltatro.android.music.metachanged",
            "com.zaltatro.android.user_logout", "com.zaltatro.android.user_login_success",
            "com.zaltatro.android.action.local_audio_change"};
    private final EditModeCallback callback;
    private EditModeCallback deleteListener;
    /** Callbacks that hear the edit mode besides the page's own, in the order they came. */
    private final List<EditModeCallback> moreCallbacks = new ArrayList<>();
    private SelectAllListener selectAllListener;
    private SelectionListener selectionListener;
    private ConfirmListener confirmListener;
    private ActionListener actionListener;
    private ItemListener itemListener;
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private CheckBox selectAllCheckBox;
    private TextView rightMenu;
    private TextView selectionText;
    private boolean editMode;
    private int editType;
    private String sourcePath;
    private String title;
    private int titleFormat;

    public RecyclerEditModeDelegate(DelegateFragment fragment, EditModeCallback callback) {
        this.fragment = fragment;
        this.callback = callback != null ? callback : new EditModeCallback() {
        };
    }

    /** The callback hears the edit mode too, after the page's own; a callback is added once. */
    public void setEditModeCallback(EditModeCallback more) {
        if (more != null && more != callback && !moreCallbacks.contains(more)) {
            moreCallbacks.add(more);
        }
    }

    public void setEditModeListener(EditModeListener listener) {
        setEditModeCallback(listener);
    }

    /** Finds the edit bar's select-all box and its right menu in the page's views. */
    public void init() {
        View root = fragment.getView();
        if (root == null) {
            return;
        }
        if (root.findViewById(R.id.edit_mode_select_all) instanceof CheckBox) {
            selectAllCheckBox = (CheckBox) root.findViewById(R.id.edit_mode_select_all);
            selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectAllListener != null) {
                        selectAllListener.onSelectAll();
                    }
                    selectAll(((CompoundButton) v).isChecked());
                }
            });
        }
        if (root.findViewById(R.id.edit_mode_right_menu) instanceof TextView) {
            rightMenu = (TextView) root.findViewById(R.id.edit_mode_right_menu);
        }
        if (root.findViewById(R.id.edit_mode_selection_text) instanceof TextView) {
            selectionText = (TextView) root.findViewById(R.id.edit_mode_selection_text);
        }
    }

    /** The edit bar's text that tells how much is selected; null when the page's bar has none. */
    public TextView getSelectionTextView() {
        return selectionText;
    }

    public CheckBox getSelectAllCheckBox() {
        return selectAllCheckBox;
    }

    /** What is edited (the songs of a list, the downloads ...). */
    public void setEditType(int type) {
        editType = type;
    }

    public void setEditModeType(int type) {
        setEditType(type);
    }

    public void setMode(int type) {
        setEditType(type);
    }

    public int getEditType() {
        return editType;
    }

    public void setSourcePath(String path) {
        sourcePath = path;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setTitle(String title) {
        this.title = title;
        refreshTitle();
    }

    /** A format string with the count of checked rows for the edit bar's title. */
    public void setTitleFormat(int formatResId) {
        titleFormat = formatResId;
        refreshTitle();
    }

    public void setTitleCountFormat(int formatResId) {
        setTitleFormat(formatResId);
    }

    public void setSelectAllListener(SelectAllListener listener) {
        selectAllListener = listener;
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    public void setConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setItemListener(ItemListener listener) {
        itemListener = listener;
    }

    public void setOnDeleteClickListener(EditModeCallback listener) {
        deleteListener = listener;
    }

    public void setRightMenuText(String text) {
        if (rightMenu != null) {
            rightMenu.setText(text);
        }
    }

    public void setRightMenuEnabled(boolean enabled) {
        if (rightMenu != null) {
            rightMenu.setEnabled(enabled);
            rightMenu.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setRightMenuClickListener(View.OnClickListener listener) {
        if (rightMenu != null) {
            rightMenu.setOnClickListener(listener);
        }
    }

    /** Shows the right menu with its icon on the left of its text; {@code changed} redraws it. */
    public void setRightMenu(int iconResId, String text, boolean changed) {
        if (rightMenu == null) {
            return;
        }
        rightMenu.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
        rightMenu.setText(text);
        if (changed) {
            rightMenu.invalidate();
        }
    }

    /** Binds the list whose rows are edited and starts the edit mode on it. */
    public void bindAdapter(RecyclerView.Adapter adapter, RecyclerView recyclerView) {
        enterEditMode(adapter, recyclerView);
    }

    public void startEditMode(RecyclerView.Adapter adapter, RecyclerView recyclerView) {
        enterEditMode(adapter, recyclerView);
    }

    /** Starts the edit mode with no row checked; the rows redraw with their check boxes. */
    public void enterEditMode(RecyclerView.Adapter adapter, RecyclerView recyclerView) {
        this.adapter = adapter;
        this.recyclerView = recyclerView;
        if (editMode) {
            return;
        }
        EnvManager.clearSelectedList();
        editMode = true;
        callback.onEnterEditMode();
        for (EditModeCallback more : moreCallbacks) {
            more.onEnterEditMode();
        }
        notifyRows();
        refreshSelection();
    }

    /** Ends the edit mode: the checks are dropped and the rows redraw without their boxes. */
    public void exitEditMode() {
        if (!editMode) {
            return;
        }
        editMode = false;
        EnvManager.clearSelectedList();
        notifyRows();
        callback.onExitEditMode();
        for (EditModeCallback more : moreCallbacks) {
            more.onExitEditMode();
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isInEditMode() {
        return editMode;
    }

    /** The count of rows that can be checked: the adapter's data, else all its rows. */
    private int rowCount() {
        if (adapter instanceof AbstractKGRecyclerAdapter) {
            return ((AbstractKGRecyclerAdapter) adapter).getDataCount();
        }
        return adapter == null ? 0 : adapter.getItemCount();
    }

    public boolean isAllSelected() {
        int rows = rowCount();
        return rows > 0 && EnvManager.getSelectedSize() >= rows;
    }

    /** Checks all rows, or none. */
    public void selectAll(boolean all) {
        EnvManager.clearSelectedList();
        if (all) {
            for (int i = 0; i < rowCount(); i++) {
                EnvManager.addToSelectedList(i, adapter.getItemId(i));
            }
        }
        notifyRows();
        refreshSelection();
        if (selectionListener != null) {
            selectionListener.onSelectAll(all);
        }
    }

    public void toggleSelectAll() {
        selectAll(!isAllSelected());
    }

    /** The items of the checked rows, in the order of the rows. */
    public Object[] getSelectedItems() {
        if (!(adapter instanceof AbstractKGRecyclerAdapter)) {
            return new Object[0];
        }
        AbstractKGRecyclerAdapter data = (AbstractKGRecyclerAdapter) adapter;
        List<Object> items = new ArrayList<>();
        for (int position : EnvManager.getSelectedPositions()) {
            if (position >= 0 && position < data.getDataCount()) {
                items.add(data.getItem(position));
            }
        }
        return items.toArray();
    }

    /** The rows' checks changed: the select-all box, the title and the page hear of it. */
    public void refreshSelection() {
        boolean allSelected = isAllSelected();
        if (selectAllCheckBox != null) {
            selectAllCheckBox.setChecked(allSelected);
        }
        refreshTitle();
        callback.onCheckChanged();
        for (EditModeCallback more : moreCallbacks) {
            more.onCheckChanged();
        }
        callback.onSelectAllChanged(allSelected);
        for (EditModeCallback more : moreCallbacks) {
            more.onSelectAllChanged(allSelected);
        }
    }

    /** The edit bar's delete was tapped. */
    public void onDeleteClick() {
        if (deleteListener != null) {
            deleteListener.onDeleteClick();
        }
        callback.onDeleteClick();
        for (EditModeCallback more : moreCallbacks) {
            more.onDeleteClick();
        }
    }

    /** The edit bar's confirm was tapped. */
    public void onConfirm() {
        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
        if (actionListener != null) {
            actionListener.onActionClick();
        }
    }

    /** A row's action was used while editing. */
    public void onItemAction() {
        if (itemListener != null) {
            itemListener.onAction();
        }
    }

    private void refreshTitle() {
        String text = title;
        if (titleFormat != 0 && fragment.getContext() != null) {
            text = fragment.getContext().getString(titleFormat, EnvManager.getSelectedSize());
        }
        if (text != null) {
            callback.onTitleChanged(text);
            for (EditModeCallback more : moreCallbacks) {
                more.onTitleChanged(text);
            }
        }
    }

    private void notifyRows() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}

package com.zaltatro.android.common.delegate;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.remix.R;

/**
 * The edit mode of a page's list ({@link DelegateFragment#enableEditModeDelegate}): in it the rows
 * are checked by taps (the list's multiple choice), the select-all box of the page's edit bar
 * ({@code R.id.edit_mode_select_all}) checks all or none, and the page's {@link EditModeCallback}
 * hears when the mode starts and ends and when all rows become selected or not.
 */
public class EditModeDelegate {

    /** Each call does nothing unless the page overrides it; a name hands on to its other names. */
    public interface EditModeCallback {
        default void onEnterEditMode() {
            onEditModeEnter();
        }

        default void onEditModeEnter() {
            onEditStart();
        }

        default void onEditStart() {
        }

        default void onExitEditMode() {
            onEditEnd();
        }

        default void onEditEnd() {
            onEditCancelled();
        }

        default void onEditCancelled() {
        }

        /** All rows became selected (true) or not. */
        default void onSelectAllChanged(boolean allSelected) {
            onEditSelectionChanged(allSelected);
        }

        default void onEditSelectionChanged(boolean allSelected) {
        }

        /** The count of selected rows changed, as the edit bar shows it. */
        default void onSelectedCountChanged(String count) {
            onSelectionChanged();
        }

        default void onSelectionChanged() {
        }

        default void onTitleChanged(String title) {
            onEditTextChanged(title);
        }

        default void onEditTextChanged(String text) {
        }
    }

    public interface EditModeListener extends EditModeCallback {
    }

    /** Told when the count of selected rows changed. */
    public interface OnCountListener {
        void onCountChanged();
    }

    /** Told when the edit bar's action (its right-hand button) was tapped for the selected rows. */
    public interface OnConfirmListener {
        void onConfirm();
    }

    private OnCountListener countListener;
    private OnConfirmListener confirmListener;
    private long playlistId;

    /** The playlist whose songs are edited. */
    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    /** Ends edit mode and forgets what was edited, as the page sets the bar up anew. */
    public void reset() {
        if (editMode) {
            exitEditMode();
        }
        editType = 0;
        playlistId = 0L;
    }

    /** Shows or hides the edit bar's select-all box. */
    public void setCheckVisible(boolean visible) {
        if (selectAllCheckBox != null) {
            selectAllCheckBox.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The page's edit button (the list header's edit icon): its picture and right margin in pixels. */
    public void setIcon(int resId, int marginRight) {
        View root = fragment.getView();
        View button = root == null ? null : root.findViewById(R.id.ic_list_common_bar_header_editmode);
        if (button instanceof android.widget.ImageView) {
            ((android.widget.ImageView) button).setImageResource(resId);
        }
        if (button != null && button.getLayoutParams() instanceof android.view.ViewGroup.MarginLayoutParams) {
            ((android.view.ViewGroup.MarginLayoutParams) button.getLayoutParams()).rightMargin = marginRight;
            button.requestLayout();
        }
    }

    /** What a tap on the page's edit button does (usually entering edit mode). */
    public void setOnEditClickListener(View.OnClickListener listener) {
        View root = fragment.getView();
        View button = root == null ? null : root.findViewById(R.id.ic_list_common_bar_header_editmode);
        if (button != null) {
            button.setOnClickListener(listener);
        }
    }

    /** A tap on the page's edit button made from elsewhere (such as a menu): the button's listener runs. */
    public void onEditClick() {
        View root = fragment.getView();
        View button = root == null ? null : root.findViewById(R.id.ic_list_common_bar_header_editmode);
        if (button != null) {
            button.performClick();
        }
    }

    /**
     * The edit bar's action on the selected rows (its right-hand button) asked for from elsewhere,
     * such as a page's own delete button: the confirm listener acts as on that button's tap.
     */
    public void deleteSelected() {
        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
    }

    public void setOnCountListener(OnCountListener listener) {
        countListener = listener;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        confirmListener = listener;
    }

    private final DelegateFragment fragment;
    private final EditModeCallback callback;
    private ListView listView;
    private CheckBox selectAllCheckBox;
    private boolean editMode;
    private int editType;
    private String sourcePath;
    private String title;
    private int savedChoiceMode;
    private boolean lastAllSelected;
    private TextView selectedCountView;

    public EditModeDelegate(DelegateFragment fragment, EditModeCallback callback) {
        this.fragment = fragment;
        this.callback = callback != null ? callback : new EditModeCallback() {
        };
    }

    /** Finds the select-all box of the page's edit bar. */
    public void init() {
        View root = fragment.getView();
        if (root != null && root.findViewById(R.id.edit_mode_select_all) instanceof CheckBox) {
            selectAllCheckBox = (CheckBox) root.findViewById(R.id.edit_mode_select_all);
            selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAll(((CompoundButton) v).isChecked());
                }
            });
        }
        View confirm = root == null ? null : root.findViewById(R.id.edit_mode_right_menu);
        if (confirm != null) {
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmListener != null) {
                        confirmListener.onConfirm();
                    }
                }
            });
        }
    }

    /** The page goes away: edit mode ends and the select-all box is let go. */
    public void release() {
        if (isEditMode()) {
            exitEditMode();
        }
        if (selectAllCheckBox != null) {
            selectAllCheckBox.setOnClickListener(null);
            selectAllCheckBox = null;
        }
    }

    /** The select-all box is the page's own (e.g. in its list's header) instead of the edit bar's. */
    public void setSelectAllView(CheckBox checkBox) {
        selectAllCheckBox = checkBox;
        if (checkBox != null) {
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectAll(((CompoundButton) v).isChecked());
                }
            });
        }
    }

    /** A view of the page that shows how many rows are selected. */
    public void setSelectedCountView(TextView countView) {
        selectedCountView = countView;
    }

    public CheckBox getSelectAllCheckBox() {
        return selectAllCheckBox;
    }

    /** What is edited (the songs of a list, the downloads ...), for the page's edit bar. */
    public void setEditType(int type) {
        editType = type;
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

    /** The statistics id of the page being edited, which its edit actions report with. */
    private int pageId;

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public int getPageId() {
        return pageId;
    }

    public void setTitle(String title) {
        this.title = title;
        callback.onTitleChanged(title);
    }

    public String getTitle() {
        return title;
    }

    /** Starts the edit mode on the page's list (its list delegate's). */
    public void enterEditMode(int type) {
        setEditType(type);
        ListDelegate listDelegate = fragment.getListDelegate();
        if (listDelegate != null && listDelegate.getListView() != null) {
            enterEditMode(listDelegate.getListAdapter(), listDelegate.getListView());
        } else if (targetList != null) {
            enterEditMode(targetList.getAdapter(), targetList);
        }
    }

    /** The list the edit mode works on when the page has no list delegate (a page's inner tab list). */
    private ListView targetList;

    public void setTargetList(ListView targetList) {
        this.targetList = targetList;
    }

    /** Starts the edit mode on the list showing the adapter: its rows are checked by taps. */
    public void enterEditMode(ListAdapter adapter, ListView list) {
        if (editMode) {
            return;
        }
        listView = list;
        if (adapter != null && list.getAdapter() == null) {
            list.setAdapter(adapter);
        }
        savedChoiceMode = list.getChoiceMode();
        list.clearChoices();
        list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        editMode = true;
        lastAllSelected = false;
        callback.onEnterEditMode();
        refreshSelection();
    }

    public void exitEditMode() {
        if (!editMode) {
            return;
        }
        editMode = false;
        if (listView != null) {
            listView.clearChoices();
            listView.setChoiceMode(savedChoiceMode);
            listView.requestLayout();
        }
        callback.onExitEditMode();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isInEditMode() {
        return editMode;
    }

    private int rowCount() {
        return listView == null ? 0 : listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
    }

    public int getSelectedCount() {
        if (listView == null) {
            return 0;
        }
        int count = 0;
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        int first = listView.getHeaderViewsCount();
        for (int i = 0; checked != null && i < checked.size(); i++) {
            int position = checked.keyAt(i);
            if (checked.valueAt(i) && position >= first && position < first + rowCount()) {
                count++;
            }
        }
        return count;
    }

    /** The edit bar shows count as the number selected (the page hears it as a selection change). */
    public void setSelectedCount(int count) {
        callback.onSelectedCountChanged(String.valueOf(count));
    }

    public boolean isAllSelected() {
        int rows = rowCount();
        return rows > 0 && getSelectedCount() == rows;
    }

    /** Checks all rows, or none. */
    public void selectAll(boolean all) {
        if (listView == null) {
            return;
        }
        int first = listView.getHeaderViewsCount();
        for (int i = 0; i < rowCount(); i++) {
            listView.setItemChecked(first + i, all);
        }
        refreshSelection();
    }

    public void toggleSelectAll() {
        selectAll(!isAllSelected());
    }

    /** The rows' checks changed: the select-all box and the page hear of it. */
    public void refreshSelection() {
        boolean allSelected = isAllSelected();
        if (selectAllCheckBox != null) {
            selectAllCheckBox.setChecked(allSelected);
        }
        callback.onSelectedCountChanged(String.valueOf(getSelectedCount()));
        if (selectedCountView != null) {
            selectedCountView.setText(String.valueOf(getSelectedCount()));
        }
        if (countListener != null) {
            countListener.onCountChanged();
        }
        if (allSelected != lastAllSelected) {
            lastAllSelected = allSelected;
            callback.onSelectAllChanged(allSelected);
        }
    }
}

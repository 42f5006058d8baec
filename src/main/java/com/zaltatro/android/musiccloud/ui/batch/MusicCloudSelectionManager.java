/*
 * Runs multi-select edit mode for the cloud song list through the fragment's
 * RecyclerEditModeDelegate. A long press outside edit mode enters it and selects that row,
 * toggleItem flips single rows, and the delegate's select-all button goes to refreshSelection.
 * Which rows are selected is held in EnvManager's global list of positions and ids; this class
 * keeps only the inEditMode flag and a running byte total in selectedSize. After each change,
 * updateSelectionText rebuilds the header from EnvManager's count and that total. When the
 * delegate finishes editing, the global list is cleared, id-based selection is turned off and the
 * total is reset.
 */
package com.zaltatro.android.musiccloud.ui.batch;

import android.view.View;
import android.widget.CheckBox;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.RecyclerEditModeDelegate;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.musiccloud.ui.MusicCloudListAdapter4;
import com.zaltatro.android.musiccloud.ui.MusicCloudSongFragment;
import com.zaltatro.common.R;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class MusicCloudSelectionManager {
    private MusicCloudSongFragment fragment;
    private MusicCloudListAdapter4 adapter;
    private SelectionListener listener;
    /**
     * Set only after enterEditMode has set up the delegate; blocks re-entry and gates
     * exitEditMode.
     */
    private boolean inEditMode;
    private String sourcePath;
    /**
     * Kept apart from EnvManager's list: each toggle adds or subtracts one file size, and
     * refreshSelection rebuilds it from EnvManager's positions.
     */
    private long selectedSize = 0;

    public MusicCloudSelectionManager(MusicCloudSongFragment fragment,
                                      MusicCloudListAdapter4 adapter,
                                      String sourcePath) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.sourcePath = sourcePath;
        // Runs from the constructor, so the fragment's delegates and recycler view must already
        // exist when this manager is created.
        setupCallbacks();
    }

    private void setupCallbacks() {

        getEditModeDelegate().setEditModeCallback(editModeCallback);
        getEditModeDelegate().setSelectAllListener(new RecyclerEditModeDelegate.SelectAllListener() {
            @Override
            public void onSelectAll() {
                // Reported before refreshSelection, which flips the select-all box itself.
                reportEasyTrace("已上传云盘", sourcePath, "全选");

                refreshSelection();
            }
        });

        getRecyclerViewDelegate().getRecyclerView().setOnItemLongClickListener(itemLongClickListener);
    }

    /**
     * Sends one EasyTraceTask under the MUSIC_CLOUD_EDIT_MODE key carrying the given ft, fo and
     * svar1 values.
     */
    private void reportEasyTrace(String ft, String fo, String svar1) {
        EasyTraceTask trace = new EasyTraceTask(EasyTraceKeys.MUSIC_CLOUD_EDIT_MODE);
        trace.setFt(ft);
        trace.setFo(fo);
        trace.setSvar1(svar1);
        StatisticsReporter.report(trace);
    }


    private RecyclerEditModeDelegate.EditModeCallback editModeCallback =
            new RecyclerEditModeDelegate.EditModeCallback() {
                @Override
                public void onEditPlayName(String editPlayName) {
                }

                @Override
                public void onEditModeFinished() {
                    // exitEditMode runs while inEditMode is still true, so it reaches the delegate
                    // and notifies the listener; the flag and total are reset only afterwards.
                    exitEditMode();
                    // Undoes the id-based selection that enterEditMode turned on.
                    EnvManager.clearSelectedList();
                    EnvManager.setSeleteIsUseID(false);

                    // Runs only when exitEditMode did not notify (flag already false), so a set
                    // listener hears onEditModeExited exactly once per finish.
                    if (listener != null && !inEditMode) {
                        listener.onEditModeExited();
                    }
                    inEditMode = false;
                    selectedSize = 0;
                }

                @Override
                public void onEditModeStarted() {
                }

                @Override
                public void onSelectAllChanged(boolean isAllSelected) {
                }
            };

    public void enterEditMode() {
        // Repeated calls return here, so the adapter is never bound twice.
        if (inEditMode) {
            return;
        }

        adapter.setEditMode(true);

        getEditModeDelegate().setEditType(23);
        getEditModeDelegate().setSourcePath(getSourcePath());
        getEditModeDelegate().setTitle(getActivity().getString(R.string.kg_listen_slide_menu_music_cloud));
        getEditModeDelegate().bindAdapter(adapter, getRecyclerViewDelegate().getRecyclerView());

        // The header starts at zero songs, but selectedSize is kept, because handleLongPress adds
        // its row's size before calling here.
        updateSelectionText(0, 0);
        EnvManager.setSeleteIsUseID(true);

        if (listener != null) {
            listener.onEditModeEntered();
        }
        // Set after the listener runs, so onEditModeEntered still sees isInEditMode() return
        // false.
        inEditMode = true;
    }

    public void toggleItem(KGRecyclerView parent, View view, int position, long id) {
        // Rows without this checkbox are ignored, leaving the selection and the total unchanged.
        CheckBox checkBox = (CheckBox) view.findViewById(com.zaltatro.android.remix.R.id.qa);
        if (checkBox != null) {

            // The target state is worked out before the box flips, so EnvManager and the
            // select-all box follow it; the row's box flips only after syncSelectAllState.
            boolean checked = !checkBox.isChecked();

            MusicCloudFile musicCloudFile = adapter.getItem(position);

            updateSelectedList(id, checked, position);
            syncSelectAllState();
            checkBox.toggle();

            // E.g. selecting a 4 MB file and then a 3 MB file gives 7 MB; unchecking the first
            // leaves 3 MB.
            long fileSize = musicCloudFile.getFileSize();
            if (checked) {
                selectedSize += fileSize;
            } else {
                selectedSize -= fileSize;
            }

            updateSelectionText(EnvManager.getSelectedSize(), selectedSize);
        }
    }

    public void handleLongPress(KGRecyclerView parent, View view, int position, long id) {
        MusicCloudFile musicCloudFile = adapter.getItem(position);
        if (musicCloudFile == null) {
            return;
        }

        // Added before enterEditMode, which does not reset the total, so the pressed row's size is
        // its first term.
        long fileSize = musicCloudFile.getFileSize();
        selectedSize += fileSize;

        EasyTraceTask trace = new EasyTraceTask(EasyTraceKeys.MUSIC_CLOUD_EDIT_MODE);
        trace.setSvar1("长按选择");
        trace.setFo(fragment.sourceLabel);
        trace.setFt("已上传云盘");

        // Entering edit mode binds the adapter to the delegate before the row is added and
        // isAllSelected is asked.
        enterEditMode();
        StatisticsReporter.report(trace);

        updateSelectedList(id, true, position);

        if (getEditModeDelegate().isAllSelected()) {
            setSelectAllChecked(true);
        } else {
            setSelectAllChecked(false);
        }

        adapter.notifyDataSetChanged();
        updateSelectionText(EnvManager.getSelectedSize(), selectedSize);
    }

    public void refreshSelection() {
        // Zeroed even when the adapter is null, in which case the header is not refreshed.
        selectedSize = 0;

        if (adapter == null) {
            return;
        }

        if (getEditModeDelegate().getSelectAllCheckBox() != null) {
            // The box flips first and its new state decides whether resetSelection refills
            // EnvManager with every item or leaves it empty; the total is then summed over the
            // selected positions, skipping null items.
            toggleSelectAll();
            resetSelection(getEditModeDelegate().getSelectAllCheckBox().isChecked());
            for (int index : EnvManager.getSelectedPositions()) {
                MusicCloudFile musicCloudFile = adapter.getItem(index);
                if (musicCloudFile != null) {
                    long fileSize = musicCloudFile.getFileSize();
                    selectedSize += fileSize;
                }
            }
        }
        adapter.notifyDataSetChanged();
        updateSelectionText(EnvManager.getSelectedSize(), selectedSize);
    }

    public void toggleSelectAll() {
        if (getEditModeDelegate().getSelectAllCheckBox() != null) {
            getEditModeDelegate().getSelectAllCheckBox().toggle();
        }
    }

    /**
     * The size suffix is added only when selectedCount > 0, so zero selections show no size
     * whatever size holds; without a text view nothing happens.
     */
    public void updateSelectionText(int selectedCount, long size) {
        if (getEditModeDelegate().getSelectionTextView() != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("已选");
            builder.append(selectedCount);
            builder.append("首歌");
            if (selectedCount > 0) {
                builder.append("共").append(MusicCloudHelper.formatSize(size));
            }
            getEditModeDelegate().getSelectionTextView().setText(builder.toString());
        }
    }

    public void setSelectAllChecked(boolean selectAllChecked) {

        if (getEditModeDelegate().getSelectAllCheckBox() != null) {
            getEditModeDelegate().getSelectAllCheckBox().setChecked(selectAllChecked);
        }
    }

    private RecyclerEditModeDelegate getEditModeDelegate() {
        return fragment.getRecyclerEditModeDelegate();
    }

    private RecyclerViewDelegate getRecyclerViewDelegate() {
        return fragment.getRecyclerViewDelegate();
    }

    private String getSourcePath() {
        return fragment.getSourcePath();
    }

    public AbsBaseActivity getActivity() {
        return fragment.getContext();
    }

    public void addEditModeCallback(RecyclerEditModeDelegate.EditModeCallback callback) {
        getEditModeDelegate().setEditModeCallback(callback);
    }

    public void exitEditMode() {
        // Acts only while inEditMode is true; the flag itself is cleared in onEditModeFinished,
        // not here.
        if (getEditModeDelegate() != null && inEditMode) {
            getEditModeDelegate().exitEditMode();
            if (listener != null) {
                listener.onEditModeExited();
            }
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public interface SelectionListener {
        void onEditModeEntered();

        void onEditModeExited();
    }

    private KGRecyclerView.OnItemLongClickListener itemLongClickListener =
            new KGRecyclerView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(KGRecyclerView parent, View view, int position, long id) {
                    // Negative positions and presses during edit mode are consumed (true) without
                    // touching the selection, so only a long press outside edit mode starts
                    // selecting.
                    if (position < 0) {
                        return true;
                    }

                    if (isInEditMode()) {
                        return true;
                    }

                    handleLongPress(parent, view, position, id);
                    return true;
                }
            };

    public boolean isInEditMode() {
        return inEditMode;
    }

    private void updateSelectedList(long id, boolean checked, int position) {
        if (checked) {
            EnvManager.addToSelectedList(position, id);
        } else {
            EnvManager.removeFromSelectedList(position, id);
        }
    }

    private void resetSelection(boolean selectAll) {
        EnvManager.clearSelectedList();
        if (selectAll) {
            // The list is cleared first, so select-all refills it from the adapter's id arrays
            // with no stale entries left.
            EnvManager.addToSelectedList(adapter.getSelectedIds(), adapter.getItemIdArray());
        }
    }

    private void syncSelectAllState() {
        // E.g. 10 rows with 10 selected checks the box, while 9 selected unchecks it.
        if (adapter.getCount() != EnvManager.getSelectedSize()) {
            setSelectAllChecked(false);
        } else {
            setSelectAllChecked(true);
        }
    }
}

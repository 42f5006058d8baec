/*
 * Drives the multi-select edit mode of the cloud music list, either for local backup candidates
 * (source type 1) or for files already in the cloud (source type 2). Entering edit mode loads that
 * source's files into the adapter, maps each file's key to its 1-based row in fileIndexes, and
 * hands the adapter to the edit-mode delegate. toggleItemSelection, long presses and select-all
 * then update three stores together: selectedFiles, the global selection list in EnvManager, and
 * the byte total selectedBytes that feeds the summary text. Cancel clears all of them and resets
 * the source type to 0.
 */
package com.zaltatro.android.musiccloud.ui.batch;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.RecyclerEditModeDelegate;
import com.zaltatro.android.common.delegate.RecyclerViewDelegate;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.musiccloud.ui.MusicCloudListAdapter2;
import com.zaltatro.android.musiccloud.ui.MusicCloudMainTabFragment;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SelectionController {
    /**
     * Cancel path of the edit-mode delegate. notified is captured before exitEditMode because
     * exitEditMode already calls onExitEditMode when edit mode is on and a delegate exists. The
     * later call fires only when that did not happen, so the callback runs once either way.
     */
    private RecyclerEditModeDelegate.EditModeListener editModeListener = new RecyclerEditModeDelegate.EditModeListener() {
        @Override
        public void onCancel() {
            boolean notified = SelectionController.this.editMode && SelectionController.this.getEditModeDelegate() != null;
            SelectionController.this.exitEditMode();
            // Unlike exitEditMode, cancel also drops every selection: the local maps, the
            // EnvManager list and its ID-based flag.
            SelectionController.this.selectedFiles.clear();
            SelectionController.this.fileIndexes.clear();
            EnvManager.clearSelectedList();
            EnvManager.setSeleteIsUseID(false);

            if (!notified && SelectionController.this.listener != null) {
                SelectionController.this.listener.onExitEditMode();
            }
            SelectionController.this.editMode = false;
            // Source type 0 means no source; getFileKey then falls back to lastModified.
            SelectionController.this.sourceType = 0;
            SelectionController.this.selectedBytes = 0;
            SelectionController.this.lastKey = "";
        }

        @Override
        public void onMessage(String str) {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onSelectChanged(boolean checked) {
        }
    };
    private View tipContainer;
    private MusicCloudMainTabFragment fragment;
    private String lastKey;
    /**
     * Sum of getFileSize over the selected files. Toggles and long presses keep it up to date step
     * by step, and refreshSelectAll rebuilds it from zero.
     */
    private long selectedBytes = 0;
    /**
     * Selected files keyed by getFileKey. Being a ConcurrentHashMap, it allows neither null keys
     * nor null values.
     */
    private Map<Long, MusicCloudFile> selectedFiles = new ConcurrentHashMap<>();
    private TextView tipText;
    /**
     * Maps a file key to its 1-based row in the current list, as written by rebuildIndex;
     * updateSelection takes its indexes from here.
     */
    private Map<Long, Integer> fileIndexes = new ConcurrentHashMap<>();
    private boolean editMode;
    public MusicCloudListAdapter2 adapter;
    private SelectionCallback listener;
    /**
     * 0 when not editing, 1 for local files, 2 for cloud files; it also decides which key
     * getFileKey returns.
     */
    private int sourceType;

    public SelectionController(MusicCloudMainTabFragment fragment, MusicCloudListAdapter2 adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.sourceType = 0;
        // The fragment's delegates must already exist, because setupListeners registers on them at
        // once.
        this.setupListeners();
    }

    private void setupListeners() {
        this.adapter.setMultiSelectListener(new MusicCloudListAdapter2.GroupSelectListener() {
            @Override
            public void onGroupSelected(String s) {
                // Any group key other than the cloud one opens the local list. Entering does
                // nothing if edit mode is already on, though the trace is still sent.
                if (!s.equals("group_music_cloud")) {
                    SelectionController.this.showLocalList();
                    BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.MUSIC_CLOUD_EDIT_TAB)
                            .setSvar1("本地"));
                } else {
                    SelectionController.this.showCloudList();
                    BackgroundServiceUtil.trace(new EasyTraceTask(EasyTraceEvent.MUSIC_CLOUD_EDIT_TAB)
                            .setSvar1("云盘"));
                }
            }
        });
        this.adapter.setEditStartListener(new MusicCloudListAdapter2.EditStartListener() {
            @Override
            public void onEditStart() {
                // Starting an edit from the adapter leaves this controller's edit mode.
                SelectionController.this.exitEditMode();
            }
        });
        this.getEditModeDelegate().setEditModeListener(this.editModeListener);
        this.getEditModeDelegate().setSelectAllListener(new RecyclerEditModeDelegate.SelectAllListener() {
            @Override
            public void onSelectAll() {
                SelectionController.this.refreshSelectAll();
            }
        });
        this.getEditModeDelegate().setConfirmListener(new RecyclerEditModeDelegate.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Emptiness is judged from the EnvManager list, not from selectedFiles.
                if (EnvManager.isSelectedEmpty()) {
                    SelectionController.this.showToast("请选择歌曲");
                } else {
                    SelectionController.this.onConfirmSelection();
                }
            }
        });
        // longPressListener is declared further down, but as a field initializer it is assigned
        // before the constructor body runs, so it is not null here.
        this.getRecyclerViewDelegate().getRecyclerView().setOnItemLongClickListener(this.longPressListener);
    }

    public void setTipViews(View tipContainer, TextView tipText) {
        this.tipContainer = tipContainer;
        this.tipText = tipText;
    }

    /**
     * setTipViews must be called first for source types 1 and 2; type 0 leaves the tip views
     * untouched. With 12 files in the adapter, type 1 shows 12 followed by the local-backup
     * caption.
     */
    public void refreshTipText() {
        int szie = this.sourceType;
        String tip;
        switch (szie) {
            case 1:
                int count = this.adapter.getTotalCount();
                tip = count + "首本地可备份歌曲";
                this.tipContainer.setVisibility(View.VISIBLE);
                this.tipText.setText(tip);
                break;
            case 2:
                this.tipContainer.setVisibility(View.VISIBLE);
                tip = "云盘歌曲永不丢失，多终端随时听";
                this.tipText.setText(tip);
                break;
        }
    }

    public void showLocalList() {
        this.enterEditMode(1);
    }

    public void reloadList() {
        this.loadList(this.sourceType);
    }

    /**
     * Reloads one source off the main thread: the query runs on the io scheduler and the result is
     * applied on the main thread. Type 1 reads local files; any other type asks MusicCloudManager
     * with true.
     */
    public void loadList(final int type) {
        String tag = "";
        Observable
                .just(tag)
                .map(new Func1() {
                    public ArrayList<MusicCloudFile> queryFiles(String tag) {
                        return type == 1 ? SelectionController.this.loadLocalFiles() : MusicCloudManager.getInstance().loadFiles(true);
                    }

                    @Override
                    public Object call(Object target) {
                        return queryFiles((String) target);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    public void applyResult(ArrayList<MusicCloudFile> result) {
                        SelectionController.this.adapter.setGroupFiles(result, type == 1 ? "group_local_music_un_backup" : "group_music_cloud");
                        // With restore on, every previously selected key that is still present is
                        // selected again at its new position, so a selection survives a reload.
                        // selectedBytes is not recomputed here.
                        SelectionController.this.rebuildIndex(result, true);
                        int selectedSize = EnvManager.getSelectedSize();
                        SelectionController.this.updateSelectionText(selectedSize, SelectionController.this.selectedBytes);
                        SelectionController.this.syncSelectAllState();
                        SelectionController.this.adapter.notifyDataSetChanged();
                        SelectionController.this.refreshTipText();
                    }

                    @Override
                    public void call(Object o) {
                        applyResult((ArrayList<MusicCloudFile>) o);
                    }
                });
    }

    public void showCloudList() {
        this.enterEditMode(2);
    }

    /**
     * Returns at once if already editing, so the source cannot be switched without leaving edit
     * mode first. sourceType is set before rebuildIndex because getFileKey reads it to choose the
     * key.
     */
    public void enterEditMode(int sourceType) {
        if (this.editMode) {
            return;
        }
        this.sourceType = sourceType;
        this.adapter.setEditMode(true);
        ArrayList<MusicCloudFile> files;
        if (sourceType == 2) {
            files = new ArrayList<>(MusicCloudManager.getInstance().loadFiles(false));
            this.adapter.setGroupFiles(files, "group_music_cloud");
            this.getEditModeDelegate().setEditType(23);
        } else {
            ArrayList<MusicCloudFile> f = this.loadLocalFiles();
            files = new ArrayList<>(f);
            this.adapter.setGroupFiles(files, "group_local_music_un_backup");
            this.getEditModeDelegate().setEditType(26);
        }

        // Restore is off, so the EnvManager selection is kept as it is. A long press relies on
        // this index being ready before it selects its row.
        this.rebuildIndex(files, false);
        this.getEditModeDelegate().setSourcePath(this.getSourcePath());
        this.getEditModeDelegate().setTitle(this.getActivityContext().getString(com.zaltatro.common.R.string.kg_listen_slide_menu_music_cloud));
        this.getEditModeDelegate().startEditMode(this.adapter, this.getRecyclerViewDelegate().getRecyclerView());
        // The shown count and size start at zero; callers that already hold a selection, such as
        // onItemLongPress, overwrite the text afterwards.
        this.updateSelectionText(0, 0L);
        EnvManager.setSeleteIsUseID(true);

        if (SelectionController.this.listener != null) {
            SelectionController.this.listener.onEnterEditMode();
        }

        this.refreshTipText();
        this.editMode = true;
    }

    /**
     * The new state is the opposite of the checkbox's current one, and the checkbox is toggled
     * only after the selection is recorded. Select-all is checked exactly when the adapter's total
     * equals the global selected count. Example: with selectedBytes at 5,000,000, checking a
     * 3,000,000-byte file gives 8,000,000, and unchecking it returns to 5,000,000.
     */
    public void toggleItemSelection(KGRecyclerView parent, View itemView, int position, long id) {
        CheckBox checkBox = (CheckBox) itemView.findViewById(com.zaltatro.android.remix.R.id.qa);
        if (checkBox != null) {
            boolean checked = !checkBox.isChecked();
            MusicCloudFile file = this.adapter.getFileAt(position);
            this.updateSelection(file, id, checked);
            if (this.adapter.getTotalCount() != EnvManager.getSelectedSize()) {
                this.setSelectAllChecked(false);
            } else {
                this.setSelectAllChecked(true);
            }

            checkBox.toggle();
            long size = file.getFileSize();
            if (checked) {
                this.selectedBytes += size;
            } else {
                this.selectedBytes -= size;
            }

            this.updateSelectionText(EnvManager.getSelectedSize(), this.selectedBytes);
        }
    }

    /**
     * Starts edit mode from a long press on a file row and selects that row; group headers and
     * rows without a file are ignored. The group key picks the source: the local-backup group
     * enters local mode, and anything else enters cloud mode.
     */
    public void onItemLongPress(final KGRecyclerView parent, View view, int position, long id) {
        Object item = this.adapter.resolveItemAt(position, false);
        if (item != null) {
            if (item instanceof MusicCloudListAdapter2.MusicCloudGroup) {
                return;
            }
            MusicCloudListAdapter2.GroupFileItem fileItem = (MusicCloudListAdapter2.GroupFileItem) item;
            MusicCloudFile file = fileItem.getFile();
            if (file == null) {
                return;
            }

            long size = file.getFileSize();
            String groupKey = fileItem.getGroupKey();
            // The size is added before edit mode starts. enterEditMode does not reset
            // selectedBytes, and the final updateSelectionText shows this total.
            this.selectedBytes = this.selectedBytes + size;

            EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.MUSIC_CLOUD_LONG_PRESS);
            task.setSvar1("长按选择");
            task.setFo(this.fragment.sourceLabel);
            if ("group_local_music_un_backup".equals(groupKey)) {
                task.setFt("本地可备份");
                this.showLocalList();
            } else {
                task.setFt("已上传云盘");
                this.showCloudList();
            }

            StatisticsReporter.report(task);
            MusicCloudFile musicCloudFile = fileItem.getFile();
            // Must come after the show call, because updateSelection reads fileIndexes, which
            // enterEditMode has just rebuilt for this source.
            this.updateSelection(musicCloudFile, id, true);
            if (this.getEditModeDelegate().isAllSelected()) {
                this.setSelectAllChecked(true);
            } else {
                this.setSelectAllChecked(false);
            }

            this.adapter.notifyDataSetChanged();
            this.updateSelectionText(EnvManager.getSelectedSize(), this.selectedBytes);
        }
    }

    /**
     * Runs when the delegate reports select-all. The checkbox is flipped first, and its new state
     * decides whether every file is selected or all are cleared. The byte total is then rebuilt
     * from zero by summing the file sizes at each selected position, skipping group rows. Without
     * an adapter, only the total is zeroed.
     */
    public void refreshSelectAll() {
        this.selectedBytes = 0;
        if (this.adapter == null) {
            return;
        }

        if (SelectionController.this.getEditModeDelegate().getSelectAllCheckBox() != null) {
            SelectionController.this.toggleSelectAll();
            SelectionController.this.selectAllItems(SelectionController.this.getEditModeDelegate().getSelectAllCheckBox().isChecked());
            for (int position : EnvManager.getSelectedPositions()) {
                Object item = SelectionController.this.adapter.resolveItemAt(position, false);
                if (item != null && !(item instanceof MusicCloudListAdapter2.MusicCloudGroup)) {
                    MusicCloudListAdapter2.GroupFileItem groupItem = (MusicCloudListAdapter2.GroupFileItem) item;
                    long size = groupItem.getFile().getFileSize();
                    SelectionController.this.selectedBytes = SelectionController.this.selectedBytes + size;
                }
            }
        }

        this.adapter.notifyDataSetChanged();
        this.updateSelectionText(EnvManager.getSelectedSize(), this.selectedBytes);
    }

    public void toggleSelectAll() {
        if (SelectionController.this.getEditModeDelegate().getSelectAllCheckBox() != null) {
            SelectionController.this.getEditModeDelegate().getSelectAllCheckBox().toggle();
        }
    }

    /**
     * Builds the summary line. For any source other than cloud, the value returned by
     * getLastUploadTime is used as a byte limit: once the selection exceeds it with at least one
     * song, the selected size is drawn in red. Otherwise plain text is used. Cloud mode shows the
     * size only for a non-empty selection, while local mode always shows both size and limit, even
     * at zero songs.
     */
    public void updateSelectionText(int selectedCount, long selectedBytes) {
        if (SelectionController.this.getEditModeDelegate().getSelectionTextView() != null) {
            String sizeText;
            if (this.sourceType != 2) {
                long maxSize = MusicCloudManager.getInstance().getLastUploadTime();
                if (selectedBytes > maxSize && selectedCount > 0) {
                    sizeText = "已选" + selectedCount + "首歌共";
                    String bytesStr = MusicCloudHelper.formatSize(selectedBytes);
                    String sizeLimitStr = MusicCloudHelper.formatSize(MusicCloudManager.getInstance().getLastUploadTime());
                    String msg = sizeText + bytesStr + "/" + sizeLimitStr;
                    // The span covers only the byte text. The prefix for 3 songs is 6 characters,
                    // so the red span starts at 6 and ends at 6 plus the length of the formatted
                    // size.
                    int start = sizeText.length();
                    int end = start + bytesStr.length();
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    ssb.append(msg);
                    int color = Color.parseColor("#E9443E");
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                    // 34 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE.
                    ssb.setSpan(colorSpan, start, end, 34);
                    SelectionController.this.getEditModeDelegate().getSelectionTextView().setText(ssb);
                    return;
                }
            }

            StringBuilder builder = new StringBuilder();
            builder.append("已选");
            builder.append(selectedCount);
            builder.append("首歌");
            if (this.sourceType == 2) {
                if (selectedCount > 0) {
                    builder.append("共");
                    builder.append(MusicCloudHelper.formatSize(selectedBytes));
                }
            } else {
                builder.append("共");
                builder.append(MusicCloudHelper.formatSize(selectedBytes));
                builder.append("/" + MusicCloudHelper.formatSize(MusicCloudManager.getInstance().getLastUploadTime()));
            }

            SelectionController.this.getEditModeDelegate()
                    .getSelectionTextView()
                    .setText(builder.toString());
        }
    }

    public void setSelectAllChecked(boolean checked) {
        if (SelectionController.this.getEditModeDelegate().getSelectAllCheckBox() != null) {
            SelectionController.this.getEditModeDelegate().getSelectAllCheckBox().setChecked(checked);
        }

    }

    private void onConfirmSelection() {
    }

    private RecyclerEditModeDelegate getEditModeDelegate() {
        return this.fragment.getRecyclerEditModeDelegate();
    }

    private RecyclerViewDelegate getRecyclerViewDelegate() {
        return this.fragment.getRecyclerViewDelegate();
    }

    private String getSourcePath() {
        return this.fragment.getSourcePath();
    }

    public AbsBaseActivity getActivityContext() {
        return this.fragment.getContext();
    }

    private void showToast(String message) {
        this.fragment.showToast(message);
    }

    public void setEditModeCallback(RecyclerEditModeDelegate.EditModeCallback callback) {
        SelectionController.this.getEditModeDelegate().setEditModeCallback(callback);
    }

    /**
     * Acts only while editing. The adapter is reloaded with both lists and switched out of edit
     * mode before the delegate exits, and then the callback runs. Unlike the cancel path, the
     * selection stores are not cleared here.
     */
    public void exitEditMode() {
        if (this.getEditModeDelegate() != null && this.editMode) {
            this.saveSelection();
            this.getEditModeDelegate().exitEditMode();
            this.editMode = false;
            if (this.listener != null) {
                this.listener.onExitEditMode();
            }
        }
    }

    /**
     * Reloads the local list and a copy of the cloud list, turns the adapter's edit mode off and
     * gives it both lists.
     */
    private void saveSelection() {
        ArrayList<MusicCloudFile> localFiles = this.loadLocalFiles();
        ArrayList<MusicCloudFile> cloudFiles = new ArrayList<>(MusicCloudManager.getInstance().loadFiles(false));
        this.adapter.setEditMode(false);
        this.adapter.setLocalAndCloudFiles(localFiles, cloudFiles);
    }

    /**
     * Wraps each entry of the filtered local music list in a MusicCloudFile; an empty source gives
     * an empty list. loadList calls it on the io scheduler, and other callers run it on their own
     * thread.
     */
    private ArrayList<MusicCloudFile> loadLocalFiles() {
        ArrayList<MusicCloudFile> result = new ArrayList<>();
        List<LocalMusic> listBackup = MusicCloudManager.getInstance().getFilteredLocalMusicList();
        for (LocalMusic next : listBackup) {
            result.add(new MusicCloudFile(next));
        }

        return result;
    }

    public void setSelectionCallback(SelectionCallback callback) {
        this.listener = callback;
    }

    public boolean isEditMode() {
        return this.editMode;
    }

    /**
     * Always consumes the long press; negative positions and presses while already editing do
     * nothing more.
     */
    private KGRecyclerView.OnItemLongClickListener longPressListener = new KGRecyclerView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(KGRecyclerView parent, View view, int position, long id) {
            if (position < 0) {
                return true;
            }

            if (SelectionController.this.isEditMode()) {
                return true;
            }

            SelectionController.this.onItemLongPress(parent, view, position, id);

            return true;
        }
    };

    /**
     * The index comes from fileIndexes and is unboxed to int, so the file's key must be in the map
     * built for the current source. The global list records that 1-based index together with the
     * caller's id.
     */
    private void updateSelection(MusicCloudFile file, long id, boolean checked) {
        long fileKey = getFileKey(file);
        int index = this.fileIndexes.get(fileKey);

        if (checked) {
            selectedFiles.put(fileKey, file);
            EnvManager.addToSelectedList(index, id);
        } else {
            selectedFiles.remove(fileKey);
            EnvManager.removeFromSelectedList(index, id);
        }
    }

    /**
     * Both branches clear the global list first. Selecting all picks the adapter's local or cloud
     * files by source type, rebuilds the index without restore, marks every file in selectedFiles,
     * then adds the adapter's id arrays to the global list.
     */
    private void selectAllItems(boolean checked) {
        EnvManager.clearSelectedList();
        if (checked) {
            ArrayList<MusicCloudFile> files;
            if (sourceType == 1) {
                files = adapter.getLocalFiles();
            } else {
                files = adapter.getCloudFiles();
            }

            rebuildIndex(files, false);
            rebuildSelectedMap(files);
            EnvManager.addToSelectedList(adapter.getSelectedIds(), adapter.getItemIdArray());
        } else {
            selectedFiles.clear();
        }

    }

    /**
     * Maps each file's key to its 1-based position: for files a, b, c the entries are a to 1, b to
     * 2 and c to 3, because i is incremented before it is stored. Files that share a key keep the
     * last position. With restoreSelection, the global list is cleared first and refilled only for
     * keys already in selectedFiles.
     */
    private void rebuildIndex(List<MusicCloudFile> files, boolean restoreSelection) {
        fileIndexes.clear();
        if (restoreSelection)
            EnvManager.clearSelectedList();

        int i = 0;
        while (i < files.size()) {
            MusicCloudFile file = files.get(i);
            i++;
            long id = getFileKey(file);
            fileIndexes.put(id, i);

            if (restoreSelection && selectedFiles.containsKey(id)) {
                // cloud entries are selected by their key, all others by their position
                long selectedId = sourceType == 2 ? file.getLastModified() : i;
                EnvManager.addToSelectedList(i, selectedId);
            }
        }
    }

    /**
     * Replaces selectedFiles with every file in the list; files with the same key collapse into
     * one entry.
     */
    private void rebuildSelectedMap(List<MusicCloudFile> files) {
        selectedFiles.clear();
        int i = 0;

        while (i < files.size()) {
            MusicCloudFile file = files.get(i);
            selectedFiles.put(getFileKey(file), file);
            i++;
        }
    }

    /**
     * Checked only when the counts match, which includes an empty list with nothing selected.
     */
    private void syncSelectAllState() {
        if (this.adapter.getTotalCount() != EnvManager.getSelectedSize()) {
            this.setSelectAllChecked(false);
        } else {
            this.setSelectAllChecked(true);
        }
    }

    /**
     * Local mode keys files by music id; every other source type, 0 included, uses lastModified.
     */
    private long getFileKey(MusicCloudFile file) {
        return sourceType == 1 ? file.getMusicId() : file.getLastModified();
    }

    /**
     * onEnterEditMode fires from enterEditMode; onExitEditMode fires once per exit, either from
     * exitEditMode or from the cancel path.
     */
    public interface SelectionCallback {
        void onEnterEditMode();

        void onExitEditMode();
    }
}

/*
 * Folder picker screen for a local music scan. It lists the scannable subfolders and audio files
 * under external storage, lets the user walk down and back up the tree, check entries, and start a
 * scan of the checked paths. Navigation state lives in currentDir plus positionStack, which holds
 * one list position per level entered so goUp can rebuild the parent listing and scroll back. An
 * empty stack means the top level, which shows the storage roots from defaultPaths. selectedPaths
 * holds the folder set loaded in the background or returned by the scan settings screen; the
 * adapter marks those entries filtered, and the select-all box, its row and the per-entry listener
 * keep the adapter's checked set and the box in step.
 */
package com.zaltatro.android.netmusic.discovery.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.swipeback.KGSwipeBackActivity;
import com.zaltatro.android.common.delegate.DelegateFactory;
import com.zaltatro.android.common.utils.DataChecks;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.scan.activity.ScanFragment;
import com.zaltatro.android.scan.activity.ScanSettingFragment;
import com.zaltatro.android.scan.adapter.FileListAdapter;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.CustomColorTextWidthDrawable;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.LocalFile;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.ipc.core.remote.AudioInfoScanner;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.comment.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SelectFoldersFragment extends KGSwipeBackActivity {
    private FileListAdapter folderAdapter;
    /**
     * One entry per directory level entered: the list position tapped to get there, or 0 for the
     * starting listing. Its size is the depth, and an empty stack marks the storage-root level.
     */
    private Stack<Integer> positionStack = new Stack();
    /**
     * Storage root paths shown at the top level, which is reached by going up from the starting
     * listing.
     */
    private ArrayList<String> defaultPaths;
    private CheckBox selectAllBox;
    private File currentDir;
    private TextView pathText;
    private View pathBar;
    private View selectAllRow;
    /**
     * Copied from the launching intent's from_type extra; it chooses the trace event on scan and
     * is forwarded to the settings screen.
     */
    private int fromType = 0;
    /**
     * Paths excluded from scanning; the adapter is handed this same set through setFilteredPaths.
     */
    private HashSet<String> selectedPaths = new HashSet<>();
    private CustomColorTextWidthDrawable filterTipView;

    private View.OnClickListener settingClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Analytics collection is wrapped so any Throwable it throws never stops the click
            // handling that follows; the same pattern recurs in every listener here.
            try {
                DataCollector.clicks().collect(v);
            } catch (Throwable e) {}
            DisplayUtils.preventRepeatClick(v, 500);
            Intent intent = new Intent(SelectFoldersFragment.this, ScanSettingFragment.class);
            intent.putExtra("from_type", SelectFoldersFragment.this.fromType);
            // Request code 100 is matched in onActivityResult to pick up the path list this screen
            // returns.
            SelectFoldersFragment.this.startActivityForResult(intent, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the background load before the adapter exists. The result arrives on the main
        // thread and is applied only once folderAdapter is set, and onCreate applies any set
        // already loaded after creating the adapter.
        loadSelectedPaths();
        setContentView(R.layout.cba);
        setupDelegates();
        initDelegates();
        getTitleDelegate().setTitle(com.zaltatro.common.R.string.title_add_scan_folder);
        getTitleDelegate().setMenuButtonVisible(false);
        defaultPaths = DataChecks.getStoragePaths(false);
        fromType = getIntent().getIntExtra("from_type", 0);
        selectAllBox = (CheckBox) findViewById(R.id.dbu);
        // Only a change to checked triggers checkAll; unchecking here merely refreshes. So when
        // folderCheckListener clears the box after one entry is unchecked, the other checks
        // survive. Clearing every check on a user tap is done by the click listener below.
        selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                try {
                    DataCollector.checks().collect(buttonView, isChecked);
                } catch (Throwable e) {}
                if (isChecked) {
                    folderAdapter.checkAll();
                }
                getListDelegate().notifyAdapter(folderAdapter);
            }
        });
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    DataCollector.clicks().collect(v);
                } catch (Throwable e) {}
                // Runs after the checked state has already toggled, so false here means the user
                // just cleared the box.
                if (!selectAllBox.isChecked()) {
                    folderAdapter.uncheckAll();
                    getListDelegate().notifyAdapter(folderAdapter);
                }
            }
        });
        selectAllRow = findViewById(R.id.dfd);
        selectAllRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    DataCollector.clicks().collect(v);
                } catch (Throwable e) {}
                // Toggles the box and the checks together; setChecked(true) also fires the change
                // listener, which calls checkAll a second time.
                if (selectAllBox.isChecked()) {
                    selectAllBox.setChecked(false);
                    folderAdapter.uncheckAll();
                } else {
                    selectAllBox.setChecked(true);
                    folderAdapter.checkAll();
                }
                getListDelegate().notifyAdapter(folderAdapter);
            }
        });
        Button scanBtn = (Button) findViewById(R.id.k9);
        scanBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    DataCollector.clicks().collect(v);
                } catch (Throwable e) {}
                // No new scan is started while one is running; the screen stays open and shows a
                // toast.
                if (com.zaltatro.framework.scan.ScanManager.getInstance().isScanning()) {
                    SelectFoldersFragment.this.showToast(SelectFoldersFragment.this.getString(com.zaltatro.common.R.string.scaning_local_music_cancel_tips));
                    return;
                }
                ArrayList<String> scanFolders = folderAdapter.getCheckedPaths();
                boolean hasFolder = true;
                if (scanFolders.size() > 0) {
                    hasFolder = true;
                } else {
                    hasFolder = false;
                }
                if (hasFolder) {
                    if (fromType == 1) {
                        BackgroundServiceUtil.trace(new EasyTraceTask(SelectFoldersFragment.this.getActivity(),
                                EasyTraceEvent.SCAN_SELECTED_FOLDERS_FROM_TYPE_1));
                    } else {
                        BackgroundServiceUtil.trace(new EasyTraceTask(SelectFoldersFragment.this.getActivity(),
                                EasyTraceEvent.SCAN_SELECTED_FOLDERS));
                    }
                    // Notifies the scanner, then opens the scan screen with key_scan_type 1, the
                    // checked paths and the filter-time setting. The result code -1 is RESULT_OK,
                    // telling the caller a scan was launched before this screen closes.
                    AudioInfoScanner.onScanRequested();
                    Intent intent = new Intent(SelectFoldersFragment.this, ScanFragment.class);
                    intent.putExtra("use_filter", SettingPreferences.getInstance().isFilterTime());
                    intent.putExtra("key_scan_type", 1);
                    intent.putExtra("scan_paths", scanFolders);
                    SelectFoldersFragment.this.startActivity(intent);
                    setResult(-1);
                    finish();
                } else {
                    showToast(com.zaltatro.common.R.string.scan_empty_folder_toast);
                }
            }
        });
        // The starting listing is the external storage directory itself. listFiles returns null
        // when it cannot be read, which leaves the list empty.
        currentDir = Environment.getExternalStorageDirectory();
        ArrayList<String> folders = new ArrayList<>(0);
        File[] files = this.currentDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (isScannable(file)) {
                    folders.add(file.getAbsolutePath());
                }
            }
        }
        // Case-insensitive order on the full path. With one shared parent this orders by name,
        // e.g. Music, alarms, DCIM become alarms, DCIM, Music.
        Collections.sort(folders, new java.util.Comparator() {
            public int compare(Object lhs, Object rhs) {
                return compareNames((String) lhs,
                        (String) rhs);
            }

            private int compareNames(String name1, String name2) {
                return name1.toLowerCase().compareTo(name2.toLowerCase());
            }
        });
        // Marks the starting listing as one level deep, so the first back press or path-bar tap
        // pops to the storage roots instead of leaving the screen.
        this.positionStack.push(Integer.valueOf(0));
        this.folderAdapter = new FileListAdapter(this, folders, folderCheckListener, true);
        this.folderAdapter.setFolderIcon(R.drawable.a9_);
        // Applies exclusions only if the background load has already filled selectedPaths;
        // otherwise its callback does this later.
        if ((this.selectedPaths != null) && (this.selectedPaths.size() > 0)) {
            this.folderAdapter.setFilteredPaths(this.selectedPaths, false);
            updateSelectAllState();
        }
        this.pathBar = findViewById(R.id.g7);
        this.pathBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    DataCollector.clicks().collect(v);
                } catch (Throwable e) {}
                // Tapping the path bar climbs one level, the same as back.
                goUp();
            }
        });
        this.pathText = ((TextView) this.pathBar.findViewById(R.id.dcg));
        this.pathText.setSingleLine(true);
        this.pathText.setText(this.currentDir.getAbsolutePath());
        getListDelegate().setAdapter(this.folderAdapter);
        filterTipView = (CustomColorTextWidthDrawable) findViewById(R.id.lsb);
        filterTipView.setOnClickListener(settingClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Accepts only the settings screen's reply (request 100) with RESULT_OK (-1); its path
        // list replaces the exclusion set through onPathsSelected.
        if ((requestCode == 100) && (resultCode == -1)) {
            ArrayList<String> selected = result.getStringArrayListExtra("BUNDLE_KEY_PATHLIST");
            onPathsSelected(selected);
        }
    }

    /**
     * Replaces the set's contents in place so the adapter keeps referring to the current set; null
     * yields an empty set.
     */
    private void setSelectedPaths(List<String> selected) {
        selectedPaths.clear();
        if (selected != null) {
            selectedPaths.addAll(selected);
        }
        this.folderAdapter.setFilteredPaths(this.selectedPaths, false);
    }

    /**
     * Compares the returned list with the current set. Equal sizes with every returned path
     * already present count as no change, and nothing is replaced; any other difference replaces
     * the set. Example: {A,B} against [B,C] has equal size but C is missing, so it counts as
     * changed; empty against empty stays unchanged.
     */
    private void onPathsSelected(final ArrayList<String> selected) {
        boolean isPathChanged;
        if ((selectedPaths != null) && (selectedPaths.size() > 0)) {
            if ((selected != null) && (selected.size() > 0)) {
                if (selectedPaths.size() == selected.size()) {
                    isPathChanged = false;
                    for (int i = 0; i < selected.size(); i++) {
                        if (!selectedPaths.contains(selected.get(i))) {
                            isPathChanged = true;
                            setSelectedPaths(selected);
                            break;
                        }
                    }
                } else {
                    setSelectedPaths(selected);
                    isPathChanged = true;
                }
            } else {
                selectedPaths.clear();
                setSelectedPaths(null);
                isPathChanged = true;
            }
        } else {
            if ((selected != null) && (selected.size() > 0)) {
                setSelectedPaths(selected);
                isPathChanged = true;
            } else {
                setSelectedPaths(null);
                isPathChanged = false;
            }

        }
        updateTipText();
        // When the set changed at the starting listing or the roots, a refresh is enough. Deeper,
        // the stack is popped to two entries while currentDir climbs in step, and goUp then pops
        // once more. Example: a stack of [0,3,5,2] becomes [0,3], then goUp lists the starting
        // directory and scrolls to 3.
        if (isPathChanged) {
            if (positionStack.size() <= 1) {
                folderAdapter.notifyDataSetChanged();
                updateSelectAllState();
            } else {
                while (!positionStack.isEmpty() && (positionStack.size() > 2)) {
                    positionStack.pop();
                    currentDir = currentDir.getParentFile();
                }
                goUp();
            }
        }
    }

    private void loadSelectedPaths() {
        // The filter set is read on the io scheduler and handed to the main thread, where it is
        // copied into selectedPaths; a null set leaves it empty.
        Observable.just(null).subscribeOn(Schedulers.io()).map(new Func1<Object, HashSet<String>>() {
            @Override
            public HashSet<String> call(Object o) {
                return DataChecks.getFilterFolders(KGApplication.getContext());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<HashSet<String>>() {
            @Override
            public void call(HashSet<String> strings) {
                selectedPaths.clear();
                if (strings != null)
                    selectedPaths.addAll(strings);
                // The adapter check covers a result arriving before onCreate builds the adapter;
                // onCreate then applies the set itself.
                if (folderAdapter != null) {
                    folderAdapter.setFilteredPaths(selectedPaths, true);
                    updateTipText();
                    updateSelectAllState();
                }
            }
        });
    }

    private void updateTipText() {
        int color;
        // A non-empty exclusion set puts its size in the tip text, in the COMMON_WIDGET skin
        // colour; otherwise a fixed label is shown in the PRIMARY_TEXT colour. The tip is visible
        // in both cases.
        if ((selectedPaths != null) && (selectedPaths.size() > 0)) {
            filterTipView.setText("有" + selectedPaths.size() + "个文件夹不会被扫描");
            color = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        } else {
            filterTipView.setText("扫描过滤设置");
            color = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        }
        filterTipView.applyColors(color, color);
        filterTipView.setVisibility(View.VISIBLE);
    }

    /**
     * Called in onCreate before initDelegates; listDelegateCallback receives the list taps.
     */
    public void setupDelegates() {
        enableTitleDelegate(null);
        enableListDelegate(listDelegateCallback);
    }

    DelegateFactory.DelegateMenuListener listDelegateCallback = new DelegateFactory.DelegateMenuListener() {

        @Override
        public void onMenuItemClick(MenuItem item, final int position, View convertview) {

        }

        @Override
        public void onItemClick(ListView l, View v, int position, long id) {
            // Header rows are subtracted so pos indexes adapter data; this pos is what the stack
            // stores and what goUp later scrolls back to.
            int pos = position - getListDelegate().getListView().getHeaderViewsCount();
            String name = (String) folderAdapter.getItem(pos);
            if (TextUtils.isEmpty(name)) {
                return;
            }
            File file = new LocalFile(name);
            // A directory becomes the new currentDir: the list is cleared, checks and select-all
            // are reset, and its scannable entries are added. A directory that is unreadable,
            // empty or holds nothing scannable shows the empty view.
            if (file.isDirectory()) {
                currentDir = file;
                File[] allFiles = currentDir.listFiles();
                folderAdapter.clearItems();
                folderAdapter.uncheckAll();
                folderAdapter.setInSubfolder(true);
                selectAllBox.setChecked(false);
                pathText.setText(currentDir.getAbsolutePath());
                positionStack.push(pos);
                boolean empty = true;
                if ((allFiles != null) && (allFiles.length > 0)) {
                    for (File subFile : allFiles) {
                        if (isScannable(subFile)) {
                            folderAdapter.addItem(subFile.getAbsolutePath());
                            empty = false;
                        }
                    }
                    if (empty) {
                        showEmptyView(true);
                    }
                } else {
                    showEmptyView(true);
                }
                updateSelectAllState();
                // Sorted after filling, with the same case-insensitive path order as the starting
                // listing.
                Collections.sort(folderAdapter.getItems(), new java.util.Comparator() {
                    public int compare(Object lhs, Object rhs) {
                        return compareNames((String) lhs, (String) rhs);
                    }

                    private int compareNames(String name1, String name2) {
                        return name1.toLowerCase().compareTo(name2.toLowerCase());
                    }
                });
                folderAdapter.notifyDataSetChanged();
            } else {
                // A non-directory entry forwards the tap to the row's view with id dbt.
                v.findViewById(R.id.dbt).performClick();
            }
        }

        @Override
        public void onItemSelected(int position) {

        }

        @Override
        public boolean onItemLongClick(int position) {
            return false;
        }

    };

    // Select-all is disabled only when every listed entry is filtered out.
    private void updateSelectAllState() {
        List datas = folderAdapter.getDatas();
        boolean allFiltered = false;
        if ((datas != null) && (datas.size() > 0)) {
            for (int i = 0; i < datas.size(); i++) {
                if (!folderAdapter.isFiltered((String) datas.get(i))) {
                    allFiltered = false;
                    break;
                }
                // Set on each filtered entry and reset at the first unfiltered one, so it ends
                // true only if all entries are filtered; an empty list leaves it false. E.g. three
                // entries whose second is unfiltered give false.
                allFiltered = true;
            }
        }
        if (allFiltered) {
            selectAllBox.setClickable(false);
            selectAllRow.setClickable(false);
        } else {
            selectAllBox.setClickable(true);
            selectAllRow.setClickable(true);
        }
        selectAllRow.setAlpha(allFiltered ? 0.5F : 1.0F);
    }

    /**
     * Pops the current level's position. If a level remains, it lists the parent of currentDir and
     * scrolls to the popped position; if none remains, it shows the storage roots.
     */
    private void goUp() {
        if (!this.positionStack.isEmpty()) {
            final int pos = this.positionStack.pop();
            if (!this.positionStack.isEmpty()) {
                File parent = this.currentDir.getParentFile();
                // With no parent the popped entry is gone but the listing stays as it is.
                if (parent != null) {
                    this.currentDir = parent;
                    this.pathText.setText(this.currentDir.getAbsolutePath());
                    File[] allFiles = this.currentDir.listFiles();
                    this.folderAdapter.clearItems();
                    this.folderAdapter.uncheckAll();
                    this.folderAdapter.setInSubfolder(true);
                    this.selectAllBox.setChecked(false);
                    showEmptyView(false);
                    if (allFiles != null) {
                        for (File subFile : allFiles) {
                            if (isScannable(subFile)) {
                                this.folderAdapter.addItem(subFile.getAbsolutePath());
                            }
                        }
                    }
                    Collections.sort(this.folderAdapter.getItems(), new java.util.Comparator() {
                        public int compare(Object lhs, Object rhs) {
                            return compareNames((String) lhs,
                                    (String) rhs);
                        }

                        private int compareNames(String name1, String name2) {
                            return name1.toLowerCase().compareTo(name2.toLowerCase());
                        }
                    });
                    this.folderAdapter.notifyDataSetChanged();
                    // Posted to the list view so the scroll is queued behind the refresh just
                    // requested.
                    getListDelegate().getListView().post(new Runnable() {
                        public void run() {
                            getListDelegate().getListView().setSelection(pos + getListDelegate().getListView().getHeaderViewsCount());
                        }
                    });
                }
            }
        }
        // Reached when the pop emptied the stack, or when goUp runs with an empty stack. The path
        // bar then shows the external storage path while the storage roots are listed.
        if (this.positionStack.isEmpty()) {
            this.folderAdapter.clearItems();
            this.folderAdapter.uncheckAll();
            this.folderAdapter.setInSubfolder(false);
            this.selectAllBox.setChecked(false);
            showEmptyView(false);
            this.pathText.setText(Environment.getExternalStorageDirectory().getAbsolutePath());
            this.folderAdapter.setItems(this.defaultPaths);
            this.folderAdapter.notifyDataSetChanged();
        }
        updateSelectAllState();
    }

    /**
     * Shows view cjt and hides view j4 and the select-all row, or the reverse.
     */
    private void showEmptyView(boolean show) {
        if (show) {
            findViewById(R.id.cjt).setVisibility(View.VISIBLE);
            findViewById(R.id.j4).setVisibility(View.GONE);
            selectAllRow.setVisibility(View.GONE);
        } else {
            findViewById(R.id.cjt).setVisibility(View.GONE);
            findViewById(R.id.j4).setVisibility(View.VISIBLE);
            selectAllRow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Directories pass unless hidden, meaning the name starts with a dot; files pass by
     * lower-cased extension. E.g. Song.FLAC passes as song.flac, while cover.jpg does not.
     */
    private boolean isScannable(File f) {
        String name = f.getName().toLowerCase();
        if (f.isDirectory()) {
            if (f.getName().startsWith(".")) {
                return false;
            }
        }
        boolean isAudioFile = (f.isDirectory()) || (name.endsWith(".mp3")) || (name.endsWith(".m4a")) || (name.endsWith(".wma")) || (name.endsWith(".ogg")) || (name.endsWith(".aac")) || (name.endsWith(".wav")) || (name.endsWith(".ape")) || (name.endsWith(".flac")) || (name.endsWith(StoragePaths.kgmSuffix)) || (name.endsWith(StoragePaths.kgmaSuffix));
        return isAudioFile;
    }

    private View.OnClickListener folderCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                DataCollector.clicks().collect(view);
            } catch (Throwable e) {}
            // Only checkbox clicks are handled. The tag holds the entry's path, and filtered
            // entries are ignored.
            if (!(view instanceof CheckBox)) {
                return;
            }
            CheckBox check = (CheckBox) view;
            String path = (String) check.getTag();
            if (folderAdapter.isFiltered(path)) {
                return;
            }
            int currentSelectCount = folderAdapter.getFilteredCount();
            if (check.isChecked()) {
                folderAdapter.addChecked((String) check.getTag());
                // Filtered entries cannot be checked, so they count toward full selection. With 5
                // entries, 2 filtered and 3 checked, 3 + 2 >= 5 sets select-all, whose listener
                // then calls checkAll.
                if ((folderAdapter.getCheckedPaths() != null) && (folderAdapter.getCheckedPaths().size() + currentSelectCount >= folderAdapter.getCount())) {
                    selectAllBox.setChecked(true);
                }
            } else {
                folderAdapter.removeChecked((String) check.getTag());
                // Clearing the box here fires only the change listener's refresh, so the other
                // checks are kept.
                if ((selectAllBox != null) && (selectAllBox.isChecked())) {
                    selectAllBox.setChecked(false);
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KEYCODE_BACK. It climbs one level while the stack holds entries, and only
        // with an empty stack, at the storage roots, lets the activity handle back.
        if (keyCode == 4) {
            if (!this.positionStack.isEmpty()) {
                goUp();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        // Key code 82 is KEYCODE_MENU, consumed so the menu key does nothing on this screen.
        if (keyCode == 82) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}

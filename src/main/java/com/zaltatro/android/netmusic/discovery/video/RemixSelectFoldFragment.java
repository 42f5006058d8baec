/*
 * Lets the user browse device storage for an audio file (mp3, m4a or wav) and hands the chosen
 * path back to the previous fragment. Once storage permission is granted, it lists the external
 * storage directory, then loads the saved scan folders on a background thread and marks them in
 * the adapter. Tapping a folder row descends into it and pushes that row's position onto a stack.
 * The back key or the path header goes up a level, popping the stack to restore the scroll
 * position; when the stack empties, the storage roots are shown. Tapping a file's checkbox probes
 * its duration with a MediaPlayer and, if the length is accepted, returns the path and closes.
 */
package com.zaltatro.android.netmusic.discovery.video;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFactory;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.scan.adapter.FileListAdapter;
import com.zaltatro.android.scan.activity.ScanSettingFragment;
import com.zaltatro.common.permission.KGCommonRational;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.utils.ImageUploadHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

@com.zaltatro.common.base.FragmentId(id = 266714961)
public class RemixSelectFoldFragment extends DelegateFragment {

    private View backLayout;

    /**
     * Storage roots from DataChecks.getStorageRoots(false); goUpDirectory shows these once the
     * position stack is empty, one level above the external storage directory.
     */
    private ArrayList<String> rootPaths;

    // List positions of the opened parent folders, used to restore the scroll position when going back
    private Stack<Integer> positionStack = new Stack<>();

    private TextView pathText;

    /**
     * Directory whose contents the adapter currently lists; entering a folder replaces it and
     * goUpDirectory moves it to its parent.
     */
    private File currentDir;

    private FileListAdapter fileAdapter;

    /**
     * Passed as "from_type" by settingClickListener when it opens the scan settings.
     */
    private int fromType = 0;

    /**
     * Used only to read a candidate file's duration; each checkbox tap releases the previous
     * instance before creating a new one, and onDestroyView releases the last.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Folder paths from DataChecks.getScanFolders, filled by loadSelectedPaths and handed to the
     * adapter as its selection.
     */
    private HashSet<String> selectedPaths = new HashSet<>();

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.zaltatro.android.remix.R.layout.cak, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // stop() throws IllegalStateException when the player was only prepared or never prepared,
        // so it is caught to make sure release() still runs.
        if (this.mediaPlayer != null) {
            try {
                this.mediaPlayer.stop();
            } catch (IllegalStateException e) {
                com.zaltatro.common.utils.DebugLog.e(e);
            }
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        try
        {
            // Kept as a plain reference so the anonymous Action callbacks below can cast it back
            // and reach the private grant and deny handlers.
            Object _this = this;

            // Requests the storage permissions with a rationale dialog; cancelling the dialog,
            // denying the request or any exception thrown while building it all close the
            // fragment, so the list is only built after a grant.
            KGPermission.with(this).runtime().permission(ImageUploadHelper.storagePermissions)
                    .rationale(new com.zaltatro.common.permission.KGCommonRational.Builder(getActivity())
                            .setTitleResId(com.zaltatro.android.remix.R.string.ny)
                            .setContentResId(com.zaltatro.common.R.string.comm_rational_storage_content_select_audio_upload)
                            .setLocationResId(com.zaltatro.android.remix.R.string.no).setCancelRequestListener(new KGCommonRational.CancelRequestListener() {
                                @Override
                                public final void onCancelRationalRequest() {
                                   finish();
                                }
                            }).build())
                    .onGranted(new com.zaltatro.common.permission.Action() {
                        @Override
                        public final void onAction(Object param) {
                            ((RemixSelectFoldFragment)_this).onPermissionGranted((List)param);
                        }
                    }).onDenied(new com.zaltatro.common.permission.Action() {
                        @Override
                        public final void onAction(Object param) {
                            ((RemixSelectFoldFragment)_this).onPermissionDenied((List)param);
                        }
                    }).start();
        }catch (Exception e){
            com.zaltatro.common.utils.DebugLog.e(e);
            finish();
        }
    }

    /**
     * Builds the adapter first so that loadSelectedPaths finds a non-null fileAdapter when its
     * result arrives on the main thread.
     */
    private void onPermissionGranted(List<String> list){
        initFileList();

        loadSelectedPaths();
    }

    private void onPermissionDenied(List<String> list){
        finish();
    }

    /**
     * Runs after onViewCreated has set pathText, which it writes at the end.
     */
    private void initFileList()
    {
        rootPaths = com.zaltatro.android.common.utils.DataChecks.getStorageRoots(false);

        currentDir = Environment.getExternalStorageDirectory();

        ArrayList<String> arrayList = new ArrayList<>(0);

        // listFiles returns null when the directory cannot be read; in that case the adapter
        // starts with an empty list.
        File[] dirInfo = currentDir.listFiles();
        if (dirInfo != null)
        {
            for (File file : dirInfo)
                if (isSelectableFile(file)) {
                    arrayList.add(file.getAbsolutePath());
                }
        }
        // Case-insensitive ordering, so "music" and "Music" sort together, ahead of "Podcasts".
        java.util.Collections.sort(arrayList, new java.util.Comparator<String>() {
            public int compare(String file1, String file2)
            {
                return file1.toLowerCase().compareTo(file2.toLowerCase());
            }
        });
        // The 0 pushed here stands for the top level, so the stack always has one entry more than
        // the number of folders opened; goUpDirectory relies on this to know when to fall back to
        // the storage roots.
        this.positionStack.push(Integer.valueOf(0));

        this.fileAdapter = new FileListAdapter(getActivity(), arrayList, this.fileClickListener, true);
        this.fileAdapter.setFolderIcon(com.zaltatro.android.remix.R.drawable.a9_);
        // On first entry selectedPaths is still empty, so this branch only applies if the set was
        // already filled before the list was built.
        if ((this.selectedPaths != null) && (this.selectedPaths.size() > 0))
        {
            this.fileAdapter.setSelectedPaths(this.selectedPaths, false);
            updateSelection();
        }
        getListDelegate().setAdapter(this.fileAdapter);
        this.pathText.setText(this.currentDir.getAbsolutePath());

    }

    private void initViews(View view) {
        setupDelegates();
        initDelegates();

        getTitleDelegate().setTitle("选择文件");
        getTitleDelegate().setTitleVisibility(0);
        getTitleDelegate().applyCommonStyle();
        getTitleDelegate().setMenuVisible(false);

        backLayout = findViewById(com.zaltatro.android.remix.R.id.g7);
        // The header shows the current path and doubles as an "up" button.
        backLayout.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View view) {
                RemixSelectFoldFragment.this.goUpDirectory();
            }

            @Override
            public void onClick(View view) {
                try {
                    // Tracking failures are swallowed so they never stop the click from being
                    // handled; settingClickListener and fileClickListener wrap their clicks the
                    // same way.
                    com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(view);
                } catch (Throwable th) {
                }
                handleClick(view);
            }
        });
        this.pathText = (TextView) backLayout.findViewById(com.zaltatro.android.remix.R.id.dcg);
        this.pathText.setSingleLine(true);
    }

    /**
     * Enables the title delegate and a list delegate that routes row taps to itemClickListener;
     * initViews calls it before initDelegates and before using getTitleDelegate.
     */
    public void setupDelegates() {
        enableTitleDelegate(null);
        enableListDelegate(this.itemClickListener);
    }

    private void loadSelectedPaths() {
        // The scan folders are read on the io scheduler and applied on the main thread, because
        // the adapter and views may only be touched there.
        rx.Observable.just((Object) null).subscribeOn(rx.schedulers.Schedulers.io()).map(new rx.functions.Func1() {
            public HashSet<String> query(Object messageObj) {
                return com.zaltatro.android.common.utils.DataChecks.getScanFolders(com.zaltatro.android.app.KGApplication.getContext());
            }

            @Override
            public Object call(Object messageObj) {
                return query(messageObj);
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            public void applySelected(HashSet<String> selected) {
                // Clears and refills the existing set rather than replacing it, so the set already
                // handed to the adapter keeps pointing at the current selection.
                RemixSelectFoldFragment.this.selectedPaths.clear();
                if (selected != null) {
                    RemixSelectFoldFragment.this.selectedPaths.addAll(selected);
                }
                if (RemixSelectFoldFragment.this.fileAdapter != null) {
                    RemixSelectFoldFragment.this.fileAdapter.setSelectedPaths(RemixSelectFoldFragment.this.selectedPaths, true);
                    RemixSelectFoldFragment.this.updateSkinColor();
                    RemixSelectFoldFragment.this.updateSelection();
                }
            }

            @Override
            public void call(Object selected) {
                applySelected((HashSet) selected);
            }
        });
    }

    private void updateSkinColor() {
        if (this.selectedPaths != null && this.selectedPaths.size() > 0) {
            com.zaltatro.common.skinpro.manager.SkinManager.getInstance().getColor(com.zaltatro.common.skinpro.color.SkinColorType.COMMON_WIDGET);
        } else {
            com.zaltatro.common.skinpro.manager.SkinManager.getInstance().getColor(com.zaltatro.common.skinpro.color.SkinColorType.PRIMARY_TEXT);
        }
    }

    /**
     * Example: at the top level the stack is [0]; opening row 3 makes it [0, 3]. Back pops 3,
     * leaving [0], so the parent is listed and scrolled to header count + 3. Back again pops 0,
     * empties the stack and shows the storage roots.
     */
    private void goUpDirectory() {
        final int previousPosition;
        if (!this.positionStack.isEmpty()) {
            previousPosition = this.positionStack.pop().intValue();
            if (!this.positionStack.isEmpty()) {
                // getParentFile is null at the filesystem root; the fragment then stays where it
                // is, although the position was already popped.
                File parentDir = this.currentDir.getParentFile();
                if (parentDir != null) {
                    this.currentDir = parentDir;
                    this.pathText.setText(this.currentDir.getAbsolutePath());
                    File[] dirInfo = this.currentDir.listFiles();
                    this.fileAdapter.clearData();
                    this.fileAdapter.resetState();
                    this.fileAdapter.setInSubFolder(true);
                    // The empty view is hidden on every upward move, even if the parent has
                    // nothing listable.
                    setEmptyViewVisible(false);
                    if (dirInfo != null) {
                        for (File file : dirInfo) {
                            if (isSelectableFile(file)) {
                                this.fileAdapter.addPath(file.getAbsolutePath());
                            }
                        }
                    }
                    // Sorts the list the adapter returns from getPaths with the same
                    // case-insensitive order used in initFileList.
                    java.util.Collections.sort(this.fileAdapter.getPaths(), new java.util.Comparator<String>() {
                        public int compare(String file1, String file2) {
                            return file1.toLowerCase().compareTo(file2.toLowerCase());
                        }
                    });
                    this.fileAdapter.notifyDataSetChanged();
                    // Posted so that setSelection runs after the list has laid out the new rows;
                    // header rows are added because ListView positions include them.
                    getListDelegate().getListView().post(new Runnable() {
                        public void run() {
                            getListDelegate().getListView().setSelection(RemixSelectFoldFragment.this.getListDelegate().getListView().getHeaderViewsCount() + previousPosition);
                        }
                    });
                }
            }
        }
        // Also reached when the method is called with an already empty stack, for example from the
        // header; the roots list is then shown again.
        if (this.positionStack.isEmpty()) {
            this.fileAdapter.clearData();
            this.fileAdapter.resetState();
            this.fileAdapter.setInSubFolder(false);
            setEmptyViewVisible(false);
            // The header shows the external storage path even though the list holds the storage
            // roots.
            this.pathText.setText(Environment.getExternalStorageDirectory().getAbsolutePath());
            this.fileAdapter.setPaths(this.rootPaths);
            this.fileAdapter.notifyDataSetChanged();
        }
        updateSelection();
    }

    private void updateSelection() {
        int i = 0;
        List<String> datas = this.fileAdapter.getDatas();
        if (datas != null && datas.size() > 0) {
            while (i < datas.size()) {
                String path = datas.get(i);
                if (this.fileAdapter.isChecked(path)) {
                    i++;
                } else {
                    return;
                }
            }
        }
    }

    private void setEmptyViewVisible(boolean visible) {
        if (visible) {
            findViewById(com.zaltatro.android.remix.R.id.cjt).setVisibility(View.VISIBLE);
        } else {
            findViewById(com.zaltatro.android.remix.R.id.cjt).setVisibility(View.GONE);
        }
    }

    /**
     * Hidden directories such as ".cache" are skipped, while other directories such as "Music" are
     * kept. Files are kept only by extension: "Song.MP3" passes through the lowercase check and
     * "a.flac" does not. A hidden file such as ".x.mp3" is still kept, because only directories
     * are tested for the dot.
     */
    private boolean isSelectableFile(File file) {
        String name = file.getName().toLowerCase();
        if (!file.isDirectory() || !file.getName().startsWith(".")) {
            return file.isDirectory() || name.endsWith(".mp3") || name.endsWith(".m4a") || name.endsWith(".wav");
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK: while any level remains on the stack, back moves up instead
        // of leaving; once the stack is empty the default handling closes the screen.
        if (keyCode == 4) {
            if (!this.positionStack.isEmpty()) {
                goUpDirectory();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } else if (keyCode != 82) {
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }
    }

    private DelegateFactory.DelegateMenuListener itemClickListener = new DelegateFactory.DelegateMenuListener() {
        @Override
        public boolean onItemLongClick(int key) {
            return false;
        }

        @Override
        public void onItemSelected(int key) {
        }

        @Override
        public void onMenuItemClick(MenuItem item, int position, View v) {
        }

        @Override
        public void onItemClick(ListView l, View view, int position, long id) {
            // ListView positions count header rows, so they are subtracted to index the adapter.
            position -= RemixSelectFoldFragment.this.getListDelegate().getListView().getHeaderViewsCount();
            final String value = (String) RemixSelectFoldFragment.this.fileAdapter.getItem(position);
            if (!TextUtils.isEmpty(value)) {
                File selectedFile = new com.zaltatro.common.utils.LocalFile(value);
                if (selectedFile.isDirectory()) {
                    RemixSelectFoldFragment.this.currentDir = selectedFile;
                    File[] dirInfo = RemixSelectFoldFragment.this.currentDir.listFiles();
                    RemixSelectFoldFragment.this.fileAdapter.clearData();
                    RemixSelectFoldFragment.this.fileAdapter.resetState();
                    RemixSelectFoldFragment.this.fileAdapter.setInSubFolder(true);
                    RemixSelectFoldFragment.this.pathText.setText(RemixSelectFoldFragment.this.currentDir.getAbsolutePath());
                    // Saves the tapped row's position so that going back can scroll to the same
                    // folder.
                    RemixSelectFoldFragment.this.positionStack.push(Integer.valueOf(position));
                    // A null listing (unreadable folder), an empty folder and a folder without any
                    // listable entries all show the empty view.
                    if (dirInfo == null || dirInfo.length <= 0) {
                        RemixSelectFoldFragment.this.setEmptyViewVisible(true);
                    } else {
                        boolean hasSelectable = false;
                        for (File file : dirInfo) {
                            if (RemixSelectFoldFragment.this.isSelectableFile(file)) {
                                RemixSelectFoldFragment.this.fileAdapter.addPath(file.getAbsolutePath());
                                hasSelectable = true;
                            }
                        }
                        if (!hasSelectable) {
                            RemixSelectFoldFragment.this.setEmptyViewVisible(true);
                        }
                    }
                    RemixSelectFoldFragment.this.updateSelection();
                    java.util.Collections.sort(RemixSelectFoldFragment.this.fileAdapter.getPaths(), new java.util.Comparator<String>() {
                        public int compare(String file1, String file2) {
                            return file1.toLowerCase().compareTo(file2.toLowerCase());
                        }
                    });
                    RemixSelectFoldFragment.this.fileAdapter.notifyDataSetChanged();
                    return;
                }
                // A tap on a file row is forwarded as a click on the row's R.id.dbt view.
                view.findViewById(com.zaltatro.android.remix.R.id.dbt).performClick();
            }
        }
    };

    private View.OnClickListener settingClickListener = new View.OnClickListener() {
        public void handleClick(View view) {
            // Disables the view for 500 ms so that a quick double tap cannot start the settings
            // screen twice.
            com.zaltatro.common.utils.DisplayUtils.disableViewTemporarily(view, 500);
            Intent intent = new Intent(RemixSelectFoldFragment.this.getActivity(), ScanSettingFragment.class);
            intent.putExtra("from_type", RemixSelectFoldFragment.this.fromType);
            // Request code 100 lets the result of the settings screen be told apart in
            // onActivityResult.
            RemixSelectFoldFragment.this.startActivityForResult(intent, 100);
        }

        @Override
        public void onClick(View view) {
            try {
                com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(view);
            } catch (Throwable th) {
            }
            handleClick(view);
        }
    };


    private View.OnClickListener fileClickListener = new View.OnClickListener() {
        public void handleClick(View view) {
            // Only checkbox clicks are handled; the checkbox tag carries the file's absolute path.
            if (view instanceof CheckBox) {
                String path = (String) ((CheckBox) view).getTag();
                // A path the adapter already reports as checked is ignored.
                if (!RemixSelectFoldFragment.this.fileAdapter.isChecked(path)) {
                    if (path != null) {
                        if (RemixSelectFoldFragment.this.mediaPlayer != null) {
                            RemixSelectFoldFragment.this.mediaPlayer.release();
                        }
                        RemixSelectFoldFragment.this.mediaPlayer = new MediaPlayer();
                        try {
                            RemixSelectFoldFragment.this.mediaPlayer.setDataSource(path);
                            // prepare() runs synchronously on the main thread, so getDuration
                            // returns the length in milliseconds before the checks below.
                            RemixSelectFoldFragment.this.mediaPlayer.prepare();
                            int duration = RemixSelectFoldFragment.this.mediaPlayer.getDuration();
                            com.zaltatro.common.utils.DebugLog.d("RemixSelectFoldFragment", " duration ： "+ duration);
                            // Accepted lengths run from 10,000 ms (10 s) to 9,000 × 1000 =
                            // 9,000,000 ms (150 minutes); a 12,000 ms clip passes, while an 8,000
                            // ms clip gets the "under 10 seconds" toast and stays on screen.
                            if (duration < 10000){
                                RemixSelectFoldFragment.this.showToast("暂不支持小于10秒的音频");
                                return;
                            }else if (duration > 9000*1000){
                                RemixSelectFoldFragment.this.showToast("暂不支持大于150分钟的音频");
                                return;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        Intent result = new Intent();
                        result.putExtra("pathResult", path);
                        // Delivers the path to the previous fragment under "pathResult" with
                        // request code 1001 and -1, which is Activity.RESULT_OK, then closes this
                        // screen without a transition.
                        RemixSelectFoldFragment.this.getLastFragment().onActivityResult(1001, -1, result);
                        RemixSelectFoldFragment.this.finishWithoutAnimation();
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }

        @Override
        public void onClick(View view) {
            try {
                com.zaltatro.common.datacollect.DataCollector.getInstance().trackClick(view);
            } catch (Throwable th) {
            }
            handleClick(view);
        }
    };
}

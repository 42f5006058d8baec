package com.zaltatro.android.scan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.remix.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of a folder browser: one path a row, with its icon (the folder icon for a folder), its
 * name (the whole path at the top level of storage roots, the file's name inside a folder) and a
 * check box. The box carries its path as its tag and its clicks go to the page's listener, which
 * marks the path with addChecked / removeChecked. Preset paths (setFilteredPaths, also named
 * setSelectedPaths) show checked and can't be changed.
 */
public class FileListAdapter extends BaseAdapter {

    private final Context context;
    private List<String> items;
    private final View.OnClickListener checkListener;
    private final boolean showCheck;
    private final Set<String> checked = new HashSet<>();
    private final Set<String> filtered = new HashSet<>();
    private int folderIcon;
    private boolean inSubfolder;

    public FileListAdapter(Context context, ArrayList<String> items, View.OnClickListener checkListener, boolean showCheck) {
        this.context = context;
        this.items = items == null ? new ArrayList<String>() : items;
        this.checkListener = checkListener;
        this.showCheck = showCheck;
    }

    public void setFolderIcon(int folderIcon) {
        this.folderIcon = folderIcon;
    }

    /** Inside a folder rows show file names; at the top (storage roots) whole paths. */
    public void setInSubfolder(boolean inSubfolder) {
        this.inSubfolder = inSubfolder;
    }

    public void setInSubFolder(boolean inSubfolder) {
        setInSubfolder(inSubfolder);
    }

    // ---- the rows ----

    /** The rows' paths, the list itself (callers sort it in place). */
    public List<String> getItems() {
        return items;
    }

    public List<String> getPaths() {
        return items;
    }

    public List<String> getDatas() {
        return items;
    }

    public void setItems(List<String> paths) {
        items = paths == null ? new ArrayList<String>() : new ArrayList<>(paths);
    }

    public void setPaths(List<String> paths) {
        setItems(paths);
    }

    public void addItem(String path) {
        items.add(path);
    }

    public void addPath(String path) {
        addItem(path);
    }

    public void clearItems() {
        items.clear();
    }

    public void clearData() {
        clearItems();
    }

    // ---- checks ----

    public void addChecked(String path) {
        if (path != null && !filtered.contains(path)) {
            checked.add(path);
        }
    }

    public void removeChecked(String path) {
        checked.remove(path);
    }

    /** Checks every row that is not preset. */
    public void checkAll() {
        for (String path : items) {
            addChecked(path);
        }
    }

    public void uncheckAll() {
        checked.clear();
    }

    public void resetState() {
        uncheckAll();
    }

    /** The paths checked by the user, in no set order. */
    public ArrayList<String> getCheckedPaths() {
        return new ArrayList<>(checked);
    }

    /** Whether the row's box shows checked: checked by the user, or preset. */
    public boolean isChecked(String path) {
        return checked.contains(path) || filtered.contains(path);
    }

    /** Presets these paths; notify redraws the rows. */
    public void setFilteredPaths(Collection<String> paths, boolean notify) {
        filtered.clear();
        if (paths != null) {
            filtered.addAll(paths);
        }
        checked.removeAll(filtered);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void setSelectedPaths(Collection<String> paths, boolean notify) {
        setFilteredPaths(paths, notify);
    }

    public boolean isFiltered(String path) {
        return filtered.contains(path);
    }

    /** How many of the rows are preset. */
    public int getFilteredCount() {
        int count = 0;
        for (String path : items) {
            if (filtered.contains(path)) {
                count++;
            }
        }
        return count;
    }

    // ---- the adapter ----

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.scan_file_list_item, parent, false);
        String path = (String) getItem(position);
        File file = new File(path == null ? "" : path);
        ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
        if (file.isDirectory() && folderIcon != 0) {
            icon.setImageResource(folderIcon);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.INVISIBLE);
        }
        ((TextView) view.findViewById(android.R.id.text1)).setText(inSubfolder ? file.getName() : path);
        CheckBox box = (CheckBox) view.findViewById(R.id.dbt);
        box.setVisibility(showCheck ? View.VISIBLE : View.GONE);
        box.setTag(path);
        box.setChecked(isChecked(path));
        box.setEnabled(!filtered.contains(path));
        box.setOnClickListener(checkListener);
        view.setAlpha(filtered.contains(path) ? 0.5f : 1.0f);
        return view;
    }
}

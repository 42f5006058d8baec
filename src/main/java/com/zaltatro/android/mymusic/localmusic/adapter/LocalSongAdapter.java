package com.zaltatro.android.mymusic.localmusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.FolderEntity2;
import com.zaltatro.android.common.entity.LocalMusic;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a local music list in groups (playlists, folders, singers, albums): each group
 * (LocalSongItem2) heads a section and, while it is expanded, its songs follow it. The pinned
 * header over the list shows the group of the first row on screen (see the SectionIndexer
 * methods). Subclasses build the rows in getItemView; bindView runs on every row after that.
 */
public abstract class LocalSongAdapter<T extends DelegateFragment> extends BaseAdapter implements SectionIndexer {

    /** A group of the list: its folder (name, count, cover), its songs and its place in the order. */
    public static class LocalSongItem2 {
        public FolderEntity2 songItemContent;
        /** What the server sent for the group (a playlist's query answer ...), for its menu and reports. */
        public GroupData data;
        public final List<LocalMusic> songs = new ArrayList<>();
        private String groupName;
        private long sortOrder;
        private boolean expanded;

        public LocalSongItem2(FolderEntity2 folder, String groupName, long sortOrder) {
            this.songItemContent = folder;
            this.groupName = groupName;
            this.sortOrder = sortOrder;
        }

        public FolderEntity2 getFolder() {
            return songItemContent;
        }

        public GroupData getData() {
            return data;
        }

        public String getGroupName() {
            return groupName;
        }

        public long getSortOrder() {
            return sortOrder;
        }

        public int getSongCount() {
            return songs.size();
        }

        public boolean isExpanded() {
            return expanded;
        }

        /** Expands the group, or folds it when it is expanded. */
        public void toggle() {
            expanded = !expanded;
        }
    }

    /** The server's record behind a group; extra is what it came with. */
    public static class GroupData {
        private final Object extra;

        public GroupData(Object extra) {
            this.extra = extra;
        }

        public Object getExtra() {
            return extra;
        }
    }

    /** The row over a group's songs that selects them all. */
    public static class SongGroupHeader {
        public final LocalSongItem2 group;

        public SongGroupHeader(LocalSongItem2 group) {
            this.group = group;
        }
    }

    protected final T fragment;
    protected final LayoutInflater inflater;
    /** The context the rows' covers are sized for. */
    protected final Context localIconView;
    /** The context the rows' covers are loaded with. */
    protected final Context insertPlayIcon;
    /** Whether the row's tag icon shows: the more button's right margin is then showIncomeTag, else incomeTagView. */
    protected boolean tagIconView;
    protected int showIncomeTag;
    protected int incomeTagView;

    private final List<LocalSongItem2> groups = new ArrayList<>();
    private final List<Object> rows = new ArrayList<>();
    private final List<Integer> sectionPositions = new ArrayList<>();
    private boolean headerEnabled = true;
    private boolean selectionHidden = true;

    public LocalSongAdapter(T fragment) {
        this.fragment = fragment;
        this.localIconView = fragment.getContext();
        this.insertPlayIcon = fragment.getContext();
        this.inflater = LayoutInflater.from(fragment.getContext());
    }

    /** Builds the row at position (a group, or a song of an expanded group). */
    protected abstract View getItemView(int position, View convertView, ViewGroup parent);

    /** Runs on every row once it is built, for what all rows share. */
    public void bindView(View convertView) {
        convertView.setVisibility(View.VISIBLE);
    }

    public void setGroups(List<LocalSongItem2> list) {
        groups.clear();
        if (list != null) {
            groups.addAll(list);
        }
        refreshSections();
        notifyDataSetChanged();
    }

    /** Lays the rows out again after a group was expanded or folded. */
    public void refreshSections() {
        rows.clear();
        sectionPositions.clear();
        for (LocalSongItem2 group : groups) {
            sectionPositions.add(rows.size());
            rows.add(group);
            if (group.isExpanded()) {
                rows.addAll(group.songs);
            }
        }
    }

    public void setHeaderEnabled(boolean headerEnabled) {
        this.headerEnabled = headerEnabled;
    }

    public boolean isHeaderEnabled() {
        return headerEnabled;
    }

    /** Whether the rows hide their select boxes and more buttons. */
    public boolean isSelectionHidden() {
        return selectionHidden;
    }

    public void setSelectionHidden(boolean selectionHidden) {
        this.selectionHidden = selectionHidden;
    }

    /** The pinned header shows no group: it is emptied and hidden until one is bound. */
    public void resetHeader(View headerView) {
        if (headerView != null) {
            headerView.setVisibility(View.INVISIBLE);
        }
    }

    /** The pinned header shows the group at sectionPosition. */
    public void bindHeader(View headerView, int sectionPosition) {
        if (headerView != null) {
            headerView.setVisibility(headerEnabled ? View.VISIBLE : View.INVISIBLE);
            headerView.setTag(getItem(sectionPosition));
        }
    }

    /** The box of a group is checked once all its songs are selected. */
    protected void bindCheckState(View selectArea, CheckBox checkBox, LocalSongItem2 item, int selectedCount) {
        checkBox.setChecked(selectedCount > 0 && selectedCount >= item.getSongCount());
        selectArea.setTag(item);
    }

    /** The more button carries the group's record, which its menu acts on. */
    protected void bindMoreButton(ImageView moreButton, GroupData data) {
        moreButton.setTag(data);
    }

    /** The groups the list holds, whether expanded or not. */
    public int getDataCount() {
        return groups.size();
    }

    public int getSectionCount() {
        return sectionPositions.size();
    }

    @Override
    public Object[] getSections() {
        String[] names = new String[groups.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = groups.get(i).getGroupName();
        }
        return names;
    }

    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= sectionPositions.size()) {
            return -1;
        }
        return sectionPositions.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        int section = -1;
        for (int i = 0; i < sectionPositions.size() && sectionPositions.get(i) <= position; i++) {
            section = i;
        }
        return section;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < rows.size() ? rows.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = getItemView(position, convertView, parent);
        bindView(view);
        return view;
    }
}

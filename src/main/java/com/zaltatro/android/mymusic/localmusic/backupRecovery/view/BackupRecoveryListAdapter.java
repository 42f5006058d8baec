/*
 * Feeds a recycler list of songs for backup and recovery, keeping one Boolean flag per row in
 * selectionStates, a running selectedCount and a selectAll flag. SongViewHolder draws each row by
 * reading the adapter's flags directly to tick its checkbox. It dims songs that are fee songs and
 * not playable, and shows a downloaded icon based on the launcher's shared downloadedMap. Callers
 * toggle rows, select or clear all, then read the outcome through getSelectedSongs,
 * getSelectionInfo or collectBackupSongs. These methods index the flags and getDatas() with the
 * same position, so the two lists must line up row for row.
 */
package com.zaltatro.android.mymusic.localmusic.backupRecovery.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.widget.songItem.DisplaySingerView;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.launcher.BackupRecoveryLauncher;
import com.zaltatro.android.mymusic.localmusic.backupRecovery.presenter.BackupPresenterImpl.BackupSongInfo;
import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinCustomCheckbox;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.musicfees.MusicFeeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 备份恢复界面的歌曲列表适配器
 * 支持全选、多选
 */
public class BackupRecoveryListAdapter extends AbstractKGRecyclerAdapter<KGSong> {
    
    /**
     * One flag per data row, at the same index as getDatas(); SongViewHolder.bind reads it
     * directly through the outer instance.
     */
    private ArrayList<Boolean> selectionStates = new ArrayList<>();
    private ArrayList<String> selectedKeys = new ArrayList<>();
    /**
     * Kept in step by toggleItem, setAllSelected and clearSelection rather than recounted from the
     * flags; it is the value handed to the listener.
     */
    private int selectedCount;
    private LayoutInflater inflater;
    /**
     * Reused buffer: collectBackupSongs clears, refills and returns this same list, so a later
     * call changes a list an earlier caller still holds.
     */
    private ArrayList<BackupSongInfo> backupSongs = new ArrayList<>();
    
    /**
     * When true, getSelectedSongs, getSelectionInfo and isNoneSelected treat every row as chosen
     * without reading the flags.
     */
    private boolean selectAll = false;
    
    /**
     * Row height in pixels, read once from a common dimension and forced onto each row's layout
     * params.
     */
    private int itemHeight;
    private OnSelectionChangedListener listener;
    
    private Context context;

    public boolean isSelectAll() {
        return selectAll;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    public BackupRecoveryListAdapter(Context ctx) {
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.itemHeight = ctx.getResources().getDimensionPixelSize(R.dimen.common_60dp);
    }

    /**
     * Only the flag changes; per-row flags, selectedCount and the view are left as they are,
     * unlike setAllSelected.
     */
    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    /**
     * 清除选中状态
     */
    public void clearSelection() {
        // This sets each flag to false and keeps the list's size. Only the listener is told;
        // the rows are not redrawn.
        if (selectionStates != null) {
            selectAll = false;
            Collections.fill(selectionStates, false);
            selectedCount = 0;
            notifySelectionChanged();
        }
    }

    /**
     * 设置歌曲列表
     */
    public void setSongs(List<KGSong> songs, boolean keepSelection) {
        super.setData(songs);
        // Flags are rebuilt, all false, only when keepSelection is true and the list is non-empty.
        // In any other case the old flags stay and are padded with false up to the new list's size.
        if (keepSelection && songs != null && songs.size() > 0) {
            selectionStates.clear();
            for (int i = 0; i < songs.size(); i++) {
                selectionStates.add(false);
            }
        }
        while (songs != null && selectionStates.size() < songs.size()) {
            selectionStates.add(false);
        }
    }

    /**
     * 获取选中的歌曲列表
     */
    public ArrayList<KGSong> getSelectedSongs() {
        // Under selectAll the result is whatever getDatas() returns, with no filtering by flags.
        if (selectAll) {
            return getDatas();
        }
        ArrayList<KGSong> selectedSongs = new ArrayList<>();
        // Order follows row order; flags [true, false, true] give the songs at rows 0 and 2.
        for (int i = 0; i < selectionStates.size(); i++) {
            if (selectionStates.get(i)) {
                selectedSongs.add(getDatas().get(i));
            }
        }
        return selectedSongs;
    }

    /**
     * 获取选中信息
     */
    public SelectionInfo getSelectionInfo() {
        List<KGSong> selectedList = new ArrayList<>();
        // Counts chosen songs that are fee songs and not playable, the same test bind uses to dim
        // a row; this count, not the list size, is stored in songCount.
        int freeCount = 0;
        
        if (selectAll) {
            selectedList = getDatas();
            for (KGSong song : selectedList) {
                if (MusicFeeUtils.isFeeSong(song.getFeeType()) && !MusicFeeUtils.isPlayable(song.getFeeType())) {
                    freeCount++;
                }
            }
        } else {
            for (int i = 0; i < selectionStates.size(); i++) {
                if (selectionStates.get(i)) {
                    KGSong song = getDatas().get(i);
                    if (MusicFeeUtils.isFeeSong(song.getFeeType()) && !MusicFeeUtils.isPlayable(song.getFeeType())) {
                        freeCount++;
                    }
                    selectedList.add(song);
                }
            }
        }
        
        SelectionInfo info = new SelectionInfo();
        info.songs = selectedList;
        info.songCount = freeCount;
        return info;
    }

    /**
     * 是否未选中任何歌曲
     */
    public boolean isNoneSelected() {
        // selectAll answers at once; otherwise the first true flag ends the scan, and an empty
        // flag list counts as none selected.
        if (selectAll) return false;
        for (int i = 0; i < selectionStates.size(); i++) {
            if (selectionStates.get(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 收集备份歌曲信息
     */
    public ArrayList<BackupSongInfo> collectBackupSongs(boolean forAll) {
        this.backupSongs.clear();
        for (int i = 0; i < selectionStates.size(); i++) {
            // forAll takes every row the flags cover regardless of selection; null songs are
            // skipped, so the result can be shorter than the row count.
            if (selectionStates.get(i) || forAll) {
                KGSong song = getDatas().get(i);
                if (song == null) continue;
                
                // Only the three ids are copied into the backup record.
                BackupSongInfo backupInfo = new BackupSongInfo();
                backupInfo.songId = song.getSongId();
                backupInfo.audioId = song.getAudioId();
                backupInfo.albumAudioId = song.getAlbumAudioId();
                this.backupSongs.add(backupInfo);
            }
        }
        return this.backupSongs;
    }

    /**
     * 切换某个 item 的选中状态
     */
    public void toggleItem(int position) {
        // Flips the flag and moves the count one step the same way: count 2 and an unset row give
        // 3. The position must be inside the flag list or get/set throws.
        selectionStates.set(position, !selectionStates.get(position));
        selectedCount = selectionStates.get(position) ? selectedCount + 1 : selectedCount - 1;
        notifyItemChanged(position + 1);
        notifySelectionChanged();
    }

    /**
     * 获取选中数量
     */
    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * 设置全部选中/取消选中
     */
    public void setAllSelected(boolean selected) {
        // Sets flags for the first getCount() rows, which needs the flag list to be at least that
        // long. Unlike toggleItem, this redraws all rows but does not call the listener.
        selectAll = selected;
        for (int i = 0; i < getCount(); i++) {
            selectionStates.set(i, selected);
        }
        selectedCount = selected ? getCount() : 0;
        notifyDataSetChanged();
    }
    
    /**
     * 通知选中数量变化
     */
    private void notifySelectionChanged() {
        // The listener is optional; with none set, count changes go unreported.
        if (listener != null) {
            listener.onSelectionChanged(selectedCount);
        }
    }
    
    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent; the holder sets its own layout params.
        View view = inflater.inflate(com.zaltatro.android.remix.R.layout.eo, null);
        return new SongViewHolder(view, itemHeight);
    }

    /**
     * Passes the adapter itself so the holder can read selectionStates at this position.
     */
    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        ((SongViewHolder) holder).bind(getItem(position), position, this);
    }
    
    /**
     * 选中信息
     */
    public static class SelectionInfo {
        /**
         * The flagged songs, or the whole data list under selectAll.
         */
        List<KGSong> songs;
        /**
         * Number of fee songs that are not playable among songs, as getSelectionInfo fills it.
         */
        int songCount;
    }
    
    /**
     * 选中数量变化监听器
     */
    public interface OnSelectionChangedListener {
        /**
         * Receives the running selectedCount after toggleItem or clearSelection.
         */
        void onSelectionChanged(int selectedCount);
    }

    /**
     * Looks up the row's views once and redraws them from a song on each refresh or bind.
     */
    static class SongViewHolder extends KGRecyclerView.ViewHolder {
        FrameLayout checkContainer;
        SkinCustomCheckbox checkBox;
        TextView titleView;
        DisplaySingerView singerView;
        ImageView downloadIcon;

        public SongViewHolder(View itemView, int itemHeight) {
            super(itemView);
            titleView = itemView.findViewById(com.zaltatro.android.remix.R.id.dn7);
            singerView = itemView.findViewById(com.zaltatro.android.remix.R.id.djl);
            checkContainer = itemView.findViewById(com.zaltatro.android.remix.R.id.qn);
            checkBox = itemView.findViewById(R.id.checkbox);
            downloadIcon = itemView.findViewById(com.zaltatro.android.remix.R.id.a7h);
            // RelativeLayout params with the fixed itemHeight, so every row has the same height.
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }

        @Override
        public void refresh(Object data, int position, Object adapter) {
            bind((KGSong) data, position, adapter);
        }

        public void bind(KGSong song, int position, Object adapterObj) {
            // The base refresh runs first; a null song then leaves the views as last bound.
            super.refresh(song, position, adapterObj);
            if (song == null) return;
            
            BackupRecoveryListAdapter adapter = (BackupRecoveryListAdapter) adapterObj;
            // A null adapter shows the box unchecked; otherwise position must be inside
            // selectionStates.
            boolean isSelected = adapter != null ? adapter.selectionStates.get(position) : false;
            
            // 显示选框
            checkContainer.setVisibility(View.VISIBLE);
            checkBox.setChecked(isSelected);
            
            // 设置歌名和歌手
            titleView.setText(song.getSongName());
            singerView.setSingerInfo(song.getSingerName(), song.getSingerInfo());
            
            // 皮肤颜色
            int primaryColor = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
            int secondaryColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
            // Primary text color at 30% alpha, used for both lines of a fee song that cannot be
            // played.
            int disabledColor = SkinColorUtils.withAlpha(primaryColor, 0.3f);
            
            // 检查版权
            if (MusicFeeUtils.isFeeSong(song.getFeeType()) && !MusicFeeUtils.isPlayable(song.getFeeType())) {
                // The log string is built only when debug logging is enabled.
                if (DebugLog.enabled) {
                    DebugLog.log("BackupAndRecoveryListAdapter", "无版权歌曲: " + song.getDisplayName());
                }
                titleView.setTextColor(disabledColor);
                singerView.setTextColor(disabledColor);
            } else {
                titleView.setTextColor(primaryColor);
                singerView.setTextColor(secondaryColor);
            }
            
            // 下载状态
            boolean isDownloaded = isDownloaded(song);
            // Local files and songs mapped to true in downloadedMap get the success icon, and the
            // song object itself is marked downloaded, so binding changes the data.
            if (song.isLocalFile() || isDownloaded) {
                song.setDownloaded(true);
                downloadIcon.clearAnimation();
                downloadIcon.setBackgroundResource(R.drawable.ico_download_success);
                downloadIcon.setVisibility(View.VISIBLE);
            } else {
                // Both branches set background and visibility, so a reused row never keeps the
                // previous song's icon.
                downloadIcon.setBackgroundDrawable(null);
                downloadIcon.setVisibility(View.GONE);
            }
        }
        
        private boolean isDownloaded(KGSong song) {
            // containsKey is checked first so a hash absent from the map gives false instead of
            // unboxing a null Boolean.
            return BackupRecoveryLauncher.downloadedMap.containsKey(song.getHashValue())
                    && BackupRecoveryLauncher.downloadedMap.get(song.getHashValue());
        }
    }
}

/*
 * Backs a ListView of local songs that can be picked for upload. setMusicList copies the songs
 * into an internal list. Four position lists (uploaded, uploading, missing, VIP) mark rows that
 * cannot be picked, and selectedPositions with allSelected record the user's picks. getView draws
 * each row as a SongItem and greys out and labels blocked rows, while isEnabled applies the same
 * blocked test to clicks. Positions are indices into musicList, so the position lists only make
 * sense against the list currently set.
 */
package com.zaltatro.android.musiccloud.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.ViewClickTagListener;
import com.zaltatro.android.common.widget.songItem.SongItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.QualityLevel;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FavTagHelper;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicAdapter extends BaseAdapter {

    /**
     * In debug builds this throws when called off the main thread; in other builds it does
     * nothing. Here only setMusicList calls it.
     */
    protected void checkMainThread() {
        if (DebugLog.isDebugMode()) {
            if (Thread.currentThread() != KGCommonApplication.getMainThread()) {
                throw new RuntimeException(
                        "Make sure the content of your adapter is modified from UI thread");
            }
        }
    }
    
    /**
     * The adapter owns this list. setMusicList replaces its contents, not the reference, so later
     * changes to the caller's list do not reach the adapter.
     */
    private List<LocalMusic> musicList = new ArrayList<>();
    /**
     * Holds the ticked row indices as Integer objects. Removal must go through Integer.valueOf so
     * that List.remove(Object) is used rather than remove(int index).
     */
    private List<Integer> selectedPositions = new ArrayList<Integer>();
    /**
     * Rows in any of these four lists are blocked from selection. The setters store the caller's
     * list by reference, so later changes by the caller show on the next bind.
     */
    private List<Integer> uploadedPositions = new ArrayList<Integer>();
    private List<Integer> uploadingPositions = new ArrayList<Integer>();
    private List<Integer> missingPositions = new ArrayList<Integer>();
    private List<Integer> vipPositions = new ArrayList<Integer>();

    /**
     * Set by select-all, or by toggleSelection when the counts add up to the song count. While it
     * is true, getView shows every enabled row ticked, whatever selectedPositions holds.
     */
    private boolean allSelected;

    private Context context;
    private int favColor;
    
    /**
     * When true, rows keep a 36dp right margin instead of 18dp. The value is read on each getView,
     * so it takes effect only on the next redraw.
     */
    private boolean hasRightSpace;
    private int largeRightMargin;
    private int smallRightMargin;
    private int uploadedHintPadding;
    
    /**
     * Reads the skin's widget colour once and converts the fixed dp sizes to pixels for this
     * context's density. For example, 36dp on a 3x screen is about 108 px.
     */
    public LocalMusicAdapter(Context context) {
        this.context = context;
        favColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
        largeRightMargin = DisplayUtils.dip2px(context, 36.0F);
        smallRightMargin = DisplayUtils.dip2px(context, 18.0F);
        uploadedHintPadding = DisplayUtils.dip2px(context, 20.0F);
    }
    
    public void setRightSpaceEnabled(boolean enable) {
        hasRightSpace = enable;
    }
    
    /**
     * Passing the same list object that is already held is skipped, so the list is never cleared
     * before being copied into itself. A null list just empties the adapter. This method does not
     * notify the list, so the caller must call notifyDataSetChanged to redraw.
     */
    public void setMusicList(List<LocalMusic> list) {
        checkMainThread();
        if (musicList != list) {
            musicList.clear();
            if (list != null) {
                musicList.addAll(list);
            }
        }
    }
    
    /**
     * A favourite click redraws the whole list through the overridden notifyDataSetChanged. That
     * re-reads each row's favourite state and the current skin colour.
     */
    private ViewClickTagListener favClickListener = new ViewClickTagListener(new ViewClickTagListener.TagClickCallback() {
        @Override
        public void onTagClick(View v) {
            notifyDataSetChanged();
        }
    });

    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * Returns the live list, so the caller's edits change the adapter's selection directly.
     */
    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public void clearSelection() {
        allSelected = false;
        selectedPositions.clear();
    }

    /**
     * Walks musicList in order, so the result follows list order, not click order. For example,
     * selected [3, 0] gives the song at 0 and then the song at 3. Indices past the end are never
     * reached.
     */
    public List<LocalMusic> getSelectedMusics() {
        List<LocalMusic> selectedMusics = new ArrayList<LocalMusic>();
        for (int i = 0; i < musicList.size(); i++) {
            LocalMusic music = musicList.get(i);
            if (selectedPositions.contains(i)) {
                selectedMusics.add(music);
            }
        }
        return selectedMusics;
    }

    public void setUploadedPositions(List<Integer> uploadedPositions) {
        this.uploadedPositions = uploadedPositions;
    }

    public List<Integer> getUploadedPositions() {
        return uploadedPositions;
    }

    public List<Integer> getUploadingPositions() {
        return uploadingPositions;
    }

    public void setUploadingPositions(List<Integer> uploadingPositions) {
        this.uploadingPositions = uploadingPositions;
    }

    public List<Integer> getMissingPositions() {
        return missingPositions;
    }

    public void setMissingPositions(List<Integer> missingPositions) {
        this.missingPositions = missingPositions;
    }

    public List<Integer> getVipPositions() {
        return vipPositions;
    }

    public void setVipPositions(List<Integer> vipPositions) {
        this.vipPositions = vipPositions;
    }

    @Override
    public int getCount() {
        return musicList == null ? 0 : musicList.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position returns null instead of throwing.
        if (musicList != null && position >= 0 && position < musicList.size()) {
            return musicList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Adds the index if absent and removes it if present. It then sets allSelected when the
     * selected count plus all four blocked counts equals the song count. For example, with 10
     * songs, 2 uploaded and 1 VIP, ticking 7 rows turns allSelected on.
     */
    public void toggleSelection(int position) {
        if (selectedPositions.contains(position)) {
            selectedPositions.remove(Integer.valueOf(position));
        } else {
            selectedPositions.add(position);
        }
        if (selectedPositions.size() + uploadedPositions.size() + uploadingPositions.size() + missingPositions.size() + vipPositions.size() == musicList.size()) {
            allSelected = true;
        } else {
            allSelected = false;
        }
    }

    /**
     * Always clears the selection first. Turning select-all off leaves nothing selected; turning
     * it on selects only the indices that pass isSelectable.
     */
    public void toggleSelectAll() {
        selectedPositions.clear();
        if (allSelected) {
            allSelected = false;
        } else {
            allSelected = true;
            for (int i = 0; i < musicList.size(); i++) {
                if (isSelectable(i)) {
                    selectedPositions.add(i);
                }
            }
        }
    }

    /**
     * A row is selectable when it is in none of the four blocked lists. Each check is a linear
     * contains over its list.
     */
    public boolean isSelectable(int position) {
        return !uploadedPositions.contains(position)
                && !uploadingPositions.contains(position)
                && !missingPositions.contains(position)
                && !vipPositions.contains(position);
    }

    /**
     * Reuses convertView as a SongItem, so this list must only ever hold views created here. Every
     * visual property is set on each call because a recycled row may still carry the previous
     * row's state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SongItem songItem;
        if (convertView == null) {
            songItem = new SongItem(context);
        } else {
            songItem = (SongItem) convertView;
        }
        LocalMusic music = (LocalMusic) getItem(position);
        songItem.setEditMode(true);
        songItem.setShowDivider(false);
        songItem.clearListeners();
        songItem.setCurIsPlaying(false);
        songItem.bind(music, 1);

        boolean uploaded = uploadedPositions.contains(position);
        boolean uploading = uploadingPositions.contains(position);
        boolean missing = missingPositions.contains(position);
        boolean vip = vipPositions.contains(position);
        boolean enabled = !uploaded && !uploading && !missing && !vip;
        boolean isCloudInfoHint = false;
        // Enabled rows: select-all ticks every row; otherwise the tick follows selectedPositions.
        if (enabled) {
            applyTextColor(songItem, true);

            songItem.getCheckBox().setIsNotCheck(false);
            songItem.showUploadedHint(false, "");

            if (!allSelected) {
                if (selectedPositions.contains(position)) {
                    songItem.getCheckBox().setChecked(true);
                } else {
                    songItem.getCheckBox().setChecked(false);
                }
            } else {
                songItem.getCheckBox().setChecked(true);
            }
        } else {
            // Blocked rows get a checkbox that cannot be toggled. It is shown ticked for uploaded
            // and uploading rows and unticked for missing and VIP rows. Each blocked row gets
            // dimmed text and its own status label, and the first matching state wins.
            songItem.getCheckBox().setChecked(true);
            songItem.getCheckBox().setIsNotCheck(true);
            String statusText = "";
            if (uploaded) {
                applyTextColor(songItem, false);
                statusText = "已上传";
            } else if (uploading) {
                applyTextColor(songItem, false);
                statusText = "上传中";
            } else if (missing) {
                applyTextColor(songItem, false);
                songItem.getCheckBox().setChecked(false);
                statusText = "文件不存在";
            } else {
                applyTextColor(songItem, false);
                songItem.getCheckBox().setChecked(false);
                statusText = "VIP歌曲";
            }
            songItem.showUploadedHint(true, statusText);
            isCloudInfoHint = true;
        }

        // favColor is refreshed on every notifyDataSetChanged, so a skin change shows after the
        // next redraw.
        songItem.getmFavView().setNotFavDrawableColor(favColor);
        songItem.getmFavView().setHasFav(FavTagHelper.getInstance().isFav(music.getHash(), music.getAlbumId(),
                music.getSongId()));
        songItem.getmFavView().setClickWithTagListener(favClickListener);

        // The cast requires the content view to sit in a RelativeLayout. Normal rows get a right
        // margin of 36dp or 18dp. Rows with a status hint get no margin, and the same spacing
        // moves into the hint's right padding, with 20dp on its left.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) songItem.getSongItemContent()
                .getLayoutParams();
        if (!isCloudInfoHint) {
            if (hasRightSpace) {
                params.setMargins(0, 0, largeRightMargin, 0);
            } else {
                params.setMargins(0, 0, smallRightMargin, 0);
            }
        } else {
            params.setMargins(0, 0, 0, 0);
            if (hasRightSpace) {
                songItem.getUploadedHintTv().setPadding(uploadedHintPadding, 0, largeRightMargin, 0);
            } else {
                songItem.getUploadedHintTv().setPadding(uploadedHintPadding, 0, smallRightMargin, 0);
            }
        }
        songItem.getSongItemContent().setLayoutParams(params);
        
        // The top fee badge is always hidden; only VIP rows show the bottom badge.
        songItem.getMusicfeesChargeView().setVisibility(View.GONE);
        if (vip) {
            songItem.getmBottomMusicfeesChargeView().setVisibility(View.VISIBLE);
            songItem.getmBottomMusicfeesChargeView().setImageResource(R.drawable.e9d);
        } else {
            songItem.getmBottomMusicfeesChargeView().setVisibility(View.GONE);
        }
        KGFile kgFile = music.getKGFile();
        // Clears any compound drawables a recycled row left on the song name.
        songItem.getSongNameView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // Only two quality levels get a badge, each with its own drawable; any other quality hides
        // the badge.
        if (kgFile.getQuality() == QualityLevel.QUALITY_SUPER.getValue()) {
            songItem.getQualityView().setVisibility(View.VISIBLE);
            songItem.getQualityView().setImageResource(R.drawable.ehq);
        } else if (kgFile.getQuality() == QualityLevel.QUALITY_HIGHEST.getValue()) {
            songItem.getQualityView().setVisibility(View.VISIBLE);
            songItem.getQualityView().setImageResource(R.drawable.eh9);
        } else {
            songItem.getQualityView().setVisibility(View.GONE);
        }
        return songItem;
    }

    @Override
    public void notifyDataSetChanged() {
        refreshSkinColor();
        super.notifyDataSetChanged();
    }

    public void refreshSkinColor() {
        favColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
    }

    /**
     * Blocked rows do not respond to list clicks, which matches the disabled look getView gives
     * them.
     */
    @Override
    public boolean isEnabled(int position) {
        boolean enabled = true;
        if (!isPositionEnabled(position)) {
            enabled = false;
        }
        return enabled;
    }

    private boolean isPositionEnabled(int position) {
        boolean uploaded = uploadedPositions.contains(position);
        boolean uploading = uploadingPositions.contains(position);
        boolean missing = missingPositions.contains(position);
        boolean vip = vipPositions.contains(position);
        boolean enabled = !uploaded && !uploading && !missing && !vip;
        return enabled;
    }

    /**
     * Enabled rows use primary text for the song name and secondary text for the singer; disabled
     * rows use the disabled colour for both. Colours are looked up on each call, so they follow
     * the current skin.
     */
    private void applyTextColor(SongItem songItem, boolean enabled) {
        if (!enabled) {
            songItem.getSongNameView().setTextColor(
                    SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_DISABLE_TEXT));
            songItem.getSingerNameView().setTextColor(
                    SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_DISABLE_TEXT));
        } else {
            songItem.getSongNameView().setTextColor(
                    SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
            songItem.getSingerNameView().setTextColor(
                    SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        }
    }
}

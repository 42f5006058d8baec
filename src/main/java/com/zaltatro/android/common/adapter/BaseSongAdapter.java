package com.zaltatro.android.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.netmusic.bills.localplaying.IndexRange;
import com.zaltatro.common.base.AbsSkinActivity;
import com.zaltatro.common.widget.AbstractKGAdapter;

/**
 * Base of the song list adapters (search results, playlist songs): the rows' data, the row of the
 * playing song (position and hash), the edit mode and the callbacks of a row's menu. Subclasses
 * make and bind each row; getView hands them the recycled view, or null to make a new one.
 */
public abstract class BaseSongAdapter<T> extends AbstractKGAdapter<T> {
    protected AbsSkinActivity activity;
    protected View.OnClickListener clickListener;
    /** The row of the playing song, -1 when none is known. */
    public int playingPosition = -1;
    /** The hash of the playing song the list marks. */
    public String playingHash;
    /** Hears the clicks on a row's menu items. */
    protected CommentListCallback commentCallback;
    protected CommentListCallback itemMenuCallback;
    private boolean editMode;

    public BaseSongAdapter() {
    }

    /** The adapter over the given rows. */
    public BaseSongAdapter(java.util.List<T> list) {
        super(list);
    }

    public BaseSongAdapter(AbsSkinActivity activity, View.OnClickListener clickListener) {
        this.activity = activity;
        this.clickListener = clickListener;
    }

    public LayoutInflater getLayoutInflater() {
        return activity.getLayoutInflater();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /** A row's action button over the given range of rows; subclasses act on it. */
    public void onItemAction(IndexRange range, int position, View actionView) {
    }

    /** The fragment the list shows in; the base holds none, subclasses give theirs. */
    public DelegateFragment getDelegateFragment() {
        return null;
    }

    public DelegateFragment getFragment() {
        return getDelegateFragment();
    }

    /** Opens the menu of the row at the position; the base rows have none. */
    public void showMenuAt(int position) {
    }

    public void showSongMenu(int position) {
        showMenuAt(position);
    }

    public void showMoreMenu(int position) {
        showMenuAt(position);
    }

    /** The open row menu closed; with no animation of its own the callback's action runs now. */
    public void onMenuClosed(AnimationHelper.AnimationCallback callback) {
        if (callback != null) {
            callback.onAnimationEnd(null);
        }
    }

    public void onSelectionEnd(AnimationHelper.AnimationCallback callback) {
        onMenuClosed(callback);
    }

    public void finishAnimation(AnimationHelper.AnimationCallback callback) {
        onMenuClosed(callback);
    }

    /** A long press on a row; false when the adapter doesn't handle it. */
    public boolean onLongClickItem() {
        return false;
    }

    /** Drops the rows shown under the row at the position; the base rows have none. */
    protected void removeSubItems(int parentPosition) {
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    /** The rows chosen in edit mode; the base tracks no choice. */
    public int[] getSelectedPositions() {
        return new int[0];
    }

    public long[] getSelectedIds() {
        return new long[0];
    }

    public int getSelectedCount() {
        return getSelectedPositions().length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
